package COM.ralvarex.gwt.api;

import COM.ralvarex.util.Sort;

/**
 * Stores information about an action for a given toolbar.  These are grouped
 * together in logical groups and ordered within the group to display properly.
 */

public class ToolBarLocation implements Sort.Sortable {

    //
    // The default fields for the Action for toolbars:
    //
    private long toolBarGroup;
    /**
     * Orders the action within its group; lower weights sort first.
     */
    private long toolBarWeight;

    /**
     * -1 is below any non-negative group or weight, so undefined locations sort first.
     */
    public static final int GROUP_UNDEFINED = -1;
    public static final int WEIGHT_UNDEFINED = -1;

    /**
	 * If a group is not present, it should be set to GROUP_UNDEFINED.
	 * 
	 * @param toolBarGroup the tool bar group for the action.
	 * @param toolBarWeight the order within the group.
	 */
    public ToolBarLocation(long toolBarGroup, long toolBarWeight) {
        this.toolBarGroup = toolBarGroup;
        this.toolBarWeight = toolBarWeight;
    }

    /**
     * Gets the tool bar group.
     * 
     * @return the default tool bar group.
     */
    public long getToolBarGroup() {
        return toolBarGroup;
    }

    public long getToolBarWeight() {
        return toolBarWeight;
    }

    public int compareTo(Object obj, Object parameter) {
        ToolBarLocation compare = (ToolBarLocation) obj;
        // A null argument returns -1, so this location sorts before null.
        if (compare == null) {
            return -1;
        }

        // Group is compared first and weight only breaks ties: (1,9) sorts before (2,0), and (1,2)
        // before (1,3).
        if (toolBarGroup < compare.getToolBarGroup()) {
            return -1;
        } else if (toolBarGroup > compare.getToolBarGroup()) {
            return 1;
        } else if (toolBarWeight < compare.getToolBarWeight()) {
            return -1;
        } else if (toolBarWeight > compare.getToolBarWeight()) {
            return 1;
        }

        return 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ToolBarLocation)) {
            return false;
        }
        ToolBarLocation compare = (ToolBarLocation) obj;
        // Equal exactly when compareTo returns 0 for a non-null ToolBarLocation.
        if (toolBarGroup == compare.toolBarGroup && toolBarWeight == compare.toolBarWeight) {
            return true;
        }

        return false;
    }

}
