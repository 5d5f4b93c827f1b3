// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A panel that a DockingManager shows as a tab, as a window of its own, folded to an edge button,
 * or not at all. The key names it within its manager; the title is what the user sees.
 */
public class DockableFrame extends JPanel
{
    private String key;
    private String title;
    private DockContext context = new DockContext();
    private DockingManager dockingManager;

    public DockableFrame(String key)
    {
        super(new BorderLayout());
        this.key = key;
        this.title = key;
        setName(key);
    }

    public String getKey()
    {
        return key;
    }

    public String getTitle()
    {
        return title;
    }

    /** Changes the title; the manager shows the new one on the frame's tab, button or window. */
    public void setTitle(String title)
    {
        String oldTitle = this.title;
        this.title = title;
        firePropertyChange("title", oldTitle, title);
    }

    public DockContext getContext()
    {
        return context;
    }

    /** The manager the frame was added to, or null. */
    public DockingManager getDockingManager()
    {
        return dockingManager;
    }

    void setDockingManager(DockingManager dockingManager)
    {
        this.dockingManager = dockingManager;
    }

    public boolean isHidden()
    {
        return context.getCurrentMode() == DockContext.STATE_HIDDEN;
    }

    /** True while the frame fills its manager's whole docking area. */
    public boolean isMaximized()
    {
        return dockingManager != null && dockingManager.getMaximizedFrame() == this;
    }
}
