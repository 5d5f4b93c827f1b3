// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import com.klg.jclass.field.resources.LocaleInfo;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Validator of a date and time value (a Calendar by default, or a Date), written with the
 * locale's patterns.
 * <p>
 * Text is read with the edit formats (by default each of the locale's date patterns joined with
 * each of its time patterns, short ones first), or with a date pattern alone; commas may be left
 * out and spaces doubled. The fields read go into a WorkingCalendar: a 12-hour clock hour is
 * turned into the hour of the day by setHourOfDayFromHour, and a text without a time gets
 * 00:00:00, which setDefaultHourOfDay may change. A missing date is today's.
 * <p>
 * A value is shown with the locale's short date and the time pattern of the default detail,
 * a java.text.DateFormat style (FULL 0, LONG 1, MEDIUM 2, SHORT 3, the default).
 */
public class JCDateTimeValidator extends JCTimeValidator
{
    protected ResourceBundle li;
    protected String[] editFormats;
    protected int defaultDetail = DateFormat.SHORT;

    public JCDateTimeValidator()
    {
        setAllowNull(false);
        setLocale(Locale.getDefault());
    }

    /** Sets the locale of the patterns and names; the default edit formats follow it. */
    @Override
    public void setLocale(Locale locale)
    {
        super.setLocale(locale);
        li = new LocaleInfo(locale);
        editFormats = null;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setDefaultDetail(int detail)
    {
        if (detail < DateFormat.FULL || detail > DateFormat.SHORT)
            throw new IllegalArgumentException("Illegal detail " + detail);
        defaultDetail = detail;
    }

    public int getDefaultDetail()
    {
        return defaultDetail;
    }

    public void setEditFormats(String[] formats)
    {
        editFormats = formats == null ? null : (String[])formats.clone();
    }

    public String[] getEditFormats()
    {
        return editFormats != null ? (String[])editFormats.clone() : getDefaultEditFormats();
    }

    public String[] getDefaultEditFormats()
    {
        return getDefaultEditFormats(locale);
    }

    /** Each date pattern (short to full) joined with each time pattern (short to full). */
    public String[] getDefaultEditFormats(Locale l)
    {
        String[] dtp = patterns(l);
        MessageFormat join = new MessageFormat(dtp[8]);
        List formats = new ArrayList();
        for (int d = DateFormat.SHORT; d >= DateFormat.FULL; d--)
            for (int t = DateFormat.SHORT; t >= DateFormat.FULL; t--)
                formats.add(join.format(new Object[] { dtp[t], dtp[d + 4] }));
        return (String[])formats.toArray(new String[formats.size()]);
    }

    private String[] patterns(Locale l)
    {
        ResourceBundle bundle = (l == locale && li != null) ? li : new LocaleInfo(l);
        return bundle.getStringArray("DateTimePatterns");
    }

    /** The pattern values are shown with: short date and the time of the default detail. */
    public String getDisplayFormat()
    {
        String[] dtp = patterns(locale);
        return new MessageFormat(dtp[8]).format(new Object[] { dtp[defaultDetail], dtp[DateFormat.SHORT + 4] });
    }

    @Override
    public String format(Object value)
    {
        if (value == null)
            return "";
        Calendar cal = (Calendar)convertToSupported(value);
        SimpleDateFormat f = new SimpleDateFormat(getDisplayFormat(), locale);
        f.setTimeZone(cal.getTimeZone());
        return f.format(cal.getTime());
    }

    @Override
    public Object parse(Class valueClass, String text)
    {
        String s = text == null ? "" : text.trim();
        if (s.length() == 0)
        {
            if (allowNull)
                return null;
            throw new IllegalArgumentException("A date is required");
        }
        List candidates = new ArrayList();
        candidates.add(getDisplayFormat());
        String[] formats = getEditFormats();
        for (int i = 0; i < formats.length; i++)
            candidates.add(formats[i]);
        String[] dtp = patterns(locale);
        for (int d = DateFormat.SHORT; d >= DateFormat.FULL; d--)
            candidates.add(dtp[d + 4]);

        for (int loose = 0; loose < 2; loose++)
        {
            String t = loose == 0 ? s : loosen(s);
            for (int i = 0; i < candidates.size(); i++)
            {
                String p = (String)candidates.get(i);
                WorkingCalendar wc = read(loose == 0 ? p : loosen(p), t);
                if (wc != null)
                    return convertFromSupported(build(wc), valueClass);
            }
        }
        throw new IllegalArgumentException("Could not parse the date \"" + text + "\"");
    }

    /** Drops commas and turns runs of (no-break) spaces into one space. */
    private static String loosen(String s)
    {
        return s.replace(",", " ").replaceAll("[\\s\\u00a0\\u202f]+", " ").trim();
    }

    /** The fields the pattern reads from the whole text, or null when it does not fit. */
    protected WorkingCalendar read(String pattern, String text)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d;
        try
        {
            d = f.parse(text, pos);
        } catch (RuntimeException e)
        {
            return null;
        }
        if (d == null || pos.getIndex() != text.length())
            return null;
        Calendar c = Calendar.getInstance(locale);
        c.setTime(d);
        WorkingCalendar wc = new WorkingCalendar();
        if (hasLetter(pattern, "yYu"))
            wc.set(Calendar.YEAR, c.get(Calendar.YEAR));
        if (hasLetter(pattern, "ML"))
            wc.set(Calendar.MONTH, c.get(Calendar.MONTH));
        if (hasLetter(pattern, "d"))
            wc.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
        if (hasLetter(pattern, "Hk"))
            wc.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        if (hasLetter(pattern, "h"))
            wc.set(Calendar.HOUR, c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR));
        else if (hasLetter(pattern, "K"))
            wc.set(Calendar.HOUR, c.get(Calendar.HOUR));
        if (hasLetter(pattern, "a"))
            wc.set(Calendar.AM_PM, c.get(Calendar.AM_PM));
        if (hasLetter(pattern, "m"))
            wc.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        if (hasLetter(pattern, "s"))
            wc.set(Calendar.SECOND, c.get(Calendar.SECOND));
        if (hasLetter(pattern, "S"))
            wc.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
        return wc;
    }

    /** Completes the fields read (see the class comment) into a Calendar. */
    protected Calendar build(WorkingCalendar wc)
    {
        Calendar now = Calendar.getInstance(locale);
        int[] dateFields = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };
        for (int i = 0; i < dateFields.length; i++)
            if (!wc.isSet(dateFields[i]))
                wc.set(dateFields[i], now.get(dateFields[i]));

        if (!wc.isSet(Calendar.HOUR_OF_DAY) && !wc.isSet(Calendar.HOUR) && !wc.isSet(Calendar.MINUTE)
            && !wc.isSet(Calendar.SECOND))
        {
            wc.set(Calendar.AM_PM, Calendar.AM);
            wc.set(Calendar.HOUR, 0);
            wc.set(Calendar.HOUR_OF_DAY, 0);
            wc.set(Calendar.MINUTE, 0);
            wc.set(Calendar.SECOND, 0);
            wc.set(Calendar.MILLISECOND, 0);
            setDefaultHourOfDay(wc);
        }
        else if (!wc.isSet(Calendar.HOUR_OF_DAY))
        {
            if (wc.isSet(Calendar.HOUR))
                setHourOfDayFromHour(wc);
            else
                wc.set(Calendar.HOUR_OF_DAY, 0);
        }
        int[] timeFields = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
        for (int i = 0; i < timeFields.length; i++)
            if (!wc.isSet(timeFields[i]))
                wc.set(timeFields[i], 0);

        Calendar cal = Calendar.getInstance(locale);
        cal.clear();
        cal.set(wc.get(Calendar.YEAR), wc.get(Calendar.MONTH), wc.get(Calendar.DAY_OF_MONTH),
                wc.get(Calendar.HOUR_OF_DAY), wc.get(Calendar.MINUTE), wc.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, wc.get(Calendar.MILLISECOND));
        cal.getTimeInMillis();
        return cal;
    }

    /**
     * Sets HOUR_OF_DAY from the 12-hour clock HOUR (1 to 12) and AM_PM; a missing AM_PM counts
     * as AM. 12 AM is 0, 12 PM is 12.
     */
    public void setHourOfDayFromHour(WorkingCalendar cal)
    {
        int ampm = cal.isSet(Calendar.AM_PM) ? cal.get(Calendar.AM_PM) : Calendar.AM;
        int hour = cal.get(Calendar.HOUR) % 12;
        cal.set(Calendar.HOUR_OF_DAY, hour + 12 * ampm);
    }

    /** Called when the text gave no time, after the time was set to 00:00:00; does nothing here. */
    public void setDefaultHourOfDay(WorkingCalendar cal)
    {
    }

    /** A date/time chooser: a month view above hour, minute, second and AM/PM spinners. */
    @Override
    public PopupFieldEditor createPopupComponent()
    {
        return new DateTimeChooser(locale);
    }
}
