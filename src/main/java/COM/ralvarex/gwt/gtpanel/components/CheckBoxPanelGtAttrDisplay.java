/*
 * Shows a multi-valued attribute as a grid of check boxes, one per domain entry, laid out in
 * num_columns columns (3 by default). buildValue must run first, because it fills the buttons
 * vector that getValue, reset, setReadOnly and the arrow-key MoveAction all walk. A box's text is
 * its value: getValue collects the text of checked boxes, reset checks each box whose text is
 * among the stored values, and each click is reported with the box's new state.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.KeyStroke;

public class CheckBoxPanelGtAttrDisplay 
    extends GtAttrDisplay 
    implements ActionListener {

    Vector buttons;
    
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
	buttons = new Vector();
	
	// Get the number of columns for this panel.
	GtValue cVal = typeInfoList.getSingleValueForAttr("num_columns");
	int numColumns = 3;

	if ( cVal != null  ) {
	    numColumns = cVal.getIntValue();
	}

	GtValueList domain =  typeInfoList.getValueListForAttr("domain");
	boolean spacingFlag = false;
	GtValueList flags =  typeInfoList.getValueListForAttr("flags");

	if ( flags != null && flags.contains(new GtValue("equal_spacing")) ) {
	    spacingFlag = true;
	}

        MoveAction leftAction = new MoveAction(this, false);
        MoveAction rightAction = new MoveAction(this, true);


	for (int i = 0; i < domain.size(); i++ ) {
	    String name;
	    
	    // Boxes before the last column get weight 1.0 only with equal_spacing. The last column, or
	    // the final box when there are fewer boxes than columns, takes the extra space. For
	    // example, with 3 columns and 2 boxes starting at column 0, box 0 follows the flag and box
	    // 1 gets 1.0.
	    if (getConstraints().gridx < numColumns - 1 && ( domain.size() >= numColumns || i != domain.size() - 1 ) ) {
		if ( spacingFlag ) {
		    getConstraints().weightx = 1.0;
		} else {
		    getConstraints().weightx = 0.0;
		}
	    } else {
		// Take up the extra space
		getConstraints().weightx = 1.0;
	    } 
	    
	    name = domain.valueAt(i).getStringValue();
	    AbstractButton b = getButton(name);
	    setConstraints(b);
	    add(b);
	    buttons.addElement(b);
	    b.addActionListener(this);

            // Left and Right, on the main keys or the keypad, move focus between boxes through the
            // two shared MoveActions.
            InputMap inputMap = b.getInputMap();
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "rightAction");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "rightAction");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), "leftAction");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "leftAction");

            ActionMap actionMap = b.getActionMap();
            actionMap.put("leftAction", leftAction);
            actionMap.put("rightAction", rightAction);

	    // After the last column, placement wraps to column 0 of the next row.
	    if (getConstraints().gridx >= numColumns - 1) {
		getConstraints().gridx = 0;
		getConstraints().gridy ++;
	    } else {
		getConstraints().gridx++;
	    }
	}
    }

    /**
     * buildValue creates every box through this method.
     */
    AbstractButton getButton(String name) {
	return( new JCheckBox(name) );
    } 

    public GtAttr getValue(boolean selectedOnly) {

	GtAttr ret = super.getValue(selectedOnly);

	if ( ret != null ) {
	    Enumeration e = buttons.elements();
	    while ( e.hasMoreElements() ) {
		AbstractButton b = (AbstractButton) e.nextElement();
		if ( b.isSelected() ) {
		    // Values are added in button order, which is domain order.
		    ret.addValue(new GtValue(b.getText()));
		}
	    }
	}
	return (ret);
    }

    public void reset() {	
	
	GtAttr attr = getAttr();
	boolean value = false;
	Enumeration e = buttons.elements();
	GtValueList vl = null;
	if ( attr != null ) {
	    vl = attr.getValueList();
	}

	while ( e.hasMoreElements() ) {
	    AbstractButton b = (AbstractButton) e.nextElement();		
	    boolean hasValue = false;
	    // Stored values that match no box text are ignored, and a null attribute or value list
	    // clears every box.
	    if ( vl != null && vl.contains(new GtValue(b.getText())) ) {
		hasValue = true;
	    }
	    b.setSelected(hasValue);
	}
    } 

    public void setReadOnly() {	    
	Enumeration e = buttons.elements();

	while ( e.hasMoreElements() ) {
	    AbstractButton b = (AbstractButton) e.nextElement();
            b.setEnabled(!isReadOnly());
            b.setFocusable(!isReadOnly());
	}
    } 

    public void actionPerformed(ActionEvent e) {
	// Sends the action command, which for these boxes is their text unless it was set, together
	// with the box's new selected state.
	processGtActionEvent(this, e.getActionCommand(), new Boolean(((AbstractButton )e.getSource()).isSelected()));
	processModified(true);
    } 

    /**
     * Returns the live vector that the other methods iterate, not a copy.
     */
    public Vector getButtons() {
        return buttons;
    }

    public static class MoveAction extends AbstractAction 
    {
        public MoveAction(CheckBoxPanelGtAttrDisplay owner,boolean right)
        {
            this.owner = owner;
            moveRight = right;
        }
        public void actionPerformed(ActionEvent e)
        {
            AbstractButton source = (AbstractButton)e.getSource();
            
            
            // The source is found by matching text, so with duplicate labels the first box with
            // that text counts as the source. Focus wraps: with 4 boxes, Right on index 3 goes to
            // 0 and Left on 0 goes to 3.
            for (int i = 0; i < owner.buttons.size(); i++) {
                
                AbstractButton b = (AbstractButton) owner.buttons.elementAt(i);
                if (source.getText().equals(b.getText())) {
                    //we have found our source
                    //now get the next/prev
                    int index = 0;
                    if ( moveRight ) {
                        if (i == owner.buttons.size() - 1) {
                            index = 0;
                        } else {
                            index = i + 1;
                        }
                    } else {
                        if (i == 0) {
                            index = owner.buttons.size() - 1;
                        } else {
                            index = i - 1;
                        }
                    }
                    
                    ((AbstractButton)owner.buttons.elementAt(index)).requestFocusInWindow();
                    return;
                }
            }
        }
        
        boolean moveRight;

	private final CheckBoxPanelGtAttrDisplay owner;
    } 
}
