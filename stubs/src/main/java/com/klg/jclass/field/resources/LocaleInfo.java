// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ListResourceBundle;
import java.util.Locale;

/**
 * Locale data of the date fields, read by name as a resource bundle. Key "DateTimePatterns": nine
 * strings, the time patterns FULL, LONG, MEDIUM, SHORT (0-3), the date patterns FULL, LONG,
 * MEDIUM, SHORT (4-7), and at 8 the java.text.MessageFormat pattern "{1} {0}" that joins a date
 * ({1}) and a time ({0}) into one date-time pattern. The patterns come from java.text.DateFormat
 * for the locale.
 * <p>
 * Loaded through ResourceBundle.getBundle this base bundle serves every locale and gives the
 * patterns of the default format locale; the date validator builds it for its own locale.
 */
public class LocaleInfo extends ListResourceBundle
{
    private final Locale dataLocale;

    public LocaleInfo()
    {
        this(Locale.getDefault(Locale.Category.FORMAT));
    }

    public LocaleInfo(Locale locale)
    {
        dataLocale = locale;
    }

    protected Object[][] getContents()
    {
        return new Object[][] { { "DateTimePatterns", getDateTimePatterns(dataLocale) } };
    }

    /** The nine date/time patterns of the locale, laid out as described above. */
    public static String[] getDateTimePatterns(Locale locale)
    {
        String[] p = new String[9];
        for (int style = DateFormat.FULL; style <= DateFormat.SHORT; style++)
        {
            p[style] = pattern(DateFormat.getTimeInstance(style, locale), "HH:mm:ss");
            p[style + 4] = pattern(DateFormat.getDateInstance(style, locale), "yyyy-MM-dd");
        }
        // date then time, as the JRE's own locale data had it before the CLDR data
        p[8] = "{1} {0}";
        return p;
    }

    private static String pattern(DateFormat f, String fallback)
    {
        return f instanceof SimpleDateFormat ? ((SimpleDateFormat)f).toPattern() : fallback;
    }
}
