/*
 * Shows a section as a titled border whose text is the "display_name" value, or the component name
 * when that attribute is absent. paintBorder then draws that border shortened at the bottom by the
 * offset that buildValue computes.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;

import com.jgoodies.forms.layout.Sizes;

import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * GT control panel section display with a titled border.
 */
public class SectionGtOrnamentDisplay extends GtOrnamentDisplay
{
	/**
	 *  Default constructor.
	 */
	public SectionGtOrnamentDisplay()
	{
		super();
	}

	static final int SHADOW_SPACING = 2;
	static final int TEXT_OFFSET = 2;

	private int offset;

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		GtValue displayName = typeInfoList.getSingleValueForAttr("display_name");
		String text = (displayName != null ) ? displayName.getStringValue() : getName();
		int compHeight = LJGoodiesCustomLookAndFeel.getComponentHeight();
		int pixelWidth = Sizes.dialogUnitYAsPixel(8, this);
		// The offset is the look-and-feel component height minus the pixel height of 8 vertical
		// dialog units, and paintBorder subtracts it from the border height.
		offset = (compHeight - pixelWidth);
		TitledBorder tb = new TitledBorder(text);
		setBorder(tb);
	}

	protected void paintBorder(Graphics g)
	{
		Border border = getBorder();

		if (border != null)
			border.paintBorder(this, g, 0, 0, getWidth(), getHeight() - offset);
	}
}
