/*
 * Paints a text field's background for the Windows look and feel: editable fields get the UI
 * default background and read-only ones the system "control" colour, over the component's full
 * bounds.
 */
package COM.ralvarex.gwt.framework.laf;

import com.sun.java.swing.plaf.windows.WindowsTextFieldUI;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class LWindowsTextFieldUI extends WindowsTextFieldUI 
    {
    public static ComponentUI createUI(JComponent c) 
	{
	return new LWindowsTextFieldUI();
	}

    protected void paintBackground(Graphics g) 
	{
	String prefix = getPropertyPrefix();
	if ((getComponent()).isEditable()) 
	    {
	    g.setColor(UIManager.getColor(prefix + ".background"));
	    }
	else 
	    {
	    g.setColor(UIManager.getColor( "control" ));
	    }
	// The fill covers the whole component from its origin, and the text is painted over it
	// afterwards.
	Dimension d = getComponent().getSize();
	g.fillRect(0, 0, d.width, d.height);
	}
    }
