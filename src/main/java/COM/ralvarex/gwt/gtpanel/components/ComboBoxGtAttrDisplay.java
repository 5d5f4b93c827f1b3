/*
 * Shows an attribute's allowed values, taken from the "domain" in its metadata, as a combo box,
 * and reads the chosen item back as a converted value added to the base attribute. buildValue
 * creates the box, wires the listeners and reads the nullok flag. It then calls setUpComponent,
 * which loads the items sorted or unsorted and may install an icon renderer; updateMeta runs that
 * setup again with new metadata. Selection, action and key events mark the display modified and
 * raise named events.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Sort;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;

/**<p>
 * The ComboBoxGtAttrDisplay displays a JComboBox based on the 
 * metadata of a GtAttr.
 */
public class ComboBoxGtAttrDisplay extends GtAttrDisplay implements ActionListener,
	ItemListener, KeyListener
{
    private JComboBox		comboBox;
    
    // Nullok fields show a blank item (a single space) that stands for "no value".
    // getValue() maps that blank item back to null and adds no value for it.
    
    private boolean		isNullok;		// Whether a null value is okay.

    public void buildValue(GtAttrList typeInfo) throws IllegalStateException
    {
        comboBox = new JComboBox();
        ComboBoxEditor editor = comboBox.getEditor();
        Component editorComp = editor.getEditorComponent();
        // Typing in an editable box goes to the editor component rather than the combo itself, so
        // the key listener is attached here for keyReleased to see it.
        editorComp.addKeyListener(this);
        
        comboBox.addActionListener(this);
        comboBox.addItemListener(this);
        
        //
        // F4 toggles the popup.
        //
        InputMap inputMap = comboBox.getInputMap();
        // Binds F4 with no modifiers to the action named "togglePopup" in the combo's input map.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "togglePopup");
        
        // This flag must be set before setUpComponent, because setDomain uses it to decide whether
        // to add the blank item.
        isNullok = getFlag("nullok");
        setUpComponent(typeInfo);
        
        this.setConstraints(comboBox);
        add(comboBox);
    }  

    /**<p>
     * Overrides the existing method to return a GtAttr with any validated
     * data added to it.
     */
    public GtAttr getValue(boolean selectedOnly)
    {
        GtAttr ret = super.getValue(selectedOnly);
        if(ret != null) {
            String value = (String)comboBox.getSelectedItem();
            // Picking the blank item leaves the returned attribute with no value added, rather
            // than a value made from a space.
            if(isNullok && value != null && value.equals(" ")) {
                value = null;
            }
            // An empty string adds nothing, and a value whose conversion returns null is skipped
            // as well.
            if (value != null && !value.equals("")) {
                GtValue val = getConvertedStringValue(value);
                if(val != null)
                    ret.addValue(val);
            }
        }
        return ret;
    }

    public void reset()
    {
        GtAttr attr = getAttr();
        // Nullok fields start on the blank item; other fields start with no item chosen unless a
        // stored value is found.
        String initialValue = isNullok ? " " : null;
        
        if(attr != null) {
            GtValueList vl = attr.getValueList();
            if(vl != null) {
                // Only the first stored value is used to choose the initial selection.
                String value = vl.valueAt(0).toString();
                if(value != null && !value.equals("")) {
                    initialValue = value;
                }
            }
        }
        // With no initial value the first item is selected; an empty box is left as it is.
        if(initialValue != null) {
            comboBox.setSelectedItem(initialValue);
        } else if(comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
    }
    
    public void setReadOnly()
    {
		comboBox.setEnabled(!isReadOnly());
    }

    /**
     * The value is passed straight to Sort.sort as its order argument.
     */
    private int		sortOrder = 0;		// 0 unsorted, 1 ascending, 2 descending
    
    public void setUpComponent(GtAttrList newMeta)
    {
	    if (getFlag("sort_ascending"))
	        sortOrder = 1;
	    else if (getFlag("sort_descending"))
	        sortOrder = 2;
	    else
	        sortOrder = 0;

		GtAttr attrDomain = newMeta.getAttr("domain");
		GtValueList domain = attrDomain == null ? null : attrDomain.getValueList();
		setDomain(domain);
		// For a domain of more than 50 items, the popup shows 16 rows before it scrolls.
		if(domain != null && domain.size() > 50) {
			comboBox.setMaximumRowCount(16);
		}

		GtValue imageValue = newMeta.getSingleValueForAttr("icon_name");
		if(imageValue != null) {
			String image = imageValue.getStringValue();
			final ImageIcon theImage = Util.getImageIcon(ComboBoxGtAttrDisplay.class, image);
			if(theImage != null) {
				DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
					{
						JLabel cell = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						// Null and the blank item get no icon, so the "no value" entry stays
						// plain.
						ImageIcon icon = (value == null || " ".equals(value.toString())) ? null : theImage;
						cell.setIcon(icon);
						return cell;
					}
				};
				comboBox.setRenderer(renderer);
			}
		}
    }
    
    private void setDomain(GtValueList domain)
    {
        // Old items are cleared so that updateMeta replaces the list instead of appending to it.
        if (comboBox.getItemCount() > 0)
            comboBox.removeAllItems();

        if (domain == null)
            return;

        if ((sortOrder == 1) || (sortOrder == 2))
        {
            int			itemCount = domain.size();
            GtValue				arrValues[] = new GtValue[itemCount];
            
            domain.copyInto(arrValues);
            Sort.sort(arrValues, sortOrder, null);
            
            int i;
            for (i = 0; i < itemCount; i++)
                comboBox.addItem(getConvertedGtValue(arrValues[i]));
            
            if (isNullok)
            {
                // The blank item goes at the top for ascending order and at the bottom for
                // descending.
                if (sortOrder == 1)
                    comboBox.insertItemAt(" ",0);
                else
                    comboBox.addItem(" ");
            }
        }
        else
        {
            for (int i = 0; i < domain.size(); i++)
                comboBox.addItem(getConvertedGtValue(domain.valueAt(i)));
            
            if (isNullok)
                comboBox.insertItemAt(" ",0);
        }
    }
    
    protected void setEditable(boolean editable) {
    	comboBox.setEditable(editable);
    }

	public void updateMeta(GtAttr attr) {
		super.updateMeta(attr);
		GtAttrList newMeta = attr.getValueList().valueAt(0).getAttrListValue();
		setUpComponent(newMeta);
	}
    
	public void actionPerformed(ActionEvent e) {
		processModified(true);
		// Reports the editor's current text, which in an editable box may be typed text that is
		// not in the domain.
		processGtActionEvent(this, "dataChanged", comboBox.getEditor().getItem().toString());
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Item events fire for deselection too, so only SELECTED is handled; each change of choice
		// raises one event.
		if(e.getStateChange() == ItemEvent.SELECTED) {
			processModified(true);
			processGtActionEvent(this, "selectionChanged", e.getItem().toString());
		}
	}
	
	public void keyTyped(KeyEvent e) {
		// Do nothing.
		
	}

	public void keyPressed(KeyEvent e) {
		// Do nothing.
	}

	public void keyReleased(KeyEvent e) {
		if(comboBox.isEditable()) {
			// Action keys such as arrows or function keys are ignored, so moving through the list
			// does not mark the field modified.
			if(!e.isActionKey()) {
				processModified(true);
				processGtActionEvent(this, "dataChanging", null);
			}
		}
	}
}
