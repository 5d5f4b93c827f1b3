package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * This is a component which provides a view of buttons on the screen.
 */
public class ButtonGtOrnamentDisplay extends GtOrnamentDisplay  implements ActionListener {

	private JButton button;

    /**
     * Builds the button, labelled with the display name or, if there is none, the name.
     *
     * @param typeInfoList      the type information
     */
     public void buildValue(GtAttrList typeInfoList) throws IllegalStateException{
        GtValue value = typeInfoList.getSingleValueForAttr("display_name");
		String text;
		if(value != null)
		{
			text = value.getStringValue();
		} else {
			text = getName();
		}
		button = new JButton(text);        
		// Weight and horizontal fill are set before setConstraints so the button stretches across
		// the width of its cell.
		getConstraints().weightx = 1;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		setConstraints(button);
		add(button);
		button.addActionListener(this);
    }

	/**
	 * Sets the state of this to "read only".
	 */
	protected void setReadOnly() {
		button.setEnabled(!isReadOnly());
	}

	/**
	 * Updates the specified meta data.  This supports only the display name.
	 *
	 * @param subElement    the subelement
	 */
	public void updateMeta(GtAttr subElement) {
		super.updateMeta(subElement);
		GtAttrList list = getTypeInfo();
		GtValue value = list.getSingleValueForAttr("display_name");
		// Without a display name the current text is kept; it is not reset to the name.
		if(value != null)
			button.setText(value.getStringValue());
	}

	public void actionPerformed (ActionEvent e) {
	    // The action command is the button text unless set otherwise, so it follows the display
	    // name.
	    processGtActionEvent(this,e.getActionCommand(), null);
	}
}
