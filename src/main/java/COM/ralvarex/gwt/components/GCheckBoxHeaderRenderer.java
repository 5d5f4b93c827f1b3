package COM.ralvarex.gwt.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header with a check box in front of the column title, used to check or clear the whole
 * column at once. A click on the header of the column toggles the check box, and the item
 * listener given at construction gets the change with the check box as source; the check box's
 * parent is this renderer, whose getColumn tells the column.
 */
public class GCheckBoxHeaderRenderer extends JPanel implements TableCellRenderer {

    private JCheckBox checkBox;
    private JLabel label;

    /** View index of the column this renderer was last asked to draw. */
    private int column = -1;

    /** The header the click listener was added to. */
    private JTableHeader header = null;

    /**
     * @param listener told when the check box changes
     */
    public GCheckBoxHeaderRenderer(ItemListener listener) {
        super(new BorderLayout());
        checkBox = new JCheckBox();
        checkBox.setOpaque(false);
        checkBox.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        if (listener != null) {
            checkBox.addItemListener(listener);
        }
        label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        add(checkBox, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    /**
     * Returns the view index of the column this header belongs to.
     */
    public int getColumn() {
        return column;
    }

    /**
     * A disabled header draws a disabled check box and ignores clicks.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        this.column = column;
        if (table != null) {
            JTableHeader tableHeader = table.getTableHeader();
            if (tableHeader != null) {
                if (tableHeader != header) {
                    listenTo(tableHeader);
                }
                setForeground(tableHeader.getForeground());
                setBackground(tableHeader.getBackground());
                setFont(tableHeader.getFont());
                label.setForeground(tableHeader.getForeground());
                label.setFont(tableHeader.getFont());
            }
        }
        label.setText((value == null) ? "" : value.toString());
        return this;
    }

    /**
     * A renderer gets no mouse events itself, so clicks are taken from the header.
     */
    private void listenTo(JTableHeader tableHeader) {
        header = tableHeader;
        header.addMouseListener(new MouseAdapter() {
            private boolean resizing;

            public void mousePressed(MouseEvent e) {
                resizing = ((JTableHeader) e.getSource()).getResizingColumn() != null;
            }

            public void mouseClicked(MouseEvent e) {
                JTableHeader source = (JTableHeader) e.getSource();
                if (source != header || !isEnabled() || !source.isEnabled()) {
                    return;
                }
                int viewColumn = source.columnAtPoint(e.getPoint());
                if (viewColumn < 0
                    || source.getColumnModel().getColumn(viewColumn).getHeaderRenderer() != GCheckBoxHeaderRenderer.this) {
                    return;
                }
                // A click on the border between two columns resizes and does not toggle.
                if (resizing) {
                    return;
                }
                column = viewColumn;
                checkBox.setSelected(!checkBox.isSelected());
                source.repaint();
            }
        });
    }
}
