package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtMenuConstants;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.ActivitiesTableCellRenderer;
import COM.ralvarex.gwt.components.FormatValueRenderer;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GCheckBox;
import COM.ralvarex.gwt.components.GCheckBoxHeaderRenderer;
import COM.ralvarex.gwt.components.GDockingPanel;
import COM.ralvarex.gwt.components.GFilterTableModel;
import COM.ralvarex.gwt.components.GIconPanel;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.GReport;
import COM.ralvarex.gwt.components.GSearchPane;
import COM.ralvarex.gwt.components.GTable;
import COM.ralvarex.gwt.components.GTableProxyModel;
import COM.ralvarex.gwt.components.GTableSortModel;
import COM.ralvarex.gwt.components.GTristateCheckBox;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.components.filters.GFilterValue;
import COM.ralvarex.gwt.components.filters.GFilterViewController;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;
import COM.ralvarex.gwt.gtpanel.DayOfWeekFormatter;
import COM.ralvarex.gwt.gtpanel.DomainFormatter;
import COM.ralvarex.gwt.gtpanel.FixedAmountFormatter;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtAttrListPanel;
import COM.ralvarex.gwt.gtpanel.GtDecimalFormatter;
import COM.ralvarex.gwt.gtpanel.GtSearchable;
import COM.ralvarex.gwt.gtpanel.GtSortable;
import COM.ralvarex.gwt.gtpanel.GtTableModel;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.IntervalFormatter;
import COM.ralvarex.gwt.gtpanel.StringFormatter;
import COM.ralvarex.gwt.gtpanel.components.filters.GTableFilterViewController;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Filter;
import COM.ralvarex.util.GstMessageFormat;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.utils.BasicTransferable;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.Serializable;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicIconFactory;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableGtAttrDisplay extends GtAttrDisplay
    implements GtTableModel, GIconPanel.IconView, FocusListener, ListSelectionListener, KeyListener, MouseListener, GtSearchable, GtSortable
{
    /**
     * Same text as the preference key written by saveSortingPreferences; the column chooser dialog
     * also uses it as the field name of its Ascending/Descending radio group.
     */
    private final static String SORT_ORDER = "sort_order";
    /**
     * Fallback width in pixels for a column with no configured or remembered width;
     * updateTableColumnModel also never trims a column below this value.
     */
    private static final int DEFAULT_WIDTH = 75;
    /**
     * One renderer shared by every plain StringFormatter column in all instances; it is created on
     * first need with the formatter of whichever such column asks first.
     */
    private static FormatValueRenderer    sharedStringRenderer    = null;
    /**
     * Created once on the first table build and installed on every table, so all instances copy
     * rows the same way.
     */
    private static TableTransferHandler   sharedTransferHandler   = null;
    /**
     * buildColumnLists leaves out any component whose flags contain either of these two values, so
     * such fields never become table columns.
     */
    private static GtValue cryptFlag = new GtValue("crypt");
    private static GtValue noTableFlag = new GtValue("notable");

    /**
     * Leaf column components in type-info order; a model column index is a position in this
     * vector, and after buildValue it is not changed again.
     */
    private Vector<GtAttr> columns;
    /**
     * One int[] per row mapping model column index to the position of the matching attribute in
     * that row's attribute list, or -1 when the row has none; without extended data mapping only
     * entry 0 exists and serves every row.
     */
    private Vector dataMap;
    protected GTable table;
    private GIconPanel iconPanel;
    private CardLayout cardLayout;
    private TableGtValueSortModel tableModel;
    private TableGtAttrDisplayColumnModel columnModel;
    /**
     * Indexed by view rows; shared with the table and, when present, with the icon panel so both
     * views show the same selection.
     */
    protected DefaultListSelectionModel selectionModel;
    /**
     * Told the component name whenever the table gains permanent focus; the search pane uses it to
     * reset its position.
     */
    private SelectionCallback selectionCallback;
    
    /**
     * Sort column from the type info as a model index, -1 for none; kept apart from preference
     * values so Restore Defaults can go back to it.
     */
    private int defaultSortColumn = -1;
    /**
     * Sort order from the type info: 1 ascending, 2 descending, the same encoding the chooser
     * dialog and the sort model compare use.
     */
    private int defaultSortOrder = 0;
    private boolean defaultSortSelected = false;
    /**
     * Display names of the type-info default columns and their widths at matching positions;
     * Restore Defaults in the column chooser reads both.
     */
    private GtValueList defaultDisplayColumnNames = null;
    private GtValueList defaultColumnWidths = null;

    // This is used in mousePressed as well as mouseReleased.
    // The mouseReleased handler receives an additional right mouse event that shouldn't be processed. 
    private boolean phantomMousePressed = false;

    /**
     * When true every row gets its own dataMap entry, so rows may order their attributes
     * differently; when false the layout of the first row is assumed for all rows.
     */
    private boolean extendedDataMapping = false;
    /**
     * Handed to boolean renderers; a renderer that reports a single-check column makes setValueAt
     * clear the value in every other row.
     */
    private boolean singleCheckboxes = false;

    private String tableTitle = null;
    /**
     * Row attribute whose values identify rows; setValue uses it to reselect the same records
     * after new data arrives.
     */
    private String keyColumnName = null;
    /**
     * Set from outside, through ChooseColumnsAction.setTable or updateTable; while it is null the
     * header popup menu does not open.
     */
    public ChooseColumnsAction chooseColumnsAction;
    /**
     * Per model row flag read from each row's tristate_column attribute; true draws a false
     * checkbox as partially checked.
     */
    private List<Boolean> tristateColumnValue;
    private boolean usingTristate;
    private boolean enableSearch;
    private TableSearchPane searchPane;
    /**
     * Overrides the component name only when applyUserPreferences reads preferences; saving still
     * writes under getName().
     */
    private String prefName;

    /**
     * Type-ahead search state: keyTyped appends characters, keyPressed and keyReleased refresh
     * startTime, and the timer listener in buildValue searches once two seconds pass without a
     * key.
     */
    private Timer searchTimer;
    private String  searchString = "";        // Keyboard-based search string
    private long    startTime = 0;

    /**
     * Holds the TableModelListeners of this model, among them the filter model registered by
     * initTableModel.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Model indexes of the columns that give the icon and the label in icon view and in drag
     * images; both stay -1 unless the type info names them.
     */
    private int masterIconColumn  = -1;
    private int masterLabelColumn = -1;
    /**
     * Created in the constructor only when isFilteringAllowed is true; code that touches it checks
     * for null or calls isFilteringAllowed first.
     */
    private GTableFilterViewController filterController;
    private GFilterTableModel filterableTableModel;

    /**
     * isFilteringAllowed is called here, so a subclass override runs before that subclass's own
     * fields are initialised and must not depend on them.
     */
    public TableGtAttrDisplay() {
	columns = new Vector<GtAttr>();
	dataMap = new Vector();
        if(isFilteringAllowed()) {
            filterController = new GTableFilterViewController(this);
        }
    }

    /**
     * buildValue overwrites this from the extended_data_mapping flag, so a call only lasts if made
     * after buildValue and before the next setValue.
     */
    public void setExtendedDataMapping(boolean enable) {
        extendedDataMapping = enable;
    }

    /**
     * Rows and columns here are view coordinates, passed straight to the table.
     */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        return table.getCellRect(row, column, includeSpacing);
    }

    public JScrollPane getScrollPane() {
        return table.getScrollPane();
    }

    public void scrollRectToVisible(Rectangle aRect) {
        table.scrollRectToVisible(aRect);
    }
    
    /**
     * Maps a model row to a view row, first through the filter model and then through the sort
     * model; for example model row 5 that is the third visible row and sorts first comes out as 0.
     */
    public int indexModelToTable(int modelRowIndex) {
        int index = modelRowIndex;
        if(filterableTableModel != null)
            index = filterableTableModel.indexModelToTable(index);
        index = tableModel.indexModelToTable(index);
        
        return index;
    }
    
    /**
     * Inverse of indexModelToTable, so the order is reversed: the sort model first maps back to a
     * filtered row, then the filter model maps that to the model row.
     */
    public int indexTableToModel(int tableRowIndex) {
        int index = tableModel.indexTableToModel(tableRowIndex);
        if(filterableTableModel != null)
            return filterableTableModel.indexTableToModel(index);
        return index;
    }

    public void setPreferencesKey(String key) {
        // A null key turns off saving of column and sort preferences.
        this.preferencesKey = key;
    }

    public void setPreferenceTableName(String prefName) {
        this.prefName = prefName;
    }

    /**
     * Must run once before the component is shown: it reads the column definitions, title,
     * selection mode, default and preferred columns and widths, sort settings, icon columns and
     * key column, builds the models, and finally creates the visible component.
     */
    public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
        // Preferences are read under getName() here, whereas applyUserPreferences also honours
        // prefName.
        GtAttrList prefs = Util.getNestedUserPreference(provider, preferencesKey, getName());
        GtValueList componentList = getComponentList();
        // Fills columns first, because every later lookup by id or display name depends on it.
        buildColumnLists(componentList);

        GtValue displayNameValue = typeInfoList.getSingleValueForAttr("display_name");
        tableTitle = (displayNameValue != null) ?
                displayNameValue.getStringValue() : I18N.JI18N(66859, "*** Title is not defined ***");

        // Built before the selection model and the table; subclasses may override initTableModel
        // to wrap a different model.
        tableModel = initTableModel();
        selectionModel = new GList.GDefaultListSelectionModel();
        // With no_select the model keeps its default mode and this object is not registered, so
        // valueChanged never reports selection changes.
        if(!getFlag("no_select")) {
            if(getFlag("single_select")) {
                selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            } else {
                selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            }
            selectionModel.addListSelectionListener(this);
        }

        if(columns == null) {
	    throw new IllegalStateException();
	}
	// The type info must carry a columns list; the loop below reads its size without a null check.
	GtValueList defaultDisplayColumnIds = typeInfoList.getValueListForAttr("columns");
	if (getFlag("use_tristate")) {
	    usingTristate = true;
	}
	if (getFlag("enable_search")) {
		enableSearch = true;
	}
	// Type-ahead search: the timer fires repeatedly while running, and this listener stops it once
	// more than two seconds have passed since the last key, then runs the search on the collected
	// characters.
	ActionListener 
	l = new ActionListener(){
	public void actionPerformed(ActionEvent e) {
		if(System.currentTimeMillis() - startTime > 2000)
	    	searchTimer.stop();
	    
	    // Runs only after the timer has stopped and some characters were typed; the current sort
	    // column, or column 0 when unsorted, is turned into a view index and searched top to
	    // bottom.
	    if (!searchTimer.isRunning() && !searchString.equals("")){
			int selCol = table.getSortColumn();
			if (selCol == -1)
				selCol = 0;
			selCol = table.convertColumnIndexToView(selCol);
			for (int row=0; row < table.getRowCount(); row++) {
			Object obj = table.getValueAt(row, selCol);
			if (obj != null){
				String s = getFormattedValue(table, false, row, selCol);
				// Case-sensitive prefix match on the rendered text; the first matching row is
				// selected, and the typed text is cleared whether or not a row matched.
				if (s != null && s.startsWith(searchString)) {
					table.changeSelection(row, selCol, false, false);
					table.requestFocus();
					break;
				}
			}
				}
				searchString = "";
			}
		}
	};
	
	
	// A 3 ms delay makes the listener poll the two-second pause almost continuously while the
	// timer runs.
	searchTimer = new Timer(3, l);
	// Widths pair with the columns list by position; entries past the end of the widths list
	// default to DEFAULT_WIDTH.
	GtValueList columnWidths = typeInfoList.getValueListForAttr("widths");

	defaultDisplayColumnNames = new GtValueList();
	defaultColumnWidths = new GtValueList();
	// Ids not found among the columns are dropped together with their width: for ids [a,x,b] and
	// widths [50,60] with x unknown, the defaults become the names of a and b with widths [50,75].
	for(int i=0;i<defaultDisplayColumnIds.size();i++) {
	    GtValue nameVal = defaultDisplayColumnIds.valueAt(i);
	    GtValue widthVal = columnWidths != null && i < columnWidths.size() ? 
		columnWidths.valueAt(i) : new GtValue(DEFAULT_WIDTH);
	    String id = nameVal.getStringValue();
	    int index = getColumnByIdName(id);
	    if(index != -1) {
		String name = getColumnName(index);
		defaultDisplayColumnNames.addValue(new GtValue(name));
		defaultColumnWidths.addValue(widthVal);
	    }
	}
	// widths starts from the default widths and may be replaced by preferred widths below.
	GtValueList widths = defaultColumnWidths.makeCopy(null);

	// Check whether preferred selection is as expected
	if(prefs != null) {
	    GtValueList tmp = prefs.getValueListForAttr("columns");
	    if(tmp != null) {
		GtValueList tmpWidths = prefs.getValueListForAttr("widths");
		// The index only advances when an entry is kept, because removing one shifts the later
		// entries down; the width at the same position is removed with it.
		for(int i=0;i<tmp.size();) {
		    String cname = tmp.valueAt(i).getStringValue();
		    if(getColumnByIdName(cname) >= 0) {
			i++;
			continue;
		    }
		    tmp.removeElementAt(i);
		    if(tmpWidths != null && i < tmpWidths.size()) {
			tmpWidths.removeElementAt(i);
		    }
		}

		// Preferred ids replace the defaults only when at least one survives, and preferred widths
		// only when there is one for every surviving column.
		if(tmp.size() > 0) {
		    defaultDisplayColumnIds = tmp;
		    if(tmpWidths != null && tmpWidths.size() >= tmp.size()) {
			widths = tmpWidths;
		    }
		}
	    }
	}

        /* Ids of the editable columns */
	GtValueList editable = typeInfoList.getValueListForAttr("editable_columns");
        /* Ids of columns which will display Check All checkbox in column header */
	GtValueList checkall = typeInfoList.getValueListForAttr("check_all_columns");

	// Built from column ids, not display names; the editable and check-all lists decide editors
	// and header checkboxes per id.
	columnModel = createTableGtAttrDisplayColumnModel(this, defaultDisplayColumnIds, widths, editable, checkall);

	// Read here so that they overwrite any value set through setExtendedDataMapping before
	// buildValue.
	extendedDataMapping = getFlag("extended_data_mapping");
	singleCheckboxes = getFlag("single_checkboxes");

	// Without a sort_column the first displayed column id is used; the literal none turns sorting
	// off.
	GtValue sortColumnValue = typeInfoList.getSingleValueForAttr("sort_column");
	String sortColumnName = (sortColumnValue != null)
	    ? sortColumnValue.getStringValue()
	    : defaultDisplayColumnIds.valueAt(0).getStringValue();

	int sortColumn = defaultSortColumn;
	int sortOrder = defaultSortOrder;
	boolean sortSelected = defaultSortSelected;
	// findColumnByAttrName returns a model index or -1, so an unknown sort column name leaves the
	// table unsorted.
	if(!"none".equals(sortColumnName)) {
	    /** Sort model may contain more columns than table model,
	     * so we find column by the name. */
	    sortColumn = defaultSortColumn = findColumnByAttrName(sortColumnName);
	    sortOrder = defaultSortOrder =
			((getFlag("sort_descending")) ? 2 : 1);

	    // Take the sort settings from the preferences
	    if(prefs != null) {
		GtValue val = prefs.getSingleValueForAttr("sort_column");
		if(val != null) {
		    // A preferred sort column is taken only if it is below the model column count and not
		    // -1; the preferred order is taken as stored.
		    int col = val.getIntValue();
		    // Sanity Check
		    if(col < tableModel.getColumnCount() && col != -1) {
			sortColumn = val.getIntValue();
		    }
		}
		val = prefs.getSingleValueForAttr("sort_order");
		if(val != null) {
		    sortOrder = val.getIntValue();
		}
	    }
	}
	// With sorting off, or an unknown column, the sort model is left in its initial state and rows
	// keep model order.
	if(sortColumn != -1) {
	    tableModel.setSortColumn(sortColumn);
	    tableModel.setSortOrder(sortOrder);
	}

	// With sort_selected the sort model's compare puts selected rows ahead of the others.
	sortSelected = defaultSortSelected = getFlag("sort_selected");
	tableModel.setSortSelected(sortSelected);

	String iconColumn = null;
	// The icon column must name an existing column or buildValue fails with IllegalStateException;
	// the label column may name the same column and then reuses its index.
	GtValue iconColumnValue = typeInfoList.getSingleValueForAttr("master_icon_column");
	if (iconColumnValue != null) {
	    iconColumn = iconColumnValue.getStringValue();
	    masterIconColumn = findColumnByAttrName(iconColumn);
	    if(masterIconColumn == -1) {
		throw new IllegalStateException();
	    }
	}

	GtValue labelColumnValue = typeInfoList.getSingleValueForAttr("master_label_column");
	if (labelColumnValue != null) {
	    String labelColumn = labelColumnValue.getStringValue();
	    if (labelColumn.equals(iconColumn)) {
		masterLabelColumn = masterIconColumn;
	    } else {
		masterLabelColumn = findColumnByAttrName(labelColumn);
		if(masterLabelColumn == -1) {
		    throw new IllegalStateException();
		}
	    }
	}

	GtValue keyVal = typeInfoList.getSingleValueForAttr("key_column_name");
	if (keyVal != null) {
		keyColumnName = keyVal.getStringValue();
	}

	// A CardLayout is installed only when the type info has a display_mode; the table and icon
	// views are then added as named cards.
	if (getDisplayMode() != null) {
	    cardLayout = new CardLayout();
	    setLayout(cardLayout);
	}

	// Creates the table or icon view, which needs all models built above.
	displayComponent();
    }

    protected TableGtValueSortModel initTableModel() {
        // The filter model reads rows from this object and the sort model reads from the filter
        // model, so view indexes are sorted positions within the filtered rows.
        this.filterableTableModel = new GFilterTableModel(this);
    	TableGtValueSortModel sortModel = new TableGtValueSortModel(this, filterableTableModel);
    	// Registering the filter model here lets it hear every event sent through fireTableChanged
    	// and refresh its row list.
    	addTableModelListener(filterableTableModel);
        return sortModel;
    }
    
    protected boolean isFilteringAllowed() {
        // Called from the constructor; returning false means no filter controller is created and
        // the filter menu entries are left out.
        return true;
    }

private void setupSearchPane()
{
	// Placed in grid row 5 beneath the table with no vertical weight, so the table keeps all extra
	// height.
	searchPane = new TableSearchPane(this); 
			
	// getConstraints returns the shared constraints object, which is changed here and then applied
	// to the search pane.
	getConstraints().gridx = 0;
	getConstraints().gridy = 5;
	getConstraints().weighty = 0;
	getConstraints().fill = GridBagConstraints.BOTH;
	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	setConstraints(searchPane);
	searchPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
	add(searchPane);
	searchPane.setVisible(true);
}
    
    private Boolean getTristateColumnValueForRow(int row) {
     // Rows past the end of the list, and any row when tristate is not in use, count as not
     // partial.
     if (tristateColumnValue != null && tristateColumnValue.size() > row)
    	return tristateColumnValue.get(row);
    else
    	return false;
     }

    /**
     * Reapplies stored columns and widths when they differ from the current column model, leaving
     * it untouched when the counts match and each compared id (ignoring case) and width is the
     * same at its position.
     */
    private void applyUserPreferences() {
	String nameForFetchingPreference = getName();
	if (prefName != null) {
		nameForFetchingPreference = prefName;
	}
	// Uses prefName when set, otherwise the component name, as the nested preference key.
	GtAttrList prefs = Util.getNestedUserPreference(provider, preferencesKey, nameForFetchingPreference);
	if (prefs == null || prefs.isEmpty())
	    return;

	GtValueList preferredColumns = prefs.getValueListForAttr("columns");
	 if (preferredColumns == null)
	     return;

	GtValueList preferredColumnWidths = prefs.getValueListForAttr("widths");

	// This local shadows the field and is the table's current column model.
	DefaultTableColumnModel columnModel = (DefaultTableColumnModel)table.getColumnModel();

	/*
	 * Apply user preferences as long as atleast one of the column names or widths
	 * is different from the preference settings
	 */
	boolean hasChange = false;
	if (preferredColumns.size() != columnModel.getColumnCount()) {
	    hasChange = true;
	}

	if(!hasChange) {
	    for (int i = 0; i < columnModel.getColumnCount() - 1; i++) {
		TableGtAttrDisplayColumnModel.GtTableColumn tableColumn =
			(TableGtAttrDisplayColumnModel.GtTableColumn)columnModel.getColumn(i);
		String columnName = tableColumn.getIdentifier().toString();
		GtValue preferredColumnName = (GtValue)preferredColumns.get(i);
		if (!columnName.equalsIgnoreCase(preferredColumnName.getStringValue())) {
		    hasChange = true;
		    break;
		}

		int colWidth = tableColumn.getWidth();
		// When the counts match, a preferred widths list is expected to exist, since it is read by
		// position without a null check.
		GtValue preferredWidth = (GtValue)preferredColumnWidths.get(i);
		if (colWidth != preferredWidth.getIntValue()) {
		    hasChange = true;
		    break;
		}
	    }
	}
	if(hasChange) {
	    // Replaces the column model without saving preferences or restoring the selection, unlike
	    // installNewTableColumnModel.
	    createAndUpdateTableColumnModel(preferredColumns, preferredColumnWidths);
	}
    }

    /** save preferences for column and widths */
    public void saveColumnPreferences(GtValueList columns, GtValueList widths) {
	// Stores the given column ids and widths as the columns and widths attributes under this
	// component's name, the same place buildValue and applyUserPreferences read them from.
	if(preferencesKey == null)
	    return;
	GtAttrList al = new GtAttrList();

	GtAttr attr = new GtAttr("columns", 9);
	attr.addValueList(columns.makeCopy(attr));
	al.addAttr(attr);

	attr = new GtAttr("widths", 9);
	attr.addValueList(widths.makeCopy(attr));
	al.addAttr(attr);

	Util.saveNestedUserPreference(provider, preferencesKey, getName(), al);
    }

    /** save preferences for sort column and sort order */
    public void saveSortingPreferences(int column, int order) {
	// The column is a model index, as passed to the sort model; it is what buildValue reads back
	// as sort_column.
	if(preferencesKey == null)
	    return;

	GtAttrList al = new GtAttrList();
	al.addAttr(new GtAttr("sort_column", new GtValue(column)));
	al.addAttr(new GtAttr("sort_order", new GtValue(order)));

	Util.saveNestedUserPreference(provider, preferencesKey, getName(), al);
    }

	public void clearSelection()
	{
		// Stopping the editor first commits a pending edit before the selection goes away.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		selectionModel.clearSelection();
		table.clearSelection();
	}

	/**
	 * Unknown display modes fall through to the chart view, which only shows an error dialog.
	 */
	public void displayComponent() 
	{
	    GtAttrList typeInfoList = getTypeInfo();
	    String displayMode = getDisplayMode();
	    if (displayMode == null || displayMode.equals("table_view"))
	    {
		displayTableView(typeInfoList);
	    }
	    else if (displayMode.equals("icon_view"))
	    {
		displayIconView(typeInfoList);
	    }
	    else
	    {
		displayChartView(typeInfoList);
	    }
	}


    public void changeColumnName(String oldDisplayID, String newDisplayName) {
    // An unknown id gives model index -1, for which getTableColumn returns null, so only the
    // type-info loop runs and it changes nothing.
    TableColumn column = getTableColumn(getColumnIndexByName(oldDisplayID));
    if(column != null) {
        column.setHeaderValue(newDisplayName);
    }
    // Changing the display_name in the type info keeps getColumnName, the chooser dialog and
    // reports in step with the new header text.
    for (GtAttr attr : columns) {
        GtValue displayName = attr.getValueList().valueAt(0).getAttrListValue()
                .getSingleValueForAttr("display_name");
            if (attr.getName().equals(oldDisplayID) && displayName != null) {
                if (!newDisplayName.equals(displayName.getStringValue()))
                displayName.setStringValue(newDisplayName);
            }
        }
    }
    
    /**
     * Takes a model index and returns null unless the column is shown in the view.
     */
    public TableColumn getTableColumn(int columnIndex) {
    	// JTable returns -1 for a model column that is not in the view, which is why hidden
    	// columns give null.
    	int viewIndex = table.convertColumnIndexToView(columnIndex);
        TableColumn column = null;
        if(viewIndex >= 0) {
            column = columnModel.getColumn(viewIndex);
        }
        return column;
    }

    public void displayChartView(GtAttrList typeInfoList) {
    	// No chart view exists in this class; the error dialog is the only result.
    	String errorMessage = "Chart view is not supported for this table." ;
    	GwtDialog.exceptionDialog(null, new IllegalStateException(errorMessage));
    }
    
    public void displayIconView(GtAttrList typeInfoList) 
	{
		// The icon panel is created once and shares tableModel and selectionModel with the table.
		if (iconPanel == null)
		{
			// Nothing is shown unless a display mode installed the CardLayout and both master icon
			// and label columns are configured.
			if (cardLayout == null || masterIconColumn == -1 || masterLabelColumn == -1)
			    return;

			iconPanel = new GIconPanel(tableModel, selectionModel, this);
			JScrollPane iconScrollPane = iconPanel.getScrollPane();
			setConstraints(iconScrollPane);
			if (cardLayout == null)
			{
			    add(iconScrollPane);
			}
			else
			{
			    add(iconScrollPane, "icon_view");
			}
		}
		if (cardLayout != null)
			cardLayout.show(this, "icon_view");
	}


	public void displayTableView(GtAttrList typeInfoList)
	{
		// The table is built only on the first call; later calls only switch the card.
		if(table == null) {
		    table = new GTable(tableModel, columnModel, selectionModel, !getFlag("disable_sorting"),
			getFlag("select_text_on_edit"));
		    if (getFlag("enable_cut_copy"))
		    	table.enableCutCopy();
		    table.addFocusListener(this);
		    table.addKeyListener(this);
		    table.addMouseListener(this);
		    table.getTableHeader().addMouseListener(this);

		    if (getFlag("drag_enabled")) {
			// Default drag allows move and copy; a drag_actions value of action_copy, action_move
			// or action_link narrows it to one, and any other value keeps the default.
			int dragAction = DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY;
			GtValue val = typeInfoList.getSingleValueForAttr("drag_actions");
			if(val != null) {
			    String action = val.getStringValue();
			    if(action.equals("action_copy")) {
				dragAction = DnDConstants.ACTION_COPY;
			    } else if(action.equals("action_move")) {
				dragAction = DnDConstants.ACTION_MOVE;
			    } else if(action.equals("action_link")) {
				dragAction = DnDConstants.ACTION_LINK;
			    }
			}
			table.enableDrag(true, dragAction);
		    }
		    if (getFlag("drop_enabled")) {
		    	table.enableDrop(true);
		    }
		    if (sharedTransferHandler == null) {
			sharedTransferHandler = new TableTransferHandler();
		    }
		    // The shared handler only copies, turning selected rows into tab-separated text and an
		    // HTML table.
		    table.setTransferHandler(sharedTransferHandler);

		    if (getFlag("hide_header"))
		    {
		    	// Without a header the grid lines are hidden too, so the table reads as a plain
		    	// list.
		    	table.setTableHeader(null);
		    	table.setShowHorizontalLines(false);
		    	table.setShowVerticalLines(false);
		    }
		    GtValue rows = typeInfoList.getSingleValueForAttr("rows");
		    // The rows attribute sets the visible row count, which decides the preferred height of
		    // the scroll pane.
		    if (rows != null)
		    	table.setVisibleRowCount(rows.getIntValue());
		    if (getFlag("multi_edit"))
		    	table.supportsMultiEdit = true;
		    JScrollPane tableScrollPane = table.getScrollPane();
		    setBackground(table.getBackground());
		    setConstraints(tableScrollPane);
		    if (cardLayout == null)
		    {
		    	add(tableScrollPane);
		    }
		    else
		    {
		    	// In card mode all children are removed and the icon card, if already built, is
		    	// added again after the table card so both stay reachable.
		    	if (getComponentCount() > 0)
					removeAll();
		    	add(tableScrollPane, "table_view");
		    	if (iconPanel != null) {
					add(iconPanel.getScrollPane(), "icon_view");				
					revalidate();
				} 
		    }
		    // Ctrl+F shows the search pane; the pane is created here only when enable_search is
		    // set.
		    if (enableSearch) {
		    	registerKeyboardShortCut(KeyEvent.VK_F,"EnableSearch", new FindAction(this));
		   		setupSearchPane();
		    }
		    // Ctrl+P prints the table through the report generator.
		    registerKeyboardShortCut(KeyEvent.VK_P,"PrintAction", new TablePrintAction(this));
		}
		if (cardLayout != null)
		    	cardLayout.show(this, "table_view");
	}
	
	private void registerKeyboardShortCut(int keyEvent, String actionName, BasicAction action) {
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut work whenever any component in the same window
		// has focus.
		table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(keyEvent,(InputEvent.CTRL_DOWN_MASK)), actionName);
		table.getActionMap().put(actionName, action);
	}

   public static class FindAction extends BasicAction{

	/**
	 * Holds the display, not the GTable; its searchPane exists because this action is registered
	 * only when search is enabled.
	 */
	private TableGtAttrDisplay table = null;
	
	public FindAction(TableGtAttrDisplay table)
	{
		super();
		this.table = table;
	}
	public KeyStroke getAccelerator()
	{
		return KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
	}
	
	/*
	 * Shows the search area containing the search label and input box.
	 */
	public void performAction(ActionEvent e) {
		// Only makes the pane visible; the search itself is started from the pane's own controls.
		table.searchPane.setVisible(true);
	}
}

	public int getDefaultFillValue()
	{
		// Lets the layout stretch the table both ways.
		return GridBagConstraints.BOTH;
	}

	private String getDisplayMode()
	{
		// Read from the type info on every call; null means table view.
		GtAttrList typeInfoList = getTypeInfo();
		GtValue value = typeInfoList.getSingleValueForAttr("display_mode");
		if (value != null)
			return value.getStringValue();
		return null;
	}

	/**
	 * Counts selected view rows between the lowest and highest selected index; with 2, 4 and 5
	 * selected the loop checks 2 to 5 and returns 3.
	 */
	public int getSelectedRowCount() {
	    int count = 0;
	    if(selectionModel != null) {
		int iMin = selectionModel.getMinSelectionIndex();
		int iMax = selectionModel.getMaxSelectionIndex();
		if((iMin != -1) && (iMax != -1)) {
		    for(int i = iMin; i <= iMax; i++) {
			if(selectionModel.isSelectedIndex(i)) {
			    count++;
			}
		    }
		}
	    }
	    return count;
	}

	/**
	 * Collects selected view rows in ascending order and converts each to a model row, so the
	 * result follows view order, not model order.
	 */
	public int[] getSelectedRowIndices() {
	    int[] selectedRows = new int[0];
	    if(selectionModel != null) {
		int iMin = selectionModel.getMinSelectionIndex();
		int iMax = selectionModel.getMaxSelectionIndex();
		if((iMin != -1) && (iMax != -1)) {
		    // Sized for the whole range and trimmed below once the real count is known.
		    int[] rows = new int[iMax - iMin + 1];
		    int count = 0;
		    for(int i = iMin; i <= iMax; i++) {
			if(selectionModel.isSelectedIndex(i)) {
			    rows[count++] = i;
			}
		    }
		    selectedRows = new int[count];
		    for(int i=0;i<count;i++) {
			selectedRows[i] = indexTableToModel(rows[i]);
		    }
		}
	    }
	    return selectedRows;
	}

    /**
     * When selectedOnly is set: no selection gives null, selecting as many rows as the model holds
     * gives the whole attribute, and otherwise the data of each selected row is added to the base
     * result in view order.
     */
    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly) {
        GtAttr ret = super.getValue(selectedOnly, getReadOnly);
        if(ret != null) {
            if (selectedOnly && (getAttr() != null)) {
                int selectedRows = 0;
                // This is the unfiltered model count, so while a filter hides rows selecting every
                // visible row still takes the per-row branch.
                int rows = getRowCount();
                int minIndex = selectionModel.getMinSelectionIndex();
                int maxIndex = selectionModel.getMaxSelectionIndex();
                for(int index=minIndex;index<=maxIndex;index++) {
                    if(selectionModel.isSelectedIndex(index)) {
                        selectedRows++;
                    }
                }
                if(selectedRows == 0) {
                    ret = null;
                } else if(selectedRows == rows) {
                    ret = getAttr();
                } else {
                    for(int index=minIndex;index<=maxIndex;index++) {
                        if(selectionModel.isSelectedIndex(index)) {
                            int row = indexTableToModel(index);
                            // Rows that no longer map into the current data are skipped.
                            if(row != -1 && row < rows) {
                                ret.addValue(getRowData(row));
                            }
                        }
                    }
                }
            } else {
                ret = getAttr();
            }
        }
        return ret;
    }

	public void reset() {
		DefaultTableColumnModel cModel = (DefaultTableColumnModel)table.getColumnModel();
		
		// Modify the title only if docking pane is configured
		if (getFlag("docking_totals")) {
			// Only with docking_totals: the frame title becomes the original title plus the row
			// count, for example Orders (12).
			DockableFrame frame = (DockableFrame) getClientProperty(GtAttrListPanel.DOCKABLE_FRAME);
			if (frame != null) {
				GDockingPanel.GDockableFrame gFrame = (GDockingPanel.GDockableFrame) frame;
				String origalTitle = gFrame.getOriginalTitle();
				GtValueList vl = getAttrValueList();
				// A missing or empty value list shows as 0.
				int count = (vl == null || vl.size() == 0) ? 0 : vl.size();
				Object[] arguments = {origalTitle, count};
				String newTitle = GstMessageFormat.format(I18N.JI18N(143514,"{0} ({1})"), arguments);
				gFrame.setTitle(newTitle);
			}
		}
		
		int scrollToRow = -1;
		JScrollPane scrollPane = table.getScrollPane();
		// With auto_scroll_to_latest_row the scroll position is checked before new data is shown:
		// at the top it stays at row 0, at the very bottom it follows to the end.
		if (getFlag("auto_scroll_to_latest_row") &&
				(table.getModel() instanceof GTableSortModel)) {
			JScrollBar sb = scrollPane.getVerticalScrollBar();
			int value = sb.getValue();
			int max = sb.getMaximum();
			int min = sb.getMinimum();
			int extent = sb.getModel().getExtent();

			// Checked first, so a table that fits without scrolling (value equals minimum) goes to
			// the top.
			if (value == min) {
				scrollToRow = 0; 
			}
			else if (value != 0 && value == (max - extent)) {
				// A row one past the end gives JTable a rectangle at the table's bottom edge,
				// which keeps the newest rows in view.
				scrollToRow = table.getRowCount();
			}
		}

		// Stored column preferences are applied before renderers are tuned for the new data.
		applyUserPreferences();
        /** Adjust column rendering for longest amounts or number visualization */
		for (int i=0; i < cModel.getColumnCount(); i++) {
		    TableColumn col = cModel.getColumn(i);
		    TableCellRenderer renderer = col.getCellRenderer();

	            boolean visualizeNumbers = false;
		    if(renderer instanceof FormatValueRenderer) {
			FormatValueRenderer fvr = (FormatValueRenderer)renderer;
			Format format = fvr.getFormatter();
			// The last column is treated as 200 pixels wide for the number bar calculation; the
			// others use their current width.
			int width = (i == cModel.getColumnCount()-1) ? 200 : col.getWidth();

                        if(provider != null) {
                            // The visual_number_columns user preference turns the number bars on;
                            // when it is off the renderer's maximum is reset to -1, which turns
                            // them off.
                            GtValueList vl = provider.getUserPref(1,"visual_number_columns");
                            visualizeNumbers = ((vl != null)
			        && (vl.size() != 0)
			        && vl.valueAt(0).getBooleanValue());
                            if(!visualizeNumbers) {
                                fvr.setMaxValue(-1L,0);
                            }
                        }

			if(format instanceof FixedAmountFormatter) {
			    FixedAmountFormatter faf = (FixedAmountFormatter)format;
			    GtAttr attr = getAttr();
			    if(attr != null
			       && attr.getValueList() != null
			       && attr.getValueList().size() > 0) {
				// Decimal point alignment is computed over all rows; with extended mapping the
				// column is found by id in each row, otherwise by the data index from row 0's
				// mapping.
				if(extendedDataMapping) {
				    /** Calculate the fixed position of the decimal point.*/
				    faf.calculateFixedPosition(attr.getValueList(),
					(String)col.getIdentifier());
				} else {
				    /** Calculate the fixed position of the decimal point.*/
				    faf.calculateFixedPosition(attr.getValueList(),
					getColumnIndex(0, table.convertColumnIndexToModel(i)));
				}
				// The widest formatted value sets the maximum and the text offset the bars start
				// from.
				if(visualizeNumbers) {
				    StringBuffer buf = new StringBuffer();
				    faf.format(faf.getCurrentMax(), buf, GtUtils.EMPTY_FIELD_POSITION);
				    fvr.setMaxValue(faf.getCurrentMax(),fvr.getTextOffset(buf.toString(),width));
				}
			    }
			    String units = faf.getUnits();
			    // Units go into the header, so a Size column in KB shows the header Size (KB).
			    if(units != null) {
                int idx = table.convertColumnIndexToModel(i);
				col.setHeaderValue(tableModel.getColumnName(idx)+" ("+units+")");
			    }
			} else if(visualizeNumbers && format instanceof GtDecimalFormatter) {
			    GtAttr attr = getAttr();
			    if(attr != null
			       && attr.getValueList() != null
			       && attr.getValueList().size() > 0) {
				if(extendedDataMapping) {
				    fvr.calculateMaxValue(attr.getValueList(),width,0,
							  (String)col.getIdentifier());
				} else {
				    fvr.calculateMaxValue(attr.getValueList(),width,
							  getColumnIndex(0, table.convertColumnIndexToModel(i)),
							  null);
				}
			    }
			}
		    }
		}
		// Tells the filter model and the table that all data changed, after renderers are ready.
		fireTableDataChanged();
		if(scrollToRow != -1) {
		    final int scrollToRow1 = scrollToRow;
		    // Deferred so scrolling happens after the table has laid out the new rows.
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    Rectangle rect = table.getCellRect(scrollToRow1, 0, true);
		       	    table.scrollRectToVisible(rect);
			}
		    });
		}
        if(filterController != null) {
            filterController.hack();
        }
	}

	public void setSelection(GtAttr selAttr) {
	    // -1 means there is no earlier row to fall back on.
	    setSelection(selAttr,-1);
	}
	/**
	 * Selects every model row whose attribute named like selAttr equals any of selAttr's values;
	 * with no match, the earlier view row is selected instead, clamped to the last row.
	 */
	private void setSelection(GtAttr selAttr, int previousSelectedRow) {
	    // This also stops any running cell edit.
	    clearSelection();
	    if(selAttr == null)
		return;
	    GtAttr attr = getAttr();
	    if (attr == null) 
		return;
	    GtValueList vl = getAttrValueList();
	    if(vl == null)
		return;
	    GtValueList vlSelection = selAttr.getValueList();
	    if(vlSelection == null)
		return;
	    String attrName = selAttr.getName();

	    int firstRow = -1;
	    for(int i=0; i < vl.size(); i++) {
		GtValue nextValue = vl.valueAt(i).getAttrListValue().getSingleValueForAttr(attrName);
		if (nextValue != null) {
		    for (int j=0; j < vlSelection.size(); j++) {
			// The first equal value is enough; the break avoids adding the same row twice.
			if(nextValue.equals(vlSelection.valueAt(j))) {
			    int row = indexModelToTable(i);
			    table.addRowSelectionInterval( row, row);
			    if (firstRow < 0)
				firstRow = row;
			    break;
			}
		    }
		}
	    }
	    if(firstRow < 0 && previousSelectedRow >= 0) {
		if(table.getRowCount() > 0) {
		    if(previousSelectedRow >= table.getRowCount()) {
			// For example an earlier row 7 with only 5 rows left selects row 4.
			previousSelectedRow = table.getRowCount() - 1;
		    }
		    table.addRowSelectionInterval(previousSelectedRow, previousSelectedRow);
		}
	    }
	    if(getFlag("scroll_to_selection") && table.getParent() instanceof JViewport) {
		JViewport viewport  = (JViewport) table.getParent();
		Rectangle rect = table.getCellRect(firstRow, 0, true);
		Point pt = viewport.getViewPosition();
		// The viewport scrolls in its own coordinates, so the cell rectangle is shifted by the
		// current view position.
		rect.setLocation(rect.x - pt.x, rect.y - pt.y);
		viewport.scrollRectToVisible(rect);
	    }
	}

    protected GtValueList getAttrValueList() {
	// Null when there is no attribute or it has no values.
	GtAttr attr = getAttr();
	if((attr != null) && (attr.getValueList() != null)) {
	    return attr.getValueList();
	} else {
	    return null;
	}
    }

	public void setRowSelection(int row)
	{
		// Takes a model row, clamps it to the available rows and selects the matching view row,
		// replacing the selection.
		GtAttr attr = getAttr();
		if (attr == null) 
			return;
		GtValueList vl = attr.getValueList();
		if (vl == null) 
			return;
		if (row < 0) 
			row = 0;
		if (row >= vl.size()) 
			row = vl.size() - 1;
		int index = indexModelToTable(row);
		table.setRowSelectionInterval( index, index );
	}
	
	private boolean isUsingTristate() {
		return usingTristate;
	}
	
	private void buildTristateColumnValueList(GtValueList vl)
	{
		// Builds one flag per row in model order; a row without tristate_column counts as false. A
		// null or empty list keeps the previous flags.
		if (vl != null && vl.size() > 0) {			
			tristateColumnValue = new ArrayList<Boolean>(vl.size());
			for(Object value:vl)
			{
				GtAttrList rowData =  ((GtValue) value).getAttrListValue();
				if (isUsingTristate()) {
					GtAttr partialAttr =  rowData.getAttr("tristate_column");
				    if (partialAttr != null) {
					    tristateColumnValue.add(
							    partialAttr.getValueList().valueAt(0).getBooleanValue());
				    }else {
					    tristateColumnValue.add(false);
				    }
				}
			}
		}
	}

	/**
	 * The order matters: remember the selected keys, rebuild dataMap, store the value, restore the
	 * selection by key, then drop selected indexes the new data no longer has.
	 */
	public void setValue(GtAttr attr)
	{
	    // Save the key column value
		int previousSelectedRow = table.getSelectedRow();
	    GtAttr selection = null;
	    if(keyColumnName != null) {
	    	// Only with a key column: the selected rows' key values are collected so the same
	    	// records can be reselected in the new data.
	    	GtAttr previous = getValue(true, false);
	    	if(previous != null && previous.getValueList() != null &&
	    			!previous.getValueList().isEmpty()) {
	    		GtValueList vl = previous.getValueList();
				// The attribute type comes from the first selected row, and every selected row
				// must carry the key attribute.
				selection = new GtAttr(keyColumnName,
						vl.valueAt(0).getAttrListValue().getSingleValueForAttr(keyColumnName).getType());
				for(int i = 0; i < vl.size(); i++) {
					selection.addValue(
							vl.valueAt(i).getAttrListValue().getSingleValueForAttr(keyColumnName));
				}
			}
		}

		// Set up a map to map attributes in incoming attribute
		// to columns in the internal representation.
		if (attr != null) {
			GtValueList vl = attr.getValueList();
			if (vl != null && vl.size() > 0) {
				if (isUsingTristate())
					buildTristateColumnValueList(vl);
				// Without extended mapping only the first row is mapped, and its layout is used
				// for every row.
				int rowCount = extendedDataMapping ? vl.size() : 1;
				// setSize keeps existing arrays, which are reused and reset to -1 before each
				// mapping.
				dataMap.setSize(rowCount);
				int columnCount = getColumnCount();
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					int[] indexes = (int[]) dataMap.elementAt(rowIndex);
					if (indexes == null) {
						indexes = new int[columnCount];
						dataMap.setElementAt(indexes, rowIndex);
					}
					for (int i = 0; i < columnCount; i++)
						indexes[i] = -1;
					// For each row (value in table) setup
					// a mapping between attributes (row attributes) and user visible columns.
					// Row value is expected to be an attribute list.
					GtValue value = vl.valueAt(rowIndex);
					GtAttrList rowData = value.getAttrListValue();
					int attrCount = rowData.size();
					for (int col = 0; col < columnCount; col ++) {
						// A nested column name that starts with the table name loses that prefix
						// and the dot, so column orders.total is looked up as total in a table
						// named orders.
						String columnAttrName = columns.elementAt(col).getName();
						/** If the column name is a nested name starting with the
						 *  parent (table) name, strip that prefix. */
						if((columnAttrName.indexOf('.') >= 0) && columnAttrName.startsWith(attr.getName())) {
							columnAttrName = columnAttrName.substring(attr.getName().length()+1, columnAttrName.length());
						}
						// Names are compared ignoring case and the first matching attribute wins.
						for (int index = 0; index < attrCount; index ++)
							if (((GtAttr) rowData.elementAt(index)).getName().equalsIgnoreCase(columnAttrName)) {
								indexes[col] = index;
								break;
							}
					}
				}
			}
		}
		// dataMap must be ready first, because any repaint reads cells through getColumnIndex.
		super.setValue(attr);

		if(selection != null) {
		    setSelection(selection, previousSelectedRow);
		}

		// Selected indexes past the new row count are removed and one selectionChanged event is
		// sent if anything was dropped.
		if(selectionModel != null) {
			int iMin = selectionModel.getMinSelectionIndex();
			int iMax = selectionModel.getMaxSelectionIndex();
			if((iMin != -1) && (iMax != -1)) {
				// Check selected index is present
				boolean changed = false;
				int[] selectedRows = new int[iMax - iMin + 1];
				int count = 0;
			    for(int i = iMin; i <= iMax; i++) {
					if(selectionModel.isSelectedIndex(i)) {
						selectedRows[count++] = i;
					}
				}
				int rowCount = getRowCount();
				// Deselect all rows which are not present()
				for(int i=0;i<count;i++) {
					if(selectedRows[i] >= rowCount) {
						selectionModel.removeIndexInterval(selectedRows[i], selectedRows[i]);
						changed = true;
					}
				}
				if(changed) {
					processGtActionEvent(this, "selectionChanged", null);
				}
			}
		}
	}

	public void setTableTitle(String title)
	{
		tableTitle = title;
	}

    /**
     * Goes through TableGtValueSortModel.sortModel, which also saves the column and order as
     * preferences.
     */
    public void sortTable(int sortColumn, int sortOrder) {
        tableModel.sortModel(sortColumn, sortOrder);
	}

	/**
	 * Applies the read-only state to the table, header, scroll pane, both scroll bars and any
	 * check-all header checkbox.
	 */
	public void setReadOnly() 
	{
		table.setEnabled(!isReadOnly());
		table.getTableHeader().setEnabled(!isReadOnly());
		table.getScrollPane().setEnabled(!isReadOnly());
		JScrollBar bar = table.getScrollPane().getHorizontalScrollBar();
		if (bar != null)
			bar.setEnabled(!isReadOnly());
		bar = table.getScrollPane().getVerticalScrollBar();
		if (bar != null)
			bar.setEnabled(!isReadOnly());
	    for (Enumeration columns = table.getColumnModel().getColumns(); columns.hasMoreElements();)
	    {
	        TableColumn column = (TableColumn) columns.nextElement();
	        TableCellRenderer tcr = column.getHeaderRenderer();
	        if (tcr instanceof GCheckBoxHeaderRenderer)
	            ((GCheckBoxHeaderRenderer) tcr).setEnabled(!isReadOnly());
	    }
	}
	
	public void startEditing(int modelRow, String cellAttr){
		// A negative row or missing attribute name is ignored.
		if (modelRow < 0 || cellAttr == null)
			return;
		
		int row = indexModelToTable(modelRow);
		// An unknown attribute gives view column -1, and JTable's editCellAt returns false for it,
		// so nothing is edited.
		int column = table.convertColumnIndexToView(findColumnByAttrName(cellAttr));

		table.editCellAt(row, column);
		
	}

    /**
     * Handles three commands in the first value's attribute list, first one present wins:
     * start_editing with row number and name, display_filter true or false, or else a column
     * layout from columns and widths, defaulting to the current layout.
     */
    public void updateMeta(GtAttr attr) {
			super.updateMeta( attr) ;
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

		    GtValue val = al.getSingleValueForAttr("start_editing");
		    if ( val != null){
		    	GtValue row = val.getAttrListValue().getSingleValueForAttr("row number");
		    	GtValue cell = val.getAttrListValue().getSingleValueForAttr("name");
		    	startEditing(row.getIntValue(), cell.getStringValue());
		    	return;
		    }
		    val = al.getSingleValueForAttr("display_filter");
		    if (val != null) {
		        if (val.getBooleanValue()) {
		            // The filter is shown only if hidden; exceptions from the action are ignored.
		            if (isFilteringAllowed() && !filterController.isShowing()) {
			            ShowFilterAction action = new ShowFilterAction(filterController);
			            try {
			                action.performAction(new ActionEvent(this, 0, ""));
			            } catch (Exception e) {}
		            }
	            } else {
	                // Clears the filter before hiding it, so rows hidden by it come back.
	                if (isFilteringAllowed() && filterController.isShowing()) {
	                    filterController.clearFilter();
			            HideFilterAction action = new HideFilterAction(filterController);
			            try {
			                action.performAction(new ActionEvent(this, 0, ""));
			            } catch (Exception e) {}
		            }
	            }
		        return;
		    }
			
			GtValueList clist = new GtValueList();
			GtValueList wlist = new GtValueList();
			
			GtValueList colMeta = al.getValueListForAttr("columns");
			GtValueList wdhMeta = al.getValueListForAttr("widths");
			
			// Both columns and widths must come in the update; otherwise the current layout is
			// rebuilt, which rereads the editable and check-all lists.
			if (colMeta != null && wdhMeta != null){
				clist = colMeta;
				wlist = wdhMeta;
			} else {
				TableColumnModel tcModel = getTableColumnModel();
			    for (int i = 0; i < tcModel.getColumnCount(); i++)
		        {
		            TableColumn tc = tcModel.getColumn(i);
		            clist.addValue(new GtValue((String) tc.getIdentifier()));
		            wlist.addValue(new GtValue(tc.getWidth()));
		        }
			}  
			// This also saves the layout as preferences and refreshes the data mapping.
			installNewTableColumnModel(clist, wlist);
			displayComponent();
			table.repaint();
			table.getTableHeader().repaint();
    }
    
    /**
     * By default this method returns true. Sub-classes may override this method
     * to determine hideable columns.
     * @param tc
     * @return
     */
    protected boolean isColumnHideable(TableColumn tc) {
        // A non-hideable column cannot be removed from the header menu and is left out of the
        // column chooser.
        return true;
    }

     public void popupTableHeaderMenu(MouseEvent e)
     {
    	    // Stays closed until a ChooseColumnsAction has linked itself to this table.
    	    if (chooseColumnsAction == null)
    	    	return;

    		Point p = e.getPoint();
    	    // A view column; clicks beside the last column give -1 and open nothing.
    	    int column = table.columnAtPoint(p);
    	    if (column == -1)
    	    	return;
			GtValueList columnNames = new GtValueList();
			GtValueList columnIds = new GtValueList();
    	    TableColumnModel tcModel = getTableColumnModel();
			// Lists model columns whose id is not among the current view columns; those become
			// add-column entries.
			for (int i = 0; i < getColumnCount(); i++) {
				String name = getColumnName(i);
				// View columns are identified by id, so each display name is turned back into an
				// id before comparing.
				String colName = getColumnNameFromDisplayName(name);
				boolean found = false;
				for (int j = 0; j < tcModel.getColumnCount(); j++) {
					TableColumn tc = tcModel.getColumn(j);
					if (tc.getIdentifier().equals(colName)) {
						found = true;
						break;
					}
				}
				if (!found)
					columnNames.addValue(new GtValue(name));
			}
			columnNames.sort(1);
			for (int i = 0; i < columnNames.size(); i++)
				columnIds.addValue(new GtValue(getColumnNameFromDisplayName(columnNames.valueAt(i).getStringValue())));

			// Removing is disabled for a column that isColumnHideable refuses.
			RemoveThisColumnAction remAction = new RemoveThisColumnAction(this);
    		remAction.setColumn(column);
    		if (!isColumnHideable(tcModel.getColumn(column)))
    			remAction.setEnabled(false);
    		
    		int i = 0;
    		BasicAction actions[] = null;
    		if(isFilteringAllowed()) {
    	    	// Seven fixed entries, one filter toggle when filtering is allowed, and one entry
    	    	// per hidden column; three hidden columns with filtering give eleven entries.
    	    	actions = new BasicAction[8 + columnNames.size()];
    		} else {
    	    	actions = new BasicAction[7 + columnNames.size()];
    		}
   			actions[i++] = remAction;
   			actions[i++] = chooseColumnsAction;
   			actions[i++] = new TablePrintAction(this);
   			actions[i++] = new TableExportCSVAction(this);
   			actions[i++] = new TableExportPSAction(this);
   			actions[i++] = new TableExportPDFAction(this);
   			actions[i++] = new TableExportHTMLAction(this);
            if(isFilteringAllowed()) {
                 if(!filterController.isShowing()) {
                     actions[i++] = new ShowFilterAction(filterController);
                 } else {
                     actions[i++] = new HideFilterAction(filterController);
                 }
            }
			for (int j = 0; j < columnNames.size(); j++) {
				String name = columnNames.valueAt(j).getStringValue();
				String id = columnIds.valueAt(j).getStringValue();
				AddColumnAction addAction = new AddColumnAction(this, column, name, id, j);
				// Add actions share the chooser's selection manager so the current navigation
				// selection is redisplayed after a column is added.
				addAction.setSelectionManager(chooseColumnsAction.getSelectionManager());
     			actions[i++] = addAction;
			}

    		if (!chooseColumnsAction.isEnabled())
    			chooseColumnsAction.setEnabled(true);
    		chooseColumnsAction.setTable(this);
    		// The chooser gets a popup location only while this menu is built, and loses it again
    		// after the menu is shown.
    		chooseColumnsAction.setPopupMenuLocation(new MenuLocation(20L, 30L));
    		// Refreshes the chooser's remembered widths, which AddColumnAction reads for the
    		// column it inserts.
    		chooseColumnsAction.buildAttr(false);

			// Orders entries by their menu positions.
			Sort.sort(actions, BasicAction.SORT_POPUPMENU);

		    GActionPopupMenu.showPopupMenu(actions, e.getComponent(), e.getX(), e.getY());
    		chooseColumnsAction.setPopupMenuLocation(null);
    }

	public void addTableModelListener(TableModelListener l)
	{
		// Listeners registered later are notified first by fireTableChanged.
		listenerList.add(TableModelListener.class, l);
	}

	protected TableGtAttrDisplayColumnModel getTableColumnModel()
	{
		return columnModel;
	}

    /**
     * Installs a new column layout: the filter controller is detached from the old model,
     * preferences are saved, the model is swapped, data is remapped, the old view row selection is
     * restored by position, the filter is reattached and the columns are laid out again.
     */
    protected void installNewTableColumnModel(GtValueList newColumns, GtValueList newWidths) {
        if(filterController != null) {
            filterController.removeListenerFromCurrentColumnModel();
        }
    	// View rows, so after the swap the same positions are reselected, not necessarily the same
    	// records.
    	int[] selection = table.getSelectedRows();
		saveColumnPreferences(newColumns, newWidths);
        this.createAndUpdateTableColumnModel(newColumns, newWidths);
    	// Reapplies the current value so the data mapping and the selection handling in setValue
    	// run again.
    	setValue(getAttr());
        for(int i=0;i<selection.length;i++) {
		    table.addRowSelectionInterval(selection[i], selection[i]);
        }
        if(filterController != null) {
            filterController.addListenerToCurrentColumnModel();
        }
        resizeTableColumns(columnModel);
    }

    private void createAndUpdateTableColumnModel(GtValueList newColumns, GtValueList newWidths) {
        // The table gets the new model and is patched to it, without saving preferences.
        columnModel = createColumnModel(newColumns, newWidths);
    	table.setColumnModel(columnModel);
    	table.patchTableColumnModel(columnModel);
    }

    private TableGtAttrDisplayColumnModel createColumnModel(GtValueList newColumns, GtValueList newWidths) {
    	// The editable and check-all lists are reread from the type info, so a rebuilt model keeps
    	// the same editors and header checkboxes.
    	GtValueList editable = this.getTypeInfo().getValueListForAttr("editable_columns");
    	GtValueList checkall = this.getTypeInfo().getValueListForAttr("check_all_columns");
        TableGtAttrDisplayColumnModel columnModel =
        		createTableGtAttrDisplayColumnModel(this, newColumns, newWidths, editable, checkall);
        return columnModel;
    }
    
    private void resizeTableColumns(TableGtAttrDisplayColumnModel columnModel) {
    	// Force the table header to lay out its columns again
    	table.getTableHeader().setResizingColumn(columnModel.getColumn(0));
    	table.doLayout();
    	table.getTableHeader().setResizingColumn(null);
    }
    		
	public Class getColumnClass(int columnIndex)
	{
	    // Takes a model index and asks the visible column for its class.
	    int viewIndex = table.convertColumnIndexToView(columnIndex);
	    TableGtAttrDisplayColumnModel.GtTableColumn column = 
		(TableGtAttrDisplayColumnModel.GtTableColumn)columnModel.getColumn(viewIndex);
	    return column.getColumnClass();
	}

	public int getColumnCount()
	{
		// Counts every model column, including those not shown.
		return columns.size();
	}

	public String getColumnName(int columnIndex) {
	    String columnName = null;
	    // Uses display_name when the column defines one, else the attribute name; an index out of
	    // range returns null.
	    try {
            GtAttrList attrList = columns.elementAt(columnIndex).
                                                 getValueList().valueAt(0).getAttrListValue();

            GtValue displayName = attrList.getSingleValueForAttr("display_name");
            if(displayName != null) {
                columnName = displayName.getStringValue();
            }
            else {
                columnName = columns.elementAt(columnIndex).getName();
            }
	    } catch(ArrayIndexOutOfBoundsException e) { /** ignore */ }

	    return columnName;
	}
	
    /**
     * Returns the model index of the first column with exactly this attribute name, or -1.
     */
    public int getColumnByIdName(String idName) {
        for(int i = 0; i < columns.size(); i++) {
            GtAttr attr = columns.elementAt(i);
            if (attr.getName().equals(idName))
            	return i;
        }
        return -1;
    }
    
    /**
     * Accepts either a display name or a raw id and returns the id of the first column matching
     * either, or null.
     */
    public String getColumnNameFromDisplayName(String displayName) {
        for (GtAttr attr : columns) {
            GtValue dName = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("display_name");
            if (dName != null && dName.getStringValue().equals(displayName))
            	return attr.getName();
            if (attr.getName().equals(displayName))
        		return attr.getName();
        }
        return null;
    }
    
    protected String getDisplayNameFromColumnId(String columnId) {
        // Null when the id is unknown or the column has no display_name.
        for (GtAttr attr : columns) {
            if (attr.getName().equals(columnId)) {
                GtValue dName = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("display_name");
                if (dName != null)
                	return dName.getStringValue();
            }
        }
        return null;
    }

    /**
     * Returns column ids processed by columns models. 
     * @return
     */
    public List<String> getColumnIdentifiers() {
    	// Ids of the visible columns in view order.
    	List columnIds = new ArrayList();
        for(int i=0;i<columnModel.getColumnCount();i++) {
            TableColumn tc = columnModel.getColumn(i);
            columnIds.add((String)tc.getIdentifier());
        }
        return columnIds;
    }

	public int getRowCount()
	{
		// The full model count; getCurrentRowCount gives the count after filtering.
		int rows = 0;
		GtAttr attr = getAttr();
		if(attr != null) {
			GtValueList vl = attr.getValueList();
			if(vl != null) {
				rows = vl.size();
			}
		}
		return rows;
	}

	/**
	 * Model coordinates; a single value is returned as a GtValue, several values as the whole
	 * list, and a missing cell as null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object value = null;
		GtAttr cell = getCellData(rowIndex, columnIndex);
		if(cell != null) {
		    GtValueList cellData = cell.getValueList();
		    if(cellData != null) {
			if(cellData.size() == 1) {
			    value = cellData.valueAt(0);
			} else {
			    value = cellData;
			}
		    }
		}
		return value;
	}

    /**
     * Besides answering, this selects the row for editors other than the checkbox ones and asks
     * listeners through inquiry_allow_edit.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        int viewIndex = table.convertColumnIndexToView(columnIndex);
        TableGtAttrDisplayColumnModel.GtTableColumn column =
        	(TableGtAttrDisplayColumnModel.GtTableColumn)columnModel.getColumn(viewIndex);
        boolean editable = column.isColumnEditable();
        if(editable) {
		TableCellEditor tce = column.getCellEditor();
		if (!(tce instanceof BooleanCellEditor) && !(tce instanceof TristateBooleanCellEditor)) {
			int rowIndexModelToTable = indexModelToTable(rowIndex);
			table.setRowSelectionInterval(rowIndexModelToTable, rowIndexModelToTable );
		}

		Object response = null;
		// A combo box editor takes its items from the listener's reply, which must be a GtValue
		// array; the request carries row and column.
		if(tce instanceof ComboBoxCellEditor) {
		    response = processGtActionEvent(this, "inquiry_allow_edit",
						  new Integer[] { rowIndex, columnIndex });
		    ComboBoxCellEditor editor = (ComboBoxCellEditor)column.getCellEditor();
		    editor.setComboBox((GtValue[])response);
		} else {
		    // For other editors a Boolean reply overrides the column setting and no reply keeps
		    // it.
		    response = processGtActionEvent(this, "inquiry_allow_edit",
						  new Integer(rowIndex));
		    if(response != null && response instanceof Boolean) {
			editable = ((Boolean)response).booleanValue();
		    }
		}
        }
        return editable;
    }

	/**
	 * Model coordinates; writes the value into the row's attribute, creating the attribute if the
	 * row lacks it, after listeners may cancel through dataChanging.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	    GtValue rowData = getRowData(rowIndex);
	    GtAttr cell = getCellData(rowData, getColumnIndex(rowIndex, columnIndex));
            GtAttr oldCell = cell == null ? null : (GtAttr)cell.makeCopy();
	    // A missing cell is created with the column's declared type and appended to the row, and
	    // the mapping is updated, which without extended mapping is the entry shared by all rows.
	    if(cell == null) {
		GtAttrList attrList = (GtAttrList)columns.elementAt(columnIndex).getValueList().valueAt(0).getAttrListValue();
		String attrName = columns.elementAt(columnIndex).getName();
		String attrType = attrList.getSingleValueForAttr("type").getStringValue();
		GtAttrList rowAttrList = rowData.getAttrListValue();
		cell = new GtAttr(attrName, GtProtocol.typeStringToInt(attrType));
		rowAttrList.addAttr(cell);
		setColumnIndex(rowIndex, columnIndex, rowAttrList.size()-1);
	    }
	    GtValueList cellData = cell.getValueList();
	    int cellType = cell.getType();

            Format cellFormatter = null;
            // The formatter of the visible column is used to turn a non-GtValue value, such as the
            // Boolean from a check-all header, into a GtValue.
            int viewIndex = table.convertColumnIndexToView(columnIndex);
	    TableCellRenderer renderer = columnModel.getColumn(viewIndex).getCellRenderer();
            if(renderer instanceof FormatValueRenderer) {
		cellFormatter = ((FormatValueRenderer)renderer).getFormatter();
	    }
	    try {
		GtValue newValue = null;
		if(value instanceof GtValue) {
		    newValue = (GtValue)value;
		} else {
		    newValue = GtUtils.getGtValueForObject(value, cellType, cellFormatter);
		}

                GtActionEvent event = new GtActionEvent(this, "dataChanging", getName(),
                                                        newValue);

                /** This action allows to cancel further processing */
                sendGtActionEvent(event);

                // A canceled event stops here with nothing written and no events sent.
                if(!event.isCanceled()) {
		    if(renderer instanceof BooleanCellRenderer && ((BooleanCellRenderer)renderer).isSingleCheckColumn()) {
		    	/** For single check column there can be only a single check mark,
		    	 * therefore other values are reset before committing the current value(s). */
		        GtAttr attr = getAttr();
		        if(attr != null) {
		            GtValueList vl = attr.getValueList();
		            if(vl != null) {
		                // Only one row may hold a true value in a single-check column, so every
		                // other row's true value is cleared first.
		                for(int i=0;i<vl.size();i++) {
		                    if(i != rowIndex) {
				            GtAttr cAttr = getCellData(vl.valueAt(i), getColumnIndex(i, columnIndex));
				            if(cAttr != null && cAttr.getValueList() != null && cAttr.getValueList().size() > 0) {
				                GtValue val = cAttr.getValueList().valueAt(0);
				                if(val.getBooleanValue()) {
				                    val.setBooleanValue(false);
				                }
				            }
		                    }
		                }
		            }
		        }
		    }
		    // A boolean column with several selected rows gets the new value in every selected
		    // row, one event covering the selected range.
		    if(renderer instanceof BooleanCellRenderer && getSelectedRowCount() > 1) {
			/** In case of multiediting apply new value to all selected rows */
			int iMin = selectionModel.getMinSelectionIndex();
			int iMax = selectionModel.getMaxSelectionIndex();
			if((iMin != -1) && (iMax != -1)) {
			    for(int i=iMin;i<=iMax;i++) {
				if(selectionModel.isSelectedIndex(i)) {
                    int row = indexTableToModel(i);
                    GtAttr attr = getCellData(getRowData(row), getColumnIndex(row, columnIndex));
                    attr.getValueList().setElementAt(newValue, 0);
				}
			    }
			    fireTableChanged(new GTableProxyModel.TableEditorTableModelEvent(this, iMin, iMax, columnIndex));
			}
		    } else {
			if(cellData == null) {
			    cell.addValue(newValue);
			} else {
			    cellData.setElementAt(newValue, 0);
			}
		        fireTableChanged(new GTableProxyModel.TableEditorTableModelEvent(this, rowIndex, rowIndex, columnIndex));
		    }
		    // dataChanged carries a copy of the old cell, the changed cell, the model row and the
		    // data index in the row.
		    processGtActionEvent(this, "dataChanged",
			new TableDataChange(oldCell, cell, rowIndex, getColumnIndex(rowIndex, columnIndex)));
		    processModified(true);
                }
	    } catch(Exception e) {
		// Any failure while converting or writing is shown in an error dialog instead of reaching
		// Swing.
		GwtDialog.exceptionDialog(null, e);
	    }
	}

	public void removeTableModelListener(TableModelListener l)
	{
		listenerList.remove(TableModelListener.class, l);
	}

    public void fireTableChanged(TableModelEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class and listener pairs, so the loop steps by two from the
        // end, notifying the last added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableModelListener.class) {
                ((TableModelListener) listeners[i + 1]).tableChanged(e);
            }
        }
    }

    public void fireTableCellUpdated(int rowIndex, int columnIndex) {
        fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
    }

    public void fireTableDataChanged() {
        fireTableChanged(new TableModelEvent(this));
    }

    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
                                             TableModelEvent.DELETE));
    }

    public void fireTableRowsInserted(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
                                             TableModelEvent.INSERT));
    }

    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
                                             TableModelEvent.UPDATE));
    }

    public void fireTableStructureChanged() {
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }


    public String getIconName(int row) {
        // The key is the column's display name followed by the value, the same form
        // getImageRenderer uses when filling the icon map.
        String iconKey = getColumnName(masterIconColumn) + getValueAt(row, masterIconColumn);
        return columnModel.valueToImage(iconKey);
    }

    public String getIconLabel(int row) {
        // Throws if the row has no value in the label column.
        return getValueAt(row, masterLabelColumn).toString();
    }

    public void focusGained(FocusEvent e) {
	// Temporary focus changes such as opening a popup are ignored.
	if (!e.isTemporary()) {
	    processGtActionEvent(this, "focusGained", null);
		if (selectionCallback != null)
			selectionCallback.itemSelected(getName());
	}
    }

    public void focusLost(FocusEvent e) {
	if (!e.isTemporary()) {
	    processGtActionEvent(this, "focusLost", null);
	}
    }

    public void keyReleased(KeyEvent e) {
    	// Any key release restarts the two-second pause the type-ahead search waits for.
    	startTime = System.currentTimeMillis();
    }

    public void keyPressed(KeyEvent e) {
		// Escape cancels an edit; outside editing each key starts or restarts the type-ahead
		// timer.
		if (table.isEditing() && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			table.getCellEditor().cancelCellEditing();
		} else if (!table.isEditing()){
			if (!searchTimer.isRunning()) {
				searchTimer.start();
				startTime = System.currentTimeMillis(); 
			} 
			if (System.currentTimeMillis() - startTime < 2000) {
		    	startTime = System.currentTimeMillis(); 
			    searchTimer.restart();
		    }
		}
    }
    public void keyTyped(KeyEvent e) {
		// During an edit only dataChanging is reported; outside it the typed character extends the
		// search text.
		if (table.isEditing()) {
			processGtActionEvent(this, "dataChanging", null);
        } else {
            searchString += e.getKeyChar();
        }
	}

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate changes while dragging a selection are skipped.
        if (!e.getValueIsAdjusting() && (table != null)) {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // An emptied selection ends any edit, committing its value.
            if (lsm.isSelectionEmpty() && table.isEditing())
                table.getCellEditor().stopCellEditing();
	        // Selection changes caused by drop feedback are not reported; the event carries the
	        // first selected view row.
	        if (!table.isDropSelection()) {
	            processGtActionEvent(this, "selectionChanged",new Integer(table.getSelectedRow()));
	        }
        }
    }

    public void mouseClicked(MouseEvent e) {
	if(e.getSource() instanceof JTableHeader) {
	    return;
	}

        // A double click sends doubleClick with no data.
        if (e.getClickCount() == 2) {
            processGtActionEvent(this, "doubleClick", null);
        }

	// Print the selected row data on Ctrl+Shift+click
        if ("Ctrl+Shift+Button1".equals(MouseEvent.getMouseModifiersText(e.getModifiers()))) {
		int rowIndex = table.getSelectedRow();
		GtValue rowData = rowIndex < 0 ? null : getRowData(indexTableToModel(rowIndex));
		System.out.println(rowData);
        }
    }

    public void mousePressed(MouseEvent e) {
	if(e.getSource() instanceof JTableHeader) {
	    return;
	}

	// Unless the user is editing the cell, make sure the right-clicked
	// row is selected before the popup gets a chance to create its own selection.
	if (SwingUtilities.isRightMouseButton(e) && !phantomMousePressed && e.getSource() instanceof GTable) {
	    phantomMousePressed = true;

	    Point p = e.getPoint();
	    int row = table.rowAtPoint(p);
	    int column = table.columnAtPoint(p);
	    if ((column != -1) &&
		(row != -1) &&
		!table.isEditing() &&
		!e.isControlDown() && 
		!e.isShiftDown()
	    ) {
		// An already selected row keeps the selection and only reports selectionChanged for it.
		if (!table.isRowSelected(row)) {
		    table.setRowSelectionInterval(row, row);
		    table.setColumnSelectionInterval(column, column);
			table.requestFocusInWindow() ;
		} else {
			processGtActionEvent(this, "selectionChanged",new Integer(row));
		}
		return;
	    }
		table.requestFocusInWindow() ;
	    return;
	}
    }

    public void mouseReleased(MouseEvent e) {
	if(e.getSource() instanceof JTableHeader) {
	    // Right clicks on the header open the column menu.
	    if (SwingUtilities.isRightMouseButton(e)) {
		popupTableHeaderMenu(e);
	    }
	    return;
	}

	if(!SwingUtilities.isRightMouseButton(e)) {
	    return;
	}
	// Re-arms handling of the next right press.
	phantomMousePressed = false;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Walks the components depth first: a component with a control is a column unless flagged
     * crypt or notable, and one without a control contributes the columns of its nested
     * components.
     */
    public void buildColumnLists(GtValueList componentValues) {
	for(int v=0;v<componentValues.size();v++) {
	    GtAttrList componentList = componentValues.valueAt(v).getAttrListValue();
	    for(int index=0;index<componentList.size();index++) {
		GtAttr component = (GtAttr)componentList.elementAt(index);
		GtAttrList componentAttr = component.getValueList().valueAt(0).getAttrListValue();
		GtAttr control = componentAttr.getAttr("control");
		if (control != null) {
		    boolean encrypt = false;
		    GtValueList flags = componentAttr.getValueListForAttr("flags");
		    if(flags != null) {
			if(flags.contains(cryptFlag) || flags.contains(noTableFlag)) {
			    encrypt = true;
			}
		    }
		    if(!encrypt) {
			columns.addElement(component);
		    }
		} else {
		    GtAttr container = componentAttr.getAttr("components");
		    if(container != null) {
			buildColumnLists(container.getValueList());
		    }
		}
	    }
	}
    }

    public int findColumnByAttrName(String columnAttrName) {
	// Same lookup as getColumnByIdName: first exact name match as a model index, or -1.
	int columnIndex = -1;
	for (int index = 0; index < columns.size(); index++) {
	    String attrName = columns.elementAt(index).getName();
	    if(attrName.equals(columnAttrName)) {
		columnIndex = index;
		break;
	    }
	}
	return columnIndex;
    }

    protected GtValueList getComponentList( ) throws IllegalStateException {
	GtAttrList typeInfoList = getTypeInfo();
	// The type info must carry a components list; without one buildValue fails with
	// IllegalStateException.
	GtValueList components = typeInfoList.getValueListForAttr("components");
	if(components == null) {
	    throw new IllegalStateException();
	}
	return components;
    }

    public GtAttr getCellData(int rowIndex, int columnIndex) {
	GtValue rowData = getRowData(rowIndex);
	// Model row and model column; the column is turned into the data index recorded in dataMap.
	return getCellData(rowData, getColumnIndex(rowIndex, columnIndex));
    }

    public GtAttr getCellData(GtValue rowData, int columnIndex)
    {
	GtAttr cell = null;
	// -1 means the row has no attribute for the column, and an index past the row's list also
	// yields null.
	if (columnIndex != -1) {
	    GtAttrList attrList = rowData.getAttrListValue();
	    try {
		cell = (GtAttr)attrList.elementAt(columnIndex);
	    } catch(ArrayIndexOutOfBoundsException e) { /** ignore */ }
	}
	return cell;
    }

    private int getColumnIndex(int rowIndex, int columnIndex) {
        // Without extended mapping every row uses the mapping built for row 0; setValue must have
        // built it before any cell is read.
        if(!extendedDataMapping) {
            rowIndex = 0;
        }
	int[] indexes = (int[]) dataMap.elementAt(rowIndex);
	return indexes[columnIndex];
    }

    public GtValue getRowData(int rowIndex)
    {
	GtValue rowData = null;
	GtAttr attr = getAttr();
	if(attr != null) {
	    GtValueList vl = attr.getValueList();
	    if(vl != null) {
		// An out-of-range row yields null instead of an exception.
		try {
		    rowData = vl.valueAt(rowIndex);
		} catch(ArrayIndexOutOfBoundsException e) { /** ignore */ }
	    }
	}
	return rowData;
    }

    private void setColumnIndex(int rowIndex, int columnIndex, int dataIndex) {
	// Writes into the shared row 0 mapping when extended mapping is off.
	if(!extendedDataMapping) {
	    rowIndex = 0;
	}
	int[] indexes = (int[]) dataMap.elementAt(rowIndex);
	indexes[columnIndex] = dataIndex;
    }

    /**
     * View coordinates; uses the text a format renderer would show, or toString for checkbox
     * cells; cells with other renderers give null, so searches skip them and copies leave them
     * empty.
     */
    protected static String getFormattedValue(GTable table, boolean handleBooleans, int row, int column) {
        String data = null;
        TableCellRenderer r = table.getCellRenderer(row, column);

        if (r instanceof FormatValueRenderer) {
            FormatValueRenderer fvr = (FormatValueRenderer) r;
            data = fvr.formatValue(table.getValueAt(row, column));
        } else if(r instanceof BooleanCellRenderer){
            Object value = table.getValueAt(row, column);
            return value == null ? null : value.toString();
        }
        return data;
    }

    /**
     * Searches from the cell after the selected column in the last selected row, then later rows
     * from column 0; with wrap it goes on through the rows above. With nothing selected it starts
     * at row 0, column 0.
     */
    public boolean findNext(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
		int selCol = table.getSelectedColumn();
		int startRow = 0 ;

    	int[] selRows = table.getSelectedRows();
    	if (selRows.length > 0)
    		startRow = selRows[selRows.length - 1];  // start from last selection
    	else 
    		selCol = -1; // no selection start from column 0

    	// With row 3, column 2 selected the search begins at row 3, column 3.
    	selCol++;  // next row next column)
    	
		for (int row=startRow; row < table.getRowCount(); row++) {
			if (row != startRow) 
				selCol = 0;
			for (int col=selCol; col < table.getColumnCount(); col++) {
				Object obj = table.getValueAt(row, col);
				if (obj != null) {
					String s = getFormattedValue(table, false, row, col);
					if (Filter.isStringMatch(s, text, isRegEx, matchCase)) {
						table.changeSelection(row, col, false, false) ;
						table.requestFocus() ;
						return true;
					}
				}
			}
		}

		if (!wrap)
			return false;
		for (int row=0; row < startRow; row++) {
			for (int col=0; col < table.getColumnCount(); col++) {
				Object obj = table.getValueAt(row, col);
				if (obj != null) {
					String s = getFormattedValue(table, false, row, col);
					if (Filter.isStringMatch(s, text, isRegEx, matchCase)) {
						table.changeSelection(row, col, false, false) ;
						table.requestFocus() ;
						return true;
					}
				}
			}
		}
		return false;
    }
    
    /**
     * Mirror of findNext: from the cell before the selected column in the first selected row
     * toward the top, then with wrap from the last row back down to the rows below.
     */
    public boolean findPrevious(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
		int selCol = table.getSelectedColumn();
		int startRow = table.getRowCount() - 1 ;

    	int[] selRows = table.getSelectedRows();
    	if (selRows.length > 0)
    		startRow = selRows[0];  // start from first selection
    	else 
    		selCol = table.getColumnCount(); // no selection start from last column
    
	    selCol--;  // prev row prev column

		for (int row=startRow; row >= 0; row--) {
			if (row != startRow) 
				selCol = table.getColumnCount() - 1;
			for (int col=selCol; col >= 0; col--) {
				Object obj = table.getValueAt(row, col);
				if (obj != null) {
					String s = getFormattedValue(table, false, row, col);
					if (Filter.isStringMatch(s, text, isRegEx, matchCase)) {
						table.changeSelection(row, col, false, false) ;
						table.requestFocus() ;
						return true;
					}
				}
			}
		}

		if (!wrap)
			return false;
		for (int row=table.getRowCount()-1; row > startRow; row--) {
			for (int col=table.getColumnCount()-1; col >= 0; col--) {
				Object obj = table.getValueAt(row, col);
				if (obj != null) {
					String s = getFormattedValue(table, false, row, col);
					if (Filter.isStringMatch(s, text, isRegEx, matchCase)) {
						table.changeSelection(row, col, false, false) ;
						table.requestFocus() ;
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Selects every view row that has at least one matching cell and returns whether any did; it
	 * does not scroll.
	 */
	public boolean findAll(String text, boolean isRegEx, boolean matchCase) {
		boolean found = false;
		table.clearSelection();
		for (int row=0; row < table.getRowCount(); row++) {
			for (int col=0; col < table.getColumnCount(); col++) {
				String s = getFormattedValue(table, false, row, col);
				if (s != null && Filter.isStringMatch(s, text, isRegEx, matchCase)) {
					table.addRowSelectionInterval(row, row);
					found = true;
				}
			}
		}
		return found;
	}

	@Override
	public void setSelectionCallback(SelectionCallback selectionCallback) {
	this.selectionCallback = selectionCallback;
	
    }
	/**
	 * Moves selected rows to the top of the table.
	 * @param existing true to re-sort only if sorting by selection is already active
	 */
	public void sortSelected(boolean existing) {
		// Tree tables keep their own row order and are left out.
		if (this instanceof TreeTableGtAttrDisplay)
			return;
		// With existing false selected rows are moved to the top and the view scrolls there; with
		// true a re-sort happens only when sorting by selection is already on.
		if (!existing) {
			tableModel.sortSelected();
			Rectangle rect = table.getCellRect(0, 0, true);
	       	table.scrollRectToVisible(rect);
		} else if (tableModel.isSortSelected()) {
			tableModel.sortSelected();
		}
	}

    /**
     * The column is the data index in the row's attribute list, not a model or view column; the
     * row is a model row.
     */
    public class TableDataChange {
        private GtAttr oldValue;
        private GtAttr newValue;
        private int row;
        private int column;

        TableDataChange(GtAttr oldValue, GtAttr newValue, int row, int column) {
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.row = row;
            this.column = column;
        }

        public GtAttr getOldValue() {
            return this.oldValue;
        }

        public GtAttr getNewValue() {
            return this.newValue;
        }

        public int getRow() {
            return this.row;
        }

        public int getColumn() {
            return this.column;
        }
    }

    /**
     * Subclasses override this to supply their own column model type.
     */
    protected TableGtAttrDisplayColumnModel createTableGtAttrDisplayColumnModel(
    		TableGtAttrDisplay tableModel, GtValueList displayColumns, 
    		GtValueList widths, GtValueList editable, GtValueList checkall)  {
    	return new TableGtAttrDisplayColumnModel(tableModel, displayColumns, widths, editable, checkall);
    }

	/**
	 * Builds the visible columns from a list of column ids and keeps the icon names used in icon
	 * view; moves and resizes are saved as preferences.
	 */
	class TableGtAttrDisplayColumnModel extends DefaultTableColumnModel
    {
        private Hashtable<String,String>      imageNames   = null;
	private TableGtAttrDisplay tableModel;

	public TableGtAttrDisplayColumnModel(TableGtAttrDisplay tableModel, GtValueList displayColumns,
					GtValueList widths, GtValueList editable, GtValueList checkall)
	    throws IllegalStateException {
	    this.tableModel = tableModel;
	    // Ids without a matching column are skipped, for example after restoring a preference
	    // saved for another table.
	    for(int index=0;index<displayColumns.size();index++) {
		String attrName = displayColumns.valueAt(index).getStringValue();
		/**
		 * Check whether the attribute exists indeed.
		 * This may not be the case sometimes I.e.
		 * when preference is restored for another table.
		 * In this case equal values are not necessary.
		 */
		boolean found = false;
        for (GtAttr attr : columns) {
        	if (attr.getName().equals(attrName)) {
					found = true;
					break;
			}
		}
		if(found) {
		    int columnWidth = 100;
		    // Without a widths list every column is 100 wide; with one, each column takes the
		    // width at its position except positions from the list's last entry onward, which get
		    // 25. Ids [a,b,c] with widths [80,60,40] give 80, 60 and 25.
		    if(widths != null) {
			if(index < widths.size() - 1) {
			    columnWidth = widths.valueAt(index).getIntValue();
			} else {
			    columnWidth = 25;
			}
		    }
		    boolean columnIsEditable = false;
		    if (editable != null){
			    for (int i=0; i < editable.size(); i++)
			    {
			    	String eName = editable.valueAt(i).getStringValue();
			    	if (eName.equals(attrName))	{
			    		columnIsEditable = true;
			    		break;
			    	}   
			    }
		    }
            boolean columnIsCheckall = false;
		    if (checkall != null){
			    for (int i=0; i < checkall.size(); i++) {
			    	String eName = checkall.valueAt(i).getStringValue();
			    	if (eName.equals(attrName))	{
                        columnIsCheckall = true;
                        break;
			    	}
			    }
		    }
		    TableColumn newColumn = createTableColumn(tableModel, attrName, columnWidth, columnIsEditable,
                    columnIsCheckall);
		    this.addColumn(newColumn);
		}
	    }
	}

	protected GtAttrList getColumnTypeInfo(String attrName) {
	    // An unknown name gives -1 and the lookup below throws, so callers must pass an existing
	    // column name.
	    int modelIndex = tableModel.findColumnByAttrName(attrName);
		GtAttrList attrList = (GtAttrList)columns.elementAt(modelIndex).
		    getValueList().valueAt(0).
		    getAttrListValue();
	    return attrList;
	}

	protected TableColumn createTableColumn(TableGtAttrDisplay tableModel, String attrName, 
            int width, boolean columnIsEditable, boolean columnIsCheckAll) {
	    // A model index; a column id that is not found fails with IllegalStateException.
	    int modelIndex = tableModel.findColumnByAttrName(attrName);
	    if(modelIndex == -1) {
		throw new IllegalStateException("Column description is not found");
	    }
	    GtAttrList attrList = (GtAttrList)columns.elementAt(modelIndex).
			getValueList().valueAt(0).
			getAttrListValue();
	    GtValue typeValue = attrList.getSingleValueForAttr("type");
	    // A missing type counts as 0, which getColumnClass treats as Object.
	    int type = ((typeValue == null) ? 0 :
			GtProtocol.typeStringToInt(typeValue.toString()));
	    GtTableColumn newColumn =
		new GtTableColumn(modelIndex, type, columnIsEditable);
	    String columnName = tableModel.getColumnName(modelIndex);
        // Check-all columns get a header checkbox whose changes set the value in every visible
        // row.
        if (columnIsCheckAll) {
            newColumn.setHeaderRenderer(new GCheckBoxHeaderRenderer(new CheckAllListener()));
        }
	    if(newColumn.getHeaderValue() == null) {
		newColumn.setHeaderValue(columnName);
	    }
	    // The id is the identifier preferences, the chooser and lookups use; the header shows the
	    // display name.
	    newColumn.setIdentifier(attrName);
	    newColumn.setPreferredWidth(width);
	    newColumn.setWidth(width);
	    TableCellRenderer cellRenderer = getCellRenderer(attrName, type, attrList, tableModel, columnIsEditable);
	    newColumn.setCellRenderer(cellRenderer);

	    if(columnIsEditable) {
		TableCellEditor cellEditor = getCellEditor(attrName, type, attrList, tableModel);
		if(cellEditor != null){
		    newColumn.setCellEditor(cellEditor);
		}
	    }
	    return newColumn;
	}

	/**
	 * Carries the column's type code and whether it is editable.
	 */
	class GtTableColumn extends TableColumn
	{
	    public int type;
	    public boolean editable;

	    public GtTableColumn(int modelIndex, int type, boolean editable) {
		super(modelIndex);
		this.type = type;
		this.editable = editable;
	    }

	    public boolean isColumnEditable() {
		return this.editable;
	    }

	    public Class getColumnClass()
	    {
		Class objClass = null;
		// Type codes 1 to 4 and 11 sort and render as numbers, 5 as Boolean, 10 as Date, any other
		// as Object.
		switch(type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
		    objClass = Number.class;
		    break;
		case 5:
		    objClass = Boolean.class;
		    break;
		case 10:
		    objClass = Date.class;
		    break;
		default:
		    objClass = Object.class;
		}
		return objClass;
	    }
	}

	/**
	 * A display_reference_column labels each checkbox with another column's value and must name an
	 * existing column; with use_tristate the tristate renderer is used and the label is ignored.
	 */
	private TableCellRenderer getBooleanRenderer(GtAttrList attrList, TableGtAttrDisplay tableModel, boolean columnIsEditable){
        int indexRefColumn = -1;
		GtValue refColumn = attrList.getSingleValueForAttr("display_reference_column");
		if (refColumn != null) {
		    String refColumnName = refColumn.getStringValue();
		    indexRefColumn = tableModel.findColumnByAttrName(refColumnName);
		    if(indexRefColumn == -1) {
			throw new IllegalStateException();
		    }
		}
		if (isUsingTristate())
			return new TristateBooleanCellRenderer(tableModel);
		else
			return new BooleanCellRenderer( indexRefColumn, columnIsEditable, singleCheckboxes);
	}

	/**
	 * Type 5 gets a checkbox editor, type 6 a combo box editor only when its control is ComboBox;
	 * null leaves the table's default editor for the column class.
	 */
	protected TableCellEditor getCellEditor(String attrName, int columnType, GtAttrList attrList, TableGtAttrDisplay tableModel) {
	    DefaultCellEditor cellEditor = null;
	    if(columnType == 5) {
	        int indexRefColumn = -1;
		GtValue refColumn = attrList.getSingleValueForAttr("display_reference_column");
		if (refColumn != null) {
		    String refColumnName = refColumn.getStringValue();
		    indexRefColumn = tableModel.findColumnByAttrName(refColumnName);
		    if(indexRefColumn == -1) {
			throw new IllegalStateException();
		    }
		}
		if (isUsingTristate())
			cellEditor = new TristateBooleanCellEditor(tableModel);
		else {
			GCheckBox checkBox = new GCheckBox();
			cellEditor = new BooleanCellEditor(checkBox, indexRefColumn);
		}
	    } else if(columnType == 6) {
	    	GtAttr controlAttr = attrList.findAttr("control");
		if(((GtValue)controlAttr.getValueList().get(0)).toString().equals("ComboBox")) {
		    JComboBox comboBox = new JComboBox();
		    cellEditor = new ComboBoxCellEditor(comboBox);
		    cellEditor.setClickCountToStart(1);
		}
	    }
            return cellEditor;
	}

	/**
	 * Renderers are tried in order: activities, image, checkbox for type 5, combo box for editable
	 * type 6 with a ComboBox control, then a format renderer.
	 */
	protected TableCellRenderer getCellRenderer(String attrName, int columnType, GtAttrList attrList, TableGtAttrDisplay tableModel, boolean columnIsEditable)
	{
		// Get column format
		Format cellFormatter = GtUtils.getFormatter(attrList);
		TableCellRenderer cellRenderer = null;
		cellRenderer = getActivitiesRenderer(attrList, tableModel, cellFormatter);

		if (cellRenderer == null) 
			cellRenderer = getImageRenderer(attrList, tableModel, cellFormatter);
		if (cellRenderer == null && columnType == 5) {
			cellRenderer = getBooleanRenderer(attrList, tableModel, columnIsEditable);
		} else if (columnIsEditable && columnType == 6) {
			GtAttr controlAttr = attrList.findAttr("control");
		    if(((GtValue)controlAttr.getValueList().get(0)).toString().equals("ComboBox")) {
		    	cellRenderer = new ComboBoxCellRenderer();
		    }
		}
		if (cellRenderer == null) {
			// Plain StringFormatter columns share one renderer; the listed string subclasses and
			// all other formatters get their own.
			if (cellFormatter instanceof StringFormatter &&
					!(cellFormatter instanceof DomainFormatter) && 
					!(cellFormatter instanceof IntervalFormatter) &&
					!(cellFormatter instanceof DayOfWeekFormatter) &&
					!(cellFormatter instanceof StringFormatter.RetentionFormatter)) {
				if (sharedStringRenderer == null) 
					sharedStringRenderer = new FormatValueRenderer(cellFormatter);
				cellRenderer = sharedStringRenderer;
			}
			else
			    cellRenderer = new FormatValueRenderer(cellFormatter);
		}		
		
	    return cellRenderer;
	}

	private TableCellRenderer getActivitiesRenderer(GtAttrList attrList, TableGtAttrDisplay tableModel, Format cellFormatter)
	{
		// Used when the column defines an activities_pattern.
		if (attrList.getAttr("activities_pattern") != null)
			return new ActivitiesTableCellRenderer(attrList);
		else
			return null;
	}
	
	private TableCellRenderer getImageRenderer(GtAttrList attrList, TableGtAttrDisplay tableModel, Format cellFormatter)
	{
		TableCellRenderer cellRenderer = null;

		// With icon_reference_column the icon settings are read from that column's definition and
		// each cell's icon follows that column's value.
		GtValue refColumn = attrList.getSingleValueForAttr("icon_reference_column");
		int indexRefColumn = -1;
		if (refColumn != null) {
			String refColumnName = refColumn.getStringValue();
			indexRefColumn = tableModel.findColumnByAttrName(refColumnName);
			if(indexRefColumn == -1) {
				throw new IllegalStateException();
			}
			attrList = (GtAttrList)columns.elementAt(indexRefColumn).
				getValueList().valueAt(0).
				getAttrListValue();
		}

		// icon_domain pairs with domain by position, up to the shorter list; the pairs also fill
		// the icon names used by icon view, keyed by display name plus value.
		GtValueList images = attrList.getValueListForAttr("icon_domain");
		GtValue display_name = attrList.getSingleValueForAttr("display_name");
		if (images != null)
		{
			GtValueList values = attrList.getValueListForAttr("domain");
			if (values != null)
			{
				boolean imageOnly = false;
				GtValue iconDisplayMode = attrList.getSingleValueForAttr("icon_display_mode");
				if (iconDisplayMode != null && iconDisplayMode.getStringValue().equals("icon_only"))
					imageOnly = true;
				cellRenderer = new ImageCellRenderer(values, images, imageOnly, indexRefColumn, cellFormatter);
				int imageCount = Math.min(values.size(), images.size());
				if(imageNames == null) {
				    imageNames = new Hashtable<>(imageCount);
				}
				for(int i = 0; i < imageCount; i++) {
					String iconKey = display_name.getStringValue() + values.valueAt(i).toString();
				    imageNames.put(iconKey, (images.valueAt(i)).getStringValue());
				}
			}
		}
		else
		{
			// Without an icon domain a single icon_name gives every non-empty cell the same icon.
			GtValue imageValue = attrList.getSingleValueForAttr("icon_name");
			if (imageValue != null)
			{
				String image = imageValue.getStringValue();
                cellRenderer = new ImageCellRenderer(image, cellFormatter);
			}
		}
		return cellRenderer;
	}

    /**
     * Finds icon name by display value
     * @param value
     * @return
     */
    private String valueToImage(Object value) {
        // Null when no icon domain was defined or the key is unknown.
        String name = null;
        if(imageNames != null) {
        	name = imageNames.get(value.toString());
        }
        return name;
    }

    protected void fireColumnMoved(TableColumnModelEvent e) {
	super.fireColumnMoved(e);

	// Save column position as the value for preferences
	if(e.getFromIndex() != e.getToIndex()) {
	    saveColumnPreferences();
	}
    }

    /**
     * Saves the ids and widths of the visible columns in view order through the display.
     */
    public void saveColumnPreferences() {
	GtValueList columns = new GtValueList();
	GtValueList widths = new GtValueList();
	for(int i=0;i<getColumnCount();i++) {
	    TableColumn tc = getColumn(i);
	    columns.addValue(new GtValue((String)tc.getIdentifier()));
	    widths.addValue(new GtValue(tc.getWidth()));
	}
	tableModel.saveColumnPreferences(columns, widths);
    }

	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
	
		// Only this property name leads to saving the layout.
		if ( evt.getPropertyName() != "columnResized"){
			return ;
		}
		saveColumnPreferences();
	}

    }

    /**
     * Action is used to add a column to table's column
     * model.
     */
    public static class AddColumnAction extends BasicAction
    {
        /**
         * Inserts a hidden column right after the header column that opened the menu and makes
         * room for it by shrinking the last column.
         */
        TableGtAttrDisplay gtTable;
        int headerColumn;
        String columnName;
        String columnId;

        public AddColumnAction(TableGtAttrDisplay gtTable, int headerColumn, String columnName, String columnId, int menuPosition)
        {
            super(columnName,
            		null,
            		null, 
            		null,
            		new MenuLocation(20L, 10L, new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW_ADD_COL, 1L, menuPosition)));
            this.gtTable = gtTable;
            this.headerColumn = headerColumn;
            this.columnName = columnName;
            this.columnId = columnId;
        }

    public void performAction(ActionEvent event)
	{
		GtValueList columns = new GtValueList();
	    GtValueList widths = new GtValueList();
	    int width = 0;
	    // The width the column had when last shown, remembered by the chooser, is preferred.
	    if (gtTable.chooseColumnsAction != null) {
			Hashtable savedWidths = gtTable.chooseColumnsAction.oldWidths.get(gtTable);
			if (savedWidths != null) {
			    GtValue val = (GtValue)savedWidths.get(columnName);
			    if (val != null) 
				width = val.getIntValue();
			}
	    }
	    if (width == 0) {
		FontMetrics fm = gtTable.table.getTableHeader().getFontMetrics(gtTable.table.getTableHeader().getFont());
		// Otherwise the header text width plus 20 pixels.
		width = fm.stringWidth(columnName) + 20;
	    }
	    TableColumnModel tcModel = gtTable.getTableColumnModel();
	    for (int i = 0; i < tcModel.getColumnCount(); i++)
	    {
	        TableColumn tc = tcModel.getColumn(i);
		int thisWidth = tc.getWidth();
		// The last column gives up the new width if it is more than 10 pixels wider; else it is
		// halved and both get half. Last 200 and new 80 give 120 and 80; last 60 and new 80 give
		// 30 each.
		if (i == tcModel.getColumnCount() - 1) {
		    if (thisWidth > width + 10)
			thisWidth -= width;
		    else
		    {
		        width = thisWidth/2;
			thisWidth = width;
		    }
		}
	        columns.addValue(new GtValue((String) tc.getIdentifier()));
	        widths.addValue(new GtValue(thisWidth));
	        if (i == headerColumn)
	        {
	        	columns.addValue(new GtValue(columnId));
	        	widths.addValue(new GtValue(width));
	        }
	    }
	    // Installs the layout, saves it and remaps the data.
	    gtTable.installNewTableColumnModel(columns, widths);

	    // Redisplays the current navigation selection so its view picks up the new column.
	    SelectionManager selMan = getSelectionManager();
	    if(selMan != null) {
		NavigationNode[] nodes = selMan.getSelection();
		if(nodes != null) {
			for(NavigationNode node : nodes) {
			    node.displayObject();
			}
		}
	    }
	}
    }

    /**
     * Action removes columns from the table column 
     * model.
     */
    public static class RemoveThisColumnAction extends BasicAction
    {
        /**
         * Removes the header column that opened the menu and gives its width to a neighbour so the
         * total width stays the same.
         */
        TableGtAttrDisplay gtTable;
        int column;

        public RemoveThisColumnAction(TableGtAttrDisplay gtTable)
        {
            super(GwtMenuConstants.GTV_MENU_VIEW_RM_COL, 
            		null,
            		null, 
            		null,
            		new MenuLocation(20L, 20L));
            this.gtTable = gtTable;
        }

        public void setColumn(int column)
        {
            this.column = column;
        }

    public void performAction(ActionEvent event)
    {
        GtValueList newColumns = new GtValueList();
        GtValueList newWidths = new GtValueList();
    	TableColumnModel tcModel = gtTable.getTableColumnModel();
    	
    	/** The last remaining column cannot be removed */
    	if (tcModel.getColumnCount() <= 1){
    		try {
                throw new Exception(I18N.JI18N(17247,
					  "You cannot remove the last column"));
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(null, e);
                return;
            }
    	}
        int removedAmount = 0;
        for (int i = 0; i < tcModel.getColumnCount(); i++)
        {
            TableColumn tc = tcModel.getColumn(i);
            // Removing the last column adds its width to the column before it, already in the new
            // list; otherwise the new last column gets it. Widths 100, 80, 60 without the middle
            // one become 100 and 140.
            if (column == i)
            {
                removedAmount = tc.getWidth();
		if (i == tcModel.getColumnCount() - 1)
		{
		    GtValue val = (GtValue) newWidths.valueAt(newWidths.size() - 1);
		    val.setIntValue(val.getIntValue() + removedAmount);
		}
                continue;
            }
            int width = tc.getWidth();
            if (i == tcModel.getColumnCount() - 1)
                width += removedAmount;
            newColumns.addValue(new GtValue((String) tc.getIdentifier()));
            newWidths.addValue(new GtValue(width));
        }

        gtTable.installNewTableColumnModel(newColumns, newWidths);
    }

    }

    /**
     * Applies the chooser result: display names in chosen order with widths looked up by display
     * name, defaulting to DEFAULT_WIDTH; the growth or shrink of the total width is absorbed by
     * one column, which keeps at least DEFAULT_WIDTH.
     */
    public void updateTableColumnModel(GtValueList vl, Hashtable<String, GtValue> widths) {
        GtValueList newColumns = new GtValueList();
        GtValueList newWidths = new GtValueList();
        int totalWidth = 0;
        TableColumnModel tcModel = getTableColumnModel();
        TableColumn previousLast = tcModel.getColumn(tcModel.getColumnCount()-1);
        int previousLastIndex = -1;
        for (int i = 0; i < vl.size(); i++) {
	    String displayName = vl.valueAt(i).getStringValue();
            String idName = getColumnNameFromDisplayName(displayName);
            if (((String)previousLast.getIdentifier()).equals(idName)) {
                previousLastIndex = i;
            }
            newColumns.addValue(new GtValue(idName));
            GtValue val = widths.get(displayName);
            if (val == null)
                val = new GtValue(DEFAULT_WIDTH);
            totalWidth += val.getIntValue();
            if (i == vl.size() - 1) {
                // Computed at the last entry, when the total of the new widths is known.
                int difference = totalWidth - tcModel.getTotalColumnWidth();
                boolean foundColumn = true;
                try {
                    tcModel.getColumnIndex(idName);
                } catch(IllegalArgumentException e) {
                    foundColumn = false;
                }
                // If the last chosen column is new and the old last column is still present, that
                // old column absorbs the difference; otherwise the last chosen column does.
                // Current total 500 with A 200, B 250 and a new C 100, B last before, gives B 200.
                if (!foundColumn && previousLastIndex >= 0) {
                    GtValue prevWidth = (GtValue)newWidths.valueAt(previousLastIndex);
                    if (prevWidth.getIntValue() - difference > DEFAULT_WIDTH) {
                        prevWidth.setIntValue(prevWidth.getIntValue() - difference);
                    }
                    else {
                        prevWidth.setIntValue(DEFAULT_WIDTH);
                    }
                }
                else if (val.getIntValue() - difference > DEFAULT_WIDTH) {
                    // The width object from the remembered widths table is changed in place.
                    val.setIntValue(val.getIntValue() - difference);
                }
                else {
                    val.setIntValue(DEFAULT_WIDTH);
                }

            }
            newWidths.addValue(val);
        }
        installNewTableColumnModel(newColumns, newWidths);
    }

    /**
     * Processes "Choose Columns..." select event to allow to select columns to be viewed. 
     */
    public static class ChooseColumnsAction extends BasicAction implements GtActionListener {
        /**
         * One action object can serve several tables; widths and chooser lists are kept per table,
         * and the table cannot be switched while the dialog is open.
         */
        private static final String CHOOSER = "Chooser";
        private static final String SORT_COLUMN = "sort column";
        private static final String ASCENDING = I18N.JI18N(38305, "Ascending");
        private static final String DESCENDING = I18N.JI18N(38306, "Descending");
        private static final String RESTORE_DEFAULTS_BUTTON = I18N.JI18N(38307, "Restore Defaults");

        TableGtAttrDisplay gtTable;
        GwtDialog dialog;
        /**
         * Per table: display name to last known width, and the chooser's ordered list of column
         * display names.
         */
        Hashtable<TableGtAttrDisplay,Hashtable<String,GtValue>> oldWidths = new Hashtable<TableGtAttrDisplay,Hashtable<String,GtValue>>();
        Hashtable<TableGtAttrDisplay,GtValueList> domains = new Hashtable<TableGtAttrDisplay,GtValueList>();

        public ChooseColumnsAction()
        {
            super(GwtMenuConstants.GTV_MENU_VIEW_COLUMNS, 
            		null, 
            		new NamedMenuLocation(GwtMenuConstants.GTV_MENU_VIEW, 20L, 30L),
            		null, 
            		null);
        }

        /*
	 * (non-Javadoc)
	 * 
	 * @see COM.ralvarex.gwt.api.BasicAction#hasEllipsis()
	 */
	public boolean hasEllipsis() {
		return true;
	}

        public TableGtAttrDisplay getTable() {
            return gtTable;
        }

        public void setTable(TableGtAttrDisplay gtTable) {
            // Ignored while the dialog is open; otherwise links the action and the table both
            // ways.
            if (dialog == null) {
                this.gtTable = gtTable;
                gtTable.chooseColumnsAction = this;
            }
        }

    public void updateTable(TableGtAttrDisplay gtTable) {
    		if (dialog == null) {
	            // Keeps an existing table but always links the given table back to this action.
	            if (this.gtTable == null) 
	                    this.gtTable = gtTable;
		           gtTable.chooseColumnsAction = this;
    		}
    	}
                
        public GtAttr buildAttr(boolean restoreDefaults)
        {
	    // With restoreDefaults the checked columns and widths come from the type-info defaults and
	    // the chooser list is rebuilt; otherwise from the visible columns.
	    GtValueList displayColumnNames = restoreDefaults ? gtTable.defaultDisplayColumnNames : new GtValueList();
	    GtValueList displayWidths = restoreDefaults ? gtTable.defaultColumnWidths : null;
            GtValueList domain = domains.get(gtTable);
            if (domain == null || restoreDefaults)
            {
                domain = new GtValueList();
                TableGtAttrDisplayColumnModel columnModel = gtTable.getTableColumnModel();
                // The chooser list holds display names of all model columns except those
                // isColumnHideable refuses.
                for (int i = 0; i < gtTable.getColumnCount(); i++) {
                    if(columnModel.getColumnCount() > i) {
                        TableColumn tc = columnModel.getColumn(i);
                        if(!gtTable.isColumnHideable(tc)) {
                            continue;
                        }
                    }
                    domain.addValue(new GtValue(gtTable.getColumnName(i)));
                }
                // Kept per table so the order the user chose survives between dialog openings.
                domains.put(gtTable, domain);
            }

            Hashtable widths = oldWidths.get(gtTable);
            if (widths == null) {
                widths = new Hashtable();
                oldWidths.put(gtTable, widths);
            }

	    if(!restoreDefaults) {
		TableColumnModel tcModel = gtTable.getTableColumnModel();
		// Visible hideable columns in view order become the checked entries, and their widths are
		// remembered by display name.
		for (int i = 0; i < tcModel.getColumnCount(); i++) {
		    TableColumn tc = tcModel.getColumn(i);
                    if(gtTable.isColumnHideable(tc)) {
                        int index = gtTable.getColumnByIdName((String)tc.getIdentifier());
                        String columnName = gtTable.getColumnName(index);
                        displayColumnNames.addValue(new GtValue(columnName));
                        widths.put(columnName, new GtValue(tc.getWidth()));
                    }
		}
	    } else {
		for (int i = 0; i < displayColumnNames.size(); i++) {
		    widths.put(displayColumnNames.valueAt(i).getStringValue(), displayWidths.valueAt(i));
		}
	    }

	    GtAttr attr = new GtAttr(CHOOSER, 6);
			attr.addValueList(displayColumnNames);
	    // Reorders the chooser list so checked entries appear in view order within the positions
	    // they occupy. List [A,B,C,D] with view order C then A gives positions [2,0]; C moves to 0
	    // and A's position becomes 1, giving [C,A,B,D].
	    if(!restoreDefaults) {
				/* order the selected items in the same order as the columns (by moving items around in the domain list) */
		        int[] indexes = new int[displayColumnNames.size()];
		        for (int i = 0; i < displayColumnNames.size(); i++)
		                indexes[i] = domain.indexOf(displayColumnNames.valueAt(i));
		        for (int i = 0; i < indexes.length - 1; i++)
		        {
		                int smallest = indexes[i];
		                for (int j = i + 1; j < indexes.length; j++)
		                        if (indexes[j] < smallest)
		                                smallest = indexes[j];
		                if (smallest < indexes[i])
		                {
		                        GtValue val = (GtValue) domain.elementAt(indexes[i]);
		                        domain.removeElementAt(indexes[i]);
		                        domain.insertElementAt(val, smallest);
		                        for (int k = i + 1; k < indexes.length; k++)
		                                if (indexes[k] < indexes[i] && indexes[k] >= smallest)
		                                        indexes[k]++;
		                }
		        }
	    }
            return attr;
        }
        
        public void performAction(ActionEvent event)
        {
            // Fills the dialog with the checked columns and, unless sorting is disabled, the
            // current sort column's display name and order.
            GtObject instance = new GtObject();
            instance.addAttr(buildAttr(false));
            if (!getTable().getFlag("disable_sorting"))
            {
                String sortColumn = gtTable.getColumnName(gtTable.tableModel.getSortColumn());
                String sortOrder = gtTable.tableModel.getSortOrder() == 2 ? DESCENDING : ASCENDING;
                instance.addAttr(new GtAttr(SORT_COLUMN, new GtValue(sortColumn)));
                instance.addAttr(new GtAttr(SORT_ORDER, new GtValue(sortOrder)));
            }
            GtValueList domain = domains.get(gtTable);
            GtObject meta = getDialogMeta(domain);
            String[] dlgButtons = { GwtDialog.OK_BUTTON, RESTORE_DEFAULTS_BUTTON,GwtDialog.CANCEL_BUTTON};
            dialog = new GwtDialog(
            	((TableGtAttrDisplay) gtTable).provider,
            	I18N.JI18N(16630, "Choose Table Columns"),
                true, null, 
                dlgButtons, 
                GwtDialog.okcanCloseButtons, 
                GwtDialog.okcanModifiedButtons, 
                GwtDialog.OK_BUTTON,
                this, meta, instance);
                // The dialog field is cleared once show returns, which lets setTable switch tables
                // again.
                dialog.show();
                dialog = null;
            }

            public void gtActionPerformed(GtActionEvent event)
            {
                // Only button presses are handled; other dialog events are ignored.
                if (!(event.getSource() instanceof ButtonGtOrnamentDisplay))
                    return;

	        	if (event.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
	                dialog.dispose();
	                return;
	            } else if (event.getCommand().equals(RESTORE_DEFAULTS_BUTTON)) {
                    GtObject instance = new GtObject();
                    instance.addAttr(buildAttr(true));
                    if (!getTable().getFlag("disable_sorting"))
                    {
                        String sortColumn = gtTable.getColumnName(gtTable.defaultSortColumn);
                        String sortOrder = gtTable.defaultSortOrder == 2 ? DESCENDING : ASCENDING;
                        instance.addAttr(new GtAttr(SORT_COLUMN, new GtValue(sortColumn)));
                        instance.addAttr(new GtAttr(SORT_ORDER, new GtValue(sortOrder)));
                    }
					GtAttr domain = new GtAttr("domain", 6);
					domain.addValueList(domains.get(gtTable));
                    GtAttrList al = new GtAttrList();
					al.addAttr(domain);
					domain = new GtAttr(CHOOSER, new GtValue(al));
					dialog.getPanel().updateMeta(domain);
                    dialog.getPanel().displayObject(instance);
                    return;
                } else if (!event.getCommand().equals(GwtDialog.OK_BUTTON)) {
                    return;
                }

                GtObject changedObj = (GtObject) dialog.getObject(null);
			    GtValueList vl = changedObj.getAttrList().getAttr(CHOOSER).getValueList();

                // An empty choice is refused, the event is canceled and the dialog stays open.
                if(vl == null || vl.size() == 0) {
                    GwtDialog.exceptionDialog(getServiceProvider(),
                        new Exception(
                            I18N.JI18N(17248, "You must choose at least 1 column")));
                    event.cancelEvent();
                    return;
                }

		        if (!getTable().getFlag("disable_sorting"))
		        {
                    String newSortColumn = changedObj.getAttrList().getSingleValueForAttr(SORT_COLUMN).getStringValue();
                    // The chosen display name is turned into an id and then a model index;
                    // sortTable also saves it as a preference.
                    int sortColumn = gtTable.getColumnByIdName(gtTable.getColumnNameFromDisplayName(newSortColumn));
                    String newSortOrder = changedObj.getAttrList().getSingleValueForAttr(SORT_ORDER).getStringValue();
                    int sortOrder = newSortOrder.equals(DESCENDING) ? 2 : 1;
                    gtTable.sortTable(sortColumn, sortOrder);
                }

                gtTable.updateTableColumnModel(vl, oldWidths.get(gtTable));
                GtAttr newDomain = (GtAttr)dialog.getPanel().getSelection(CHOOSER);
                // The user's order of the chooser list is kept for the next opening.
                domains.put(gtTable, newDomain.getValueList());
                SelectionManager selMan = getSelectionManager();
                if(selMan != null) {
                    NavigationNode[] nodes = selMan.getSelection();
                    if(nodes != null) {
			for(NavigationNode node : nodes) {
                            node.displayObject();
            			}
                    }
                }
                dialog.dispose();
            }

            /**
             * Describes the dialog: a comment row, a checkbox list with reorder buttons over the
             * given names and, unless sorting is disabled, a second comment and a sort row with a
             * combo box over the same names and an Ascending or Descending radio group.
             */
            public GtObject getDialogMeta(GtValueList columns) {
            GtObject meta = new GtObject();

            GtAttrList display = new GtAttrList();
            GtAttrList components = new GtAttrList();
            GtAttrList clist = new GtAttrList();
            GtAttrList comment = null;
                GtAttr domain;
                GtAttr commentInsets;
                GtValueList vlInsets;
                GtAttrList chooser;
                GtAttr componentInsets;

            comment = new GtAttrList();
            comment.addAttr(new GtAttr("xPos", new GtValue(0)));
            comment.addAttr(new GtAttr("yPos", new GtValue(0)));
            commentInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(10));
            commentInsets.addValueList(vlInsets);
            comment.addAttr(commentInsets);
            comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
            comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
            comment.addAttr(new GtAttr("text",
                    new GtValue(
                            I18N.JI18N(38308,"Check the columns that you would like to make visible in this table.\n"
                            		+ "Use the arrow buttons to reorder the columns.")
                            	)
                    ));
            clist.addAttr(new GtAttr("Comment", new GtValue(comment)));

            chooser = new GtAttrList();
            chooser.addAttr(new GtAttr("xPos", new GtValue(0)));
            chooser.addAttr(new GtAttr("yPos", new GtValue(1)));
            componentInsets = new GtAttr("insets");
            vlInsets = new GtValueList();
            vlInsets.addValue(new GtValue(5));
            vlInsets.addValue(new GtValue(40));
            vlInsets.addValue(new GtValue(10));
            vlInsets.addValue(new GtValue(40));
            componentInsets.addValueList(vlInsets);
            chooser.addAttr(componentInsets);
            chooser.addAttr(new GtAttr("control", new GtValue("CheckBoxList")));
            chooser.addAttr(new GtAttr("rows", new GtValue(10)));
            chooser.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
            chooser.addAttr(new GtAttr("flags", new GtValue("show_buttons")));
            domain = new GtAttr("domain", 6);
	    domain.addValueList(columns);
            chooser.addAttr(domain);
            clist.addAttr(new GtAttr(CHOOSER, new GtValue(chooser)));

            // The sort controls are added only when the table allows sorting, matching the fields
            // performAction fills.
            if (!getTable().getFlag("disable_sorting"))
            {
                comment.addAttr(new GtAttr("xPos", new GtValue(0)));
                comment.addAttr(new GtAttr("yPos", new GtValue(2)));
                comment.addAttr(commentInsets);
                comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
                comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
                comment.addAttr(new GtAttr("text",
                        new GtValue(I18N.JI18N(38309, "Select column and order for sorting items in this table."))));
                clist.addAttr(new GtAttr("Comment2", new GtValue(comment)));

                GtAttrList sortComponents = new GtAttrList();

                GtAttrList columnAl = new GtAttrList();
                columnAl.addAttr(new GtAttr("control", new GtValue("ComboBox")));
                columnAl.addAttr(domain.makeCopy());
                columnAl.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
                columnAl.addAttr(new GtAttr("xPos", new GtValue(0)));
                columnAl.addAttr(new GtAttr("yPos", new GtValue(0)));
                columnAl.addAttr(new GtAttr("width", new GtValue(2)));
                sortComponents.addAttr(new GtAttr(SORT_COLUMN, new GtValue(columnAl)));

                GtAttrList orderAl = new GtAttrList();
                orderAl.addAttr(new GtAttr("control", new GtValue("RadioButton")));
                orderAl.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
                orderAl.addAttr(new GtAttr("num_columns", new GtValue(1)));
                domain = new GtAttr("domain", 6);
                domain.addValue(new GtValue(ASCENDING));
                domain.addValue(new GtValue(DESCENDING));
                orderAl.addAttr(domain);
                orderAl.addAttr(new GtAttr("xPos", new GtValue(2)));
                orderAl.addAttr(new GtAttr("yPos", new GtValue(0)));
                sortComponents.addAttr(new GtAttr(SORT_ORDER, new GtValue(orderAl)));

                GtAttrList filler = new GtAttrList();
                filler.addAttr(new GtAttr("ornament", new GtValue("Filler")));
                filler.addAttr(new GtAttr("xPos", new GtValue(0)));
                filler.addAttr(new GtAttr("yPos", new GtValue(1)));
                filler.addAttr(new GtAttr("weightx", new GtValue(0.5f)));
                GtAttr size = new GtAttr("size", 1);
                GtValueList dim = new GtValueList();
                dim.addValue(new GtValue(75));
                dim.addValue(new GtValue(1));
                size.addValueList(dim);
                filler.addAttr(size);
                componentInsets = new GtAttr("insets");
                vlInsets = new GtValueList();
                vlInsets.addValue(new GtValue(0));
                vlInsets.addValue(new GtValue(0));
                vlInsets.addValue(new GtValue(0));
                vlInsets.addValue(new GtValue(0));
                componentInsets.addValueList(vlInsets);
                filler.addAttr(componentInsets);
                sortComponents.addAttr(new GtAttr("Filler", new GtValue(filler)));

                filler.addAttr(new GtAttr("xPos", new GtValue(1)));
                sortComponents.addAttr(new GtAttr("Filler2", new GtValue(filler)));

                filler.addAttr(new GtAttr("xPos", new GtValue(2)));
                filler.addAttr(new GtAttr("weightx", new GtValue(0.0f)));
                sortComponents.addAttr(new GtAttr("Filler3", new GtValue(filler)));

                GtAttrList sortBy = new GtAttrList();
                sortBy.addAttr(new GtAttr("xPos", new GtValue(0)));
                sortBy.addAttr(new GtAttr("yPos", new GtValue(3)));
                componentInsets = new GtAttr("insets");
                vlInsets = new GtValueList();
                vlInsets.addValue(new GtValue(0));
                vlInsets.addValue(new GtValue(40));
                vlInsets.addValue(new GtValue(0));
                vlInsets.addValue(new GtValue(40));
                componentInsets.addValueList(vlInsets);
                sortBy.addAttr(componentInsets);
                sortBy.addAttr(new GtAttr("components", new GtValue(sortComponents)));
                clist.addAttr(new GtAttr("sort_by", new GtValue(sortBy)));
            }
            
            components.addAttr(new GtAttr("components", new GtValue(clist)));
            display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
            meta.addAttr(new GtAttr("display_desc", new GtValue(display)));
            return meta;
        }
    }

    /**
     * Sort model wrapping the table model. It sorts the rows and maps
     * between model and view indexes.
     */
    public static class TableGtValueSortModel extends GTableSortModel
        implements GTable.GTransferableTableModel {

	/**
	 * Sorts rows of the filter model and maps between its rows and view rows; sort settings chosen
	 * here are saved as preferences.
	 */
	private TableGtAttrDisplay attrDisplay;

	public TableGtValueSortModel(TableGtAttrDisplay attrDisplay, TableModel tableModel) {
	    this.attrDisplay = attrDisplay;
        setModel(tableModel);
	}

    public int compare(int row1, int row2) {
        // When sorting by selection, selected rows come before unselected ones, reversed for
        // descending order; two selected rows compare equal, so the stable sort keeps their order.
        if (isSortSelected()) {
            int mrow1 = indexModelToTable(row1);
            int mrow2 = indexModelToTable(row2);
            if (attrDisplay.table.isRowSelected(mrow1) && attrDisplay.table.isRowSelected(mrow2))
                return 0;
            if (attrDisplay.table.isRowSelected(mrow1))
                return getSortOrder() == 2 ? 1 : -1;
            if (attrDisplay.table.isRowSelected(mrow2))
                return getSortOrder() == 2 ? -1 : 1;
        }

	    Object obj1 = tableModel.getValueAt(row1, getSortColumn());
	    Object obj2 = tableModel.getValueAt(row2, getSortColumn());
	    // Compare null values
	    if(obj1 == null) {
		if(obj2 == null) {
		    return 0;
		} else {
		    return -1;
		}
	    } else if(obj2 == null) {
		return 1;
	    }
	    // We won't get null values here
	    // Check if format is sortable
            DefaultTableColumnModel cModel = (DefaultTableColumnModel)attrDisplay.table.getColumnModel();
            int viewIndex = attrDisplay.table.convertColumnIndexToView(getSortColumn());
            if(viewIndex >= 0) {
		TableColumn col = cModel.getColumn(viewIndex);
		TableCellRenderer renderer = col.getCellRenderer();
		if(renderer instanceof FormatValueRenderer) {
		    Format format = ((FormatValueRenderer)renderer).getFormatter();
			// Formatters that define their own ordering decide the comparison, some also looking
			// at the whole rows.
			if(format instanceof GtUtils.SortableFormatter) {
			    GtUtils.SortableFormatter sortingFormatter = (GtUtils.SortableFormatter)format;
			    return sortingFormatter.customSortCompare(obj1, obj2);
			} else if(format instanceof GtUtils.SortableRowFormatter) {
			    GtUtils.SortableRowFormatter sortingFormatter = (GtUtils.SortableRowFormatter)format;
			    return sortingFormatter.customSortCompare((GtValue)obj1, (GtValue)obj2,
								    attrDisplay.getRowData(row1).getAttrListValue(),
								    attrDisplay.getRowData(row2).getAttrListValue());
			}
		}
	    }
	    // Process default comparison
	    if (obj1 instanceof GtValue)
		if (obj2 instanceof GtValue)
			return ((GtValue)obj1).compareTo(obj2, null);
		else 
			return compareValues(((GtValue)obj1).getStringValue(), ((GtValueList)obj2).valueListToString());
	    else if (obj2 instanceof GtValue)
		    return compareValues( ((GtValueList) obj1).valueListToString(),  ((GtValue)obj2).getStringValue());
            else
		return compareValues(((GtValueList)obj1).valueListToString(), ((GtValueList)obj2).valueListToString());
    }

	public void sortModel(int column, int order) {
	    super.sortModel(column, order);
	    // Save preferences
	    attrDisplay.saveSortingPreferences(column, order);
	}
    /**
     * Re-sorts with the current settings without saving preferences.
     */
    public void sortModel() { super.sortModel(this.getSortColumn(), this.getSortOrder()); }
    public void sortSelected() {
		setSortSelected(true);
		// The table selection is saved before sorting and restored after, because the selected
		// view rows move.
		attrDisplay.table.saveSelection();
		Sort.stableSort(rowIndexes,getSortOrder(),this);
		fireTableRowsUpdated(0, getRowCount());
		attrDisplay.table.clearSelection();
		attrDisplay.table.restoreSelection();
    }
	
	/**
	 * Builds an attribute holding the dragged rows and lets listeners decide through
	 * inquiry_allow_drag; anything but a Boolean reply refuses the drag.
	 */
	public boolean allowsDrag(int[] rows)
	{
	    GtAttr attr = new GtAttr(attrDisplay.getName(), attrDisplay.getType());
	    for(int i=0;i<rows.length;i++) {
		attr.addValue(attrDisplay.getRowData(rows[i]));
	    }
	    Object response = attrDisplay.processGtActionEvent(attr, "inquiry_allow_drag", (Object)rows);
		if (response != null && response instanceof Boolean)
			return ((Boolean) response).booleanValue();
		else
			return false;
	}

	/**
	 * Listeners decide through inquiry_allow_drop, given the target row's data and the
	 * transferable; no Boolean reply refuses the drop.
	 */
	public boolean allowsDrop(int row, Transferable t)
	{
	    GtAttr attr = new GtAttr(attrDisplay.getName(), attrDisplay.getType());
	    GtValue rowData = attrDisplay.getRowData(row);
	    if(rowData != null) {
		attr.addValue(rowData);
	    }
	    Object response = attrDisplay.processGtActionEvent(attr, "inquiry_allow_drop", t);
		if (response != null && response instanceof Boolean)
			return ((Boolean) response).booleanValue();
		else
			return false;
	}

        public Object copyTransferable() {
            GtAttr attr = new GtAttr(attrDisplay.getName(), attrDisplay.getType());
	    // Entries of -1 in the drag selection are skipped.
	    int[] rows = attrDisplay.table.getDragSelection();
	    for(int i=0;i<rows.length;i++) {
		if(rows[i] != -1) {
		    attr.addValue(attrDisplay.getRowData(rows[i]));
		}
	    }
            return attr;
        }

        public Object cutTransferable() {
	    /** Do not delete items automatically. */
	    return copyTransferable();
        }

        public void pasteTransferable(Object data, int action, Object context) {}

        public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException, IOException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // The model itself is the transferred data for the table flavor.
            return this;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return TRANSFER_FLAVORS;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(TABLE_FLAVOR);
        }

	public int getDragImageColumn() {
	    return attrDisplay.masterIconColumn;
	}

	public int getDragTextColumn() {
	    return attrDisplay.masterLabelColumn;
	}

	/**
	 * Reports the drop to listeners as dropCopy or dropMove, with the target row's data and the
	 * dropped object.
	 */
	public void updateModelFromTransferable(Object object, int action, int row) {
	    GtAttr attr = new GtAttr(attrDisplay.getName(), attrDisplay.getType());
	    GtValue rowData = attrDisplay.getRowData(row);
	    if(rowData != null) {
		attr.addValue(rowData);
	    }
	    attrDisplay.processGtActionEvent(attr,
					action == DnDConstants.ACTION_COPY ?
					"dropCopy" :
					"dropMove", object);
	}

	public String getTransferDataID() {
	    return attrDisplay.getName();
	}

	public void setTransferDataID(String id) {}

	    public GLayeredPane getLayeredPane() {
			return attrDisplay.provider.getLayeredPane();
	    }

		/**
		 * Tree tables supply their own tool tips; otherwise the cell's values are shown.
		 */
		public GtValueList getToolTipValueList(int rowIndex, int columnIndex) {
			if (attrDisplay instanceof TreeTableGtAttrDisplay) {
				TreeTableGtAttrDisplay treeAttrDisplay = (TreeTableGtAttrDisplay)attrDisplay;
				return treeAttrDisplay.getToolTipValueList(rowIndex, 
					attrDisplay.table.convertColumnIndexToModel(columnIndex));
			}

			GtAttr cell = attrDisplay.getCellData(
				attrDisplay.indexTableToModel(rowIndex),
				attrDisplay.table.convertColumnIndexToModel(columnIndex)
			);
			if (cell != null && cell.getValueList() != null && cell.getValueList().size() > 0) {
				GtValueList cellValueList = cell.getValueList();
				GtValue rowValue = attrDisplay.getRowData(attrDisplay.indexTableToModel(rowIndex));
				/**
				 * get resource_tooltip and replace placeholder by entity name
				 */
				try {
					// When the row has a non-empty tooltip and the cell is the name column, the
					// tooltip is a message pattern filled with the name: Open {0} with Sales gives
					// Open Sales.
					String resourceTooltip = ((GtValue) rowValue.getAttrListValue().
							getAttr("tooltip").getValueList().get(0)).toString();
					if (resourceTooltip.isEmpty() || cellValueList == null	|| !"name".equals(cell.getName())) {
						return cellValueList;
					}
					String nameStr = ((GtValue) cellValueList.get(0)).toString();
					Object[] arguments = {nameStr};
					resourceTooltip = GstMessageFormat.format(resourceTooltip, arguments);
					GtValueList valueList = new GtValueList();
					valueList.add(new GtValue(resourceTooltip));
					if (valueList == null)
						return cellValueList;
					else
						return valueList;
				} catch (Exception e) {
					return cellValueList;
				}
			} else {
				return null;
			}
		}
    }

    /**
     * Copies the selected rows of any GTable as tab-separated text and as an HTML table built from
     * the rendered text of every visible column.
     */
    private static class TableTransferHandler extends TransferHandler  implements javax.swing.plaf.UIResource
    {
        public int getSourceActions(JComponent c) {
	    return TransferHandler.COPY;
        }

        protected Transferable createTransferable(JComponent c) {
            if (!(c instanceof GTable)) {
                return null;
            }

            GTable table = (GTable)c;
            ListSelectionModel selectionModel = table.getSelectionModel();
            int iMin = selectionModel.getMinSelectionIndex();
            int iMax = selectionModel.getMaxSelectionIndex();

            // Nothing is copied without a selection.
            if ((iMin < 0) || (iMax < 0)) {
                return null;
            }

	    StringBuffer plainBuf = new StringBuffer();
	    StringBuffer htmlBuf = new StringBuffer();
            DefaultTableColumnModel cModel = (DefaultTableColumnModel)table.getColumnModel();

	    htmlBuf.append("<html>\n<body>\n<table>\n");
            for (int i = iMin; i <= iMax; i++) {
                if (selectionModel.isSelectedIndex(i)) {
		    htmlBuf.append("<tr>\n");
		    for(int j=0;j < cModel.getColumnCount();j++) {
			String val = getFormattedValue(table, true, i, j);
			if(val == null) {
			    val = "";
			}
			plainBuf.append(val + "\t");
			htmlBuf.append("  <td>" + val + "</td>\n");

		    }
		    // The trailing tab of each row becomes a newline, and the final newline is removed
		    // below.
		    plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");
		    htmlBuf.append("</tr>\n");
                }
            }
	    plainBuf.deleteCharAt(plainBuf.length() - 1);
	    htmlBuf.append("</table>\n</body>\n</html>");
            return new BasicTransferable(plainBuf.toString(), htmlBuf.toString());
        }
    }

    /**
     * A true value is checked; a false value is shown as partial (null state) when the row's flag
     * says so, otherwise unchecked.
     */
    private void processTristateCheckbox(TableTristateCheckBox checkbox,
				    Boolean cellValue, Boolean isPartial)
	{   
			if  (cellValue){
				checkbox.setState(cellValue);
			}
			else {
				if (isPartial)
					checkbox.setState(null);
				else
					checkbox.setState(cellValue);
			} 
	}

	/**
	 * Shows the current value as the only item of a combo box so editable combo cells look like
	 * their editor.
	 */
	class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer
	{
	    public Component getTableCellRendererComponent(JTable table, Object value,
						    boolean isSelected, boolean hasFocus, int row, int column)
	    {
	        if (isSelected)
	        {
		            setForeground(table.getSelectionForeground());
		            super.setBackground(table.getSelectionBackground());
		    } else
	        {
		            setForeground(table.getForeground());
		            setBackground(table.getBackground());
	        }
		   
		    removeAllItems();
		    addItem(value);
		    setSelectedItem(value);

	        return this;
	    }
	}

	/**
	 * Renders checkbox cells; cells without a value show a shared empty label, and read-only
	 * columns use a plain tick icon on an empty frame.
	 */
	static class BooleanCellRenderer extends GCheckBox implements TableCellRenderer
	{
	    private static JLabel emptyCell = new JLabel();
	    private static Icon check;
	    private int labelRefColumn;
	    private boolean columnIsEditable;
	    private boolean singleCheck;

	    public BooleanCellRenderer( int  labelRefColumn, boolean columnIsEditable, boolean singleCheck)
	    {
			if (check == null) {
				check = new CheckBoxIcon();
			}
			this.labelRefColumn = labelRefColumn;
			this.columnIsEditable = columnIsEditable;
			this.singleCheck = singleCheck;
	        if (labelRefColumn == -1)
	        	setHorizontalAlignment(SwingConstants.CENTER);
	        else
	        	setHorizontalAlignment(SwingConstants.LEFT);
	        emptyCell.setOpaque(true);
	    }

	    public boolean isSingleCheckColumn() {
			return singleCheck;
		}

	    public Component getTableCellRendererComponent(JTable table,
						    Object value, boolean isSelected,
						    boolean hasFocus, int row, int column)
	    {
	        Component renderer = emptyCell;
	        if (value != null)
	        {
	            setSelected(value != null && ((GtValue) value).getBooleanValue());
	            if (labelRefColumn != -1) {
		            // The label comes from the table's model at the view row and the reference
		            // column's model index.
		            TableModel tableModel = table.getModel();
		            Object labelValue = tableModel.getValueAt(row, labelRefColumn);
		            setText(labelValue == null ? "" : labelValue.toString());
		    }
	            renderer = this;
	            if (!columnIsEditable){
	            			((JCheckBox) renderer).setSelectedIcon(check);
	            			((JCheckBox) renderer).setIcon(BasicIconFactory.createEmptyFrameIcon()); 
	    		}
	        }
			if (isSelected)
	        {
	            renderer.setForeground(table.getSelectionForeground());
	        } else {
	            renderer.setForeground(table.getForeground());
	        }

	        renderer.setEnabled(table.isEnabled());
	        renderer.setBackground(FormatValueRenderer.getBackground(table, isSelected,
					table.isEnabled(), row, column));
	        return renderer;
	    }

			/**
			 * Draws a 13 by 13 tick in two colours taken from the current look and feel theme.
			 */
			private static class CheckBoxIcon implements Icon, javax.swing.plaf.UIResource, Serializable {
				private static final int SIZE = 13;

				public int getIconWidth() {
					return SIZE;
				}

				public int getIconHeight() {
					return SIZE;
				}

				public void paintIcon(Component c, Graphics g, int x, int y) {
					g.setColor(LJGoodiesCustomLookAndFeel.getPlasticTheme().getToggleButtonCheckColor());
					g.translate(x, y);
					g.drawLine(2,  5, 4,  7);
					g.drawLine(2,  6, 4,  8);
					g.drawLine(2,  7, 4,  9);
					g.drawLine(2,  8, 3,  9);
					g.drawLine(4,  9, 11, 2);
					g.drawLine(4, 10, 11, 3);
					g.drawLine(5, 10, 11, 4);
					g.drawLine(5, 11, 11, 5);
					g.setColor(((LJGoodiesCustomLookAndFeel.LCustomTheme) LJGoodiesCustomLookAndFeel.getPlasticTheme()).getTaskBarGradientStartColor());
					g.drawLine(1,  5,  1,  8);
					g.drawLine(2,  9,  4, 11);
					g.drawLine(5, 12, 11,  6);
					g.drawLine(12, 2, 12,  5);
					g.drawLine(5,  7, 11,  1);
					g.drawLine(2,  4,  4,  6);
					g.translate(-x, -y);
				}
			}
	}

	/**
	 * Renders checkbox cells with a partial state read per model row from the tristate flags.
	 */
	static class TristateBooleanCellRenderer extends TableTristateCheckBox implements TableCellRenderer
	{

		private TableGtAttrDisplay tableModel;
		
			public TristateBooleanCellRenderer(TableGtAttrDisplay tableModel) {
			this.tableModel = tableModel;
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
						    Object value, boolean isSelected,
						    boolean hasFocus, int row, int column){
			Boolean cellValue = ((GtValue)value).getBooleanValue();
			Boolean isPartial = tableModel.getTristateColumnValueForRow(tableModel.indexTableToModel(row));
			tableModel.processTristateCheckbox(this, cellValue, isPartial);
			if (isSelected)
	        {
	          setForeground(table.getSelectionForeground());
	        } else {
	          setForeground(table.getForeground());
	        }
			setEnabled(table.isEnabled());
	        setBackground(FormatValueRenderer.getBackground(table, isSelected,
					table.isEnabled(), row, column));
	        return this;
		}
	}
	
	static class TableTristateCheckBox extends GCheckBox {

	    public TableTristateCheckBox() {
	        super();
	    }

		/**
		 * Null, or any value other than the two Boolean constants, arms and presses the model,
		 * which the tristate UI draws as partial.
		 */
		public void setState(Boolean state) {
		    if (state == Boolean.FALSE) {
		        // Not selected
		        getModel().setArmed(false);
		        getModel().setPressed(false);
		        getModel().setSelected(false);
		    } else if (state == Boolean.TRUE) {
		        // Selected
		        getModel().setArmed(false);
		        getModel().setPressed(false);
		        getModel().setSelected(true);
		    } else {
		        // Partially
		        getModel().setArmed(true);
		        getModel().setPressed(true);
		        getModel().setSelected(true);
		    }
		}


	
		public String getUIClassID() {
			return "GTristateCheckBoxUI";
		}
	
		/**
		 * Installs the tristate checkbox UI and sets its icon to 13 pixels.
		 */
		public void updateUI() {
			setUI(GTristateCheckBox.GTristateCheckBoxUI.createUI(this));
			GTristateCheckBox.TriStateCheckBoxIcon icon =
				((GTristateCheckBox.GTristateCheckBoxUI)getUI()).getTriStateCheckBoxIcon();
			icon.setSize(13);
			this.invalidate();
		}
	}
	
	/**
	 * Edits tristate cells with one click; the edited value is a plain Boolean.
	 */
	static class TristateBooleanCellEditor extends DefaultCellEditor
	{
		private TableGtAttrDisplay tableModel;

		public TristateBooleanCellEditor(TableGtAttrDisplay tableModel) {
		super(new TableTristateCheckBox());
		this.tableModel = tableModel;
		final TableTristateCheckBox tCheckBox = (TableTristateCheckBox)getComponent();
		delegate = new EditorDelegate() {
			public void setValue(Object value) {
			    boolean selected = false;
			    if (value != null) {
					Boolean bValue = (Boolean)GtUtils.getObjectForGtValue((GtValue)value);
					selected = bValue.booleanValue();
			    }
			    tCheckBox.setSelected(selected);
			}

			public Object getCellEditorValue() {
			    	return tCheckBox.isSelected();
			}
	    };
    	tCheckBox.addActionListener(delegate);
		tCheckBox.setFocusPainted(false);
	    setClickCountToStart(1);
	}

	public Component getTableCellEditorComponent(JTable table,
						    Object value, boolean isSelected, int row, int column)
	{
	    // A cell without a value gets no editor.
	    if (value == null)
	    	return null;

	    TableTristateCheckBox tCheckBox = (TableTristateCheckBox) super.getTableCellEditorComponent(
				    table, value, isSelected, row, column);
		
	    Boolean cellValue = ((GtValue)value).getBooleanValue();
		Boolean isPartial = tableModel.getTristateColumnValueForRow(tableModel.indexTableToModel(row));
		tableModel.processTristateCheckbox(tCheckBox, cellValue, isPartial);
		tCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
	    tCheckBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
	    tCheckBox.setBackground(FormatValueRenderer.getBackground(table, isSelected,
					table.isEnabled(), row, column));
	    return tCheckBox;
	}
	}
	
	/**
	 * Edits checkbox cells with one click, labelling the box from a reference column when one is
	 * set.
	 */
	static class BooleanCellEditor extends DefaultCellEditor
	{
	    private int  labelRefColumn;

	public BooleanCellEditor(GCheckBox checkBox, int refColumn) {
	    super(checkBox);
	    labelRefColumn = refColumn;
		if ( labelRefColumn == -1)
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		else
			checkBox.setHorizontalAlignment(SwingConstants.LEFT);
	    delegate = new EditorDelegate() {
			public void setValue(Object value) {
			    boolean selected = false;
			    if (value != null) {
					Boolean bValue = (Boolean)GtUtils.getObjectForGtValue((GtValue)value);
					selected = bValue.booleanValue();
			    }
			    checkBox.setSelected(selected);
			}

			public Object getCellEditorValue() {
			    return checkBox.isSelected();
			}
	    };
	    checkBox.addActionListener(delegate);
	    checkBox.setFocusPainted(false);
	    setClickCountToStart (1);
	}

	/**
	 * A click on a row that is already selected does not change the selection, so several selected
	 * rows can be changed together by setValueAt.
	 */
	public boolean shouldSelectCell(EventObject e) {
	    boolean res = super.shouldSelectCell(e);
	    Object source = e.getSource();
	    if(source instanceof GTable && e instanceof MouseEvent) {
			int row = ((GTable)source).rowAtPoint(((MouseEvent)e).getPoint());
	        ListSelectionModel sm = ((GTable)source).getSelectionModel();
	        if(sm.isSelectedIndex(row)) {
	            return false;
	        }
	    }
	    return res;
	}

	public Component getTableCellEditorComponent(JTable table,
						    Object value, boolean isSelected, int row, int column)
	{
	    if (value == null)
	    	return null;

	    GCheckBox editor = (GCheckBox) super.getTableCellEditorComponent(
				    table, value, isSelected, row, column);

		if (labelRefColumn != -1) {
	    TableModel tableModel = table.getModel();
	    Object labelValue = tableModel.getValueAt(row, labelRefColumn);
	    if(labelValue != null) {
		editor.setText(labelValue.toString());
	    }
	}
	    editor.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
	    editor.setBackground(FormatValueRenderer.getBackground(table, isSelected,
					table.isEnabled(), row, column));
	    return editor;
	}
	}

    static class ImageCellRenderer extends FormatValueRenderer
    {
        /**
         * Shows an icon per cell, either one icon for every non-empty cell or one chosen by the
         * cell's value, or by a reference column's value.
         */
        private boolean imageOnly;
        private boolean imageSame;
        private String theImageName;
        private ImageIcon imageEmpty;
        private int imageRefColumn;
        private HashMap<String, String> imagesMap;

        public ImageCellRenderer(GtValueList values, GtValueList imageNames, boolean imageOnly, int imageRefColumn, Format formatter) {
            super(formatter);
            this.imageOnly = imageOnly;
            this.imageRefColumn = imageRefColumn;
            imageSame = false;
            imageEmpty = null;
            int imageCount = Math.min(values.size(), imageNames.size());
            imagesMap = new HashMap<String, String>(imageCount);
            // Values become lowercase keys so lookups ignore case; blank icon names are skipped.
            for (int index = 0; index < imageCount; index++) {
            	String name = imageNames.valueAt(index).getStringValue().trim(); 
            	/**
            	 * Keys are lower-cased so that the icon is found
            	 * regardless of the case of the value.
            	 */
            	if (!name.equals(""))
            		imagesMap.put(values.valueAt(index).toString().toLowerCase(), name);
			}
        }

        public ImageCellRenderer(String imageName, Format formatter) {
            super(formatter);
            imageOnly = false;
            imageSame = true;
            String name = imageName.trim(); 
            theImageName = name;
        }

        public Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);
            // Icons are 80 percent of the row height, for example 16 pixels in a 20-pixel row.
            int rowHeight = (int)(table.getRowHeight() * 0.8);
            ImageIcon imageCurrent = null;
            if (imageSame) 
            {
            	if (!theImageName.isEmpty() && value != null )
            		imageCurrent = Util.getSVGImageIcon(ImageCellRenderer.class, theImageName, rowHeight, rowHeight);
            }
            else 
            {
                if (imageRefColumn != -1){
                	TableModel tableModel = table.getModel();
                	value = tableModel.getValueAt(row, imageRefColumn);
                } 
            	if (value != null){
            		String imageName = imagesMap.get(value.toString().toLowerCase());
                    if (imageName != null)
        				imageCurrent = Util.getSVGImageIcon(ImageCellRenderer.class, imageName, rowHeight, rowHeight);
            	}
                // Cells without an icon get a transparent placeholder of icon size so their text
                // lines up with cells that have one.
                if (imageCurrent == null){
            		if (imageEmpty == null)
            			imageEmpty = new EmptyImage(rowHeight, rowHeight);
                    imageCurrent = imageEmpty;
            	}
            }
            cell.setIcon(imageCurrent);
            // A disabled table shows a greyed version of the icon.
            if (!table.isEnabled())
                    cell.setDisabledIcon(imageCurrent == imageEmpty ? imageEmpty : Util.createDisabledIcon(imageCurrent));

            // In icon-only mode the text is removed and the icon centred.
            if(imageOnly) {
				super.setValue(null);
                cell.setHorizontalAlignment(SwingConstants.CENTER);
            }
            return cell;
        }
	    /**
	     * Takes up space as an icon but paints nothing.
	     */
	    static class EmptyImage extends ImageIcon {
	    	private int iconWidth;
	    	private int iconHeight;

			public EmptyImage(int width, int height){
	    		iconWidth = width;
	    		iconHeight = height;
	    	}

			public void paintIcon(Component c, Graphics g, int x, int y){
				
			}
			
	    	public int getIconHeight(){
	    		return iconHeight;
	    	}
	    	
	    	public int getIconWidth(){
	    		return iconWidth;
	    	}
	    }
    }

    public static class ShowFilterAction extends BasicAction {
        /**
         * Shows the filter row through the controller; Ctrl+L is its shortcut.
         */
        private GFilterViewController controller;

        public ShowFilterAction(GFilterViewController controller) {
            super(I18N.JI18N(145229, "Show Filters"), 
            		null, 
            		null, 
            		null, 
            		new MenuLocation(4L,0L) );
            this.controller = controller;
        }

        public KeyStroke getAccelerator()
        {
            return KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
        }

		/*
		 * (non-Javadoc)
		 * 
		 * @see COM.ralvarex.gwt.api.BasicAction#performAction(java.awt.event.ActionEvent)
		 */
		public void performAction(ActionEvent e) throws RuntimeException, Error,
				UnsupportedSelectionException {
			controller.showFilter();
		}
    }

    public static class HideFilterAction extends BasicAction {
        /**
         * Hides the filter row through the controller; Ctrl+H is its shortcut.
         */
        private GFilterViewController controller;

        public HideFilterAction(GFilterViewController controller) {
        	super(I18N.JI18N(145230, "Hide Filters"), 
        			null, 
        			null, 
        			null, 
        			new MenuLocation(4L,0L) );
            this.controller = controller;
        }

        public KeyStroke getAccelerator()
        {
            return KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK);
        }

		/*
		 * (non-Javadoc)
		 * 
		 * @see COM.ralvarex.gwt.api.BasicAction#performAction(java.awt.event.ActionEvent)
		 */
		public void performAction(ActionEvent e) throws RuntimeException, Error,
				UnsupportedSelectionException {
			controller.hideFilter();
		}
    }

    /** Action to print table */
    public static class TablePrintAction extends TablePrintExportAction
    {
        /**
         * Sends the rows to the report generator with the print target; Ctrl+P is also bound on
         * the table.
         */
        public TablePrintAction(TableGtAttrDisplay gtTable){
            super(gtTable, 
            		GwtMenuConstants.GTV_MENU_FILE_PRINT, 
            		null, 
            		null, 
            		null,
            		new MenuLocation(4L,0L));
            super.printer = "print";
        }

        public KeyStroke getAccelerator()
        {
            return KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK);
        }
    }
    /** Action to export table as CSV */
    public static class TableExportCSVAction extends TablePrintExportAction
    {
        /**
         * The export entries differ only in the target name and their position in the export
         * submenu.
         */
        public TableExportCSVAction(TableGtAttrDisplay gtTable){
            super(gtTable, 
            		"CSV", 
            		null, 
            		null, 
            		null,
            		new MenuLocation(4L,1L,new NamedMenuLocation(GReport.EXPORT_MENU_ITEM, 1L, 3L)));
            super.printer = "csv";
        }
    }
    /** Action to export table as PDF */
    public static class TableExportPDFAction extends TablePrintExportAction
    {
        public TableExportPDFAction(TableGtAttrDisplay gtTable){
            super(gtTable, 
            		"PDF", 
            		null, 
            		null, 
            		null,
            		new MenuLocation(4L,1L,new NamedMenuLocation(GReport.EXPORT_MENU_ITEM, 1L, 1L)));
            super.printer = "pdf";
        }
    }
    /** Action to export table as HTML */
    public static class TableExportHTMLAction extends TablePrintExportAction
    {
        public TableExportHTMLAction(TableGtAttrDisplay gtTable){
            super(gtTable,
            		"HTML",
            		null, 
            		null, 
            		null,
            		new MenuLocation(4L,1L,new NamedMenuLocation(GReport.EXPORT_MENU_ITEM, 1L, 2L)));
            super.printer = "html";
        }
    }
    /** Action to export table as PS */
    public static class TableExportPSAction extends TablePrintExportAction
    {
        public TableExportPSAction(TableGtAttrDisplay gtTable){
            super(gtTable, 
            		"PostScript", 
            		null, 
            		null, 
            		null,
            		new MenuLocation(4L,1L,new NamedMenuLocation(GReport.EXPORT_MENU_ITEM, 1L, 4L)));
            super.printer = "postscript";
        }
    }

    class ComboBoxCellEditor extends DefaultCellEditor
	{

		/**
		 * Its items are replaced before each edit with the values listeners return from
		 * inquiry_allow_edit.
		 */
		ComboBoxCellEditor(JComboBox comboBox)
	    {
	        super(comboBox);
	    }

	    void setComboBox(GtValue[] values)
	    {
	        JComboBox comboBox = (JComboBox)super.getComponent();
				comboBox.removeAllItems();
	        for(int i=0;i<values.length;i++)
	            comboBox.addItem(values[i]);
	    }

	}

    /**
     * Builds report settings and passes the currently visible rows, in view order, to the report
     * generator with the target set by the subclass.
     */
    public static class TablePrintExportAction extends BasicAction
	{
	        TableGtAttrDisplay gtTable;
	        String printer = "";

	        public TablePrintExportAction(TableGtAttrDisplay gtTable, String name, String iconRootName,
	                        NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
	        {
	            super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
	            this.gtTable = gtTable;
	        }

	        public void setTable(TableGtAttrDisplay gtTable) {
	            this.gtTable = gtTable;
	        }
	
			/*
			 * (non-Javadoc)
			 * 
			 * @see COM.ralvarex.gwt.api.BasicAction#hasEllipsis()
			 */
			public boolean hasEllipsis() {
				return true;
			}
	
			public void performAction(ActionEvent event)
	        {
				GtAttrList meta = new GtAttrList(); // meta data for report generator
	            GtValueList vl = new GtValueList(); // actual data for report generation
				if (gtTable == null) {
					Debug.println(0, I18N.JI18N(66860, "Internal error: No table set"));
					return;
				}
				// Rows are taken in view order, so sorting and filtering show in the report.
				for(int in = 0; in < gtTable.table.getRowCount();in++){
					vl.addValue(gtTable.getRowData(gtTable.indexTableToModel(in)));
				}
				meta.addAttr(new GtAttr("display_mode", new GtValue("table_view")));
				meta.addAttr(new GtAttr("type", new GtValue("list")));
				meta.addAttr(new GtAttr("font family override", new GtValue("Dialog")));
				meta.addAttr(new GtAttr("default font", new GtValue("string")));
				meta.addAttr(new GtAttr("default column header font", new GtValue("headerfont")));
				meta.addAttr(new GtAttr("title", new GtValue(gtTable.tableTitle)));
				meta.addAttr(new GtAttr("title font", new GtValue("titlefont")));
				meta.addAttr(new GtAttr("printer", new GtValue(printer)));
				meta.addAttr(new GtAttr("orientation", new GtValue("portrait")));
				meta.addAttr(new GtAttr("zoom", new GtValue(100)));
				GtValueList cols = new GtValueList();
				GtValueList components = new GtValueList();
				GtAttrList as = new GtAttrList();
				Vector cs = gtTable.columns;
	    		TableColumnModel tcModel = gtTable.getTableColumnModel();
	            // Columns follow the visible column order, each with its component definition from
	            // the type info.
	            for (int i = 0; i < tcModel.getColumnCount(); i++)
	            {
	                TableColumn tc = tcModel.getColumn(i);
	                String id = (String) tc.getIdentifier();
	                cols.addValue(new GtValue(id));
	                for (int j = 0; j < cs.size(); j++) {
	                    GtAttr at = (GtAttr)cs.elementAt(j);
	                    String na = at.getName();
	                    if (na != null && na.equals(id))
	                    	as.addAttr(at);
	                }
	            }
	            GtValue compval = new GtValue();
				compval.setAttrListValue(as);
				components.addValue(compval);
				GtAttr col = new GtAttr("columns");
				col.addValueList(cols);
				meta.addAttr(col);
				GtAttr comp = new GtAttr("components");
				comp.addValueList(components);
				meta.addAttr(comp);
				// Four fixed fonts: string and number text, column headers and the title.
				GtAttr fonts = new GtAttr("font list");
				GtAttrList alst = new GtAttrList();
				alst.addAttr(new GtAttr("font identifier", new GtValue("string")));
				alst.addAttr(new GtAttr("font name", new GtValue("Dialog")));
				alst.addAttr(new GtAttr("font size", new GtValue("8")));
				alst.addAttr(new GtAttr("font style", new GtValue("regular")));
				alst.addAttr(new GtAttr("justification", new GtValue("left")));
		        fonts.addValue(new GtValue(alst));
				alst = new GtAttrList();
				alst.addAttr(new GtAttr("font identifier", new GtValue("number")));
				alst.addAttr(new GtAttr("font name", new GtValue("Dialog")));
				alst.addAttr(new GtAttr("font size", new GtValue("8")));
				alst.addAttr(new GtAttr("font style", new GtValue("regular")));
				alst.addAttr(new GtAttr("justification", new GtValue("right")));
		        fonts.addValue(new GtValue(alst));
				alst = new GtAttrList();
				alst.addAttr(new GtAttr("font identifier", new GtValue("headerfont")));
				alst.addAttr(new GtAttr("font name", new GtValue("Dialog")));
				alst.addAttr(new GtAttr("font size", new GtValue("10")));
				alst.addAttr(new GtAttr("font style", new GtValue("bold")));
				alst.addAttr(new GtAttr("justification", new GtValue("left")));
		        fonts.addValue(new GtValue(alst));
				alst = new GtAttrList();
				alst.addAttr(new GtAttr("font identifier", new GtValue("titlefont")));
				alst.addAttr(new GtAttr("font name", new GtValue("Dialog")));
				alst.addAttr(new GtAttr("font size", new GtValue("16")));
				alst.addAttr(new GtAttr("font style", new GtValue("bold")));
				alst.addAttr(new GtAttr("justification", new GtValue("center")));
		        fonts.addValue(new GtValue(alst));
				meta.addAttr(fonts);
			
		    	// The provider must be a modal dialog host, whose window becomes the report's
		    	// parent.
		    	GReport report = GReport.constructReport(meta, vl, ((GwtDialog.ModalDialogHack) ((TableGtAttrDisplay) gtTable).provider).getParentWindow());
		    	try {
					report.generateReport();
				} catch (Exception e) {
					GwtDialog.exceptionDialog(((TableGtAttrDisplay) gtTable).provider, e);
				}
		
	        }
	}
    
    /**
     * Sets every visible row's value in the header's column to the checkbox state. The header's view
     * column is mapped to a model column through its id.
     */
    class CheckAllListener implements ItemListener {
		/**
		 * Reacts only to checkboxes placed in a check-all header renderer.
		 */
		public void itemStateChanged(ItemEvent e) {
            Object source = e.getSource();
            if (!(source instanceof JCheckBox) || 
                !(((JCheckBox) source).getParent() instanceof GCheckBoxHeaderRenderer))
                return;
            GCheckBoxHeaderRenderer header = (GCheckBoxHeaderRenderer) ((JCheckBox) source).getParent();
            int column = header.getColumn();

            String colId = (String)columnModel.getColumn(column).getIdentifier();
            int colIdx = column;
            // The header's view column is turned into a model column by id; if the id is not found
            // the view index is used as it is.
            for (int i = 0; i < columns.size(); i++) {
                GtAttr attr = columns.get(i);
                if (attr.getName().equals(colId)) {
                    colIdx = i;
                    break;
                }
            }
            // The new state is set as a Boolean in every visible row, and setValueAt turns it into
            // a GtValue.
            boolean checked = e.getStateChange() == ItemEvent.SELECTED;

            // The model rows are taken first, because each setValueAt re-sorts and re-filters the view.
            int[] rows = new int[tableModel.getRowCount()];
            for (int i = 0; i < rows.length; i++)
                rows[i] = indexTableToModel(i);
            for (int row : rows)
                setValueAt(new Boolean(checked), row, colIdx);
        }
    }	
    
	class TableSearchPane extends GSearchPane{
		/**
		 * Search bar of this table: the search list holds only this table, and a focus callback
		 * resets the search position.
		 */
		private TableGtAttrDisplay searchTable;
		int curSearchIndex = -1;
		private boolean indexInitialized;
		private List<GtSearchable> panelSearchList;
		private SelectionCallback tablePanelCallback;
		
		public TableSearchPane(TableGtAttrDisplay searchTable)
		{
			this.searchTable = searchTable;
			this.addActionListener(this);
			initInputMap();
			
			panelSearchList = new ArrayList<GtSearchable>();
			tablePanelCallback = new SelectionCallback(){
					public void itemSelected(String name) {
						// Focusing the table puts the search position back on it.
						curSearchIndex = 0;
					}
				};
		
		}
		
		/**
		 * Enter and F3 find the next match, F4 the previous one and F6 all matches, while any
		 * component in the window has focus.
		 */
		private void initInputMap() {
	        // Add a mapping for triggering the FindNextAction by hitting the ENTER key
	        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
	                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),
	                        "MapFindNext");
	        getActionMap().put("MapFindNext",new FindNextAction());
	        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_F3,0),
					"MapFindNext");
			getActionMap().put("MapFindNext",new FindNextAction());
			// Add a mapping for triggering the FindPreviousAction by hitting the F4 key
			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_F4,0),
					"MapFindPrevious");
			getActionMap().put("MapFindPrevious",new FindPreviousAction());

			getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_F6,0),
					"MapFindAll");
			getActionMap().put("MapFindAll",new FindAllAction());
		}

		protected void initializeSearchIndex()
		{
			// The list is built once until clearSearchIndex is called.
			if(indexInitialized) {
				return;
			}

			panelSearchList.clear();

	        if(searchTable != null) {
				panelSearchList.add(searchTable);
				searchTable.setSelectionCallback(tablePanelCallback);
	        }
			indexInitialized = true;
		}
		
		protected void clearSearchIndex() {
			indexInitialized = false;
			curSearchIndex = -1;
		}
		
		private void clearSelectionNotCur(){
			for(int i=0; i<panelSearchList.size(); i++){
				if (i!=curSearchIndex){	
					GtSearchable panel = (GtSearchable)panelSearchList.get(i);
					panel.clearSelection();
				}
			}
		}
		
		/**
		 * Searches forward without wrapping from the current entry to the end, then from the first
		 * entry with wrapping; entries other than the one searched last lose their selection.
		 */
		protected void findNext()
		{
			initializeSearchIndex();
			GtSearchable panel ;
			boolean found=false;
			if(curSearchIndex == -1) {
				curSearchIndex=0;
			}
			int start = curSearchIndex;
			for(int i=curSearchIndex; i<panelSearchList.size(); i++) {
				curSearchIndex = i;
				panel = (GtSearchable)panelSearchList.get(i);
				if(panel.findNext(getFindText(),isRegEx(), isMatchCase(), false)) {
					found=true;
					break;
				}
			}
			
			if (!found){
				for(int i=0; i<=start; i++){
					curSearchIndex =i;
					panel = (GtSearchable)panelSearchList.get(i);
					if(panel.findNext(getFindText(),isRegEx(), isMatchCase(), true)) {
						found = true;
						break;
					}
				}
			}
			clearSelectionNotCur();
			if(found) {
				clearPhraseNotFound();
			} else {
				setPhraseNotFound();
			}
		}
	
		/**
		 * Searches backward without wrapping, then from the last entry with wrapping, and updates
		 * the not-found note the same way as findNext.
		 */
		protected void findPrevious()
		{
			initializeSearchIndex();
			boolean found = false;
			if(curSearchIndex == -1) {
				curSearchIndex = panelSearchList.size()-1;
			}
			int start = curSearchIndex;
			GtSearchable panel;
			for(int i=curSearchIndex; i>=0; i--) {
				curSearchIndex = i;
				panel = (GtSearchable)panelSearchList.get(i);
				if(panel.findPrevious(getFindText(),isRegEx(), isMatchCase(), false)) {
					found = true;
					break;
				}
			}
			if (!found){
				GtSearchable comp;
				for(int i=panelSearchList.size()-1; i>=start; i--) {
					curSearchIndex = i;
					comp = (GtSearchable)panelSearchList.get(i);
					if(comp.findPrevious(getFindText(),isRegEx(), isMatchCase(), true)) {
						found = true;
						break;
					}
				}
			}
			clearSelectionNotCur();
			if(found) {
				clearPhraseNotFound();
			} else {
				setPhraseNotFound();
			}
	    }

	    /**
	     * Every entry selects its matches; the not-found note shows only when none matched.
	     */
	    protected void findAll()
		{
			initializeSearchIndex();
			boolean found = false;
	        for (GtSearchable panel:panelSearchList) {
	            if(panel.findAll(getFindText(), isRegEx(), isMatchCase())) {
	                found = true;
	            }
			}
			if(found) {
				clearPhraseNotFound();
			}else {
				setPhraseNotFound();
			}
		}

		/**
		 * Asks each sortable entry to put its selected rows first.
		 */
		protected void sortSelected() {
			initializeSearchIndex();
			for (GtSearchable panel : panelSearchList) {
				if (panel instanceof GtSortable)
		        ((GtSortable) panel).sortSelected(false);
			}
		}
		
		/**
		 * Dispatches the pane's buttons; other commands go to the base pane.
		 */
		public void actionPerformed(ActionEvent e) {
			if ( GtConstants.GTV_HIGHLIGHT_ALL.equals(e.getActionCommand())){
				findAll();
				return;
			}
			if ( GtConstants.GTV_NEXT.equals(e.getActionCommand())) {
				findNext();
				return;
			}
			if ( GtConstants.GTV_PREVIOUS.equals(e.getActionCommand())) {
				findPrevious();
				return;
			}
			if ( GtConstants.GTV_SORT_SELECTED_STR.equals(e.getActionCommand())) {
				sortSelected();
				return;
			}
			super.actionPerformed(e);
		}
		
		private class FindNextAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				// The key bindings belong to the pane, so the event source is the pane itself.
				if(e.getSource() instanceof GSearchPane) {
					findNext();
				}
			}
		}
	
		private class FindPreviousAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				if(e.getSource() instanceof GSearchPane) {
					findPrevious();
				}
			}
		}

		private class FindAllAction extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				if(e.getSource() instanceof GSearchPane) {
					findAll();
				}
			}
		}
	}

	public GtAttrList getColumnTypeInfo(String attrName) {
        // An unknown name fails in the column model lookup.
        return getTableColumnModel().getColumnTypeInfo(attrName);
    }

	public int getCurrentRowCount() {
        // Rows left after filtering.
        return filterableTableModel.getRowCount();
    }
    
    public GTable getTable() {
        return this.table;
    }
    
    /**
     * The filter model is detached while the change is announced so it does not reset itself;
     * listeners then get filterApplied with the visible and total counts, for example 12 and 40.
     */
    public void applyFilters(Map<String, GFilterValue> filters) {
        if(isFilteringAllowed()) {
            filterableTableModel.filter(filters);
            removeTableModelListener(filterableTableModel);
            fireTableDataChanged();
            addTableModelListener(filterableTableModel);
            Integer[] counts = new Integer[] { filterableTableModel.getRowCount(), filterableTableModel.getUnfilteredRowCount()};
            processGtActionEvent(this, "filterApplied", counts);
        }
    }

    @Override
    public int getColumnIndexByName(String name) {
        // Looks up by id, like getColumnByIdName.
        return getColumnByIdName(name);
    }
}
