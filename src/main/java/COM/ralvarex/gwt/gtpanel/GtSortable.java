package COM.ralvarex.gwt.gtpanel;

/**
 * A component that can move its selected items to the top.
 */
public interface GtSortable {

	/**
	 * Sorts the selected items first.
	 * @param existing true to sort only if the component is already sorting its selection
	 */
	public void sortSelected(boolean existing);
}
