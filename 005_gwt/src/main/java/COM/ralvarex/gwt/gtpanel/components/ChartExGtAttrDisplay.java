package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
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
import java.text.Format;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * Chart Extension attribute component.<br>
 * Displays a panel containing a combo box to specify the chart type
 * (Bar, Pie, Plot, Stacking bar), controls to control the data being charted
 * and the resulting chart.
 */
public class ChartExGtAttrDisplay extends GtAttrDisplay implements GtActionListener {
    //////////////////// STATIC MEMBERS ////////////////////
    /** Display label for the combo box controlling the chart type. */
    private static final String TYPE_CONTROL_LABEL = I18N.JI18N("Chart Type:");
    /** Display label for the control determining which slice of the data to plot. */
    private static final String X_CONTROL_LABEL = I18N.JI18N("Data Selector:");
    /** Display label for the controls selecting which columns to plot. */
    private static final String Y_CONTROL_LABEL = I18N.JI18N(" Chart Selector: ");

    /** Generic insets. */
    private static Insets componentInsets = new Insets(5, 5, 5, 5);
    /** Generic insets. */
    private static Insets componentInsets2 = new Insets(5, 10, 5, 5);
    /** Insets for label. */
    private static Insets labelInsets = new Insets(10, 5, 0, 5);
    /** Insets for comment. */
    private static Insets commentInsets = new Insets(0, 5, 5, 10);

    //////////////////// INSTANCE MEMBERS ////////////////////
    /** Attribute metadata corresponding to the <code>Chart</code> meta tag. */
    private GtAttr typeInfo;
    /** The current chart type. */
    protected String chartType;
    /** The first "n" value columns correspond to the control columns. */
    protected GtValueList controlColumns = null;
    /** Column indexes of the control columns, zero-based.  */
    protected int[] controlColumnIdx = null;
    /** The remaining columns correspond to the data columns. */
    protected GtValueList dataColumns = null;
    /** Labels for the control columns within the metadata. */
    protected GtValueList XSeriesLabels = null;
    /** Labels for the data columns within the metadata. */
    protected GtValueList YSeriesLabels = null;
    /** An attribute controlling whether the built components should be in "shadow" mode. */
    protected boolean shadowMode = false;
    /** Combo box to allow specification of the chart type. */
    protected ComboBoxGtAttrDisplay typeControl = null;
    /** If title attribute supplied, then this is the label to display it. */
    protected GLabel title = null;
    protected GLabel commentLabel = null;   
    /**
     * Built by buildComment only when a non-empty "text" attribute is present and not in shadow
     * mode; null otherwise.
     */
    protected CommentGtOrnamentDisplay comment = null;   
    /** The actual chart panel. */
    protected ChartGtAttrDisplay chart = null;

    /** A control allowing for the selection of certain slices of data to plot. */
    protected TableGtAttrDisplay XControl = null;
    /**
     * Label for XControl, created and removed together with it.
     */
    protected GLabel XControlLabel = null;
    /**
     * Number of leading control columns shown in the data selector: the control column count minus
     * 1, or minus 2 for a Stacking bar with more than one, and 0 for Gantt. Below 1 there is no
     * selector.
     */
    protected int XControlColumns = 0;
    /**
     * Last row selected in the data selector, kept across rebuilds of XControl.
     */
    protected GtAttr selectedRow = null;
    
    /** A control allowing for the selection of which columns to plot. */
    protected CheckBoxPanelGtAttrDisplay YControl = null;
    /**
     * Number of data columns; the series selector exists only when this is 2 or more.
     */
    protected int YControlColumns = 0;
    /**
     * Multi-choice series selector, used for Bar and Plot charts.
     */
    protected CheckBoxPanelGtAttrDisplay cbYControl = null;
    /**
     * Single-choice series selector, used for Pie and Stacking bar charts.
     */
    protected RadioButtonGtAttrDisplay rbYControl = null;
    /**
     * Titled panel that holds whichever series selector is active.
     */
    protected GPanel YControlPanel = null;
    
    /**
     * Labels of the selected series; defaults to all labels.
     */
    protected GtValueList selectedYSeries = null;
    /**
     * One formatter per data selector column, in the order of the leading control columns.
     */
    protected Format[] XControlFormatters = null;


    /**
     * Construct a ChartExGtAttrDisplay object.
     */
    public ChartExGtAttrDisplay() {
    }

    /**
     * Builds the control columns and data columns.
     * @param typeInfoList	List of type information (Chart, Table and control attributes)
     */
    public void buildControlAndDataColumns(GtAttrList typeInfoList) {
        // create a new attribute that has control column and label information
        GtAttr columnAttr = new GtAttr("control_column");
        GtAttr labelAttr = new GtAttr("x_series_label");
        // it is legal for the X axis to have more than 1 positional column specified; all but
        // the last 1 (or 2 for Stacking bar charts) are treated as control columns.
        for (int i = XControlColumns; i < controlColumns.size(); i++) {
            // Only the trailing control columns, from index XControlColumns on, go to the chart;
            // the leading ones drive the data selector. With 3 control columns, a Bar chart keeps
            // index 2 only and a Stacking bar keeps indexes 1 and 2. XSeriesLabels is read at the
            // same index, so it must be at least as long as controlColumns.
            columnAttr.addValue(new GtValue(controlColumns.valueAt(i).getStringValue()));
            labelAttr.addValue(new GtValue(XSeriesLabels.valueAt(i).getStringValue()));
        }
        // adjust the type info to have the control column information
        typeInfoList.addAttr(columnAttr);
        typeInfoList.addAttr(labelAttr);
        ////////////////////
        // create a new attribute that has the data column information.
        columnAttr = new GtAttr("data_column");
        labelAttr = new GtAttr("y_series_label");
        // update the "data_column" and "y_series_label" keys in the metadata with the current list
        if (chartType.equals("Pie") || chartType.equals("Stacking bar")) {
            // in a pie chart or a stacking bar chart, only the selected series should be plotted
            if (selectedYSeries == null) {
                // if not yet initialized, just use the 1st column
                selectedYSeries = new GtValueList();
                selectedYSeries.addValue(YSeriesLabels.valueAt(0));
            }
            // find the data column corresponding to the selected series and use that as the data attribute
            String selectedSeries = selectedYSeries.valueAt(0).getStringValue();
            // Labels and data columns are paired by position, so YSeriesLabels and dataColumns
            // must be in the same order. If no label equals the selected series, both attributes
            // stay empty.
            for (int i = 0; i < YSeriesLabels.size(); i++) {
                String nextSeries = YSeriesLabels.valueAt(i).getStringValue();
                if (nextSeries.equals(selectedSeries)) {
                    columnAttr.addValue(new GtValue(dataColumns.valueAt(i).getStringValue()));
                    labelAttr.addValue(new GtValue(YSeriesLabels.valueAt(i).getStringValue()));
                    break;
                }
            }
        } else {
            // in a bar (or plot) chart, all data columns should be plotted
            columnAttr.addValueList(dataColumns);
            labelAttr.addValueList(YSeriesLabels);
        }
        typeInfoList.addAttr(columnAttr);
        typeInfoList.addAttr(labelAttr);
    }


    /**
     * Builds the graph.
     * @param typeInfoList list of type information
     */
    private void buildChart(GtAttrList typeInfoList) {
        // In shadow mode no chart is built, and chart stays null.
        if (shadowMode)
            return;

        // The previous chart is removed first, so that rebuilds on a type, row or series change
        // leave a single chart in the panel.
        if (chart != null)
            remove(chart);

        // display the chart
        buildControlAndDataColumns(typeInfoList);

        chart = new ChartGtAttrDisplay();
        chart.enableScrolling(true);
        chart.initialize(typeInfo, null, null, null);

        // The chart spans columns 1-2 and rows 2-4, to the right of the selectors in column 0 and
        // below the title. The constraints object is shared, and anchor and insets are not set
        // here, so they carry over from the last component placed.
        getConstraints().fill = GridBagConstraints.BOTH;
        getConstraints().gridheight = 3;
        getConstraints().gridwidth = 2;
        getConstraints().gridx = 1;
        getConstraints().gridy = 2;
        getConstraints().weightx = 1.0;
        getConstraints().weighty = 1.0;

        setConstraints(chart);
        add(chart);
        // hook an action listener to allow calling back into the select handler for chart-specific click actions.
        chart.addGtActionListener(this);
    }


    /**
     * Builds the comment.
     * @param typeInfoList list of type information
     * @param labelFont font for the labels
     * @param commentFont font for the comments
     */
    private void buildComment(GtAttrList typeInfoList, Font labelFont, Font commentFont) {
        if (shadowMode)
            return;

        // display the comment, if supplied
        GtValue commentVal = typeInfoList.getSingleValueForAttr("text");
        // A missing or empty "text" attribute means no comment is shown.
        if (commentVal == null || commentVal.getStringValue().equals(""))
            return;

        comment = new CommentGtOrnamentDisplay();
        comment.initialize(typeInfo);
        if (commentFont != null)
            comment.setFont(commentFont);

        // The comment sits in column 2 row 1, beside the lower row of the title.
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().insets = commentInsets;
        getConstraints().gridheight = 1;
        getConstraints().gridwidth = 1;
        getConstraints().gridx = 2;
        getConstraints().gridy = 1;
        getConstraints().weightx = 0.0f;
        getConstraints().weighty = 0.0f;

        setConstraints(comment);
        add(comment);
    }


    /**
     * Builds the title.
     * @param typeInfoList list of type information
     * @param labelFont font for the title
     */
    private void buildTitle(GtAttrList typeInfoList, Font labelFont) {
        if (shadowMode)
            return;

        // display the title, if supplied
        GtValue titleVal = typeInfoList.getSingleValueForAttr("title");
        // Only a missing title is skipped; an empty title still creates a label.
        if (titleVal == null)
            return;

        title = new GLabel(titleVal.getStringValue());
        if (labelFont != null)
            title.setFont(labelFont);

        // The title spans rows 0-1 of column 1, centered above the chart.
        getConstraints().anchor = GridBagConstraints.CENTER;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().insets = labelInsets;
        getConstraints().gridheight = 2;
        getConstraints().gridwidth = 1;
        getConstraints().gridx = 1;
        getConstraints().gridy = 0;
        getConstraints().weightx = 1.0f;
        getConstraints().weighty = 0.0f;

        setConstraints(title);
        add(title);
    }


    /**
     * Builds the chart type control.
     */
    private void buildTypeControl() {
        // Gantt charts get no type selector; the combo box offers only the four listed types.
        if (chartType.equals("Gantt") || shadowMode)
            return;

        GtAttr typeInfoAttr = new GtAttr("chart type");
        GtAttrList al = new GtAttrList();
        GtAttr domain = new GtAttr("domain");
        // These strings must match the chartType values tested elsewhere, such as "Pie" and
        // "Stacking bar", exactly.
        domain.addValue(new GtValue("Bar"));
        domain.addValue(new GtValue("Pie"));
        domain.addValue(new GtValue("Plot"));
        domain.addValue(new GtValue("Stacking bar"));
        al.addAttr(domain);
        typeInfoAttr.addValue(new GtValue(al));

        GLabel label = new GLabel(TYPE_CONTROL_LABEL);
        // The label sits in column 0 row 0, and the combo box below it in row 1.
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().insets = labelInsets;
        getConstraints().gridheight = 1;
        getConstraints().gridwidth = 1;
        getConstraints().gridx = 0;
        getConstraints().gridy = 0;
        getConstraints().weightx = 0.0f;
        getConstraints().weighty = 0.0f;
        setConstraints(label);
        add(label);

        typeControl = new ComboBoxGtAttrDisplay();
        typeControl.initialize(typeInfoAttr, null, null, null);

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
     * Builds the internals of the panel.
     * @exception IllegalStateException if a required column or label attribute is missing from the metadata.
     */
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
        // initialize chart type
        chartType = "Bar";
        // With no chart type attribute the chart starts as Bar.
        GtValue val = typeInfoList.getSingleValueForAttr("chart type");
        if (val != null)
            chartType = val.getStringValue();

        shadowMode = getFlag("shadow_mode");

        // get the control columns
        controlColumns = typeInfoList.getValueListForAttr("control_column");
        // All four lists are required; a missing one throws before any component is built.
        if (controlColumns == null)
            throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);

        // get the labels for the above
        XSeriesLabels = typeInfoList.getValueListForAttr("x_series_label");
        if (XSeriesLabels == null)
            throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);

        // get the data columns
        dataColumns = typeInfoList.getValueListForAttr("data_column");
        if (dataColumns == null)
            throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);

        // get the labels for the above
        YSeriesLabels = typeInfoList.getValueListForAttr("y_series_label");
        if (YSeriesLabels == null)
            throw new IllegalStateException(ChartGtAttrDisplay.errInvalidDefinition);

        // get the previously selected y series values
        selectedYSeries = typeInfoList.getValueListForAttr("selected_y_series");
        if (selectedYSeries == null)
            selectedYSeries = YSeriesLabels.makeCopy(null);
 
        // initialize fonts if using new format
        Vector reqFonts = new Vector();
        Font titleFont = null;
        Font labelFont = null;
        Font commentFont = null;
        GtValue valTitleFont = typeInfoList.getSingleValueForAttr("title font");
        if (valTitleFont != null)
            reqFonts.addElement(valTitleFont.getStringValue());
        GtValue valLabelFont = typeInfoList.getSingleValueForAttr("header font");
        if (valLabelFont != null)
            reqFonts.addElement(valLabelFont.getStringValue());
        GtValue valCommentFont = typeInfoList.getSingleValueForAttr("default font");
        if (valCommentFont != null)
            reqFonts.addElement(valCommentFont.getStringValue());
        // Fonts are parsed only if at least one was requested. A name missing from the result
        // leaves that font null, and the default font is kept.
        if (reqFonts.size() > 0) {
            Hashtable fontList = GtUtils.parseFonts(typeInfoList, 1.0, reqFonts);
            if (valTitleFont != null)
                titleFont = (Font)fontList.get(valTitleFont.getStringValue());
            if (valLabelFont != null)
                labelFont = (Font)fontList.get(valLabelFont.getStringValue());
            if (valCommentFont != null)
                commentFont = (Font)fontList.get(valCommentFont.getStringValue());
        }

        // The build order matters. buildXControl sets XControlColumns, which buildChart reads
        // through buildControlAndDataColumns. buildYControl places the series selector before the
        // chart is built from selectedYSeries, so buildChart comes last.
        buildTypeControl();
        buildXControl(typeInfoList);
        buildYControl(typeInfoList);
        buildTitle(typeInfoList, titleFont);
        buildComment(typeInfoList, labelFont, commentFont);
        buildChart(typeInfoList);
    }
    
    private void buildXControl(GtAttrList typeInfoList) {
        // remember the current selection before destroying the control.
        if (XControl != null) {
            // The current selection is saved before the control is destroyed, so reset can select
            // the matching row in the new control.
            selectedRow = XControl.getValue(true);

            remove(XControl);
            XControl = null;
            remove(XControlLabel);
            XControlLabel = null;
        }
        
        if (chartType.equals("Gantt"))
            XControlColumns = 0;
        else {
            int chartControlColumns = 1;
            if (chartType.equals("Stacking bar") && controlColumns.size() > 1)
                chartControlColumns = 2;
            // For 3 control columns this gives 2 selector columns for Bar, Pie and Plot, and 1 for
            // Stacking bar. With one control column a Stacking bar keeps 1 for the chart, giving
            // 0.
            XControlColumns = controlColumns.size() - chartControlColumns;
        }
        // With no leading control columns there is no data selector, and XControl stays null.
        if (XControlColumns < 1 || shadowMode)
            return;

        XControlLabel = new GLabel(X_CONTROL_LABEL);
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().gridheight = 1;
        getConstraints().gridwidth = 1;
        getConstraints().gridx = 0;
        getConstraints().gridy = 2;
        getConstraints().insets = labelInsets;
        getConstraints().weightx = 0.0f;
        getConstraints().weighty = 0.0f;
        setConstraints(XControlLabel);
        add(XControlLabel);
        
        XControl = new TableGtAttrDisplay();
        
        // modify metadata to have a columns attribute
        GtAttr typeInfoAttr = typeInfoList.getAttr("Table");
        GtAttrList tableAl = typeInfoAttr.getValueList().valueAt(0).getAttrListValue();
        GtAttrList components = tableAl.getSingleValueForAttr("components").getAttrListValue();
        XControlFormatters = new Format[XControlColumns];
        // create "columns" attribute
        GtAttr columnAttr = new GtAttr("columns");
        // create "widths" attribute
        GtAttr widthAttr = new GtAttr("widths");
        for (int i = 0; i < XControlColumns; i++) {
            columnAttr.addValue(controlColumns.valueAt(i));
            // Every selector column gets the same fixed width of 100.
            widthAttr.addValue(new GtValue(100));
            // keep a formatter for each control column, taken from its component definition
            GtAttrList componentAttr = ((GtAttr)components.elementAt(i)).getValueList().valueAt(0).getAttrListValue();
            XControlFormatters[i] = GtUtils.getFormatter(componentAttr);
        }
        tableAl.addAttr(columnAttr);
        tableAl.addAttr(widthAttr);
        XControl.initialize(typeInfoAttr, null, provider, null);
        
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().fill = GridBagConstraints.BOTH;
        getConstraints().gridheight = 1;
        getConstraints().gridx = 0;
        getConstraints().gridy = 3;
        getConstraints().insets = componentInsets;
        getConstraints().weighty = 0.0d;
        getConstraints().weighty = 1.0d;

        setConstraints(XControl);
        add(XControl);

        // hook up a listener to catch dataTable actions
        XControl.addGtActionListener(this);
    }
    

    private void buildYControl(GtAttrList typeInfoList) {
        YControlColumns = dataColumns.size();
        // A series selector is only offered for two or more data columns; otherwise YControl stays
        // null.
        if (YControlColumns < 2 || shadowMode)
            return;
        
        // create a new attribute that has the label values so the checkBox can initialize itself.
        GtAttr typeInfoAttr = new GtAttr("y_series_label");
        GtAttrList al = new GtAttrList();
        GtAttr domain = new GtAttr("domain");
        domain.addValueList(YSeriesLabels);
        al.addAttr(domain);
        al.addAttr(new GtAttr("num_columns", new GtValue(1)));
        al.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        typeInfoAttr.addValue(new GtValue(al));
        
        // build a panel for the control
        YControlPanel = new GPanel();
        YControlPanel.setBorder(BorderFactory.createTitledBorder(Y_CONTROL_LABEL));
        getConstraints().anchor = GridBagConstraints.SOUTHWEST;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        getConstraints().gridheight = 1;
        getConstraints().gridwidth = 1;
        getConstraints().gridx = 0;
        getConstraints().gridy = 4;
        getConstraints().insets = componentInsets;
        getConstraints().weightx = 0.0f;
        getConstraints().weighty = 0.0f;
        setConstraints(YControlPanel);
        add(YControlPanel);
        
        // Both selectors are built from the same metadata; setupYControl decides which one is
        // shown.
        cbYControl = new CheckBoxPanelGtAttrDisplay();
        cbYControl.initialize(typeInfoAttr, null, null, null);
        
        rbYControl = new RadioButtonGtAttrDisplay();
        rbYControl.initialize(typeInfoAttr, null, null, null);
        
        // set the values of the currently selected series.
        GtAttr YControlAttr = new GtAttr("y_series_label");
        YControlAttr.addValueList(selectedYSeries);
        // Both receive the same initial selection, so switching chart type keeps the selected
        // series visible.
        cbYControl.setValue(YControlAttr);
        rbYControl.setValue(YControlAttr);
        
        setupYControl();

        // Listeners are attached once here; setupYControl only moves the controls in and out of
        // the panel.
        cbYControl.addGtActionListener(this);
        rbYControl.addGtActionListener(this);
    }
    
    
    /**
     * Searches the data contained in <code>attr</code> for the first row matching all control
     * column values contained in <code>matchRow</code>.
     * If a match is found, the index of the row found is returned. Otherwise, -1 is returned.
     * @param attr  source data
     * @param matchRow   selected row against which to match
     * @return  index of first matching row; -1 if no match
     */
    public int findFirstMatch(final GtAttr attr, final GtAttr matchRow) {
        int index = -1;
        GtValueList vl = (attr==null) ? null : attr.getValueList();
        if (vl == null) {
            return(index);
        }
        GtValueList matchVl = (matchRow==null) ? null : matchRow.getValueList();
        if (matchVl == null) {
            return(index);
        }
        // Only the first value of matchRow is used as the row to match.
        GtAttrList matchAl = matchVl.valueAt(0).getAttrListValue();
        for (int i=0; i<vl.size(); i++) {
            GtAttrList al = vl.valueAt(i).getAttrListValue();
            // assume this is a match
            boolean match = true;
            // Only the control columns are compared, at the positions held in controlColumnIdx,
            // which reset computes. If XControlColumns is 0, the first row matches.
            for (int j=0; j<XControlColumns; j++) {
                int columnIndex = controlColumnIdx[j];
                GtValue matchValue = ((GtAttr)matchAl.elementAt(columnIndex)).getValueList().valueAt(0);
                GtValue val = ((GtAttr)al.elementAt(columnIndex)).getValueList().valueAt(0);
                if (!val.equals(matchValue)) {
                    // definite NOT match
                    match = false;
                    break;
                }
            }
            if (match) {
                // match!
                index = i;
                break;
            }
        }
        return(index);
    }

    
    /**
     * Builds a header line "label: value" for each control column of the given row.
     * @param controlData  row containing the control column values
     * @return  header lines; <code>null</code> if there are no control columns
     */
    public Vector generateChartHeader(final GtAttrList controlData) {
        // With no data selector columns there is no header.
        if (XControlColumns == 0) {
            return(null);
        }
        Vector header = new Vector(XControlColumns);
        for (int i=0; i<XControlColumns; i++) {
            String columnName = XSeriesLabels.valueAt(i).getStringValue();
            int columnIndex = controlColumnIdx[i];
            // Each line reads "label: value", with the value formatted by that column's formatter
            // from buildXControl.
            GtValue columnValue = ((GtAttr)controlData.elementAt(columnIndex)).getValueList().valueAt(0);
            String value = GtUtils.formatValue(columnValue, XControlFormatters[i]);
            header.addElement(columnName + ": " + value);
        }
        return(header);
    }

    
    /**
     * Generates a GtAttr that contains a list of <code>GtAttrList</code> rows, always beginning with the first control group as follows:<br>
     * <ol>
     *   <li> The first <code>GtAttrList</code> in <code>attr</code> is always included.
     *   <li> Subsequent <code>GtAttrList</code>'s are included if at least one control column value changes.
     * </ol>
     * <b>Note:</b> If no control columns are specified, only the first row is returned.
     * @param attr  source data
     * @return  one row per control group; <code>null</code> if <code>attr</code> has no values
     */
    public GtAttr generateControlData(final GtAttr attr) {
        GtAttr data = null;
        GtValueList vl = (attr==null) ? null : attr.getValueList();
        if (vl == null) {
            return(data);
        }
        data = new GtAttr(attr.getName());
        // start with the first value
        data.addValue(vl.valueAt(0));
        // last processed row index
        int last = 0;
        GtValueList dataVl = data.getValueList();
        for (int i=1; i<vl.size(); i++) {
            // Each row is compared with the last row kept, not with the row before it in the
            // input. Rows keyed A, A, B, B, A give A, B, A. Equal keys are only collapsed when
            // they are adjacent.
            GtAttrList prevAl = dataVl.valueAt(last).getAttrListValue();
            GtAttrList nextAl = vl.valueAt(i).getAttrListValue();
            for (int j=0; j<XControlColumns; j++) {
                int columnIndex = controlColumnIdx[j];
                GtValue prevValue = ((GtAttr)prevAl.elementAt(columnIndex)).getValueList().valueAt(0);
                GtValue nextValue = ((GtAttr)nextAl.elementAt(columnIndex)).getValueList().valueAt(0);
                if (!nextValue.equals(prevValue)) {
                    // at least one column in control group changed; keep the value
                    data.addValue(vl.valueAt(i));
                    // last stays the index in dataVl of the most recently kept row.
                    last++;
                    break;
                }
            }
        }
        return(data);
    }

   /**
     * Searches the data contained in <code>attr</code> for a row or rows matching all control
     * column values contained in <code>matchRow</code>.
     * @param attr  source data
     * @param matchRow   selected row against which to match
     * @param firstMatch <code>true</code> to match only the first found; <code>false</code> to match all found
     * @return  subset of source data containing row(s) matching the control columns
     */
    public GtAttr generateMatchingData(GtAttr attr, GtAttr matchRow, boolean firstMatch) {
        GtValueList vl = (attr==null) ? null : attr.getValueList();
        if (vl == null) {
            return(null);
        }
        GtValueList matchVl = (matchRow==null) ? null : matchRow.getValueList();
        if (matchVl == null) {
            return(null);
        }
        GtAttrList matchAl = matchVl.valueAt(0).getAttrListValue();
        // The result keeps the source attribute's name. It is empty when no row matches, and holds
        // every row in input order when XControlColumns is 0 and firstMatch is false.
        GtAttr data = new GtAttr(attr.getName());
        for (int i=0; i<vl.size(); i++) {
            GtAttrList al = vl.valueAt(i).getAttrListValue();
            // assume this is a match
            boolean match = true;
            for (int j=0; j<XControlColumns; j++) {
                int columnIndex = controlColumnIdx[j];
                GtValue matchValue = ((GtAttr)matchAl.elementAt(columnIndex)).getValueList().valueAt(0);
                GtValue val = ((GtAttr)al.elementAt(columnIndex)).getValueList().valueAt(0);
                if (!val.equals(matchValue)) {
                    // definite NOT match
                    match = false;
                    break;
                }
            }
            if (match) {
                // match!
                data.addValue(vl.valueAt(i));
                if (firstMatch)
                    break;
            }
        }
        return(data);
    }

    
    /**
     * Return the default fill value required to fill this component, if applicable.
     * @return Fill required. GridBagConstraints.VERTICAL, GridBagConstraints.HORIZONTAL or GridBagConstraints.BOTH.
     */
    public int getDefaultFillValue() {
        return(GridBagConstraints.BOTH);
    }


    /**
     * Return the current value of this attribute.
     *
     * @param selectedOnly This parameter is ignored.
     * @return The current value of this attribute.
     */
    public GtAttr getValue(boolean selectedOnly) {
        // selectedOnly has no effect; the whole attribute is always returned.
        return(getAttr());
    }


    /**
     * Initializes the component given the attribute.
     * @param attrTypeInfo The GtAttr describing the type information.
     * @param modified     The ModifiedListener that is notified when the value changes.
     * @param provider     ServiceProvider used to callback GUI services, if applicable. May be null.
     * @param preferencesKey passed on to the superclass
     */
    public void initialize(GtAttr attrTypeInfo, ModifiedListener modified,
            ServiceProvider provider, String preferencesKey) {
        // buildComment and buildChart initialize their components from typeInfo, so it is set
        // before handing off to the superclass.
        typeInfo = attrTypeInfo;
        super.initialize(attrTypeInfo, modified, provider, preferencesKey);
    }

    public void reset() {
        // In shadow mode nothing was built, so there is nothing to reset.
        if (shadowMode)
            return;

        // rebuild the chart for the currently selected chart type.
        buildChart(getTypeInfo());

        // reset the chart type selection
        if (typeControl != null)
            typeControl.setValue(new GtAttr("chart type", new GtValue(chartType)));

        // reset the YControl if it's populated
        if (YControl != null && selectedYSeries != null) {
            GtAttr attr = new GtAttr(Y_CONTROL_LABEL);
            // Pie and Stacking bar plot one series, so only the first selected value is applied.
            if (chartType.equals("Pie") || chartType.equals("Stacking bar"))
                // pie or stacking bar - just set the first value
                attr.addValue(selectedYSeries.valueAt(0));
            else
                // not a pie or stacking bar - can have multiple items selected.
                attr.addValueList(selectedYSeries);
            YControl.setValue(attr);
        }
        
        // refill the data selector, or the chart directly if there is none
        if (XControl != null) {
            // update the column index used by the data model.
            controlColumnIdx = ChartGtAttrDisplay.getColumnIndexes(controlColumns, getAttr());
            // Relies on controlColumnIdx just computed from the current data; generateControlData
            // and findFirstMatch both index rows through it.
            GtAttr XControlAttr = generateControlData(getAttr());
            XControl.setValue(XControlAttr);
            // If the remembered row no longer exists, index is -1 and the first row is selected
            // instead.
            int index = findFirstMatch(XControlAttr, selectedRow);
            // sort the list
            if (controlColumnIdx != null && controlColumnIdx.length > 0)
            	XControl.sortTable(controlColumnIdx[0], 1);
        	// update the XControl with the selected row
            XControl.setRowSelection(index < 0 ? 0 : index);
        } else
            chart.setValue(getAttr());

        // Runs after the chart is rebuilt and refilled, so the new chart shows only the selected
        // series.
        enableViews();
    }


    /**
     * Enables all graph views to correspond to the selected graph columns.
     */
    private void enableViews() {
        // disable all views
        chart.enableViews(null, false);
        // enable the selected views.
        if (selectedYSeries != null)
            chart.enableViews(selectedYSeries, true);
    }


    /**
     * Initializes the Y-control based on the type of chart.
     */
    private void setupYControl() {
        if (YControl != null) {
            // The active selector is removed before its replacement is added, so the panel holds
            // only one.
            YControlPanel.remove(YControl);
        } else {
        	// No panel exists when there are fewer than two data columns, so there is nothing to
        	// set up.
        	if (YControlColumns < 2)
        		return;
        }
        // Pie and Stacking bar plot one series, so they get the single-choice radio buttons; other
        // types get check boxes.
        YControl = (chartType.equals("Pie") || chartType.equals("Stacking bar")) ? rbYControl : cbYControl;

        YControlPanel.getConstraints().insets = componentInsets2;
        YControlPanel.setConstraints(YControl);
        YControlPanel.add(YControl);
    }


    /**
     * Act on an action taken using an event originating from a sub-component contained in this
     * <code>ChartExGtAttrDisplay</code>.
     * @param e original event
     */
    public void gtActionPerformed(GtActionEvent e) {
        Object source = e.getSource();
        
        // ignore events coming from a sub-component telling us that one of its run-time-GUI users has logged off/on
        if (e.getCommand().equals("info_signed_on") || e.getCommand().equals("info_signed_off")) {
            return;
        }
        // Change in the chart type.
        if (source instanceof ComboBoxGtAttrDisplay) {
            // Only selection changes alter the type; other combo box events return here and are
            // not forwarded.
            if (e.getCommand() != "selectionChanged")
                return;

            String newType = e.getData().toString();
            // Reselecting the current type rebuilds nothing and sends no event.
            if (newType.equals(chartType))
                return;

            // update the chart type
            chartType = newType;
            GtAttr meta = new GtAttr("Chart");
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("chart type", new GtValue(chartType)));
            meta.addValue(new GtValue(al));
            // The new type is stored under the Chart meta attribute before anything is rebuilt
            // from getTypeInfo().
            updateMeta(meta);
            // buildXControl must run before buildChart: it recomputes XControlColumns for the new
            // type, and buildChart reads that value through buildControlAndDataColumns.
            // setupYControl then swaps the radio and check box selectors, and reset refills the
            // data.
            buildXControl(getTypeInfo());
            buildChart(getTypeInfo());
            setupYControl();
            revalidate();
            reset();
            
        } else if (source instanceof TableGtAttrDisplay && e.getCommand().equals("selectionChanged")) {
            // catch a selectionChanged select within the xdata
            selectedRow = XControl.getValue(true);
            // The chart receives only the rows whose control column values all equal those of the
            // selected row.
            GtAttr newAttr = generateMatchingData(getAttr(), selectedRow, false);
            
            // since typeInfo has been kept up-to-date, use getTypeInfo().
            buildChart(getTypeInfo());
            chart.setValue(newAttr);
            enableViews();
        }
        // a change in the Y selection.
        else if (source instanceof CheckBoxPanelGtAttrDisplay) {
            // The active selector is a radio button panel for Pie and Stacking bar, so only its
            // first value is plotted.
            GtAttr attr = YControl.getValue(true);
            selectedYSeries = attr.getValueList();
            
            if (chartType.equals("Pie") || chartType.equals("Stacking bar")) {
            	// Pie and Stacking Bar charts show only one series,
            	// so we need to wipe out and rebuild the chart.
            	buildChart(getTypeInfo());
            	revalidate();

                // update the current list of series
                GtAttr newData = null;
                if (XControl != null) {
                    // chart only the rows matching the selected control row
                    selectedRow = XControl.getValue(true);
                    newData = generateMatchingData(getAttr(), selectedRow, false);
                } else {
                    newData = getAttr();
                }
                chart.setValue(newData);
            } else {
            	// the chart has multiple series and handles the show/hide itself.
                String viewName = e.getCommand();
                // For check boxes the command is the series name and the data is its Boolean
                // state.
                boolean selected = ((Boolean)e.getData()).booleanValue();
                chart.enableView(viewName, selected);
            }
            
        }
        // forward of a chart event, merged with the selected control row.
        else if (source instanceof ChartGtAttrDisplay) {
            // fill out the appropriate datasets
            GtObject data = (GtObject)e.getData();

            if (XControlColumns >= 1) {
                // The selected row's attributes are combined with the chart's event data, and the
                // merged list replaces the event's attribute list before it is forwarded.
                GtAttrList al = selectedRow.getValueList().valueAt(0).getAttrListValue().makeCopy();
                GtObject.mergeAttrLists(al, data.getAttrList());
                data.setAttrList(al);
            }
        }
        // Every event reaching this point is passed on to this component's listeners, including
        // chart events after the merge.
        sendGtActionEvent(e);
    }
  }
