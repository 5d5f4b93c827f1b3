package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GDragImage;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Sort;

import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Displays the values for a given multi-valued GtAttr in a JList.
 * Supports drag-and-drop
 */
public class ListGtAttrDisplay extends GtAttrDisplay
         implements GList.GTransferableList, ListSelectionListener,
        Sort.Comparator, FocusListener {

    private final static int  TEXT_WIDTH = 10;
    private final static int  DEFAULT_VISIBLE_ROWS = 4;

    private GList  list;
    private int    sortOrder = 0;
    private static GDragImage dragImage = null;

    /**
     * Creates the display objects for the given GtAttr.
     *
     * @param typeInfoList  the GtAttrList containing type information for
     *			    the GtAttr being displayed
     */
    public void buildValue(GtAttrList typeInfoList)
					throws IllegalStateException {

	list = new GList();
	list.addFocusListener(this);
	enableCutCopyPasteMenu(list);

	// add image if specified
	//
	GtValue imageValue = typeInfoList.getSingleValueForAttr("icon_name");
	if (imageValue != null) {
	    String image = imageValue.getStringValue();
	    // The icon name is resolved against the ComboBoxGtAttrDisplay class, which is loaded once
	    // and kept in a static field for later lists.
	    ImageIcon theImage = Util.getImageIcon(comboBoxGtAttrDisplayClass == null ? (comboBoxGtAttrDisplayClass = loadClass("COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay")) : comboBoxGtAttrDisplayClass, image);
	    if (theImage != null) {
		ListCellRenderer renderer = list.getCellRenderer();
		((JLabel)renderer).setIcon(theImage);
		list.setCellRenderer(renderer);
	    }
	}

	// Multiple selections are allowed only when the "multi_select" flag is set; otherwise at most
	// one row can be selected.
	list.setSelectionMode(getFlag("multi_select") ? 
			  ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
			  ListSelectionModel.SINGLE_SELECTION);
	list.getSelectionModel().addListSelectionListener(this);

	// set visible rows
	//
	GtValue rowsValue = typeInfoList.getSingleValueForAttr("rows");
	list.setVisibleRowCount(rowsValue != null ? 
			    rowsValue.getIntValue() :
			    DEFAULT_VISIBLE_ROWS);

	// determine correct sort order (1 = ascending, 2 = descending)
	//
	if (getFlag("sort_ascending"))
	    sortOrder = 1;
	else if (getFlag("sort_descending"))
	    sortOrder = 2;

	// enable copy and move drags if drag is enabled for this list
	//
	if (getFlag("drag_enabled"))
	    list.enableDrag(true,
			    java.awt.dnd.DnDConstants.ACTION_MOVE | 
			    java.awt.dnd.DnDConstants.ACTION_COPY);
	if (getFlag("drop_enabled"))
	    list.enableDrop(true);

	// set the transferable object
	//
	list.setTransferable(this);
	
	JScrollPane scrollPane = list.getScrollPane();

	// The fill is set before setConstraints so the scroll pane is laid out to stretch both ways.
	getConstraints().fill = GridBagConstraints.BOTH;
	setConstraints(scrollPane);
	add(scrollPane);

    }

    /**
     * Returns the fill value to use when adding the EDisplay() to its
     * parent container.
     *
     * @return		    GridBagConstraints.BOTH
     * @see		    java.awt.GridBagConstraints
     */
    public int getDefaultFillValue() {
	return GridBagConstraints.BOTH;
    }

    /**
     * Returns the GtAttr for this EDisplay(). Updates the value based on the
     * current contents of the object.
     *
     * @param selectedOnly
     *		    if TRUE returns only the selected values, if any; if FALSE
     *		    returns all values.
     * @return	 the updated GtAttr
     */
    public GtAttr getValue(boolean selectedOnly) {
	// The base class supplies the attr to be filled. If it returns null, the result is null
	// whatever the selection.
	GtAttr ret = super.getValue(selectedOnly);
	if (ret != null) {
	    if (selectedOnly) {
		int selectedItems = 0;
		int allItems = 0;
		int[] indices = list.getSelectedIndices();
		if (indices != null)
		    selectedItems = indices.length;
		if (selectedItems == 0) {
		    // With nothing selected there is no value, so copyTransferable returns null and
		    // cutTransferable removes nothing.
		    ret = null;		    // no selection = no value
		} else {
		    // If the full value list is selected, return a
		    // copy of getAttr instead of adding each value,
		    // which effectively selects all of the values.
		    GtValueList items = getAttr().getValueList();
		    // Selecting every row returns a full copy instead of appending each value one by one.
		    if (selectedItems == items.size()) {
			ret = getAttr().makeCopy();
		    } else {
			// add the indicated selections
			for (int i = 0; i < selectedItems; i++)
			    ret.addValue(items.valueAt(indices[i]));
		    }
		}
	    } else if (getAttr() != null) {
		ret = getAttr().makeCopy();
	    }
	}
	return ret;
    }

    /**
     * Updates the appearance of the EDisplay() to match its current
     * GtAttr value.
     */
    public void reset() {
	GtAttr attr = getAttr();
	GtValueList items = ((attr != null) && (attr.getValueList() != null)) ?
	    attr.getValueList() : new GtValueList();
	// Sorting rewrites the attr's own value list, not a copy, so list rows and value positions
	// stay in step.
	if (items.size() > 0)
	    sortData(items);
	list.setListData(items);
	// An empty list cannot take focus, so focusGained never selects row 0 of an empty list.
	list.setFocusable(items.size() > 0);
    }

    /**
     * Selects the display's value which is equal (by the equals method)
     * to the 'selection' parameter.
     *
     * @param selection
     *		the value to be selected
     */
    protected void setSelection(GtValue selection) {
	list.setSelectedValue(selection, true);
    }

    /**
     * Sets the display state to be read-only.
     */
    protected void setReadOnly() {
	if (isReadOnly())
	    list.makeBackgroundLookDisabled();
    }

    private void sortData(GtValueList items) {
	// A sortOrder of 0 keeps the original order. When both flags are set, ascending wins.
	if (sortOrder == 1 ||
	    sortOrder == 2) {		
	    int itemCount = items.size();
	    Object[] arrValues = new Object[itemCount];
	    items.copyInto(arrValues);
	    Sort.sort(arrValues, sortOrder, this);
	    // The list is emptied and refilled with the sorted array, so the same list object keeps
	    // its identity.
	    items.removeAllElements();
	    for (int i = 0; i < itemCount; i++)
		items.addElement(arrValues[i]);
	}
    }

    /**
     * GTransferableList interface methods
     */
    /**
     * This method is called when a drop is attempted on an item at the
     * given row.  The decision is requested with an
     * "inquiry_accept_drop" action event.
     *
     * @param  row    the row on which a drop is attempted
     * @return <code>TRUE</code> if the drop on the item identified by 
     *         <code>row</code> is allowed, otherwise <code>FALSE</code>.
     */
    public boolean acceptsDrop(int row) {
	Object response = 
			processGtActionEvent(this, "inquiry_accept_drop",
	                                     new Integer(row));
	// Any response that is not a Boolean, including no response, refuses the drop.
	return ((response != null) && (response instanceof Boolean)) ?
	    ((Boolean)response).booleanValue() : false;
    }
    /**
     * Returns the selected values to be copied.
     * @return  the selected values, or null if nothing is selected.
     */
    public Object copyTransferable() {
	return getValue(true);
    }

    /**
     * Removes the selected values from this list and returns them.
     */
    public Object cutTransferable() {
	GtValueList vlSelected = null;
	GtAttr attr = getAttr();
	GtAttr selected = getValue(true);
	if (attr != null && selected != null) {
	    GtValueList vlSource = attr.getValueList();
	    // The selected values are copied before the source is changed. Each one is then removed
	    // from the source by equality.
	    vlSelected = selected.getValueList().makeCopy(null);
	    if (vlSource != null  &&  vlSelected != null) {
		for (int i = 0; i < vlSelected.size(); i++) {
		    vlSource.removeElement(vlSelected.valueAt(i));
		}
	    }
	    // The shrunken attr is set back so the display and its modified state follow the cut.
	    setValue(attr);
	}
	return vlSelected;
    }

    /**
     * This method is called to get the drag image so the target
     * can display it during the drag.
     * @return  returns an image set by setDragImage(), else it returns null.
     */ 
    public GDragImage getDragImage() {
	return dragImage;

    }

    /**
     * Returns an object which represents the data that is
     * transferred between drag-and-drop lists.
     *
     * @param flavor  the requested flavor 
     * @return an object which represents the data to be transferred
     */
    public Object  getTransferData(DataFlavor flavor) 
	throws UnsupportedFlavorException,
	       IOException {
	// Only LIST_FLAVOR is served. The list itself is handed over, and the receiver then calls cut
	// or copy on it.
	if (!isDataFlavorSupported(flavor))
	    throw new UnsupportedFlavorException(flavor);
	
	// just set the transferable to this list 
	//
	return this;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the
     * list can provide.
     *
     * @return an array of DataFlavor objects indicating the flavors the
     * list can provide.
     */
    public DataFlavor[] getTransferDataFlavors() {
	return GList.GTransferableList.TRANSFER_FLAVORS;
    }
    
    /**
     * Returns if the requested flavor is supported by this list.
     *
     * @param flavor the requested flavor for the data
     * @return true if the data flavor is supported or false if it isn't
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
	return flavor.equals(GTransferable.LIST_FLAVOR);
    }

    /**
     * Appends the transferred values to the current list.
     * @param data
     *		the transferred value list
     */
    public void pasteTransferable(Object data) {
	GtAttr attr = getAttr();
	// This assumes an attr is present and the data is a GtValueList. The values are appended, and
	// setValue then redisplays them, sorted if sorting is enabled.
	attr.addValueList((GtValueList)data);
	setValue(attr);
    }

    /**
     * Sets the image to be used during a drag.  
     */ 
    public void setDragImage(GDragImage dragImage) {
	// The drag image is static, so it is shared by all lists of this class.
	ListGtAttrDisplay.dragImage = dragImage;
    }

    /**
     * Called when data is dropped on this list; passes the transferred
     * data on with a "dropCopy" action event.
     * @param data the data transferred by the list.
     * @param flavor the MIME type for the transferred data.
     * @param action the type of transfer
     */
     public void updateListFromTransferable(Object data, 
					    DataFlavor flavor, 
					    int action) {
	processGtActionEvent(this, 
			     (action == java.awt.dnd.DnDConstants.ACTION_COPY) ?
			     "dropCopy" : "dropCopy",
			     data);
    }

    /*
     * Reports completed selection changes.
     */
    public void valueChanged(ListSelectionEvent e) {
 	// Events are sent only once the selection settles, not for every step of a drag-select.
 	if (!e.getValueIsAdjusting()) {
	    processGtActionEvent(this, "selectionChanged", null);
	    processModified(true);
	}
    }

    // methods required by Sort.Comparator
    //
    
    /**
     * Compares two values by their converted strings, ignoring case.
     *
     * @param  objA
     * the first object to be compared
     * @param  objB
     * the second object to be compared
     * @return
     * -1, 1 or 0 if the first is less than, greater than or equal to
     * the second
     */ 
    public int compare(Object objA, Object objB) {
	String enumATxt;
	String enumBTxt;

	enumATxt = getConvertedGtValue((GtValue)objA);
	enumBTxt = getConvertedGtValue((GtValue)objB);

	int comp = Util.compareStringsIgnoreCase(enumATxt, enumBTxt);

	// The comparison result is reduced to -1, 0 or 1 for Sort.
	if (comp < 0)
	   return -1;
	else if (comp > 0)
	   return 1;
	else 
	   return 0;
    }

    /**
     * Compares two indexes.
     * This is required by <tt>Sort.Comparator</tt> but not used by us.
     *
     * @param  indexA
     * the first index to be compared
     * @param  indexB
     * the second index to be compared
     * @return
     * always 0
     */ 

    public int  compare(int indexA, int indexB) {
	return 0;
    }

    //
    // FocusListener interface methods.
    //

    public void focusGained(FocusEvent e) {
	// Focus on a list with no selection selects the first row, which also fires selectionChanged.
	if (list.isSelectionEmpty())
	    list.setSelectedIndex(0);
    }

    public void focusLost(FocusEvent e) {
    }

    private static Class comboBoxGtAttrDisplayClass;

    static Class loadClass(String className) {
	Class ret = null;
	try {
	    ret = Class.forName(className);
	} catch (ClassNotFoundException err) {
	    // A missing class is rethrown as an Error, so callers need no checked handling.
	    throw new NoClassDefFoundError(err.getMessage());
	}
	return ret;
    }
}
