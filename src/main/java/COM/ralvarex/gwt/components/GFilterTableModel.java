package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.components.filters.GFilterValue;
import COM.ralvarex.gwt.gtpanel.GtTableModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * GFilterTableModel shows only the rows of another table model that pass a set of column filters.
 * <P>
 * The filters are keyed by column name. A GtTableModel resolves the name through
 * getColumnIndexByName (the column id); any other model, or a name the GtTableModel does not know,
 * is matched against getColumnName. Filters on unknown columns are ignored, and a row is shown
 * when its value passes the filter of every filtered column.
 * <P>
 * This model does not register itself with the wrapped model: the owner adds it as a table model
 * listener. Events are passed on unchanged, so listeners still see the wrapped model as source.
 */
public class GFilterTableModel extends GTableProxyModel {

    /** The current filters by column name; empty when nothing is filtered. */
    private Map<String, GFilterValue> filters = new HashMap<String, GFilterValue>();

    /**
     * @param model the model whose rows are filtered
     */
    public GFilterTableModel(TableModel model) {
        tableModel = model;
        mapIndexes();
    }

    /**
     * Replaces the filters and recomputes the visible rows. Listeners are told that all data
     * changed, with the wrapped model as event source.
     *
     * @param newFilters filters by column name; null or empty shows every row
     */
    public void filter(Map<String, GFilterValue> newFilters) {
        filters = new HashMap<String, GFilterValue>();
        if (newFilters != null) {
            filters.putAll(newFilters);
        }
        mapIndexes();
        fireTableChanged(new TableModelEvent(tableModel));
    }

    /**
     * Returns the filters in force.
     */
    public Map<String, GFilterValue> getFilters() {
        return filters;
    }

    /**
     * The number of rows of the wrapped model, shown or not.
     */
    public int getUnfilteredRowCount() {
        return (tableModel == null) ? 0 : tableModel.getRowCount();
    }

    /**
     * The number of rows that pass the filters.
     */
    public int getRowCount() {
        return (rowIndexes == null) ? 0 : rowIndexes.length;
    }

    /**
     * Maps the visible rows to the wrapped model's rows that pass the filters, in model order.
     */
    public void mapIndexes() {
        int modelRows = getUnfilteredRowCount();
        int[] columns = new int[filters.size()];
        GFilterValue[] values = new GFilterValue[filters.size()];
        int count = 0;
        for (Iterator<Map.Entry<String, GFilterValue>> it = filters.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, GFilterValue> entry = it.next();
            int column = findColumn(entry.getKey());
            if (column >= 0 && entry.getValue() != null && !entry.getValue().isEmpty()) {
                columns[count] = column;
                values[count] = entry.getValue();
                count++;
            }
        }

        int[] passing = new int[modelRows];
        int shown = 0;
        for (int row = 0; row < modelRows; row++) {
            boolean pass = true;
            for (int f = 0; f < count && pass; f++) {
                pass = values[f].accept(tableModel.getValueAt(row, columns[f]));
            }
            if (pass) {
                passing[shown++] = row;
            }
        }
        rowIndexes = new int[shown];
        System.arraycopy(passing, 0, rowIndexes, 0, shown);
    }

    /**
     * Returns the model index of the named column, or -1 if there is none.
     */
    public int findColumn(String name) {
        if (name == null || tableModel == null) {
            return -1;
        }
        if (tableModel instanceof GtTableModel) {
            int column = ((GtTableModel) tableModel).getColumnIndexByName(name);
            if (column >= 0) {
                return column;
            }
        }
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (name.equals(tableModel.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The rows were already filtered again by mapIndexes before this is called.
     */
    public void performModelAction(TableModelEvent e) {
    }
}
