/*
 * Menu item look-and-feel that draws a disabled item's label itself, in the graphics context's
 * current colour and the item's font, and hands enabled items to BasicMenuItemUI's usual text
 * painting.
 */
package COM.ralvarex.gwt.framework.laf;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class LWindowsCheckBoxMenuItemUI extends BasicMenuItemUI
{
	/**
	 * Swing's UI lookup calls this static factory; each call returns a new instance.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new LWindowsCheckBoxMenuItemUI();
	}
	
	protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text)
	{
		ButtonModel model = menuItem.getModel();
					
		if (! model.isEnabled())
		{
			Graphics2D g2d = (Graphics2D)g;

			Font font = menuItem.getFont();
			FontRenderContext frc = g2d.getFontRenderContext();
			// TextLayout rejects an empty string, so an empty label throws here.
			TextLayout layout = new TextLayout(text, font, frc);	

			// textRect's y is its top edge; adding the ascent gives the baseline that draw
			// expects.
			layout.draw(g2d, (float)textRect.getX(), (float)textRect.getY() + layout.getAscent());
		}
		else
		{
			super.paintText(g, menuItem, textRect, text);
		}
	}
}  // class LWindowsCheckBoxMenuItemUI
