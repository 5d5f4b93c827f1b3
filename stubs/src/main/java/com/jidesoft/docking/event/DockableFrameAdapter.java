// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking.event;

/** A DockableFrameListener that ignores every change; subclasses override what they want. */
public class DockableFrameAdapter implements DockableFrameListener
{
    public DockableFrameAdapter()
    {
    }

    public void dockableFrameAdded(DockableFrameEvent e)
    {
    }

    public void dockableFrameRemoved(DockableFrameEvent e)
    {
    }

    public void dockableFrameShown(DockableFrameEvent e)
    {
    }

    public void dockableFrameHidden(DockableFrameEvent e)
    {
    }

    public void dockableFrameDocked(DockableFrameEvent e)
    {
    }

    public void dockableFrameFloating(DockableFrameEvent e)
    {
    }

    public void dockableFrameAutohidden(DockableFrameEvent e)
    {
    }

    public void dockableFrameAutohideShowing(DockableFrameEvent e)
    {
    }

    public void dockableFrameActivated(DockableFrameEvent e)
    {
    }

    public void dockableFrameMaximized(DockableFrameEvent e)
    {
    }

    public void dockableFrameRestored(DockableFrameEvent e)
    {
    }
}
