/*
 * Shows one boolean attribute as a check box or, when the toggle_button flag is set, as a toggle
 * button, using the type info keys label_type, display_name and icon_name. buildValue must run
 * first, since it creates the button that reset, getValue, setReadOnly and both listeners use.
 * reset loads the stored boolean into the button, getValue appends the current state to the
 * superclass result, and each user change is reported as a GtAction event and marks the display
 * modified.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GCheckBox;
import COM.ralvarex.gwt.components.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class CheckBoxGtAttrDisplay 
    extends GtAttrDisplay 
    implements ActionListener, ItemListener {

    private JToggleButton checkBox;

    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
	// Only attributes whose getType() is 5 are accepted; any other type throws before a component
	// is created or added.
	if ( getType() != 5 ) {
	    throw ( new IllegalStateException("Attr Type Missmatch") );
	} 

	// Determine if we need to build a label into the checkbox or not.
	boolean hasLabel = false;
	String label = null;

	GtValue labelType = typeInfoList.getSingleValueForAttr("label_type");

	// The label is filled only when label_type is label_skip or label_skip_extend, and
	// display_name is preferred over getName(). For example, label_skip with no display_name gives
	// the attribute's own name. For any other label_type, or none, label stays null.
	if ( labelType != null && ( labelType.getStringValue().equals("label_skip") || labelType.getStringValue().equals("label_skip_extend") ) ) { 
	    GtValue display = typeInfoList.getSingleValueForAttr("display_name");
	    if ( display != null ) {	
		label = display.getStringValue();
	    } else {
		label = getName();		
	    }
	}

	// Build the Checkbox
	String image;
	GtValue imageValue = typeInfoList.getSingleValueForAttr("icon_name");
	
	Icon theIcon = null;
	
	if (imageValue != null) {
	    image = imageValue.getStringValue();
	    // The class is resolved once, cached in the static field, and passed to Util.getImageIcon
	    // with the icon name.
	    theIcon = Util.getImageIcon(checkBoxGtAttrDisplayClass == null ? (checkBoxGtAttrDisplayClass = loadClass("COM.ralvarex.gwt.gtpanel.components.CheckBoxGtAttrDisplay")) : checkBoxGtAttrDisplayClass, image);
	} 


	if ( getFlag("toggle_button") ) {		
	    // A toggle button with an icon gets no text, so only the icon shows; a check box always
	    // receives the label, plus the icon when one was found.
	    if ( theIcon != null ) {
		checkBox = new JToggleButton();
	    } else {
		checkBox = new JToggleButton(label);
	    }
	} else {
	    checkBox = new GCheckBox(label);
	}

	if ( theIcon != null ) {
	    checkBox.setIcon(theIcon);
	}
	setConstraints(checkBox);
	add(checkBox);
	// Both listeners are registered, so a user click normally produces an actionPerformed and an
	// itemStateChanged call, and each marks the display modified.
	checkBox.addActionListener(this);
	checkBox.addItemListener(this);
    } 


    public GtAttr getValue(boolean selectedOnly) {

	GtAttr ret = super.getValue(selectedOnly);

	// A null result from the superclass passes through unchanged; otherwise the button state is
	// appended as one boolean value.
	if ( ret != null ) {
	    ret.addValue(new GtValue(checkBox.isSelected()));
	} 
	return (ret);
    }


    public void reset() {	
	GtAttr attr = getAttr();
	boolean value = false;

	if ( attr != null ) {
	    GtValueList vl = attr.getValueList();
	    
	    if ( vl != null && vl.size() > 0 ) {
		// Only the first value is read. With no attribute, no value list or an empty one the box is cleared.
		value = vl.valueAt(0).getBooleanValue();
	    }
	}
	checkBox.setSelected(value);
    } 

    public void setReadOnly() {	
	checkBox.setEnabled(!isReadOnly());
	checkBox.setFocusable(!isReadOnly());
    } 

    public void actionPerformed(ActionEvent e) {
	processGtActionEvent(this, e.getActionCommand(), null);
	processModified(true);
    } 
    public void itemStateChanged(ItemEvent e) {
	if ( e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
	    processModified(true);	    
	    processGtActionEvent(this, "selectionChanged", new Boolean(checkBox.isSelected()));
	}
    }

    static Class checkBoxGtAttrDisplayClass;

    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    } 

}
