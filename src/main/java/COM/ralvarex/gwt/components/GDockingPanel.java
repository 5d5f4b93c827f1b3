package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel of dockable frames, one per component of a "docking_pane" panel. Each frame starts in
 * the docking mode (a DockContext state) its metadata gives, ordered by its index; the user may
 * then dock, float, auto-hide, maximize or hide it. The modes the user leaves the frames in are
 * kept in the user preferences under the preferences key, in an attribute named after this panel,
 * and come back the next time the panel is built.
 */
public class GDockingPanel extends JPanel {

    private ServiceProvider provider;
    private String preferencesKey;
    private DockableFrameListener listener;
    private DockingManager dockingManager;
    /** The frames in the order they were added. */
    private List<GDockableFrame> frames = new ArrayList<GDockableFrame>();
    private boolean loaded = false;
    private boolean loading = false;

    /**
     * @param name the panel name, also the name of the layout in the preferences.
     * @param provider gives the user preferences; may be null.
     * @param preferencesKey the preference the layout is kept in; null keeps no layout.
     * @param listener told about every docking change of the frames; may be null.
     */
    public GDockingPanel(String name, ServiceProvider provider, String preferencesKey,
                         DockableFrameListener listener) {
        super(new BorderLayout());
        setName(name);
        this.provider = provider;
        this.preferencesKey = preferencesKey;
        this.listener = listener;

        dockingManager = new DockingManager();
        if (listener != null)
            dockingManager.addDockableFrameListener(listener);
        dockingManager.addDockableFrameListener(new LayoutSaver());
        add(dockingManager.getContentContainer(), BorderLayout.CENTER);
    }

    /**
     * Wraps comp in a dockable frame. The frame is laid out by loadFrames; after that, frames are
     * laid out as they are added.
     *
     * @param key the frame's key, unique within this panel.
     * @param server the server whose data the frame shows; the saved layout is kept per server.
     * @param title the frame's title.
     * @param comp the frame's content. Its name, or else the key, becomes the frame's name.
     * @param mode the DockContext state the frame starts in.
     * @param index the frame's place among the frames; equal indexes keep the order added.
     * @return the frame.
     */
    public DockableFrame addFrame(String key, String server, String title, JComponent comp,
                                  int mode, int index) {
        GDockableFrame frame = new GDockableFrame(key, server, title, comp, mode, index);
        frames.add(frame);
        if (loaded)
            dockingManager.addFrame(frame, frame.mode);
        return frame;
    }

    /**
     * Lays the frames out in the order of their indexes, each in its saved mode if the preferences
     * hold one, else in the mode it was added with.
     */
    public void loadFrames() {
        GtAttrList layout = loadLayout();
        List<GDockableFrame> ordered = new ArrayList<GDockableFrame>(frames);
        // List.sort is stable, so frames with equal indexes keep the order they were added in.
        ordered.sort(new Comparator<GDockableFrame>() {
            public int compare(GDockableFrame f1, GDockableFrame f2) {
                return Integer.compare(f1.index, f2.index);
            }
        });

        loading = true;
        try {
            for (GDockableFrame frame : ordered) {
                int mode = frame.mode;
                if (layout != null) {
                    GtValue saved = layout.getSingleValueForAttr(frame.getLayoutName());
                    if (saved != null && saved.getType() == 1)
                        mode = saved.getIntValue();
                }
                dockingManager.addFrame(frame, mode);
            }
        }
        finally {
            loading = false;
        }
        loaded = true;
    }

    /**
     * Brings the frame forward: selects its tab, opens it if it is auto-hidden, raises its window
     * if it floats. A hidden frame stays hidden.
     */
    public void selectFrame(String key) {
        DockableFrame frame = dockingManager.getFrame(key);
        if (frame != null && !frame.isHidden())
            dockingManager.activateFrame(key);
    }

    /**
     * Shows the frame again in the mode it had, or hides it.
     */
    public void showHidePanel(String key, boolean show) {
        if (show)
            dockingManager.showFrame(key);
        else
            dockingManager.hideFrame(key);
    }

    /**
     * Tells the listener given to the constructor about every frame that is not hidden, as if each
     * had just been shown, so a new listener learns which frames are shown.
     */
    public void notifyShownPanels() {
        if (listener == null)
            return;
        for (GDockableFrame frame : frames) {
            if (frame.getDockingManager() == dockingManager && !frame.isHidden())
                listener.dockableFrameShown(new DockableFrameEvent(frame, DockableFrameEvent.DOCKABLE_FRAME_SHOWN));
        }
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    /**
     * The layout saved for this panel: one attribute per frame, named by getLayoutName, holding
     * its mode. Null if there is none.
     */
    private GtAttrList loadLayout() {
        if (provider == null || preferencesKey == null)
            return null;
        try {
            GtValueList vl = provider.getUserPref(0, preferencesKey);
            if (vl == null || vl.size() == 0)
                return null;
            GtValue val = vl.getFirstValue().getAttrListValue().getSingleValueForAttr(getName());
            return (val != null) ? val.getAttrListValue() : null;
        }
        catch (IllegalStateException e) {
            // a preference of another shape holds no layout
            return null;
        }
    }

    /**
     * Keeps the frames' modes in the preferences, next to what other components keep under the
     * same key. An open auto-hidden frame is kept as auto-hidden.
     */
    private void saveLayout() {
        if (provider == null || preferencesKey == null || loading || !loaded)
            return;
        GtAttrList layout = new GtAttrList();
        for (GDockableFrame frame : frames) {
            int mode = frame.getContext().getCurrentMode();
            if (mode == DockContext.STATE_AUTOHIDE_SHOWING)
                mode = DockContext.STATE_AUTOHIDE;
            layout.addAttr(new GtAttr(frame.getLayoutName(), new GtValue(mode)));
        }

        GtValueList vl = provider.getUserPref(0, preferencesKey);
        GtAttrList preferences = null;
        try {
            if (vl != null && vl.size() > 0)
                preferences = vl.getFirstValue().getAttrListValue();
        }
        catch (IllegalStateException e) {
            preferences = null;
        }
        if (preferences == null) {
            preferences = new GtAttrList();
            vl = new GtValueList();
            vl.addValue(new GtValue(preferences));
        }
        preferences.addAttr(new GtAttr(getName(), new GtValue(layout)));
        provider.setUserPref(0, preferencesKey, vl);
    }

    /**
     * Saves the layout whenever a frame changes its mode.
     */
    private class LayoutSaver extends DockableFrameAdapter {
        public void dockableFrameShown(DockableFrameEvent e) {
            saveLayout();
        }

        public void dockableFrameHidden(DockableFrameEvent e) {
            saveLayout();
        }

        public void dockableFrameDocked(DockableFrameEvent e) {
            saveLayout();
        }

        public void dockableFrameFloating(DockableFrameEvent e) {
            saveLayout();
        }

        public void dockableFrameAutohidden(DockableFrameEvent e) {
            saveLayout();
        }
    }

    /**
     * A dockable frame that remembers the title it was created with, so a changed title (for
     * example one with a row count added) can be built from it again.
     */
    public static class GDockableFrame extends DockableFrame {
        private String server;
        private String originalTitle;
        private int mode;
        private int index;

        GDockableFrame(String key, String server, String title, JComponent comp, int mode, int index) {
            super(key);
            this.server = server;
            this.originalTitle = title;
            this.mode = mode;
            this.index = index;
            setTitle(title);
            setName((comp.getName() != null) ? comp.getName() : key);
            add(comp, BorderLayout.CENTER);
        }

        public String getOriginalTitle() {
            return originalTitle;
        }

        /** The key, and the server if known, naming this frame in the saved layout. */
        private String getLayoutName() {
            return (server != null) ? getKey() + "@" + server : getKey();
        }
    }
}
