package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.framework.LMainWindow;
import COM.ralvarex.util.I18N;

import com.klg.jclass.field.Field;
import com.klg.jclass.field.JCPopupField;
import com.klg.jclass.field.validate.JCDateTimeValidator;
import com.klg.jclass.field.validate.JCTimeValidator;
import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.field.validate.PopupFieldEditor;
import com.klg.jclass.util.calendar.CalendarComponent;
import com.klg.jclass.util.calendar.CalendarContainer;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;

/**
 * A row of two date/time fields, a "From" field and a "To" field,
 * each preceded by a label.
 */

public class DateRangeGtAttrDisplay extends SingleTextGtAttrDisplay implements JCValueListener
{
  protected MyJCPopupField beginField, endField;

  /**
   * Labels keep a 5-pixel gap on their right, between the label and the field it names.
   */
  private static final Insets labelInsets =
    new Insets (0, 0, 0, 5);
  private static final Insets noInsets =
    new Insets(0, 0, 0, 5);

  /**
   * Overridden to add two labels and two date/time fields.
   * @param typeInfoList The type information list (GtAttrList) for this widget.
   * @exception IllegalStateException Thrown if some other setup failure occurs.
   */
  public void buildValue (GtAttrList typeInfoList) throws IllegalStateException {

    GtValue value = (GtValue)typeInfoList.getSingleValueForAttr("num_columns");
    // Without a "num_columns" entry each text field is 10 columns wide.
    int textWidth = (value != null) ? value.getIntValue() : 10;

    // add begin label
    JLabel l = new JLabel ("From");
    // The four components sit in grid columns 0 to 3: label, field, label, field. Only the two
    // fields get weightx 1.0, so extra width goes to them and the labels keep their natural size.
    getConstraints().weighty = 0.0;
    getConstraints().anchor = GridBagConstraints.EAST;
    getConstraints().fill = GridBagConstraints.NONE;
    getConstraints().weightx = 0.0;
    getConstraints().insets = labelInsets;
    setConstraints (l);
    add (l);

    // The last argument marks the end field. It decides which end of the day an empty popup starts
    // at.
    beginField = new MyJCPopupField(this, textWidth, false);
    beginField.addValueListener(this);
    getConstraints().gridx = 1;
    getConstraints().anchor = GridBagConstraints.CENTER;
    getConstraints().fill = GridBagConstraints.HORIZONTAL;
    getConstraints().weightx = 1.0;
    getConstraints().insets = noInsets;
    setConstraints (beginField);
    add (beginField);

    // add label
    l = new JLabel ("To");
    getConstraints().gridx = 2;
    getConstraints().anchor = GridBagConstraints.EAST;
    getConstraints().fill = GridBagConstraints.NONE;
    getConstraints().weightx = 0.0;
    getConstraints().insets = labelInsets;
    setConstraints (l);
    add (l);

    endField = new MyJCPopupField(this, textWidth, true);
    endField.addValueListener(this);
    getConstraints().anchor = GridBagConstraints.CENTER;
    getConstraints().fill = GridBagConstraints.HORIZONTAL;
    getConstraints().weightx = 1.0;
    getConstraints().gridx = 3;
    getConstraints().insets = noInsets;
    setConstraints (endField);
    add (endField);

    // Null is allowed, so a cleared field yields a null value and getValue then omits that date.
    MyJCDateTimeValidator beginDtv =
      new MyJCDateTimeValidator (false);
    beginDtv.setAllowNull(true);
    beginDtv.setDefaultDetail(2);
    // Both fields start with no value.
    beginField.setValueModel (new CalendarValueModel (null));
    beginField.setValidator(beginDtv);

    MyJCDateTimeValidator endDtv =
      new MyJCDateTimeValidator(true);
    endDtv.setAllowNull(true);
    endDtv.setDefaultDetail(2);
    endField.setValueModel (new CalendarValueModel (null));
    endField.setValidator(endDtv);
  }

  /**
   * Popup date field that also accepts relative text such as "3 days". isEnd picks the time of day
   * an empty popup starts from.
   */
  public static class MyJCPopupField
      extends JCPopupField
      implements PopupMenuListener
  {
    boolean isEnd;
    private final DateRangeGtAttrDisplay owner;

    public MyJCPopupField(DateRangeGtAttrDisplay owner,
                          int textWidth, boolean isEnd) {
      super();
      this.owner= owner;
      this.isEnd= isEnd;
      addPopupMenuListener((PopupMenuListener)this);

      // Every edit in the text editor reaches the owner's document listener.
      getTextFieldEditor().getDocument().addDocumentListener(owner);
      getTextFieldEditor().setColumns(textWidth);
      owner.enableCutCopyPasteMenu(getTextFieldEditor());
    }
    public void setUI(ComboBoxUI ui) {
      // We're going to preserve our validator.
      // set it back after setting our UI because setting UI calls createField()
      JCValidator val = null;
      // Before the first field exists there is no validator to carry over.
      if (field != null) val = field.getValidator();
      super.setUI(ui);
      if (val != null) field.setValidator(val);
    }
    /**
     * This must build a MyField, because updateFromTextField casts field to it to mark a parse
     * error.
     */
    protected void createField(JCValidator validator) {
      field= new MyField(this, this, validator);
    }

    /**
     * Start fields move to 00:00:00.000 and end fields to 23:59:59.059 of the same day.
     * HOUR_OF_DAY is set after AM_PM and HOUR, so it decides the hour.
     */
    void clearTimePortion(Calendar cal) {
      if (isEnd) {
        cal.set(Calendar.AM_PM, Calendar.PM);
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 59);
      } else {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
      }
    }

    /**
     * Brings the value model in line with the current text and returns the text's value. Empty
     * text yields null and clears the model. Relative text like "2 weeks" is tried before the
     * validator's formats. Text that cannot be parsed marks the field invalid and throws
     * IllegalDateException.
     */
    Calendar updateFromTextField() {
      Calendar cal= (Calendar)getValue();
      JTextField tf= getTextFieldEditor();
      Calendar textCal= null;
      Calendar rdcal= null;
      String text= null;
      if (tf != null) text= getTextFieldEditor().getText();
      if ((text != null) && !text.equals("")) {
        if ((rdcal=
             DateRangeGtAttrDisplay.relativeDateStringToCalendar(text)) != null) {
          textCal= rdcal;
        }
        else {
          try {
            textCal= (Calendar)getValidator().parse(getValueModel().getValueClass(), text);
          } catch (RuntimeException e) {
            ((MyField)field).fixState();
            Object[] arguments = {text};
            throw new IllegalDateException(owner, java.text.MessageFormat.format(
                   I18N.JI18N("Could not parse the date time value \"{0}\""),
                              arguments));
          }
        }
      }
      if ((cal != null) || (textCal != null)) {
        // Instants are compared in milliseconds, so setValue, and the value event it fires,
        // happens only on a real change.
        if ((cal == null) || (textCal == null) ||
            (cal.getTime().getTime() != textCal.getTime().getTime())) {
          setValue(textCal);
        }
      }
      return textCal;
    }

    /**
     * Reads through the text rather than the model, so text typed but not yet committed is seen.
     * May throw IllegalDateException.
     */
    public Object getRealValue() {
      return updateFromTextField();
    }

    // PopupMenuListener interface methods.
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      // With no popup editor there is nothing to prime.
      if (popupEditor == null) return;

      // update value from textfield
      Calendar c= null;
      try {
        c= updateFromTextField();
      }
      // catch IllegalDate and tell user before showing popup calendar
      // (from updateFromTextField())
      catch (RuntimeException re) {
        // After the error is shown the popup still opens, starting from today as if the field were
        // empty.
        GwtDialog.exceptionDialog(null, re);
      }
      if (c == null) {
        // calendar is empty, start with today's date and time clear
        c= Calendar.getInstance(LMainWindow.originalLocale);
        // A start field opens at midnight today, an end field at 23:59:59 today.
        clearTimePortion(c);
      }
      else if (c.get(Calendar.YEAR) <= 1) {
        // time resides in some relative range, convert calendar
        // to present time minus relative range
        int field= c.get(Calendar.SECOND);
        // The seconds hold the Calendar field and the milliseconds the count. For "3 days" that is
        // DAY_OF_MONTH (5) and 3, so the popup opens three days before now. The local field here
        // hides the member of the same name.
        int mult= c.get(Calendar.MILLISECOND);
        c= Calendar.getInstance(LMainWindow.originalLocale);
        c.add(field, -mult);
      }
      popupEditor.setValue(c);
    }

    /**
     * This field subclass marks its state invalid in response to a
     * parsing error caught in updateFromTextField().
     */
    public static class MyField
        extends Field
    {
      private final MyJCPopupField popupField;

      public MyField(MyJCPopupField popupField, Component vc, JCValidator validator)
      {
        super(vc, validator);
        this.popupField= popupField;
        // prevent a beep on invalid user input
        setBeepOnInvalid(false);
      }

      public void fixState()
      { setStateInvalid(); }
    }
  }


  /**
   * Validator for one end of the range. It uses the application's original locale and shows
   * relative values near the epoch as text.
   */
  public static class MyJCDateTimeValidator
    extends JCDateTimeValidator
  {
    boolean endTime;

    /**
     * @param endTime whether date popup is used for a begin or end time in a range
     */
    public MyJCDateTimeValidator(boolean endTime)
    {
      super();
      this.endTime= endTime;
      setLocale(LMainWindow.originalLocale);
      setEditFormats(getDefaultEditFormats());
    }

    public PopupFieldEditor createPopupComponent()
    {
      PopupFieldEditor editor=  super.createPopupComponent();
      DateTimeChooser chooser= (DateTimeChooser)(Object)editor.getEditorComponent();
      // The chooser, its date chooser and its day table share this one model, so they always show
      // the same date.
      CalendarValueModel model= new CalendarValueModel(Calendar.getInstance(LMainWindow.originalLocale));
      chooser.setCalendarModel(model);
      JCDateChooser dateChooser= chooser.getDateChooser();
      dateChooser.setCalendarModel(model);
      String months[]= dateChooser.getMonths();
      dateChooser.setMonths(months);
      CalendarComponent dayTable= dateChooser.getDayComponent();
      dayTable.setCalendarModel(model);
      dayTable.setLocale(Locale.US);
      dayTable.setLocale(LMainWindow.originalLocale);
      CalendarContainer container= chooser.getTimeSpinnerContainer();
      // Assumes the hour spinner is the first component of the time container and the AM/PM
      // spinner the last.
      TimeSpin hourSpinner= (TimeSpin)(Object)container.getComponent(0);
      if (((JCTimeValidator)hourSpinner.getValidator()).getFormat().equals("HH"))
      {
        // we've configured as a 24-hour clock
        // get rid of the AM/PM spinner
        container.remove(container.getComponentCount() - 1);
      }
      return editor;
    }

    /**
     * Tell popup field to format date field appropriately for
     * relative date/times within a few seconds of the epoch
     */
    public String format(Object obj)
    {
      Calendar cal= (Calendar)obj;
      if (cal != null)
      {
        // A year of 1 or less marks a relative value, as built by relativeDateStringToCalendar.
        if (cal.get(Calendar.YEAR) <= 1)
        {
          return DateRangeGtAttrDisplay.getRelativeDateString(cal);
        }
      }
      return super.format(obj);
    }

    /**
     * Parses the text and clears the milliseconds of the result.
     */
    public Object parse(Class class_type, String text)
    {
      Calendar cal= (Calendar)super.parse(class_type, text);
      // Parsed absolute times are kept to whole seconds, the unit getValue stores.
      cal.set(Calendar.MILLISECOND, 0);
      return cal;
    }

    /**
     * Turns HOUR and AM_PM into HOUR_OF_DAY, treating a missing AM/PM as AM. Examples: 12 AM gives
     * 0, 12 PM gives 12, 3 PM gives 15.
     */
    public void setHourOfDayFromHour(WorkingCalendar cal) {
      int ampm= cal.get(Calendar.AM_PM);
      // Automatically set it to AM when it is not already set
      if (ampm < 0)
      {
        ampm = 0; // 0 = AM, 1 = PM
        cal.set(Calendar.AM_PM, ampm);
      }
      int hour_of_day= cal.get(Calendar.HOUR) + 12*ampm;
      if (hour_of_day == 12) hour_of_day= 0;
      else if (hour_of_day == 24) hour_of_day= 12;
      cal.set(Calendar.HOUR_OF_DAY, hour_of_day);
    }

    /**
     * This is used to transform a start time default value of 00:00
     * to an end time default value of 23:59:59 if this widget
     * represents an end time.  If this widget represents a start
     * time, this is a no-op.
     */
    public void setDefaultHourOfDay(WorkingCalendar cal)
    {
      // tweak defaults if this is an endtime field
      if (endTime)
      {
        cal.set(Calendar.AM_PM, Calendar.PM);
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
      }
    }

    /**
     * Builds 16 edit formats. Each of the four date styles (short to full) is joined with each of
     * the four time styles (full to short) through the ninth pattern, which takes the time as {0}
     * and the date as {1}. The bundle must hold at least nine patterns. The cached bundle is
     * reused only when l is the very same Locale object.
     */
    public String[] getDefaultEditFormats(Locale l) {
        Vector formats= new Vector(0);
        ResourceBundle li=
            (locale == l) ? this.li :
            ResourceBundle.getBundle("com.klg.jclass.field.resources.LocaleInfo", l);
        String dtp[] = li.getStringArray ("DateTimePatterns");
        String fulltime = dtp[0];
        String longtime = dtp[1];
        String medtime = dtp[2];
        String shorttime = dtp[3];
        String fulldate = dtp[4];
        String longdate = dtp[5];
        String meddate = dtp[6];
        String shortdate = dtp[7];
        MessageFormat f= new MessageFormat(dtp[8]);
        String dates[]=  {shortdate, meddate, longdate, fulldate};
        String times[]=  {fulltime, longtime, medtime, shorttime};
        String[] args= new String[2];
        for (int i= 0; i < 4; i++) {
          for (int j= 0; j < 4; j++) {
            args[0]= times[j];
            args[1]= dates[i];
            formats.addElement(f.format(args));
          }
        }
        String[] strings= new String[formats.size()];
        formats.copyInto(strings);
        return strings;

    }
  }

  /**
   * Thrown for text that cannot be parsed and for invalid ranges. It keeps the display that raised
   * it.
   */
  public static class IllegalDateException extends RuntimeException {
    private  /*so we can set focus back on proper field*/
        final DateRangeGtAttrDisplay owner;
    public IllegalDateException(DateRangeGtAttrDisplay owner,
                                String message) {
      super(message);
      this.owner= owner;
    }
  }

  /**
   * @param value string possessing relative date/time range
   * @return calendar set with current time set back by the
   * relative time range or null if value could not be parsed
   */
  public static Calendar formatRelativeDate(String value)
  {
    // Example: "2 weeks" gives the current time minus two weeks. A negative count such as "-2
    // weeks" also returns null, because a negative result means a parsing error.
    int field[]= new int[1];
    int mult= parseRelativeDateString(value, field);
    if (mult < 0) return null; // parsing error
    Calendar cal= Calendar.getInstance(LMainWindow.originalLocale);
    cal.add(field[0], -mult);
    return cal;
  }

  /**
   * Encodes a relative date string in a calendar near the epoch: the
   * interval field is stored in the seconds and the count in the
   * milliseconds.  Null if the value could not be parsed.
   */
  public static Calendar relativeDateStringToCalendar(String value)
  {
    int field[]= new int[1];
    int mult= parseRelativeDateString(value, field);
    if (mult < 0) return null; // parsing error
    Calendar cal= Calendar.getInstance();
    // Lenient GregorianCalendar turns year 0 into 1 BC, whose get(YEAR) is 1. This is why the
    // checks elsewhere test for a year of 1 or less.
    cal.set(Calendar.YEAR, 0);
    cal.set(Calendar.MONTH, 0);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    // Example: "3 days" gives SECOND 5 (DAY_OF_MONTH) and MILLISECOND 3. The count must stay below
    // 1000, or it carries over into the seconds.
    cal.set(Calendar.SECOND, field[0]);
    cal.set(Calendar.MILLISECOND, mult);
    return cal;
  }

  /**
   * @return number of intervals; -1 on parsing error
   * @param field one-element array receiving the interval
   *   as defined in Calendar
   */
  public static int parseRelativeDateString(String value,
                                            int[] field)
  {
    // Only the first two space-separated words count, so "3 days ago" is read as "3 days". Units
    // are case-insensitive and may be singular or plural. "-2 days" returns -2, which callers
    // treat as a parsing error.
    StringTokenizer st= new StringTokenizer(value, " ", false);

    if (! st.hasMoreTokens()) return -1;
    int mult= 0;
    try {
      mult= Integer.valueOf(st.nextToken()).intValue();
    } catch (NumberFormatException e) {
      return -1;
    }
    if (! st.hasMoreTokens()) return -1; // no interval given

    String val= st.nextToken();
    if (   val.equalsIgnoreCase("hour")
        || val.equalsIgnoreCase("hours"))
    {
      field[0]= Calendar.HOUR;
    } else
    if (   val.equalsIgnoreCase("day")
        || val.equalsIgnoreCase("days"))
    {
      field[0]= Calendar.DAY_OF_MONTH;
    } else
    if (   val.equalsIgnoreCase("week")
        || val.equalsIgnoreCase("weeks"))
    {
      field[0]= Calendar.WEEK_OF_YEAR;
    } else
    if (   val.equalsIgnoreCase("month")
        || val.equalsIgnoreCase("months"))
    {
      field[0]= Calendar.MONTH;
    } else
    if (   val.equalsIgnoreCase("year")
        || val.equalsIgnoreCase("years"))
    {
      field[0]= Calendar.YEAR;
    } else return -1;
    return mult;
  }

  /**
   * @param cal calendar representing relative date or time to present
   * @return relative date or time string describing the same
   */
  public static String getRelativeDateString(Calendar cal)
  {
    // Reverses relativeDateStringToCalendar. A count of 3 with DAY_OF_MONTH gives "3 days", 1
    // gives "1 day" and 0 gives "0 day".
    int field= cal.get(Calendar.SECOND);
    int mult= cal.get(Calendar.MILLISECOND);

    String ret= new StringBuffer().append(String.valueOf(mult)).append(" ").toString();
    switch (field) {
      case Calendar.HOUR: ret= new StringBuffer().append(ret).append("hour").toString(); break;
      case Calendar.DAY_OF_MONTH: ret= new StringBuffer().append(ret).append("day").toString(); break;
      case Calendar.WEEK_OF_YEAR: ret= new StringBuffer().append(ret).append("week").toString(); break;
      case Calendar.MONTH: ret= new StringBuffer().append(ret).append("month").toString(); break;
      case Calendar.YEAR: ret= new StringBuffer().append(ret).append("year").toString(); break;
    }
    if (mult > 1) ret= new StringBuffer().append(ret).append("s").toString();
    return ret;
  }

  /**
   * @param val gt value
   * @return value as absolute time (seconds); 0 on parsing error
   */
  public static long getTimeValue(GtValue val)
  {
    // Type 10 values carry an absolute time in seconds. Any other value is read as a relative
    // string and resolved against the current time.
    if (val.getType() == 10)
    {
      return val.getTimeValue();
    }

    Calendar c= formatRelativeDate(val.getStringValue());
    if (c != null)
    {
      return c.getTime().getTime()/1000;
    }
    return 0;
  }

  /**
   * Overridden to get value from the date/time combo boxes.
   * @param selectedOnly Ignored by this subclass - not a valid field.
   */
  public GtAttr getValue (boolean selectedOnly) {
    // A read-only display yields no attribute at all.
    if (isReadOnly()) return null;

    GtAttr ret = new GtAttr();

    // value
    ret.setName (getName());
    ret.setType (9);

    GtAttrList al = new GtAttrList();
    GtValue beginDate= null;
    GtValue endDate= null;
    {
      Calendar date;
      // Absolute dates are stored as seconds. Relative ones are stored as their text, such as "3
      // days".
      if ((date= (Calendar)beginField.getRealValue()) != null)
      {
        if (date.get(Calendar.YEAR) > 1)
        {
          beginDate=
           GtValue.createGtValueTime(date.getTime().getTime()/1000);
        }
        else
        {
          beginDate=
           new GtValue(DateRangeGtAttrDisplay.getRelativeDateString(date));
        }
        al.addAttr(new GtAttr("begin date", beginDate));
      }
      if ((date= (Calendar)endField.getRealValue()) != null)
      {
        if (date.get(Calendar.YEAR) > 1)
        {
          endDate= GtValue.createGtValueTime(date.getTime().getTime()/1000);
        }
        else
        {
          endDate= new GtValue(DateRangeGtAttrDisplay.getRelativeDateString(date));
        }
        al.addAttr(new GtAttr("end date", endDate));
      }
    }

    // check the data sanity
    if ((beginDate != null) && (endDate != null) &&
        (getTimeValue(beginDate) > getTimeValue(endDate)))
    {
        // Relative values are resolved against now before comparing, so a begin of "1 day" with an
        // end of "2 days" is rejected.
        throw new IllegalDateException (this, I18N.JI18N("End date is before Begin date"));
    }

    // If a date range limit is set, check it and issue a warning if
    // it is exceeded.
    GtValue val = getTypeInfo().getSingleValueForAttr ("max_date_range_in_sec");
    // A missing begin counts as the epoch and a missing end as now. Leaving the begin empty
    // therefore exceeds any limit shorter than the time since 1970.
    if (val != null) {
      long beginSec = 0;
      long endSec = 0;
      if (beginDate != null) {
	beginSec = getTimeValue(beginDate);
      }
      if (endDate == null) {
	endSec = Calendar.getInstance (LMainWindow.originalLocale).getTimeInMillis() / 1000;
      } else {
	endSec = getTimeValue(endDate); 
      }
      if ((endSec - beginSec) > val.getLongValue().longValue()) {
	// Whole days are truncated for the message: a limit of 100000 seconds reads as 1 day.
	int days = (int)(val.getLongValue().longValue() / (24 * 60 * 60));
	Object[] arguments = { new Integer(days) };
	throw new IllegalDateException (this, java.text.MessageFormat.format(
	    I18N.JI18N ("The from and to times must be within {0, number, integer} days"),
	    arguments));
      }
    }
    // only add dates if they are not null
    if (al.size() > 0) {
      // Both dates travel as one nested attribute list. With neither date set, the attribute
      // carries no value.
      ret.addValue (new GtValue(al));
    }
    return ret;
  }

  public void reset () {
    GtAttr attr = getAttr();
    Calendar begin= null,
             end= null,
             rdcal= null; // relative date
    if (attr != null) {
      GtValueList vl = attr.getValueList();
      if (vl != null) {
	// Only the first value is read, and it must hold the nested list built by getValue.
	GtAttrList al = vl.valueAt (0).getAttrListValue();
	GtValue val;
	if ((val = (GtValue)al.getSingleValueForAttr("begin date")) != null) {
          begin= Calendar.getInstance(LMainWindow.originalLocale);
          if (val.getType() == 10) {
            // Stored seconds are turned back into milliseconds.
            begin.setTime(new Date(val.getTimeValue() * 1000L));
          }
          else {
            // Text that is not a relative date leaves the field at the current time.
            if ((rdcal= DateRangeGtAttrDisplay.relativeDateStringToCalendar(val.getStringValue())) != null) {
              begin= rdcal;
            }
          }
	}
        if ((val = (GtValue)al.getSingleValueForAttr("end date")) != null) {
          end= Calendar.getInstance(LMainWindow.originalLocale);
          if (val.getType() == 10) {
            end.setTime(new Date(val.getTimeValue() * 1000L));
          }
          else {
            if ((rdcal= DateRangeGtAttrDisplay.relativeDateStringToCalendar(val.getStringValue())) != null) {
              end= rdcal;
            }
          }
        }
      }
    }
    // The caret goes to 0 so the start of each date stays visible.
    beginField.setValue(begin);
    ((JTextField)beginField.getEditor().getEditorComponent()).setCaretPosition(0);
    endField.setValue(end);
    ((JTextField)endField.getEditor().getEditorComponent()).setCaretPosition(0);
  }

  /**
   * Set the component as read-only (no input accepted) if readonly is
   * set for the value or if the attribute has already been applied.
   */
  public void setReadOnly () {
      beginField.setEditable (!isReadOnly());
      endField.setEditable (!isReadOnly());
  }

  /**
   * Return an indication of the order in which the two fields were inserted
   * into the GtAttrDisplay.
   */
  public int compareInternalFocusOrder (Component first, Component second) {
      // Only the begin editor is recognised. Any other component is ordered after it.
      if (first == beginField.getEditor().getEditorComponent()) return -1;
      return 1;
  }

    /**
     * Notifies the panel that the value was modified, unless the old and
     * new values are equal.
     * <br>
     * Via JCValueListener.
     */
    public void valueChanged(JCValueEvent e)
    {
        // don't bother if old and new equal
        Calendar oldC= (Calendar)e.getOldValue();
        Calendar newC= (Calendar)e.getNewValue();
        // Compared by instant, so a new Calendar holding the same time does not mark the panel
        // modified.
        if (  ( ((oldC == null) && (newC == null))
              || ((oldC != null) && (newC != null)
                  && (oldC.getTime().getTime() == newC.getTime().getTime())))
            ) return;
      // This will do all the interested things needed if we changed:
      processModified(true);
    }
    /**
     * No implementation.
     * @param e The JCValueEvent.
     */
    public void valueChanging(JCValueEvent e) {}
}
