package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValueList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.Box;

/**
 * GT Control Panel filler: empty space of the "size" given as width and height, which the panel
 * lays out with the component's own weights.
 */
public class FillerGtOrnamentDisplay extends GtOrnamentDisplay
{
	/**
	 * Default constructor.
	 */
	public FillerGtOrnamentDisplay()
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
		return GridBagConstraints.NONE;
	}

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		// Without a complete "size" the filler takes no space of its own.
		Dimension d = new Dimension(0, 0);
		GtValueList size = typeInfoList.getValueListForAttr("size");
		if (size != null && size.size() == 2)
		{
			d = new Dimension(size.valueAt(0).getIntValue(), size.valueAt(1).getIntValue());
		}
		Box.Filler filler = new Box.Filler(d, d, d);
		setConstraints(filler);
		add(filler);
	}
}
