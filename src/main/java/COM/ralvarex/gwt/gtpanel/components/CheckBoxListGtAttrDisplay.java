/*
 * Shows a multi-valued attribute as a list of check boxes whose entries come from the type info's
 * domain list; the list can be sorted and can be reordered with up and down buttons. buildValue
 * creates the list, applies the type info through setUpComponent and lays out the scroll pane and
 * buttons. reset then installs the domain as the list model and checks the entries that match the
 * stored values. The domain field is shared state: the model reads it directly, the up/down
 * handler reorders it in place, and getValue picks values from it by checked index. Check toggles
 * are reported as dataChanged and row selection as selectionChanged.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Sort;

import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckBoxListGtAttrDisplay 
    extends GtAttrDisplay 
    implements ListSelectionListener, GList.ListSelectionCheckBoxListener, ActionListener, FocusListener, Sort.Comparator {

    static Class checkBoxListGtAttrDisplayClass;

    /**
     * checkBoxListGtAttrDisplayClass is declared above these icons. During static initialization
     * it is still null for the first icon, so it is loaded and cached there and then reused for
     * the second.
     */
    private static final Icon arrowUp = Util.getImageIcon(checkBoxListGtAttrDisplayClass == null ? (checkBoxListGtAttrDisplayClass = loadClass("COM.ralvarex.gwt.gtpanel.components.CheckBoxListGtAttrDisplay")) : checkBoxListGtAttrDisplayClass, "i_cont_vtprev_18");

    private static final Icon arrowDown = Util.getImageIcon(checkBoxListGtAttrDisplayClass == null ? (checkBoxListGtAttrDisplayClass = loadClass("COM.ralvarex.gwt.gtpanel.components.CheckBoxListGtAttrDisplay")) : checkBoxListGtAttrDisplayClass, "i_cont_vtnext_18");
    
    private static final String BUTTON_UP = "Up";

    private static final String BUTTON_DOWN = "Down";

    private static final int DEFAULT_VISIBLE_ROWS = 4;

    
    private GtValueList domain;

    private GList list;

    private boolean showButtons;

    /**
     * 0 means no sorting; setUpComponent sets it to 1 or 2 from the sort flags, and sortData sorts
     * only for those two values.
     */
    private int sortOrder = 0; 

    private JButton upButton;

    private JButton downButton;

    private JButton getButton(String text,
			      Icon icon,
			      char mnemonic)
    {
	JButton button = new JButton(icon);

	button.setMnemonic(mnemonic);
	button.setActionCommand(text);
	button.setHorizontalAlignment(SwingConstants.LEFT);
	button.setFocusPainted(false);
	button.addActionListener(this);
	button.setMargin(Util.emptyInsets);
	// Buttons start disabled; valueChanged enables them once a row is selected.
	button.setEnabled(false);
	
	return button;
    }
    
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
	list = new GList(true);
	list.addFocusListener(this);
	list.addListSelectionListener(this);
	list.addListSelectionCheckBoxListener(this);
	
	setUpComponent(typeInfoList);

	JScrollPane scrollPane = list.getScrollPane();
	
	// Each setting made on getConstraints() reaches a component only through the setConstraints
	// call that follows it. The scroll pane sits in column 0 and spans two rows, with the up
	// button in row 0 and the down button in row 1 of column 1.
	getConstraints().fill = GridBagConstraints.BOTH;
	getConstraints().gridx = 0;
	getConstraints().gridy = 0;
	getConstraints().gridheight = 2;
	setConstraints(scrollPane);
	add(scrollPane);

	if (showButtons) {
	    getConstraints().gridheight = 1;
	    getConstraints().fill = GridBagConstraints.NONE;
	    getConstraints().weightx = 0.0;
	    getConstraints().weighty = 0.0;
	    
	    getConstraints().gridx = 1;
	    getConstraints().gridy = 0;

	    upButton = getButton(BUTTON_UP, arrowUp, 'U');
	    setConstraints(upButton);
	    add(upButton);

	    getConstraints().gridx = 1;
	    getConstraints().gridy = 1;

	    downButton = getButton(BUTTON_DOWN, arrowDown, 'D');
	    setConstraints(downButton);
	    add(downButton);

	}
    } 

    /**
     * Called by buildValue and updateMeta, so the list already exists. The renderer is cast to
     * JLabel to add the icon, which requires GList's renderer to be a JLabel. A missing rows value
     * falls back to 4 visible rows. If neither sort flag is set, sortOrder keeps its previous
     * value.
     */
    public void setUpComponent(GtAttrList newMeta) {
	// Get the icon name
	String image;
	GtValue imageValue = newMeta.getSingleValueForAttr("icon_name");
	
	if (imageValue != null) {
	    image = imageValue.getStringValue();
	    ImageIcon theImage = Util.getImageIcon(checkBoxListGtAttrDisplayClass == null ? (checkBoxListGtAttrDisplayClass = loadClass("COM.ralvarex.gwt.gtpanel.components.CheckBoxListGtAttrDisplay")) : checkBoxListGtAttrDisplayClass, image);
	    
	    if (theImage != null) {
		ListCellRenderer renderer = list.getCellRenderer();
		((JLabel )renderer).setIcon(theImage);
		list.setCellRenderer(renderer);
	    }
	}
	// Get the visible rows
	GtValue rowsValue = newMeta.getSingleValueForAttr("rows");
	list.setVisibleRowCount((rowsValue != null) ? 
				rowsValue.getIntValue() : 
				DEFAULT_VISIBLE_ROWS);

	// sorting: 1 = ascending, 2 = descending
	if ( getFlag("sort_ascending") ) {
	    sortOrder = 1;
	} else if ( getFlag("sort_descending") ) {
	    sortOrder = 2;
	}

	// Single selection means the up/down handler always works on exactly one row.
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	showButtons = getFlag("show_buttons");
    }


    public int getDefaultFillValue() {
	return GridBagConstraints.BOTH;
    }

    /**
     * When the superclass returns null, a copy of the stored attribute is returned instead, if
     * there is one. Otherwise, with selectedOnly true every domain value is added through
     * makeCopy. With it false, only the domain values at the checked indices are added, in the
     * order getItemsChecked returns them, and nothing is added when no box is checked.
     */
    public GtAttr getValue(boolean selectedOnly) { 
	GtAttr ret = super.getValue(selectedOnly);
	
	if ( ret != null ) {
	    if (selectedOnly == true) {
		// return all the values
		ret.addValueList(domain.makeCopy(ret));
	    } else {
		int indices[] = list.getItemsChecked();
		
		if (indices.length == 0 ) {
		    return ret;
		}

		for (int i = 0; i < indices.length; i++) {
		    ret.addValue(domain.valueAt(indices[i]));
		}
	    }

	} else if ( getAttr() != null ) {
	    ret = getAttr().makeCopy();
	} 

	return (ret);
    }


    public void reset() {
	// A non-empty domain replaces the field through makeCopy and is sorted. A missing or empty one
	// leaves the field as it was, possibly null, and an empty model then makes the list
	// unfocusable.
	GtAttr attr = getTypeInfo().getAttr("domain");
        
	if ( attr != null && attr.getValueList() != null && attr.getValueList().size() > 0) {
	    domain = attr.getValueList().makeCopy(attr);
	    sortData(domain);
	}
	
	list.setModel(new CheckBoxListModel(this, domain));
	list.setFocusable( domain != null && domain.size() > 0 );
				
	attr = getAttr();

	if ( domain != null && attr != null && attr.getValueList() != null && attr.getValueList().size() > 0 ) {
	    GtValueList vl = attr.getValueList();
	    // Each stored value is matched to a domain entry by string, ignoring case; if several
	    // match, the last index wins. Values matching no entry are skipped.
	    int indicies[] = new int[vl.size()];		
	    int count = 0;
	    
	    for (int i = 0; i < vl.size(); i++) {
		String valStr = vl.valueAt(i).getStringValue();
		int match = -1;
		for (int j = 0; j < domain.size(); j++) {
		    String domainStr = domain.valueAt(j).getStringValue();
		    if (domainStr.equalsIgnoreCase(valStr)) {
			match = j;
		    }
		}
		if (match >= 0) {
		    indicies[count++] = match;
		}
	    }
	    
	    // Trimmed to the number of matches so setItemsChecked gets only real indices. For example,
	    // stored values A, x, c against domain a, b, c give [0, 2].
	    int checked[] = new int[count];
	    System.arraycopy(indicies, 0, checked, 0, count);
	    list.setItemsChecked(checked);
	} else {
	    list.setItemsChecked(null);
	}

	// Scrolls back to the top after each reset.
	list.getScrollPane().getViewport().setViewPosition(new Point(0,0));
    }

    public void setReadOnly() {	
	list.setEnabled(!isReadOnly());
	if ( showButtons ) {
	    upButton.setEnabled(!isReadOnly());
	    downButton.setEnabled(!isReadOnly());
	}
    } 

    /**
     * Sorts in place by way of an Object array, which Sort.sort takes, with this class's compare
     * as the comparator. The list is then emptied and refilled in the sorted order.
     */
    private void sortData( GtValueList items ) {
	if (sortOrder == 1 || sortOrder == 2) {
	    // copy into Object array
	    int itemCount = items.size();
	    Object[] arrValues = new Object[itemCount];
	    
	    items.copyInto(arrValues);
	    
	    // sort array
	    Sort.sort(arrValues, sortOrder, this);
	    
	    // copy back into vector
	    items.removeAllElements();
	    for (int i = 0; i < itemCount; i++) {
		items.addElement(arrValues[i]);
	    }
	}
    } 

    public void updateMeta(GtAttr attr) {
	super.updateMeta(attr);
	// The new type info is the attribute list held in the first value of the updated attribute.
	setUpComponent(attr.getValueList().valueAt(0).getAttrListValue());
    }

    public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();

	// Both buttons act on the selected row and do nothing when there is no selection or the row is
	// already at that edge.
	int index = list.getSelectedIndex();
	if (index < 0) {
	    return;
	}
	
	if (command.equals(BUTTON_UP)) {
	    if (index == 0) {
		return;
	    }
	    // swap the checked states, then move the value
	    boolean isSelected1 = list.isItemChecked(index);
	    boolean isSelected2 = list.isItemChecked(index - 1);
	    list.setItemCheckedState(index, isSelected2);
	    list.setItemCheckedState(index - 1, isSelected1);

	    // Checked state is kept per row index, so it is swapped before the value moves. For
	    // example, Up on row 2 gives row 1 the checked state row 2 had, moves the domain value
	    // from 2 to 1, repaints rows 1 to 2 and reselects row 1, which refreshes the buttons
	    // through valueChanged.
	    Object val = domain.remove(index);
	    domain.insertElementAt(val, index - 1);
	    ((CheckBoxListModel )list.getModel()).fireContentsChanged(list.getModel(), index - 1, index);
	    list.setSelectedIndex(index - 1);
	} else if (command.equals(BUTTON_DOWN)) {
	    if (index == domain.size() - 1) {
		return;
	    }
	    // swap the checked states, then move the value
	    boolean isSelected1 = list.isItemChecked(index);
	    boolean isSelected2 = list.isItemChecked(index + 1);
	    list.setItemCheckedState(index, isSelected2);
	    list.setItemCheckedState(index + 1, isSelected1);
	    
	    Object val = domain.remove(index);
	    domain.insertElementAt(val, index + 1);
	    ((CheckBoxListModel )list.getModel()).fireContentsChanged(list.getModel(), index, index + 1);
	    list.setSelectedIndex(index + 1);
	}
    }

    public void valueChanged(ListSelectionEvent e) {
	if (e.getValueIsAdjusting()) {
	    return;
	}

	// GList reports check box toggles with its own event subclass, and that is how they are told
	// apart from row selection.
	if (e instanceof GList.ListSelectionCheckBoxEvent) {
	    // the check box has been changed
	    processGtActionEvent(this, "dataChanged", null);
	    processModified(true);
	} else {
	    processGtActionEvent(this, "selectionChanged", null);
	    if (showButtons) {
		int index = list.getSelectedIndex();
		if (index < 0) {
		    upButton.setEnabled(false);
		    downButton.setEnabled(false);
		} else {
		    upButton.setEnabled(true);
		    downButton.setEnabled(true);
		    // Up is disabled on the first row and Down on the last, so a one-row domain disables
		    // both.
		    if (index == 0) {
			upButton.setEnabled(false);
		    }
		    if (index == domain.size() - 1) {
			downButton.setEnabled(false);
		    }
		}
	    }
	}
    }

    /**
     * Compares the converted text of two domain values through Util.compareStringsIgnoreCase and
     * reduces the result to -1, 0 or 1; for example, a raw result of 7 becomes 1.
     */
    public int compare(Object obj1, Object obj2) {
	String str1 = getConvertedGtValue((GtValue)obj1);
        String str2 = getConvertedGtValue((GtValue)obj2);

	int result =  Util.compareStringsIgnoreCase(str1, str2);

	if ( result < 0 ) {
	    return -1;
	} else if ( result > 0 ) {
	    return 1;
	} else {
	    return 0;
	}
    } 

    public int compare(int index1, int index2) {
        return 0;
    }
   
    public void focusGained(FocusEvent e) {
	// Selecting row 0 on focus gives the up/down buttons a row to act on; reset makes an empty
	// list unfocusable, so this normally sees at least one row.
	if (list.isSelectionEmpty()) {
	    list.setSelectedIndex(0);
	}
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so this can be called
     * from static field initializers.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    } 


    /**
     * Holds a reference to the domain list, so reorders made by actionPerformed show up once
     * fireContentsChanged, made public here, is called; a null list behaves as empty.
     */
    public static class CheckBoxListModel 
	extends AbstractListModel {

	GtValueList vl;

	public CheckBoxListModel(CheckBoxListGtAttrDisplay owner, GtValueList vl) {
	    this.owner = owner;
	    this.vl = vl;
	} 

	public int getSize() 
	{
	    return (vl == null) ? 0 : vl.size();
	}

	public Object getElementAt(int i) 
	{
	    return (vl == null) ? null : vl.valueAt(i);
	}

	public void fireContentsChanged(Object source, int index0,
	    int index1)
	{
	    super.fireContentsChanged(source, index0, index1);
	}
	private final CheckBoxListGtAttrDisplay owner;
    } 

    private static class OperationButton 
	extends JButton 
    {
	public OperationButton(CheckBoxListGtAttrDisplay owner, Icon icon)
	{
	    super(icon);
	    this.owner = owner;
	}
	
	public boolean isFocusTraversable()
	{
	    return(false);
	}
	private final CheckBoxListGtAttrDisplay owner;
    }
}
