package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GTable;
import COM.ralvarex.gwt.components.GTree;
import COM.ralvarex.gwt.components.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Table display that shows its rows as an expandable tree in the name column.
 */
public class TreeTableGtAttrDisplay extends TableGtAttrDisplay {
    /*
     * Constants
     */

    private static final String NAME = "name";
    private static final String TYPE = "node_type";
    private static final String COLON = " : ";

    /**
     * Maps a parent id to its children, sorted by childComparator. Top-level nodes are stored
     * under the root's id. A key with no entry means the node is a leaf.
     */
    private Map<GtValue, SortedSet<UserObject>> childIndexMap; // data model control
    private HashMap<GtValue, String> nodeTooltipMap = null;
    private HashMap<GtValue, Icon> closedIconsMap = null;
    private NodeExpansionListener expansionListener;
    private GtValue idColumn;
    private HashMap<GtValue, Icon> openIconsMap = null;
    private GtValue parentIdColumn;
    private DefaultMutableTreeNode rootNode;
    private UserObject rootUserNode;
    private Color TABLE_CELL_MULTISELECT_COLOR = new Color(79, 106, 143);
    private TreeCellEditor treeCellEditor;
    private RendererTreeModel treeModel;
    private TreeTableCellRenderer tree;
    /**
     * Maps each table row to an index in the attribute's value list, in display order. It must
     * list exactly the tree's visible rows in the same order, because getValueAt, the tooltips and
     * the selection all translate rows through it.
     */
    private List<Integer> visibleRows;  // index correlated
    private int selectedRow; //store the row we need to select for future
    private DefaultChildrenComparator childComparator;
    private TreePath rootNodeTreePath;
    private boolean fireSelectionChangedEvent;

    
    /*
     * Constructors
     */
    
    /**
     * Constructor for TreeTableGtAttrDisplay
     */
    public TreeTableGtAttrDisplay() {
        super();
        this.setExtendedDataMapping(true);
        // The root's index of -1 is never placed in visibleRows. Its id "Root" is the
        // childIndexMap key for the top-level nodes.
        this.rootUserNode = new UserObject(-1, new GtValue("Root"), new GtValue("Root"), null);
        this.rootNode = new DefaultMutableTreeNode(this.rootUserNode);
        this.rootNodeTreePath = new TreePath(this.rootNode);
        this.expansionListener = new NodeExpansionListener();
        this.tree = new TreeTableCellRenderer();
        this.treeCellEditor = new TreeCellEditor(this.tree);
        this.tree.addTreeExpansionListener(this.expansionListener);
        this.childIndexMap = new HashMap<GtValue, SortedSet<UserObject>>();
        this.visibleRows =  new ArrayList<Integer>();
        this.selectedRow = -1;
        this.childComparator = new DefaultChildrenComparator();
    }

    /* overriding table methods */
    
    @Override
    protected boolean isFilteringAllowed() {
        // Filtering is switched off for this display. Which rows show is governed by expansion
        // state through visibleRows.
        return false;
    }

    /*
     * Update child nodes
     */
    private void pathExpanded(TreePath path, boolean checkExpanded, boolean checkVisible) {
        // index is the expanded node's position in visibleRows. Its children go in directly after
        // it.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        UserObject uo = (UserObject) treeNode.getUserObject();
        int index = this.visibleRows.indexOf(uo.getIndex());
            List visiblePaths = new ArrayList();
        getPaths(path, checkExpanded, checkVisible, visiblePaths);
            // The node's children are not built yet, so their rows are taken straight from
            // childIndexMap in sorted order. For example, a node at position 3 with children A and
            // B puts A at 4 and B at 5.
            if (visiblePaths.size() <= 1) { //only the expanded node itself was collected
                TreePath p = path;
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)p.getLastPathComponent();
                    uo = (UserObject) node.getUserObject();
                    SortedSet children = (SortedSet<UserObject>) this.childIndexMap.get(uo.getId());
                    if (children != null) {
                        int nextIndex = index+1;
                        for (UserObject child : (SortedSet<UserObject>) children) {
                            this.visibleRows.add(nextIndex++, child.getIndex());
                        }
                    }
        } else { //expand parent and children
                // Children were built before, so the visible subtree is walked in pre-order. Only
                // rows not already shown are inserted, each one after the previous insertion. This
                // reopens any grandchildren that are still expanded under this node.
                for (TreePath p : (List<TreePath>)visiblePaths) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)p.getLastPathComponent();
                uo = (UserObject) node.getUserObject();
                    if (!this.visibleRows.contains(uo.getIndex())) {
                        this.visibleRows.add(++index, uo.getIndex());
                    }
                }
            }
        }


    /*
     * Update child nodes
     */
    private void pathCollapsed(TreePath path) {
        // Removes the rows of every built descendant, whatever its depth, because a collapsed node
        // hides its whole subtree.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        List<Integer> list = new ArrayList<Integer>();
        findIndicesOfDescendants(treeNode, list);
        //remove all descendants from the visible rows
        this.visibleRows.removeAll(list);
    }

    /**
     * Walks only the DefaultMutableTreeNodes that have actually been built, not the ids in
     * childIndexMap.
     */
    private void findIndicesOfDescendants(DefaultMutableTreeNode node, List<Integer> indices) {
        Enumeration children = node.children();
        if (children != null) {
            while(children.hasMoreElements()) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
                UserObject uo = (UserObject)childNode.getUserObject();
                    indices.add(uo.getIndex());
                findIndicesOfDescendants(childNode, indices);
            }
        }
    }


    /*
     * Tree expansion listener
     */
    class NodeExpansionListener implements TreeExpansionListener {
        public NodeExpansionListener() {}

        /* (non-Javadoc)
         * @see javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.TreeExpansionEvent)
         */
        public void treeCollapsed(TreeExpansionEvent event) {
            TreePath path = event.getPath();
            pathCollapsed(path);
            fireTableDataChanged();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.TreeExpansionListener#treeExpanded(javax.swing.event.TreeExpansionEvent)
         */
        public void treeExpanded(TreeExpansionEvent event) {
            TreePath path = event.getPath();
            pathExpanded(path, false, true);
            fireTableDataChanged();
        }
    }

    class RendererTreeModel extends DefaultTreeModel {
        
        /*
         * Constructor
         */
        RendererTreeModel(DefaultMutableTreeNode topNode) {
            super(topNode);
        }
        
        /**
         * Child tree nodes are built lazily, on first request. A new node is appended only when
         * the requested index equals the number already built, so JTree's in-order requests create
         * the nodes in sorted order. The root's children are built in setValue and read directly.
         */
        public Object getChild(Object parent, int index) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) parent;
            // For any parent other than the root, a missing or empty child set yields null.
            if (treeNode != rootNode) {
                int childCount = treeNode.getChildCount();
                UserObject parentUserObject = (UserObject)treeNode.getUserObject();
                SortedSet set = (SortedSet) childIndexMap.get(parentUserObject.getId());
                if (set == null || set.isEmpty()) {
                    return null;
                } else if (childCount == 0 || childCount == index) {
                    // insert at end only
                    List childUserObjects = new ArrayList(set);
                    UserObject uo = (UserObject) childUserObjects.get(index);
                    int vIndex = (int) uo.getIndex();
                    GtValueList v = getAttr().getValueList();
                    // Returns null rather than a node whose row index lies beyond the current
                    // value list.
                    if (v != null && vIndex >= v.size()) {
                        return null;
                    } else {
                        treeNode.insert(new DefaultMutableTreeNode(uo), index);
                    }
                }
            }
            Object o = treeNode.getChildAt(index);
            return o;
        }

        public int getChildCount(Object parent) {
            int childCount = 0;
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)parent;
            if (treeNode == rootNode ) {
                childCount =  rootNode.getChildCount();
            } else {
                UserObject userNode = (UserObject) treeNode.getUserObject();
                SortedSet children = (SortedSet) childIndexMap.get(userNode.getId());
                if (children != null) {
                   childCount = children.size();
                }
            }
            return childCount;
        }
        
        /**
         * parent is the container node
         * child is the children node
         */
        public int getIndexOfChild(Object parent, Object child) {
            DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)parent;
            DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode)child;
            UserObject parentNode = (UserObject)parentTreeNode.getUserObject();
            UserObject childNode = (UserObject)childTreeNode.getUserObject();
            SortedSet children = (SortedSet)childIndexMap.get(parentNode.getId()) ;
            // Returns the child's position in the parent's sorted set, matched by id and type, or
            // -1 if it is absent.
            return getIndex(children, childNode);
        }

        /**
         * A node is a leaf only when its id has no key in childIndexMap. setValue always creates a
         * key for a top-level node, so top-level nodes keep an expand handle even when they have
         * no children.
         */
        public boolean isLeaf(Object child) {
            boolean isLeaf = false;
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) child;
            if (treeNode != rootNode) {
                UserObject uo = (UserObject)treeNode.getUserObject();
                SortedSet children = (SortedSet)childIndexMap.get(uo.getId());
                if (children == null) {
                    isLeaf = true;
                }
            }
            return isLeaf;
        }
    }

    /* This editor renders the tree widget for the table.  It handles click interception
     * on the table column.
     */
    class TreeCellEditor extends AbstractCellEditor implements TableCellEditor {

        private TreeTableCellRenderer tree;
        
        /*
         * Constructor
         */
        public TreeCellEditor(TreeTableCellRenderer tree) {
            super();
            this.tree = tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        /**
         * Simply return the renderer tree widget
         */
        public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
            return tree;
        }

        /**
         * Intercept the click on the table cell to mirror it to the tree.
         *
         * Clicks on the tree do not request editing, so we want to return
         * false and never allow ourself to start editing.
         */
        public boolean isCellEditable(EventObject e) {
            // The click is moved into the tree's coordinates by subtracting the left edge of cell
            // 0,0. The tree spans the whole table height, so y needs no change. Returning false
            // keeps the table from ever entering edit mode.
            if (e instanceof MouseEvent) {
                MouseEvent me = (MouseEvent)e;
                MouseEvent newME = new MouseEvent(tree,
                                                  me.getID(),
                                                  me.getWhen(),
                                                  me.getModifiers(),
                                                  me.getX() - getCellRect(0,0,true).x,
                                                  me.getY(),
                                                  me.getClickCount(),
                                                  me.isPopupTrigger());
                tree.dispatchEvent(newME);
            }
            return false;
        }
    }

    /*
     * This class renders the nodes of the tree widget
     */
    class TreeNodeRenderer extends DefaultTreeCellRenderer {
        /* 
         * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        public Component getTreeCellRendererComponent(final JTree tree, Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {
            // Clears the tree's own selection fill and border, so only the table's row colours set
            // below show through.
            setBackgroundSelectionColor(null);
            setBackgroundNonSelectionColor(null);
            setBorderSelectionColor(null);
            
            JLabel c;
                c = (JLabel)super.getTreeCellRendererComponent(tree, value,
                                                                   selected, expanded, leaf, row, hasFocus);
                // Use what the DefaultTreeCellRenderer has set up and replace the
                // icon and text for user objects.
                if (value != null && value instanceof DefaultMutableTreeNode) {
                    Object o = ((DefaultMutableTreeNode)value).getUserObject();
                    if ( o instanceof UserObject ) {
                        UserObject userObject = (UserObject) o;
                        GtValue type = userObject.getType();
                        if (expanded) {
                            // A type with no configured icon maps to null, so no icon is drawn.
                            setIcon((Icon)openIconsMap.get(type));
                        } else {
                            setIcon((Icon)closedIconsMap.get(type));
                        }
                        value = (Object)userObject;
                        c.setText(value.toString());
                    }
                }
                if (table != null) {
                    if (table.isRowSelected(row)) {
                        c.setBackground(table.getSelectionBackground());
                        c.setForeground(table.getSelectionForeground());
                    } else {
                        c.setBackground(table.getBackground());
                        c.setForeground(table.getForeground());
                    }
                }
            return c;
        }
    }

    /*
     * This class renders only the currently viewable portion of the tree, by passing through
     * an off sets to the trees graphics object.
     */
    class TreeTableCellRenderer extends GTree implements TableCellRenderer {
        private int visibleRow;

        public TreeTableCellRenderer() {
            super();
            getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            setShowsRootHandles(true);
            setRowHeight(getRowHeight());
            // The root is hidden, so tree row 0 is the first top-level node, matching table row 0.
            setRootVisible(false);
            setCellRenderer(new TreeNodeRenderer());
            setOpaque(true); //makes the whole row selected
            putClientProperty("JTree.lineStyle", "None");
            updateUI();
        }
        
        /* (non-Javadoc)
         * @see java.awt.Component#getGraphics()
         */
        public Graphics getGraphics() {
            // Pass back only the graphics for the table, not the entire tree.
            // The tree contains the whole pie, we just want to show the
            // piece currently visible.
            return table.getGraphics();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            // Set the background colour to the default background colour
            Color bg =  getTableBackground(table,
                                           isSelected,
                                           table.isEnabled(),
                                           (int)row, (int) column);
            setBackground(bg);

            if (isSelected) {
                setForeground(table.getSelectionForeground());
            } else {
                setForeground(table.getForeground());
            }

            // Font
            Font font = table.getFont();
            setFont(font);
            setRowHeight(table.getRowHeight());
            // Remembers which table row is being rendered so that paint can shift to it. This
            // works only because the root is hidden and visibleRows lists rows in the tree's
            // visible order, so tree row r and table row r are the same node.
            visibleRow = row;
            return this;
        }

        /* (non-Javadoc)
         * @see java.awt.Component#paint(java.awt.Graphics)
         */
        public void paint(Graphics g) {
            // Translate the drawing context Y axis to be the current
            // visible row in the table.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        /**
         * The tree is always laid out from y = 0 and as tall as the table, so tree row r sits at
         * the same y as table row r. That lets clicks be forwarded with an unchanged y, and lets
         * paint show one row by shifting only y.
         */
        public void setBounds(int x, int y, int w, int h) {
            int superX = x;
            int superY = 0;
            int superW = w;
            int superH = table.getHeight(); //make the height always bigger
            super.setBounds(superX, superY, superW, superH);
        }
        
        /*
         *  compare two treePath and return a new treePath if matching
         */
        public TreePath getMatchingTreePath(TreePath searchPath) {
            // Returns the first visible row whose node compares equal by name and then id, or null
            // if there is none.
            if (searchPath != null) {
                int row = 0;
                TreePath path = getPathForRow(row);
                while (path != null) {
                    UserObject pathUO = getUserObject(path);
                    UserObject searchUO = getUserObject(searchPath);
                    if (pathUO != null && searchUO != null
                            && childComparator.compare(pathUO, searchUO) == 0) {
                        return path;
                    }
                    row++;
                    path = getPathForRow(row);
                }
            }
            return null;
        }

        
        /**
         * Used to match the path of a previous selection by node name and type.
         * The previously selected treePath must be updated to reflect the row
         * that still reflects the user selection even though the row number
         * may have changed.
         * 
         * @param path
         * @return TreePath matching the new selection
         */
        public TreePath getMatchingPathByName(TreePath path) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treeModel.getRoot();
            // start with first successor
            for (int i = 1; i < path.getPathCount(); i++) { 
                DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode)path.getPathComponent(i);
                UserObject pathuo = (UserObject)pathNode.getUserObject();
                for (int j = 0; j < treeNode.getChildCount(); j++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)treeNode.getChildAt(j);
                    UserObject childuo = (UserObject)child.getUserObject();
                    // Nodes are matched by name and type, not by id. If a level has no match, the
                    // walk stays where it is, so the result is the deepest surviving ancestor, or
                    // the root.
                    if (childuo.pathCompare(pathuo)) {
                        treeNode = child;
                        break;
                    }
                }
            }
            return new TreePath(treeNode.getPath());
        }
        
        
        private UserObject getUserObject(TreePath path) {
            UserObject uo = null;
            if (path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)path.getLastPathComponent();
                uo = (UserObject)dmtn.getUserObject();
            }
            return uo;
        }

    }

    /**
     * This class is responsible for maintaining the table column model
     */    
    class TreeTableGtAttrDisplayColumnModel extends TableGtAttrDisplay.TableGtAttrDisplayColumnModel {
        
        /*
         * Constructor
         */
        public TreeTableGtAttrDisplayColumnModel(TableGtAttrDisplay tableModel, GtValueList displayColumns, GtValueList widths, GtValueList editable, GtValueList checkall) {
            super(tableModel, displayColumns, widths, editable, checkall);            
        }

        /*
         * The name column is always created editable so the tree receives clicks.
         */
        public TableColumn createTableColumn(TableGtAttrDisplay tableModel, String attrName, int width, boolean columnIsEditable, boolean columnIsCheckAll) {
            if (attrName.equals(TreeTableGtAttrDisplay.NAME)) {
                return super.createTableColumn(tableModel, attrName, width, true, columnIsCheckAll);
            } else {
                return super.createTableColumn(tableModel, attrName, width, columnIsEditable, columnIsCheckAll);
            }
        }
        
        
        /**
         * Assign a cell editor on a by-column basis.  Override the name column to use
         * an expanding tree.
         *
         * @param attrName Attribute name of the column
         * @param columnType Type of the column
         * @param attrList Attribute list of the column
         * @param tableModel The table model
         * @return The tree editor for the name column, else the default editor.
         */
        protected TableCellEditor getCellEditor(String attrName, int columnType, GtAttrList attrList,
                                                TableGtAttrDisplay tableModel) {
            if (attrName.equals(TreeTableGtAttrDisplay.NAME)) {
                // Special case: enable tree editing in this column.
                return treeCellEditor;
            }
            else {
                // Default
                return super.getCellEditor(attrName, columnType, attrList, tableModel);

            }
        }

        /**
         * Assign a cell renderer on a by-column basis.  Override the name column to use
         * an expanding tree.
         *
         * @param attrName Attribute name of the column
         * @param columnType Type of the column
         * @param attrList Attribute list of the column
         * @param tableModel The table model
         * @param columnIsEditable True if the column is editable
         * @return The tree widget for the name column, else the default renderer.
         */
        protected TableCellRenderer getCellRenderer(String attrName, int columnType, GtAttrList attrList,
                                                    TableGtAttrDisplay tableModel, boolean columnIsEditable) {
            if (attrName.equals(TreeTableGtAttrDisplay.NAME)) {
                // Special case: render the tree in this column.
                return tree;
            }
            else {
                // Default
                return super.getCellRenderer(attrName, columnType, attrList, tableModel, columnIsEditable);

            }
        }


        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableColumnModel#moveColumn(int, int)
         */
        public void moveColumn(int columnIndex, int newIndex) {
            // Do not move column 0.
            if ((columnIndex != 0) &&
                (newIndex != 0)) {
                super.moveColumn(columnIndex, newIndex);
            }
        }
    }

    /**
     * Tree node data: row index, name, id and node type.
     */
    class UserObject {
        private GtValue id;
        private int index;
        private GtValue name;
        private GtValue type;

        UserObject(int index, GtValue name, GtValue id, GtValue type) {
            this.index = index;
            this.name = name;
            this.id = id;
            this.type = type;
        }

        public GtValue getId() {
            return this.id;
        }

        public int getIndex() {
            return this.index;
        }

        public GtValue getType() {
            return type;
        }
        
        public String getName() {
            return this.name.getStringValue();

        }

        /**
         * Equality uses id and type only, and hashCode matches that. Sorting uses name and id, and
         * pathCompare uses name and type.
         */
        public boolean equals(Object other) {
            if (other instanceof UserObject) {
                return this.id.equals(((UserObject)other).id)
                    && this.type.equals(((UserObject)other).type);
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            return this.id.hashCode() + this.type.hashCode();
        }

        public boolean pathCompare(Object other) {
            if (other instanceof UserObject) {
                return this.name.equals(((UserObject)other).name)
                    && this.type.equals(((UserObject)other).type);
            }
            return false;
        }
        
        public String toString() {
            return getName();
        }
        
        public String toDebugString() {
            return getName() + " [id = " +  getId() + "]";
        }
        
    }

    /*
     *  TreeTable methods
     */

    /**
     * Build the value
     * @param typeInfoList - the atrribute type informations
     */
    public void buildValue(GtAttrList typeInfoList) {
        // id column
        this.idColumn = typeInfoList.getSingleValueForAttr("id_column");
        if ( this.idColumn == null ) {
            // Both id columns are required and are checked before the superclass builds anything.
            throw new IllegalStateException("GTA_ID_COLUMN must be specified for a treetable.");
        }

        // parent id column
        this.parentIdColumn = typeInfoList.getSingleValueForAttr("parent_id_column");
        if ( this.parentIdColumn ==  null) {
            throw new IllegalStateException("GTA_PARENTID_COLUMN must be specified for a treetable.");
        }
        // Call up to super to finish the prep work
        super.buildValue(typeInfoList);
        
        // Node types, used to associate icons and tooltips
        GtValueList types =  typeInfoList.getValueListForAttr("node types");
            
        GtValueList vl = typeInfoList.getValueListForAttr("open images");
        this.openIconsMap = new HashMap<GtValue, Icon>();
        // Icons and tooltips are matched to "node types" by position. Empty entries are skipped,
        // and entries beyond the type list are ignored.
        for (int i = 0; i < vl.size(); i++) {
            String value = vl.valueAt(i).getStringValue();
            if ((!value.equals("")) && (i < types.size())) {
                this.openIconsMap.put(types.valueAt(i),
                                      Util.getImageIcon(TreeTableGtAttrDisplay.class, vl.valueAt(i).getStringValue()));
            } 
        }
            
        vl = typeInfoList.getValueListForAttr("closed images");
        this.closedIconsMap = new HashMap<GtValue, Icon>();
        for (int i = 0; i < vl.size(); i++) {
            String value = vl.valueAt(i).getStringValue();
            if ((!value.equals("")) && (i < types.size())) {
                closedIconsMap.put(types.valueAt(i),
                                   Util.getImageIcon(TreeTableGtAttrDisplay.class, vl.valueAt(i).getStringValue()));
            } 
        }
            
        vl = typeInfoList.getValueListForAttr("node tooltip");
        this.nodeTooltipMap = new HashMap<GtValue, String>();
        for (int i = 0; i < vl.size(); i++) {
            String value = vl.valueAt(i).getStringValue();
            if ((!value.equals("")) && (i < types.size())) {
                this.nodeTooltipMap.put(types.valueAt(i), value);
            }
        }
        // Single selection, so getValue returns at most one row.
        this.selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    protected TableGtAttrDisplay.TableGtAttrDisplayColumnModel createTableGtAttrDisplayColumnModel(TableGtAttrDisplay tableModel, GtValueList displayColumns, GtValueList widths, GtValueList editable, GtValueList checkall ) {
        return new TreeTableGtAttrDisplayColumnModel(tableModel, displayColumns, widths, editable,checkall);
    }

    /**
     * Returns the values of the currently visible rows, in display order.
     */
    @Override
    protected GtValueList getAttrValueList() {
        GtAttr attr = getAttr();
        if (attr != null && attr.getValueList() != null) {
            GtValueList vl = attr.getValueList();
            GtValueList newValueList = new GtValueList();
            // Values are returned in display order, one for each visible row.
            for (Integer index : visibleRows) {
                newValueList.addValue((GtValue)vl.get(index));
            }
            return newValueList;
        }
        return null;
    }


    @Override
    public int getRowCount() {
        return visibleRows.size();
    }

    /** Determine the table cell background color
     * @param table - The parent table
     * @param isSelected - True if the cell is selected
     * @param enabled - True if the table is enabled
     * @param row - Row index of the cell
     * @param column - Column index of the cell
     */
    private Color getTableBackground(JTable table, boolean isSelected,
                                     boolean enabled,
                                     int row, int column) {
        if (enabled && isSelected) {
                // use multi select color if there is more then one row selected and
            // isMouseOverColumn==true, otherwise use the regular selection color
            if ((table.getSelectedRowCount() > 1) && ((GTable)table).isMouseOverColumn(column)) {
                return TABLE_CELL_MULTISELECT_COLOR;
            } else {
                return table.getSelectionBackground();
            }
        }
        Color c = (enabled) ? table.getBackground()
            : UIManager.getColor("control");

        // alternate row color
        if (row % 2 == 1) {
            return UIManager.getColor("Table.gridColor");
        } else {
            return c;
        }
    }

    /**
     * Get the attribute of this table.
     * 
     * Override to return only the first selected value when selectedOnly is set
     */
    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly) {
        if (selectedOnly && this.getAttr() != null) {
            GtAttr attr = new GtAttr();
            attr.setName(this.getName());
            attr.setType(this.getType());
            // The first selected table row is mapped through visibleRows to its value-list index.
            // With nothing selected, the attribute is returned with no values.
            int minIndex = this.selectionModel.getMinSelectionIndex();
            if (this.selectionModel.isSelectedIndex(minIndex)) {
                if (visibleRows.size() > minIndex) {
                    int row = visibleRows.get(minIndex);
                    GtValue value = getRowData(row);
                    if (value != null) {
                        attr.addValue(value);
                    }
                } 
            }
            return attr;
        } else {
            return super.getValue(selectedOnly, getReadOnly);
        }
    }


    /* (non-Javadoc)
     * protected boolean isColumnHideable(TableColumn tc)
     *
     * @see COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay#isColumnHideable(javax.swing.table.TableColumn)
     */
    protected boolean isColumnHideable(TableColumn tc) {
        // The tree column can never be hidden.
        if ((tc != null) && (tc.getIdentifier().equals(NAME))) {
            return false;
        }
        return super.isColumnHideable(tc);
    }

    public void updateTableColumnModel(GtValueList vl, Hashtable<String,GtValue> widths) {
        //  set the column order to always put name first
        if (vl != null) {
            // The name column is moved to the front of the caller's list. The tree must be column
            // 0, which the mouse handlers, tooltips and editor offset all assume.
            String displayName = getDisplayNameFromColumnId(NAME);
            GtValue nameValue = new GtValue(displayName);
            vl.remove(nameValue);
            vl.insertElementAt(nameValue, 0);
        }
        super.updateTableColumnModel(vl, widths);
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int actualRow = visibleRows.get(rowIndex);
        GtValue value = (GtValue) super.getValueAt(actualRow, columnIndex);
        return value;
    }

    /*
     * (non-Javadoc)
     *
     * @see COM.ralvarex.gwt.gtpanel.components.GtTableModel#getToolTipValueList(int, int)
     */
    protected GtValueList getToolTipValueList(int rowIndex, int columnIndex) {
        GtValueList list = null;
            String nodeToolTip = null;
            // Only the tree column has node tooltips.
            if (columnIndex == 0) {
                int actualRow = visibleRows.get(rowIndex);
                if (actualRow != -1) {
                    // The path is taken from the tree's row, which matches the table row because
                    // both follow the same visible order.
                    TreePath path = tree.getPathForRow(rowIndex);
                    if (path != null) {
                        if (path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)path.getLastPathComponent();
                            if (node.getUserObject() instanceof UserObject) {
                                UserObject uo = (UserObject) node.getUserObject();
                                nodeToolTip = (String) nodeTooltipMap.get(uo.getType());
                            }
                        }
                    }
                }
        }

        // if nodeToolTip is not specified, use normal default behavior
        GtValue value = (GtValue) getValueAt(rowIndex, columnIndex);
        if (value != null) {
            if (nodeToolTip != null) {
                // For example, a tooltip of "Folder" with value "docs" gives "Folder : docs".
                value = new GtValue(nodeToolTip + TreeTableGtAttrDisplay.COLON + value.getStringValue());
            }
            list = new GtValueList();
            list.addValue(value);
        }
        return list;
    }


    /**
     * Set the gtAttr value as the data of this display object and rebuild
     * the tree, restoring expanded paths and the selection.
     */
    public void setValue(GtAttr attr) {
        // Selection events are suppressed while the tree is rebuilt, so listeners see only the
        // final selection. processGtActionEvent checks this flag.
        this.fireSelectionChangedEvent = false;
        // The selected row and the expanded paths must be read before the old nodes are removed,
        // because both are looked up through the current tree.
        this.selectedRow = this.selectionModel.getMinSelectionIndex(); // record the selectionIndex before we change the data
        TreePath previousSelectedPath = this.tree.getPathForRow(this.selectedRow);
        //save also the list of expanded paths
        List previousExpandedPaths = new ArrayList();
        // Collects only the paths that are expanded, in pre-order, so that restoreExpandedPaths
        // expands a parent before its children need to be visible.
        getPaths(this.rootNodeTreePath, true, false, previousExpandedPaths);
        this.rootNode.removeAllChildren();
        this.visibleRows.clear(); // clear visible rows for the tree
        this.childIndexMap.clear(); // remove all 

        if (attr != null) {
            GtValueList vl = attr.getValueList();
            if ( vl != null ) {
                if ( !vl.isEmpty() ) { //if vl.isEmpty, don't do anything
                    // Top-level nodes are collected under the root's id. The set is created only
                    // when the value list is non-empty.
                    this.childIndexMap.put(this.rootUserNode.getId(), new TreeSet<UserObject>(this.childComparator));
                    for ( int i = 0; i < vl.size(); i++ ) {
                        GtAttrList al = ((GtValue)vl.get(i)).getAttrListValue();
                        if ( al != null ) {
                            GtValue name = al.findSingleValueForAttr(NAME);
                            GtValue type = al.findSingleValueForAttr(TYPE);
                            GtValue id   = al.findSingleValueForAttr(this.idColumn.getStringValue());
                            GtValue parentId = al.findSingleValueForAttr(this.parentIdColumn.getStringValue());
                            UserObject uo = new UserObject(i, name, id, type);
                            // Rows with no parent id, or with no attribute list, are never added
                            // to the tree.
                            if ( parentId != null ) {
                                // A row whose parent id equals its own id is top-level. It also
                                // gets its own child set, which is why a top-level node is never
                                // treated as a leaf.
                                if ( parentId.equals(id) ) { // put on top level nodes which parent_id=id
                                    if (!this.childIndexMap.containsKey(id) ) {
                                        this.childIndexMap.put(id, new TreeSet<UserObject>(this.childComparator));
                                    }
                                    this.childIndexMap.get(this.rootUserNode.getId()).add(uo);
                                } else { // put on child node 
                                    if ( !this.childIndexMap.containsKey(parentId) ) {
                                        this.childIndexMap.put(parentId, new TreeSet<UserObject>(this.childComparator));
                                    }
                                    this.childIndexMap.get(parentId).add(uo);
                                }
                            }
                        }
                    }

                    // Add the top level nodes to the root and make them visible
                    SortedSet topLevelNodes = this.childIndexMap.get(this.rootUserNode.getId());
                    if ( topLevelNodes != null ) {
                        Iterator iterator =  topLevelNodes.iterator();
                        while ( iterator.hasNext() ) {
                            UserObject uo = (UserObject) iterator.next();
                            DefaultMutableTreeNode node = new DefaultMutableTreeNode(uo);
                            this.rootNode.add(node);
                            this.visibleRows.add(uo.getIndex());
                        }
                    }
                }
            } 
        }
        // A new model is set each time, but it wraps the same rootNode, so the saved root path
        // still equals the new one.
        this.treeModel = new RendererTreeModel(this.rootNode);
        this.tree.setModel(this.treeModel);
        // Perform the super class setDataModel and event wiring...
        super.setValue(attr);
        //restore previously expanded nodes in the tree
        this.restoreExpandedPaths(previousExpandedPaths);
        if (previousSelectedPath != null) { //something was selected before refreshing the table
            // The old path holds removed nodes, so a new path is found by matching name and type
            // at each level.
            previousSelectedPath = this.tree.getMatchingPathByName(previousSelectedPath); //get the corresponding path by comparing names and types.
        }
        this.tree.setSelectionPath(previousSelectedPath); //reselect the path corresponding to the old path as most as possible.
        // With no match, the row is -1 and the table selection is left untouched.
        this.restoreRowSelection(this.tree.getRowForPath(previousSelectedPath));
        this.fireSelectionChangedEvent = true;
    }


    
    protected Object processGtActionEvent(Object source,String command,Object data) {
       if ("selectionChanged".equals(command) && !this.fireSelectionChangedEvent) {
           return null; //do not process
        } else {
            return super.processGtActionEvent(source, command, data);
        }
    }
    

    /**
     * Append the treePaths under parent to the list passed in,
     * optionally only expanded and/or visible ones
     * @param parent
     */
    private void getPaths(TreePath parent, boolean checkExpansion, boolean checkVisibility, List<TreePath> list) {
        if (parent != null) {
            // Traverse children
            if (!checkExpansion || this.tree.isExpanded(parent))   {
                if (parent != null) {
                    if (!checkVisibility || this.tree.isVisible(parent)) {
                        list.add(parent);
                        TreeNode node = (TreeNode) parent.getLastPathComponent();
                        if (node.getChildCount() >= 0) {
                            for (Enumeration e = node.children(); e.hasMoreElements(); ) {
                                TreeNode n = (TreeNode) e.nextElement();
                                TreePath path = parent.pathByAddingChild(n);
                                getPaths(path, checkExpansion, checkVisibility, list);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Iterate through list of TreePaths and restore all expanded
     * paths that match something in the table.
     * 
     * @param oldPaths
     */
    private void restoreExpandedPaths(List<TreePath> oldPaths) {
        if (oldPaths == null) {
            return;
        }
        for (TreePath path : oldPaths) {
            boolean notFound = true;
            if (!path.equals(this.rootNodeTreePath)) { //skip the root node
                Object lastComponent = path.getLastPathComponent();
                if (lastComponent != null) {
                    // Only visible tree rows are searched. This works because parents come before
                    // their children in oldPaths and are expanded first.
                    TreePath currentPath = this.tree.getMatchingTreePath(path);
                    if (currentPath != null) {
                        this.tree.expandPath(currentPath);
                        notFound = false;
                    }
                }
            }
            if (notFound && !path.equals(this.rootNodeTreePath)) {
                System.out.println("Could not restore: " + path);
            }
        }
        this.fireTableDataChanged();
    }

    
    /**
     * @param row
     */
    private void restoreRowSelection(int row) {
        if (row != -1) {
            // Ignores a row past the end of the rebuilt table.
            if (row < table.getRowCount()) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }
    

    /**
     * GetIndex finds the index of a sortedset that an UserObject is stored in
     * @param sortedSet - the sortedset that contain the UserObject
     * @param userObject - the object to be contained in the collection 
     * @return the index of the element in the colletion, or -1 if not found
     */
    private static int getIndex(SortedSet<UserObject> sortedSet, UserObject userObject) {
        int result = 0;
        if (sortedSet != null) {
            for (UserObject entry : sortedSet) {
                if (entry.equals(userObject)) {
                    return result;
                } else {
                    result++;
                }
            }
        }
        return -1;
    }
    


    private static class DefaultChildrenComparator implements Comparator<UserObject> {
        private Collator collator;

        public DefaultChildrenComparator() {
            super();
            this.collator = Collator.getInstance(Locale.getDefault());
            this.collator.setStrength(Collator.TERTIARY);
        }

        /**
         * Orders by locale-collated name, with TERTIARY strength, so case and accent differences
         * count. Ties are broken by id. In a TreeSet, two entries with the same name and id count
         * as one whatever their type.
         */
        public int compare(UserObject uo1, UserObject uo2) {
            int result = 0;
            if ((uo1 != null) && (uo2 != null)) {
                if ((uo1.getName() != null) && (uo2.getName() != null)) {
                    result = collator.compare(uo1.getName(), uo2.getName());
                }

                if ((result == 0) && (uo1.getId() != null) && (uo2.getId() != null)) {
                    result = uo1.getId().compareTo(uo2.getId(), null);
                } 
            }
            return result;
        }
    }
    
    
    
    @Override
    public void mouseClicked(final MouseEvent e) {
        int rowIndex = table.getSelectedRow();

        // Ctrl+Shift+click dumps the selected row and the tree to standard output. With no
        // selection the row is -1, and the lookup throws and is ignored.
        if ("Ctrl+Shift+Button1".equals(MouseEvent.getMouseModifiersText(e.getModifiers()))) {
            try {
                GtValue rowData = getRowData(this.visibleRows.get(rowIndex));
                System.out.println(rowData);
                TreeModel model = tree.getModel();
                System.out.println(getTreeText(model, model.getRoot(), "  "));
            } catch (IndexOutOfBoundsException ex) {
                // ignore an invalid row index
            } 
        }

        int columnIndex = table.getSelectedColumn();
        if (columnIndex == 0) {

            // one click has no effect on the first column
            if (e.getClickCount() == 2) { //only do the jtree selection when double clicked
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if ( path != null) {
                    if (path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                        // Here isLeaf is the tree node's own, which is true for any node whose
                        // child nodes were never built. It is not the model's isLeaf.
                        if ( ((DefaultMutableTreeNode)path.getLastPathComponent()).isLeaf() ) {
                            super.mouseClicked(e);
                        }
                    }
                }
            }
        } else {
            super.mouseClicked(e);
        }
    }

    private static String getTreeText(TreeModel model, Object object, String indent) {
        // build an indented text dump of the tree model
        String myRow = indent + object + "\n";
        if (object instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode)object;
            UserObject uo = (UserObject) tn.getUserObject();
            myRow = indent + uo.toDebugString() + "\n";
        }

        for (int i = 0; i < model.getChildCount(object); i++) {
            // Calling getChild builds any child nodes not yet created, so a dump materialises the
            // whole hierarchy.
            myRow += getTreeText(model, model.getChild(object, i), indent + "  ");
        }
        return myRow;
    }
    
    
    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        int columnIndex = table.getSelectedColumn();
        
        if (columnIndex == 0) {

            // one click has no effect on the first column
            if (e.getClickCount() == 2) {
                
                int rowIndex = table.getSelectedRow();
                // A double click in the tree column is also passed to the tree. The table row
                // selected beforehand is then re-selected.
                tree.processMouseEvent(e);
                table.setRowSelectionInterval(rowIndex, rowIndex);
            }
        }
        else {
            super.mouseReleased(e);
        }
    }



}
