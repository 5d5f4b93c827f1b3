// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.util.EventObject;

/** A change of a dockable frame's docking state, told to DockableFrameListeners. */
public class DockableFrameEvent extends EventObject
{
    public static final int DOCKABLE_FRAME_ADDED = 1;
    public static final int DOCKABLE_FRAME_REMOVED = 2;
    public static final int DOCKABLE_FRAME_SHOWN = 3;
    public static final int DOCKABLE_FRAME_HIDDEN = 4;
    public static final int DOCKABLE_FRAME_DOCKED = 5;
    public static final int DOCKABLE_FRAME_FLOATING = 6;
    public static final int DOCKABLE_FRAME_AUTOHIDDEN = 7;
    public static final int DOCKABLE_FRAME_AUTOHIDE_SHOWING = 8;
    public static final int DOCKABLE_FRAME_ACTIVATED = 9;
    public static final int DOCKABLE_FRAME_MAXIMIZED = 10;
    public static final int DOCKABLE_FRAME_RESTORED = 11;

    private int id;

    public DockableFrameEvent(DockableFrame frame, int id)
    {
        super(frame);
        this.id = id;
    }

    public int getID()
    {
        return id;
    }

    public DockableFrame getDockableFrame()
    {
        return (DockableFrame) getSource();
    }
}
