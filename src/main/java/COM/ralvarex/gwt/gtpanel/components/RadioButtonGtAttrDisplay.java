package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttrList;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

/**
 * GtAttr display/editor using radio buttons; with the "nullok" flag the selection can be cleared.
 */
public class RadioButtonGtAttrDisplay extends CheckBoxPanelGtAttrDisplay
{
	/**
	 * Constructor.
	 */
	public RadioButtonGtAttrDisplay()
	{
		super();
	}

	/**
	 * Button group in which deselecting the selected button clears the selection.
	 */
	private static class NullOkButtonGroup extends ButtonGroup
	{
		private final RadioButtonGtAttrDisplay owner;

		private NullOkButtonGroup(RadioButtonGtAttrDisplay owner)
		{
			this.owner = owner;
		}

		/**
		 * Only a request to deselect the currently selected model is rerouted, to
		 * clearSelection(). Selecting, or deselecting any other model, keeps the standard
		 * ButtonGroup handling.
		 */
		@Override
		public void setSelected(ButtonModel m, boolean b)
		{
			if (getSelection() != null && !b && (getSelection().equals(m)))
			{
				clearSelection();
			}
			else
			{
				super.setSelected(m, b);
			}
		}
	}

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		// Must run before grouping, since the loop below groups whatever buttons holds at that
		// point.
		super.buildValue(typeInfoList);
		boolean nok = getFlag("nullok");
		ButtonGroup group;

		if (nok)
		{
			group = new NullOkButtonGroup(this);
		}
		else
		{
			group = new ButtonGroup();
		}

		Enumeration<AbstractButton> e = buttons.elements();

		while (e.hasMoreElements())
		{
			AbstractButton b = e.nextElement();
			group.add(b);
		}
	}

	/**
	 * Factory for each choice's button. The one-of-n behaviour comes from the group built in
	 * buildValue, not from JRadioButton.
	 */
	AbstractButton getButton(String name)
	{
		return new JRadioButton(name);
	}
}
