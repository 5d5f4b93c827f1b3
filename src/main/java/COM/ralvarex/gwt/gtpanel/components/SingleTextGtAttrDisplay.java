package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GTextField;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GtAttr value editor  which edits a single line of text.
 */
public class SingleTextGtAttrDisplay  extends GtAttrDisplay implements DocumentListener
{
	protected JTextField textField;

	protected static final int TEXT_WIDTH = 10;
	protected boolean generate_keypress_events;
	
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		textField = buildTextField();
		// Registered before any text is set, so setText in reset also passes through insertUpdate
		// and removeUpdate.
		textField.getDocument().addDocumentListener(this);
		GtValue value = typeInfoList.getSingleValueForAttr("num_columns");
		// Without "num_columns" the field is 10 columns wide.
		int textWidth = (value != null) ? value.getIntValue() : TEXT_WIDTH;
		textField.setColumns(textWidth);
		value = typeInfoList.getSingleValueForAttr("display_mode");

		// The border is dropped only when the field is read-only and display_mode is "label_view",
		// so the field reads like a label.
		if ((value != null) && getFlag("ro") && (value.getStringValue().equals("label_view")))
			textField.setBorder(null);

		generate_keypress_events = getFlag("keypress_events");
		setConstraints(textField);
		add(textField);

		enableCutCopyPasteMenu(textField);
	}

	/**
	 * Get the current GtAttr value
	 * @return The GtAttr for the current value. This may be null;
	 */
	public GtAttr getValue(boolean selectedOnly)
	{
		GtAttr ret = super.getValue(selectedOnly);

		if (ret != null)
		{
			String value = textField.getText();

			// Empty text adds no value, and neither does text that converts to null, so the
			// returned attribute may carry no value.
			if (!value.equals(""))
			{
				GtValue val = getConvertedStringValue(value);
				if (val != null)
					ret.addValue(val);
			}
		}

		return ret;
	}

	/**
	 * Reset to its initial value.
	 */
	public void reset()
	{
		GtAttr attr = getAttr();

		String value = null;

		if (attr != null)
		{
			GtValueList vl = attr.getValueList();

			if (vl != null)
			{
				// Only the first value is shown. With no attribute or no value list the text is
				// set to null, which clears the field.
				value = getConvertedGtValue(vl.valueAt(0));
		}
		}

		textField.setText(value);
		textField.setCaretPosition(0);
	}

	protected JTextField buildTextField()
	{
		JTextField tf = new GTextField();
		return tf;
	}

	/**
	 * Do the work necessary to set this display as read only.
	 */
	public void setReadOnly()
	{
		textField.setEditable(!isReadOnly());
	}

	/**
	 * Gives notification that there was an insert into the document.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		// Edits count as modifications only while editable. With "keypress_events", every
		// insertion or removal also sends "dataChanged" with the whole current text, so a
		// replacement sends two events.
		if (!isReadOnly())
		{
			processModified(true);
			if (generate_keypress_events)
			{
				processGtActionEvent(this, "dataChanged", textField.getText());
			}
		}
	}

	/**
	 * Gives notification that a portion of the document has been removed.
	 */
	public void removeUpdate(DocumentEvent e)
	{
		if (!isReadOnly())
		{
			processModified(true);
			if (generate_keypress_events)
			{
				processGtActionEvent(this, "dataChanged", textField.getText());
			}
		}
	}

	public void changedUpdate(DocumentEvent e)
	{
		//Plain text fields don't fire these events.
	}

}
