// Stand-in for the Windows look and feel (com.sun.java.swing.plaf.windows), which JDK 17 on other systems does not
// have: only the members this program calls, built on the basic look and feel.
package com.sun.java.swing.plaf.windows;

import javax.swing.UIDefaults;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * A Windows-style look and feel built on the basic one. The UI delegates of this package are
 * registered for text fields, text areas, desktop icons and internal frames; everything else uses
 * the basic delegates. Icon resources are looked up in an "icons" folder next to this class.
 */
public class WindowsLookAndFeel extends BasicLookAndFeel
{
    public WindowsLookAndFeel()
    {
        super();
    }

    public String getName()
    {
        return "Windows";
    }

    public String getID()
    {
        return "Windows";
    }

    public String getDescription()
    {
        return "Windows-style look and feel on the basic look and feel";
    }

    /** Native only when running on Windows. */
    public boolean isNativeLookAndFeel()
    {
        String os = System.getProperty("os.name");
        return os != null && os.startsWith("Windows");
    }

    /** Built on the basic look and feel only, so it can run on every system. */
    public boolean isSupportedLookAndFeel()
    {
        return true;
    }

    protected void initClassDefaults(UIDefaults table)
    {
        super.initClassDefaults(table);
        String windowsPackage = "com.sun.java.swing.plaf.windows.";
        Object[] uiDefaults = {
            "TextFieldUI", windowsPackage + "WindowsTextFieldUI",
            "TextAreaUI", windowsPackage + "WindowsTextAreaUI",
            "DesktopIconUI", windowsPackage + "WindowsDesktopIconUI",
            "InternalFrameUI", windowsPackage + "WindowsInternalFrameUI"
        };
        table.putDefaults(uiDefaults);
    }
}
