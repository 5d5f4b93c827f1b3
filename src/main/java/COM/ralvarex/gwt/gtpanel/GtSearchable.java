package COM.ralvarex.gwt.gtpanel;

/**
 * A component whose contents can be searched for a text, one match at a time or all at once.
 */
public interface GtSearchable {

	/**
	 * Selects the next match after the current one.
	 * @param text the text to find
	 * @param isRegEx true if text is a regular expression
	 * @param matchCase true if the case must match
	 * @param wrap true to go on from the start when the end is reached
	 * @return true if a match was found
	 */
	public boolean findNext(String text, boolean isRegEx, boolean matchCase, boolean wrap);

	/**
	 * Selects the match before the current one.
	 * @param text the text to find
	 * @param isRegEx true if text is a regular expression
	 * @param matchCase true if the case must match
	 * @param wrap true to go on from the end when the start is reached
	 * @return true if a match was found
	 */
	public boolean findPrevious(String text, boolean isRegEx, boolean matchCase, boolean wrap);

	/**
	 * Selects every match.
	 * @return true if any match was found
	 */
	public boolean findAll(String text, boolean isRegEx, boolean matchCase);

	/** Clears the current selection. */
	public void clearSelection();

	/**
	 * Sets the callback told when something inside the component is selected.
	 * @param selectionCallback the callback, or null for none
	 */
	public void setSelectionCallback(SelectionCallback selectionCallback);

	/** Told when an item of a searchable component is selected. */
	public interface SelectionCallback {

		/**
		 * @param name the name of the component in which the selection was made
		 */
		public void itemSelected(String name);
	}
}
