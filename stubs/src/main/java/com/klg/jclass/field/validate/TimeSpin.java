// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field.validate;

import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A spinner for one field of a Calendar value (hour, minute, second or AM/PM). Its validator
 * shows the value and, for a JCTimeValidator, computes the next and previous values. Given a
 * CalendarValueModel it shows the model's value and puts each step back into it.
 * <p>
 * The spinner never takes the keyboard focus, so it can sit in a combo box popup without closing
 * it; it is stepped with its arrow buttons.
 */
public class TimeSpin extends JSpinner implements JCValueListener
{
    protected JCValidator validator;
    protected CalendarValueModel calendarModel;
    private boolean updating;

    public TimeSpin(JCValidator validator)
    {
        super(new CalendarSpinnerModel());
        ((CalendarSpinnerModel)getModel()).spin = this;
        setRequestFocusEnabled(false);
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                if (!updating && calendarModel != null)
                    calendarModel.setValue(getValue());
            }
        });
        setValidator(validator);
    }

    public JCValidator getValidator()
    {
        return validator;
    }

    /** Sets the validator and shows the value with it. */
    public void setValidator(JCValidator validator)
    {
        this.validator = validator;
        if (getEditor() instanceof TimeEditor)
        {
            JFormattedTextField ftf = ((TimeEditor)getEditor()).getTextField();
            ftf.setColumns(widestText());
            ftf.setValue(getValue());
        }
        revalidate();
    }

    public void setCalendarModel(CalendarValueModel model)
    {
        if (calendarModel != null)
            calendarModel.removeValueListener(this);
        calendarModel = model;
        if (calendarModel != null)
        {
            calendarModel.addValueListener(this);
            showValue(calendarModel.getValue());
        }
    }

    public CalendarValueModel getCalendarModel()
    {
        return calendarModel;
    }

    public void valueChanging(JCValueEvent e)
    {
    }

    public void valueChanged(JCValueEvent e)
    {
        showValue(e.getNewValue());
    }

    private void showValue(Object value)
    {
        updating = true;
        try
        {
            setValue(value);
        } finally
        {
            updating = false;
        }
    }

    @Override
    protected JComponent createEditor(SpinnerModel model)
    {
        return new TimeEditor(this);
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        // keep the arrow buttons from taking the focus away from the field that owns the popup
        for (int i = 0; i < getComponentCount(); i++)
        {
            Component c = getComponent(i);
            if (c instanceof JButton)
            {
                c.setFocusable(false);
                ((JButton)c).setRequestFocusEnabled(false);
            }
        }
    }

    String formatValue(Object value)
    {
        if (validator != null)
            return validator.format(value);
        return value == null ? "" : value.toString();
    }

    private int widestText()
    {
        int width = 2;
        if (validator != null)
        {
            Calendar c = Calendar.getInstance();
            for (int hour = 0; hour < 24; hour += 12)
            {
                c.set(Calendar.HOUR_OF_DAY, hour);
                width = Math.max(width, validator.format(c).length());
            }
        }
        return width;
    }

    Object step(boolean up)
    {
        Object value = getValue();
        if (value == null || !(validator instanceof JCTimeValidator))
            return null;
        JCTimeValidator v = (JCTimeValidator)validator;
        return up ? v.addIncrement(value) : v.subtractIncrement(value);
    }

    /** Holds the Calendar; the next and previous values come from the validator. */
    static class CalendarSpinnerModel extends AbstractSpinnerModel
    {
        TimeSpin spin;
        Object value;

        public Object getValue()
        {
            return value;
        }

        public void setValue(Object v)
        {
            if (v == value)
                return;
            value = v;
            fireStateChanged();
        }

        public Object getNextValue()
        {
            return spin == null ? null : spin.step(true);
        }

        public Object getPreviousValue()
        {
            return spin == null ? null : spin.step(false);
        }
    }

    /** Shows the value through the spinner's validator; not typed into. */
    static class TimeEditor extends JSpinner.DefaultEditor
    {
        TimeEditor(final TimeSpin spin)
        {
            super(spin);
            JFormattedTextField ftf = getTextField();
            ftf.setFormatterFactory(new DefaultFormatterFactory(new JFormattedTextField.AbstractFormatter()
            {
                public Object stringToValue(String text) throws ParseException
                {
                    return spin.getValue();
                }

                public String valueToString(Object value) throws ParseException
                {
                    return spin.formatValue(value);
                }
            }));
            ftf.setHorizontalAlignment(SwingConstants.RIGHT);
            ftf.setFocusable(false);
            ftf.setValue(spin.getValue());
        }
    }
}
