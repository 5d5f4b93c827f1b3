// Stand-in for JClass util (com.klg.jclass.util.value), which is not served: only the members this program calls.
package com.klg.jclass.util.value;

import java.util.EventListener;

/** Told when a value held by a field or a value model changes. */
public interface JCValueListener extends EventListener
{
    /** Called just before the value changes. */
    void valueChanging(JCValueEvent e);

    /** Called once the value has changed. */
    void valueChanged(JCValueEvent e);
}
