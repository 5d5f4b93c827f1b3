/*
 * Builds an interactive chart panel from a type definition: a chart-type combo box, a
 * data-selector table, a series selector, an optional title and comment, and the chart itself, all
 * placed in one shared grid bag layout. buildValue checks that the required column and label lists
 * exist, resolves fonts and then creates the parts, with the chart created last because the
 * columns it receives depend on the table column count computed just before. reset fills the
 * selector table with control-value rows and restores the earlier selection. gtActionPerformed
 * rebuilds the chart when the type, selected row or series changes and then forwards the event to
 * this display's own listeners. In shadow mode no component is created.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;
import COM.ralvarex.util.I18N;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.text.Format;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;

public class ChartExGtAttrDisplay extends GtAttrDisplay
	implements GtActionListener {

    private static final String TYPE_CONTROL_LABEL = I18N.JI18N(17236, "Chart Type:");
    private static final String X_CONTROL_LABEL = I18N.JI18N(17237, "Data Selector:");
    private static final String Y_CONTROL_LABEL = I18N.JI18N(17238, " Chart Selector: ");

    private static Insets componentInsets = new Insets(5, 5, 5, 5);
    private static Insets componentInsets2 = new Insets(5, 10, 5, 5);
    private static Insets labelInsets = new Insets(10, 5, 0, 5);
    private static Insets commentInsets = new Insets(0, 5, 5, 10);

    /**
     * Type definition given to initialize; the chart and the comment are initialized from it.
     */
    private GtAttr typeInfo;
    protected String chartType;
    protected GtValueList controlColumns = null;
    /**
     * Maps selector-table column j to the position of that column inside a row's attribute list;
     * reset sets it from the current value, and the row-matching and header methods read it, so
     * reset must run before they do.
     */
    protected int[] controlColumnIdx = null;
    protected GtValueList dataColumns = null;
    protected GtValueList XSeriesLabels = null;
    protected GtValueList YSeriesLabels = null;
    /**
     * When set, every builder returns before creating a component and reset does nothing.
     */
    protected boolean shadowMode = false;
    protected ComboBoxGtAttrDisplay typeControl = null;
    protected GLabel title = null;
    protected GLabel commentLabel = null;
    protected CommentGtOrnamentDisplay comment = null;
    protected ChartGtAttrDisplay chart = null;
    protected TableGtAttrDisplay XControl = null;
    protected GLabel XControlLabel = null;
    /**
     * Number of leading control columns shown in the selector table, with the remaining control
     * columns handed to the chart; zero for Gantt.
     */
    protected int XControlColumns = 0;
    /**
     * Row last selected in the selector table, kept across rebuilds so reset can reselect it and
     * chart events can be merged with it.
     */
    protected GtAttr selectedRow = null;
    /**
     * Always one of cbYControl or rbYControl, picked by setupYControl from the chart type.
     */
    protected CheckBoxPanelGtAttrDisplay YControl = null;
    protected int YControlColumns = 0;
    protected CheckBoxPanelGtAttrDisplay cbYControl = null;
    protected RadioButtonGtAttrDisplay rbYControl = null;
    protected GPanel YControlPanel = null;
    /**
     * Series names currently chosen; Pie and Stacking bar use only the first entry.
     */
    protected GtValueList selectedYSeries = null;
    protected Format[] XControlFormatters = null;
    /**
     * Fonts parsed in buildValue keyed by font name; stays null when no font attribute is given,
     * and is handed to every rebuilt chart.
     */
    protected Hashtable fontList;

    /**
     * Appends control_column and x_series_label attributes for the control columns not shown in
     * the selector table, then data_column and y_series_label attributes for the series the chart
     * should draw, to the list passed in.
     */
    public void
    buildControlAndDataColumns(GtAttrList typeInfoList) {

	// Compose the control table representation.
	GtAttr columnAttr = new GtAttr("control_column");
	GtAttr labelAttr = new GtAttr("x_series_label");

	// With 3 control columns and XControlColumns 2, only index 2 is passed to the chart.
	for (int i = XControlColumns; i < controlColumns.size(); i++) {
	    columnAttr.addValue(new GtValue(controlColumns.valueAt(i).getStringValue()));
	    labelAttr.addValue(new GtValue(XSeriesLabels.valueAt(i).getStringValue()));
	}

	typeInfoList.addAttr(columnAttr);
	typeInfoList.addAttr(labelAttr);

	// Compose the data table representation.
	columnAttr = new GtAttr("data_column");
	labelAttr = new GtAttr("y_series_label");

	// These two types draw one series, so only the data column whose label equals the first
	// selected series is passed on.
	if (chartType.equals("Pie") || chartType.equals("Stacking bar")) {
	    if (selectedYSeries == null) {
		selectedYSeries = new GtValueList();
		// With no selection yet, the first series label becomes the selection so valueAt(0) below
		// has an entry.
		selectedYSeries.addValue(YSeriesLabels.valueAt(0));
	    }

	    String selectedSeries = selectedYSeries.valueAt(0).getStringValue();

	    for (int i = 0; i < YSeriesLabels.size(); i++) {
		String nextSeries = YSeriesLabels.valueAt(i).getStringValue();

		// The first label that matches wins; if none matches, both attributes are added empty.
		if (nextSeries.equals(selectedSeries)) {
		    columnAttr.addValue(new GtValue(dataColumns.valueAt(i).getStringValue()));
		    labelAttr.addValue(new GtValue(YSeriesLabels.valueAt(i).getStringValue()));
		    break;
		}
	    }
	} else {
	    // Other types receive every data column and label.
	    columnAttr.addValueList(dataColumns);
	    labelAttr.addValueList(YSeriesLabels);
	}

	typeInfoList.addAttr(columnAttr);
	typeInfoList.addAttr(labelAttr);
    }

    /**
     * Replaces the chart component with a new one and registers the new chart with the popup-menu
     * mouse listeners taken from the old chart, so those listeners move over instead of being
     * lost.
     */
    private void
    buildChart(GtAttrList typeInfoList, Hashtable fontList) {
	if (shadowMode) {
	    return;
	}

	MouseListener[] mouseListeners = null;

	if (chart != null) {
	    // Save the listeners.
	    mouseListeners = chart.getMouseListeners();

	    if (mouseListeners != null) {
		// Every mouse listener on the chart must be a PopupMenuMouseListener, otherwise this cast
		// throws.
		for (int i = 0; i < mouseListeners.length; i++) {
		    ((GActionPopupMenu.PopupMenuMouseListener)mouseListeners[i]).removeListener(chart);
		}
	    }

	    remove(chart);
	}

	// The column attributes are appended before the new chart is initialized.
	buildControlAndDataColumns(typeInfoList);

	chart = new ChartGtAttrDisplay();
	chart.enableScrolling(true);
	chart.setFontList(fontList);
	chart.initialize(typeInfo, null, null, null);

	// The chart takes grid columns 1 and 2 and rows 2 to 4 and absorbs all spare space; anchor and
	// insets keep whatever the previous builder left.
	getConstraints().fill = GridBagConstraints.BOTH;
	getConstraints().gridheight = 3;
	getConstraints().gridwidth = 2;
	getConstraints().gridx = 1;
	getConstraints().gridy = 2;
	getConstraints().weightx = 1.0;
	getConstraints().weighty = 1.0;

	setConstraints(chart);
	add(chart);
	// Chart events come back to gtActionPerformed, which merges in the selected row before
	// forwarding them.
	chart.addGtActionListener(this);

	if (mouseListeners != null) {
	    for (int i = 0; i < mouseListeners.length; i++) {
		((GActionPopupMenu.PopupMenuMouseListener)mouseListeners[i]).addListener(chart);
	    }
	}
    }

    /**
     * Adds the comment ornament at grid column 2, row 1, only when the text attribute is present
     * and not empty; labelFont is accepted but not read.
     */
    private void
    buildComment(GtAttrList typeInfoList, Font labelFont, Font commentFont) {
	if (shadowMode) {
	    return;
	}

	GtValue commentVal = typeInfoList.getSingleValueForAttr("text");

	if ((commentVal == null) ||
	    commentVal.getStringValue().equals("")) {
	    return;
	}

	comment = new CommentGtOrnamentDisplay();
	comment.initialize(typeInfo);

	if (commentFont != null) {
	    comment.setFont(commentFont);
	}

	// The constraints object is shared by all builders, so each one sets every field it depends
	// on, and any field it does not set keeps the previous value.
	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	getConstraints().fill = GridBagConstraints.NONE;
	getConstraints().insets = commentInsets;
	getConstraints().gridheight = 1;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 2;
	getConstraints().gridy = 1;
	getConstraints().weightx = 0.0;
	getConstraints().weighty = 0.0;

	setConstraints(comment);
	add(comment);
    }

    /**
     * Adds the title label above the chart, spanning rows 0 and 1 of column 1, only when a title
     * attribute exists.
     */
    private void
    buildTitle(GtAttrList typeInfoList, Font font) {
	if (shadowMode) {
	    return;
	}

	GtValue titleVal = typeInfoList.getSingleValueForAttr("title");

	if (titleVal == null) {
	    return;
	}

	title = new GLabel(titleVal.getStringValue());

	if (font != null) {
	    title.setFont(font);
	}

	getConstraints().anchor = GridBagConstraints.CENTER;
	getConstraints().fill = GridBagConstraints.NONE;
	getConstraints().insets = labelInsets;
	getConstraints().gridheight = 2;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 1;
	getConstraints().gridy = 0;
	getConstraints().weightx = 1.0;
	getConstraints().weighty = 0.0;

	setConstraints(title);
	add(title);
    }

    /**
     * Adds the chart-type label and combo box in column 0, rows 0 and 1; Gantt charts get no type
     * selector because Gantt is not among the offered types.
     */
    private void
    buildTypeControl() {
	if (chartType.equals("Gantt") ||
	    shadowMode) {
	    return;
	}

	// The combo box is driven by a type definition built here whose domain lists the four
	// switchable types.
	GtAttr typeInfoAttr = new GtAttr("chart type");
	GtAttrList al = new GtAttrList();
	GtAttr domain = new GtAttr("domain");
	domain.addValue(new GtValue("Bar"));
	domain.addValue(new GtValue("Pie"));
	domain.addValue(new GtValue("Plot"));
	domain.addValue(new GtValue("Stacking bar"));
	al.addAttr(domain);
	typeInfoAttr.addValue(new GtValue(al));

	GLabel label = new GLabel(TYPE_CONTROL_LABEL);

	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	getConstraints().fill = GridBagConstraints.NONE;
	getConstraints().insets = labelInsets;
	getConstraints().gridheight = 1;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 0;
	getConstraints().gridy = 0;
	getConstraints().weightx = 0.0;
	getConstraints().weighty = 0.0;

	setConstraints(label);
	add(label);

	typeControl = new ComboBoxGtAttrDisplay();
	typeControl.initialize(typeInfoAttr, null, null, null);

	// Anchor and weights are still those set for the label above.
	getConstraints().fill = GridBagConstraints.HORIZONTAL;
	getConstraints().gridheight = 1;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 0;
	getConstraints().gridy = 1;
	getConstraints().insets = componentInsets;

	setConstraints(typeControl);
	add(typeControl);
	typeControl.addGtActionListener(this);
    }

    /**
     * Reads the chart type (default Bar) and the four required column and label lists, throwing
     * IllegalStateException if any is missing, then resolves fonts and builds the components.
     */
    public void
    buildValue(GtAttrList typeInfoList) throws IllegalStateException {
	chartType = "Bar";
	GtValue val = typeInfoList.getSingleValueForAttr("chart type");

	if (val != null) {
	    chartType = val.getStringValue();
	}

	shadowMode = getFlag("shadow_mode");

	controlColumns = typeInfoList.getValueListForAttr("control_column");

	if (controlColumns == null) {
	    throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);
	}

	XSeriesLabels = typeInfoList.getValueListForAttr("x_series_label");

	if (XSeriesLabels == null) {
	    throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);
	}

	dataColumns = typeInfoList.getValueListForAttr("data_column");

	if (dataColumns == null) {
	    throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);
	}

	YSeriesLabels = typeInfoList.getValueListForAttr("y_series_label");

	if (YSeriesLabels == null) {
	    throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);
	}

	selectedYSeries = typeInfoList.getValueListForAttr("selected_y_series");

	if (selectedYSeries == null) {
	    // Without an explicit selection, every series starts selected.
	    selectedYSeries = YSeriesLabels.makeCopy(null);
	}

	// Build fonts.
	Vector reqFonts = new Vector();

	GtValue valTitleFont = typeInfoList.getSingleValueForAttr("title font");

	if (valTitleFont != null) {
	    reqFonts.addElement(valTitleFont.getStringValue());
	}

	GtValue valLabelFont = typeInfoList.getSingleValueForAttr("header font");

	if (valLabelFont != null) {
	    reqFonts.addElement(valLabelFont.getStringValue());
	}

	GtValue valCommentFont = typeInfoList.getSingleValueForAttr("default font");

	if (valCommentFont != null) {
	    reqFonts.addElement(valCommentFont.getStringValue());
	}

	Font titleFont = null;
	Font labelFont = null;
	Font commentFont = null;

	// Fonts are parsed only when at least one of the three font attributes is present; otherwise
	// fontList and all three fonts stay null.
	if (reqFonts.size() <= 0) {
	} else {
	    fontList = GtUtils.parseFonts(typeInfoList, 1.0, reqFonts);

	    if (valTitleFont != null) {
		titleFont = (Font)fontList.get(valTitleFont.getStringValue());
	    }

	    if (valLabelFont != null) {
		labelFont = (Font)fontList.get(valLabelFont.getStringValue());
	    }

	    if (valCommentFont != null) {
		commentFont = (Font)fontList.get(valCommentFont.getStringValue());
	    }
	}

	// The chart must be built after buildXControl because the columns it receives depend on
	// XControlColumns, which buildXControl computes.
	buildTypeControl();

	buildXControl(typeInfoList);

	buildYControl(typeInfoList);

	buildTitle(typeInfoList, titleFont);

	buildComment(typeInfoList, labelFont, commentFont);

	buildChart(typeInfoList, fontList);
    }

    /**
     * Recomputes how many control columns the selector table shows and rebuilds that table with
     * its label, saving the current selection first; it runs again on every chart-type change.
     */
    private void
    buildXControl(GtAttrList typeInfoList) {
	// The selected row is saved before the old table is discarded so reset can reselect it.
	if (XControl != null) {
	    selectedRow = XControl.getValue(true, false);
	    remove(XControl);
	    XControl = null;
	    remove(XControlLabel);
	    XControlLabel = null;
	}

	if (chartType.equals("Gantt")) {
	    XControlColumns = 0;
	} else {
	    // Stacking bar keeps two control columns for the chart when there are at least two, other
	    // types keep one: with 3 control columns, Bar gives 2 table columns and Stacking bar gives
	    // 1.
	    int chartControlColumns = (
		chartType.equals("Stacking bar") && (controlColumns.size() > 1)
	    ) ? 2 : 1;

	    XControlColumns = controlColumns.size() - chartControlColumns;
	}

	// With no table column left, no selector is shown and XControl stays null, which makes reset
	// feed the full data straight to the chart.
	if ((XControlColumns < 1) ||
	    shadowMode) {
	    return;
	}

	XControlLabel = new GLabel(X_CONTROL_LABEL);

	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	getConstraints().fill = GridBagConstraints.NONE;
	getConstraints().gridheight = 1;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 0;
	getConstraints().gridy = 2;
	getConstraints().insets = labelInsets;
	getConstraints().weightx = 0.0;
	getConstraints().weighty = 0.0;

	setConstraints(XControlLabel);
	add(XControlLabel);

	XControl = new TableGtAttrDisplay();

	// The type list must contain a Table attribute whose first value has a components list with at
	// least XControlColumns entries; otherwise these lookups fail.
	GtAttr typeInfoAttr = typeInfoList.getAttr("Table");
	GtAttrList tableAl = typeInfoAttr.getValueList().valueAt(0).getAttrListValue();
	GtAttrList components = tableAl.getSingleValueForAttr("components").getAttrListValue();

	XControlFormatters = new Format[XControlColumns];

	GtAttr columnAttr = new GtAttr("columns");
	GtAttr widthAttr = new GtAttr("widths");

	for (int i = 0; i < XControlColumns; i++) {
	    columnAttr.addValue(controlColumns.valueAt(i));
	    widthAttr.addValue(new GtValue(100));

	    // Obtain formatter from the gt attribute list.
	    GtAttrList componentAttr = ((GtAttr)components.elementAt(i)).getValueList().valueAt(0).getAttrListValue();
	    XControlFormatters[i] = GtUtils.getFormatter(componentAttr);
	}

	// The columns and widths attributes are appended to the Table definition before the table is
	// initialized from it.
	tableAl.addAttr(columnAttr);
	tableAl.addAttr(widthAttr);

	XControl.initialize(typeInfoAttr, null, provider, null);

	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	getConstraints().fill = GridBagConstraints.BOTH;
	getConstraints().gridheight = 1;
	getConstraints().gridx = 0;
	getConstraints().gridy = 3;
	getConstraints().insets = componentInsets;
	getConstraints().weighty = 0.0;
	getConstraints().weighty = 1.0;

	setConstraints(XControl);
	add(XControl);
	XControl.addGtActionListener(this);
    }


    /**
     * Builds a titled panel in column 0, row 4 holding the series selector, only when there are at
     * least two data columns.
     */
    private void
    buildYControl(GtAttrList typeInfoList) {

	YControlColumns = dataColumns.size();

	if ((YControlColumns < 2) ||
	    shadowMode) {
	    return;
	}

	GtAttr typeInfoAttr = new GtAttr("y_series_label");
	GtAttrList al = new GtAttrList();

	GtAttr domain = new GtAttr("domain");
	// The selectable items are the Y series labels, laid out in a single column.
	domain.addValueList(YSeriesLabels);
	al.addAttr(domain);
	al.addAttr(new GtAttr("num_columns",
		    new GtValue(1)));
	al.addAttr(new GtAttr("label_type",
		    new GtValue("label_skip_extend")));

	typeInfoAttr.addValue(new GtValue(al));

	YControlPanel = new GPanel();
	YControlPanel.setBorder(BorderFactory.createTitledBorder(Y_CONTROL_LABEL));

	getConstraints().anchor = GridBagConstraints.SOUTHWEST;
	getConstraints().fill = GridBagConstraints.HORIZONTAL;
	getConstraints().gridheight = 1;
	getConstraints().gridwidth = 1;
	getConstraints().gridx = 0;
	getConstraints().gridy = 4;
	getConstraints().insets = componentInsets;
	getConstraints().weightx = 0.0;
	getConstraints().weighty = 0.0;

	setConstraints(YControlPanel);
	add(YControlPanel);

	// Build both a check box and a radio button gt attribute display; the
	// radio buttons give mutually exclusive selection for the chart types
	// that need it.
	cbYControl = new CheckBoxPanelGtAttrDisplay();
	cbYControl.initialize(typeInfoAttr, null, null, null);

	rbYControl = new RadioButtonGtAttrDisplay();
	rbYControl.initialize(typeInfoAttr, null, null, null);

	GtAttr YControlAttr = new GtAttr("y_series_label");
	// Both controls start with the same selection so switching between them keeps the chosen
	// series.
	YControlAttr.addValueList(selectedYSeries);

	cbYControl.setValue(YControlAttr);
	rbYControl.setValue(YControlAttr);

	setupYControl();

	cbYControl.addGtActionListener(this);
	rbYControl.addGtActionListener(this);
    }

    /**
     * Returns the index of the first row in attr whose selector-table column values equal those of
     * the first row of matchRow, or -1 when either argument or its value list is null or nothing
     * matches.
     */
    public int
    findFirstMatch(GtAttr attr, GtAttr matchRow) {
	int index = -1;

	GtValueList vl = (attr == null) ? null : attr.getValueList();

	if (vl == null) {
	    return index;
	}

	GtValueList matchVl = (matchRow == null) ? null : matchRow.getValueList();

	if (matchVl == null) {
	    return index;
	}

	GtAttrList matchAl = matchVl.valueAt(0).getAttrListValue();

	for (int i = 0; i < vl.size(); i++) {
	    GtAttrList al = vl.valueAt(i).getAttrListValue();
	    boolean match = true;

	    // When XControlColumns is zero this loop never runs, so the first row matches.
	    for (int j = 0; j < XControlColumns; j++) {
		// Get the column index.
		int columnIndex = controlColumnIdx[j];

		// Obtain the column data.
		GtValue matchValue = ((GtAttr)matchAl.elementAt(columnIndex)).getValueList().valueAt(0);
		GtValue val = ((GtAttr)al.elementAt(columnIndex)).getValueList().valueAt(0);

		if (!val.equals(matchValue)) {
		    match = false;
		    break;
		}
	    }

	    if (match) {
		index = i;
		break;
	    }
	}

	return index;
    }

    /**
     * Builds one "label: value" string per selector-table column from a data row, or returns null
     * when there are no table columns.
     */
    public Vector
    generateChartHeader(GtAttrList controlData) {
	if (XControlColumns == 0) {
	    return null;
	}

	Vector header = new Vector(XControlColumns);

	for (int i = 0; i < XControlColumns; i++) {
	    String columnName = XSeriesLabels.valueAt(i).getStringValue();

	    // Get the column index.
	    int columnIndex = controlColumnIdx[i];

	    // Obtain the column data.
	    GtValue columnValue = ((GtAttr)controlData.elementAt(columnIndex)).getValueList().valueAt(0);

	    String value = GtUtils.formatValue(columnValue, XControlFormatters[i]);

	    // A column labelled Region whose value formats as North yields "Region: North".
	    header.addElement(columnName + ": " + value);
	}

	return header;
    }

    /**
     * Returns a copy of attr's name holding its first row and each later row whose selector-table
     * column values differ from the last row kept, which is the row list shown in the selector
     * table.
     */
    public GtAttr
    generateControlData(GtAttr attr) {
	GtAttr data = null;

	GtValueList vl = (attr == null) ? null : attr.getValueList();

	if (vl == null) {
	    return data;
	}

	data = new GtAttr(attr.getName());
	data.addValue(vl.valueAt(0));
	int last = 0;
	GtValueList dataVl = data.getValueList();

	// Only the last kept row is compared, so rows keyed A, A, B, A keep the first A, the B and the
	// final A.
	for (int i = 1; i < vl.size(); i++) {
	    GtAttrList prevAl = dataVl.valueAt(last).getAttrListValue();
	    GtAttrList nextAl = vl.valueAt(i).getAttrListValue();

	    for (int j = 0; j < XControlColumns; j++) {
		// Get the column index.
		int columnIndex = controlColumnIdx[j];

		// Obtain the column data.
		GtValue prevValue = ((GtAttr)prevAl.elementAt(columnIndex)).getValueList().valueAt(0);
		GtValue nextValue = ((GtAttr)nextAl.elementAt(columnIndex)).getValueList().valueAt(0);

		if (!nextValue.equals(prevValue)) {
		    data.addValue(vl.valueAt(i));
		    last++;
		    break;
		}
	    }
	}

	return data;
    }

    /**
     * Collects the rows of attr whose selector-table column values equal those of the first row of
     * matchRow, stopping after the first hit when firstMatch is set; the result holds no rows if
     * none match, and it is null when either argument or its value list is null.
     */
    public GtAttr
    generateMatchingData(GtAttr attr, GtAttr matchRow, boolean firstMatch) {
	GtValueList vl = (attr == null) ? null : attr.getValueList();

	if (vl == null) {
	    return null;
	}

	GtValueList matchVl = (matchRow == null) ? null : matchRow.getValueList();

	if (matchVl == null) {
	    return null;
	}

	GtAttrList matchAl = matchVl.valueAt(0).getAttrListValue();

	GtAttr data = new GtAttr(attr.getName());

	for (int i = 0; i < vl.size(); i++) {
	    GtAttrList al = vl.valueAt(i).getAttrListValue();
	    boolean match = true;

	    for (int j = 0; j < XControlColumns; j++) {
		// Get the column index.
		int columnIndex = controlColumnIdx[j];

		// Obtain the column data.
		GtValue matchValue = ((GtAttr)matchAl.elementAt(columnIndex)).getValueList().valueAt(0);
		GtValue val = ((GtAttr)al.elementAt(columnIndex)).getValueList().valueAt(0);

		if (!val.equals(matchValue)) {
		    match = false;
		    break;
		}
	    }

	    if (match) {
		data.addValue(vl.valueAt(i));
		if (firstMatch) {
		    break;
		}
	    }
	}

	return data;
    }

    public int
    getDefaultFillValue() {
	return GridBagConstraints.BOTH;
    }

    /**
     * Returns the whole current value whatever selectedOnly is.
     */
    public GtAttr
    getValue(boolean selectedOnly) {
	return getAttr();
    }

    public void
    initialize(GtAttr attrTypeInfo,
	    ModifiedListener modified, ServiceProvider provider,
	    String preferencesKey) {

	// typeInfo is stored before the superclass runs, so it is already set if any builder that
	// reads it runs inside that call.
	typeInfo = attrTypeInfo;

	super.initialize(attrTypeInfo, modified, provider, preferencesKey);
    }

    /**
     * Rebuilds the chart and brings the type selector, series selector and selector table in line
     * with the current value and state, then reapplies the series views.
     */
    public void
    reset() {
	if (shadowMode) {
	    return;
	}

	buildChart(getTypeInfo(), fontList);

	if (typeControl != null) {
	    typeControl.setValue(new GtAttr("chart type", new GtValue(chartType)));
	}

	if ((YControl != null) && (selectedYSeries != null)) {
	    // Update the Y control.
	    GtAttr attr = new GtAttr(Y_CONTROL_LABEL);

	    // Radio-button types receive only the first selected series.
	    if (chartType.equals("Pie") || chartType.equals("Stacking bar")) {
		attr.addValue(selectedYSeries.valueAt(0));
	    } else {
		attr.addValueList(selectedYSeries);
	    }

	    YControl.setValue(attr);
	}

	if (XControl != null) {
	    // Column positions are recomputed from the current value before any row matching uses
	    // them.
	    controlColumnIdx = ChartGtAttrDisplay.getColumnIndexes(controlColumns, getAttr());

	    GtAttr XControlAttr = generateControlData(getAttr());

	    XControl.setValue(XControlAttr);

	    // Retain the selected item after reset.
	    int index = findFirstMatch(XControlAttr, selectedRow);

	    if ((controlColumnIdx != null) && (controlColumnIdx.length > 0)) {
		XControl.sortTable(controlColumnIdx[0], 1);
	    }

	    // If the earlier row is gone, the first row is selected.
	    XControl.setRowSelection(index < 0 ? 0 : index);
	} else {
	    // Without a selector table the chart shows the full value unfiltered.
	    chart.setValue(getAttr());
	}

	enableViews();
    }

    /**
     * Turns every chart view off, then turns on the views named in selectedYSeries.
     */
    private void
    enableViews() {
	chart.enableViews(null, false);

	if (selectedYSeries != null) {
	    chart.enableViews(selectedYSeries, true);
	}
    }

    /**
     * Puts the radio-button selector in the panel for Pie and Stacking bar and the check-box
     * selector for other types, taking out the one shown before; it does nothing when no selector
     * was ever built.
     */
    private void
    setupYControl() {
	if (YControl != null) {
	    YControlPanel.remove(YControl);
	} else {
	    if (YControlColumns < 2) {
		return;
	    }
	}

	YControl = (chartType.equals("Pie") || chartType.equals("Stacking bar")) ? rbYControl : cbYControl;

	YControlPanel.getConstraints().insets = componentInsets2;
	YControlPanel.setConstraints(YControl);
	YControlPanel.add(YControl);
    }

    /**
     * Handles events from the type combo box, selector table, series selector and chart, then
     * forwards the event to this display's listeners.
     */
    public void
    gtActionPerformed(GtActionEvent e) {
	Object source = e.getSource();

	// Sign-on notices return here and are not forwarded, as do combo-box events that are not a
	// selection change or that repeat the current type.
	if (e.getCommand().equals("info_signed_on") ||
		e.getCommand().equals("info_signed_off")) {
	    return;
	} else if (source instanceof ComboBoxGtAttrDisplay) {
	    if (e.getCommand() != "selectionChanged") {
		return;
	    }

	    String newType = e.getData().toString();

	    if (newType.equals(chartType)) {
		return;
	    }

	    // A new type is recorded in the metadata, and the table is rebuilt because its column
	    // count depends on the type, then the chart and the series selector follow and reset
	    // refills everything.
	    chartType = newType;

	    GtAttr meta = new GtAttr("Chart");
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("chart type", new GtValue(chartType)));
	    meta.addValue(new GtValue(al));
	    updateMeta(meta);

	    buildXControl(getTypeInfo());

	    buildChart(getTypeInfo(), fontList);

	    setupYControl();

	    revalidate();

	    reset();
	} else if ((source instanceof TableGtAttrDisplay) &&
		e.getCommand().equals("selectionChanged")) {
	    // Save the selected row.
	    selectedRow = XControl.getValue(true, false);

	    // Generate the new data set using the selected row.
	    GtAttr newAttr = generateMatchingData(getAttr(), selectedRow, false);

	    // Rebuild the chart.
	    buildChart(getTypeInfo(), fontList);

	    // Render the new data set in the freshly built chart.
	    chart.setValue(newAttr);

	    // Views are reapplied because the freshly built chart starts without the series selection.
	    enableViews();
	} else if (source instanceof CheckBoxPanelGtAttrDisplay) {
	    GtAttr attr = YControl.getValue(true, true);
	    // The selector's chosen values become the new series selection used by later rebuilds and
	    // resets.
	    selectedYSeries = attr.getValueList();

	    // For single-series types the chart's data column depends on the selected series, so the
	    // chart is rebuilt and refilled with the rows matching the selected table row, or the full
	    // value when there is no table.
	    if (chartType.equals("Pie") || chartType.equals("Stacking bar")) {
		// The chart is rebuilt since its data depends on the selected
		// series.
		buildChart(getTypeInfo(), fontList);

		revalidate();

		GtAttr newData = null;

		if (XControl != null) {
		    // Save the selected row.
		    selectedRow = XControl.getValue(true, false);

		    // Generate the new data set using the selected row.
		    newData = generateMatchingData(getAttr(), selectedRow, false);
		} else {
		    newData = getAttr();
		}

		chart.setValue(newData);
	    } else {
		// The command contains the view name, and the event data
		// contains the selection flag.
		String viewName = e.getCommand();
		// For multi-series types the event's command is the view name and its data is a Boolean
		// flag.
		boolean selected = ((Boolean)e.getData()).booleanValue();
		chart.enableView(viewName, selected);
	    }

	} else if (source instanceof ChartGtAttrDisplay) {
	    // Expand the selected attribute list of the chart.
	    GtObject data = (GtObject)e.getData();

	    // With a selector table, the chart's attribute list is merged into a copy of the selected
	    // row, so forwarded chart events also carry the selected control values; selectedRow must
	    // not be null here.
	    if (XControlColumns >= 1) {
		GtAttrList al = selectedRow.getValueList().valueAt(0).getAttrListValue().makeCopy();
		GtObject.mergeAttrLists(al, data.getAttrList());
		data.setAttrList(al);
	    }
	}

	// Propagate the event.
	sendGtActionEvent(e);
    }

}
