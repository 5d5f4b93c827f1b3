// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Lays out dockable frames on plain Swing. Docked frames are the tabs of one tabbed pane;
 * auto-hidden frames are buttons in a bar along the bottom edge, and the one opened from its
 * button shows below the tabs; floating frames have a window of their own; one docked frame may be
 * maximized over the whole area. A right click on a tab or edge button offers the state changes of
 * that frame and a Show menu that brings hidden frames back. Every change is told to the
 * DockableFrameListeners.
 */
public class DockingManager
{
    private List<DockableFrame> frames = new ArrayList<DockableFrame>();
    private Map<DockableFrame, DialogFloatingContainer> floatingContainers = new HashMap<DockableFrame, DialogFloatingContainer>();
    private Map<DockableFrame, JButton> autohideButtons = new HashMap<DockableFrame, JButton>();
    private List<DockableFrameListener> listeners = new ArrayList<DockableFrameListener>();
    private JPanel contentContainer;
    private JTabbedPane tabs;
    private JPanel autohideBar;
    private JPanel emptyArea;
    private JLabel maximizedTitle;
    private DockableFrame maximizedFrame;
    private DockableFrame activeFrame;
    private boolean layingOut;
    private PropertyChangeListener titleListener;
    private PropertyChangeListener focusListener;

    /**
     * In JIDE Docking, DockingManager is an interface whose usual implementation,
     * DefaultDockingManager, is built on the application's root pane container and content
     * container. This stub is a concrete class with a no-argument constructor that builds its own
     * content container, which the owner has to add to its window.
     */
    public DockingManager()
    {
        focusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                Object owner = e.getNewValue();
                if (!(owner instanceof Component))
                    return;
                DockableFrame frame = (DockableFrame) SwingUtilities.getAncestorOfClass(DockableFrame.class, (Component) owner);
                if (owner instanceof DockableFrame)
                    frame = (DockableFrame) owner;
                if (frame != null && frames.contains(frame))
                    frameFocused(frame);
            }
        };
        titleListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e)
            {
                titleChanged((DockableFrame) e.getSource());
            }
        };

        contentContainer = new JPanel(new BorderLayout()) {
            public void addNotify()
            {
                super.addNotify();
                KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusListener);
            }

            public void removeNotify()
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
                super.removeNotify();
            }
        };
        contentContainer.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
                updateFloatingContainers();
        });

        tabs = new JTabbedPane();
        tabs.addChangeListener(e -> {
            Component selected = tabs.getSelectedComponent();
            if (!layingOut && selected instanceof DockableFrame)
                frameFocused((DockableFrame) selected);
        });
        tabs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e, frameAtTab(e));
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e, frameAtTab(e));
            }

            public void mouseClicked(MouseEvent e)
            {
                DockableFrame frame = frameAtTab(e);
                if (frame != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                    maximizeFrame(frame.getKey());
            }
        });

        emptyArea = new JPanel();
        emptyArea.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e, null);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e, null);
            }
        });

        // This stub sends every auto-hidden frame to this one bar along the bottom edge, whereas
        // JIDE folds a frame to whichever of the four sides it was docked on.
        autohideBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
        relayout();
    }

    /** The component that shows the frames; the owner adds it where the docking area goes. */
    public Container getContentContainer()
    {
        return contentContainer;
    }

    public void addDockableFrameListener(DockableFrameListener l)
    {
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public void removeDockableFrameListener(DockableFrameListener l)
    {
        listeners.remove(l);
    }

    /**
     * Adds a frame in the given DockContext state (STATE_AUTOHIDE_SHOWING is added as
     * STATE_AUTOHIDE; an unknown value docks the frame). A frame with the key of one already here
     * replaces it. Frames are laid out in the order they are added.
     */
    public void addFrame(DockableFrame frame, int mode)
    {
        if (frame == null || frames.contains(frame))
            return;
        if (getFrame(frame.getKey()) != null)
            removeFrame(frame.getKey());
        if (mode == DockContext.STATE_AUTOHIDE_SHOWING)
            mode = DockContext.STATE_AUTOHIDE;
        else if (mode != DockContext.STATE_HIDDEN && mode != DockContext.STATE_FLOATING &&
                 mode != DockContext.STATE_AUTOHIDE && mode != DockContext.STATE_FRAMEDOCKED)
            mode = DockContext.STATE_FRAMEDOCKED;
        frame.setDockingManager(this);
        frame.getContext().setCurrentMode(mode);
        frames.add(frame);
        frame.addPropertyChangeListener("title", titleListener);
        relayout();
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_ADDED);
    }

    /** Takes the frame out of this manager; it is then in STATE_HIDDEN. */
    public void removeFrame(String key)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null)
            return;
        if (frame == maximizedFrame)
            maximizedFrame = null;
        if (frame == activeFrame)
            activeFrame = null;
        frame.getContext().setCurrentMode(DockContext.STATE_HIDDEN);
        frames.remove(frame);
        frame.removePropertyChangeListener("title", titleListener);
        relayout();
        Container parent = frame.getParent();
        if (parent != null)
            parent.remove(frame);
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
        frame.setDockingManager(null);
    }

    /** The frame with this key, or null. */
    public DockableFrame getFrame(String key)
    {
        for (DockableFrame frame : frames) {
            if (frame.getKey().equals(key))
                return frame;
        }
        return null;
    }

    /** Keys of the frames that are not hidden, in the order the frames were added. */
    public String[] getAllVisibleFrameKeys()
    {
        List<String> keys = new ArrayList<String>();
        for (DockableFrame frame : frames) {
            if (!frame.isHidden())
                keys.add(frame.getKey());
        }
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * Brings the frame forward: a hidden one is shown first, a docked one becomes the selected tab
     * (a maximized other frame is restored), an auto-hidden one opens from its button and a
     * floating window comes to the front. Keyboard focus is left where it is.
     */
    public void activateFrame(String key)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null)
            return;
        if (frame.isHidden())
            showFrame(key);
        int mode = frame.getContext().getCurrentMode();
        if (mode == DockContext.STATE_FRAMEDOCKED) {
            if (maximizedFrame != null && maximizedFrame != frame)
                restoreFrame();
            if (tabs.indexOfComponent(frame) >= 0) {
                layingOut = true;
                try {
                    tabs.setSelectedComponent(frame);
                }
                finally {
                    layingOut = false;
                }
            }
        }
        else if (mode == DockContext.STATE_AUTOHIDE) {
            setMode(frame, DockContext.STATE_AUTOHIDE_SHOWING);
            fire(frame, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING);
        }
        else if (mode == DockContext.STATE_FLOATING) {
            DialogFloatingContainer container = floatingContainers.get(frame);
            if (container != null)
                container.toFront();
        }
        frameFocused(frame);
    }

    /** Shows a hidden frame again in the state it had before it was hidden. */
    public void showFrame(String key)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null || !frame.isHidden())
            return;
        setMode(frame, frame.getContext().getShownMode());
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
    }

    public void hideFrame(String key)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame.isHidden())
            return;
        boolean wasMaximized = frame == maximizedFrame;
        setMode(frame, DockContext.STATE_HIDDEN);
        if (frame == activeFrame)
            activeFrame = null;
        if (wasMaximized)
            fire(frame, DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
    }

    /** Makes the frame a tab of the docking area. */
    public void dockFrame(String key)
    {
        changeShownMode(key, DockContext.STATE_FRAMEDOCKED, DockableFrameEvent.DOCKABLE_FRAME_DOCKED);
    }

    /** Gives the frame a window of its own. */
    public void floatFrame(String key)
    {
        changeShownMode(key, DockContext.STATE_FLOATING, DockableFrameEvent.DOCKABLE_FRAME_FLOATING);
    }

    /** Folds the frame to a button on the edge of the docking area. */
    public void autohideFrame(String key)
    {
        changeShownMode(key, DockContext.STATE_AUTOHIDE, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN);
    }

    /** Lets the frame (docked first if needed) fill the whole docking area. */
    public void maximizeFrame(String key)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null || frame == maximizedFrame)
            return;
        if (frame.getContext().getCurrentMode() != DockContext.STATE_FRAMEDOCKED)
            dockFrame(key);
        DockableFrame oldFrame = maximizedFrame;
        maximizedFrame = frame;
        relayout();
        if (oldFrame != null)
            fire(oldFrame, DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED);
    }

    /** Puts a maximized frame back among the tabs. */
    public void restoreFrame()
    {
        DockableFrame frame = maximizedFrame;
        if (frame == null)
            return;
        maximizedFrame = null;
        relayout();
        fire(frame, DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
    }

    DockableFrame getMaximizedFrame()
    {
        return maximizedFrame;
    }

    /**
     * The frame has been selected or has got the focus. An auto-hidden frame opened before folds
     * back unless it is this one.
     */
    void frameFocused(DockableFrame frame)
    {
        foldOpenAutohide(frame);
        if (frame != activeFrame) {
            activeFrame = frame;
            fire(frame, DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
        }
    }

    /** Folds back the auto-hidden frame that is open, unless it is except. */
    private void foldOpenAutohide(DockableFrame except)
    {
        for (DockableFrame other : new ArrayList<DockableFrame>(frames)) {
            if (other != except && other.getContext().getCurrentMode() == DockContext.STATE_AUTOHIDE_SHOWING) {
                setMode(other, DockContext.STATE_AUTOHIDE);
                fire(other, DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN);
            }
        }
    }

    private void changeShownMode(String key, int mode, int eventId)
    {
        DockableFrame frame = getFrame(key);
        if (frame == null)
            return;
        int oldMode = frame.getContext().getCurrentMode();
        if (oldMode == mode)
            return;
        if (oldMode == DockContext.STATE_AUTOHIDE_SHOWING && mode == DockContext.STATE_AUTOHIDE) {
            setMode(frame, mode);
            fire(frame, eventId);
            return;
        }
        boolean wasHidden = oldMode == DockContext.STATE_HIDDEN;
        boolean wasMaximized = frame == maximizedFrame;
        setMode(frame, mode);
        if (wasMaximized)
            fire(frame, DockableFrameEvent.DOCKABLE_FRAME_RESTORED);
        fire(frame, eventId);
        if (wasHidden)
            fire(frame, DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
    }

    /**
     * Sets the state and lays the frames out again. A frame that leaves the docked state is no
     * longer maximized, and only one auto-hidden frame is open at a time.
     */
    private void setMode(DockableFrame frame, int mode)
    {
        if (frame.getContext().getCurrentMode() == mode)
            return;
        if (frame == maximizedFrame && mode != DockContext.STATE_FRAMEDOCKED)
            maximizedFrame = null;
        if (mode == DockContext.STATE_AUTOHIDE_SHOWING)
            foldOpenAutohide(frame);
        frame.getContext().setCurrentMode(mode);
        relayout();
    }

    private void titleChanged(DockableFrame frame)
    {
        int index = tabs.indexOfComponent(frame);
        if (index >= 0)
            tabs.setTitleAt(index, frame.getTitle());
        JButton button = autohideButtons.get(frame);
        if (button != null)
            button.setText(frame.getTitle());
        if (frame == maximizedFrame && maximizedTitle != null)
            maximizedTitle.setText(frame.getTitle());
    }

    /** Puts every frame where its state says. */
    private void relayout()
    {
        layingOut = true;
        try {
            Component selected = tabs.getSelectedComponent();
            tabs.removeAll();
            autohideBar.removeAll();
            autohideButtons.clear();
            DockableFrame openAutohide = null;
            for (DockableFrame frame : frames) {
                int mode = frame.getContext().getCurrentMode();
                // Every docked frame becomes a tab of the one tabbed pane here, unlike JIDE, which
                // splits the docking area into several panes by side and position.
                if (mode == DockContext.STATE_FRAMEDOCKED && frame != maximizedFrame) {
                    tabs.addTab(frame.getTitle(), frame);
                }
                else if (mode == DockContext.STATE_AUTOHIDE || mode == DockContext.STATE_AUTOHIDE_SHOWING) {
                    JButton button = createAutohideButton(frame);
                    autohideButtons.put(frame, button);
                    autohideBar.add(button);
                    if (mode == DockContext.STATE_AUTOHIDE_SHOWING)
                        openAutohide = frame;
                }
            }
            if (selected != null && tabs.indexOfComponent(selected) >= 0)
                tabs.setSelectedComponent(selected);

            Component main;
            maximizedTitle = null;
            if (maximizedFrame != null)
                main = createMaximizedView(maximizedFrame);
            else if (tabs.getTabCount() > 0)
                main = tabs;
            else
                main = emptyArea;
            Component center = main;
            if (openAutohide != null) {
                JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, main, openAutohide);
                split.setResizeWeight(0.6);
                center = split;
            }
            contentContainer.removeAll();
            contentContainer.add(center, BorderLayout.CENTER);
            if (autohideBar.getComponentCount() > 0)
                contentContainer.add(autohideBar, BorderLayout.SOUTH);
            updateFloatingContainers();
            contentContainer.revalidate();
            contentContainer.repaint();
        }
        finally {
            layingOut = false;
        }
    }

    /**
     * Floating frames get their window while the docking area is showing, and lose its view while
     * it is not; a frame that no longer floats leaves its window.
     */
    private void updateFloatingContainers()
    {
        for (Iterator<Map.Entry<DockableFrame, DialogFloatingContainer>> it = floatingContainers.entrySet().iterator(); it.hasNext();) {
            Map.Entry<DockableFrame, DialogFloatingContainer> entry = it.next();
            DockableFrame frame = entry.getKey();
            if (!frames.contains(frame) || frame.getContext().getCurrentMode() != DockContext.STATE_FLOATING) {
                entry.getValue().release();
                it.remove();
            }
        }
        boolean showing = contentContainer.isShowing();
        Window owner = SwingUtilities.getWindowAncestor(contentContainer);
        for (DockableFrame frame : frames) {
            if (frame.getContext().getCurrentMode() != DockContext.STATE_FLOATING)
                continue;
            DialogFloatingContainer container = floatingContainers.get(frame);
            if (container == null) {
                if (!showing)
                    continue;
                container = new DialogFloatingContainer(this, owner, frame);
                floatingContainers.put(frame, container);
            }
            if (container.isVisible() != showing)
                container.setVisible(showing);
        }
    }

    private JButton createAutohideButton(final DockableFrame frame)
    {
        JButton button = new JButton(frame.getTitle());
        button.setFocusable(false);
        button.addActionListener(e -> {
            if (frame.getContext().getCurrentMode() == DockContext.STATE_AUTOHIDE_SHOWING)
                autohideFrame(frame.getKey());
            else
                activateFrame(frame.getKey());
        });
        button.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e, frame);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e, frame);
            }
        });
        return button;
    }

    private Component createMaximizedView(final DockableFrame frame)
    {
        JPanel view = new JPanel(new BorderLayout());
        JPanel header = new JPanel(new BorderLayout());
        header.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 1));
        maximizedTitle = new JLabel(frame.getTitle());
        header.add(maximizedTitle, BorderLayout.CENTER);
        JButton restore = new JButton("Restore");
        restore.setFocusable(false);
        restore.addActionListener(e -> restoreFrame());
        header.add(restore, BorderLayout.EAST);
        header.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e, frame);
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e, frame);
            }

            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                    restoreFrame();
            }
        });
        view.add(header, BorderLayout.NORTH);
        view.add(frame, BorderLayout.CENTER);
        return view;
    }

    private DockableFrame frameAtTab(MouseEvent e)
    {
        int index = tabs.indexAtLocation(e.getX(), e.getY());
        if (index < 0)
            return null;
        Component comp = tabs.getComponentAt(index);
        return (comp instanceof DockableFrame) ? (DockableFrame) comp : null;
    }

    private void maybeShowPopup(MouseEvent e, DockableFrame frame)
    {
        if (!e.isPopupTrigger())
            return;
        JPopupMenu menu = createPopupMenu(frame);
        if (menu.getComponentCount() > 0)
            menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /** State changes for frame (if not null), then a Show menu with the hidden frames. */
    private JPopupMenu createPopupMenu(final DockableFrame frame)
    {
        JPopupMenu menu = new JPopupMenu();
        if (frame != null) {
            final String key = frame.getKey();
            int mode = frame.getContext().getCurrentMode();
            if (mode != DockContext.STATE_FRAMEDOCKED)
                menu.add(menuItem("Dock", () -> dockFrame(key)));
            if (mode != DockContext.STATE_FLOATING)
                menu.add(menuItem("Float", () -> floatFrame(key)));
            if (mode != DockContext.STATE_AUTOHIDE && mode != DockContext.STATE_AUTOHIDE_SHOWING)
                menu.add(menuItem("Auto-hide", () -> autohideFrame(key)));
            if (mode == DockContext.STATE_FRAMEDOCKED) {
                if (frame == maximizedFrame)
                    menu.add(menuItem("Restore", () -> restoreFrame()));
                else
                    menu.add(menuItem("Maximize", () -> maximizeFrame(key)));
            }
            menu.add(menuItem("Hide", () -> hideFrame(key)));
        }
        JMenu show = new JMenu("Show");
        for (final DockableFrame hidden : frames) {
            if (hidden.isHidden())
                show.add(menuItem(hidden.getTitle(), () -> activateFrame(hidden.getKey())));
        }
        if (show.getItemCount() > 0) {
            if (frame != null)
                menu.addSeparator();
            menu.add(show);
        }
        return menu;
    }

    private static JMenuItem menuItem(String text, final Runnable action)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        return item;
    }

    private void fire(DockableFrame frame, int id)
    {
        DockableFrameEvent event = new DockableFrameEvent(frame, id);
        for (DockableFrameListener l : new ArrayList<DockableFrameListener>(listeners)) {
            switch (id) {
            case DockableFrameEvent.DOCKABLE_FRAME_ADDED:
                l.dockableFrameAdded(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_REMOVED:
                l.dockableFrameRemoved(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_SHOWN:
                l.dockableFrameShown(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN:
                l.dockableFrameHidden(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_DOCKED:
                l.dockableFrameDocked(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_FLOATING:
                l.dockableFrameFloating(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDDEN:
                l.dockableFrameAutohidden(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_AUTOHIDE_SHOWING:
                l.dockableFrameAutohideShowing(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED:
                l.dockableFrameActivated(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_MAXIMIZED:
                l.dockableFrameMaximized(event);
                break;
            case DockableFrameEvent.DOCKABLE_FRAME_RESTORED:
                l.dockableFrameRestored(event);
                break;
            default:
                break;
            }
        }
    }
}
