// Stand-in for JClass util (com.klg.jclass.util.calendar), which is not served: only the members this program calls.
package com.klg.jclass.util.calendar;

import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The day table of a date chooser: a header row of day names, starting on the locale's first day
 * of the week, and six rows of day buttons for the month shown. The day of the model's value is
 * shown selected. Clicking a day puts that date (keeping the time of day) into the model and
 * fires an ActionEvent with the command "picked".
 * <p>
 * The buttons never take the keyboard focus, so the table can sit in a combo box popup without
 * closing it.
 */
public class CalendarComponent extends JPanel implements JCValueListener
{
    public static final String PICKED = "picked";

    protected CalendarValueModel model;
    protected JLabel[] headers = new JLabel[7];
    protected JToggleButton[] dayButtons = new JToggleButton[42];
    protected int[] dayOfCell = new int[42];
    protected int displayYear;
    protected int displayMonth;
    protected int firstDayOfWeek = Calendar.SUNDAY;

    public CalendarComponent()
    {
        super(new GridLayout(7, 7, 1, 1));
        Calendar now = Calendar.getInstance();
        displayYear = now.get(Calendar.YEAR);
        displayMonth = now.get(Calendar.MONTH);
        for (int i = 0; i < 7; i++)
        {
            headers[i] = new JLabel("", SwingConstants.CENTER);
            add(headers[i]);
        }
        for (int i = 0; i < 42; i++)
        {
            final int cell = i;
            JToggleButton b = new JToggleButton();
            b.setMargin(new Insets(1, 2, 1, 2));
            b.setFocusable(false);
            b.setRequestFocusEnabled(false);
            b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    pick(dayOfCell[cell]);
                }
            });
            dayButtons[i] = b;
            add(b);
        }
        setLocale(Locale.getDefault());
    }

    public void setCalendarModel(CalendarValueModel m)
    {
        if (model == m)
            return;
        if (model != null)
            model.removeValueListener(this);
        model = m;
        if (model != null)
            model.addValueListener(this);
        followValue();
    }

    public CalendarValueModel getCalendarModel()
    {
        return model;
    }

    /** Sets the locale, which gives the day names and the first day of the week. */
    @Override
    public void setLocale(Locale l)
    {
        super.setLocale(l);
        String[] days = JCCalendar.getDays(l);
        firstDayOfWeek = Calendar.getInstance(l).getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
            headers[i].setText(days[(firstDayOfWeek - 1 + i) % 7]);
        refresh();
    }

    /** Shows the given month (Calendar.JANUARY is 0) without changing the value. */
    public void setDisplayedMonth(int year, int month)
    {
        Calendar c = Calendar.getInstance(getLocale());
        c.clear();
        c.set(year, month, 1);
        displayYear = c.get(Calendar.YEAR);
        displayMonth = c.get(Calendar.MONTH);
        refresh();
    }

    public int getDisplayedYear()
    {
        return displayYear;
    }

    public int getDisplayedMonth()
    {
        return displayMonth;
    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /** Told whenever the month shown changes. */
    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        listenerList.remove(ChangeListener.class, l);
    }

    public void valueChanging(JCValueEvent e)
    {
    }

    public void valueChanged(JCValueEvent e)
    {
        followValue();
    }

    /** Shows the month of the model's value, or keeps the month shown when there is none. */
    protected void followValue()
    {
        Calendar value = getCalendar();
        if (value != null)
        {
            displayYear = value.get(Calendar.YEAR);
            displayMonth = value.get(Calendar.MONTH);
        }
        refresh();
    }

    protected Calendar getCalendar()
    {
        if (model == null || !(model.getValue() instanceof Calendar))
            return null;
        return (Calendar)model.getValue();
    }

    /** Puts the given day of the month shown into the model, keeping the value's time of day. */
    protected void pick(int day)
    {
        if (day <= 0)
            return;
        Calendar value = getCalendar();
        Calendar c = value != null ? (Calendar)value.clone() : Calendar.getInstance(getLocale());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, displayYear);
        c.set(Calendar.MONTH, displayMonth);
        c.set(Calendar.DAY_OF_MONTH, day);
        if (model != null)
            model.setValue(c);
        else
            refresh();
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, PICKED);
        ActionListener[] ls = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].actionPerformed(e);
    }

    /** Lays the days of the month shown out in the grid and marks the value's day and today. */
    protected void refresh()
    {
        if (dayButtons[41] == null)
            return;
        Calendar c = Calendar.getInstance(getLocale());
        c.clear();
        c.set(displayYear, displayMonth, 1);
        int lead = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar value = getCalendar();
        int selected = -1;
        if (value != null && value.get(Calendar.YEAR) == displayYear && value.get(Calendar.MONTH) == displayMonth)
            selected = value.get(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance(getLocale());
        int today = -1;
        if (now.get(Calendar.YEAR) == displayYear && now.get(Calendar.MONTH) == displayMonth)
            today = now.get(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < 42; i++)
        {
            int day = i - lead + 1;
            JToggleButton b = dayButtons[i];
            if (day >= 1 && day <= days)
            {
                dayOfCell[i] = day;
                b.setText(String.valueOf(day));
                b.setVisible(true);
                b.setSelected(day == selected);
                Font f = b.getFont();
                if (f != null)
                    b.setFont(f.deriveFont(day == today ? Font.BOLD : Font.PLAIN));
            }
            else
            {
                dayOfCell[i] = 0;
                b.setText("");
                b.setSelected(false);
                b.setVisible(false);
            }
        }
        revalidate();
        repaint();
        ChangeEvent e = new ChangeEvent(this);
        ChangeListener[] ls = listenerList.getListeners(ChangeListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].stateChanged(e);
    }
}
