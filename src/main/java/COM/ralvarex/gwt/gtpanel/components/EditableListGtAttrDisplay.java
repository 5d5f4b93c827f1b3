package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GTextArea;

import java.awt.GridBagConstraints;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Multi-line text display in which each non-blank line is one value.
 */
public class EditableListGtAttrDisplay extends GtAttrDisplay implements
        DocumentListener {
    private static final int DEFAULT_VISIBLE_COLUMNS = 16;
    private static final int DEFAULT_VISIBLE_ROWS = 3;

    protected GTextArea textArea;
    protected boolean generate_keypress_events;

    /**
     * Construct the editable list GtAttrDisplay. Called when the parent
     * GtPanel is initialized. Multiple lines of data entry are permitted.
     *
     * If a "rows" widget dictionary variable is present, adjust the number of
     * visible rows in the text area accordingly.
     *
     * @param typeInfoList
     *                A GtAttrList containing the attribute type info list for
     *                the field to be displayed.
     * @exception IllegalStateException
     *                    Thrown if some other setup failure occurs.
     */
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
      // A "rows" entry overrides the default of 3 visible rows. The width is always 16 columns.
      GtValue rowsValue = typeInfoList.getSingleValueForAttr("rows");
      int rows;

      if (rowsValue != null) { 
	rows = rowsValue.getIntValue();
      } else {
	rows = DEFAULT_VISIBLE_ROWS;
      }

      // Look for the keypress events dictionary variable.
      generate_keypress_events = getFlag ("keypress_events");

      JScrollPane scrollPane = null;

      textArea = new GTextArea(rows, DEFAULT_VISIBLE_COLUMNS);
      // Wrapping is off, so each visible line is one value line.
      textArea.setLineWrap(false);
      textArea.getDocument().addDocumentListener(this);
      enableCutCopyPasteMenu(textArea);
      scrollPane = textArea.getScrollPane();
      getConstraints().fill = GridBagConstraints.BOTH;
      // The scroll pane, not the text area itself, goes into the layout.
      setConstraints(scrollPane);
      add(scrollPane);
    }

    /**
     * Overridden to return BOTH. We are a text multiline text field and even
     * though we will be smaller, we still need to grow and shrink!
     *
     * @return An int of GridBagConstraints (e.g. GridBagConstraints.BOTH)
     *         indicating the advised fill orientation.
     */
    public int getDefaultFillValue() {
	return java.awt.GridBagConstraints.BOTH;
    }

    /**
     * Get GtAttr value from this GtAttrDisplay. Each non-empty line of the
     * text area, trimmed, is added as a separate value.
     *
     * @param selectedOnly
     *                    A boolean flag indicating that only selected values
     *                    should be changed. Ignored by this GtAttrDisplay
     * @return A GtAttr containing values in the fields, or null if the
     *         superclass returned none.
     */
    public GtAttr getValue(boolean selectedOnly) {
        GtAttr ret = super.getValue(selectedOnly);

        // A null from the superclass is returned without reading the text.
        if (ret != null) {
            String value = textArea.getText();

            if ((value == null) || value.equals("")) {
                return ret;
            }

            // split the incoming string into separate lines
            StringTokenizer st = new StringTokenizer(value, "\n", false);

            // Consecutive newlines yield no empty tokens, and trim drops spaces and a trailing
            // carriage return. For example, "a\r\n\n  b \n" gives the values "a" and "b".
            while (st.hasMoreTokens()) {
                // check the next line only if it contains something
                String tok = st.nextToken().trim();

                if (tok != null && !tok.equals("")) {
                    // get a value from the string for the next line
                    ret.addValue(getConvertedStringValue(tok));
                }
            }
        }

        return ret;
    }

    /**
     * Sets the display to the values of the current attribute, one per line.
     * Clears the display first.
     */
    public void reset() {
	// Clearing first leaves the area empty when there is no attribute or value list. These setText
	// calls also reach insertUpdate and removeUpdate.
	textArea.setText(null);

	GtAttr attr = getAttr();

	if (attr != null) {
	    GtValueList values = attr.getValueList();

	    if (values != null) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < values.size(); i++) {
		    buffer.append(values.valueAt(i).toString());
		    // Each value is followed by a newline, which getValue splits on again.
		    buffer.append("\n");
		}

		textArea.setText(buffer.toString());
	    }
	}

	// move caret to be safe
	textArea.setCaretPosition(0);
    }

    /**
     * Applies the read-only state to the text area.
     */
    protected void setReadOnly() {
	textArea.setEditable(!isReadOnly());
    }

    /**
     * Invoked when data is added to the text area.
     */
    public void insertUpdate(DocumentEvent e) {
        // Text set by reset arrives here too. Only a read-only display ignores changes.
        if (!isReadOnly()) {
            processModified(true);

            if ( generate_keypress_events ) {
                // With "keypress_events" set, the whole text is sent on every insertion or
                // removal.
                processGtActionEvent(this, "dataChanged", textArea.getText());
            }
        }
    }

    /**
     * Invoked when data is removed from the text area.
     */
    public void removeUpdate(DocumentEvent e) {
        if (!isReadOnly()) {
            processModified(true);

            if ( generate_keypress_events ) {
                processGtActionEvent(this, "dataChanged", textArea.getText());
            }
        }
    }

    /**
     * Ignored by this class.
     */
    public void changedUpdate(DocumentEvent e) {
    }
}
