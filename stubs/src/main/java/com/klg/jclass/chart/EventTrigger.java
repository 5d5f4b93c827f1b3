// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

/** Binds a set of modifier keys (InputEvent masks; 0 = none) to a chart action (4 = pick). */
public class EventTrigger {

    public static final int PICK = 4;

    private final int modifiers;
    private final int action;

    public EventTrigger(int modifiers, int action) {
        this.modifiers = modifiers;
        this.action = action;
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getAction() {
        return action;
    }
}
