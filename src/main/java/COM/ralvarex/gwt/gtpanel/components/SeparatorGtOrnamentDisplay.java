package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttrList;

import java.awt.GridBagConstraints;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * GT Control Panel separator display.
 */
public class SeparatorGtOrnamentDisplay extends GtOrnamentDisplay
{
	/**
	 * Default constructor.
	 */
	public SeparatorGtOrnamentDisplay()
	{
		super();
	}

	/**
	 * Set by buildValue and read by getDefaultFillValue, which reports HORIZONTAL until buildValue
	 * has run.
	 */
	boolean vertical;

	/**
	 * Get the default constraint fill value.
	 *
	 * @return	One of the modes of GridBagConstraints (i.e. VERTICAL, HORIZONTAL, etc.)
	 */
	public int getDefaultFillValue()
	{
		return vertical ? GridBagConstraints.VERTICAL : GridBagConstraints.HORIZONTAL;
	}

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		vertical = getFlag("vertical");
		JPanel p = new JPanel();
		// The wrapper's BoxLayout axis follows the separator's orientation so the line stretches
		// along it.
		p.setLayout(new BoxLayout(p, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		JSeparator separator = new JSeparator(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		p.add(separator);

		// Weight goes only on the axis the line runs along. A vertical separator takes extra
		// height and no extra width; a horizontal one does the reverse.
		if (vertical)
		{
			getConstraints().fill = GridBagConstraints.VERTICAL;
			getConstraints().weightx = 0.0;
			getConstraints().weighty = 1.0;
		}
		else
		{
			getConstraints().weightx = 1.0;
			getConstraints().weighty = 0.0;
			getConstraints().fill = GridBagConstraints.HORIZONTAL;
		}

		setConstraints(p);
		add(p);
	}
}
