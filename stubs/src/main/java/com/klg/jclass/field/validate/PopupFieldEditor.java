// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * The editor shown in a popup field's popup. It tells its action listeners when the user changed
 * the value in it (command COMMIT) and when the user made a final pick, after which the popup may
 * close (command CLOSE).
 */
public interface PopupFieldEditor
{
    String COMMIT = "commit";
    String CLOSE = "close";

    /** The component put into the popup. */
    Component getEditorComponent();

    /** Shows the value; this does not count as a change by the user. */
    void setValue(Object value);

    Object getValue();

    void addActionListener(ActionListener l);

    void removeActionListener(ActionListener l);
}
