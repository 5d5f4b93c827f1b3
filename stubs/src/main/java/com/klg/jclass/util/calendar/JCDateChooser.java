// Stand-in for JClass util (com.klg.jclass.util.calendar), which is not served: only the members this program calls.
package com.klg.jclass.util.calendar;

import com.klg.jclass.util.value.CalendarValueModel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A month view for picking a date: a header with the month name and year between buttons for the
 * previous/next year ("&lt;&lt;", "&gt;&gt;") and month ("&lt;", "&gt;"), above the day table.
 * Browsing months changes only what is shown; picking a day changes the model's value.
 */
public class JCDateChooser extends JPanel
{
    protected CalendarComponent dayComponent;
    protected JLabel monthLabel;
    protected String[] months;

    public JCDateChooser()
    {
        this(Locale.getDefault());
    }

    public JCDateChooser(Locale locale)
    {
        super(new BorderLayout(0, 2));
        months = JCCalendar.getMonths(locale, false);
        dayComponent = new CalendarComponent();
        dayComponent.setLocale(locale);

        JPanel header = new JPanel(new BorderLayout());
        JPanel back = new JPanel(new BorderLayout());
        back.add(navButton("<<", -12), BorderLayout.WEST);
        back.add(navButton("<", -1), BorderLayout.EAST);
        JPanel forward = new JPanel(new BorderLayout());
        forward.add(navButton(">", 1), BorderLayout.WEST);
        forward.add(navButton(">>", 12), BorderLayout.EAST);
        monthLabel = new JLabel("", SwingConstants.CENTER);
        header.add(back, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(forward, BorderLayout.EAST);

        add(header, BorderLayout.NORTH);
        add(dayComponent, BorderLayout.CENTER);

        dayComponent.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                updateLabel();
            }
        });
        updateLabel();
    }

    private JButton navButton(String text, final int monthStep)
    {
        JButton b = new JButton(text);
        b.setMargin(new Insets(1, 3, 1, 3));
        b.setFocusable(false);
        b.setRequestFocusEnabled(false);
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dayComponent.setDisplayedMonth(dayComponent.getDisplayedYear(),
                                               dayComponent.getDisplayedMonth() + monthStep);
            }
        });
        return b;
    }

    /** Shares the model with the day table. */
    public void setCalendarModel(CalendarValueModel model)
    {
        dayComponent.setCalendarModel(model);
    }

    public CalendarValueModel getCalendarModel()
    {
        return dayComponent.getCalendarModel();
    }

    /** The twelve month names shown in the header, January first. */
    public String[] getMonths()
    {
        return (String[])months.clone();
    }

    public void setMonths(String[] months)
    {
        if (months == null || months.length < 12)
            throw new IllegalArgumentException("twelve month names are needed");
        this.months = (String[])months.clone();
        updateLabel();
    }

    public CalendarComponent getDayComponent()
    {
        return dayComponent;
    }

    protected void updateLabel()
    {
        if (monthLabel != null)
            monthLabel.setText(months[dayComponent.getDisplayedMonth()] + " " + dayComponent.getDisplayedYear());
    }
}
