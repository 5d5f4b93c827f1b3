// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import com.klg.jclass.util.calendar.CalendarContainer;
import com.klg.jclass.util.calendar.JCDateChooser;
import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The popup editor of a date/time field: a date chooser (month view) above a row of time
 * spinners (hour, minute, second, AM/PM). The hour spinner shows "HH" when the locale writes the
 * time on a 24-hour clock, else "hh". All parts share one CalendarValueModel. A change the user
 * makes is reported with COMMIT, and a day picked in the month view with CLOSE too.
 */
public class DateTimeChooser extends JPanel implements PopupFieldEditor, JCValueListener
{
    protected JCDateChooser dateChooser;
    protected CalendarContainer timeSpinnerContainer;
    protected CalendarValueModel calendarModel;
    private boolean settingValue;

    public DateTimeChooser()
    {
        this(Locale.getDefault());
    }

    public DateTimeChooser(Locale locale)
    {
        super(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        dateChooser = new JCDateChooser(locale);
        dateChooser.getDayComponent().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fire(CLOSE);
            }
        });

        timeSpinnerContainer = new CalendarContainer();
        String[] formats = { uses24Hours(locale) ? "HH" : "hh", "mm", "ss", "a" };
        for (int i = 0; i < formats.length; i++)
        {
            JCTimeValidator v = new JCTimeValidator();
            v.setLocale(locale);
            v.setFormat(formats[i]);
            timeSpinnerContainer.add(new TimeSpin(v));
        }

        add(dateChooser, BorderLayout.CENTER);
        add(timeSpinnerContainer, BorderLayout.SOUTH);
        setCalendarModel(new CalendarValueModel(null));
    }

    /** Whether the locale's time pattern uses a 24-hour clock (H or k). */
    static boolean uses24Hours(Locale locale)
    {
        DateFormat f = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        if (!(f instanceof SimpleDateFormat))
            return false;
        String pattern = ((SimpleDateFormat)f).toPattern();
        return JCTimeValidator.hasLetter(pattern, "Hk");
    }

    /** Makes every part (date chooser and time spinners) show and edit this model. */
    public void setCalendarModel(CalendarValueModel model)
    {
        if (calendarModel != null)
            calendarModel.removeValueListener(this);
        calendarModel = model;
        if (calendarModel != null)
            calendarModel.addValueListener(this);
        dateChooser.setCalendarModel(model);
        for (int i = 0; i < timeSpinnerContainer.getComponentCount(); i++)
        {
            Component c = timeSpinnerContainer.getComponent(i);
            if (c instanceof TimeSpin)
                ((TimeSpin)c).setCalendarModel(model);
        }
    }

    public CalendarValueModel getCalendarModel()
    {
        return calendarModel;
    }

    public JCDateChooser getDateChooser()
    {
        return dateChooser;
    }

    public CalendarContainer getTimeSpinnerContainer()
    {
        return timeSpinnerContainer;
    }

    public Component getEditorComponent()
    {
        return this;
    }

    /** Shows a copy of the value (a Calendar, or null); not reported as a change. */
    public void setValue(Object value)
    {
        if (value instanceof Calendar)
            value = ((Calendar)value).clone();
        settingValue = true;
        try
        {
            calendarModel.setValue(value);
        } finally
        {
            settingValue = false;
        }
    }

    public Object getValue()
    {
        return calendarModel == null ? null : calendarModel.getValue();
    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    public void valueChanging(JCValueEvent e)
    {
    }

    public void valueChanged(JCValueEvent e)
    {
        if (!settingValue)
            fire(COMMIT);
    }

    protected void fire(String command)
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        ActionListener[] ls = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].actionPerformed(e);
    }
}
