// Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which JDK 17 on other systems does not
// have: only the members this program calls, built on the basic look and feel.
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDesktopIconUI;

/** Desktop icon delegate of the Windows look and feel: the basic one. */
public class WindowsDesktopIconUI extends BasicDesktopIconUI
{
    public WindowsDesktopIconUI()
    {
        super();
    }

    public static ComponentUI createUI(JComponent c)
    {
        return new WindowsDesktopIconUI();
    }
}
