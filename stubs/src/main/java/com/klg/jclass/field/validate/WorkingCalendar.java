// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The calendar fields read from a date/time text while it is parsed, indexed like Calendar's
 * fields (Calendar.YEAR, Calendar.HOUR...). A field not given by the text reads -1. HOUR holds
 * the hour as typed on a 12-hour clock (1 to 12 for an "h" pattern).
 */
public class WorkingCalendar
{
    public static final int UNSET = -1;

    protected int[] fields = new int[Calendar.FIELD_COUNT];

    public WorkingCalendar()
    {
        clear();
    }

    /** The field's value, or -1 when it is not set. */
    public int get(int field)
    {
        return fields[field];
    }

    public void set(int field, int value)
    {
        fields[field] = value;
    }

    public boolean isSet(int field)
    {
        return fields[field] != UNSET;
    }

    public void clear()
    {
        Arrays.fill(fields, UNSET);
    }
}
