/*
 * Extends a Swing tree so that each node's behaviour (children, editing, dragging, accepting
 * drops) is decided by its user object, and adds in-place editing, drag and drop with a
 * translucent ghost image, and auto-scrolling. A drag starts in GTreeDragSourceListener, which
 * records the dragged, parent and selected paths in static fields of GTree.
 * GTreeDropTargetListener reads those same fields to refuse pointless drops and to restore the
 * selection afterwards. Because the fields are static, every GTree instance shares one drag state,
 * and dragDropEnd must run to clear it. A dropped payload is handed to the target node's user
 * object, which creates the new children.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.gtpanel.components.TreeGtAttrDisplay;
import COM.ralvarex.util.Debug;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GTree extends JTree implements Autoscroll {

	/**
	 * Contract that a node's user object fulfils; the tree consults it for leaf status,
	 * editability, whether a drag may start and whether a drop is accepted, and calls
	 * createChildrenFromTransferable to carry out an accepted drop.
	 */
	public static interface GNodeUserObject extends GTransferable {
	
		//Support for drag and drop
		public static final GDataFlavor[] TRANSFER_FLAVORS = { TREE_FLAVOR };
	
		public boolean allowsChildren();
		public boolean isEditable();
		public boolean allowsDrag();
		public boolean allowsDrop(Transferable t);
		public void createChildrenFromTransferable(Object data, int action) throws Exception;
	}

	/**
	 * Tree node whose user object must be a GNodeUserObject, since the tree later casts it back
	 * for every drag, drop and edit check.
	 */
	public static class GTreeNode extends DefaultMutableTreeNode {

		public GTreeNode(GNodeUserObject userObject) {
			activateNode(userObject);
		}

		/**
		 * Can be called again to swap in a new user object; the allows-children flag is re-read so
		 * leaf status follows the new object.
		 */
		public void activateNode(GNodeUserObject userObject) {
			setUserObject(userObject);
			setAllowsChildren(userObject.allowsChildren());
		}

		/**
		 * The user object itself is the drag payload, so no separate copy is built.
		 */
		protected GTransferable createTransferable() {
			return (GTransferable)getUserObject();
		}
		/**
		 * Leaf status comes from whether children are allowed, not from the child count, so a node
		 * that allows children but has none still shows as a folder.
		 */
		public boolean isLeaf() {
			return !getAllowsChildren();
		}
	}

	/**
	 * Look and feel that only replaces the mouse handler, moving selection from mouse press to
	 * mouse release.
	 */
	public static class GTreeUI extends BasicTreeUI {
	
		public static ComponentUI createUI(JComponent c) {
			return new GTreeUI();
		}
	
		protected MouseListener createMouseListener() {
			return new GMouseHandler();
		}
	
		/**
		 * Holds back the press event and acts on it at release, while painting the pressed row as
		 * selected at once.
		 */
		public class GMouseHandler extends MouseHandler {

			MouseEvent selectionChange = null;
	
			public GMouseHandler() { super(); }
			/**
			 * Any running edit is committed first; if it refuses to stop, null is returned and the
			 * click is ignored.
			 */
			private TreePath getValidTreePath(MouseEvent e) {
				if (tree == null || !tree.isEnabled()) { return null; }
				if (isEditing(tree)) {
					if (!stopEditing(tree)) { return null; }
				}
				return getClosestPathForLocation(tree, e.getX(), e.getY());
			}
			/**
			 * Given the stored press event, this calls the GTree mouseClicked hook, then either
			 * starts editing the path or selects it; clicks below the row's bounds do neither.
			 */
			private void handleSelection(MouseEvent e) {
				if (tree.isRequestFocusEnabled()) { tree.requestFocus(); }
				TreePath path = getValidTreePath(e);
				if (path == null) { return; }
				((GTree)tree).mouseClicked(e);
				Rectangle bounds = getPathBounds(tree, path);
				if (e.getY() > bounds.y + bounds.height) { return; }
				int x = e.getX();
				if (!startEditing(path, e)) { selectPathForEvent(path, e); }
			}
			/**
			 * Clearing selectionChange first means a consumed or off-tree press leaves nothing for
			 * the release to act on.
			 */
			public void mousePressed(MouseEvent e) {
				selectionChange = null;
				if (e.isConsumed()) { return; }
				TreePath path = getValidTreePath(e);
				if (path == null) { return; }
				selectionChange = e;
				Rectangle bounds = getPathBounds(tree, path);
				if (isLocationInExpandControl(path, e.getX(), e.getY())) {
					// check to see if mouse was clicked too deep
					if (e.getY() > bounds.y + bounds.height) { return; }
					else if (SwingUtilities.isLeftMouseButton(e)) {
						// A left click on the expand handle only toggles the node, so the pending
						// selection is dropped.
						selectionChange = null;
						toggleExpandState(path);
					}
				} else if (e.getY() <= bounds.y + bounds.height) {
					// paint the pressed cell as selected right away
					int row = getRowForPath(tree, path);
					// The renderer is asked for the cell in its selected state and painted
					// straight onto the tree's graphics; the selection model is not changed until
					// release.
					JComponent c = (JComponent)getCellRenderer().getTreeCellRendererComponent
						(tree, path.getLastPathComponent(), true, tree.isExpanded(path),
						 isLeaf(row), row, false);
					Graphics g = tree.getGraphics();
					rendererPane.paintComponent(g, c, tree,
						bounds.x, bounds.y, bounds.width, bounds.height, true);
					g.dispose();
				}
			}
			/**
			 * Selection uses the press event, so a row is chosen where the button went down, not
			 * where it came up.
			 */
			public void mouseReleased(MouseEvent e) {
				if (!e.isConsumed() && selectionChange != null) {
					handleSelection(selectionChange);
				}
			}
		}
	}

	/**
	 * Editor that, through createTreeCellEditor, starts editing with one click and only while the
	 * tree has focus.
	 */
	public class GTreeCellEditor extends DefaultTreeCellEditor {

		public GTreeCellEditor(GTree tree, DefaultTreeCellRenderer renderer) {
			super(tree, renderer);
		}
		protected TreeCellEditor createTreeCellEditor() {
			DefaultCellEditor editor = new GCellEditor(new DefaultTextField(UIManager.getBorder("Tree.editorBorder")));
			editor.setClickCountToStart(1);
			return editor;
		}
		/**
		 * Without focus the editing timer is not started, so a click that only focuses the tree
		 * does not also begin an edit.
		 */
		protected boolean shouldStartEditingTimer(EventObject event) {
			if (!tree.hasFocus()) { return false; }
			return super.shouldStartEditingTimer(event);
		}

		/**
		 * Text editor that commits the edit when focus leaves the field and cancels it on Escape.
		 */
		public class GCellEditor extends DefaultCellEditor implements FocusListener, KeyListener {

			public GCellEditor(JTextField textField) {
				super(textField);
				editorComponent.addFocusListener(this);
				editorComponent.addKeyListener(this);
			}
			public void focusGained(FocusEvent e) { }
			public void focusLost(FocusEvent e) { stopCellEditing(); }
			public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { cancelCellEditing(); } }
			public void keyReleased(KeyEvent e) { }
			public void keyTyped(KeyEvent e) { }
		}
	}

	/**
	 * Drop side of drag and drop: highlights the node under the cursor, expands it after a hover,
	 * and passes an accepted drop to that node's user object.
	 */
	public static class GTreeDropTargetListener implements DropTargetListener {

		// declared as private so they can't be accessed by anything other than outer class
		private GTree targetTree = null;
		private DropTarget	target = null;
		private GTreeNode dropNode = null;
		private Point lastLocation = null;
		private boolean dropAllowed = false;
		/**
		 * One-shot timer, restarted for each new node under the cursor, that expands lastPath if
		 * the cursor stays on it for 1000 ms.
		 */
		private Timer timerExpand;

		public GTreeDropTargetListener(GTree tree) {
			targetTree = tree;
			// Creating the DropTarget registers this listener on the tree; enableDrop(false) later
			// detaches it through this field.
			target = new DropTarget(targetTree, this);
			timerExpand = new Timer(1000, new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					if (!targetTree.isExpanded(lastPath)) { targetTree.expandPath(lastPath); }
				 } } );
			timerExpand.setRepeats(false);
		}
		/**
		 * Shared check for drag and drop events: the action must be copy or move, some flavor must
		 * be supported, and the node under the point must accept the payload. On a real drop the
		 * accepted node is kept in dropNode for drop to use.
		 */
		private boolean isDropAllowed(DropTargetEvent eDropTarget, boolean isDrop) {
			int dropAction = 0;
			Point dropLocation = null;
			DataFlavor[] flavors = null;
			Transferable t = null;
			if (isDrop) {
				dropAction = ((DropTargetDropEvent)eDropTarget).getDropAction();
				dropLocation = ((DropTargetDropEvent)eDropTarget).getLocation();
				flavors = ((DropTargetDropEvent)eDropTarget).getCurrentDataFlavors();
				t = ((DropTargetDropEvent)eDropTarget).getTransferable();
			} else {
				dropAction = ((DropTargetDragEvent)eDropTarget).getDropAction();
				dropLocation = ((DropTargetDragEvent)eDropTarget).getLocation();
				flavors = ((DropTargetDragEvent)eDropTarget).getCurrentDataFlavors();
				t = ((DropTargetDragEvent)eDropTarget).getTransferable();
			}
			// Make sure that the drop proposed action is compatible with drag source
			if ((dropAction & (DnDConstants.ACTION_COPY_OR_MOVE)) == 0) { return false; }
			// Make sure that data flavor is supported
			if (!isSupportedFlavor(flavors)) { return false; }
			// Make sure that the drop node accepts the drop
			TreePath path = targetTree.getClosestPathForLocation(dropLocation.x, dropLocation.y);
			// Dropping onto the dragged node itself or onto its current parent is refused; when no
			// drag source path was recorded, the originally selected node is refused instead.
			if (path.equals(sourcePath)) { return false; }
			if (path.equals(parentPath)) { return false; }
			if (sourcePath == null) {
				if (path.equals(selectPath)) { return false; }
			}
			GTreeNode node = (GTreeNode)path.getLastPathComponent();
			GNodeUserObject userObject = (GNodeUserObject)node.getUserObject();
			if (userObject != null && userObject.allowsDrop(t)) {
				if (isDrop) { dropNode = node; }
			} else { return false; }
			return true;
		}
		/**
		 * True while a hover target is recorded, that is between dragEnter and dragExit or the end
		 * of the drop.
		 */
		boolean isDropSelection() {
			if (lastPath != null) {
				return true;
			}
			return false;
		}
		/**
		 * Matches when any offered flavor equals any entry of GTransferable.flavors; an empty
		 * array gives false.
		 */
		private boolean isSupportedFlavor(DataFlavor[] flavors) {
			for (int i = 0; i < flavors.length; i++) {
				for (int j = 0; j < GTransferable.flavors.length; j++) {
					if (flavors[i].equals(GTransferable.flavors[j])) { return true; }
				}
			}
			return false;
		}
		/**
		 * Discontiguous mode lets the hover highlight be added beside the real selection, which is
		 * saved in selectPath the first time so it can be restored.
		 */
		public void dragEnter(DropTargetDragEvent eDropTargetDrag) {
			targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			if (selectPath == null) { selectPath = targetTree.getSelectionPath(); }
			// Check to see if drop is allowed
			if (isDropAllowed(eDropTargetDrag, false)) { eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction()); }
			else { eDropTargetDrag.rejectDrag(); }
			// Check to see what drop node is under the drager
			Point p = eDropTargetDrag.getLocation();
			TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);
			if (!path.equals(lastPath)) {
				lastPath = path;
				targetTree.addSelectionPath(lastPath);
				timerExpand.restart();
			}
		}
		/**
		 * dragOver fires repeatedly; when the point has not moved, the cached dropAllowed answer
		 * is reused instead of running isDropAllowed again.
		 */
		public void dragOver(DropTargetDragEvent eDropTargetDrag) {
			// Detect that the mouse hasn't moved
			Point p = eDropTargetDrag.getLocation();
			if (p.equals(lastLocation)) {
				if (dropAllowed) { eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction()); }
				else { eDropTargetDrag.rejectDrag(); }
				return;
			} else { lastLocation = p; }
			// Check to see if drop is allowed
			dropAllowed = isDropAllowed(eDropTargetDrag, false);
			if (dropAllowed) { eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction()); }
			else { eDropTargetDrag.rejectDrag(); }
			// Check to see what drop node is under the drager
			TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);
			// When the cursor reaches a new node, the highlight moves and the expand timer
			// restarts, so only a node hovered for a full second is expanded.
			if (!path.equals(lastPath)) {
				// Only unselect the path if it's not the original selection
				if (!lastPath.equals(selectPath)) { targetTree.removeSelectionPath(lastPath); }
				lastPath = path;
				targetTree.addSelectionPath(lastPath);
				timerExpand.restart();
			}
		}
		/**
		 * Re-runs the same check when the user changes the action, for example with a modifier
		 * key, because a copy and a move may be judged differently.
		 */
		public void dropActionChanged(DropTargetDragEvent eDropTargetDrag) {
			if (isDropAllowed(eDropTargetDrag, false)) { eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction()); }
			else { eDropTargetDrag.rejectDrag(); }
		}
		/**
		 * Removes the hover highlight unless it is the original selection, then puts back single
		 * selection and the saved path.
		 */
		public void dragExit(DropTargetEvent eDropTarget) {
			if (!lastPath.equals(selectPath)) { targetTree.removeSelectionPath(lastPath); }
			lastPath = null;
			targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			targetTree.setSelectionPath(selectPath);
			selectPath = null;
		}
		/**
		 * Checks the drop again with isDrop true so dropNode is set, then asks that node's user
		 * object to build children from the payload; any exception is logged and reported as a
		 * failed drop.
		 */
		public void drop(DropTargetDropEvent eDropTargetDrop) { 
			timerExpand.stop();
			GLayeredPane layeredPane = targetTree.getLayeredPane();
			// The ghost is removed and the timer stopped before the check, so both also happen
			// when the drop is rejected. A tree without a layered pane shows no ghost.
			if (layeredPane != null) { layeredPane.removeGhost(); }
			if (!lastPath.equals(selectPath)) { targetTree.removeSelectionPath(lastPath); }
			// Check to see that the drop is still allowed
			if (!isDropAllowed(eDropTargetDrop, true)) {
				eDropTargetDrop.rejectDrop();
				lastPath = null;
				targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				targetTree.setSelectionPath(selectPath);
				selectPath = null;
				return;
			}
			int action = eDropTargetDrop.getDropAction();
			try {
			// Accept the drop
				eDropTargetDrop.acceptDrop(action);
			// Get the transferable
				Transferable t = eDropTargetDrop.getTransferable();
			// Create all children
				GNodeUserObject parentObject = (GNodeUserObject)(dropNode.getUserObject());
				parentObject.createChildrenFromTransferable(t, action);
				eDropTargetDrop.dropComplete(true);
			} catch (Exception e) {
				Debug.println(e);
				eDropTargetDrop.dropComplete(false);
			}
			// Selection is restored the same way whether the drop succeeded or threw.
			lastPath = null;
			targetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			targetTree.setSelectionPath(selectPath);
			final TreePath update = selectPath;
			selectPath = null;
			// The selection event is queued on the event thread, so it reaches listeners after
			// this drop handler returns; the restored path is given as both the old and the new
			// lead.
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() {
					targetTree.fireValueChanged(new TreeSelectionEvent(targetTree, update, true, null, update));
			} } );
		}	
	}

	/**
	 * Drag side of drag and drop: decides whether a press may start a drag, records the shared
	 * paths, builds the ghost image and clears all of it when the drag ends.
	 */
	public static class GTreeDragSourceListener implements DragGestureListener, DragSourceListener {

		private static Color fgSelColor = UIManager.getColor("Tree.selectionForeground"); 
		private static Color bgSelColor = UIManager.getColor("Tree.selectionBackground"); 
		// declared as private so they can't be accessed by anything other than outer class
		private GTree sourceTree = null;
		/**
		 * Kept so enableDrag(false) can detach the recognizer from the tree.
		 */
		private DragGestureRecognizer recognizer;
		// need a reference to the GLayeredPane to do the ghosting of the drag object
		private GLayeredPane layeredPane;

		public GTreeDragSourceListener(GTree tree, int actions) {
			sourceTree = tree;
			GDragSource source = new GDragSource();
			// The recognizer calls dragGestureRecognized when it sees a drag gesture on the tree,
			// limited to the given actions.
			recognizer = source.createDefaultDragGestureRecognizer(sourceTree, actions, this);
		}
		/**
		 * Returns without dragging when the press is off a node, on a node too close to the root,
		 * or on a node whose user object forbids dragging.
		 */
		public void dragGestureRecognized(DragGestureEvent eDragGesture) {
			// Get the drag point
			Point originPoint = eDragGesture.getDragOrigin();
			// Make sure that a mouse down occurred over a drag node
			TreePath path = sourceTree.getPathForLocation(originPoint.x, originPoint.y);
			if (path == null) { return; }
			// Never drag the root, nor its direct children when the root is hidden
			int pathCount = path.getPathCount();
			// Path counts include the root: with the root hidden, a top-level row has count 2 and
			// is refused while its child has count 3; with the root shown, only the root itself,
			// count 1, is refused.
			if (!sourceTree.isRootVisible() && pathCount < 3) { return; }
			if (sourceTree.isRootVisible() && pathCount < 2) { return; }
			if (path.getPathCount() <= 1) { return; }
			// Make sure that a drag is supported from node
			GTreeNode dragNode = (GTreeNode) path.getLastPathComponent();
			GNodeUserObject userObject = (GNodeUserObject)dragNode.getUserObject();
			if (!userObject.allowsDrag()) { return; }
			// Save the tree state
			sourcePath = path;
			parentPath = sourcePath.getParentPath();
			selectPath = sourceTree.getSelectionPath();
			// Build a ghost image
			Rectangle itemRect = sourceTree.getPathBounds(path);
			// Offset of the grab point inside the row: a press at (50,30) on a row at (20,24)
			// gives (30,6), so the ghost stays under the same spot of the cursor.
			Point imageOffset = new Point(originPoint.x - itemRect.x, originPoint.y - itemRect.y);
			JComponent label = (JComponent) sourceTree.getCellRenderer().getTreeCellRendererComponent
				(sourceTree, path.getLastPathComponent(), true, sourceTree.isExpanded(path), 
				 sourceTree.getModel().isLeaf(path.getLastPathComponent()), 0, false);
			label.setSize((int)itemRect.getWidth(), (int)itemRect.getHeight());
			BufferedImage ghostImage = new BufferedImage
				((int)itemRect.getWidth(), (int)itemRect.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = ghostImage.createGraphics();
			// Painting at 0.65 alpha into a premultiplied ARGB image makes the ghost see-through.
			g2.setComposite(AlphaComposite.getInstance((AlphaComposite.SRC_OVER), 0.65f));
			label.paint(g2);
			g2.dispose();
			// Setup the Transferable object
			GTransferable gt = dragNode.createTransferable();
			// Begin the drag
			eDragGesture.startDrag(null, gt, this); // Start the drag using the DragSource default cursor 
			// The drag starts whether or not a layered pane exists; without one, no ghost is
			// shown.
			layeredPane = sourceTree.getLayeredPane();
			if (layeredPane == null) { return; }
			ImageIcon image = new ImageIcon(ghostImage);
			JLabel ghostLabel = new JLabel(image);
			ghostLabel.setLocation(SwingUtilities.convertPoint(sourceTree, itemRect.getLocation(), layeredPane));
			ghostLabel.setSize(image.getIconWidth(), image.getIconHeight());
			layeredPane.addGhost(ghostLabel, imageOffset);
			// The layered pane then follows drag motion events to move the ghost.
			eDragGesture.getDragSource().addDragSourceMotionListener(layeredPane);
		}
		public void dragEnter(DragSourceDragEvent eDragSourceDrag) { }
		public void dragOver(DragSourceDragEvent eDragSourceDrag) {}
		public void dropActionChanged(DragSourceDragEvent eDragSourceDrag) {}
		public void dragExit(DragSourceEvent eDragSource) {}
		/**
		 * Runs once the drag finishes, whether or not it ended in a drop, and clears the shared
		 * static state so the next drag starts fresh.
		 */
		public void dragDropEnd(DragSourceDropEvent eDragSourceDrop) { 
			sourcePath = null;
			parentPath = null;
			lastPath = null;
			selectPath = null;
			if (layeredPane == null) { return; }
			layeredPane.removeGhost();
			eDragSourceDrop.getDragSourceContext().getDragSource().removeDragSourceMotionListener(layeredPane);
		}
	}

	//Needed for auto scrolling support
	private static final int AUTOSCROLL_MARGIN = 12; 
	/**
	 * One shared Insets object is refilled on every getAutoscrollInsets call.
	 */
	private static Insets autoscrollInsets = new Insets(0,0,0,0);

	//Needed for DnD support
	private static TreePath sourcePath = null;
	private static TreePath parentPath = null;
	private static TreePath selectPath = null;
	private static TreePath lastPath = null;

	private GTreeDragSourceListener dragListener = null;
	private GTreeDropTargetListener dropListener = null;
	private boolean dragInProgress = false;
	/**
	 * Width of a tri-state check box, used by processMouseEvent as the width of the click area
	 * that sits at the start of each row.
	 */
	private int checkBoxWidth = new GTristateCheckBox().getPreferredSize().width;
	public GTree() { 
		super();
		// When editing is interrupted, for example by a selection change, the edit is committed
		// rather than cancelled.
		this.setInvokesStopCellEditing(true);
	}
	/**
	 * This constructor also forces single selection and binds Ctrl+C and Ctrl+V to "none", which
	 * turns off the tree's default copy and paste key actions.
	 */
	public GTree(TreeModel newModel) {
		super(newModel);
		this.setInvokesStopCellEditing(true);
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		KeyStroke controlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
		KeyStroke controlV = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		this.getInputMap().put(controlC, "none");
		this.getInputMap().put(controlV, "none");
	}
	/**
	 * Enabling creates a listener only if none exists, so calling it twice keeps the first
	 * actions; disabling detaches the recognizer from the tree.
	 */
	public void enableDrag(boolean enabled, int actions) {
		if (enabled) {
			if (dragListener == null) {
				dragListener = new GTreeDragSourceListener(this, actions);
			}
		} else {
			if (dragListener != null) { dragListener.recognizer.setComponent(null); }
			dragListener = null;
		}
	}
	/**
	 * Works like enableDrag: a second enable keeps the existing listener, and disabling detaches
	 * the DropTarget from the tree.
	 */
	public void enableDrop(boolean enabled) {
		if (enabled) {
			if (dropListener == null) { dropListener = new GTreeDropTargetListener(this); }
		} else {
			if (dropListener != null) { dropListener.target.setComponent(null); }
			dropListener = null;
		}
	}
	public boolean isDropSelection() {
		if (dropListener == null) { return false; }
		return dropListener.isDropSelection();
	}
	// Layered pane that shows the drag ghost image; none by default
	protected GLayeredPane getLayeredPane() {
		return null;
	}
	public boolean isDragInProgress() { return dragInProgress; }
	/**
	 * On a check-box tree, a double click whose x lies within checkBoxWidth of the selected row's
	 * left edge is dropped entirely, so toggling the box twice does not reach the tree.
	 */
	public void processMouseEvent(MouseEvent e) {
		if (e.getSource() instanceof TreeGtAttrDisplay.TreeWithCheckbox && e.getClickCount() == 2) {
			TreeGtAttrDisplay.TreeWithCheckbox tree = (TreeGtAttrDisplay.TreeWithCheckbox) e.getSource();
			int xPos = e.getX();
			if (tree.getSelectionPath() != null &&
				xPos > tree.getPathBounds(tree.getSelectionPath()).x && 
				xPos < tree.getPathBounds(tree.getSelectionPath()).x + checkBoxWidth)
				return;
		}
		// dragInProgress becomes true on any press and on every drag motion, and false again on
		// release, exit or click.
		switch (e.getID()) {
			case MouseEvent.MOUSE_RELEASED:
			case MouseEvent.MOUSE_EXITED:
			case MouseEvent.MOUSE_CLICKED:
				dragInProgress = false;
				break;
			case MouseEvent.MOUSE_PRESSED:
				dragInProgress = true;
				break;
			default:
				break;
		}
		super.processMouseEvent(e);
	}
	protected void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			dragInProgress = true;
		}
		super.processMouseMotionEvent(e);
	}
	/**
	 * Hook called by the mouse handler before a click selects or edits; it does nothing here, so
	 * subclasses override it.
	 */
	public void mouseClicked(MouseEvent me) { }
	/**
	 * Keeps the custom UI after look-and-feel changes, which would otherwise put back the standard
	 * tree UI.
	 */
	public void updateUI() { setUI(GTreeUI.createUI(this)); }
	/**
	 * Editability is decided by the node's user object.
	 */
	public boolean isPathEditable(TreePath path) {
		GTreeNode node = (GTreeNode)path.getLastPathComponent();
		GNodeUserObject userObject = (GNodeUserObject)node.getUserObject();
		return userObject.isEditable();
	}
	// Implementation of Autoscroll interface
	public void autoscroll(Point p) {
		int nRow = getRowForLocation(p.x, p.y);
		if (nRow < 0) { return; }
		Rectangle outerRect = getBounds();
		// outerRect.y is negative when the tree is scrolled, so this measures p from the visible
		// top: with y at -100 and p.y at 108 the sum is 8, inside the 12-pixel margin, so the tree
		// scrolls up.
		if (p.y + outerRect.y <= AUTOSCROLL_MARGIN) {
			// Needs to scroll up
			nRow = nRow < 1 ? 0 : nRow - 1;
		} else {
			// Needs to scroll down
			nRow = nRow < (getRowCount() - 1) ? nRow + 1 : nRow;
		}
		scrollRowToVisible(nRow);
	}
	/**
	 * Returns the distance from each tree edge to 12 pixels inside the parent's visible area: with
	 * the tree at y -100 and the parent at y 0, top is 0 + 100 + 12 = 112.
	 */
	public Insets getAutoscrollInsets() 
	{
	    Rectangle outerRect = getBounds();
	    Rectangle innerRect = getParent().getBounds();
	    autoscrollInsets.top = innerRect.y - outerRect.y + AUTOSCROLL_MARGIN;
	    autoscrollInsets.left = innerRect.x - outerRect.x + AUTOSCROLL_MARGIN;
	    autoscrollInsets.bottom = outerRect.height - innerRect.height - innerRect.y + outerRect.y + AUTOSCROLL_MARGIN;
	    autoscrollInsets.right = outerRect.width - innerRect.width - innerRect.x + outerRect.x + AUTOSCROLL_MARGIN;
	    return autoscrollInsets;
	} 
}
