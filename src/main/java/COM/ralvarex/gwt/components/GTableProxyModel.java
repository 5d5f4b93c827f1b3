/*
 * Shows another TableModel's rows through a row map, where rowIndexes[i] is the model row
 * displayed at table row i. setModel registers this proxy as the model's listener and builds an
 * identity map. On each model change, tableChanged resets that map, lets the subclass reorder or
 * filter it in performModelAction, then refires the event to this proxy's own listeners. Cell
 * reads, edits and icon lookups translate the table row through the map before delegating.
 */
package COM.ralvarex.gwt.components;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class GTableProxyModel extends AbstractTableModel
        implements 
         TableModelListener, 
        GIconPanel.IconView {

    protected TableModel tableModel;
    protected int[] rowIndexes;

    public TableModel getModel() {
        return tableModel;
    }

    /**
     * Linear search that returns -1 when the model row is not shown; with rowIndexes {2,0,1},
     * model row 0 is table row 1.
     */
    public int indexModelToTable(int indexModel) {
        int indexTable = -1;
        for (int i = 0; i < rowIndexes.length; ++i) {
            if (rowIndexes[i] == indexModel) {
                indexTable = i;
                break;
            }
        }
        return  indexTable;
    }

    /**
     * An out-of-range table index yields -1 instead of an exception.
     */
    public int indexTableToModel(int indexTable) {
        int indexModel = -1;
        if (indexTable >= 0 &&
	        indexTable < rowIndexes.length) {
            indexModel = rowIndexes[indexTable];
        }
        return  indexModel;
    }

    /**
     * getRowCount reads the wrapped model, so with no model set the map is empty.
     */
    public void mapIndexes() {
        // Create a 1 to 1 map
        int rowCount = getRowCount();
        rowIndexes = new int[rowCount];
        for (int row = 0; row < rowCount; row++) {
            rowIndexes[row] = row;
        }
    }

    public abstract void performModelAction(TableModelEvent e);

    public void setModel(TableModel model) {
        // Detaching from the old model first stops it from still driving this proxy; the new model
        // must not be null.
        if (tableModel != null)
            tableModel.removeTableModelListener(this);
        tableModel = model;
        tableModel.addTableModelListener(this);
        mapIndexes();
    }

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public int getColumnCount() {
        return (tableModel == null) ? 0 : tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public int getRowCount() {
        return (tableModel == null) ? 0 : tableModel.getRowCount();
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(rowIndexes[row], column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(rowIndexes[row], column);
    }

    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, rowIndexes[row], column);
    }

    public void tableChanged(TableModelEvent e) {
        // The identity map is rebuilt before performModelAction, so the subclass always starts
        // from it, and listeners are notified only after both steps.
        mapIndexes();
        performModelAction(e);
        //Forward the TableModelEvent to the listeners of this model
        fireTableChanged(e);
    }

    /*
     * IconView implementation (proxy)
     */
    public String getIconName(int row) {
        // The wrapped model must implement GIconPanel.IconView, or this cast throws
        // ClassCastException.
        return ((GIconPanel.IconView) tableModel).getIconName(rowIndexes[row]);
    }

    public String getIconLabel(int row) {
        return ((GIconPanel.IconView) tableModel).getIconLabel(rowIndexes[row]);
    }

    /**
     * Change event fired by a table model when a cell was edited in the table. It is an UPDATE
     * event for the rows and column given.
     */
    public static class TableEditorTableModelEvent extends TableModelEvent {
        public TableEditorTableModelEvent(TableModel source, int firstRow, int lastRow, int column) {
            super(source, firstRow, lastRow, column);
        }
    }
}
