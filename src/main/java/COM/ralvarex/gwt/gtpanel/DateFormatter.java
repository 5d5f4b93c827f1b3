/*
 * Formats GtValue time stamps, held in seconds, with a SimpleDateFormat pattern. Zero, negative
 * times and Integer.MAX_VALUE are first checked against a table of special texts, such as
 * "disabled" for -1. Static factories build the pattern from java.text.DateFormat styles for
 * LMainWindow.originalLocale, either joining date and time or using a bare day-of-week name.
 * getDateMontYearInst cuts a month-and-year pattern out of the full date pattern. Each instance
 * has its own special-text table, which updateOddDates can extend or override from a GtValueList.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.framework.LMainWindow;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Formats legato dates.
 * <p>
 * This class is identical to java.text.SimpleDateFormat but handles the case time_value==0, -1 and 
 * 2147483647 in special ways.
*/ 


public class DateFormatter extends SimpleDateFormat implements GtUtils.DateTimeFormatter 
    {

    // date style that formats only the day of the week
    public static int DAYOFWEEK = 4;

    /**
     * Maps GtValue times to fixed display texts. Every usable constructor fills it through
     * initOddDates, and formatDate reads it.
     */
    private Hashtable oddDates;
    /**
     * Every formatDate call reuses this one Date instead of allocating a new one.
     */
    private Date date = new Date();
    
    /**
     * This constructor always throws, so every instance comes from a pattern constructor, which
     * also fills oddDates.
     */
    public DateFormatter() 
	{
	super();
	throw new RuntimeException("This method not supported");
	}


    public DateFormatter(String pattern) 
	{
	// Symbols and month names come from LMainWindow.originalLocale, not from the JVM's default
	// locale.
	super(pattern, LMainWindow.originalLocale);
	initOddDates();
	}


    
    public DateFormatter(String pattern, Locale locale) 
	{
	super(pattern, locale);
	initOddDates();
	}


    // flags: 1 = time part, 2 = date part
    public static DateFormatter getTimeInst(int timeStyle) 
	{
	return getFormatter(timeStyle, 0, 1);
	}

    public static DateFormatter getDateInst(int dateStyle) 
	{
	return getFormatter(0, dateStyle, 2);
	}
    
    public static DateFormatter getDateTimeInst(int dateStyle, int timeStyle) 
	{
	return getFormatter(timeStyle, dateStyle, 3);
	}
    
    /**
     * Bit 1 of flags enables the time style and bit 2 the date style. A style that is not enabled
     * is forced to -1 so the later branches ignore it. Time styles run from 0 to 3 and date styles
     * from 0 to 4, where 4 is DAYOFWEEK.
     */
    private static DateFormatter getFormatter(int timeStyle, int dateStyle, int flags) 
	{	
	String pattern = null;	

	if((flags & 1) != 0) 
	    {
	    if (timeStyle < 0 || timeStyle > 3) 
		{
		throw new IllegalArgumentException("Illegal time style " + timeStyle);
		}
	    } 
	else 
	    {
	    timeStyle = -1;
	    }
	
	if((flags & 2) != 0) 
	    {
	    if (dateStyle < 0 || dateStyle > 4) 
		{
		throw new IllegalArgumentException("Illegal date style " + dateStyle);
		}
	    } 
	else 
	    {
	    dateStyle = -1;
	    }
	
	// sun.text.resources.LocaleData is gone from the JDK: the same patterns (time FULL..SHORT at
	// 0 to 3, date FULL..SHORT at 4 to 7, the joining pattern at 8) come from java.text.DateFormat.
	String[] dateTimePatterns = new String[9];
	// Index i is the DateFormat style constant, from FULL at 0 to SHORT at 3. The time pattern for
	// a style sits at i and the date pattern at i + 4.
	for (int i = 0; i < 4; i++)
	    {
	    dateTimePatterns[i] = ((SimpleDateFormat)DateFormat.getTimeInstance(i, LMainWindow.originalLocale)).toPattern();
	    dateTimePatterns[i + 4] = ((SimpleDateFormat)DateFormat.getDateInstance(i, LMainWindow.originalLocale)).toPattern();
	    }
	// {1} takes the date argument and {0} the time, so a combined pattern puts the date first,
	// then a space, then the time.
	dateTimePatterns[8] = "{1} {0}";

	if(timeStyle >= 0 && dateStyle >= 0) 
	    {    
	    // Example: getDateTimeInst(DAYOFWEEK, DateFormat.SHORT) passes the short time pattern as
	    // {0} and "EEEE" as {1}. The result is "EEEE", a space, then the short time pattern.
	    Object[] dateTimeArgs = {dateTimePatterns[timeStyle], 
	    ((dateStyle == DAYOFWEEK) ? "EEEE" : dateTimePatterns[dateStyle + 4])};
	    pattern = MessageFormat.format(dateTimePatterns[8], dateTimeArgs);		  
	    } 
	else if(timeStyle >= 0) 
	    {
	    pattern = dateTimePatterns[timeStyle];
	    } 
	else if(dateStyle >= 0) 
	    {
	    pattern = (dateStyle == DAYOFWEEK) ? "EEEE" : dateTimePatterns[dateStyle + 4];
	    } 
	else 
	    {
	    throw new IllegalArgumentException("No date or time style specified");
	    }

	return new DateFormatter(pattern);
	}
    
    
    public StringBuffer formatDate(Object obj,
				   StringBuffer buffer,
				   FieldPosition pos) 
	{

	GtValue value = (GtValue)obj;
	long time = value.getTimeValue();

	// Only these times are looked up in oddDates, keyed by the GtValue itself. One with no entry
	// falls through to normal formatting.
	if (time <= 0 || time == Integer.MAX_VALUE)
	    {
	    String dateString = (String)oddDates.get(value);
	    if(dateString != null) 
		{
		return buffer.append(dateString);
		}
	    }

	// Seconds are scaled to milliseconds for Date: 86400 becomes 86400000, one day after the
	// epoch.
	date.setTime(time*1000);
	return super.format(date, buffer, pos);
	}
    

    private void initOddDates() 
	{
	oddDates = new Hashtable();
	oddDates.put(GtValue.createGtValueTime(0L), "");
	oddDates.put(GtValue.createGtValueTime(-1L), "disabled");
	oddDates.put(GtValue.createGtValueTime(2147483647L), "Authorized - No expiration date");
	}
    
    
    /**
     * Each element must hold an attribute list with time_value and string_value. The pair is
     * stored in oddDates, replacing any existing text for that time. A null list changes nothing.
     */
    public void updateOddDates(GtValueList vl) 
	{
	if(vl != null) 
	    {
	    Enumeration values = vl.values();
	    while(values.hasMoreElements()) 
		{
		GtAttrList al = ((GtValue)values.nextElement()).getAttrListValue();
		GtValue timeValue = al.getSingleValueForAttr("time_value");
		String stringValue = al.getSingleValueForAttr("string_value").getStringValue();
		oddDates.put(timeValue, stringValue);
		}
	    }
	}

    protected static DateFormatter getDateMontYearInst()
	{
        SimpleDateFormat df = (SimpleDateFormat)
            DateFormat.getDateInstance(DateFormat.FULL, LMainWindow.originalLocale);
        
        String pattern = df.toPattern();
        // Each begin marks the first unquoted occurrence of its letter. Each end is inclusive and
        // marks the last letter of that run.
        int i, yearbegin = -1, yearend = -1, monthbegin = -1, monthend = -1;
        boolean inQuote = false;
        String[] formats = new String[4];
        
        /*
        ** Split the full date pattern into three pieces: one with
        ** the year format, one with the month format and between
        ** them whatever characters join these two pieces.
        */
        for (i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (inQuote) {
                // Text inside single quotes is literal, so a quoted y or M is not taken as a
                // field.
                if (ch == '\'') {
                    inQuote = false;
                }
            } else {
                if (ch == '\'') {
                    inQuote = true;
                }
                if (ch == 'y') {
                    if (yearbegin < 0) {
                        yearbegin = i;
                    } else {
                        yearend = i;
                    }
                } else {
                    if (yearbegin >= 0 && yearend < 0) {
                        yearend = i-1;
                    }
                }
                if (ch == 'M') {
                    if (monthbegin < 0) {
                        monthbegin = i;
                    } else {
                        monthend = i;
                    }
                } else {
                    if (monthbegin >= 0 && monthend < 0) {
                        monthend = i-1;
                    }
                }
            }
        }

        // A year field that runs to the end of the pattern never meets a following character, so
        // its end is set here.
        if (yearbegin >= 0 && yearend < 0) {
            yearend = pattern.length()-1;
        }

        // Example: for "EEEE, MMMM d, y", the month spans 6 to 9 and the year 14 to 14. The month
        // comes first, so the pieces are "MMMM", " d, " and "y".
        if (yearbegin < monthbegin) {
            formats[0] = pattern.substring(yearbegin, yearend+1);
            formats[1] = pattern.substring(yearend+1, monthbegin);
            formats[2] = pattern.substring(monthbegin, monthend+1);
        } else {
            formats[0] = pattern.substring(monthbegin, monthend+1);
            formats[1] = pattern.substring(monthend+1, yearbegin);
            formats[2] = pattern.substring(yearbegin, yearend+1);
        }
        
        // If an unquoted day field lies between year and month, join them
        // with a single space. Japanese, Chinese and Korean use their own
        // year and month characters; otherwise the text between is kept.
        if (formats[1].charAt(0) != '\'' && formats[1].indexOf((int)'d')>=0)
            formats[1]= " ";
        else
            if (LMainWindow.originalLocale.getLanguage().equals("ja") ||
                LMainWindow.originalLocale.getLanguage().equals("zh"))
                {
                    // For Japanese or Chinese, the joining text becomes the year sign, and the
                    // month sign is added after the last field.
                    Character c = new Character('\u5E74'); // Kanji for year
                    formats[1]=c.toString();
                // and handle month too
                    c = new Character('\u6708'); // month
                    formats[3]=c.toString();
                }
            else if (LMainWindow.originalLocale.getLanguage().equals("ko"))
            {
                // Korean gets the same treatment with its own year and month signs.
                Character c = new Character('\uB144'); // Hangul for year
                formats[1]=c.toString();
                // and handle month too
                c = new Character('\uC6D4'); // month
                formats[3]=c.toString();
            }
        
        // In the example, the joining text " d, " holds an unquoted d, so it becomes one space and
        // the result is "MMMM y".
        String totalFormat = formats[0]+formats[1]+formats[2];
        // formats[3] is set only for the three languages above; otherwise the three pieces form
        // the whole pattern.
        if (formats[3] != null)
            totalFormat = totalFormat + formats[3];

        return new DateFormatter(totalFormat);
	}

    }
