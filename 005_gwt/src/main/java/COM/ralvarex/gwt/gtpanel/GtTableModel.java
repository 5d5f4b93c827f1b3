package COM.ralvarex.gwt.gtpanel;

import javax.swing.table.TableModel;

/**
 * The table model of a GT attribute display that shows its values as rows and columns.
 */
public interface GtTableModel extends TableModel {
}
