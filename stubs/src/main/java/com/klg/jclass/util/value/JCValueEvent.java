// Stand-in for JClass util (com.klg.jclass.util.value), which is not served: only the members this program calls.
package com.klg.jclass.util.value;

import java.util.EventObject;

/** A value change: the value before and the value after. */
public class JCValueEvent extends EventObject
{
    protected Object oldValue;
    protected Object newValue;

    public JCValueEvent(Object source, Object oldValue, Object newValue)
    {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }
}
