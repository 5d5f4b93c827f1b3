/*
 * Edits a date range as two popup date fields, begin and end, and converts it to and from a GtAttr
 * whose value is an attribute list with optional "begin date" and "end date" entries. buildValue
 * creates the labels, fields and validators. reset loads a stored attribute into the fields, and
 * getValue reads the fields back and checks the range. Text is taken either as a relative phrase
 * such as "3 days" or as a date parsed by the validator. Relative phrases are held as MyJCCalendar
 * objects, which keep their unit and count so they format back to the same phrase. The
 * settingValue flag is shared by getValue, reset and valueChanged so that values set by code do
 * not mark the panel modified.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;

import com.klg.jclass.field.JCPopupField;
import com.klg.jclass.field.validate.DateTimeChooser;
import com.klg.jclass.field.validate.JCDateTimeValidator;
import com.klg.jclass.field.validate.JCTimeValidator;
import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.field.validate.PopupFieldEditor;
import com.klg.jclass.field.validate.TimeSpin;
import com.klg.jclass.util.calendar.CalendarComponent;
import com.klg.jclass.util.calendar.CalendarContainer;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.klg.jclass.util.swing.JCPopupEvent;
import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.metal.MetalComboBoxButton;

/**
 * A panel displaying a begin/end date range with popup date choosers.
 */
public class DateRangeGtAttrDisplay extends SingleTextGtAttrDisplay implements JCValueListener
{
  /**
   * Begin and end editors; both are created in buildValue, so every other method needs buildValue
   * to have run first.
   */
  protected DatePopupField beginField;
  protected DatePopupField endField;
  protected JLabel fromLabel;
  protected JLabel toLabel;
  protected static final Insets labelInsets = new Insets(0, 0, 0, 5);
  /**
   * Same values as labelInsets; it gives each date field a 5 pixel gap on its right.
   */
  protected static final Insets noInsets = new Insets(0, 0, 0, 5);
  /**
   * Image name read from the "icon_name" type info; null keeps the look-and-feel's default arrow.
   */
  protected String drowdownIcon = null;
  /**
   * While true, valueChanged still fires "dataChanged" but skips processModified.
   */
  protected boolean settingValue = false;


  /**
   * Build the data. Sub-classes should override this method to build
   * their data. Note that <code>buildValue()</code> will be called
   * each time the panels gets a new value.
   * @param typeInfoList the value's type info list
   * @exception IllegalStateException if there was a problem building the form
   */
  @Override
  public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
  {
    // Read before the fields are built, because DatePopupField.setUI uses drowdownIcon while the
    // fields are being constructed.
    GtValue icon = typeInfoList.getSingleValueForAttr("icon_name"); // icon for the dropdown button
    if (icon != null)
      drowdownIcon = icon.getStringValue();

    GtValue value = typeInfoList.getSingleValueForAttr("num_columns");
    // Width of each text editor in columns; defaults to 10 when the type info has no
    // "num_columns".
    int textWidth = value != null? value.getIntValue()  : 10;

    // -------------- build Begin field stuff
    fromLabel = new JLabel(I18N.JI18N(19413, "From"));
    // The shared constraints object is changed in place before each add, so each component takes
    // whatever was last set; gridx is not set for the first label.
    getConstraints().weighty = 0.0;
    getConstraints().anchor = GridBagConstraints.EAST;
    getConstraints().fill = GridBagConstraints.NONE;
    getConstraints().weightx = 0.0;
    getConstraints().insets = labelInsets;
    setConstraints(fromLabel);
    add(fromLabel);

    // false makes this field fill in the start of a day (00:00:00) when its popup opens on an
    // empty value.
    beginField = new DatePopupField(textWidth, false);
    beginField.addValueListener(this);

    getConstraints().gridx = 1;
    getConstraints().anchor = GridBagConstraints.CENTER;
    getConstraints().fill = GridBagConstraints.HORIZONTAL;
    getConstraints().weightx = 1.0;
    getConstraints().insets = noInsets;
    setConstraints(beginField);
    add(beginField);

    // --------------- build End field stuff
    toLabel = new JLabel(I18N.JI18N(19414, "To"));
    getConstraints().gridx = 2;
    getConstraints().anchor = GridBagConstraints.EAST;
    getConstraints().fill = GridBagConstraints.NONE;
    getConstraints().weightx = 0.0;
    getConstraints().insets = labelInsets;
    setConstraints(toLabel);
    add(toLabel);

    // true makes this field fill in the end of a day (23:59:59) when its popup opens on an empty
    // value.
    endField = new DatePopupField(textWidth, true);
    endField.addValueListener(this);

    getConstraints().anchor = GridBagConstraints.CENTER;
    getConstraints().fill = GridBagConstraints.HORIZONTAL;
    getConstraints().weightx = 1.0;
    getConstraints().gridx = 3;
    getConstraints().insets = noInsets;
    setConstraints(endField);
    add(endField);

    MyJCDateTimeValidator beginDtv = new MyJCDateTimeValidator(false);
    // Null is allowed, so either end of the range may be left empty; getValue then omits that
    // entry.
    beginDtv.setAllowNull(true);
    beginDtv.setDefaultDetail(2);
    // The model starts with a null calendar, so both fields begin empty until reset supplies
    // values.
    beginField.setValueModel(new CalendarValueModel(null));
    beginField.setValidator(beginDtv);

    MyJCDateTimeValidator endDtv = new MyJCDateTimeValidator(true);
    endDtv.setAllowNull(true);
    endDtv.setDefaultDetail(2);
    endField.setValueModel(new CalendarValueModel(null));
    endField.setValidator(endDtv);
  }

  /**
   * Popup date field that accepts relative phrases as well as formatted dates, and keeps its text
   * editor, combo model and popup chooser in step.
   */
  public class MyJCPopupField extends JCPopupField implements PopupMenuListener, FocusListener
  {
    /**
     * Chooses which end of the day clearTimePortion fills in.
     */
    boolean isEnd;
    /**
     * Set while an error dialog is shown during popup opening, so that the popup's reopening does
     * not parse the same bad text again.
     */
    boolean isPopupCanceled = false;
    
    public MyJCPopupField(int textWidth, boolean isEnd)
    {
      this.isEnd = isEnd;
      addPopupMenuListener(this);
      
      // Every text edit is also reported to the enclosing panel as a document event.
      getTextFieldEditor().getDocument().addDocumentListener(DateRangeGtAttrDisplay.this);
      getTextFieldEditor().addFocusListener(this);

      getTextFieldEditor().setColumns(textWidth);
      DateRangeGtAttrDisplay.this.enableCutCopyPasteMenu(getTextFieldEditor());
    }

    @Override
    public void setUI(ComboBoxUI ui)
    {
        // The validator (mask, format, etc.) is kept on the field;
        // save it and then set it back.
      JCValidator val = null;
      // field can be null here, as on a call made before createField has assigned it.
      if (field != null)
          val = field.getValidator();
      super.setUI(ui);
      if (val != null)        
          field.setValidator(val);
    }
    

    protected void createField(JCValidator validator)
    {
      // Uses MyField so the editor does not beep and exposes fixState and updateText.
      field = new MyField(this, validator);
    }

    /**
     * Sets a default time of day for a calendar that has no typed time. The end field gets the
     * last second of the day, and the begin field gets midnight.
     */
    void clearTimePortion(Calendar cal)
    {
      if (isEnd)
      {
        // HOUR_OF_DAY is set after HOUR and AM_PM, so 23 is the hour that takes effect.
        cal.set(Calendar.AM_PM, Calendar.PM);
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 59);
      } else
      {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
      }
    }

    /**
     * Update the data model based on the content of the text field.
     */
    Calendar updateFromTextField()
    {
      // Current model value, compared below so an unchanged date does not trigger setValue and its
      // value events.
      Calendar cal = (Calendar)getValue();
      
      JTextField tf = getTextFieldEditor();
      Calendar textCal = null;
      Calendar rdcal = null;
      
      String text = null;
      if (tf != null)
        text = getTextFieldEditor().getText();

      // Empty or missing text returns null and leaves the model as it is.
      if (text != null && !text.equals(""))
      {
        // Relative phrases are tried first. For example "2 weeks" becomes a MyJCCalendar with unit
        // WEEK_OF_YEAR and count 2, and is never handed to the validator.
        if ((rdcal=relativeDateStringToCalendar(text)) != null)
            textCal = rdcal;
        else try
        {
          // Parsing follows the validator's edit formats; the result class comes from the value
          // model.
          textCal = (Calendar)getValidator().parse(getValueModel().getValueClass(), text);
          
          // Forces the calendar to compute its time inside the try, so any RuntimeException from
          // that computation is reported as a parse failure as well.
          if (textCal != null)
            textCal.getTimeInMillis();
        } catch (RuntimeException e) 
        {
          ((MyField)field).fixState();
          
          // The message quotes the bad text and shows the expected pattern with the current time
          // as an example.
          Object[] arguments = {  text };
          Object[] arguments2 = {  GtUtils.dateYYYYTimeFormatter.toLocalizedPattern(),
                                   GtUtils.dateYYYYTimeFormatter.format(new GregorianCalendar().getTime()) };
          throw new IllegalDateException(GstMessageFormat.format(I18N.JI18N(17207, "Could not parse the date time value \"{0}\""), arguments) + "\n" +
                                     GstMessageFormat.format(I18N.JI18N(152583, "Please enter date time in the following format: \"{0}\" i.e. {1}"), arguments2) );
        }
      }
      // A MyJCCalendar holds its creation time, so typing the same relative phrase again later
      // still counts as a change and is stored.
      if (textCal != null && (cal == null || cal.getTime().getTime() != textCal.getTime().getTime()))
        setValue(textCal);
                
      return textCal;
    }

    /**
     * Parses the current text, so the caller gets what was typed even if the popup was never used;
     * it can throw IllegalDateException.
     */
    public Object getRealValue()
    {
      return updateFromTextField();
    }

    @Override
    public void setValue(Object value)
    {
            // need to set the editor.
      String txt = getValidator().format(value);
      ((MyField)field).updateText(txt);
      
      // The editor text is set before the model, so the editor already shows the formatted value
      // when the model's value event fires.
      super.setValue(value);
      
      // keep the combo model's selected item in sync with the editor
      Object newItem = getEditor().getItem();
      // Writes DefaultComboBoxModel's private selectedObject directly instead of calling
      // setSelectedItem, so no selection events are fired; any reflection failure is ignored and
      // the old selection stays.
      DefaultComboBoxModel model = (DefaultComboBoxModel)getModel();
      try{
        Field f = model.getClass().getDeclaredField("selectedObject");
        f.setAccessible(true);
        f.set(model, newItem);
      }catch(Exception e){}

            // move to the front
      JTextField tf = getTextFieldEditor();
      // Caret at 0 keeps the start of a long date visible.
      tf.setCaretPosition(0);		// put caret at the start so the beginning of the text is showing
    }

    public void focusGained(FocusEvent e)
    {
    }

    /**
     * Need to set the cursor to the begining of the text field for display.
     */
    public void focusLost(FocusEvent e)
    {
      ((JTextField)getEditor().getEditorComponent()).setCaretPosition(0);
    }

    /***
     * Whenever the popup menu of the combo box is about to be shown, I need to get
     * the value that was typed in and update the value in order to get the
     * correct value to the popup editor.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
      // Does nothing when no popup editor exists.
      if (popupEditor != null)
      {
        if (!isPopupCanceled)
        {
          Calendar c = null;
          // A parse failure hides the popup, shows the error and reopens it. The flag makes the
          // reopening call skip parsing, and c stays null, so the chooser then opens on today.
          try {   
            c = updateFromTextField(); 
          } catch (RuntimeException re)
          {
            hidePopup();
            isPopupCanceled = true;
            GwtDialog.exceptionDialog(null, re);
            showPopup();
          }
          // Cleared on every path so the next opening parses the text again.
          isPopupCanceled = false;
          if (c == null)
          {
            // With no usable text the chooser starts on today, at midnight for begin or 23:59:59
            // for end.
            c = Calendar.getInstance(Locale.getDefault());
            clearTimePortion(c);
          } else if(c instanceof MyJCCalendar)
            c = ((MyJCCalendar) c).getRelativeCalendar();

          popupEditor.setValue(c);
        }
      }
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    /**
     * Called when the user selects a value using the popup chooser.
     * A relative date is converted to a real calendar before committing.
     */
    @Override
    public void commit(JCPopupEvent e)
    {
      // A relative value is replaced by an ordinary GregorianCalendar with the same instant before
      // the base class stores it.
      Object value = e.getNewValue();
      if(value instanceof MyJCCalendar)
        e = new JCPopupEvent(e.getSource(), ((MyJCCalendar)value).getCalendar() );
      super.commit(e);
    }

    /**
     * Field editor that does not beep on invalid input and exposes
     * its state and text setters.
     */
    public class MyField extends com.klg.jclass.field.Field
    {
      /**
       * Text editor used by MyJCPopupField in place of the library's default field.
       */
      public MyField(Component vc, JCValidator validator)
      {
        super(vc, validator);
        setBeepOnInvalid(false);
      }

      public void fixState()
      {
        // Used after a failed parse so the field shows the invalid state before
        // IllegalDateException is thrown.
        setStateInvalid();
      }

      public void updateText(String txt)
      {
        setText(txt);
      }
    }
  }


  /**
   * Popup date field that can replace its dropdown button icon with drowdownIcon.
   */
  public class DatePopupField extends MyJCPopupField
  {
    public DatePopupField(int textWidth, boolean isEnd)
    {
      super(textWidth, isEnd);
    }

    @Override
    public void updateUI()
    {
      super.updateUI();
    }

    @Override
    public void setUI(ComboBoxUI ui)
    {
      super.setUI(ui);
      // Without an icon name, the button from the look-and-feel stays as it is.
      if (drowdownIcon == null)
        return;

            // the actual combo box button is hidden away in the base class
            // so I have to dig down to get it to change its icon.
      int cnt = getComponentCount();
      for (int i = 0; i < cnt; i++)
      {
        Component comp = getComponent(i);
        // MetalComboBoxButton is a JButton subclass, so it is tested first to use setComboIcon;
        // otherwise the first plain JButton child gets the icon. Only one button is changed.
        if (comp instanceof MetalComboBoxButton)
        {
          MetalComboBoxButton button = (MetalComboBoxButton)getComponent(i);
          button.setComboIcon(Util.getImageIcon(this.getClass(), drowdownIcon));
          break;
        }else if (comp instanceof JButton)
        {
          JButton button = (JButton)getComponent(i);
          button.setIcon(Util.getImageIcon(this.getClass(), drowdownIcon));
          break;
        }
      }
    }

    /**
     * Raw editor text, passed with "dataChanged" events whether or not it parses.
     */
    protected String getTextValue()
    {
      return getTextFieldEditor().getText();
    }
  }

  /**
   * Time validator for the chooser's spinners. It steps the calendar either by adding, which
   * carries into larger fields, or by spinning, which wraps inside one field.
   */
  public static class MyJCTimeValidator extends JCTimeValidator
  {
    protected Object addIncrement(Object current)
    {
	// A null value, a null increment or a zero increment gives null, meaning no step.
	if (current == null || increment == null)
	    return null;
	int value = ((Integer)increment).intValue();
	if (value == 0) return null;

	Calendar cal = (Calendar)convertToSupported(current);
	// Works on a clone so the caller's calendar is not changed.
	cal = (Calendar)cal.clone();
	// With policy 1, minute 59 plus 1 wraps to minute 0 in the same hour; otherwise add gives
	// minute 0 of the next hour.
	if (spin_policy == 1)
            spinSubField(cal, value);
	else
	    cal.add(increment_field, value);
	return convertFromSupported(cal, current.getClass());
    }

    /**
     * Subtracts the increment from the current value.
     */
    protected Object subtractIncrement(Object current)
    {
	// Same rules as addIncrement, with the increment negated.
	if (current == null || increment == null)
	    return null;
	int value = ((Integer)increment).intValue();
	if (value == 0) return null;

      Calendar cal = (Calendar)convertToSupported(current);
      cal = (Calendar)cal.clone();

      if (spin_policy == 1)
        spinSubField(cal, -value);
      else
        cal.add(increment_field, -value);
	return convertFromSupported(cal, current.getClass());
    }

	// spins the increment field, wrapping within the field's range
    private void spinSubField(Calendar cal, int amount)
    {
	int field = increment_field;
	switch(field)
	{
	    // These fields have no spin rule, and spinning them throws IllegalArgumentException.
	    case Calendar.ERA:
	    case Calendar.WEEK_OF_YEAR:
	    case Calendar.WEEK_OF_MONTH:
	    case Calendar.DAY_OF_WEEK_IN_MONTH:
	    case Calendar.ZONE_OFFSET:
	    case Calendar.DST_OFFSET:
		throw new IllegalArgumentException();
	    case Calendar.DAY_OF_YEAR: {
		// Wraps through the year: in a 365-day year, day 365 plus 1 gives 366 % 365 = 1. A result
		// of 0 means the last day.
		int doy = (cal.get(field)+amount) % daysInYear(cal.get(Calendar.YEAR));
		if(doy == 0) doy = daysInYear(cal.get(Calendar.YEAR));
		cal.set(field, doy);
		break;
				  }
	    case Calendar.DAY_OF_WEEK: {
		// Days run 1 to 7, so Saturday (7) plus 1 gives 8 % 7 = 1, Sunday, and 6 plus 1 gives 0,
		// which is mapped to 7.
		int dow = (cal.get(field)+amount) % 7;
		if(dow == 0) dow = 7;
		cal.set(field, dow);
		break;
				  }
	    case Calendar.AM_PM:
		// Toggles AM and PM while keeping the 12-hour clock value, so 9 AM (hour of day 9) becomes
		// 21.
		if (cal.get(field) == 0)
		{
		    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 12);
		    cal.set(field, 1);
		}
		else
		{
		    cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 12);
		    cal.set(field, 0);
		}
		break;
	    case Calendar.HOUR: {
		int ampm = cal.get(Calendar.AM_PM);
		// Going past 11 resets to 0 and going below 0 resets to 11, keeping AM or PM. For example
		// 11 PM plus 1 gives hour 0 plus 12, so hour of day 12.
		int hour = cal.get(Calendar.HOUR)+amount;
		if (hour>11) hour=0;
		if (hour<0) hour=11;
		int hour_of_day = hour+12*ampm;
		cal.set(Calendar.HOUR_OF_DAY, hour_of_day);
		break;
			   }
	    case Calendar.HOUR_OF_DAY: {
		// roll keeps the date and wraps the hour within 0 to 23, so 23 plus 1 gives 0 on the same
		// day.
		cal.roll(Calendar.HOUR_OF_DAY, amount);
		int hod = cal.get(Calendar.HOUR_OF_DAY);
		cal.set(Calendar.HOUR_OF_DAY, hod);
		break;
			      }
	    default:
		// Other fields such as MINUTE roll within their own range without changing larger fields.
		cal.roll(field, amount);
		break;
	}
    }
  }

  /**
   * Date-time validator that formats relative phrases as text, drops milliseconds when parsing,
   * and builds its own list of edit formats.
   */
  public static class MyJCDateTimeValidator extends JCDateTimeValidator
  {
    boolean endTime;
    public MyJCDateTimeValidator(boolean endTime) {
        this.endTime = endTime;

        setLocale(Locale.getDefault());
        // Sets the accepted input formats from the default locale's date and time patterns.
        setEditFormats(getDefaultEditFormats());
    }

    // Replaces the time spinner validators with MyJCTimeValidator.
    @Override
    public PopupFieldEditor createPopupComponent()
    {
      // Gives the chooser, its date chooser and its day table one shared CalendarValueModel, so a
      // pick in any of them changes the same calendar.
      PopupFieldEditor editor = super.createPopupComponent();
      DateTimeChooser chooser = (DateTimeChooser)editor.getEditorComponent();
      CalendarValueModel model = new CalendarValueModel(Calendar.getInstance(Locale.getDefault()));
      chooser.setCalendarModel(model);
      JCDateChooser dateChooser = chooser.getDateChooser();
      dateChooser.setCalendarModel(model);
      String[] months = dateChooser.getMonths();
      dateChooser.setMonths(months);
      CalendarComponent dayTable = dateChooser.getDayComponent();
      dayTable.setCalendarModel(model);
      dayTable.setLocale(Locale.getDefault());
      CalendarContainer container = chooser.getTimeSpinnerContainer();
      boolean is24Hours = false;
      int compCount = container.getComponentCount();
      // Each spinner's validator is replaced by a MyJCTimeValidator with the same format and input
      // mask.
      for(int i = 0; i < compCount; i++)
      {
        // in 24 hour mode the last spinner is dropped
        if (i == (compCount -1) && is24Hours)
        {
            container.remove(compCount-1);
            break;
        }

        TimeSpin spinner = (TimeSpin)container.getComponent(i);
        JCTimeValidator validatorOld = (JCTimeValidator)spinner.getValidator();

        // The first spinner's format decides the mode; "HH" means 24-hour hours.
        if (i == 0) is24Hours = validatorOld.getFormat().equals("HH");	// hours
        MyJCTimeValidator validatorNew = new MyJCTimeValidator();
        validatorNew.setFormat(validatorOld.getFormat());
        validatorNew.setMaskInput(validatorOld.getMaskInput());
        spinner.setValidator(validatorNew);
      }
      return editor;
    }

    @Override
    public String format(Object obj)
    {
      Calendar cal = (Calendar)obj;
      // A relative value is shown as its phrase, for example "1 week", not as a date.
      if(cal != null && cal instanceof MyJCCalendar)
        return getRelativeDateString(cal);
      return super.format(obj);
    }

    @Override
    public Object parse(Class class_type, String text)
    {
      Calendar cal = (Calendar)super.parse(class_type, text);
      // Typed text has no milliseconds, so they are zeroed to keep later millisecond comparisons
      // stable.
      cal.set(Calendar.MILLISECOND, 0);
      return cal;
    }

    /**
     * Builds 16 date-time formats by joining each locale date pattern with each time pattern
     * through the locale's combining pattern. Short date goes first, each date is paired with
     * short, medium, long, then full time, and dates run short to full.
     */
    public String[] getDefaultEditFormats(Locale l)
    {
      Vector formats = new Vector(0);
      ResourceBundle li;
      // Reuses the loaded bundle only when l is the same Locale object as the validator's.
      if(locale == l)
        li = this.li;
      else
        li = ResourceBundle.getBundle("com.klg.jclass.field.resources.LocaleInfo", l);
      // The array holds four time patterns from full to short, then four date patterns from full
      // to short, then the combining pattern at index 8.
      String dtp[] = li.getStringArray("DateTimePatterns");
      String fulltime = dtp[0];
      String longtime = dtp[1];
      String medtime = dtp[2];
      String shorttime = dtp[3];
      String fulldate = dtp[4];
      String longdate = dtp[5];
      String meddate = dtp[6];
      String shortdate = dtp[7];
      MessageFormat f = new MessageFormat(dtp[8]);
      String dates[] = { shortdate, meddate, longdate, fulldate };
      String times[] = { shorttime, medtime, longtime, fulltime };
      String args[] = new String[2];

      for(int i = 0; i < 4; i++) {
        for(int j = 0; j < 4; j++)
        {
          args[0] = times[j];
          args[1] = dates[i];
          formats.addElement(f.format(args));
        }

      }

      String strings[] = new String[formats.size()];
      formats.copyInto(strings);
      return strings;
    }

  }

  /**
   * An exception raised for invalid date input.
   */
  public class IllegalDateException extends RuntimeException
  {
    public IllegalDateException(String message)
    {
      super(message);
    }

    /**
     * This is an inner class and Throwable has no getName, so getName is the enclosing panel's
     * component name; "" is returned if that lookup throws.
     */
    public String getCompName()
    {
      try{
        return getName();
      }catch(Exception e)
      {
        return "";
      }
    }
  }


  /**
   * Returns now minus the phrase's offset, for example "3 days" gives three days ago at the
   * current time of day, or null when the text is not a relative phrase.
   */
  public static Calendar formatRelativeDate(String value)
  {
    int field[] = new int[1];
    int mult = parseRelativeDateString(value, field);
    if (mult < 0) return null;
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    cal.add(field[0], -mult);
    return cal;
  }

  /**
   * Keeps the phrase's unit and count in a MyJCCalendar, so the value can later be formatted back
   * to the phrase or resolved against a later now.
   */
  public static Calendar relativeDateStringToCalendar(String value)
  {
    int field[] = new int[1];
    int mult = parseRelativeDateString(value, field);
    if (mult < 0) return null;
    MyJCCalendar cal = MyJCCalendar.getInstance(field[0], mult);
    return cal;
  }

  /**
   * Returns the count and stores the Calendar unit in field[0]. It returns -1 for text that is not
   * a phrase, and callers treat any negative result as not relative, so "-2 days" falls through to
   * date parsing. Tokens after the second are ignored, and "0 days" is accepted.
   */
  public static int parseRelativeDateString(String value, int[] field)
  {
	// first token is the number; second token is one of hour/day/week/month/year
    StringTokenizer st = new StringTokenizer(value, " ", false);
    if (!st.hasMoreTokens()) return -1;
    int mult = 0;
    try {
      mult = Integer.valueOf(st.nextToken()).intValue();
    } catch (NumberFormatException e)
    {
      return -1; // first token should be the number
    }
    if (!st.hasMoreTokens()) return -1; // missing second token
    String val = st.nextToken();
    if (val.equalsIgnoreCase("hour") || val.equalsIgnoreCase("hours"))
      field[0] = Calendar.HOUR;
    else if (val.equalsIgnoreCase("day") || val.equalsIgnoreCase("days"))
      field[0] = Calendar.DAY_OF_MONTH;
    else if (val.equalsIgnoreCase("week") || val.equalsIgnoreCase("weeks"))
      field[0] = Calendar.WEEK_OF_YEAR;
    else if (val.equalsIgnoreCase("month") || val.equalsIgnoreCase("months"))
      field[0] = Calendar.MONTH;
    else if (val.equalsIgnoreCase("year") || val.equalsIgnoreCase("years"))
      field[0] = Calendar.YEAR;
    else 
      return -1;
    return mult;
  }

  public static String getRelativeDateString(Calendar cal)
  {
    int field = ((MyJCCalendar)cal).field;
    int mult = ((MyJCCalendar)cal).mult;
    // Count and unit joined by a space; an "s" is added only for counts above 1, so 1 gives "1
    // day" and 0 gives "0 day".
    String ret = String.valueOf(mult) + " ";
    switch(field)
    {
      case Calendar.HOUR: ret += "hour"; break;
      case Calendar.DAY_OF_MONTH: ret += "day"; break;
      case Calendar.WEEK_OF_YEAR: ret += "week"; break;
      case Calendar.MONTH: ret += "month"; break;
      case Calendar.YEAR: ret += "year"; break;
    }
    if (mult > 1)
        ret += "s";
    return ret;
  }

    /**
     * Gives seconds for a time value, or resolves a relative phrase against the current time; any
     * other string gives 0.
     */
    public static long getTimeValue(GtValue val)
    {
        if (val.getType() == 10) // time value
            return val.getTimeValue();
        
        Calendar c = formatRelativeDate(val.getStringValue());
        if (c != null)
            return c.getTime().getTime()/1000;
        return 0;
    }

    // The panel asks for getValue(boolean); the text field of the built SingleText superclass is
    // not used here, so this goes to the range value below as GtAttrDisplay.getValue does.
    public GtAttr getValue(boolean selectedOnly)
    {
        return getValue(selectedOnly, false);
    }

    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly)
    {
        // Read-only panels return null unless getReadOnly asks for their value anyway.
        if ((getReadOnly || !isReadOnly()))
        {
            // getRealValue can call setValue, which fires valueChanged. The flag keeps that from
            // marking the panel modified. The finally below clears the flag on every exit.
            settingValue = true;
            try {
            GtAttr ret = new GtAttr();
            ret.setName(getName());
            ret.setType(9); // attribute list

            GtAttrList al = new GtAttrList();

            GtValue begin = null;
            GtValue end = null;

            Calendar date;
            // getRealValue parses the typed text, so an invalid entry throws IllegalDateException
            // out of getValue.
            if ((date=(Calendar) beginField.getRealValue()) != null)
            {
                // Absolute dates are stored as seconds, and relative ones as the phrase itself so
                // they stay relative when stored.
                if(!(date instanceof MyJCCalendar))
                   begin = GtValue.createGtValueTime(date.getTime().getTime()/1000);
                else
                   begin = new GtValue(getRelativeDateString(date));
                al.addAttr(new GtAttr("begin date", begin));
            }
            
            if ((date=(Calendar) endField.getRealValue()) != null)
            {
                if(!(date instanceof MyJCCalendar))
                    end = GtValue.createGtValueTime(date.getTime().getTime()/1000);
                else
                    end = new GtValue(getRelativeDateString(date));
                
                al.addAttr(new GtAttr("end date", end));
            }
            
            if (begin != null && end != null)
            {
                // Both ends are turned into seconds first, so "1 week" as begin and an absolute
                // end are compared by now minus one week.
                if (getTimeValue(begin) > getTimeValue(end))
                {
                    settingValue = false;
                   throw new IllegalDateException(I18N.JI18N(17239, "End date is before Begin date"));
                }
            }

            GtValue val = getTypeInfo().getSingleValueForAttr("max_date_range_in_sec");
            if (val != null)
            {
                long beginSec = 0;
                long endSec   = 0;

                if (begin != null )
                {
                    beginSec = getTimeValue(begin);
                }

                // An empty end is measured as now; an empty begin counts as 0 seconds.
                if(end == null)
                    endSec = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000;
                else
                    endSec = getTimeValue(end);

                if ((endSec - beginSec) > val.getLongValue().longValue())
                {
                  // The limit is shown in whole days, so 604800 seconds appears as 7.
                  int days = (int)(val.getLongValue().longValue() / (24 * 60 * 60));
                  Object[] arguments = { new Integer(days) };
                  settingValue = false;
                  throw new IllegalDateException(GstMessageFormat.format(I18N.JI18N(17240, "The from and to times must be within {0, number, integer} days"), arguments));
                }
            }

            // With both fields empty, the attribute is returned with no value.
            if (al.size() > 0)
                ret.addValue(new GtValue(al));

            settingValue = false;
            return ret;
            } finally {
                settingValue = false;
            }
        }
        else
            return null;
    }

    /**
     * Loads the stored attribute into both fields, using only the first value's attribute list. A
     * missing attribute, value list or entry leaves that field empty.
     */
    public void reset()
    {
        settingValue = true;
        GtAttr attr = getAttr();
        GtValueList vl;
        GtAttrList al;

        Calendar begin = null;
        Calendar end   = null;
        GtValue  val;
        Calendar rdcal = null;
        if (attr != null)
        {
            vl = attr.getValueList();
            if (vl != null)
            {
                al = vl.valueAt(0).getAttrListValue();
                if ((val = al.getSingleValueForAttr("begin date")) != null)
                {
                    begin = Calendar.getInstance(Locale.getDefault());
                    // A time value holds seconds, and a string is tried as a relative phrase. A
                    // string that is not a phrase leaves the calendar at the current time.
                    if(val.getType() == 10)
                       begin.setTime(new Date(val.getTimeValue()* 1000L));
                    else if((rdcal = relativeDateStringToCalendar(val.getStringValue())) != null)
                       begin = rdcal;
                }

                if ((val = al.getSingleValueForAttr("end date")) != null)
                {
                    end = Calendar.getInstance(Locale.getDefault());
                    if(val.getType() == 10)
                      end.setTime(new Date(val.getTimeValue()* 1000L));
                    else if((rdcal = relativeDateStringToCalendar(val.getStringValue())) != null)
                      end = rdcal;
                }
            }
        }

        // Both setValue calls run while settingValue is true, so loading does not mark the panel
        // modified.
        beginField.setValue(begin);
        endField.setValue(end);
        settingValue = false;
    }

    /**
     * Set the panel's read only flag.
     */
    @Override
     public void setReadOnly()
    {
      beginField.setEnabled(!isReadOnly());
      endField.setEnabled(!isReadOnly());
      fromLabel.setEnabled(!isReadOnly());
      toLabel.setEnabled(!isReadOnly());
      if (isReadOnly())
      {
        // Read-only editors take the field's background; editable ones are white. Both use
        // beginField's background.
        beginField.getEditor().getEditorComponent().setBackground(beginField.getBackground());
        endField.getEditor().getEditorComponent().setBackground(beginField.getBackground());
      }
      else
      {
        beginField.getEditor().getEditorComponent().setBackground(Color.WHITE);
        endField.getEditor().getEditorComponent().setBackground(Color.WHITE);
      }
    }


    @Override
    public int compareInternalFocusOrder(Comparator comp, Component a, Component b)
    {
        // Puts the begin editor ahead of any other component in the panel's focus order; any other
        // first argument sorts after.
        if (a == beginField.getEditor().getEditorComponent())
            return -1;

      return 1;
    }

    /**
     * Invoked when the calendar value changes.  Processes the change represented
     * by the event <code>e</code>.
     */
    public void valueChanged(JCValueEvent event)
    {
      Calendar oldC = (Calendar)event.getOldValue();
      Calendar newC = (Calendar)event.getNewValue();
      // Null to null, or two calendars at the same millisecond, is not a change and sends no
      // event.
      if ((oldC == null && newC == null) || (oldC != null && newC != null && oldC.getTime().getTime() == newC.getTime().getTime()))
        return;
      if(!settingValue)
        processModified(true);
      // The event carries the source field's raw text.
      processGtActionEvent(this, "dataChanged", ((DatePopupField)event.getSource()).getTextValue());
    }

    /**
     * from JCValueListener: does nothing in this implementation.
     */
    public void valueChanging(JCValueEvent e)
    {
    }

  /**
   * Calendar for a relative phrase. Its own time is the moment it was created, and field and mult
   * keep the unit and count.
   */
  static class MyJCCalendar extends GregorianCalendar
  {
    int field;
    int mult;

    private MyJCCalendar(TimeZone timezone, Locale local, int field, int mult)
    {
      super(timezone, local);
      this.field = field;
      this.mult = mult;
    }

    /**
     * Computed at each call, so the same "2 days" phrase gives a later date when called later.
     */
    public Calendar getRelativeCalendar()
    {
      Calendar c = Calendar.getInstance(Locale.getDefault());
      c.add(field, -mult);
      return c;
    }
    
    // has to be a real date when commit is called
    public Calendar getCalendar()
    {
      // Copies only the creation instant into a plain GregorianCalendar, dropping the unit and
      // count.
      Calendar c = new GregorianCalendar(Locale.getDefault());
      c.setTimeInMillis(getTimeInMillis());
      return c;
    }

    public static MyJCCalendar getInstance(int field, int mult)
    {
      return new MyJCCalendar(TimeZone.getDefault(), Locale.getDefault(), field, mult);
    }
  }

}
