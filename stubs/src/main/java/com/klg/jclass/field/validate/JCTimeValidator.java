// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Validator of a time value (a Calendar, a Date or a Long of milliseconds) shown with one
 * SimpleDateFormat pattern, e.g. "HH" or "mm" for the spinners of a date/time popup. A spinner
 * steps the value by <code>increment</code> units of <code>increment_field</code>, the calendar
 * field of the pattern's first letter. With spin_policy SPIN_FIELD (the default) a step wraps
 * within that field (23 h + 1 gives 0 h of the same day); with SPIN_CARRY it carries into the
 * larger fields.
 */
public class JCTimeValidator extends JCValidator
{
    public static final int SPIN_CARRY = 0;
    public static final int SPIN_FIELD = 1;

    protected String format = "HH:mm:ss";
    protected boolean maskInput = true;
    protected Object increment = Integer.valueOf(1);
    protected int increment_field = Calendar.HOUR_OF_DAY;
    protected int spin_policy = SPIN_FIELD;
    protected Locale locale = Locale.getDefault();

    public JCTimeValidator()
    {
        setAllowNull(true);
    }

    public String getFormat()
    {
        return format;
    }

    /** Sets the pattern; the field its first letter names becomes the field a spinner steps. */
    public void setFormat(String format)
    {
        this.format = format;
        int field = fieldOf(format);
        if (field >= 0)
            increment_field = field;
    }

    /**
     * Whether typing is held to the pattern. The popup spinners are stepped with their arrows
     * and not typed into, so the flag is only kept.
     */
    public boolean getMaskInput()
    {
        return maskInput;
    }

    public void setMaskInput(boolean maskInput)
    {
        this.maskInput = maskInput;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public String format(Object value)
    {
        if (value == null)
            return "";
        Calendar cal = (Calendar)convertToSupported(value);
        SimpleDateFormat f = new SimpleDateFormat(format, locale);
        f.setTimeZone(cal.getTimeZone());
        return f.format(cal.getTime());
    }

    public Object parse(Class valueClass, String text)
    {
        String s = text == null ? "" : text.trim();
        if (s.length() == 0)
        {
            if (allowNull)
                return null;
            throw new IllegalArgumentException("A time is required");
        }
        SimpleDateFormat f = new SimpleDateFormat(format, locale);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(s, pos);
        if (d == null || pos.getIndex() != s.length())
            throw new IllegalArgumentException("Could not parse the time \"" + text + "\" as " + format);
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(d);
        return convertFromSupported(cal, valueClass);
    }

    /** The value as a Calendar (Calendars are returned as they are). */
    protected Object convertToSupported(Object value)
    {
        if (value == null || value instanceof Calendar)
            return value;
        Calendar cal = Calendar.getInstance(locale);
        if (value instanceof Date)
            cal.setTime((Date)value);
        else if (value instanceof Number)
            cal.setTimeInMillis(((Number)value).longValue());
        else
            throw new IllegalArgumentException("not a time value: " + value.getClass().getName());
        return cal;
    }

    /** The Calendar as a value of the given class (Calendar, Date or Long). */
    protected Object convertFromSupported(Calendar cal, Class valueClass)
    {
        if (cal == null || valueClass == null || valueClass.isInstance(cal) || Calendar.class.isAssignableFrom(valueClass))
            return cal;
        if (Date.class.isAssignableFrom(valueClass))
            return cal.getTime();
        if (valueClass == Long.class || valueClass == Number.class)
            return Long.valueOf(cal.getTimeInMillis());
        throw new IllegalArgumentException("unsupported value class " + valueClass.getName());
    }

    /** 366 for a leap year of the Gregorian calendar, else 365. */
    protected int daysInYear(int year)
    {
        return new GregorianCalendar().isLeapYear(year) ? 366 : 365;
    }

    /** The value one step up, a new object; null when there is nothing to step. */
    protected Object addIncrement(Object current)
    {
        return step(current, 1);
    }

    /** The value one step down, a new object; null when there is nothing to step. */
    protected Object subtractIncrement(Object current)
    {
        return step(current, -1);
    }

    private Object step(Object current, int sign)
    {
        if (current == null || !(increment instanceof Number))
            return null;
        int amount = ((Number)increment).intValue() * sign;
        if (amount == 0)
            return null;
        Calendar cal = (Calendar)((Calendar)convertToSupported(current)).clone();
        if (spin_policy == SPIN_FIELD)
            cal.roll(increment_field, amount);
        else
            cal.add(increment_field, amount);
        return convertFromSupported(cal, current.getClass());
    }

    /** The calendar field of the first pattern letter outside quotes, or -1. */
    static int fieldOf(String pattern)
    {
        boolean quoted = false;
        for (int i = 0; pattern != null && i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\'')
            {
                quoted = !quoted;
                continue;
            }
            if (quoted)
                continue;
            switch (c)
            {
                case 'H': case 'k': return Calendar.HOUR_OF_DAY;
                case 'h': case 'K': return Calendar.HOUR;
                case 'm': return Calendar.MINUTE;
                case 's': return Calendar.SECOND;
                case 'S': return Calendar.MILLISECOND;
                case 'a': return Calendar.AM_PM;
                case 'd': return Calendar.DAY_OF_MONTH;
                case 'D': return Calendar.DAY_OF_YEAR;
                case 'E': return Calendar.DAY_OF_WEEK;
                case 'M': case 'L': return Calendar.MONTH;
                case 'y': case 'Y': case 'u': return Calendar.YEAR;
                default: break;
            }
        }
        return -1;
    }

    /** Whether the pattern uses any of the letters outside quoted text. */
    static boolean hasLetter(String pattern, String letters)
    {
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && letters.indexOf(c) >= 0)
                return true;
        }
        return false;
    }
}
