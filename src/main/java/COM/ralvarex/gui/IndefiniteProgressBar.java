/*
 * Draws a bouncing gauge for work of unknown length: each updateProgress call moves a block of
 * gaugeLength pixels by increment and paints it straight onto the component, reversing at the
 * edges. paint fixes the drawing area from the insets on its first run and enables the gauge, so
 * updateProgress only moves and draws after the component has painted once.
 */
package COM.ralvarex.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.border.BevelBorder;

public class IndefiniteProgressBar extends JComponent
{
    private static final int DEFAULT_REFRESH_INTERVAL = 20;

    private Dimension	size = null;
    private int 	value = 0;
    private int 	gaugeLength = 30;
    private int 	increment = 2;
    private int 	direction = 1;
    private java.awt.Rectangle rect;
    private java.awt.Rectangle drawingRect = null;
    private boolean	drawGauge = false;

    private java.awt.Rectangle oldRect;
    private long	time = 0;
    private int		refreshInterval = DEFAULT_REFRESH_INTERVAL;

    public IndefiniteProgressBar()
    {
	LookAndFeel.installColors(
	    this, "ProgressBar.background", "ProgressBar.foreground");

	if (getBorder() == null) {
	    setBorder(new BevelBorder(BevelBorder.LOWERED));
	}
    }

    public void setRefreshInterval(int interval)
    {
	refreshInterval = interval;
    }

    public void setGaugeLength(int length)
    {
	gaugeLength = length;
	value = 0;
    }

    public int getGaugeLength()
    {
	return gaugeLength;
    }

    public void setIncrement(int increment)
    {
	this.increment = increment;
	value = 0;
    }

    public int getIncrement()
    {
	return increment;
    }

    public void updateProgress()
    {
	long currentTime = (new Date()).getTime();

	// Calls arriving sooner than refreshInterval milliseconds after the last accepted one are
	// dropped; time starts at 0, so the first call always proceeds.
	if ((time > 0) &&
	    ((currentTime - time) < refreshInterval))
	    return;

	time = currentTime;

	if (drawGauge) {
	    // Flips direction when the next step would pass either edge; with increment 2, gaugeLength
	    // 30 and a drawing area at x 2, width 196, the block moves right until value 164, where
	    // 164+30+2 exceeds 194, then steps back to 162.
	    if ( ((value + gaugeLength + (increment * direction)) >
		 (drawingRect.width - drawingRect.x)) ||
	         ((value + (increment * direction)) < drawingRect.x) ) {

		direction *= -1;
	    }

	    value += (increment * direction);
	}

	Graphics g = getGraphics();
	if (drawGauge && (g != null)) {
	    // clear old gauge
	    g.setColor(getBackground());
	    g.fillRect(	oldRect.x, oldRect.y,
			oldRect.width, oldRect.height);

	    // draw gauge
	    g.setColor(getForeground());
	    // The assignments store the new block in oldRect so the next call erases exactly it with
	    // the background.
	    g.fillRect(	oldRect.x = value, oldRect.y = drawingRect.y,
			oldRect.width = gaugeLength,
			oldRect.height = drawingRect.height);
	}
    }

    public void paint(Graphics g)
    {
	super.paint(g);

	Insets insets = getInsets();

	if (drawingRect == null)
	{
	    drawingRect = new java.awt.Rectangle();
	    drawingRect.x = insets.left;
	    drawingRect.y = insets.top;

	    drawingRect.width = getWidth() - (insets.left + insets.right);
	    drawingRect.height = getHeight() - (insets.top + insets.bottom);

	    oldRect = new java.awt.Rectangle(drawingRect);
	}
	drawGauge = true; // always allow gauge to be drawn
    }
}
