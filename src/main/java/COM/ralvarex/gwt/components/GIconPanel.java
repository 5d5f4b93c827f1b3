package COM.ralvarex.gwt.components;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Icon view of a table, shown through getScrollPane: every row is shown as an icon with a label under it, row after row
 * wrapping at the panel's width. The rows, their order and the selection are those of the table
 * model and selection model given, so the icon view and a table on the same models stay in step.
 */
public class GIconPanel extends JList {

    /**
     * Supplies the icon and the label of each row. Rows are those of the table model shown.
     */
    public interface IconView {

        /**
         * Returns the name of the row's icon image, or null for no icon.
         */
        public String getIconName(int row);

        /**
         * Returns the text shown under the row's icon.
         */
        public String getIconLabel(int row);
    }

    private TableModel tableModel;
    private IconView iconView;
    private JScrollPane scrollPane;

    /**
     * @param tableModel the rows to show. If it is an IconView itself, it supplies the icons and
     *        labels in its own row order; otherwise iconView does.
     * @param selectionModel the row selection, shared with the table
     * @param iconView supplies icons and labels; it also gets the panel's mouse events when it is
     *        a MouseListener
     */
    public GIconPanel(TableModel tableModel, ListSelectionModel selectionModel, IconView iconView) {
        super();
        this.tableModel = tableModel;
        this.iconView = (tableModel instanceof IconView) ? (IconView) tableModel : iconView;

        setModel(new RowListModel());
        if (selectionModel != null) {
            setSelectionModel(selectionModel);
        }
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // -1 rows lets the list wrap at the viewport's width.
        setVisibleRowCount(-1);
        setCellRenderer(new IconCellRenderer());
        if (iconView instanceof MouseListener) {
            addMouseListener((MouseListener) iconView);
        }
    }

    /**
     * Returns the scroll pane that shows this view, created on the first call.
     */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this,
                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.getViewport().setBackground(getBackground());
        }
        return scrollPane;
    }

    /**
     * The list's elements are the row numbers of the table model; it follows the model's changes.
     */
    private class RowListModel extends AbstractListModel implements TableModelListener {
        private int size;

        RowListModel() {
            size = tableModel.getRowCount();
            tableModel.addTableModelListener(this);
        }

        public int getSize() {
            return tableModel.getRowCount();
        }

        public Object getElementAt(int index) {
            return new Integer(index);
        }

        public void tableChanged(TableModelEvent e) {
            int oldSize = size;
            size = tableModel.getRowCount();
            if (oldSize > size) {
                fireIntervalRemoved(this, size, oldSize - 1);
            } else if (oldSize < size) {
                fireIntervalAdded(this, oldSize, size - 1);
            }
            if (size > 0) {
                fireContentsChanged(this, 0, size - 1);
            }
        }
    }

    /**
     * Draws a row as its icon with the label centred under it.
     */
    private class IconCellRenderer extends JLabel implements ListCellRenderer {
        IconCellRenderer() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            int row = ((Integer) value).intValue();
            Icon icon = null;
            String iconName = iconView.getIconName(row);
            if (iconName != null) {
                icon = Util.getImageIcon(GIconPanel.class, iconName);
            }
            setIcon(icon);
            setText(iconView.getIconLabel(row));
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
