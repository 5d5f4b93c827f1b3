package COM.ralvarex.gwt.gtpanel.components.filters;

import COM.ralvarex.gwt.components.GTable;
import COM.ralvarex.gwt.components.filters.GFilterValue;
import COM.ralvarex.gwt.components.filters.GFilterViewController;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows a row of filter fields under the header of a TableGtAttrDisplay, one field per shown
 * column, and hands the typed texts to the display as filters keyed by column id. A column whose
 * field is empty is not filtered.
 */
public class GTableFilterViewController implements GFilterViewController, TableColumnModelListener {

    /** Typing is applied once the user has paused this long (ms). */
    private static final int APPLY_DELAY = 300;

    private TableGtAttrDisplay tableDisplay;
    /** Filter fields keyed by column id; a field keeps its text while its column is hidden. */
    private Map<String, JTextField> fields = new HashMap<String, JTextField>();
    /** The filter row, laid out under the columns of the table. */
    private JPanel filterRow;
    /** Table header above the filter row; it replaces the header as the column header view. */
    private JPanel headerPanel;
    private boolean showing = false;
    /** The column model this listens to, or null. */
    private TableColumnModel listenedModel;
    private Timer applyTimer;
    private DocumentListener typingListener;

    public GTableFilterViewController(TableGtAttrDisplay tableDisplay) {
        this.tableDisplay = tableDisplay;
        filterRow = new JPanel(new FilterRowLayout());
        headerPanel = new JPanel(new BorderLayout());
        applyTimer = new Timer(APPLY_DELAY, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilters();
            }
        });
        applyTimer.setRepeats(false);
        typingListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                applyTimer.restart();
            }
            public void removeUpdate(DocumentEvent e) {
                applyTimer.restart();
            }
            public void changedUpdate(DocumentEvent e) {
                applyTimer.restart();
            }
        };
    }

    /**
     * True while the filter row is shown. Filters apply only while it is shown.
     */
    public boolean isShowing() {
        return showing;
    }

    public void showFilter() {
        if (showing)
            return;
        showing = true;
        addListenerToCurrentColumnModel();
        updateFields();
        installHeader();
        applyFilters();
    }

    /**
     * Hides the filter row; the table shows all rows again, and the typed texts come back with
     * the next showFilter.
     */
    public void hideFilter() {
        if (!showing)
            return;
        showing = false;
        applyTimer.stop();
        removeListenerFromCurrentColumnModel();
        uninstallHeader();
        tableDisplay.applyFilters(new HashMap<String, GFilterValue>());
    }

    /**
     * Empties every filter field and shows all rows.
     */
    public void clearFilter() {
        for (JTextField field : fields.values()) {
            field.getDocument().removeDocumentListener(typingListener);
            field.setText("");
            field.getDocument().addDocumentListener(typingListener);
        }
        applyTimer.stop();
        if (showing)
            applyFilters();
    }

    /**
     * Called after the display has taken new data. The table puts back its plain header whenever
     * it is added to a window again, so the filter row is installed again if it was dropped, and
     * the fields follow the current columns.
     */
    public void hack() {
        if (!showing)
            return;
        updateFields();
        installHeader();
    }

    public void addListenerToCurrentColumnModel() {
        GTable table = tableDisplay.getTable();
        if (table == null || !showing)
            return;
        TableColumnModel model = table.getColumnModel();
        if (model == listenedModel)
            return;
        removeListenerFromCurrentColumnModel();
        listenedModel = model;
        listenedModel.addColumnModelListener(this);
        updateFields();
        installHeader();
    }

    public void removeListenerFromCurrentColumnModel() {
        if (listenedModel != null) {
            listenedModel.removeColumnModelListener(this);
            listenedModel = null;
        }
    }

    /**
     * Hands the non-empty filter texts to the table display, keyed by column id.
     */
    protected void applyFilters() {
        if (!showing)
            return;
        Map<String, GFilterValue> filters = new HashMap<String, GFilterValue>();
        TableColumnModel model = getColumnModel();
        if (model != null) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                String id = getColumnId(model.getColumn(i));
                JTextField field = fields.get(id);
                if (field != null && field.getText().length() > 0)
                    filters.put(id, new GFilterValue(field.getText()));
            }
        }
        tableDisplay.applyFilters(filters);
    }

    private TableColumnModel getColumnModel() {
        GTable table = tableDisplay.getTable();
        return (table == null) ? null : table.getColumnModel();
    }

    private static String getColumnId(TableColumn column) {
        Object id = column.getIdentifier();
        return (id == null) ? null : id.toString();
    }

    /**
     * Puts one field per shown column into the filter row, in view order.
     */
    private void updateFields() {
        TableColumnModel model = getColumnModel();
        filterRow.removeAll();
        if (model != null) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                String id = getColumnId(model.getColumn(i));
                JTextField field = fields.get(id);
                if (field == null) {
                    field = new JTextField();
                    field.getDocument().addDocumentListener(typingListener);
                    fields.put(id, field);
                }
                field.setToolTipText(String.valueOf(model.getColumn(i).getHeaderValue()));
                filterRow.add(field);
            }
        }
        filterRow.revalidate();
        filterRow.repaint();
    }

    /**
     * Makes the table header with the filter row under it the column header of the table's
     * scroll pane.
     */
    private void installHeader() {
        GTable table = tableDisplay.getTable();
        if (table == null)
            return;
        JScrollPane scrollPane = tableDisplay.getScrollPane();
        JViewport columnHeader = scrollPane.getColumnHeader();
        if (columnHeader != null && columnHeader.getView() == headerPanel
            && headerPanel.isAncestorOf(table.getTableHeader()))
            return;
        headerPanel.removeAll();
        if (table.getTableHeader() != null)
            headerPanel.add(table.getTableHeader(), BorderLayout.NORTH);
        headerPanel.add(filterRow, BorderLayout.SOUTH);
        scrollPane.setColumnHeaderView(headerPanel);
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    /**
     * Gives the scroll pane its plain table header back.
     */
    private void uninstallHeader() {
        GTable table = tableDisplay.getTable();
        if (table == null)
            return;
        headerPanel.removeAll();
        JScrollPane scrollPane = tableDisplay.getScrollPane();
        scrollPane.setColumnHeaderView(table.getTableHeader());
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    // TableColumnModelListener

    public void columnAdded(TableColumnModelEvent e) {
        updateFields();
        applyTimer.restart();
    }

    public void columnRemoved(TableColumnModelEvent e) {
        updateFields();
        applyTimer.restart();
    }

    public void columnMoved(TableColumnModelEvent e) {
        if (e.getFromIndex() != e.getToIndex())
            updateFields();
    }

    public void columnMarginChanged(ChangeEvent e) {
        filterRow.revalidate();
        filterRow.repaint();
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    /**
     * Places the fields of the filter row at the positions and widths of the table's columns.
     */
    private class FilterRowLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            int height = 0;
            for (Component comp : parent.getComponents())
                height = Math.max(height, comp.getPreferredSize().height);
            TableColumnModel model = getColumnModel();
            int width = (model == null) ? 0 : model.getTotalColumnWidth();
            return new Dimension(width, height);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            TableColumnModel model = getColumnModel();
            Component[] comps = parent.getComponents();
            int x = 0;
            int height = parent.getHeight();
            for (int i = 0; i < comps.length; i++) {
                int width = (model != null && i < model.getColumnCount())
                    ? model.getColumn(i).getWidth() : 0;
                comps[i].setBounds(x, 0, width, height);
                x += width;
            }
        }
    }
}
