package COM.ralvarex.gwt.gtpanel;

import javax.swing.table.TableModel;

/**
 * The table model of a GT attribute display that shows its values as rows and columns. Besides
 * the column index, a column can be found by its id, the name of its attribute.
 */
public interface GtTableModel extends TableModel {

	/**
	 * Returns the model index of the column with the given id, or -1 if there is none.
	 * @param name the column id
	 */
	public int getColumnIndexByName(String name);
}
