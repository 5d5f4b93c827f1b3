package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.util.I18N;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class IntegerGtAttrDisplay extends GtAttrDisplay implements ChangeListener, DocumentListener, KeyListener
{

  private JSpinner textField;
  private JSpinner.NumberEditor editor;

  public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
  {
    // This display handles type code 1 only; any other type makes construction fail.
    if (getType() != 1)
    {
      throw new IllegalStateException();
    }
    GtValue minValue = typeInfoList.getSingleValueForAttr("range_min");
    int min = 0;
    if (minValue != null)
    {
      min = minValue.getIntValue();
    }
    GtValue maxValue = typeInfoList.getSingleValueForAttr("range_max");
    // Defaults give the range 0 to Integer.MAX_VALUE; with range_min 5 and no range_max the
    // spinner starts at 5 and steps by 1.
    int max = Integer.MAX_VALUE;
    if (maxValue != null)
    {
      max = maxValue.getIntValue();
    }
    MySpinnerNumberModel model = new MySpinnerNumberModel(min, min, max, 1);
    textField = new JSpinner(model);
    setConstraints(textField);
    add(textField);
    textField.addChangeListener(this);
    editor = (JSpinner.NumberEditor) textField.getEditor();
    editor.getTextField().getDocument().addDocumentListener(this);
    editor.getTextField().addKeyListener(this);
    enableCutCopyPasteMenu(editor.getTextField());
    // PERSIST keeps typed text when focus leaves instead of reverting it, so getIntegerValue can
    // still check what the user entered.
    editor.getTextField().setFocusLostBehavior(JFormattedTextField.PERSIST);
  }

  public GtAttr getValue(boolean selectedOnly)
  {
    GtAttr ret = super.getValue(selectedOnly);
    if (ret != null)
    {
      Integer value = getIntegerValue();
      // A null value means the text didn't parse fully or lies outside the model's range.
      if (value == null)
      {
        // report error message for out of range entry
        SpinnerNumberModel model = (SpinnerNumberModel) textField.getModel();
        GtValue display = getTypeInfo().getSingleValueForAttr("display_name");
        String name = null;
        if (display != null)
        {
          name = display.getStringValue();
        } else
        {
          name = getName();
        }
        // The message shows display_name when present, else the attr name, e.g. "Count out of
        // range (0 to 10)".
        Object[] arguments = {name, model.getMinimum(), model.getMaximum()};
        throw new NumberFormatException(
            MessageFormat.format(
                I18N.JI18N("{0} out of range ({1} to {2})"), arguments));
      }
      GtValue val = new GtValue(value.intValue());
      if (val != null)
      {
        ret.addValue(val);
      }
    }
    return ret;
  }

  public void reset()
  {
    GtAttr attr = getAttr();
    Integer value = null;
    if (attr != null)
    {
      GtValueList vl = attr.getValueList();
      if (vl != null)
      {
        // The stored value goes through its string form and back; with no attr or value list the
        // spinner falls back to range_min, or 0.
        String strValue = getConvertedGtValue(vl.valueAt(0));
        value = new Integer(strValue);
      }
    }
    if (value == null)
    {
      GtValue minValue = getTypeInfo().getSingleValueForAttr("range_min");
      int min = 0;
      if (minValue != null)
      {
        min = minValue.getIntValue();
      }
      value = new Integer(min);
    }
    textField.setValue(value);
    ((MySpinnerNumberModel) textField.getModel()).forceStateChanged();
  }

  public void setReadOnly()
  {
    textField.setEnabled(!isReadOnly());
  }

  public Integer getIntegerValue()
  {
    Integer value = null;
    try
    {
      // if we try to retrieve the value from the textfield directly, an exception will be thrown if the
      // user has typed a value in the text field that falls outside the range specified.  When the focus
      // changes, JFormattedTextField reverts to the last value set by the model.

      //No direct way of doing this, so do our own simple validation here
      SpinnerNumberModel model = (SpinnerNumberModel) textField.getModel();
      String text = editor.getTextField().getText().trim();
      NumberFormatter formatter = (NumberFormatter) ((DefaultFormatterFactory) editor.getTextField().getFormatterFactory()).getDefaultFormatter();
      DecimalFormat df = (DecimalFormat) formatter.getFormat();

      ParsePosition pos = new ParsePosition(0);
      Number num = df.parse(text, pos);
      int val = num.intValue();
      // The whole trimmed text must be consumed; "12abc" stops at index 2 and gives null. Empty
      // text gives no number, and the resulting exception also yields null.
      if (pos.getIndex() == text.length() &&
          val >= ((Integer) model.getMinimum()).intValue() &&
          val <= ((Integer) model.getMaximum()).intValue())
      {
        // The spinner's current value is returned, not the parsed number.
        value = (Integer) textField.getValue();
      }
    } catch (Exception e)
    {
      //ignore
    }
    return value;
  }

  // ***************** INNER CLASSES *****************//
  /**
   * Subclass so we can force a model state changed outside the normal Swing context
   */
  public static class MySpinnerNumberModel extends SpinnerNumberModel
  {
    public MySpinnerNumberModel(int value, int minimum, int maximum, int stepSize)
    {
      super(value, minimum, maximum, stepSize);
    }

    /**
     * Exposes the protected fireStateChanged so reset can notify listeners on demand.
     */
    public void forceStateChanged()
    {
      fireStateChanged();
    }
  }

  /**
   * From Change Listener, called when the integer has been updated
   */
  public void stateChanged(ChangeEvent e)
  {
    // Read-only displays report nothing; the dataChanged data is null while the text is invalid.
    if (!isReadOnly())
    {
      processModified(true);
      processGtActionEvent(this, "dataChanged",
          getIntegerValue());
    }

  }

  // **************** KEY EVENT (LISTENER) METHODS *****************//
  public void keyTyped(KeyEvent event)
  { }

  public void keyPressed(KeyEvent event)
  { }

  public void keyReleased(KeyEvent event)
  {
    // Only printable keys count as edits; action keys and Ctrl+C, which only copies, do not.
    if (!isReadOnly() && !event.isActionKey() && (event.getKeyChar() != KeyEvent.CHAR_UNDEFINED) &&
        !(event.getKeyCode() == KeyEvent.VK_C && event.isControlDown()))
    {
      processModified(true);
    }
  }

  // ************** DOCUMENT LISTENER METHODS *****************//
  /**
   * Commit to the model any value that is acting as a place holder until commited. For instance
   * after a replacement selection is perfomed this method is called to commit the new value.
   * @param e the document event
   */
  public void insertUpdate(DocumentEvent e)
  {
    if (!isReadOnly())
    {
      try
      {
        // Each edit is committed so the model follows the typing; incomplete or invalid text fails
        // to commit and leaves the last valid value.
        editor.commitEdit();
      } catch (Exception ex)
        { }
    }
  }

  /**
   * Commit to the model the value left in the field after a removal.
   * @param e the document event
   */
  public void removeUpdate(DocumentEvent e)
  {
    if (!isReadOnly())
    {
      try
      {
        // Same as insertUpdate: an invalid remainder leaves the model at its last valid value.
        editor.commitEdit();
      } catch (Exception ex)
        { }
    }
  }

  public void changedUpdate(DocumentEvent e)
  { }
}
