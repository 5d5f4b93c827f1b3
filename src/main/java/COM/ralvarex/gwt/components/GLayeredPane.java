package COM.ralvarex.gwt.components;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Layered pane of a window that shows a "ghost" of the dragged items. The drag source adds the
 * ghost with addGhost and registers this pane as its motion listener; the ghost then follows the
 * cursor until removeGhost is called.
 */
public class GLayeredPane extends JLayeredPane implements DragSourceMotionListener {

    /** The ghost shown during a drag, null when no drag is in progress. */
    private JComponent ghost = null;

    /** Position of the cursor inside the ghost. */
    private Point ghostOffset = new Point();

    public GLayeredPane() {
        super();
    }

    /**
     * Shows the ghost on the drag layer. The ghost must already have its size and its starting
     * location in this pane's coordinates.
     *
     * @param ghostComponent the component drawn under the cursor
     * @param offset where the cursor lies inside the ghost
     */
    public void addGhost(JComponent ghostComponent, Point offset) {
        removeGhost();
        ghost = ghostComponent;
        ghostOffset = (offset == null) ? new Point() : new Point(offset);
        add(ghost, JLayeredPane.DRAG_LAYER);
        ghost.repaint();
    }

    /**
     * Takes the ghost away. Does nothing when no ghost is shown.
     */
    public void removeGhost() {
        if (ghost != null) {
            Rectangle bounds = ghost.getBounds();
            remove(ghost);
            ghost = null;
            repaint(bounds);
        }
    }

    /**
     * Moves the ghost so that the cursor keeps its place inside it.
     */
    public void dragMouseMoved(DragSourceDragEvent e) {
        if (ghost == null || !isShowing()) {
            return;
        }
        Point p = e.getLocation();
        SwingUtilities.convertPointFromScreen(p, this);
        Rectangle old = ghost.getBounds();
        ghost.setLocation(p.x - ghostOffset.x, p.y - ghostOffset.y);
        repaint(old);
        ghost.repaint();
    }
}
