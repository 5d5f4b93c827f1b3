package COM.ralvarex.gwt.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class GTree extends JTree implements Autoscroll, ClipboardOwner {
    private static final int AUTOSCROLL_MARGIN = 12;
    private static Insets autoscrollInsets = new Insets(0, 0, 0, 0);
    /**
     * These paths are static, so every GTree shares them. A drag started in one tree is checked
     * against the same sourcePath and parentPath when it is dropped on another tree.
     */
    private static TreePath sourcePath = null;
    private static TreePath parentPath = null;
    private static TreePath selectPath = null;
    private static TreePath lastPath = null;
    private GTreeDragSourceListener dragListener = null;
    private GTreeDropTargetListener dropListener = null;
    private boolean dragInProgress = false;

    /**
     * This is static and shared by all trees. The source creates it, each drop target's dragEnter
     * replaces it, and eraseDragImage reads it.
     */
    static GDragImage dragImage = null;

    public GTree() {
        super();

        // This commits an edit when the user clicks elsewhere. GMouseHandler stops editing before
        // it resolves a click.
        setInvokesStopCellEditing(true);
    }

    public GTree(TreeModel newModel) {
        super(newModel);

        setInvokesStopCellEditing(true);
    }

    public void enableDrag(boolean enabled, int action) {
        if (enabled) {
            // A second enable call while a listener exists keeps the original action.
            if (dragListener == null)
                dragListener = new GTreeDragSourceListener(this, action);
        } else {
            if (dragListener != null)
                dragListener.recognizer.setComponent(null);
            dragListener = null;
        }
    }

    public void enableDrop(boolean enabled) {
        if (enabled) {
            if (dropListener == null)
                dropListener = new GTreeDropTargetListener(this);
        } else {
            if (dropListener != null)
                dropListener.target.setComponent(null);
            dropListener = null;
        }
    }

    /**
     * dragImage must not be null. Callers check it first. Each ghost's last recorded rectangle is
     * repainted to erase it.
     */
    public void eraseDragImage() {
        for (int i = 0; i < dragImage.getImageCount(); i++) {
            paintImmediately(dragImage.getImageRectangle(i).getBounds());
        }
    }

    TreePath getLastPath() {
        return lastPath;
    }

    public boolean isDragInProgress() {
        return dragInProgress;
    }

    /**
     * dragInProgress is true from any press until a click, release or exit. It does not mean that
     * a DnD drag has begun.
     */
    public void processMouseEvent(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            dragInProgress = true;
            break;
        case MouseEvent.MOUSE_CLICKED:
        case MouseEvent.MOUSE_RELEASED:
        case MouseEvent.MOUSE_EXITED:
            dragInProgress = false;
            break;
        default:
            break;
        }

        super.processMouseEvent(e);
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            dragInProgress = true;

        super.processMouseMotionEvent(e);
    }

    void setLastPath(TreePath path) {
        lastPath = path;
    }

    public void updateUI() {
        // This installs GTreeUI on every look-and-feel change, so the deferred-selection mouse
        // handler survives.
        setUI(GTreeUI.createUI(this));
    }

    public void autoscroll(Point location) {
        int nRow = getRowForLocation(location.x, location.y);
        if (nRow >= 0) {
            Rectangle outerRect = getBounds();
            // location is in tree coordinates, and the tree's y is negative when it is scrolled.
            // Adding them gives the distance from the visible top. For example, with the tree at
            // y=-100 and the pointer at y=105, 5 <= 12, so the view scrolls up one row.
            if (location.y + outerRect.y <= GTree.AUTOSCROLL_MARGIN) {
                // Need to scroll up.
                if (nRow < 1)
                    nRow = 0;
                else
                    nRow--;
            } else {
                // Need to scroll down.
                if (nRow < (getRowCount() - 1))
                    nRow++;
            }

            scrollRowToVisible(nRow);
        }
    }

    public Insets getAutoscrollInsets() {
        Rectangle outerRect = getBounds();
        Rectangle innerRect = getParent().getBounds();
        // This fills and returns one static Insets, which is overwritten on every call.
        // getParent() must not be null. For example, with the tree at y=-100, height 500, and the
        // parent at y=0, height 200: top = 112 and bottom = 212. This leaves a 12-pixel trigger
        // band at each visible edge.
        autoscrollInsets.top = (innerRect.y - outerRect.y) + GTree.AUTOSCROLL_MARGIN;
        autoscrollInsets.left = (innerRect.x - outerRect.x) + GTree.AUTOSCROLL_MARGIN;
        autoscrollInsets.bottom = ((outerRect.height - innerRect.height) - innerRect.y + outerRect.y) + GTree.AUTOSCROLL_MARGIN;
        autoscrollInsets.right = ((outerRect.width - innerRect.width) - innerRect.x + outerRect.x) + GTree.AUTOSCROLL_MARGIN;
        return autoscrollInsets;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    public static class GTreeDragSourceListener implements DragGestureListener, DragSourceListener {
        private static Color fgSelColor = UIManager.getColor("Tree.selectionForeground");
        private static Color bgSelColor = UIManager.getColor("Tree.selectionBackground");

        private GTree sourceTree = null;
        private DragGestureRecognizer recognizer = null;

        public GTreeDragSourceListener(GTree sourceTree, int action) {
            this.sourceTree = sourceTree;

            GDragSource dragSource = new GDragSource();
            recognizer = dragSource.createDefaultDragGestureRecognizer(this.sourceTree, action, this);
        }

        public void dragGestureRecognized(DragGestureEvent eDragGesture) {
            Point originPoint = eDragGesture.getDragOrigin();

            // Determine the node to drag.
            TreePath path = sourceTree.getPathForLocation(originPoint.x, originPoint.y);
            if (path == null)
                return;

            // Do not allow the top-level nodes to be dragged.
            int pathCount = path.getPathCount();
            // With a hidden root, paths shorter than 3 (the root and its direct children) cannot
            // be dragged. With a visible root, only the root (length 1) is refused.
            if (((!sourceTree.isRootVisible()) && (pathCount < 3)) || ((sourceTree.isRootVisible()) && (pathCount < 2)))
                return;

            // Can not drag the root node.
            if (path.getPathCount() <= 1)
                return;

            // Keep track of selection paths, used for "move" action.
            sourcePath = path;
            parentPath = sourcePath.getParentPath();
            selectPath = sourceTree.getSelectionPath();

            // The cell renderer must return a JLabel. The node is rendered as selected with row 0,
            // whatever its real row is.
            Rectangle itemRect = sourceTree.getPathBounds(path);
            // This is the offset from the node's top-left corner to the press point, so the ghost
            // keeps its place under the pointer. For example, a node at (20,40) pressed at (35,48)
            // gives (15,8).
            Point imageOffset = new Point((int) (originPoint.x - itemRect.x), (int) (originPoint.y - itemRect.y));

            // Create the ghost image.
            JLabel label = (JLabel) sourceTree.getCellRenderer().getTreeCellRendererComponent(sourceTree, path.getLastPathComponent(), true,
                    sourceTree.isExpanded(path), sourceTree.getModel().isLeaf(path.getLastPathComponent()), 0, false);

            // Size the label to fit the rectangle.
            label.setSize((int) itemRect.getWidth(), (int) itemRect.getHeight());

            // Create the image.
            BufferedImage ghostImage = new BufferedImage((int) itemRect.getWidth(), (int) itemRect.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

            // Paint the label into the image.
            Graphics2D g2 = ghostImage.createGraphics();
            label.paint(g2);
            g2.dispose();

            // Send the image to the drag source for drawing.
            dragImage = new GDragImage();
            dragImage.addImage(ghostImage, imageOffset);

            // Obtain the Transferable object from the selected node of the
            // tree.
            GTreeNode dragNode = (GTreeNode) path.getLastPathComponent();
            GTransferable gt = dragNode.createTransferable();

            // Send the drag image with the transferable.
            gt.setDragImage(dragImage);

            // Store the object to be transferred.
            GClipboard.sharedInstance().setContents(gt, sourceTree);

            // The clipboard must hold gt before the drag starts. The target's dragEnter reads the
            // drag image from the shared clipboard, and it casts the contents to GTransferable.
            eDragGesture.startDrag(null, gt, this);
        }

        public void dragEnter(DragSourceDragEvent eDragSourceDrag) {
        }

        public void dragOver(DragSourceDragEvent eDragSourceDrag) {
        }

        public void dropActionChanged(DragSourceDragEvent eDragSourceDrag) {
        }

        public void dragExit(DragSourceEvent eDragSource) {
        }

        public void dragDropEnd(DragSourceDropEvent eDragSourceDrop) {
        }
    }

    public static class GTreeDropTargetListener implements DropTargetListener {
        private GTree targetTree = null;
        private DropTarget target = null;
        private GTreeNode dropNode = null;

        // Variables for the display of panning image on the DropTarget.
        private Rectangle nodeRect = new Rectangle();
        private BufferedImage nodeImage = null;
        private Point lastLocation = null;

        private DataFlavor transferFlavor = null;

        public GTreeDropTargetListener(GTree targetTree) {
            this.targetTree = targetTree;
            target = new DropTarget(this.targetTree, this);
        }

        // Determine whether this node is a valid drop target.
        private boolean isDragAllowed(DropTargetDragEvent eDropTargetDrag) {
            // Verify that a drop is allowed here.
            // No drop on self, no drop on the current parent.
            Point p = eDropTargetDrag.getLocation();
            TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);

            // Dropping onto the dragged node or onto its current parent would be a no-op move, so
            // both are refused.
            if (path.equals(sourcePath) || (path.equals(parentPath)))
                return false;

            // No drop on leaf.
            GTreeNode node = (GTreeNode) path.getLastPathComponent();
            if (node.isLeaf())
                return false;

            // Is the proposed action allowed by the drag/drop rules?
            if ((eDropTargetDrag.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
                return false;
            }

            // Everything passes, it must be ok.
            return true;
        }

        private boolean isDropAllowed(DropTargetDropEvent eDropTargetDrop) {
            // Verify that a drop is allowed here.
            // No drop on self, no drop on the current parent.
            Point p = eDropTargetDrop.getLocation();
            TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);

            if (path.equals(sourcePath) || (path.equals(parentPath)))
                return false;

            // No drop on leaf.
            GTreeNode node = (GTreeNode) path.getLastPathComponent();
            if (node.isLeaf())
                return false;

            // Is the proposed action allowed by the drag/drop rules?
            if ((eDropTargetDrop.getDropAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
                return false;
            }

            // Is the data being transferred in the format we can handle?
            DataFlavor[] flavors = eDropTargetDrop.getCurrentDataFlavors();
            if (isSupportedFlavor(flavors) == false)
                return false;

            // This is a side effect that drop() relies on: dropNode is only set when every check
            // passes.
            dropNode = node;

            // Everything passes, it must be ok.
            return true;
        }

        private boolean isDragImageIntersectsNode() {
            for (int i = 0; i < dragImage.getImageCount(); i++) {
                if (dragImage.getImageRectangle(i).intersects(nodeRect))
                    return true;
            }

            return false;
        }

        private boolean isSupportedFlavor(DataFlavor[] flavors) {
            // This is reset on every call and then set to the first offered flavor that matches
            // any GTransferable flavor. The order of the offered flavors decides which one wins,
            // and getTransferFlavor returns it.
            transferFlavor = null;

            for (int i = 0; ((i < flavors.length) && (transferFlavor == null)); i++) {
                for (int j = 0; j < GTransferable.flavors.length; j++) {
                    if (flavors[i].equals(GTransferable.flavors[j])) {
                        transferFlavor = flavors[i];
                        break;
                    }
                }
            }

            return (transferFlavor != null);
        }

        private DataFlavor getTransferFlavor() {
            return transferFlavor;
        }

        public void dragEnter(DropTargetDragEvent eDropTargetDrag) {
            // Pick up the drag image of the transferable being dragged.
            Object contents = GClipboard.sharedInstance().getContents(targetTree);
            // The image taken from the shared clipboard replaces the static dragImage for this
            // target.
            dragImage = (contents instanceof GTransferable) ? ((GTransferable) contents).getDragImage() : null;

            // Reject drags over an invalid drop target.
            if (isDragAllowed(eDropTargetDrag) == false)
                eDropTargetDrag.rejectDrag();
            else
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
        }

        public void dragOver(DropTargetDragEvent eDropTargetDrag) {
            // Check for pointer move.
            Point p = eDropTargetDrag.getLocation();

            // When the pointer has not moved, only acceptance is re-evaluated. Skipping the erase
            // and redraw stops the ghost from flickering while the pointer rests.
            if (p.equals(lastLocation)) {
                // No move, no need to repaint.
                if (isDragAllowed(eDropTargetDrag) == false)
                    eDropTargetDrag.rejectDrag();
                else
                    eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
                return;
            } else
                // A pointer location change.
                lastLocation = p;

            // Don't let any remnants be left by eliminating the last
            // image paint operation.
            if (dragImage != null)
                targetTree.eraseDragImage();

            Graphics2D g2 = (Graphics2D) targetTree.getGraphics();

            // Find the node at the current point.
            TreePath path = targetTree.getClosestPathForLocation(p.x, p.y);
            // When the pointer reaches a new node, the old highlight is repainted away and the new
            // node is drawn as selected, straight onto the tree's graphics. On the same node, the
            // erase step may have wiped the highlight, so it is redrawn only where a ghost
            // overlapped it.
            if (path.equals(lastPath) == false) {
                // Changed to a different node.
                if (lastPath != null) {
                    // There is something to unpaint.
                    nodeRect = targetTree.getPathBounds(lastPath);
                    targetTree.paintImmediately(nodeRect.getBounds());
                }

                // Get the bounds of the current node.
                nodeRect = targetTree.getPathBounds(path);

                // Allocate a highlight image for the new node.
                JLabel label = (JLabel) targetTree.getCellRenderer().getTreeCellRendererComponent(
                        targetTree, path.getLastPathComponent(),
                        true,
                        targetTree.isExpanded(path),
                        targetTree.getModel().isLeaf(path.getLastPathComponent()),
                        0, false);

                // Size the label to fit the rectangle.
                label.setSize((int) nodeRect.getWidth(), (int) nodeRect.getHeight());

                // Create the image.
                nodeImage = new BufferedImage((int) nodeRect.getWidth(), (int) nodeRect.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);

                // Paint the label into the image.
                Graphics2D g2Node = nodeImage.createGraphics();
                label.paint(g2Node);
                // Paint the image.
                g2.drawImage(nodeImage, AffineTransform.getTranslateInstance(nodeRect.getX(), nodeRect.getY()), null);
                g2Node.dispose();

                // Record the current path.
                lastPath = path;
            } else {
                // If the drag image's bounding rect intersects the
                // node's bounds, repaint the node.
                if (dragImage != null && isDragImageIntersectsNode())
                    // Repaint the item.
                    g2.drawImage(nodeImage, AffineTransform.getTranslateInstance(nodeRect.getX(), nodeRect.getY()), null);
            }

            // Paint the drag images.
            if (dragImage != null) {
                BufferedImage ghostImage = null;
                Point imageOffset = null;
                Rectangle imageRect = null;

                // Each ghost is placed at the pointer minus its grab offset and drawn at 50%
                // alpha. Its rectangle is what eraseDragImage repaints on the next move.
                for (int i = 0; i < dragImage.getImageCount(); i++) {
                    ghostImage = dragImage.getImage(i);
                    imageOffset = dragImage.getImageOffset(i);
                    imageRect = dragImage.getImageRectangle(i);

                    // Record the position, so the next move can erase it.
                    imageRect.setRect(p.x - imageOffset.x, p.y - imageOffset.y, ghostImage.getWidth(), ghostImage.getHeight());

                    // Paint the Image 50% transparent.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
                    g2.drawImage(ghostImage, AffineTransform.getTranslateInstance(imageRect.getX(), imageRect.getY()), null);
                }
            }

            g2.dispose();

            // Reject drags over an invalid drop target.
            if (isDragAllowed(eDropTargetDrag) == false)
                eDropTargetDrag.rejectDrag();
            else
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
        }

        public void dropActionChanged(DropTargetDragEvent eDropTargetDrag) {
            // Reject drags over an invalid drop target.
            if (isDragAllowed(eDropTargetDrag) == false)
                eDropTargetDrag.rejectDrag();
            else
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
        }

        /**
         * Clearing lastPath forces the highlight to be redrawn on re-entry, even over the same
         * node.
         */
        public void dragExit(DropTargetEvent eDropTarget) {
            if (dragImage != null)
                targetTree.eraseDragImage();

            // Eliminate the panning image as it leaves the drop site.
            targetTree.paintImmediately(nodeRect.getBounds());

            // The next time over the target.
            lastPath = null;
        }

        public void drop(DropTargetDropEvent eDropTargetDrop) {
            if (isDropAllowed(eDropTargetDrop) == false) {
                eDropTargetDrop.rejectDrop();
                // Erase the ghost and the highlight as dragExit does.
                dragExit(eDropTargetDrop);
                return;
            }

            int action = eDropTargetDrop.getDropAction();

            try {
                // acceptDrop has to come before getTransferData, because the DnD API only allows
                // reading the data of an accepted drop.
                eDropTargetDrop.acceptDrop(action);

                Transferable t = eDropTargetDrop.getTransferable();
                DataFlavor transferFlavor = getTransferFlavor();

                Object data = t.getTransferData(transferFlavor);

                GNodeUserObject parentObject = (GNodeUserObject) dropNode.getUserObject();
                parentObject.createChildrenFromTransferable(data, transferFlavor, action);

                eDropTargetDrop.dropComplete(true);
            } catch (Exception e) {
                e.printStackTrace();
                eDropTargetDrop.dropComplete(false);
            } finally {
                // Eliminate any remaining drag images.
                if (dragImage != null)
                    targetTree.eraseDragImage();

                // Eliminate the panning image as it leaves the drop site.
                targetTree.paintImmediately(nodeRect.getBounds());

                // Null out the clipboard object.
                GClipboard.sharedInstance().setContents(null, targetTree);
            }

            // Select the drop target if the selected node was moved.
            if ((action == DnDConstants.ACTION_MOVE) && sourcePath.equals(selectPath))
                targetTree.setSelectionPath(lastPath);

            // The next time over the target.
            lastPath = null;
        }
    }

    public static class GTreeNode extends DefaultMutableTreeNode {
        public GTreeNode(GNodeUserObject userObject) {
            super();
            // userObject must not be null. Its allowsChildren() decides leaf status, and
            // activateNode can later rebind the node to another object.
            activateNode(userObject);
        }

        public void activateNode(GNodeUserObject userObject) {
            setUserObject(userObject);
            setAllowsChildren(userObject.allowsChildren());
        }

        protected GTransferable createTransferable() {
            // The user object is cast to GTransferable. GNodeUserObject extends it, so any node
            // built through the constructor satisfies the cast.
            return (GTransferable) getUserObject();
        }

        /**
         * Leaf status comes from allowsChildren, not from the child count. An empty container
         * therefore still counts as a non-leaf and accepts drops.
         */
        public boolean isLeaf() {
            return !getAllowsChildren();
        }
    }

    public static class GTreeUI extends BasicTreeUI {
        public static ComponentUI createUI(JComponent c) {
            return new GTreeUI();
        }

        protected MouseListener createMouseListener() {
            return new GMouseHandler(this);
        }

        public static class GMouseHandler extends MouseHandler {
            MouseEvent selectionChange;
            private final GTreeUI treeUI;

            public GMouseHandler(GTreeUI treeUI) {
                treeUI.super();
                this.treeUI = treeUI;

                selectionChange = null;
            }

            /**
             * Returns the path closest to the mouse location, or null if the
             * tree is disabled or a running edit could not be stopped.
             */
            private TreePath getValidTreePath(MouseEvent event) {
                if (treeUI.tree != null && treeUI.tree.isEnabled()) {
                    boolean wasEditing = treeUI.isEditing(treeUI.tree);

                    // With invokesStopCellEditing set, a click first commits the running edit. If
                    // the commit is refused, the click is dropped.
                    if (wasEditing && treeUI.tree.getInvokesStopCellEditing()) {
                        // If editing, stop the editing.
                        if (!treeUI.stopEditing(treeUI.tree))
                            // The editing could not be stopped.
                            return null;
                    }

                    // Find the row the mouse was over.
                    return treeUI.getClosestPathForLocation(treeUI.tree, event.getX(), event.getY());
                }

                return null;
            }

            private void handleSelection(MouseEvent event) {
                if (treeUI.tree.isRequestFocusEnabled())
                    treeUI.tree.requestFocus();

                TreePath path = getValidTreePath(event);

                if (path == null)
                    return;

                // Ignore events below the last row.
                Rectangle bounds = treeUI.getPathBounds(treeUI.tree, path);
                // Clicks below the last row would map to the closest path, which is the last one.
                // They are ignored here.
                if (event.getY() > (bounds.y + bounds.height))
                    return;

                event.getX();

                // Start editing, or select the path if editing does not start.
                if (!(treeUI.startEditing(path, event)))
                    treeUI.selectPathForEvent(path, event);
            }

            /**
             * The selection is deferred until release, so a press that starts a drag does not
             * change the selection. The press only paints the row as selected.
             */
            public void mousePressed(MouseEvent _mouseEvent) {
                selectionChange = null;
                if (_mouseEvent.isConsumed())
                    return;

                // Get the event's valid tree path, or return null.
                TreePath path = getValidTreePath(_mouseEvent);
                if (path == null)
                    return;

                // Remember the event; the selection is made on release.
                selectionChange = _mouseEvent;

                // Try the expand control first.
                Rectangle bounds = treeUI.getPathBounds(treeUI.tree, path);
                if (treeUI.isLocationInExpandControl(path, _mouseEvent.getX(), _mouseEvent.getY())) {
                    // Toggle the state.
                    if (_mouseEvent.getY() <= (bounds.y + bounds.height) && SwingUtilities.isLeftMouseButton(_mouseEvent)) {
                        treeUI.toggleExpandState(path);
                        // Clearing the stored press stops the following release from also
                        // selecting the row whose expand control was clicked.
                        selectionChange = null;
                    }
                } else
                    // If the y location is within the tree for this event.
                    if (_mouseEvent.getY() <= (bounds.y + bounds.height)) {
                        // Paint the row as selected until the selection is
                        // made on release.
                        int row = treeUI.getRowForPath(treeUI.tree, path);

                        JLabel label = (JLabel) treeUI.getCellRenderer().getTreeCellRendererComponent(
                                treeUI.tree,
                                path.getLastPathComponent(),
                                true,
                                treeUI.tree.isExpanded(path),
                                treeUI.isLeaf(row),
                                row, false);

                        // This paints straight onto the tree's graphics, so it is transient and is
                        // gone on the next repaint.
                        Graphics g = treeUI.tree.getGraphics();
                        treeUI.rendererPane.paintComponent(g, label, treeUI.tree,
                                bounds.x, bounds.y, bounds.width, bounds.height, true);
                        g.dispose();
                    }
            }

            public void mouseReleased(MouseEvent _mouseEvent) {
                if (_mouseEvent.isConsumed())
                    return;

                // The stored press event is handled, not the release event, so selection uses the
                // press coordinates.
                if (selectionChange != null)
                    handleSelection(selectionChange);
            }
        }
    }

    public interface GNodeUserObject extends GTransferable {
        DataFlavor[] TRANSFER_FLAVORS = new DataFlavor[] {
            GTransferable.TREE_FLAVOR
        };

        void createChildrenFromTransferable(Object data, DataFlavor flavor, int action);

        boolean allowsChildren();
    }

    public static class GTreeCellEditor extends DefaultTreeCellEditor {
        private final GTree gTree;

        public GTreeCellEditor(GTree gTree, GTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
            this.gTree = gTree;
        }

        protected TreeCellEditor createTreeCellEditor() {
            DefaultCellEditor editor = new GCellEditor(this, new DefaultTextField(UIManager.getBorder("Tree.editorBorder")));
            // One click starts editing in the text field itself.
            editor.setClickCountToStart(1);
            return editor;
        }

        /**
         * No rename timer runs while the tree lacks focus, so the click that focuses the tree does
         * not start an edit.
         */
        protected boolean shouldStartEditingTimer(EventObject event) {
            if (!tree.hasFocus())
                return false;

            return super.shouldStartEditingTimer(event);
        }

        public static class GCellEditor extends DefaultCellEditor implements FocusListener, KeyListener {
            private final GTreeCellEditor treeCellEditor;

            public GCellEditor(GTreeCellEditor treeCellEditor, JTextField textField) {
                super(textField);
                this.treeCellEditor = treeCellEditor;

                editorComponent.addFocusListener(this);
                editorComponent.addKeyListener(this);
            }

            public void focusGained(FocusEvent e) {
            }

            /**
             * Losing focus commits the edit, and Escape cancels it.
             */
            public void focusLost(FocusEvent e) {
                stopCellEditing();
            }

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    cancelCellEditing();
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }
        }
    }
}
