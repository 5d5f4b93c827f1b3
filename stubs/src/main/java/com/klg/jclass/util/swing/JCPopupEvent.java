// Stand-in for JClass util (com.klg.jclass.util.swing), which is not served: only the members this program calls.
package com.klg.jclass.util.swing;

import java.util.EventObject;

/** The value a popup editor hands back to its popup field when the user picks one. */
public class JCPopupEvent extends EventObject
{
    protected Object newValue;

    public JCPopupEvent(Object source, Object newValue)
    {
        super(source);
        this.newValue = newValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }
}
