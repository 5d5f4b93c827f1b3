package COM.ralvarex.gwt.components.filters;

/**
 * Controls the filter view of a component: the view where the user enters the values that
 * restrict which rows are shown.
 */
public interface GFilterViewController {

    /**
     * Shows the filter view.
     */
    public void showFilter();

    /**
     * Hides the filter view.
     */
    public void hideFilter();
}
