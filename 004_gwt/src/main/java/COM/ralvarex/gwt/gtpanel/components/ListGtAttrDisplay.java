/*
 * A Swing list component shows the values of one multi-valued attribute and lets the user select,
 * sort, cut, copy, paste, drag and drop them. buildValue creates the scrolling list and reads its
 * layout attributes and flags, and reset then fills the list from the current attribute, sorting
 * it first. Selection changes, drag and drop questions and drops are passed on as named action
 * events through processGtActionEvent. The clipboard methods exchange copies of value lists and
 * change the attribute itself, then redisplay it through setValue.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Sort;

import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListGtAttrDisplay extends GtAttrDisplay
    implements GList.GTransferableList, ListSelectionListener, Sort.Comparator, FocusListener {

    private static final int TEXT_WIDTH = 10;
    private static final int DEFAULT_VISIBLE_ROWS = 4;
    /**
     * Created by buildValue, so every other method here assumes buildValue has already run.
     */
    private GList list;
    // 0 = unsorted, 1 = ascending, 2 = descending
    private int sortOrder = 0;

    /**
     * Creates an instance of ListGtAttrDisplay
     */
    public ListGtAttrDisplay() {
    }

    /* overrides */

    /**
     * Create a scrolling GList and add it to this GtAttrDisplay's
     * Container.
     * @param typeInfoList GtAttrList which describes our layout attributes
     */
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {

        // The list registers this display as its focus listener, so focusGained can select a first
        // row.
        list = new GList();
        list.addFocusListener(this);

        // enable the cut/copy/paste menu
        enableCutCopyPasteMenu(list);

        // icon_name image
        GtValue imageValue = typeInfoList.getSingleValueForAttr("icon_name");
        if (imageValue != null) {
            String image = imageValue.getStringValue();
            // The icon is used only if the lookup returns an image, and it is set on the list's
            // own cell renderer, which this code casts to JLabel.
            ImageIcon theImage = Util.getImageIcon(
                    ComboBoxGtAttrDisplay.class, image);
            if (theImage != null) {
                ListCellRenderer renderer = list.getCellRenderer();
                ((JLabel) renderer).setIcon(theImage);
                list.setCellRenderer(renderer);
            }
        }

        // no_select flag
        if (getFlag("no_select")) {
            // With no_select the list gets a replacement selection model, and no selection
            // listener is added, so valueChanged never reports a selection for such lists.
            DefaultListSelectionModel model = new GList.GDefaultListSelectionModel();
            list.setSelectionModel(model);
        }
        else {
            // multi_select flag
            list.setSelectionMode(
                    (getFlag("multi_select")
                        ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                        : ListSelectionModel.SINGLE_SELECTION)
                    );

            // This listener is only added in the selectable case; it drives valueChanged.
            list.getSelectionModel().addListSelectionListener(this);
        }

        // rows value
        GtValue rowsValue = typeInfoList.getSingleValueForAttr("rows");
        // Without a rows attribute the list shows DEFAULT_VISIBLE_ROWS (4) rows.
        list.setVisibleRowCount((rowsValue != null ? rowsValue.getIntValue() : DEFAULT_VISIBLE_ROWS));

        // sort order
        if (getFlag("sort_ascending")) {
            // sort_ascending is tested first, so it wins when both sort flags are set; with
            // neither, sortOrder stays 0 and reset leaves the items in attribute order.
            sortOrder = 1;
        }
        else
        if (getFlag("sort_descending")) {
            sortOrder = 2;
        }

        // drag/drop
        list.setTransferable(this);

        if (getFlag("drag_enabled")) {
            list.enableDrag(true, DnDConstants.ACTION_COPY_OR_MOVE);
        }
        if (getFlag("drop_enabled")) {
            list.enableDrop(true);
        }

        JScrollPane scrollPane = list.getScrollPane();

        // add the scroll pane to us
        getConstraints().fill = GridBagConstraints.BOTH;
        // The scroll pane, not the bare list, is placed in the container, using constraints set to
        // fill both directions.
        setConstraints(scrollPane);
        add(scrollPane);
    }

    public int getDefaultFillValue() {
        return GridBagConstraints.BOTH;
    }

    /**
     * Returns null when the base class does, when selectedOnly is set but no row is selected, or
     * when no selection is possible at all.
     */
    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly) {
        GtAttr ret = super.getValue(selectedOnly, getReadOnly);

        if (ret != null) {
            if (selectedOnly) {
                // segregate the data specifically for the selected item(s)
                int selectedItems = 0;
                int allItems = 0;

                // The display indices match positions in the attribute's value list because reset
                // hands that same list object, sorted in place, to the list.
                int[] indices = list.getSelectedIndices();
                if (indices != null) {
                    selectedItems = indices.length;
                }

                if (selectedItems == 0) {
                    ret = null;
                }
                else {
                    GtValueList items = getAttr().getValueList();
                    // When every row is selected, a full copy of the attribute is returned instead
                    // of a value-by-value build.
                    if (selectedItems == items.size()) {
                        ret = getAttr().makeCopy();
                    }
                    else {
                        // For example, with rows [a, b, c, d] and rows 1 and 3 selected, b and d
                        // are appended to the attribute returned by the base class.
                        for (int i = 0; i < selectedItems; i++) {
                            ret.addValue(items.valueAt(indices[i]));
                        }
                    }
                }
            }
            else {
                if (getAttr() != null) {
                    ret = getAttr().makeCopy();
                }
            }
        }

        return ret;
    }

    /**
     * Returns the value shown at a row, or null when there is no attribute or value list, or when
     * valueAt throws ArrayIndexOutOfBoundsException, for instance for an index of -1.
     */
    public GtValue getItemData(int index) {
        GtValue itemData = null;

        GtAttr attr = getAttr();
        if (attr != null) {
            GtValueList vl = attr.getValueList();

            if (vl != null) {
                try {
                    // get the data for the specified list item
                    itemData = vl.valueAt(index);
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    // ignore
                }
            }
        }

        return itemData;
    }

    public void reset() {
        // The selected values are saved before the list data is replaced, so the selection can be
        // matched again after the new data and order are in place.
        Object[] selection = list.getSelectedValues();
        GtAttr attr = getAttr();
        GtValueList items = (attr != null && attr.getValueList() != null ? attr.getValueList() : new GtValueList());

        // An empty or missing value list gives an empty list that cannot take focus.
        if (items.size() > 0) {
            // Sort
            sortData(items);
        }

        // populate the list:
        list.setListData(items);

        // only focusable when there are items:
        list.setFocusable(items.size() > 0);

        // restore the selection(s):
        if (selection != null && selection.length > 0) {
            // Each saved value is looked up by equality in the new list, and values that are no
            // longer present are dropped from the selection.
            for (int i = 0; i < selection.length; i++) {
                // Each restored item is added to the selection without scrolling to it.
                int idx = items.indexOf(selection[i]);
                if (idx >= 0) {
                    list.addSelectionInterval(idx, idx);
                }
            }
        }
    }

    public void clearSelection() {
        list.clearSelection();
    }

    /**
     * Only the first value of selAttr is selected, with scrolling; a null or empty selAttr passes
     * null.
     */
    public void setSelection(GtAttr selAttr) {
        GtValue val = null;
        if (selAttr != null && selAttr.getValueList() != null && selAttr.getValueList().size() > 0) {
            val = selAttr.getValueList().valueAt(0);
        }

        list.setSelectedValue(val, true);
    }

    protected void setSelection(GtValue selection) {
        list.setSelectedValue(selection, true);
    }

    /**
     * The background colour shows whether the list can be edited.
     */
    protected void setReadOnly() {
        list.changeBackgroundColor(!isReadOnly());
    }

    /*****************************************************************************/
    /* private methods                                                           */
    /*****************************************************************************/

    private void sortData(GtValueList items) {
        // The values are copied to an array, sorted with this object's compare and sortOrder as
        // the direction, and then written back into the same list object, so the attribute's own
        // order changes.
        if (sortOrder == 1 || sortOrder == 2) {
            int itemCount = items.size();
            Object[] arrValues = new Object[itemCount];
            items.copyInto(arrValues);
            Sort.sort(arrValues, sortOrder, this);
            items.removeAllElements();
            for (int i = 0; i < itemCount; i++) {
                GtValue val = (GtValue)arrValues[i];
                items.addElement(val);
            }
        }
        // otherwise leave unsorted
    }

    /*****************************************************************************/
    /* GTransferableList implementation                                          */
    /*****************************************************************************/

    public boolean allowsDrag(int[] indexes) {
        // get the selected items
        GtAttr attr = getValue(true, false);

        // The indexes argument is not used; the question covers the current selection. Only a
        // Boolean TRUE reply allows the drag, and any other reply, including null, refuses it.
        Object response = processGtActionEvent(attr, "inquiry_allow_drag", null);
        return (response != null && response instanceof Boolean ? ((Boolean)response).booleanValue() : false);
    }

    public boolean allowsDrop(int index, Transferable t) {
        // The drop is described by an attribute with this display's name and type, holding the
        // value under the drop row if that row exists.
        GtAttr attr = new GtAttr(getName(), getType());

        GtValue itemData = getItemData(index);
        if (itemData != null) {
            attr.addValue(itemData);
        }

        // ask whether this drop is allowed
        Object response = processGtActionEvent(attr, "inquiry_allow_drop", t);
        return (response != null && response instanceof Boolean ? ((Boolean)response).booleanValue() : false);
    }

    public Object copyTransferable() {
        return getValue(true, false);
    }

    public Object cutTransferable() {
        GtValueList vlSelected = null;
        GtAttr attr = getAttr();

        // The selected values are copied before being removed from the source, so the returned
        // list still holds them after the cut.
        GtAttr selected = getValue(true, false);
        if (attr != null && selected != null) {
            GtValueList vlSource = attr.getValueList();
            vlSelected = selected.getValueList().makeCopy(null);

            if (vlSource != null && vlSelected != null) {
                // remove the selected elements from the list
                for (int i = 0; i < vlSelected.size(); i++) {
                    // removeElement is called once for each selected value, so if a value appears
                    // twice only one equal entry is removed per selected copy.
                    vlSource.removeElement(vlSelected.valueAt(i));
                }
            }

            // now update the display:
            setValue(attr);
        }

        // Null when nothing is selected or there is no attribute.
        return vlSelected;
    }

    /*****************************************************************************/
    /* Transferable implementation                                               */
    /*****************************************************************************/

    public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {

        if (isDataFlavorSupported(flavor)) {
            // The transfer data is this display itself, not a copy of its values.
            return this;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        return TRANSFER_FLAVORS;
    }

    public boolean isDataFlavorSupported (DataFlavor flavor) {
        // Only LIST_FLAVOR is accepted; every other flavor makes getTransferData throw.
        return flavor.equals(LIST_FLAVOR);
    }

    /*****************************************************************************/
    /* GTransferableList implementation                                          */
    /*****************************************************************************/

    public void pasteTransferable(Object data, int action, Object context) {

        // add the pasted values to our value
        GtAttr attr = getAttr();
        // data is a GtValueList or a GtAttr whose values are appended, and setValue then redisplays the attribute.
        GtValueList values = (data instanceof GtAttr ? ((GtAttr)data).getValueList() : (GtValueList)data);
        // The pasted values are appended after the existing ones; the new order only takes effect
        // when the display is rebuilt.
        attr.addValueList(values);
        setValue(attr);
    }

    public String getTransferDataID() {
        // The attribute name serves as the transfer id. setTransferDataID ignores its argument, so
        // the id cannot be changed.
        return getName();
    }

    public void setTransferDataID(String id) {
    }

    /*****************************************************************************/
    /* drag and drop                                                             */
    /*****************************************************************************/

    public GLayeredPane getLayeredPane() {
        return provider.getLayeredPane();
    }

    public void updateListFromTransferable(Object object, int action, int index) {
        // report the drop action that occurred
        GtAttr attr = new GtAttr(getName(), getType());
        GtValue itemData = getItemData(index);
        if (itemData != null) {
            attr.addValue(itemData);
        }
        // Only ACTION_COPY is reported as dropCopy; every other action, including a move, is
        // reported as dropMove.
        processGtActionEvent(attr,
                (action == DnDConstants.ACTION_COPY ? "dropCopy" : "dropMove"), object);
    }

    /*****************************************************************************/
    /* ListSelectionListener implementation                                      */
    /*****************************************************************************/

    public void valueChanged(ListSelectionEvent e) {
        // Events sent while a selection is still being adjusted, and all events on read-only
        // displays, are ignored, so one user gesture produces one selectionChanged event and one
        // modified mark.
        if (!isReadOnly() && !e.getValueIsAdjusting()) {
            processGtActionEvent(this, "selectionChanged", null);
            processModified(true);
        }
    }

    /*****************************************************************************/
    /* Sort.Comparator implementation                                            */
    /*****************************************************************************/

    public int compare(Object obj1, Object obj2) {
        // get the strings we're going to compare
        String str1 = getConvertedGtValue((GtValue)obj1);
        // The values are compared by their converted display strings, ignoring case, and the
        // result is reduced to -1, 0 or 1; for example "apple" against "Banana" gives -1.
        String str2 = getConvertedGtValue((GtValue)obj2);

        // compare the 2 strings
        int result = Util.compareStringsIgnoreCase(str1, str2);
        if(result < 0)
            return -1;
        else if(result > 0)
            return 1;
        else
            return 0;
    }

    /**
     * The index-based comparison is not used in sorting here and reports every pair as equal.
     */
    public int compare(int index1, int index2) {
        return 0;
    }

    
     public void focusGained(FocusEvent e) {
         // Gaining focus with nothing selected selects the first row, so keyboard users start on
         // an item.
         if (list.isSelectionEmpty()) {
             list.setSelectedIndex(0);
         }
     }

     public void focusLost(FocusEvent e) {
     }
}
