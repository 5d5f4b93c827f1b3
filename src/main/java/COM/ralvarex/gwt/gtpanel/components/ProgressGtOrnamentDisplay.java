package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

import java.awt.GridBagConstraints;

import javax.swing.JProgressBar;

/**
 * GT Control Panel Progress Bar Ornament Display.
 */
public class ProgressGtOrnamentDisplay extends GtOrnamentDisplay
{
	/**
	 * Default constructor.
	 */
	public ProgressGtOrnamentDisplay()
	{
		super();
	}

	/**
	 * Get the default constraint fill value.
	 *
	 * @return	One of the modes of GridBagConstraints (i.e. VERTICAL, HORIZONTAL, etc.)
	 */
	public int getDefaultFillValue()
	{
		return GridBagConstraints.HORIZONTAL;
	}

	/**
	 * Created in buildValue; updateMeta calls setValue on it, so buildValue must run before any
	 * update.
	 */
	JProgressBar bar;

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		int complete = 0;
		GtValue val = typeInfoList.getSingleValueForAttr("complete");

		if (val != null)
			complete = val.getIntValue();

		// The fixed 0..100 range makes "complete" a percentage shown as text. A missing value
		// shows 0, and the Swing model clamps values outside the range.
		bar = new JProgressBar(0, 100);
		bar.setValue(complete);
		bar.setStringPainted(true);

		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		getConstraints().weightx = 1.0;
		setConstraints(bar);
		add(bar);
	}

	/**
	 * Update the progress value when receiving an update event.
	 */
	public void updateMeta(GtAttr attr)
	{
		super.updateMeta(attr);
		int complete = 0;
		// Read from getTypeInfo() after super.updateMeta, not from attr. A missing value resets
		// the bar to 0.
		GtValue val = getTypeInfo().getSingleValueForAttr("complete");

		if (val != null)
			complete = val.getIntValue();

		bar.setValue(complete);
	}

}
