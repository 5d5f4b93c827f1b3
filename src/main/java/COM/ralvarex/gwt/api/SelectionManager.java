package COM.ralvarex.gwt.api;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A SelectionManager allows control over a group of NavigationNodes and
 * handles basic events that occur on the tree.
 */
public interface SelectionManager {

    /**
     * Gets an array of NavigationNode objects that are currently selected
     * in the tree.  If something is wrong, this may throw a Runtime Exception.
     * 
     * @return the list of selected nodes or null if nothing is selected.
     * @throws RuntimeException thrown if there is an error getting the selected values.
     */
    public NavigationNode[] getSelection();

    /**
     * This allows the NavigationTree to remove its current selection and reset
     * it with the given information instead.
     * 
     * @param taskName the name of the Task Node to select.
     * @param parent the name of the parent node to select.
     * @param childNames the list of children node names to select.
     */
    public void setSelection(String taskName, String parent, String[] childNames);

    /**
     * Refreshes the information on all nodes currently available.
     */
    public void refreshSelection();

    /**
     * Resets the tree to its base version.
     */
    public void resetTree();

    /**
     * Resets all trees of the same name in the window that is open.
     */
    public void resetAllTreesInCurrentWindow();

    /**
     * Resets all trees of the same name in all available windows.
     */
    public void resetAllTreesInAllWindows();

    /**
     * Refreshes the given node.  Any child nodes will also be refreshed.
     * 
     * @param treeNode the tree node to refresh.
     */
    public void refreshNode(DefaultMutableTreeNode treeNode);

    /**
     * Refreshes only the Navigation Node details panel.
     * @param node the node whose details panel should be refreshed, clearing
     *  the data in its panel if necessary.
     */
    public void refreshNodeDetailsPane(NavigationNode node);

    /**
     * Returns whether or not the given node is expanded in the tree.
     *
     * @param treeNode the node to check if expanded.
     * @return true if it is expanded, false if it is not (or not in tree).
     */
    public boolean isExpanded(DefaultMutableTreeNode treeNode);

    /**
     * Starts the node editing sequence.
     * 
     * @param treeNode the node that should start editing.
     */
    public void startEditing(DefaultMutableTreeNode treeNode);
}
