// Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which JDK 17 on other systems does not
// have: only the members this program calls, built on the basic look and feel.
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/** Internal frame delegate of the Windows look and feel: the basic one. */
public class WindowsInternalFrameUI extends BasicInternalFrameUI
{
    public WindowsInternalFrameUI(JInternalFrame w)
    {
        super(w);
    }

    public static ComponentUI createUI(JComponent b)
    {
        return new WindowsInternalFrameUI((JInternalFrame)b);
    }
}
