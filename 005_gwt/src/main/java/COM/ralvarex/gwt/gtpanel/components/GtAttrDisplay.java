package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Base display for a single attribute: maps the attribute's type and values
 * to and from their string form and provides a cut/copy/paste context menu.
 */

public abstract class GtAttrDisplay extends GtOrnamentDisplay implements MouseListener
{
  private GtAttr attr;
  private ModifiedListener modified;
  private int type;
  protected ServiceProvider provider;
  protected String preferencesKey;
  protected BasicAction[] componentActions;

  /**
   * Indices into the array built by getActions; they must stay distinct and below its length of 5.
   */
  protected static final int CUT_ACTION = 0;
  protected static final int COPY_ACTION = 1;
  protected static final int PASTE_ACTION = 2;
  protected static final int DELETE_ACTION = 3;
  protected static final int SELECTALL_ACTION = 4;

  /**
   * Shared by every display for list copy and paste checks; stays null when headless, since the
   * system clipboard can't be obtained there.
   */
  protected static Clipboard clipboard = null;

  static
  {
    // NOTE clipboard should only be initialized if not running on a
    // headless server.
    if (!GraphicsEnvironment.isHeadless())
    {
      clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

  }

  /**
   * Order matters: the type code must be known before buildValue, which may reject the type, and
   * attrTypeInfo must be set before getTypeInfo reads it. setFlags runs last because the read-only
   * hooks touch components built by buildValue.
   */
  public void initialize(GtAttr attrTypeInfo, ModifiedListener modified, ServiceProvider provider, String preferencesKey)
  {
    this.modified = modified;
    this.provider = provider;
    this.preferencesKey = preferencesKey;
    // process the type
    processTypeInfo(attrTypeInfo);
    this.attrTypeInfo = attrTypeInfo;
    GtAttrList typeAl = getTypeInfo();
    buildValue(typeAl);
    setFlags(attrTypeInfo);
  }

  public void setValue(GtAttr attr)
  {
    this.attr = attr;
    reset();
  }

  /**
   * Returns null for read-only displays; otherwise an attr carrying only name and type, to which
   * subclasses add the values.
   */
  public GtAttr getValue(boolean selectedOnly)
  {
    if (isReadOnly())
    {
      return (GtAttr) null;
    }
    GtAttr ret = new GtAttr();
    ret.setName(getName());
    ret.setType(getType());
    return ret;
  }

  // reset to old values upon cancel
  public abstract void reset();

  // called once to build the actual guts of the display
  public abstract void buildValue(GtAttrList typeInfoList) throws IllegalStateException;

  /**
   * Does nothing when no ModifiedListener was given to initialize.
   */
  public void processModified(boolean value)
  {
    if (modified != null)
    {
      modified.hasBeenModified(value, getName());
    }
  }

  public GtAttr getAttr()
  {
    return attr;
  }

  public void clearSelection()
  {
  }

  public void setSelection(GtAttr attr)
  {
  }

  public int getType()
  {
    return type;
  }

  /**
   * Overrides the base default of NONE; initializeGridBagLayout applies whatever this returns.
   */
  public int getDefaultFillValue()
  {
    return GridBagConstraints.HORIZONTAL;
  }

  /**
   * This may get changed, but for now just do a best guess for the default value representation
   * from GtValue to String and back again.
   */
  public String getConvertedGtValue(GtValue value)
  {
    String val = null;
    try
    {
      switch (type)
      {
        // Time values are seconds; the multiply is done in long so large counts don't overflow,
        // e.g. 1000 s becomes 1000000 ms.
        case 10:
          DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
          val = format.format(new Date((long) value.getTimeValue() * (long) 1000));
          break;
        default:
          val = value.toString();
          break;
      }
    } catch (Exception e)
    {
      // On failure the stack trace is printed and null is returned.
      e.printStackTrace();
    }
    return val;
  }

  /**
   * This may get changed, but for now just do a best guess for the default value representation
   * from GtValue to String and back again.
   */
  public GtValue getConvertedStringValue(String value)
  {
    GtValue gtVal = new GtValue();
    try
    {
      switch (type)
      {
        // Milliseconds are truncated to whole seconds, e.g. 1500 ms is stored as 1.
        case 10:
          DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
          gtVal.setTimeValue(format.parse(value).getTime() / (long) 1000);
          break;
        case 1:
          gtVal.setIntValue(Integer.valueOf(value).intValue());
          break;
        default:
          gtVal.setStringValue(value);
          break;
      }
    } catch (Exception e)
    {
      // Any parse failure, such as text that isn't a number for type 1, yields null instead of a
      // value.
      gtVal = null;
      e.printStackTrace();
    }
    return gtVal;
  }

  void processTypeInfo(GtAttr attr)
  {
    // Only the first value of the attr's value list is read as its type description.
    GtAttrList typeAl = attr.getValueList().valueAt(0).getAttrListValue();
    GtValue tv = typeAl.getSingleValueForAttr("type");
    if (tv == null)
    {
      // With no "type" entry the type code falls back to 6.
      type = 6;
    } else
    {
      type = GtProtocol.typeStringToInt(tv.getStringValue());
    }
  }

  public final void initializeGridBagLayout()
  {
    // The base sets anchor and grid position; fill and weights are then overridden so the display
    // stretches.
    super.initializeGridBagLayout();
    //for now, default everything to fill horizontal
    getConstraints().fill = getDefaultFillValue();
    getConstraints().weightx = 1.0;
    getConstraints().weighty = 1.0;
  }

  public void enableCutCopyPasteMenu(JComponent ccpEnabled)
  {
    ccpEnabled.addMouseListener(this);
  }

  /**
   * Compare the internal focus order to that of the attr display's internal focus order.
   * Internal allows gwt to take precedence on the focus order and leave up the internal
   * components the decision.
   */
  public int compareInternalFocusOrder(Component first, Component second)
  {
    // don't care since no builtin focus order
    return 0;
  }

  // ************** MOUSE LISTENER METHODS *****************
  // the context menu is shown on the popup trigger from mousePressed or mouseReleased
  public void mouseClicked(MouseEvent e)
  {

    // no-op
  }

  /**
   * Both press and release are checked because platforms differ in which one is the popup trigger.
   */
  public void mousePressed(MouseEvent e)
  {
    if (!e.isConsumed() && e.isPopupTrigger())
    {
      handleMouseEvent(e);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
    if (!e.isConsumed() && e.isPopupTrigger())
    {
      handleMouseEvent(e);
    }
  }

  public void mouseEntered(MouseEvent e)
  {
    // no-op
  }

  public void mouseExited(MouseEvent e)
  {

    // no-op
  }

  protected void handleMouseEvent(MouseEvent e)
  {
    // The event source must be a JComponent or the cast fails.
    JComponent comp = (JComponent) e.getSource();
    // we only care of we are going to put up a menu, which we only do
    // on text components and lists
    if (!(comp instanceof JTextComponent) && !(comp instanceof JList))
    {
      return;
    }
    // The component takes focus before the menu opens, so the actions work on the component the
    // user clicked.
    if (!comp.hasFocus() && comp.isRequestFocusEnabled())
    {
      comp.requestFocus();
    }
    // componentActions holds the menu actions only while showPopupMenu runs and is cleared
    // afterwards.
    componentActions = getActions((JComponent) e.getSource());
    GActionPopupMenu.showPopupMenu(componentActions, e.getComponent(), e.getX(), e.getY());
    componentActions = null;
  }

  /**
   * Create a list of actions that will be used for a
   * context menu.
   */
  public BasicAction[] getActions(JComponent ccpEnabled)
  {
    BasicAction[] actions = new BasicAction[5];
    actions[CUT_ACTION] = new CutAction(this, ccpEnabled);
    actions[COPY_ACTION] = new CopyAction(this, ccpEnabled);
    actions[PASTE_ACTION] = new PasteAction(this, ccpEnabled);
    actions[DELETE_ACTION] = new DeleteAction(this, ccpEnabled);
    actions[SELECTALL_ACTION] = new SelectAllAction(this, ccpEnabled);
    return actions;
  }

  /******** Actions **********/

  public static class CutAction extends BasicAction
  {
    JComponent ccpEnabled;
    private final GtAttrDisplay display;

    public CutAction(GtAttrDisplay display, JComponent ccpEnabled)
    {
      super("Cut", null, null, null, new MenuLocation((long) 1, (long) 0));
      this.display = display;
      this.ccpEnabled = ccpEnabled;
      // Enabled only for text components other than JTextPane, never for password fields, and only
      // with a selection.
      if (ccpEnabled instanceof JTextComponent && !(ccpEnabled instanceof JTextPane))
      {
        // don't allow cut from password fields.
        setEnabled(!(ccpEnabled instanceof JPasswordField) &&
            ((JTextComponent) ccpEnabled).getSelectedText() != null);
      } else
      {
        setEnabled(false);
      }
    }

    public void performAction(ActionEvent e)
    {
      if (ccpEnabled instanceof JTextComponent)
      {
        ((JTextComponent) ccpEnabled).cut();
      }
    }
  }

  public static class CopyAction extends BasicAction
  {
    JComponent ccpEnabled;
    private final GtAttrDisplay display;

    public CopyAction(GtAttrDisplay display, JComponent ccpEnabled)
    {
      super("Copy", null, null, null, new MenuLocation((long) 1, (long) 1));
      this.display = display;
      this.ccpEnabled = ccpEnabled;
      if (ccpEnabled instanceof JTextComponent)
      {
        // don't allow copy from password fields.
        setEnabled(!(ccpEnabled instanceof JPasswordField) &&
            ((JTextComponent) ccpEnabled).getSelectedText() != null);
      } else
      {
        // handleMouseEvent only passes text components and lists, so a non-text source is a JList
        // here.
        setEnabled(((JList) ccpEnabled).getSelectedIndex() >= 0);
      }
    }

    public void performAction(ActionEvent e)
    {
      if (ccpEnabled instanceof JTextComponent)
      {
        ((JTextComponent) ccpEnabled).copy();
      } else
      {
        // we know we are a list
        Object[] val = ((JList) ccpEnabled).getSelectedValues();

        // Each value ends with exactly one LF; values "a" and "b\n" copy as "a\nb\n". Empty values
        // at the start add nothing.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < val.length; i++)
        {
          buf.append(val[i].toString());
          if (buf.length() > 0)
          {
            // append LF if last char isn't one.
            if (buf.charAt(buf.length() - 1) != '\n')
            {
              buf.append("\n");
            }
          }
        }
        StringSelection data = new StringSelection(buf.toString());
        clipboard.setContents(data, data);
      }
    }
  }

  public static class PasteAction extends BasicAction
  {
    JComponent ccpEnabled;
    private final GtAttrDisplay display;

    public PasteAction(GtAttrDisplay display, JComponent ccpEnabled)
    {
      super("Paste", null, null, null, new MenuLocation((long) 1, (long) 2));
      this.display = display;
      this.ccpEnabled = ccpEnabled;
      // Needs clipboard content and a writable display; JTextPane and lists never get paste.
      if (ccpEnabled instanceof JTextComponent && !(ccpEnabled instanceof JTextPane))
      {
        // don't allow paste into read only displays.
        setEnabled((clipboard.getContents(clipboard) != null) && !display.isReadOnly());
      } else
      {
        setEnabled(false);
      }
    }

    public void performAction(ActionEvent e)
    {
      if (ccpEnabled instanceof JTextComponent)
      {
        ((JTextComponent) ccpEnabled).paste();
      }
    }
  }

  public static class DeleteAction extends BasicAction
  {
    JComponent ccpEnabled;
    private final GtAttrDisplay display;

    public DeleteAction(GtAttrDisplay display, JComponent ccpEnabled)
    {
      super("Delete", null, null, null, new MenuLocation((long) 1, (long) 3));
      this.display = display;
      this.ccpEnabled = ccpEnabled;
      if (ccpEnabled instanceof JTextComponent && !(ccpEnabled instanceof JTextPane))
      {
        // don't allow delete from password fields.
        setEnabled(!(ccpEnabled instanceof JPasswordField) &&
            ((JTextComponent) ccpEnabled).getSelectedText() != null);
      } else
      {
        setEnabled(false);
      }
    }

    public void performAction(ActionEvent e)
    {
      // Replacing the selection with null removes the selected text.
      if (ccpEnabled instanceof JTextComponent)
      {
        ((JTextComponent) ccpEnabled).replaceSelection(null);
      }
    }
  }

  public static class SelectAllAction extends BasicAction
  {
    JComponent ccpEnabled;
    private final GtAttrDisplay display;

    public SelectAllAction(GtAttrDisplay display, JComponent ccpEnabled)
    {
      // Cut, Copy, Paste and Delete share the first MenuLocation argument 1 with second arguments
      // 0 to 3; Select All alone uses 2.
      super("Select All", null, null, null, new MenuLocation((long) 2, (long) 0));
      this.display = display;
      this.ccpEnabled = ccpEnabled;
      if (ccpEnabled instanceof JTextComponent)
      {
        // enabled when there is text that isn't already fully selected.
        String text = ((JTextComponent) ccpEnabled).getText();
        String selectedText = ((JTextComponent) ccpEnabled).getSelectedText();
        // With text "abc", selecting "ab" leaves the item enabled; selecting "abc" disables it.
        setEnabled(text != null && text.length() > 0 &&
            !text.equals(selectedText));
      } else
      {
        Object[] val = ((JList) ccpEnabled).getSelectedValues();
        // For a list, enabled unless every row is selected; 3 rows with 3 selected disables it, as
        // does an empty list.
        setEnabled(val == null || val.length != ((JList) ccpEnabled).getModel().getSize());
      }
    }

    public void performAction(ActionEvent e)
    {
      if (ccpEnabled instanceof JTextComponent)
      {
          // select later on the event thread so the focus change from the popup menu
          // doesn't undo the selection
          SwingUtilities.invokeLater( new Runnable() {
		public void run()
		{
      			((JTextComponent) ccpEnabled).selectAll();
		}
	  });
      } else
      {
        ((JList) ccpEnabled).setSelectionInterval(0, ((JList) ccpEnabled).getModel().getSize() - 1);
      }
    }
  }
}
