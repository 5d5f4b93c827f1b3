// Stand-in for JClass util (com.klg.jclass.util.calendar), which is not served: only the members this program calls.
package com.klg.jclass.util.calendar;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * The row of time spinners under the date chooser of a date/time popup: hour, minute, second and
 * AM/PM, in that order, and nothing else, so a caller may walk and remove them by index
 * (getComponent, getComponentCount, remove).
 */
public class CalendarContainer extends JPanel
{
    public CalendarContainer()
    {
        super(new FlowLayout(FlowLayout.CENTER, 2, 2));
    }
}
