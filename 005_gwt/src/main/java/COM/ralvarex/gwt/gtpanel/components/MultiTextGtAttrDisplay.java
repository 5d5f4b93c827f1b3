package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GComponentScrollPane;
import COM.ralvarex.gwt.components.GTextArea;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// GtAttr value display of string displays that support
// multiline text.  Supports text or HTML display.
// For the HTML version, this component displays
// non-editable HTML in a scroll pane.
//
public class MultiTextGtAttrDisplay extends GtAttrDisplay
					    implements DocumentListener {

    //
    // Members.
    //
    private boolean isHTML = false;
    private boolean isURL = false;
    private GTextArea textArea;
    private JTextPane textPane;
    private int columnWidth = 0;
    private int rowHeight = 0;

    private final static int DEFAULT_VISIBLE_COLUMNS = 21;
    private final static int DEFAULT_VISIBLE_ROWS = 3;

    /**
     * Creates the display objects for the given GtAttr.
     *
     * @param typeinfo	the GtAttrList containing type information for
     *			the GtAttr being displayed
     */
    public void buildValue(GtAttrList typeinfo) throws IllegalStateException {
	// setup the row, columns (text areas are of fixed width)
	//
	GtValue rowsValue = typeinfo.getSingleValueForAttr("rows");
	int rows = rowsValue != null ?
		   rowsValue.getIntValue() :
		   DEFAULT_VISIBLE_ROWS;

	isHTML = getFlag("html");
	isURL = getFlag("url");

	// create a container for the components.
	//
	JScrollPane scrollPane = null;
	if (isHTML) {
	    textPane = new JTextPane();
	    textPane.setEditable(false);
	    textPane.getDocument().addDocumentListener(this);
	    enableCutCopyPasteMenu(textPane);
	    scrollPane = new GComponentScrollPane(textPane);
	    scrollPane.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    // Both sizes come from the font. For example, colW 8 and rowH 16 with 3 rows give a
	    // preferred size of 168x48.
	    int colW = getColumnWidth();
	    int rowH = getRowHeight();
	    scrollPane.setPreferredSize(
		new Dimension(DEFAULT_VISIBLE_COLUMNS*colW, rows*rowH));
	    // The minimum is 10 columns by at most 10 rows, never more rows than the preferred
	    // height; with the figures above that is 80x48.
	    scrollPane.setMinimumSize(new Dimension(10*colW, Math.min(10, rows)*rowH));
	} else {
	    textArea = new GTextArea(rows, DEFAULT_VISIBLE_COLUMNS);
	    textArea.setLineWrap(true);
	    textArea.setWrapStyleWord(true);

	    textArea.getDocument().addDocumentListener(this);
	    enableCutCopyPasteMenu(textArea);

	    scrollPane = textArea.getScrollPane();
	}

	// complete the GridBag stuff and add the component
	//
	getConstraints().fill = GridBagConstraints.BOTH;
	setConstraints(scrollPane);
	add(scrollPane);
    }

    protected int getColumnWidth() {
	// A value of 0 means not yet measured. The width of 'm' is used as one column.
	if (columnWidth == 0) {
	    FontMetrics metrics = getFontMetrics(this.getFont()); 
	    columnWidth = metrics.charWidth('m');
	}
	return columnWidth;
    }

    protected int getRowHeight() {
	if (rowHeight == 0) {
	    FontMetrics metrics = getFontMetrics(this.getFont()); 
	    rowHeight = metrics.getHeight();
	}
	return rowHeight;
    }

    /**
     * Returns the fill value to use when adding the EDisplay() to its
     * parent container.
     *
     * @return	GridBagConstraints.BOTH
     * @see	java.awt.GridBagConstraints
     */
    public int getDefaultFillValue() {
	return GridBagConstraints.BOTH;
    }

    /**
     * Returns the GtAttr for this EDisplay(). Updates the value based on the
     * current contents of the object.
     *
     * @param selectedOnly	does not apply to text fields
     * @return			the updated GtAttr
     */
    public GtAttr getValue(boolean selectedOnly) {
	GtAttr ret = super.getValue(selectedOnly);

	if (ret != null) {
	    String value = "";
	    if (isHTML) {
		// In URL mode the stored value, the page path, is returned rather than the page text.
		if (isURL) {
		    if (ret != null) {
			GtValueList vl = ret.getValueList();
			if ((vl != null) && (vl.size() > 0))
			    value = vl.valueAt(0).toString();
		    }
		} else {
		    value = textPane.getText();
		}
	    } else {
		value = textArea.getText();
	    }
	    // Empty text adds no value, so a blank field yields an attr with no values.
	    if (!value.equals("")) {
		ret.addValue(new GtValue(value));
	    }
	}
	return ret;
    }

    /**
     * Updates the appearance of the EDisplay() to match its current
     * GtAttr value.
     */
    public void reset() {
	GtAttr attr = getAttr();

	String value = null;
	if (attr != null) {
	    GtValueList vl = attr.getValueList();
	    if ((vl != null) && (vl.size() > 0))
		value = vl.valueAt(0).toString();
	}

	if (isHTML && isURL) {
	    URL url = null;
	    String path = value;
	    try {
		// The path is resolved as a resource of this class. A null path throws here and leaves url
		// null.
		url = getClass().getResource(path);
	    } catch (Exception e) {
		System.err.println("Failed to open " + path);
		url = null;
	    }
	    try {
		textPane.setPage(url);
	    } catch (IOException ioe) {
		System.out.println("IOE: " + ioe);
	    }
	} else if (isHTML) {
	    textPane.setText(value);
	    // The caret is moved to the start so a long value is shown from its top.
	    textPane.setCaretPosition(0);
	} else {
	    textArea.setText(value);
	    textArea.setCaretPosition(0);
	}
    }

    /**
     * Sets the display state to be read-only.
     */
    public void setReadOnly() {
	if (isHTML)
	    textPane.setEditable(!isReadOnly());
	else
	    textArea.setEditable(!isReadOnly());
    }

    /**
     * DocumentListener interface methods.  We listen for changes
     * to the value
     */
    public void changedUpdate( DocumentEvent e ) {
    }

    public void insertUpdate( DocumentEvent e ) {
	// abstract method implementation 
	if (!isReadOnly())
	    processModified(true);
    }

    public void removeUpdate( DocumentEvent e ) {
	// abstract method implementation 
	if (!isReadOnly())
	    processModified(true);
    }
}
