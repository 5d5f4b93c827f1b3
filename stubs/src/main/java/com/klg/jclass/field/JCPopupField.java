// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;
import com.klg.jclass.field.validate.PopupFieldEditor;
import com.klg.jclass.util.swing.JCPopupEvent;
import com.klg.jclass.util.value.CalendarValueModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.Accessible;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComboBoxUI;

/**
 * An editable combo box holding one value (a Calendar in a CalendarValueModel): its text is edited
 * through a Field and a validator, and its arrow opens the validator's popup editor (for dates a
 * month view with time spinners) in place of the list. A value the user picks in the popup is
 * handed to commit(JCPopupEvent). Every change of the value is reported to the JCValueListeners
 * (valueChanging before, valueChanged after), with this field as the source.
 */
public class JCPopupField extends JComboBox
{
    protected Field field;
    protected PopupFieldEditor popupEditor;
    protected CalendarValueModel valueModel;
    private PopupFieldEditor installedEditor;
    private final ActionListener popupHandler = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (popupEditor == null)
                return;
            if (PopupFieldEditor.COMMIT.equals(e.getActionCommand()))
                commit(new JCPopupEvent(JCPopupField.this, popupEditor.getValue()));
            else if (PopupFieldEditor.CLOSE.equals(e.getActionCommand()))
                hidePopup();
        }
    };

    public JCPopupField()
    {
        super();
        valueModel = new CalendarValueModel(null);
        if (field == null)
            createField(null);
        setModel(new FieldModel());
        setEditor(field);
        setEditable(true);
    }

    /**
     * The combo box model: its selected item is always the text of the field, so the combo box
     * never puts an older text back into the editor (e.g. when the look and feel changes).
     */
    class FieldModel extends DefaultComboBoxModel
    {
        @Override
        public Object getSelectedItem()
        {
            return field != null ? field.getItem() : super.getSelectedItem();
        }
    }

    /** Makes the text part; subclasses may make their own kind of Field. */
    protected void createField(JCValidator validator)
    {
        field = new Field(this, validator);
    }

    public JTextField getTextFieldEditor()
    {
        return field == null ? null : field.getTextField();
    }

    public JCValidator getValidator()
    {
        return field == null ? null : field.getValidator();
    }

    /** Sets the validator of the text and puts its popup editor into the popup. */
    public void setValidator(JCValidator validator)
    {
        if (field == null)
        {
            createField(validator);
            setEditor(field);
        }
        else
            field.setValidator(validator);
        popupEditor = validator == null ? null : validator.createPopupComponent();
        installPopupEditor();
        if (validator != null)
            field.setText(validator.format(getValue()));
    }

    public CalendarValueModel getValueModel()
    {
        return valueModel;
    }

    public void setValueModel(CalendarValueModel model)
    {
        Object old = getValue();
        valueModel = model;
        if (field != null && getValidator() != null)
            field.setText(getValidator().format(getValue()));
        if (old != getValue())
        {
            fireValue(old, getValue(), true);
            fireValue(old, getValue(), false);
        }
    }

    public Object getValue()
    {
        return valueModel == null ? null : valueModel.getValue();
    }

    /** Sets the value, shows it as text and tells the value listeners. */
    public void setValue(Object value)
    {
        Object old = getValue();
        fireValue(old, value, true);
        if (valueModel == null)
            valueModel = new CalendarValueModel(null);
        valueModel.setValue(value);
        if (field != null)
        {
            JCValidator v = getValidator();
            field.setText(v != null ? v.format(value) : (value == null ? "" : value.toString()));
        }
        fireValue(old, value, false);
    }

    /** Takes the value picked in the popup. */
    public void commit(JCPopupEvent e)
    {
        Object value = e.getNewValue();
        if (value instanceof java.util.Calendar)
            value = ((java.util.Calendar)value).clone();
        setValue(value);
    }

    public void addValueListener(JCValueListener l)
    {
        listenerList.add(JCValueListener.class, l);
    }

    public void removeValueListener(JCValueListener l)
    {
        listenerList.remove(JCValueListener.class, l);
    }

    private void fireValue(Object oldValue, Object newValue, boolean changing)
    {
        JCValueListener[] ls = listenerList.getListeners(JCValueListener.class);
        if (ls.length == 0)
            return;
        JCValueEvent e = new JCValueEvent(this, oldValue, newValue);
        for (int i = 0; i < ls.length; i++)
        {
            if (changing)
                ls[i].valueChanging(e);
            else
                ls[i].valueChanged(e);
        }
    }

    /** Keeps the popup editor in the popup of whatever UI is installed. */
    @Override
    public void setUI(ComboBoxUI ui)
    {
        super.setUI(ui);
        installedEditor = null;
        installPopupEditor();
    }

    /** The popup editor starts on the field's value; popup menu listeners may then change it. */
    @Override
    public void firePopupMenuWillBecomeVisible()
    {
        if (popupEditor != null)
            popupEditor.setValue(getValue());
        super.firePopupMenuWillBecomeVisible();
    }

    /**
     * Puts the popup editor's component into the combo box popup of the UI in place of the list.
     * The look-and-feel popups are JPopupMenus (javax.swing.plaf.basic.BasicComboPopup).
     */
    protected void installPopupEditor()
    {
        if (popupEditor == null || popupEditor == installedEditor || getUI() == null)
            return;
        Accessible a = getUI().getAccessibleChild(this, 0);
        if (!(a instanceof JPopupMenu))
            return;
        JPopupMenu popup = (JPopupMenu)a;
        Component c = popupEditor.getEditorComponent();
        if (installedEditor != null)
            installedEditor.removeActionListener(popupHandler);
        popup.removeAll();
        if (c instanceof JComponent)
            SwingUtilities.updateComponentTreeUI(c);
        popup.add(c);
        popup.pack();
        popupEditor.removeActionListener(popupHandler);
        popupEditor.addActionListener(popupHandler);
        installedEditor = popupEditor;
    }
}
