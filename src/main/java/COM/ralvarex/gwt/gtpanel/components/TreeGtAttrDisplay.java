/*
 * Shows a GtAttr's value list as a Swing tree whose nodes wrap attribute lists holding a "name"
 * and, optionally, a "children" attribute. buildValue creates the model and the tree with a hidden
 * root, and reset inserts the attr's top-level entries under that root. treeExpanded walks the
 * attr data along the expanded path, matching entries by name. When the matched entry has a
 * children attribute with no values, it fires a "TreeSelection" action carrying the name path,
 * then inserts whatever children the listeners added. CustomTreeRenderer draws each row as an icon
 * plus possibly multi-line text, coloured by the "color" attribute.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.Util;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 *
 * GT Control panel tree display.
 */
public class TreeGtAttrDisplay extends GtAttrDisplay implements TreeExpansionListener
{
    /**
     * Default constructor.
     */
    public TreeGtAttrDisplay()
    {
	super();
    }

    /**
     * Get the current GtAttr value
     * @return The GtAttr for the current value. This may be null;
     */
    public GtAttr getValue(boolean selectedOnly)
    {
	GtAttr ret = super.getValue(selectedOnly);

	if (ret != null) {
	    String value = null;
	}

	return ret;
    }

    /**
     * Reset to its' initial value.
     */
    public void reset()
    {
	// reset root
	DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
	// Children are removed and the model reloaded before rebuilding, so the tree shows only the
	// current top-level entries; buildValue must have run first to create tree and treeModel.
	root.removeAllChildren();
	treeModel.reload();
	addNodes(root, getAttr().getValueList());
    }
    
    private DefaultTreeModel treeModel;
    private javax.swing.JTree tree;

    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
	DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
	// The true argument makes the model ask each node whether it allows children, so an entry with
	// a "children" attribute shows an expand handle before any children are loaded.
	treeModel = new DefaultTreeModel(root, true);
	tree = new javax.swing.JTree(treeModel);
	tree.setRootVisible(false);
	tree.setShowsRootHandles(true);
	tree.addTreeExpansionListener(this);
	// A row height of 0 lets each row take its renderer's preferred height, so rows with
	// multi-line text grow.
	tree.setRowHeight(0);
	tree.setCellRenderer(new CustomTreeRenderer());

	javax.swing.JScrollPane scroller = new javax.swing.JScrollPane();
	scroller.setViewportView(tree);
	setConstraints(scroller);

	add(scroller);
    }

    public int getDefaultFillValue()
    {
	return GridBagConstraints.BOTH;
    }

    public void addNodes(DefaultMutableTreeNode parent, GtValueList nodes) {
	// Each value must be an attr list with a "name" attribute; node i goes to index i, so parent
	// is expected to have no children yet.
	for (int i = 0; i < nodes.size(); ++i) {
	    GtAttrList al = nodes.valueAt(i).getAttrListValue();
	    al.getSingleValueForAttr("name").getStringValue();
	    GtAttrListTreeNode node = new GtAttrListTreeNode(al);
	    treeModel.insertNodeInto(node, parent, i);
	}
    }

    public void treeExpanded(TreeExpansionEvent e) {
	Object component = e.getPath().getLastPathComponent();
	if (! (component instanceof DefaultMutableTreeNode))
	    return;
	
	// Element 0 of the path is the hidden root, so the walk below starts at index 1.
	Object[] path = e.getPath().getPath();
	GtValueList data = getAttr().getValueList();
	if (data == null)
	    return;
	GtAttrList expanded = null;
	Vector expandedPath = new Vector();
	// Example: expanding B under A gives the path [root, A, B]; A is found among the top-level
	// entries, data switches to A's children, B is found there, expanded becomes B's list, and
	// expandedPath is [A, B].
	for (int i = 1; i < path.length; ++i) {
	    GtAttrList node = (GtAttrList)((GtAttrListTreeNode) path[i]).getUserObject();
	    String currentPath = node.getSingleValueForAttr("name").getStringValue();
	    for (int j = 0; j < data.size(); ++j) {
		GtAttrList al = data.valueAt(j).getAttrListValue();
		String name = al.getSingleValueForAttr("name").getStringValue();
		if (name.equals(currentPath)) {
		    // data moves down one level for the next path element; if no name matches, data stays
		    // at the same level but the name is still appended.
		    data = al.getValueListForAttr("children");
		    if (i == path.length - 1)
			expanded = al;
		    break;
		}
	    }
	    expandedPath.addElement(currentPath);
	}
	if (expanded == null)
	    return;
	GtAttr children = expanded.findAttr("children");
	if (children != null) {
	    // Tell the client to fill in (children) data for the parent with the given path
	    GtValueList vl = children.getValueList();
	    // Only a children attribute that exists but holds no values triggers a request, so
	    // children that are already loaded are not requested again.
	    if (vl == null) {
		// The attribute is read again right after this call, so only children added during the
		// call are inserted here.
		processGtActionEvent(this, "TreeSelection", expandedPath);
		// Now they should have added the children...
		children = expanded.findAttr("children");
		if (children != null) {
		    vl = children.getValueList();
		    if (vl != null) {
			addNodes((DefaultMutableTreeNode) component, children.getValueList());
		    }

		}
	    }
	}
    }

    public void treeCollapsed(TreeExpansionEvent e) {
    }

    /**
     * One renderer instance is reused for every row, so each call sets the text, colours, border
     * and icon again.
     */
    public static class CustomTreeRenderer extends GPanel implements TreeCellRenderer {
	private GLabel rendererIcon;
	private TRJTextArea text;
	private java.awt.Color textSelectionColor = UIManager.getColor("Tree.selectionForeground");
	private java.awt.Color textNonSelectionColor = UIManager.getColor("Tree.textForeground");
	private java.awt.Color backgroundNonSelectionColor = UIManager.getColor("Tree.textBackground");
	private java.awt.Color backgroundSelectionColor = UIManager.getColor("Tree.selectionBackground");
	private java.awt.Color borderSelectionColor = UIManager.getColor("Tree.selectionBorderColor");
	private Icon openIcon = Util.getImageIcon(getClass(), "i_tree_fldropen_16");
	private Icon closedIcon = Util.getImageIcon(getClass(), "i_tree_fldrclosed_16");
	private Insets textInsets = new java.awt.Insets(4, 0, 0, 0);
	
	public CustomTreeRenderer() {
	    super();
	    rendererIcon = new GLabel();
	    rendererIcon.setBackground(backgroundNonSelectionColor);
	    GridBagConstraints c = getConstraints();
	    c.gridx = 1;
	    c.fill = java.awt.GridBagConstraints.NONE;
	    setConstraints(rendererIcon);
	    add(rendererIcon);

	    text = new TRJTextArea();
	    text.setEditable(false);
	    c = getConstraints();
	    c.gridx = 2;
	    c.insets = textInsets;
	    setConstraints(text);
	    add(text);

	    setBackground(backgroundNonSelectionColor);
	    rendererIcon.setText(null);
	}
	
	public java.awt.Component getTreeCellRendererComponent(javax.swing.JTree tree, Object value,
							      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
	    GtAttrList al = null;
	    boolean attention = false;
	    if (value instanceof GtAttrListTreeNode) {
		al = (GtAttrList)((GtAttrListTreeNode) value).getUserObject();
	    }
	    if (al != null) {
		GtValue ec = al.getSingleValueForAttr("color");
		// An "attention" entry uses the selection border colour as its foreground, whether the row
		// is selected or not.
		if (ec != null && ec.getStringValue().equals("attention")) {
		    attention = true;
		}
	    }
	    text.setText(stringValue);
	    if (sel) {
		if (attention) {
		    text.setForeground(borderSelectionColor);
		}
		else {
		    text.setForeground(textSelectionColor);
		}
		text.setBackground(backgroundSelectionColor);
		text.setBorder(BorderFactory.createLineBorder(borderSelectionColor));
	    }
	    else {
		if (attention) {
		    text.setForeground(borderSelectionColor);
		}
		else {
		    text.setForeground(textNonSelectionColor);
		}
		text.setBackground(backgroundNonSelectionColor);
		// An unselected row gets a border in the background colour, so the border size stays the
		// same and the text does not shift when the selection changes.
		text.setBorder(BorderFactory.createLineBorder(backgroundNonSelectionColor));
	    }
	    if (leaf) {
		rendererIcon.setIcon(UIManager.getIcon("Tree.leafIcon"));
	    }
	    else if (expanded) {
		rendererIcon.setIcon(openIcon);
	    }
	    else {
		rendererIcon.setIcon(closedIcon);
	    }
	    
	    // Invalidating makes the layout account for the new text size before the tree paints the
	    // row.
	    invalidate();
	    return this;
	}
	
	/**
	 * Text area whose preferred width fits its longest line.
	 */
	public static class TRJTextArea extends JTextArea {
	    public java.awt.Dimension getPreferredSize() {
		java.awt.Dimension d = super.getPreferredSize();
		String txt = getText();
		// Only multi-line text gets a new width, taken from the line with the most characters plus
		// 4 pixels; StringTokenizer skips empty lines.
		if (txt.indexOf('\n') >= 0) {
		    StringTokenizer st = new StringTokenizer(txt, "\n");
		    int max = 0;
		    String longLine = null;
		    while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.length() > max) {
			    longLine = tok;
			    max = tok.length();
			}
		    }
		    d.width = getFontMetrics(getFont()).stringWidth(longLine) + 4;
		}
		return d;
	    }
	}
    }

    public static class GtAttrListTreeNode extends DefaultMutableTreeNode {

	public GtAttrListTreeNode(Object userObject) {	
	    // A node allows children only when its attr list has a "children" attribute; this ties in
	    // with the model's asksAllowsChildren setting.
	    super(userObject, ((GtAttrList )userObject).getAttr("children") != null);
	}
	/**
	 * The tree gets its row text from toString through convertValueToText, so each row shows the
	 * entry's "name" value.
	 */
	public String toString() {
	    GtAttrList al = (GtAttrList)getUserObject();
	    return al.getSingleValueForAttr("name").getStringValue();
	}
    }

}
