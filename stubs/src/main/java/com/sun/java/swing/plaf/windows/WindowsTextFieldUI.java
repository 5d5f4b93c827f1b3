// Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which JDK 17 on other systems does not
// have: only the members this program calls, built on the basic look and feel.
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/** Text field delegate of the Windows look and feel: the basic one. */
public class WindowsTextFieldUI extends BasicTextFieldUI
{
    public WindowsTextFieldUI()
    {
        super();
    }

    public static ComponentUI createUI(JComponent c)
    {
        return new WindowsTextFieldUI();
    }
}
