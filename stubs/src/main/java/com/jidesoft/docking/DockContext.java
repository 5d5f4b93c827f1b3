// Stand-in for JIDE Docking (com.jidesoft.docking), which is not served: only the members this program calls.
package com.jidesoft.docking;

/**
 * The docking state of one dockable frame. The state values are single bits, so a set of states
 * can be held in one int.
 */
public class DockContext
{
    /** Not shown anywhere. */
    public static final int STATE_HIDDEN = 1;
    /** In a window of its own. */
    public static final int STATE_FLOATING = 2;
    /** Folded away to a button on the edge of the docking area. */
    public static final int STATE_AUTOHIDE = 4;
    /** Folded away, but opened for now from its edge button. */
    public static final int STATE_AUTOHIDE_SHOWING = 8;
    /** A tab in the docking area. */
    public static final int STATE_FRAMEDOCKED = 16;

    private int currentMode = STATE_HIDDEN;
    private int shownMode = STATE_FRAMEDOCKED;

    /** One of the STATE_ constants. */
    public int getCurrentMode()
    {
        return currentMode;
    }

    /** Sets the state; a shown state is remembered as the one to return to after hiding. */
    void setCurrentMode(int mode)
    {
        currentMode = mode;
        if (mode == STATE_AUTOHIDE_SHOWING)
            shownMode = STATE_AUTOHIDE;
        else if (mode != STATE_HIDDEN)
            shownMode = mode;
    }

    /** The state the frame had last while shown, which showing it again brings back. */
    int getShownMode()
    {
        return shownMode;
    }
}
