package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.GDragImage;
import COM.ralvarex.gwt.components.GTransferable;
import COM.ralvarex.gwt.components.GTree;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class represents a single valid node in the tree. This particular class
 * is also the class which should be extended by users of GWT. A node represents
 * one or more objects and information about those objects.
 * 
 */
public class NavigationNode implements ModifiedListener, Sort.Sortable, GTree.GNodeUserObject {

    /**
     * Resolved through I18N once, when the class is loaded, so the text stays in the locale active
     * at that moment.
     */
    public static final String errormsgNoMeta = I18N.JI18N("Unable to retrieve the layout information.");

    //
    // string to display:
    //
    private String value;
    //
    // Panel to display information:
    //
    private GtObjectPanel panel;

    /**
     * Null when the node was built without data, for example through the three-argument
     * constructor; callers of getNodeData must allow for that.
     */
    private GtObject nodeData;

    private boolean selected;

    private ServiceProvider provider;

    /**
     * Set only by NavigationTreeNode.initialize, so isExpanded, refresh, resetTree,
     * refreshDetailsPane, setSelection and startEditing need the node to be wrapped in a
     * NavigationTreeNode first.
     */
    private SelectionManager selectionManager;

    /**
     * Set only by NavigationTreeNode.initialize; getParent, getChildren and getHelpID's ancestor
     * walk dereference it.
     */
    private NavigationTreeNode treeNode;

	private RootNavigationNode rootNode;

	/**
	 * -1 means no ID was set on this node, and getHelpID then looks to the ancestors.
	 */
	private int onlineHelpID = -1;

	/**
	 * Static, so one meta object is built lazily and shared by every node that does not override
	 * getDetailsMetaInfo.
	 */
	private static GtObject metaMessage;

	/**
	 * Static, so setDragImage on any node changes the image returned by every node.
	 */
	private static GDragImage dragImage = null;

    /**
     * Default constructor.
     */
    public NavigationNode() {
    }

    /**
     * NavigationNode constructor.
     * @param value the String of Text to be displayed on the NavigationTreeNode
     */
    public NavigationNode(String value, RootNavigationNode rootNode, ServiceProvider provider) {
        this(value, (GtObject) null, rootNode, provider);
    }

    /**
     * NavigationNode constructor.
     * @param value the String of Text to be displayed on the NavigationTreeNode
     * @param nodeData the GtObject containing the data associated with the node
     */
    public NavigationNode(String value, GtObject nodeData, RootNavigationNode rootNode, ServiceProvider provider) {
        this.value = value;
        this.nodeData = nodeData;
        this.provider = provider;
        this.rootNode = rootNode;
    }

    /**
     * Definitely not allow children.
     */
    public boolean allowsChildren() {
        return false;
    }

    /**
     * Builds one array of actions from several lists of actions.  This is used to build up a complete
     * list of actions available for the given object.  These could be details actions, node actions,
     * etc.
     * 
     * @param actionList the actions to combine.
     *  
     * @return the entire list of actions that can occur.
     */
    public static BasicAction[] buildAllActions(BasicAction[][] actionList) {
        // Null entries count for nothing. For lists of lengths {2, null, 3} the result holds 5
        // actions, in the order given.
        int size = 0;

        for (int i = 0; i < actionList.length; i++) {
            if (actionList[i] != null) {
                size += actionList[i].length;
            }
        }

        // An empty outer array, or one holding only nulls, gives a zero-length array rather than
        // null.
        BasicAction[] result = new BasicAction[size];
        int position = 0;

        for (int i = 0; i < actionList.length; i++) {
            if (actionList[i] != null) {
                // Only the references are copied, so the result holds the same action instances as
                // the input lists.
                System.arraycopy(actionList[i], 0, result, position, actionList[i].length);
                position += actionList[i].length;
            }
        }

        return result;
    }

    /**
     * Builds child nodes for this node.  By default no children are built.
     * 
     * @return all children for this node.
     */
    public NavigationNode[] buildChildren() {
        return (NavigationNode[]) null;
    }

    /**
	 * Compares two nodes.
	 * 
	 * @param obj the object to compare against.
	 * @param parameter parameter used for compare, not used here.
	 */
    public int compareTo(Object obj, Object parameter) {
        // Throws ClassCastException if obj is not a NavigationNode. The result is clamped to -1, 0
        // or 1 for the sorter.
        int cmpResult = Util.compareStringsIgnoreCase(getText(), ((NavigationNode) obj).getText());
        if (cmpResult < 0) {
            return -1;
        } else if (cmpResult > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns an array of BasicAction objects that are enabled when no
     * table row is selected.  If it returns null, no actions are enabled,
     * which is the default behavior.
     * 
     * @return the details actions that can be enabled.
     */
    public BasicAction[] detailsActionsToEnable() {
        return (BasicAction[]) null;
    }

    /**
	 * Places information in the panel to display.
	 * 
	 * @param instance
	 *            A GtObject containing the information to display.
	 */
    public void displayObject(GtObject instance, String tableAttrName, String keyAttrName) {
        // Does nothing until setPanel has been called with a non-null panel.
        if (panel != null) {
            panel.displayObject(instance, tableAttrName, keyAttrName);
        }
    }

    /**
     * Places this node's details instance object in the panel, as the task
     * panel does when the node is selected.
     */
    public void displayObject() {
        displayObject(getDetailsInstanceObject(), null, null);
    }

    /**
     * Set to true if children of this node should be sorted when displayed.
     * 
     * @return true if children should be sorted.
     */
    public boolean doSortChildren() {
        return false;
    }

    /**
     * This method will enable/disable all given actions.
     * 
     * @param enable true if the actions are to be enabled, false if disabled.
     * @param actions the list of actions.
     */
    public void enableDisableActionList(boolean enable, BasicAction[] actions) {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                // Every element must be non-null; a null array is a no-op.
                actions[i].setEnabled(enable);
            }
        }
    }

    /**
     * Gets an icon for the collapsed version of the node.  This method returns the name of the icon,
     * not an icon itself.
     * 
     * @return the name of the icon to use for the collapsed version.
     */
    public String getClosedIcon() {
        return "i_tree_fldrclosed_16";
    }

    /**
     * Get the unique class of a BasicAction that is considered the default action, that is, the action
     * that should be performed if the user double clicks on this node.  If this should be null, there
     * should be no default action.
     * 
     * @return the default action to perform.  By default this should be null.
     */
    public Class getDefaultDetailsActionClass() {
        return (Class) null;
    }

    /**
     * Gets a BasicAction of the given type that is used for an action on the Details pane of this object.
     * 
     * @param classType the class of action to look up.
     * @return the action that is of the proper class.
     */
    public final BasicAction getDetailsAction(Class classType) {
        // Looked up by this node's exact runtime class. A subclass that is not itself listed in
        // the root's getAllNodeClasses finds nothing here.
        return getRootNode().getDetailsActionForNode(getClass(), classType);
    }

    /**
     * Gets all details actions that can occur.
     * 
     * @return all details actions for any NavigationNode access.
     */
    public final BasicAction[] getDetailsActions() {
        // Null when the root registered no details actions for this class. Throws
        // NullPointerException if setupActions has not yet run on the root.
        return getRootNode().getDetailsActionsForNode(getClass());
    }

    /**
     * Gets a list of actions that should be performed on this node.
     * 
     * @return the list of actions that the user can perform, given the
     *  current objects on the display.
     */
    public Class[] getDetailsActionClasses() {
        return (Class[]) null;
    }

    /**
     * Retrieves BasicGtActions to handle this interface.
     * 
     * @return the list of actions to activate.
     */
    public BasicGtAction[] getDetailsGtActions() {
        return (BasicGtAction[]) null;
    }

	/**
	 * For nodes which have no real information
	 * 
	 * @return null
	 */
	public GtObject getDetailsInstanceObject() {
		return (GtObject) null;
	}

    /**
	 * Retrieves the correct meta information for this NavigationNode.  This is
	 * used by the Panel to apply the correct meta.  If the meta has been
	 * dynamically changed or updated, the input reset parameter should be
	 * returned and set to true.
	 * 
	 * @return the Meta information.
	 * @throws Exception
	 *             thrown if there is an error with getting the Meta.
	 */
    public GtObject getDetailsMetaInfo(boolean[] reset) throws Exception {

        // By default the reset flag is left untouched, and the shared static meta is returned.
        return getDetailsMetaInfo();
    }

    /**
     * Retrieves the correct meta information for this NavigationNode.  This is
     * used by the Panel to apply the correct meta.
     * 
     * @return the Meta information.
     * @throws Exception thrown if there is an error with getting the Meta.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        // Built on first use and then reused. The returned object is shared, so changing it
        // changes the panel layout of every node that relies on this default.
        if (metaMessage == null) {
            metaMessage = new GtObject();
            GtAttrList displayDesc = new GtAttrList();
            GtAttrList attrDisplay = new GtAttrList();
            GtAttrList components = new GtAttrList();
            GtAttrList message = new GtAttrList();

            // Produces display_desc / attribute_display / components / msg, a single comment label
            // at position 0,0 that shows the "No information available" text.
            message.addAttr(new GtAttr("xPos", new GtValue(0)));
            message.addAttr(new GtAttr("yPos", new GtValue(0)));
            message.addAttr(new GtAttr("ornament", new GtValue("Comment")));
            message.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
            message.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("No information available"))));

            components.addAttr(new GtAttr("msg", new GtValue(message)));
            attrDisplay.addAttr(new GtAttr("components", new GtValue(components)));
            displayDesc.addAttr(new GtAttr("attribute_display", new GtValue(attrDisplay)));
            metaMessage.addAttr(new GtAttr("display_desc", new GtValue(displayDesc)));
        }

        return metaMessage;
    }

    /**
     * Get the title for the Details pane of this object.  The title should be
     * unique for the object you are displaying.
     * 
     * @return the title to be displayed in the details pane associated with
     *  this object.
     */
    public String getDetailsTitle() {
        return "Node Type (change this!): " + getText();
    }

    /**
     * Returns the ID used for online help.  If no ID was set on this node,
     * the first ID found among its ancestors is used.
     * 
     * @return the help ID associated with this node/object, or -1
     * if none is set.
     */
    public int getHelpID() {
        // An explicit ID on this node wins over anything set on its ancestors.
        if (onlineHelpID != -1) {
            return (onlineHelpID);
        } else {
            NavigationNode parent = null;
            NavigationNode node = this;
            int helpID = -1;

            // parent.getHelpID() itself falls back to that parent's ancestors, so the result is
            // the ID of the nearest ancestor that has one, or -1 if none does. The root's parent
            // is null, which ends the walk.
            while ((parent = node.getParent()) != null) {
                if ((helpID = parent.getHelpID()) != -1) {
                    break;
                }
                node = parent;
            }

            return (helpID);
        }
    }

    /**
     * Sets the onlineHelpID value so an ID can be provided for
     * online help support.
     */

    public void setHelpID(int value) {
        onlineHelpID = value;
    }

    /**
     * Returns the data associated with this node.
     * @return the data associated with this node.
     */
    public GtObject getNodeData() {
        return nodeData;
    }

    /**
     * Gets all node based actions.
     * 
     * @return all node based actions that could occur.
     */
    public final BasicAction[] getNodesActions() {
        // Same lookup rules as getDetailsActions, using the root's node-action table.
        return getRootNode().getNodeActionsForNode(getClass());
    }

    /**
     * Gets the node based actions that should be performed.
     * 
     * @return the node based actions that should be performed.
     */
    public Class[] getNodeActionClasses() {
        return (Class[]) null;
    }

    /**
     * Gets a list of subtasks that should be performed on this node.
     * 
     * @return the list of subtasks that the user can perform, given the
     *  current objects on the display.
     */
    public Class[] getSubtaskActionClasses() {
        return (Class[]) null;
    }

    /**
     * Gets the current name of the node.
     * 
     * @return the node's name.
     */
    public String getNodeName() {
        return value;
    }

    /**
     * Gets a preferencesKey for this node.
     * 
     * @return the simple class name of this NavigationNode.
     */
    public String getPreferencesKey() {
        // "a.b.FooNode" gives "FooNode". A class in the default package has no '.', so lastIndexOf
        // returns -1 and the whole name is kept. A nested class keeps its "Outer$Inner" form.
        String cName = getClass().getName();
        int index = cName.lastIndexOf('.');

        return cName.substring(index + 1);
    }

    /**
     * Gets an icon for the expanded version of the node.  This method returns the name of the icon,
     * not an icon itself.
     * 
     * @return the name of the icon to use for the expanded version.
     */
    public String getOpenIcon() {
        return "i_tree_fldropen_16";
    }

    /**
	 * Gets the panel to display the NavigationNode in.
	 * 
	 * @return the panel.
	 */
    public GtObjectPanel getPanel() {
        return panel;
    }

    /**
	 * Gets the parent of the NavigationNode.
	 * 
	 * @return the Parent NavigationNode
	 */
    public NavigationNode getParent() {
        NavigationNode parent = null;
        // Null for the tree root, and also when the parent's user object is not a NavigationNode.
        DefaultMutableTreeNode treeParent = (DefaultMutableTreeNode) treeNode.getParent();
        if (treeParent != null) {
            Object tmp = treeParent.getUserObject();
            if (tmp instanceof NavigationNode) {
                parent = (NavigationNode) tmp;

            }
        }
        return parent;
    }

    public NavigationNode[] getChildren() {
        // Returns null rather than an empty array when there are no children.
        if (treeNode.getChildCount() == 0) {
            return null;
        } else {
            NavigationNode[] children = new NavigationNode[treeNode.getChildCount()];
            for (int i = 0; i < treeNode.getChildCount(); i++) {
                // Assumes every child's user object is a NavigationNode; any other type throws
                // ClassCastException.
                children[i] = (NavigationNode) ((DefaultMutableTreeNode) treeNode.getChildAt(i)).getUserObject();

            }
            return children;
        }
    }

    /**
	 * Returns the rootNode for this tree.
	 * 
	 * @return the root node for this tree.
	 */
    public RootNavigationNode getRootNode() {
        return rootNode;
    }

    /**
	 * Gets the selection manager.
	 * @return the selection manager of the tree this node belongs to.
	 */
    protected SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public ServiceProvider getServiceProvider() {
        return provider;
    }

    /**
	 * Returns the value used for the tooltip and the default label for the
	 * node.
	 * 
	 * @return the text value.
	 */
    public String getText() {
        // Subclasses that override getText change the tooltip, the label, the sort order in
        // compareTo and the details title.
        return getNodeName();
    }

    /**
	 * Called when informed that the data has been modified.
	 */
    public void hasBeenModified(boolean value, Object obj) {

    }

    /**
     * Set to true if the Details panel should be using the standard toolbar.  If set to false, this
     * node must supply the toolbar information itself.
     * 
     * @return true if the details window has a toolbar.
     */
    public boolean hasDetailsToolbar() {
        return true;
    }

    /**
     * Set to true if the user is allowed to edit the name.
     * 
     * @return true if the user can edit the name; false otherwise.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * Returns whether or not this node is currently expanded in the tree.
     *
     * @return true if the node is expanded.
     */
    public boolean isExpanded() {
        // Requires the selection manager that NavigationTreeNode.initialize installs.
        return selectionManager.isExpanded(treeNode);
    }

    /**
     * Returns whether or not this node is selected.
     * 
     * @return the selection state.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns an array of BasicAction objects that the user can actually
     * perform on this object/node in the tree.  By default these are all
     * node actions returned by getNodesActions().
     * 
     * @return the node actions that can be enabled.
     */
    public BasicAction[] nodeActionsToEnable() {
        return getNodesActions();
    }

    /**
     * This is called when the node is removed from the tree.
     */
    public void nodeDestroyed() {

    }

    public void nodeSelected() {
        selected = true;
    }

    public void nodeDeselected() {
        selected = false;
    }

    public void refresh() {
        selectionManager.refreshNode(treeNode);
    }

    public void resetTree() {
        selectionManager.resetTree();
    }

	public void refreshDetailsPane() {
		selectionManager.refreshNodeDetailsPane(this);
	}

	/**
	 * Sets the data associated with the node.
	 * 
	 * @param data the data to associate with the node.
	 */
    public void setNodeData(GtObject data) {
        nodeData = data;
    }

    /**
     * Allows the NavigationNode to reset its internal information to
     * something new.  A newNode is passed in and the internals of the
     * original node can be reset to reflect the internals of the new
     * node.
     * 
     * @param newNode the node to copy the information from.
     */
    public void resetNodeInformation(NavigationNode newNode) {
        // Only the data is carried over; the text, panel, provider and help ID of this node stay
        // as they are.
        GtObject newData = newNode.getNodeData();

        // Null data from the new node leaves the existing data in place instead of clearing it.
        if (newData != null) {
            setNodeData(newData);
        }
    }

    /**
     * Set the Panel where details will be displayed with the node's data.
     * 
     * @param panel the Panel to set.
     */
    public void setPanel(GtObjectPanel panel) {
        this.panel = panel;
    }

    public void setSelection(String parent, String userObjectName, String[] path) {
        selectionManager.setSelection(parent, userObjectName, path);
    }

    private void setSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    /**
     * Resets the service provider for the node.
     * 
     * @param provider the provider to set.
     */
    public void setServiceProvider(ServiceProvider provider) {
        this.provider = provider;
    }

    /**
     * Sets the value for the label on the NavigationTreeNode
     * @param value String
     */
    public void setText(String value) {
        this.value = value;
    }

    private void setTreeNode(NavigationTreeNode treeNode) {
        this.treeNode = treeNode;
    }

    public void startEditing() {
        selectionManager.startEditing(treeNode);
    }

    /**
     * Gets the selected attribute from the table
     * 
     * @param tableAttrName the name of the table
     * @param keyAttrName the name of the key attribute
     * @return the GtAttr in the table that is currently selected
     */
    public GtAttr getTableSelection(String tableAttrName, String keyAttrName) {
        GtAttr keyAttr = null;
        // Requires a panel to be set. Returns null when the panel has no attribute of that name.
        GtAttr attr = getPanel().getAttr(tableAttrName, true);
        if (attr != null) {
            GtAttrList attributes = null;
            // For a dotted name such as "jobs.rows", the panel attribute is wrapped in a one-entry
            // list. The attribute named "jobs" must be found there, then the first value's
            // attribute list is taken. Next "rows" is found in that list and its first value's
            // list is taken. The key is read from that last list.
            if (tableAttrName.indexOf('.') >= 0) {
                StringTokenizer st = new StringTokenizer(tableAttrName, ".", false);
                attributes = new GtAttrList();
                attributes.addAttr(attr);
                while (st.hasMoreTokens()) {
                    String name = st.nextToken();
                    // Each step uses only valueAt(0), so only the first row at each level is
                    // followed. A missing name at any level throws NullPointerException.
                    attributes = attributes.getAttr(name).getValueList().valueAt(0).getAttrListValue();
                }
            } else {
                attributes = attr.getValueList().valueAt(0).getAttrListValue();
            }
            // Null when the row has no attribute named keyAttrName.
            keyAttr = attributes.getAttr(keyAttrName);
        }
        return keyAttr;
    }

    /**
     * Called when a table row is selected or a table signs on.  Can be
     * overridden to react to the given table.
     * 
     * @param table the table that triggered the call.
     */
    public void tableSignedOn(TableGtAttrDisplay table) {

    }

    public String toString() {
        return getClass().getName() + " " + getText();
    }

    /**
     * Returns the transfer data for the given flavor.
     * 
     * @param flavor the DataFlavor of the Transferable object passed in.
     * @return this node.
     * @throws UnsupportedFlavorException thrown if the DataFlavor is not supported.
     * @throws IOException thrown if there is ever an error reading data from a stream.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Any flavor outside TRANSFER_FLAVORS is rejected before data is returned.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }

        // The node itself is the transfer data, not a copy.
        return this;
    }

    /**
     * Returns the data flavors that this class supports.
     * 
     * @return all supported DataFlavors.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return TRANSFER_FLAVORS;
    }

    /**
     * Checks to see if object can accept any of the TRANSFER_FLAVORS.
     * 
     * @param flavor the flavor to check.
     * @return true if a flavor is supported; false otherwise.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Uses equals, so a flavor matches when it is equal to one listed in TRANSFER_FLAVORS,
        // even if it is a different instance.
        for (int i = 0; i < TRANSFER_FLAVORS.length; i++) {
            if (flavor.equals(TRANSFER_FLAVORS[i])) {
                return true;
            }
        }

        return false;
    }

    public GDragImage getDragImage() {
        return dragImage;
    }

    public void setDragImage(GDragImage image) {
        dragImage = image;
    }

    /**
     * Returns the data to copy for this object.<BR><BR>
     *  
     * By default no data is returned.  This stops all copying.
     * 
     * @return the data to copy.
     */
    public Object copyTransferable() {
        //
        // Override this method:
        //
        return null;
    }

    /**
     * Performs the cutting of this object.  This should not set the data for transfer to the
     * clipboard.  Copying will do that.
     * 
     * @return the data that was cut.
     */
    public Object cutTransferable() {
        //
        // Override this method:
        //
        return null;
    }

    /**
     * Puts the information back in the tree.
     * 
     * @param transferableObject the object to paste.
     */
    public void pasteTransferable(Object transferableObject) {
        //
        // Override this method:
        //

    }

    /**
     * Creates the data from the information that is on the Transferable.
     * 
     * @param data the data to process.
     */
    public void createChildrenFromTransferable(Object data, DataFlavor assignedFlavor, int type) {
        //
        // Transferable Data object is a GTransferable:
        //
        GTransferable gt = (GTransferable) data;
        // Stays null for any drop type other than copy or move, and pasteTransferable then
        // receives null.
        Object obj = null;

        // Copy asks the source for its copy data. Move asks it to cut, which by contract does not
        // put data on the clipboard. data must be a GTransferable or the cast throws.
        if (type == DnDConstants.ACTION_COPY) {
            obj = gt.copyTransferable();
        } else if (type == DnDConstants.ACTION_MOVE) {
            obj = gt.cutTransferable();
        }

        pasteTransferable(obj);
    }

    /**
     * Handles the details actions for this NavigationNode.
     */
    public static class DefaultTableGtAction extends BasicGtAction {
        private final NavigationNode node;

        /**
         * Simple constructor.
         */
        public DefaultTableGtAction(NavigationNode node) {
            super(null, "table_display");
            this.node = node;
        }

        /**
         * Activates a command on actionPerformed.
         */
        public void gtActionPerformed(GtActionEvent e) {
            // Command names are compared exactly and are case-sensitive; other commands are
            // ignored.
            if (e.getCommand().equals("selectionChanged")) {
                BasicAction actions[] = node.getDetailsActions();
                if (actions != null) {
                    // Order matters. Every details action is first enabled only if a row is
                    // selected. With no selection, the ones from detailsActionsToEnable are then
                    // re-enabled, overriding the blanket disable.
                    int selCount = ((TableGtAttrDisplay) e.getSource()).getSelectedRowCount();
                    node.enableDisableActionList((selCount != 0), actions);
                    if (selCount == 0) {
                        node.enableDisableActionList(true, node.detailsActionsToEnable());
                    } else {
                        node.tableSignedOn(((TableGtAttrDisplay) e.getSource()));
                    }
                }
            } else if (e.getCommand().equals("doubleClick")) {
                // A null default class means a double click does nothing.
                Class defaultAction = node.getDefaultDetailsActionClass();
                if (defaultAction != null) {
                    BasicAction action = node.getDetailsAction(defaultAction);
                    // 1001 is ActionEvent.ACTION_PERFORMED. The action is the shared instance
                    // created for this node class by the root's setupActions.
                    action.actionPerformed(new ActionEvent(e.getSource(), 1001, null));
                }
            } else if (e.getCommand().equals("info_signed_on")) {
                // Only table sources are forwarded; a sign-on from any other display is ignored.
                if (e.getSource() instanceof TableGtAttrDisplay) {
                    node.tableSignedOn((TableGtAttrDisplay) e.getSource());
                }
            }
        }
    }

    /**
     * A NavigationTreeNode works with a NavigationNode to make a tree possible.
     *
     */
    public static class NavigationTreeNode extends GTree.GTreeNode {

        /**
         * The user object must be a NavigationNode, because initialize casts it.
         */
        public NavigationTreeNode(GTree.GNodeUserObject userObject, SelectionManager selectionManager) {
            super(userObject);
            initialize(userObject, selectionManager);
        }

        public void initialize(GTree.GNodeUserObject userObject, SelectionManager manager) {
            // After activation the node is linked back to this tree node and given the manager;
            // node methods that use treeNode or selectionManager only work after this.
            activateNode(userObject);
            ((NavigationNode) userObject).setTreeNode(this);
            ((NavigationNode) userObject).setSelectionManager(manager);
        }
    }

}
