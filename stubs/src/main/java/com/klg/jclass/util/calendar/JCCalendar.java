// Stand-in for JClass util (com.klg.jclass.util.calendar), which is not served: only the members this program calls.
package com.klg.jclass.util.calendar;

import java.text.DateFormatSymbols;
import java.util.Locale;

/** Localized day and month names, as the calendar widgets show them. */
public class JCCalendar
{
    /**
     * The seven abbreviated day names of the locale, Sunday first (index 0 is Sunday, 6 is
     * Saturday), whatever the locale's first day of the week is.
     */
    public static String[] getDays(Locale locale)
    {
        String[] names = DateFormatSymbols.getInstance(locale).getShortWeekdays();
        // DateFormatSymbols counts from Calendar.SUNDAY (1); index 0 is empty.
        String[] days = new String[7];
        for (int i = 0; i < 7; i++)
            days[i] = names[i + 1];
        return days;
    }

    /**
     * The twelve month names of the locale, January first; abbreviated ones when shortNames is
     * true.
     */
    public static String[] getMonths(Locale locale, boolean shortNames)
    {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale);
        String[] names = shortNames ? symbols.getShortMonths() : symbols.getMonths();
        // DateFormatSymbols has a thirteenth, empty, entry for lunar calendars.
        String[] months = new String[12];
        System.arraycopy(names, 0, months, 0, 12);
        return months;
    }
}
