/*
 * Shows a set of root navigation nodes as one Swing tree under a hidden shared root, and keeps its
 * tree nodes in step with the NavigationNode objects they wrap. The constructor builds the model
 * through createTreeModel, merges each root's action lists, and installs the renderer, editor and
 * drag-and-drop only when the roots or the node layout call for them. Selection and expansion
 * events drive the work: valueChanged and treeExpanded rebuild a node's children through
 * LTreeModel.createChildren, which reuses existing tree nodes that match by name and class, then
 * ask the task panel for a details pane. Committed edits go back through
 * LTreeModel.valueForPathChanged, which renames the navigation node and moves it to its sorted
 * place. treeRemoved is the teardown step; it clears the action arrays and the task panel
 * reference.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GTree;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Sort;

import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class LTree extends GTree implements TreeSelectionListener, TreeExpansionListener
{
    /**
     * Merged actions of every root; valueChanged disables each of these that is not also a subtask
     * action.
     */
    private BasicAction[] allActions;
    /**
     * Merged subtask actions of every root; valueChanged keeps these enabled on each selection
     * change.
     */
    private BasicAction[] allSubtaskActions;
    /**
     * Merged per-node actions of every root, exposed through getAllNodesActions.
     */
    private BasicAction[] allNodesActions;
    protected LTaskPanel taskPanel;
    protected Vector rootNodes;
    /**
     * False only when the task panel has at most one subtask and the single top-level node
     * disallows children; the expansion listener, custom renderer and editor are then never
     * installed.
     */
    private boolean allowed;
    /**
     * Cleared under the same single-node condition as allowed, when that node has no details
     * actions; read by supportsDetailsActions.
     */
    private boolean hasDetailsActions;
    /**
     * True only for the span of startEditingAtPath, so text converted during that call is the raw
     * node name rather than the display text.
     */
    private boolean editingNode;
    /**
     * Stored and returned for package callers; this class itself never acts on it.
     */
    private boolean needsReset;

    /**
     * The model must exist before super returns, so it is built statically from rootNodes; each
     * element must be a RootNavigationNode or the casts below throw ClassCastException.
     */
    public LTree(LTaskPanel taskPanel, Vector rootNodes)
    {
        super(createTreeModel(rootNodes, taskPanel));

        this.rootNodes = rootNodes;

        // The shared root only groups the top-level nodes of all roots, so it stays hidden and
        // handles are drawn for the first visible level.
        setRootVisible (false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.taskPanel = taskPanel;
        allowed = true;
        hasDetailsActions = true;
        needsReset = false;

        // One row per root, combined by buildAllActions into a single array; the tree becomes
        // editable as soon as any one root reports itself editable.
        BasicAction[][] tmp = new BasicAction[rootNodes.size()][];

        for(int i=0; i<rootNodes.size(); i++) {
            RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
            tmp[i] = nav.getAllActions();
            if(nav.isEditable()) {
                setEditable(true);
            }
        }

        allActions = NavigationNode.buildAllActions(tmp);

        tmp = new BasicAction[rootNodes.size()][];

        for(int i=0; i<rootNodes.size(); i++) {
            RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
            tmp[i] = nav.getAllNodesActions();
        }

        allNodesActions = NavigationNode.buildAllActions(tmp);

        tmp = new BasicAction[rootNodes.size()][];

        for(int i=0; i<rootNodes.size(); i++) {
            RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
            tmp[i] = nav.getAllSubtaskActions();
        }

        allSubtaskActions = NavigationNode.buildAllActions(tmp);

        TreeModel tm = getModel();
        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)tm.getRoot();

        // Example: one subtask and exactly one top-level node that disallows children gives
        // allowed false; two top-level nodes, or two subtasks, keep allowed true whatever the
        // nodes report.
        if ((taskPanel.subtaskCount <= 1) && (tm.getChildCount(root) == 1)) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)tm.getChild(root, 0);
            NavigationNode nav = (NavigationNode)node.getUserObject();

            if (!nav.allowsChildren()) {
                allowed = false;
            }
            if (nav.getDetailsActions() == null) {
                hasDetailsActions = false;
            }
        }
        // The selection listener is added in every case, while expansion handling and the custom
        // renderer and editor depend on allowed.
        addTreeSelectionListener(this);

        if(allowed) {
            addTreeExpansionListener(this);
            LTreeCellRenderer renderer = new LTreeCellRenderer(this);
            setCellRenderer(renderer);
            setCellEditor(new GTreeCellEditor(this,this,renderer));
        }

        // Drag for copy or move, and drop, are both turned on as soon as one root allows drag and
        // drop; the break stops at the first such root.
        for(int i=0; i<rootNodes.size(); i++) {
            RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
            if(nav.allowsDragAndDrop()) {
                enableDrag(true, DnDConstants.ACTION_COPY_OR_MOVE);
                enableDrop(true);
                break;
            }
        }
    }

    /**
     * While a selected node is being edited the text comes from getNodeName, otherwise from
     * getText; values that are not tree nodes wrapping a NavigationNode fall back to the
     * superclass text.
     */
    public String convertValueToText
        (Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {
        
        if (value != null) {
            if (value instanceof DefaultMutableTreeNode) {
                Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
                if (userObj != null) {
                    if (userObj instanceof NavigationNode) {
                        String text;

                        if (selected && editingNode) {
                            text = ((NavigationNode)userObj).getNodeName();
                        } else {
                            text = ((NavigationNode)userObj).getText();
                        }
                        return text;
                    }
                }
            }
        }
        return super.convertValueToText(value,  selected,
            expanded, leaf, row, hasFocus);
    }

    /**
     * editingNode is raised only around the superclass call and lowered right after, so normal
     * painting goes back to getText.
     */
    public void startEditingAtPath(TreePath path) {
        editingNode = true;
        super.startEditingAtPath(path);
        editingNode = false;
    }

    public boolean isAllowed() {
        return allowed;
    }

    /**
     * Always true when allowed; otherwise it reports whether the lone top-level node offered
     * details actions.
     */
    public boolean supportsDetailsActions() {
        if (allowed) {
            return true;
        }
        return hasDetailsActions;
    }

    boolean needsReset() {
        return needsReset;
    }

    void setNeedsReset(boolean needsReset) {
        this.needsReset = needsReset;
    }

    /**
     * Children of all roots are laid out one after another under a single hidden root: beginIndex
     * advances by each root's child count, so roots with 3 and 2 children fill indices 0 to 2 and
     * 3 to 4. Each root decides its own sorting, and value must be a Vector of NavigationNode.
     */
    public static TreeModel createTreeModel(Object value, LTaskPanel tp)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");

        LTreeModel treeModel = new LTreeModel(root, false, tp);

        Vector rootNodes = (Vector)value;

        int beginIndex = 0;

        for(int i=0; i<rootNodes.size(); i++) {
            NavigationNode nav =
                (NavigationNode)rootNodes.elementAt(i);

            NavigationNode[] children = nav.buildChildren();

            treeModel.createChildren(children, root, beginIndex, nav.doSortChildren());

            beginIndex += children.length;
        }
        return treeModel;
    }

    /**
     * Tree model whose nodes wrap NavigationNode objects; it hands its selection manager to each
     * NavigationTreeNode it creates or reinitialises.
     */
    protected static class LTreeModel extends DefaultTreeModel
    {
        private SelectionManager selectionManager;

        protected LTreeModel(TreeNode root,
            boolean asksAllowsChildren, SelectionManager tp)
        {
            super (root, asksAllowsChildren);
            selectionManager = tp;
        }

        /**
         * Runs when an edit is committed: the text is written to the navigation node, and if the
         * parent NavigationNode sorts its children the edited node is moved to where it now sorts.
         * newValue is cast to String.
         */
        public void valueForPathChanged(TreePath path, Object newValue)
        {
            DefaultMutableTreeNode aNode = 
                (DefaultMutableTreeNode)path.getLastPathComponent();

            NavigationNode nav = 
                (NavigationNode)aNode.getUserObject();

            nav.setText((String)newValue);
            nodeChanged(aNode);

            // A single-component path has no parent, so only the rename applies.
            if(path.getPathCount() > 1) {
                aNode = (DefaultMutableTreeNode)
                    path.getPathComponent(path.getPathCount() - 2);

                Object userObj = aNode.getUserObject();

                if(userObj instanceof NavigationNode) {
                    NavigationNode parent = (NavigationNode) userObj;

                    NavigationNode[] children = null;

                    if(getChildCount(aNode) > 0) {
                        int oldIndex = -1;
                        int newIndex = -1;

                        // Snapshot of the sibling navigation nodes in current tree order, noting
                        // where the edited node sits now as oldIndex.
                        children = new NavigationNode[getChildCount(aNode)];

                        for(int i=0; i<getChildCount(aNode); i++) {
                            children[i] = (NavigationNode)((DefaultMutableTreeNode)
                                getChild(aNode, i)).getUserObject();

                            if(children[i] == nav) {
                                oldIndex = i;
                            }
                        }

                        // Sorting the snapshot only finds the target position; the tree itself is
                        // reordered below by one remove and one insert.
                        if(parent.doSortChildren()) {
                            Sort.sort(children, null);
                        }

                        for(int i=0; i<children.length; i++) {
                            if(children[i] == nav) {
                                newIndex = i;
                            }
                        }
                        // Example: if the rename takes the node from index 1 to sorted index 0,
                        // its tree node is removed from 1 and inserted at 0; nothing moves when
                        // the index is unchanged or either index was not found.
                        if((oldIndex >= 0) && (newIndex >= 0) && (oldIndex != newIndex)) {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                getChild(aNode, oldIndex);

                            removeNodeFromParent(node);
                            insertNodeInto(node, aNode, newIndex);
                        }
                    }
                }
            }
        }

        /**
         * A null or empty array empties the range from beginIndex on; otherwise sort orders the
         * array before matching, so the resulting tree order follows the sorted order.
         */
        public void createChildren(NavigationNode[] children,
            DefaultMutableTreeNode parent,
            int beginIndex, boolean sort)
        {

            // The semantics of this function at this point are a little confusing.
            // The concept is that a new array of NavigationNode objects is passed
            // to this routine, and it tries to build and synchronize a parallel
            // DefaultMutableTreeNode tree underneath the supplied parent node.
            // If the original tree already happens to have a node with the
            // same node name and class for a given tree position, that node should be
            // used inside the new tree (because it's selected or expanded or.
            // some such). For this reason, the NavigationNodes underneath
            // the old tree nodes first have to have their values updated (via the
            // resetNodeInformation call) and then these need to be
            // "reused" in the new tree. The result of all this is that the
            // original NavigationNode objects which the caller had passed in have to get
            // discarded. This can of course be handled by replacing each of these
            // original NavigationNode objects with the reused (existing) corresponding
            // NavigationNode objects from the current tree list (after they're
            // appropriately "reset"). Ugh.

            if(children == null || children.length == 0)
            {
                // Each removed child's NavigationNode receives nodeDestroyed before its tree node
                // leaves the model.
                while(parent.getChildCount() > beginIndex) {
                    DefaultMutableTreeNode oldChild =
                        (DefaultMutableTreeNode)parent.getChildAt(0);
                    NavigationNode nav = (NavigationNode)oldChild.getUserObject();
                    nav.nodeDestroyed();
                    removeNodeFromParent(oldChild);
                }
                return;
            }

            // Sorting happens before matching, so the insert positions used below are positions in
            // sorted order.
            if(sort) {
                Sort.sort(children, null);
            }

            for(int i=0; i<children.length; i++)
            {
                NavigationNode child = children[i];

                // The search for a match starts at the slot this child should occupy, since
                // earlier slots were already settled for earlier children.
                int treeIndex = i + beginIndex;
                for( ; treeIndex<parent.getChildCount(); treeIndex++) {
                    DefaultMutableTreeNode currentChildNode =
                        (DefaultMutableTreeNode)parent.getChildAt(treeIndex);

                    NavigationNode currentChild =
                        (NavigationNode)currentChildNode.getUserObject();

                    // A match needs both the same node name and the same runtime class, so a
                    // renamed node or one of another type is treated as new.
                    if(currentChild.getNodeName().equals(child.getNodeName()) &&
                        currentChild.getClass() == child.getClass()) {
                        // found it!
                        currentChild.resetNodeInformation(child);

                        // Reuse the existing tree node instead of replacing it.
                        ((NavigationNode.NavigationTreeNode)currentChildNode).initialize(currentChild,
                            selectionManager);

                        // The slot now points at the object actually held by the tree, so later
                        // code and the caller see the reused node.
                        children[i] = currentChild;

                        break;
                    }
                }

                // treeIndex stops short of the child count only when the search broke out on a
                // match.
                if(treeIndex < parent.getChildCount()) {
                    if(treeIndex != i + beginIndex) {
                        for(int j=i + beginIndex; j<treeIndex; j++) {
                            DefaultMutableTreeNode newPosChild = (DefaultMutableTreeNode)
                                parent.getChildAt(i);

                            removeNodeFromParent(newPosChild);
                            insertNodeInto(newPosChild, parent, treeIndex);
                        }
                    }
                }
                else
                {
                    // This child wasn't found. Create it.
                    NavigationNode.NavigationTreeNode treeNode =
                        new NavigationNode.NavigationTreeNode(child,
                            selectionManager);

                    // Inserting at i + beginIndex pushes later tree nodes one place down; the loop
                    // below trims the child count back to children.length + beginIndex, calling
                    // nodeDestroyed on each removed node.
                    insertNodeInto(treeNode, parent, i + beginIndex);
                }
            }

            // Remove any left-over nodes
            while(parent.getChildCount() > children.length + beginIndex) {
                DefaultMutableTreeNode oldChild =
                    (DefaultMutableTreeNode)parent.getChildAt(children.length);
                NavigationNode nav = (NavigationNode)oldChild.getUserObject();
                nav.nodeDestroyed();
                removeNodeFromParent(oldChild);
            }
        }
    }

    /**
     * Merged array built in the constructor; null after treeRemoved.
     */
    public BasicAction[] getAllActions()
    {
        return allActions;
    }

    /**
     * Merged array built in the constructor; null after treeRemoved.
     */
    public BasicAction[] getAllNodesActions()
    {
        return allNodesActions;
    }

    public BasicAction[] getAllSubtaskActions()
    {
        return allSubtaskActions;
    }

    /**
     * On each selection change the old node is deselected, action enablement is reset, an expanded
     * node's children are refreshed, and then either node actions are recomputed for a repeated
     * path or the task panel builds a new details pane.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath newPath = e.getNewLeadSelectionPath();

        if (newPath == null) {
            return;
        }

        if (((DefaultMutableTreeNode)newPath.getPathComponent(newPath.getPathCount()-1)).getParent() == null) {
            // The selected node is no longer attached to the tree.
            return;
        }

        BasicAction[] actions = getAllActions();

        TreePath oldPath = e.getOldLeadSelectionPath();

        // The previous node gets nodeDeselected only when the path actually changed, and before
        // the new node is selected.
        if(oldPath != null && !oldPath.equals(newPath)) {
            updateSelectedNode
                ((DefaultMutableTreeNode)oldPath.getLastPathComponent(), false);
        }

        // Each merged action stays enabled only if it is also a subtask action, compared by
        // identity; example: actions {a, b, c} with subtask actions {b} leave only b enabled.
        if(actions != null) {
            for(int i=0; i<actions.length; i++) {
                BasicAction action = actions[i];
                BasicAction subtaskActions[] = getAllSubtaskActions();

                boolean enable = false;

                for (int j=0; j<subtaskActions.length; j++) {
                    if (subtaskActions[j] == action) {
                        enable = true;
                    }
                }

                action.setEnabled(enable);
            }
        }

        DefaultMutableTreeNode selectedTreeNode = null;
        NavigationNode selectedNode = null;

        // Walks from the leaf toward the root and takes the deepest component holding a
        // NavigationNode; the hidden root holds the String "root", so it is never chosen.
        for(int i = newPath.getPathCount() - 1; i >= 0; i--) {
            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode)newPath.getPathComponent(i);
            Object tmp = treeNode.getUserObject();

            if(tmp instanceof NavigationNode) {
                selectedTreeNode = treeNode;
                selectedNode = (NavigationNode) tmp;
                break;
            }
        }

        // An already expanded node gets no new expansion event, so its children are refreshed here
        // on selection.
        if(isExpanded(newPath)) {
            updateNodesChildren(selectedTreeNode);
        }

        // Reselecting the same path keeps the current details pane and only recomputes node action
        // enablement; any other path gets a new details pane for the selected node.
        if(oldPath != null && oldPath.equals(newPath)) {
            // The same selection was made
            enableNodeActions();
        }
        else {
            taskPanel.newDetailsPane(selectedNode, true);
        }

        // Selection is reported after the details pane is set up; updateSelectedNode skips
        // nodeSelected for a node already marked selected.
        updateSelectedNode(selectedTreeNode, true);

        if (!hasFocus()) {
            requestFocus();
        }
    }

    /**
     * Enables exactly those of the current node's actions that also appear in nodeActionsToEnable,
     * compared by identity, and disables the rest; a null enable list disables them all. Nothing
     * happens without a current node or when it has no actions.
     */
    public void enableNodeActions() {
        if(taskPanel.currentNavNode == null) {
            return;
        }

        BasicAction[] actions =
            taskPanel.currentNavNode.getNodesActions();

        if(actions != null) {
            BasicAction[] enableActions =
                taskPanel.currentNavNode.nodeActionsToEnable();

            for(int j=0; j<actions.length; j++) {
                BasicAction action = actions[j];

                boolean enable = false;

                if(enableActions != null) {
                    for(int k=0; k<enableActions.length; k++) {
                        if(enableActions[k] == action) {
                            enable = true;
                            break;
                        }
                    }
                }
                action.setEnabled(enable);
            }
        }
    }

    /**
     * Depth-first: each NavigationNode gets nodeDestroyed before its descendants; other user
     * objects such as the hidden root's are passed over, but their children are still visited.
     */
    void recurseWhenTreeRemoved(DefaultMutableTreeNode node) {
        if(node.getUserObject() instanceof NavigationNode) {
            ((NavigationNode)node.getUserObject()).nodeDestroyed();
        }

        for(int i=0; i<node.getChildCount(); i++) {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode)node.getChildAt(i);
            recurseWhenTreeRemoved(child);
        }
    };

    /**
     * Teardown: every navigation node is destroyed, each merged action is detached from its
     * selection manager, and the action arrays and panel reference are dropped; processMouseEvent
     * skips its clearSelection call once taskPanel is null.
     */
    void treeRemoved() {
        TreeModel tm = getModel();

        DefaultMutableTreeNode root =
            (DefaultMutableTreeNode)tm.getRoot();

        recurseWhenTreeRemoved(root);

        BasicAction[] actions = getAllActions();

        for(int j=0; j<actions.length; j++) {
            BasicAction action = actions[j];
            action.setSelectionManager(null);
        }
        allActions = null;
        allNodesActions = null;
        taskPanel = null;
    }

    /**
     * Forwards a change only when the state differs, so nodeSelected and nodeDeselected are not
     * repeated for a node already in that state; nodes not wrapping a NavigationNode are ignored,
     * and node must not be null.
     */
    public void updateSelectedNode(DefaultMutableTreeNode node, boolean selected)
    {
        Object userObj = node.getUserObject();

        if(userObj instanceof NavigationNode) {
            NavigationNode navNode = (NavigationNode)userObj;
            if(selected) {
                if(!navNode.isSelected()) {
                    navNode.nodeSelected();
                }
            }
            else {
                if(navNode.isSelected()) {
                    navNode.nodeDeselected();
                }
            }
        }
    }

    /**
     * A null array with beginIndex 0 makes createChildren destroy and remove every child of node.
     */
    public void clearNodesChildren(DefaultMutableTreeNode node) {
        ((LTreeModel)getModel()).createChildren(null, node, 0, false);
    }

    /**
     * Rebuilds node's children from a fresh buildChildren call, honouring that node's sorting; the
     * hidden root, whose user object is a String, is left untouched.
     */
    public void updateNodesChildren(DefaultMutableTreeNode node)
    {
        Object obj = node.getUserObject();

        if(obj instanceof NavigationNode) {
            NavigationNode nav = (NavigationNode)node.getUserObject();

            ((LTreeModel)getModel()).createChildren(nav.buildChildren(),
                node, 0, nav.doSortChildren());
        }
    }

    /**
     * Children are built on expansion; if the expanded path is also selected, the task panel gets
     * a new details pane for it, with false where valueChanged passes true.
     */
    public void treeExpanded(TreeExpansionEvent e)
    {
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)e.getPath().getLastPathComponent();

        updateNodesChildren(node);

        if(isPathSelected(e.getPath())) {
            NavigationNode nav = (NavigationNode) node.getUserObject();
            taskPanel.newDetailsPane(nav, false);
        }
    }

    /**
     * Collapsing keeps the existing children; they are rebuilt on the next expansion.
     */
    public void treeCollapsed(TreeExpansionEvent e) {
    }

    /**
     * When Util reports that events should be consumed, presses and releases are dropped before
     * Swing sees them, so they neither select nor open menus; other mouse events still pass
     * through.
     */
    public void processMouseEvent(MouseEvent e) {
        if(Util.getConsumeEvents() && (e.getID() == MouseEvent.MOUSE_PRESSED ||
            e.getID() == MouseEvent.MOUSE_RELEASED)) {
            Debug.println(3, "CONSUMING " + e);

            return;
        }

        TreePath oldPath = getSelectionPath();

        // A press on an unfocused tree first clears the task panel's selection; the superclass
        // call then performs normal row selection.
        if (!hasFocus() && e.getID() == MouseEvent.MOUSE_PRESSED && taskPanel != null) {
            taskPanel.clearSelection();
        }

        super.processMouseEvent(e);

        // The popup trigger is checked on both press and release, since platforms differ on which
        // of the two carries it.
        if (e.isPopupTrigger() &&
            (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED))
        {
            int selRow = getRowForLocation(e.getX(), e.getY());
            if(selRow == -1) {
                // not over a row
                return;
            }

            TreePath path = null;

            path = getPathForRow(selRow);

            if (path == null) {
                return;
            }

            DefaultMutableTreeNode node = null;

            node = (DefaultMutableTreeNode)
                path.getLastPathComponent();

            if (node == null) {
                return;
            }

            // Right-clicking a different row selects it first, which runs valueChanged before the
            // menu is built.
            if (!path.equals(oldPath)) {
                setSelectionPath(path);
            }

            NavigationNode userObj = (NavigationNode)node.getUserObject();

            BasicAction[] actions = userObj.getNodesActions();

            if(actions == null) {
                return;
            }

            // Create a copy of the array so we don't modify the original node actions
            BasicAction[] processedActions = new BasicAction[actions.length];
            System.arraycopy(actions, 0, processedActions, 0, actions.length);
            // Entries are ordered by BasicAction.SORT_POPUPMENU and passed through
            // doProxyReplacement before the menu is shown at the click point.
            Sort.sort(processedActions, BasicAction.SORT_POPUPMENU);
            GActionMenu.doProxyReplacement(processedActions, true);

            GActionPopupMenu.showPopupMenu(processedActions, e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Editing is refused during a drag; otherwise the path's NavigationNode decides through
     * isEditable, and the cast expects every such path to end in a node wrapping a NavigationNode.
     */
    public boolean isPathEditable(TreePath path) {
        // No editing while a drag is in progress
        if(isDragInProgress()) {
            return(false);
        }

        DefaultMutableTreeNode node = null;

        node = (DefaultMutableTreeNode)
            path.getLastPathComponent();

        if (node == null) {
            return false;
        }

        NavigationNode userObj = (NavigationNode)node.getUserObject();

        return userObj.isEditable();
    }

    /**
     * Renderer that takes open, closed and leaf icons from each NavigationNode by resource name,
     * loaded relative to this renderer's class.
     */
    public static class LTreeCellRenderer extends DefaultTreeCellRenderer {
        private final LTree owner;

        public LTreeCellRenderer(LTree owner) {
            this.owner = owner;
        }

        /**
         * The icon setters change shared renderer state before the superclass picks an icon, so
         * each cell sets them afresh: expanded nodes set only the open icon, and all others set
         * both the closed and leaf icons from getClosedIcon.
         */
        public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {

            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode)value;
            Object userObj = treeNode.getUserObject();

            if(userObj instanceof NavigationNode) {
                if(expanded) {
                    String icon = ((NavigationNode)treeNode.getUserObject()).getOpenIcon();
                    setOpenIcon(Util.getImageIcon(getClass(), icon));
                }
                else {
                    String icon = ((NavigationNode)treeNode.getUserObject()).getClosedIcon();
                    setClosedIcon(Util.getImageIcon(getClass(), icon));
                    setLeafIcon(Util.getImageIcon(getClass(), icon));
                }
            }

            return super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);
        }
    }

}
