// Stand-in for JClass Field (com.klg.jclass.field), which is not served: only the members this program calls.
package com.klg.jclass.field;

import com.klg.jclass.field.validate.JCValidator;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The text part of a field: a JTextField edited through a validator, serving as the combo box
 * editor of a JCPopupField (its item is the text). When the user presses Enter or leaves the
 * text, the text is read with the validator and, if it gives a value other than the one shown,
 * that value is committed to the popup field. Text the validator cannot read puts the field in
 * the invalid state (with a beep, unless turned off) and is left as typed; editing the text or
 * setting a new text makes the field valid again.
 */
public class Field implements ComboBoxEditor
{
    public static final int VALID = 0;
    public static final int INVALID = 1;

    protected Component valueComponent;
    protected JCValidator validator;
    protected JTextField textField;
    protected boolean beepOnInvalid = true;
    protected int state = VALID;
    private boolean settingText;

    public Field(Component valueComponent, JCValidator validator)
    {
        this.valueComponent = valueComponent;
        this.validator = validator;
        textField = new JTextField();
        textField.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        textField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                edited();
            }

            public void removeUpdate(DocumentEvent e)
            {
                edited();
            }

            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        textField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                commitText();
            }
        });
        textField.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                if (!e.isTemporary())
                    commitText();
            }
        });
    }

    public JCValidator getValidator()
    {
        return validator;
    }

    public void setValidator(JCValidator validator)
    {
        this.validator = validator;
    }

    public JTextField getTextField()
    {
        return textField;
    }

    public void setBeepOnInvalid(boolean beep)
    {
        beepOnInvalid = beep;
    }

    public boolean getBeepOnInvalid()
    {
        return beepOnInvalid;
    }

    public int getState()
    {
        return state;
    }

    /** Marks the text as not a valid value, beeping when that is turned on. */
    public void setStateInvalid()
    {
        state = INVALID;
        if (beepOnInvalid)
            Toolkit.getDefaultToolkit().beep();
    }

    public String getText()
    {
        return textField.getText();
    }

    /** Shows the text (unchanged text is left alone) and makes the field valid. */
    public void setText(String text)
    {
        if (text == null)
            text = "";
        if (!text.equals(textField.getText()))
        {
            settingText = true;
            try
            {
                textField.setText(text);
            } finally
            {
                settingText = false;
            }
        }
        state = VALID;
    }

    private void edited()
    {
        if (!settingText)
            state = VALID;
    }

    /** Reads the text and commits its value to the popup field when it differs from the shown one. */
    protected void commitText()
    {
        if (validator == null || !(valueComponent instanceof JCPopupField))
            return;
        JCPopupField pf = (JCPopupField)valueComponent;
        Object current = pf.getValue();
        String text = getText();
        if (text.equals(validator.format(current)))
            return;
        Object value;
        try
        {
            value = validator.parse(pf.getValueModel().getValueClass(), text);
        } catch (RuntimeException e)
        {
            setStateInvalid();
            return;
        }
        pf.setValue(value);
    }

    // ComboBoxEditor: the item is the text.

    public Component getEditorComponent()
    {
        return textField;
    }

    /**
     * Shows the item: a String as it is, a value through the validator; null shows the popup
     * field's value.
     */
    public void setItem(Object item)
    {
        if (item == null && valueComponent instanceof JCPopupField)
            item = ((JCPopupField)valueComponent).getValue();
        if (item == null || item instanceof String)
            setText((String)item);
        else if (validator != null)
            setText(validator.format(item));
        else
            setText(item.toString());
    }

    public Object getItem()
    {
        return textField.getText();
    }

    public void selectAll()
    {
        textField.selectAll();
        textField.requestFocus();
    }

    public void addActionListener(ActionListener l)
    {
        textField.addActionListener(l);
    }

    public void removeActionListener(ActionListener l)
    {
        textField.removeActionListener(l);
    }
}
