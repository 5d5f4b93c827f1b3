/*
 * Non-modal dialog showing an optional message, a standard progress bar with range 0 to 100 and an
 * optional cancel button, laid out like the indefinite variant in one grid-bag column inside a
 * flow layout. Callers either step the bar by one or set a value, optionally replacing the message
 * text; each update re-validates the dialog so the layout follows the new text.
 */
package COM.ralvarex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog
//----------------------------------------
{
    private static final int SURROUND_WIDTH = 40;
    private static final int SURROUND_HEIGHT = 10;
    private static final int PROGRESS_WIDTH	= 200;
    private static final int PROGRESS_HEIGHT	= 25;
    private static final int MINIMUM_VALUE	= 0;
    private static final int MAXIMUM_VALUE	= 100;

    //--------------------------------------------------
    // Variables
    //--------------------------------------------------

    private JButton cancel = null;
    private JProgressBar progress = null;
    private JLabel msgLabel = null;
    private Color gaugeColor;

    //
    // Constructors
    //
    public ProgressDialog()
    //----------------------------------------
    {
    }

    public ProgressDialog(Frame f, String title, Object message, JButton cancel)
    //----------------------------------------
    {
	// A null title becomes a single space; cancel and message must be stored before setupDialog,
	// which reads both.
	super(f, (title == null) ? (" ") : (title), false);
	setCancelButton(cancel);
	setMessage(message);
	setupDialog();
    }

    public void setCancelButton(JButton cancel)
    //----------------------------------------
    {
	this.cancel = cancel;
    }

    public void setMessage(Object o)
    //----------------------------------------
    {
	// Only a String updates a label already added by setupDialog; a JLabel or other object
	// replaces the field but not what the panel shows.
	if (o instanceof String) {
	    if (msgLabel != null)
		msgLabel.setText((String) o);
	    else
	        msgLabel = new JLabel((String) o);
	}
	else if (o instanceof JLabel) {
	    msgLabel = (JLabel) o;
	}
	else {
	    msgLabel = new JLabel(o.toString());
	}
    }

    public void updateProgress()
    //----------------------------------------
    {
	// Steps from the current value; JProgressBar keeps values inside its range, so repeated calls
	// stop at 100.
	updateProgress(progress.getValue() + 1);
    }

    public void updateProgress(int value)
    //----------------------------------------
    {
	updateProgress(value, null);
    }

    public void updateProgress(int value, String text)
    //----------------------------------------
    {
	// Values outside 0 to 100 are clamped by the bar's model, so 150 shows as a full bar.
	progress.setValue(value);
	if (text != null)
	    setMessage(text);
	// invalidate then validate re-lays out the dialog so a changed message text gets room.
	invalidate();
	validate();
    }

    public static void centerDialog(JDialog d)
    // Center dialog in middle of screen.
    {
	// Set location in middle of screen
	Toolkit tk = Toolkit.getDefaultToolkit();
	Dimension ss = tk.getScreenSize();
	Dimension ds = d.getSize();
	// For a 1280 by 1024 screen and a 300 by 120 dialog this gives (490, 452).
	Point	newLoc = new Point(
	    ((ss.width / 2) - (ds.width / 2)),
	    ((ss.height / 2) - (ds.height / 2)));
	d.setLocation(newLoc);
    }

    public void setupDialog()
    // Create sub-components
    {
	getContentPane().setLayout(
	    new FlowLayout(FlowLayout.CENTER,
			    SURROUND_WIDTH, SURROUND_HEIGHT));

	//
	// place components in gridbag
	//
	JPanel p = new JPanel();
	java.awt.GridBagLayout l = new java.awt.GridBagLayout();
	p.setLayout(l);
	java.awt.GridBagConstraints c = 
	    new java.awt.GridBagConstraints();
	c.gridx = 1;
	c.gridy = 1;
	c.anchor = c.WEST;
	c.fill = c.HORIZONTAL;

	if (msgLabel != null) {
	    c.insets = new java.awt.Insets(0, 5, 0, 5);
	    l.setConstraints(msgLabel, c);
	    p.add(msgLabel);
	    c.gridy++;
	}

	progress = new JProgressBar();
	progress.setMinimum(MINIMUM_VALUE);
	progress.setMaximum(MAXIMUM_VALUE);
	Dimension pref = new Dimension(PROGRESS_WIDTH, PROGRESS_HEIGHT);
	progress.setPreferredSize(pref);
	progress.setMinimumSize(pref);
	progress.setMaximumSize(pref);
	// The bar sits 2 pixels below a message label, or flush at the top when there is none; a
	// cancel button goes in the next row, centered with a 10 pixel top gap.
	c.insets = new java.awt.Insets((msgLabel == null ? 0 : 2), 5, 0, 5);
	l.setConstraints(progress, c);
	p.add(progress);

	if (cancel != null) {
	    c.gridy++;
	    c.anchor = c.CENTER;
	    c.fill = c.NONE;
	    c.insets = new java.awt.Insets(10, 5, 0, 5);
	    l.setConstraints(cancel, c);
	    p.add(cancel);
	}
	getContentPane().add(p);
	pack();
	centerDialog(this);
	}
}
