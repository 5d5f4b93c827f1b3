// Stand-in for JClass util (com.klg.jclass.util.value), which is not served: only the members this program calls.
package com.klg.jclass.util.value;

import java.util.Calendar;

import javax.swing.event.EventListenerList;

/**
 * Holds one Calendar value (or null) and tells its listeners when it is replaced. The calendar
 * popup's pieces (date chooser, day table, time spinners) share one model so they show the same
 * value.
 */
public class CalendarValueModel
{
    protected Object value;
    protected EventListenerList listeners = new EventListenerList();

    public CalendarValueModel(Calendar value)
    {
        this.value = value;
    }

    /** The class of the values this model holds. */
    public Class getValueClass()
    {
        return Calendar.class;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * Replaces the value and tells the listeners, before and after. A value that is not a
     * Calendar (e.g. a Date) is turned into one; any other kind is refused.
     */
    public void setValue(Object newValue)
    {
        if (newValue instanceof java.util.Date)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date)newValue);
            newValue = cal;
        }
        else if (newValue != null && !(newValue instanceof Calendar))
        {
            throw new IllegalArgumentException("not a Calendar: " + newValue.getClass().getName());
        }
        Object oldValue = value;
        JCValueEvent e = new JCValueEvent(this, oldValue, newValue);
        fire(e, true);
        value = newValue;
        fire(e, false);
    }

    public void addValueListener(JCValueListener l)
    {
        listeners.add(JCValueListener.class, l);
    }

    public void removeValueListener(JCValueListener l)
    {
        listeners.remove(JCValueListener.class, l);
    }

    protected void fire(JCValueEvent e, boolean changing)
    {
        JCValueListener[] ls = listeners.getListeners(JCValueListener.class);
        for (int i = 0; i < ls.length; i++)
        {
            if (changing)
                ls[i].valueChanging(e);
            else
                ls[i].valueChanged(e);
        }
    }
}
