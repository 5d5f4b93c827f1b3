package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.util.Debug;

import com.jidesoft.docking.DialogFloatingContainer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Caret;
import javax.swing.tree.TreePath;

public class GTable extends JTable implements Autoscroll, ComponentListener, FocusListener, MouseListener, MouseMotionListener {
    private static final char NEWLINE = '\n';
	private static final String SPACE_SEPARATOR = " ";
	/**
	 * Tooltip text longer than TOOLTIP_TEXT_LENGTH characters is wrapped by breakLines at that
	 * width, and wrapping stops once TOTAL_LINES line breaks are written, with MORE_LINES appended
	 * on its own line.
	 */
	private static final int TOOLTIP_TEXT_LENGTH = 200;
	private static final int TOTAL_LINES = 40;
	private static final String MORE_LINES= "...";
    /**
     * DEFAULT_VISIBLE_ROWS sets the initial preferred viewport height in initializeLocalVars;
     * MINIMUM_TABLE_WIDTH is the floor for the preferred viewport width inside dialogs.
     */
    private static final int DEFAULT_VISIBLE_ROWS = 3;
    private static final int MINIMUM_TABLE_WIDTH = 200;
	
	// Define tooltip variables
	private static Rectangle cellRect = new Rectangle();
	/**
	 * These statics are the scratch state of the tooltip pipeline and are shared by every GTable:
	 * calculateCellLayout overwrites the rectangles, getToolTipText fills the text, lines and
	 * location, and getToolTipLocation returns that location, so the values describe whichever
	 * table or header computed a tooltip last.
	 */
	private static Rectangle viewRect = new Rectangle();
	private static Rectangle textRect = new Rectangle();
	private static Rectangle iconRect = new Rectangle();
	private static Insets viewInsets = new Insets(0, 0, 0, 0);
	private static String toolTipText = null;
	private static String[] toolTipLines = null;
	private static Point toolTipLocation = null;
    /**
     * Looked up from UIManager on the first check box layout and then reused by every table.
     */
    private static Icon checkBoxIcon = null;
    
    /**
     * Replaced in the constructor with a GToolTipHeader; while the superclass constructor runs it
     * is still null, which is why several methods null-check it.
     */
    protected  JTableHeader tableHeader;
    
    /**
     * A single renderer shared by every column that had no header renderer of its own; it stays
     * null unless the model is a GTableSortModel.
     */
    protected GSortHeaderRenderer sortRenderer = null;

    /**
     * Assigned only by getScrollPane; setBounds, sizeColumnsToFit, componentResized and autoscroll
     * all rely on it.
     */
    protected JViewport viewport = null;
    protected Dimension tableSize;
    protected int visibleRowCount = DEFAULT_VISIBLE_ROWS;
    /**
     * Model indices captured by saveSelection, so restoreSelection can reselect the same records
     * after a sort reorders the view.
     */
    protected int [] selectedRows;
    private JScrollPane scrollPane;
    private JScrollBar hBar;
    private JScrollBar vBar;
    /**
     * Latch that lets getPreferredScrollableViewportSize adjust the preferred size on its first
     * call only.
     */
    private boolean setViewportSize;
    /**
     * True when the enclosing window is a plain Dialog; it switches layout, viewport tracking and
     * preferred width behavior.
     */
    private boolean isDialog;
    /**
     * Set when a header press or release is a popup trigger, so mouseClicked skips the click that
     * follows.
     */
    private boolean hidePopupMouseEvent;
    /**
     * Turns on the hover answers of isMouseOverCell and isMouseOverColumn; without it both report
     * false.
     */
    public boolean supportsMultiEdit;
    
	// tracks the mouse movement in a table
	private int currentMouseRow = - 1;
	/**
	 * View row and column under the pointer, -1 when outside; mouseMoved updates them and
	 * mouseExited resets them.
	 */
	private int currentMouseColumn = - 1;

	// autoscroll variables
	private static final int AUTOSCROLL_MARGIN = 12;
	/**
	 * Static scratch objects for autoscroll, shared by every table; getAutoscrollInsets rewrites
	 * autoscrollInsets on each call.
	 */
	private static Insets autoscrollInsets = new Insets(0, 0, 0, 0);
	private static Point beforeScroll = new Point();
	private static Point afterScroll = new Point();
	private static Rectangle paintRect = new Rectangle();
	
    // DnD variables
	private static GTable sourceComponent = null;
	/**
	 * Model indices of the rows in the current drag, written by the drag listener; together with
	 * sourceComponent it tells the drop side which table started the drag.
	 */
	private static int[] modelDragRows = null;
	private GTableDragSourceListener dragListener = null;
	private GTableDropTargetListener dropListener = null;
    /**
     * editInProgress is raised around editor installation and lowered when editing stops or is
     * canceled; isEditing and removeEditor both read it.
     */
    protected boolean editInProgress;
    protected boolean allowSorting;
    protected boolean selectAllUponEdit;


    /**
     * The superclass constructor runs initializeLocalVars before this body, so the header made
     * there is replaced here and the sort renderer is attached only once the model is known.
     */
    public GTable(TableModel tm, TableColumnModel tcm, ListSelectionModel lsm, boolean allowSorting, boolean selectAllUponEdit) {
        super(tm, tcm, lsm);
        
        // Set instance variables
        this.allowSorting = allowSorting;
        this.selectAllUponEdit = selectAllUponEdit;
        
        // Must run after super so getModel returns the supplied model when deciding whether the
        // sort renderer is installed.
        patchTableColumnModel(tcm);
        
        JTextField textField = new JTextField();
        // The table listens to its own editor's focus so focusLost can commit an edit when the
        // text field loses focus.
        textField.addFocusListener(this);
        DefaultCellEditor ce = new GTableCellEditor(textField);
        // Mouse editing needs a double click; this editor applies to every column class that has
        // no more specific default editor.
        ce.setClickCountToStart(2);
        setDefaultEditor(Object.class, ce);
        
        // Needed for the tooltip in the tables
		tableHeader = new GToolTipHeader(tcm);
        // GToolTipHeader shares the static tooltip state and computes header tooltips through
        // calculateCellLayout.
        setTableHeader(tableHeader);
        
        // Setup listeners
        addMouseListener(this);
        // Header clicks also reach mouseClicked, which separates header and body clicks by the
        // event source.
        addMouseMotionListener(this);
		tableHeader.addMouseListener(this);
    }

    /**
     * Reads the model column index stored in the shared sort renderer, which exists only when the
     * model is a GTableSortModel.
     */
    public int getSortColumn() {
        return sortRenderer.sortColumn;
    }
    
    public void enableCutCopy() {
    	// Entries in this map shadow whatever the parent input map binds to Ctrl+C and Ctrl+V, so
    	// the table's own bindings for those keys stop applying while a descendant has focus.
    	InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	KeyStroke controlC = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
    	KeyStroke controlV = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
    	map.put(controlC, "none");
    	map.put(controlV, "none");
    	// Typing no longer starts editing a cell
    	putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    }
    /**
     * Lays out text as the cell or header renderer would and returns the possibly clipped string,
     * leaving cellRect, viewRect, iconRect and textRect filled for the caller; row -1 means a
     * header cell. Renderer types other than the four handled yield null, which both callers treat
     * as not clipped.
     */
    public String calculateCellLayout(MouseEvent e, int row, int column, String text) {

// Core variable initialization - similar to BasicLabelUI.paint(...)
		String clippedText = null;
		// Metrics come from the table font, not the renderer's, so the clipping test assumes both
		// use the same font.
		FontMetrics fontMetrics = getFontMetrics(getFont());
		TableCellRenderer renderer;
		if (row != -1) {
			renderer = getCellRenderer(row, column);
			cellRect = getCellRect(row, column, false);
		} else {
			// Falls back to the header's default renderer when the column has no header renderer
			// of its own.
			renderer = getColumnModel().getColumn(column).getHeaderRenderer();
			if (renderer == null) {
				renderer = tableHeader.getDefaultRenderer();
			}
			cellRect = tableHeader.getHeaderRect(column);
		}
		
		// The renderer is cast to JComponent for its insets, so every renderer reaching this
		// method must be a Swing component.
		viewInsets = ((JComponent) renderer).getInsets();
		// viewRect is the cell rectangle minus the renderer insets; a cell 100 pixels wide with
		// insets of 1 on each side becomes 98 wide, starting one pixel further right.
		viewRect.setBounds(cellRect);
		viewRect.x += viewInsets.left;
		viewRect.y += viewInsets.top;
		viewRect.width -= (viewInsets.left + viewInsets.right);
		viewRect.height -= (viewInsets.top + viewInsets.bottom);
		// Resetting the output rectangles keeps values from an earlier cell or another table out
		// of this layout.
		iconRect.setBounds(0, 0, 0, 0);
		textRect.setBounds(0, 0, 0, 0);
        
//----------- Get font metrics and calculate clipped text ----
		if (renderer instanceof JLabel) {
			JLabel label = (JLabel) renderer;
			clippedText = SwingUtilities.layoutCompoundLabel(label, fontMetrics, text, label
					.getIcon(), label.getVerticalAlignment(), label
					.getHorizontalAlignment(), label
					.getVerticalTextPosition(), label
					.getHorizontalTextPosition(), viewRect, iconRect,
					textRect, label.getIconTextGap());
		} else if (renderer instanceof JCheckBox) {
			JCheckBox checkBox = (JCheckBox) renderer;
            
            // The look and feel check box icon is used for the layout, fetched once and cached in
            // the static field.
            if (checkBoxIcon == null) {
                checkBoxIcon = UIManager.getIcon("CheckBox.icon");
            }
			// With no text the icon-text gap is zero, so an icon-only check box is measured at its
			// true width.
			clippedText = SwingUtilities.layoutCompoundLabel(checkBox, fontMetrics, text, checkBoxIcon,
					checkBox.getVerticalAlignment(), checkBox
							.getHorizontalAlignment(), checkBox
							.getVerticalTextPosition(), checkBox
							.getHorizontalTextPosition(), viewRect, iconRect,
					textRect, text == null ? 0 : checkBox.getIconTextGap());
			viewInsets = new Insets(1, 2, 1, 1);
		} else if (renderer instanceof GSortHeaderRenderer) {
            GSortHeaderRenderer header = (GSortHeaderRenderer) renderer;
            
            // The sorted column gets 4 pixels less text width. sortColumn is a model index.
            int modelColumn = convertColumnIndexToModel(column);
            if (modelColumn == header.sortColumn) {
                // Example: a sorted header 120 pixels wide lays out its text in 116 pixels, less
                // the insets.
                viewRect.width -= 4;
            }
			clippedText = SwingUtilities.layoutCompoundLabel(header, fontMetrics, text, header
				.getIcon(modelColumn), header.getVerticalAlignment(), header
				.getHorizontalAlignment(), header
				.getVerticalTextPosition(), header
				.getHorizontalTextPosition(), viewRect, iconRect, textRect, 0);
		} else if (renderer instanceof GTree) {
			GTree tree = (GTree) renderer;
			// The tree is asked for the node under the mouse point and that node's label is laid
			// out; a null path is rendered as a leaf.
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			JLabel label = (JLabel) tree.getCellRenderer()
					.getTreeCellRendererComponent(tree,
							path == null ? null : path.getLastPathComponent(),
							true, tree.isExpanded(path),
							path == null ? true : tree.getModel().isLeaf(path.getLastPathComponent()), 0, false);

			clippedText = SwingUtilities.layoutCompoundLabel(label, fontMetrics, text, label
				.getIcon(), label.getVerticalAlignment(), label
				.getHorizontalAlignment(), label
                .getVerticalTextPosition(), label
                .getHorizontalTextPosition(), viewRect, iconRect,
                textRect, label.getIconTextGap());
		}
		return clippedText;
    }

    
	/**
	 * Walks up the parent chain to the first Window before the superclass installs the header,
	 * recording whether that window is a Dialog other than a docking floating container.
	 */
	protected void configureEnclosingScrollPane() {
 		Component comp;
		for (comp = this; comp != null && !(comp instanceof Window);
				 comp = comp.getParent())
			;
		isDialog = (comp instanceof Dialog ) && !(comp instanceof DialogFloatingContainer);
		super.configureEnclosingScrollPane();
    }
	
	public void doLayout() {
        // Normal layout runs unless this table sits in a dialog and a header column drag-resize is
        // under way.
        if ( (!isDialog) || tableHeader == null || tableHeader.getResizingColumn() == null) {
            LayoutManager layoutManager = getLayout();
            if ( layoutManager != null ) {
                layoutManager.layoutContainer(this);
            }
        } else {
            // While a column is resized in a dialog, keep the width at the total column width
            setSize(getColumnModel().getTotalColumnWidth(), getHeight());    
        }
    }
    
	/**
	 * The flag is raised and focus taken before the superclass creates the editor, so isEditing
	 * and removeEditor already see it during setup.
	 */
	public boolean editCellAt(int row, int column) {
        editInProgress = true;
        requestFocus();
        return super.editCellAt(row, column);
	}
	
	public boolean isEditing() {
		// Reports editing only while the flag is up and an editor is installed; an editor still
		// installed after the flag drops counts as not editing.
		return editInProgress && getCellEditor() != null;
    }

	/**
	 * Gets the model row indices of the current drag, if any.
	 */
	public int [] getDragSelection() {
		// Returns the static array shared by all tables, so it describes the most recent drag
		// attempt from any GTable.
		return modelDragRows;
	}
	
	public boolean isDropSelection() {
		// False whenever drops are disabled.
		if (dropListener == null) return false;
		return dropListener.isDropSelection();
	}
	
	public void editingCanceled(ChangeEvent e) {
		// The flag is cleared before super because the superclass handling ends by calling
		// removeEditor, which here only removes the editor once the flag is down.
		editInProgress = false;
		super.editingCanceled(e);
	}

	public void editingStopped(ChangeEvent e) {
        // Same ordering as editingCanceled: lower the flag first so the removeEditor reached from
        // super actually removes the editor.
        editInProgress = false;
		super.editingStopped(e);
	}

	/**
	 * Enable/Disable DnD for draging from GTables
	 * 
	 * @param enabled true if drag enabled
	 * @param actions drag actions
	 */
	public void enableDrag(boolean enabled, int actions) {
		if (enabled) {
			// Enabling again keeps the existing listener and the actions it was created with.
			if (dragListener == null)
				dragListener = new GTableDragSourceListener(this, actions);
		} else {
			// Detaching the recognizer from the table stops further drag gestures from being
			// recognized.
			if (dragListener != null) dragListener.recognizer.setComponent(null);
			dragListener = null;
		}
	}
	
	/**
	 * Enable/Disable DnD for drops on GTables
	 * 
	 * @param enabled true if drop allowed
	 */
	public void enableDrop(boolean enabled) {
		if (enabled) {
			// The drop listener registers on both the table and the viewport, so the viewport is
			// created first; this builds the scroll pane as a side effect.
			if (viewport == null)
				getScrollPane();
			if (dropListener == null)
				dropListener = new GTableDropTargetListener(this, viewport);
		} else {
			// Both drop targets are detached so neither the table nor the empty viewport area
			// keeps accepting drops.
			if (dropListener != null) {
				dropListener.dropTarget.setComponent(null);
				dropListener.dropTarget2.setComponent(null);
			}
			dropListener = null;
		}
	}

	/**
	 * Creates the default scroll pane that embeds this
	 */
	public JScrollPane getScrollPane() {
		// Created lazily on the first call; later calls return the same pane.
		if (scrollPane == null) {
			scrollPane = new JScrollPane(this) {
			   	// Any border set on the pane, including one installed by the look and feel, is
			   	// replaced with none.
			   	public void setBorder(Border border) {
                    super.setBorder(null);
                }
			};
			// The bars are kept for autoscroll, which scrolls by setting their values directly.
			hBar = scrollPane.getHorizontalScrollBar();
			vBar = scrollPane.getVerticalScrollBar();
			// initializing the viewport
			viewport = scrollPane.getViewport();
			// Viewport resizes widen the table through componentResized, and mouse events on empty
			// viewport space reach this table's handlers, such as clearing the selection on a
			// release below the rows.
			viewport.addComponentListener(this);
			viewport.addMouseListener(this);
            viewport.setBackground(getBackground());
		}
		return scrollPane;
	}

    public Dimension getPreferredScrollableViewportSize() {
        // Only the first call can change preferredViewportSize; afterwards the stored object is
        // returned as it is.
        if (setViewportSize) return preferredViewportSize;
        setViewportSize = true;
        
        // Outside dialogs the size set by initializeLocalVars and setVisibleRowCount is used
        // unchanged.
        if ( !isDialog ) return preferredViewportSize;
        
        Dimension d = getPreferredSize();
        // Example: a preferred table width of 150 gives a viewport width of 200, while 350 stays
        // 350; the height is left alone.
        if ( d.width < MINIMUM_TABLE_WIDTH) d.width = MINIMUM_TABLE_WIDTH;
        preferredViewportSize.width = d.width;
        return preferredViewportSize;
    }
    
    public boolean getScrollableTracksViewportWidth() {
        // Inside a dialog the table stretches to the viewport width only when the viewport is
        // wider than the table's preferred width; otherwise, and always outside dialogs, it keeps
        // its own width and scrolls horizontally.
        if (isDialog && getParent() instanceof JViewport) {
            return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
        }
        return false;
    }
    
    /**
     * Same rule for height, letting a short table fill a tall dialog viewport.
     */
    public boolean getScrollableTracksViewportHeight() {
        if (isDialog && getParent() instanceof JViewport) {
            return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
        }
        return false;
    }
    
	public JToolTip createToolTip() {
        JToolTip tooltip = null;
        // A tooltip supplied by the hovered cell's renderer takes precedence over the default one.
        tooltip = getCustomTooTip();
        
        if (tooltip == null) {
            // MyToolTip forwards mouse moves and presses over the tip back to this table.
            tooltip = new MyToolTip(this);
            tooltip.setComponent(this);
        }
		return tooltip;
	}
	
    protected JToolTip getCustomTooTip() {
        // Null when the pointer is not over the table, in which case the default tooltip is used.
        Point p = getMousePosition();
        if (p == null) return null;
        
        JToolTip tooltip = null;
        
        int rowIndex = rowAtPoint(p);
        int columnIndex = columnAtPoint(p);
        
        if (rowIndex == -1 ||  columnIndex == -1) {
            return null;
        }
        
        TableCellRenderer renderer = getCellRenderer(rowIndex, columnIndex);
        // The renderer is prepared for the hovered cell so the component is configured for that
        // cell before it builds the tip.
        Component component = prepareRenderer(renderer, rowIndex, columnIndex);
        
        if (component instanceof ActivitiesTableCellRenderer) {
            tooltip = ((ActivitiesTableCellRenderer)component).createToolTip();
        }        
        return tooltip;
    }

	public Point getToolTipLocation(MouseEvent e) {
		// Returns the location stored by the most recent getToolTipText call; null there leaves
		// placement to the default.
		return toolTipLocation;
	}
	
	/**
	 * Breaks the input at spaces into lines of at most maxLineLength
	 * characters. After TOTAL_LINES lines the rest is dropped and
	 * MORE_LINES is appended on a new line.
	 * 
	 * @param input
	 * @param maxLineLength
	 * @return the text with line breaks
	 */
	
	public String breakLines(String input, int maxLineLength) {
		// Worked example with maxLineLength 5 and input aa bb cc: each word keeps a trailing space
		// because the next word still fits, but adding that next word to the line overflows, so
		// the result has aa, bb and cc on three lines, the first two ending in a space.
		String tokens[] = input.split(SPACE_SEPARATOR);
		StringBuilder output = new StringBuilder(input.length());
		int lineLength = 0;
		int tokenLength = tokens.length;
		int lines = 0;
		
		for (int i = 0; i < tokenLength; i++) {
			String word = tokens[i];
			// lines counts the line breaks written so far; once it reaches TOTAL_LINES no further
			// words are appended.
			if (lines == TOTAL_LINES) break;
			// The test counts a leading space even on an empty line, so a word of exactly
			// maxLineLength characters forces a break before it; a longer word is put on its own
			// line unsplit.
			if (lineLength + (SPACE_SEPARATOR + word).length() > maxLineLength) {
				// No break is written before the first word, so the output never starts with a
				// newline.
				if (i > 0) {
					output.append(NEWLINE);
					lines++;
				}
				lineLength = 0;
			}
			
			// A space follows the word only when the next word would still fit on the same line;
			// otherwise the word ends its line without one.
			if (i < tokens.length - 1 
			   && lineLength + (word+SPACE_SEPARATOR).length() + tokens[i+1].length() <= maxLineLength) {
				word = word + SPACE_SEPARATOR;
			}
			
			output.append(word);
			lineLength += word.length();
		}
		
		// True only when the loop stopped because the line limit was reached.
		if (lines > (TOTAL_LINES-1)) {
			output.append(NEWLINE);
			output.append(MORE_LINES);
		}
		return output.toString();
	}
    
	public String getToolTipText(MouseEvent e) {
        // The shared results are cleared first so an early return leaves no stale lines or
        // location for getToolTipLocation.
        toolTipText = null;
        toolTipLines = null;
        toolTipLocation = null;

		int column = columnAtPoint(e.getPoint());
		if (column == -1) return toolTipText;
		
        int row = rowAtPoint(e.getPoint());
        GtValueList vl = null;
        
        // Cell tooltips come only from transferable models, which supply a value list per cell.
        if ( !(getModel() instanceof GTransferableTableModel) ) return toolTipText;
        
        final GTransferableTableModel tm = (GTransferableTableModel) getModel();
        // No tooltip for points outside any row, for null or empty value lists, or for lists whose
        // text is empty.
        if ( row == -1 || column == -1 || (vl = tm.getToolTipValueList(row, column))  == null 
             || vl.size() <= 0 || vl.toString().equals("") ) return toolTipText;
        
        String fullText = null;
        
        // The column's own renderer is used here rather than getCellRenderer, so columns relying
        // on default renderers fall through to the last branch.
        TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();
        if (renderer instanceof FormatValueRenderer) {
            // Use the alternative formatted value for the tooltip 
            fullText = ((FormatValueRenderer) renderer).formatValueForToolTip(vl);
        } else if (renderer instanceof JCheckBox) {
            // For check box renderers the tooltip shows the renderer's label text for the first
            // value rather than the value itself.
            JCheckBox checkBox = (JCheckBox) renderer.getTableCellRendererComponent(this, vl.valueAt(0), false, false, row, column);
            fullText = checkBox.getText();
        } else if (renderer instanceof ActivitiesTableCellRenderer) {
            // Activity renderers supply their own text, returned without wrapping or a location,
            // so the static location stays null.
            ActivitiesTableCellRenderer cellRenderer = (ActivitiesTableCellRenderer) renderer; 
            return cellRenderer.getToolTipText();

        } else {
        	fullText = vl.valueListToString();
        }
          
        // Example: a 450 character value is wrapped into lines of at most 200 characters before
        // layout.
        if (fullText.length() > TOOLTIP_TEXT_LENGTH) fullText = breakLines(fullText, TOOLTIP_TEXT_LENGTH);    
          	
		// Layout runs on the full text, so clippedText differs from it whenever the cell would
		// truncate it.
		String clippedText = calculateCellLayout(e, row, column, fullText);

        // Tree cells always get a tooltip, placed beside the icon whether or not anything is
        // clipped.
        if (renderer instanceof GTree) {
            toolTipLocation = cellRect.getLocation();
            // The sum adds cellRect.x twice and subtracts viewRect.x, giving the cell start plus
            // the gap before a centered icon, the icon width and 5 pixels, minus the left inset; a
            // cell at x 100, 80 wide, with a 16 pixel icon and viewRect.x 101 gives 100 + 32 + 16
            // + 5 - 101 + 100 = 152.
            toolTipLocation.x += (cellRect.width - iconRect.width)/2 + iconRect.width + 5 - viewRect.x + cellRect.x;
            toolTipText = fullText;
        } else {
            boolean imageOnly = false;
            if (renderer != null && renderer instanceof JLabel) {
                // A label showing only an icon counts as image-only, which forces a tooltip even
                // when nothing is clipped.
                JLabel lab = (JLabel)renderer.getTableCellRendererComponent(this, vl.valueAt(0), false, false, row, column);
                imageOnly = lab.getIcon() != null && lab.getText().equals("");
            }
            // Splits the text on line breaks, keeping at most 70 lines.
            BufferedReader reader = new BufferedReader(new StringReader(fullText));
            Vector lines = new Vector();
            String aLine;
            
            try {
                while ((aLine = reader.readLine()) != null && lines.size() < 70) {
                    lines.addElement(aLine);
                }
            } catch (IOException e1) {
            }
            
            int lineCount = lines.size();
            if (lineCount > 0)
            {
                toolTipLines = new String[lineCount];
                lines.copyInto(toolTipLines);
            }           
            // A tooltip is produced only when the text is clipped, the cell is image-only, or the
            // text spans several lines; otherwise toolTipText stays null and no tip appears.
            if ((clippedText != null && !clippedText.equals(fullText)) || imageOnly || lineCount > 1) {
                toolTipLocation = cellRect.getLocation();
                if (imageOnly) {
                    toolTipLocation.x += (cellRect.width - iconRect.width)/2 + iconRect.width + 5 - viewRect.x + cellRect.x;
                } else {
                    // Shifts from the cell start by the text's offset inside the padded area, so
                    // the tip text lines up over the cell text.
                    toolTipLocation.x += textRect.x - viewRect.x;
                }
                // One-pixel nudges align the tip with the cell content: check boxes move right and
                // up, other cells left.
                if (renderer instanceof JCheckBox) {
                    toolTipLocation.translate(1, -1);
                } else {
                    toolTipLocation.translate(-1, 0);
                }
                // Multi-line text becomes HTML with a line break tag between lines and none after
                // the last.
                if (toolTipLines != null && toolTipLines.length > 1) {
                    StringBuffer text = new StringBuffer("<html><body>");
                    for (int i = 0; i < toolTipLines.length; i++) {
                        String line = toolTipLines[i];
                        // A leading tab becomes five non-breaking spaces, which HTML would
                        // otherwise collapse.
                        if (line.length() > 0 && line.charAt(0) == '\t') {
                            line = line.substring(1);
                            text.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                        }
                        line = Util.encodeStringForHTML(line);
                        text.append(line);
                        if (i < toolTipLines.length - 1) {
                            text.append("<br>");
                        }
                    }
                    text.append("</body></html>");
                    toolTipText = text.toString();
                } else {
                    toolTipText = fullText;
                }
            }
        }
        return toolTipText;
	}
	
	/**
	 * Get text of column name for current mouse position
	 * 
	 * @return mouse over column name; null if mouse not over a column
	 */
	public String getTableColumnNameForCurrentMousePosition() {
		// Uses the column tracked by mouseMoved; the identifier is cast to String, so columns
		// queried here need string identifiers.
		if (currentMouseColumn >= 0) {
			TableColumn column = getColumnModel().getColumn(currentMouseColumn);
			return (String) column.getIdentifier();
		}
		return null;
	}
	
    public int getVisibleRowCount() {
        return visibleRowCount;
    }

	/**
	 * Initialize the table
	 */
	protected void initializeLocalVars() {
        // The JTable constructor calls this before this class's field initializers and constructor
        // body run, so it sets only inherited state.
        getSelectionModel().setAnchorSelectionIndex(0);
		setOpaque(true);
		createDefaultRenderers();
		createDefaultEditors();
		// This header is temporary; the GTable constructor replaces it with a GToolTipHeader.
		setTableHeader(createDefaultTableHeader());
		setShowHorizontalLines(false);
		setShowVerticalLines(false);
        setIntercellSpacing(new Dimension(0, 0));
		// setAutoResizeMode is overridden to force AUTO_RESIZE_OFF whatever mode is passed.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		// Row height 18 holds until setFont recomputes it from the font ascent.
		setRowHeight(18);
		setRowMargin(1);
		setRowSelectionAllowed(true);
		setCellEditor(null);
		setEditingColumn(-1);
		setEditingRow(-1);
        int height = (getRowHeight()+getRowMargin()) * DEFAULT_VISIBLE_ROWS;
		// Example: (18 + 1) * 3 gives an initial viewport 200 pixels wide and 57 high.
		preferredViewportSize = new Dimension(200, height);
		setAutoscrolls(true);
        // A non-null tooltip text registers the table with the tooltip manager, so getToolTipText
        // is consulted as the mouse moves.
        setToolTipText("");
	}

    public void patchTableColumnModel(TableColumnModel tcm) {
        // Only sort models get the sort renderer, and columns already carrying a header renderer
        // keep theirs.
        if (getModel() instanceof GTableSortModel) {
            GTableSortModel sortModel = (GTableSortModel) getModel();
            
            sortRenderer = new GSortHeaderRenderer();
            for (int index = 0; index < tcm.getColumnCount(); index += 1) {
        		if (tcm.getColumn(index).getHeaderRenderer() == null) {
        			tcm.getColumn(index).setHeaderRenderer(sortRenderer);
        		}
            }
            // Copying the model's current sort column and order makes the header reflect the
            // model's initial sort.
            sortRenderer.setSortColumn(sortModel.getSortColumn());
            sortRenderer.setSortOrder(sortModel.getSortOrder());
        }
    }
    
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		// The superclass configures the editor component first; the flag is raised afterwards.
		Component comp = super.prepareEditor(editor, row, column);
      	editInProgress = true;
        
		if (comp instanceof JTextField) {
			final JTextField textComp = (JTextField) comp;
            String txt = textComp.getText();
	        
	        Caret caret = textComp.getCaret();
	        // Caret and selection are forced visible so the edit point and any selected text show
	        // at once.
	        if (!caret.isVisible()) caret.setVisible(true);
	        if (!caret.isSelectionVisible()) caret.setSelectionVisible(true);
            
            // Focus and select-all are deferred to the event queue so they run after the editor
            // component has been added to the table.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    textComp.requestFocus();
                }
            });

            // Select-all is skipped for empty text, where there is nothing to select.
            if (selectAllUponEdit && txt != null && !txt.isEmpty()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        textComp.selectAll();
                    }
                });
            }
		}
		return comp;
	}

	public void removeEditor() {
		// The editor is removed only when no edit is flagged; editingStopped and editingCanceled
		// lower the flag before calling super so this branch runs.
		if (!editInProgress) {
			super.removeEditor();
			editInProgress = false;
		}
	}

	// Keeps the table at least as wide as the viewport
	public void setBounds(int x, int y, int width, int height) {
		// Compared before the width is widened, so only a change from the current width triggers
		// refitting.
		boolean widthChanged = getWidth() != width;
		if (viewport != null) {
			int viewportWidth = viewport.getSize().width;
			// Example: a 300 pixel table in a 450 pixel viewport is given width 450.
			if (width < viewportWidth) width = viewportWidth;
			// Bounds are applied only after getScrollPane has made a viewport with a positive
			// width; before that the call changes nothing.
			if (viewportWidth > 0) super.setBounds(x, y, width, height);
			if (widthChanged) {
				// -1 makes sizeColumnsToFit set every width from the preferred widths.
				sizeColumnsToFit(-1);
			}
		}
	}
	
	public void clearSelection() {
		ListSelectionModel lsm = getSelectionModel();
		lsm.clearSelection();
	}

	public void restoreSelection() {
		// Rows are re-added one by one, mapping the stored model indices back to view indices
		// through the proxy model when there is one.
		if (selectedRows != null && selectedRows.length > 0) {
			TableModel tm = getModel();
			ListSelectionModel lsm = getSelectionModel();
			for (int i = 0; i < selectedRows.length; i += 1) {
				int row = selectedRows[i];
				if (tm instanceof GTableProxyModel) {
					row = ((GTableProxyModel)tm).indexModelToTable(selectedRows[i]);
				}
                // Rows with no view position, -1 from the mapping, are skipped.
                if (row != -1) {
                    lsm.addSelectionInterval(row, row);
                }
			}
		}
	}

	public void saveSelection() {
		// Cleared first so an empty selection leaves nothing to restore.
		selectedRows = null;
		int count = getSelectedRowCount();
		if (count > 0) {
			TableModel tm = getModel();
			// Stores model indices rather than view indices, which change when the table is
			// resorted.
			selectedRows = getSelectedRows();
			for (int i = 0; i < count; i += 1) {
				if (tm instanceof GTableProxyModel) {
					selectedRows[i] = ((GTableProxyModel)tm).indexTableToModel(selectedRows[i]);
				}
			}
		}
	}
	
	// Auto resizing is always off
	public void setAutoResizeMode(int mode) {
		super.setAutoResizeMode(AUTO_RESIZE_OFF);
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		FontMetrics fontMetrics = getFontMetrics(font);
		// Example: a font ascent of 12 gives rows 22 pixels high.
		setRowHeight(fontMetrics.getAscent() + 10);
		repaint();
		// The null checks matter because setFont may run while the superclass constructor is still
		// executing, before these fields are set.
		if (tableHeader != null) tableHeader.repaint();
		if (viewport != null) viewport.setBackground(getBackground());
	}

    public void setVisibleRowCount(int visibleRowCount) {
        // Negative counts are ignored; zero gives a preferred height of zero.
        if (visibleRowCount >= 0) {
            this.visibleRowCount = visibleRowCount;
            // Uses the row height at call time, so a later setFont does not update it; 5 rows of
            // height 18 with margin 1 give 95.
            int height = (getRowHeight() + getRowMargin()) * visibleRowCount;
            preferredViewportSize.height= height;
        }
    }	
    
    private void setWidthsFromPreferredWidths() {
        int columnCount = getColumnCount();
        int totalWidth = getWidth();
        int totalPreferred = getPreferredSize().width;
        // delta is the surplus of the actual width over the preferred width, and only a positive
        // surplus goes to the last column; width 500 against preferred 420 widens the last column
        // by 80 while the others get their preferred widths.
        int delta = totalWidth - totalPreferred;
        for (int index = 0; index < columnCount; index += 1) {
            TableColumn aColumn = columnModel.getColumn(index);
            int preferredWidth = aColumn.getPreferredWidth();
            if (index == columnCount - 1 && delta > 0) {
                preferredWidth += delta;
            }
            aColumn.setWidth(preferredWidth);
        }
    }
    
	public void sizeColumnsToFit(int resizingColumn) {
        // The viewport must already exist, since it is dereferenced here.
        int viewportWidth = viewport.getSize().width;
        int tableWidth = getWidth();

        if (resizingColumn == -1) {
            setWidthsFromPreferredWidths();
        } else {
            // For a column being resized, its current width becomes its preferred width so later
            // refits keep it.
            TableColumn aColumn = columnModel.getColumn(resizingColumn);
            aColumn.setPreferredWidth(aColumn.getWidth());
        }
    }
	
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		TableModel model = getModel();

		if (model instanceof GTableSortModel) {

			// A lastRow of Integer.MAX_VALUE marks an event covering all rows, such as a full data
			// change, so the sort model re-sorts to keep new data in the current order; empty
			// tables are skipped.
			if (e.getLastRow() == Integer.MAX_VALUE && getRowCount() != 0)
				((GTableSortModel) model).sortModel();

			if (tableHeader != null) tableHeader.repaint();
		}
	}

	public void updateUI() {
		// Always installs GTableUI, whatever the look and feel, which brings in the custom mouse
		// and focus handling.
		setUI(GTableUI.createUI(this));
	}

	public void autoscroll(Point point) {
		// Without a scroll pane there is nothing to scroll.
		if (viewport == null) return;
		int offset = 0;
		Rectangle visibleRect = getVisibleRectangle();
		paintRect.setBounds(visibleRect);
		beforeScroll = viewport.getViewPosition();
		// Refreshes the static insets from the current visible rectangle before the edge tests.
		getAutoscrollInsets();
		// Each edge test may overwrite afterScroll and paintRect, so near two edges the later test
		// decides; reaching the scroll limit in a tested direction ends the call.
		if (point.y < autoscrollInsets.top) {
			if (vBar.getValue() == vBar.getMinimum()) return;
			offset = getScrollableUnitIncrement(visibleRect, 1, -1);
			afterScroll.setLocation(beforeScroll.x, beforeScroll.y - offset);
			// paintRect becomes the newly exposed strip, one scroll unit deep, which is repainted
			// right after scrolling.
			paintRect.setBounds(paintRect.x, paintRect.y, paintRect.width, offset);
		}
		if (point.x < autoscrollInsets.left) {
			if (hBar.getValue() == hBar.getMinimum()) return;
			offset = getScrollableUnitIncrement(visibleRect, 0, -1);
			afterScroll.setLocation(beforeScroll.x - offset, beforeScroll.y);
			paintRect.setBounds(paintRect.x, paintRect.y, offset, paintRect.height);
		}
		// Example: a visible rectangle at y 100, 200 high, in a 1000 pixel table gives a bottom
		// inset of 712, so points below y 288, within 12 pixels of the visible bottom, scroll
		// down.
		if (point.y > getHeight() - autoscrollInsets.bottom) {
			if (vBar.getValue() + vBar.getVisibleAmount() == vBar.getMaximum()) return;
			offset = getScrollableUnitIncrement(visibleRect, 1, 1);
			afterScroll.setLocation(beforeScroll.x, beforeScroll.y + offset);
			paintRect.setBounds(paintRect.x, paintRect.height + beforeScroll.y - offset, paintRect.width, offset);
		}
		if (point.x > getWidth() - autoscrollInsets.right) {
			if (hBar.getValue() + hBar.getVisibleAmount() == hBar.getMaximum()) return;
			offset = getScrollableUnitIncrement(visibleRect, 0, 1);
			afterScroll.setLocation(beforeScroll.x + offset, beforeScroll.y);
			paintRect.setBounds(paintRect.width + beforeScroll.x - offset, paintRect.y, offset, paintRect.height);
		}
		if (!beforeScroll.equals(afterScroll)) {
			hBar.setValue(afterScroll.x);
			vBar.setValue(afterScroll.y);
			// Painting at once keeps the exposed strip drawn while the drag continues.
			paintImmediately(paintRect.getBounds());
		}
	}

	public Insets getAutoscrollInsets() {
		Rectangle tableRect = getVisibleRectangle();
		if (tableRect != null) {
			// Each inset reaches from a table edge to the visible rectangle plus
			// AUTOSCROLL_MARGIN, so the active zone is a 12 pixel band just inside the visible
			// area.
			autoscrollInsets.top = tableRect.y + AUTOSCROLL_MARGIN;
			autoscrollInsets.left = tableRect.x + AUTOSCROLL_MARGIN;
            autoscrollInsets.bottom = getHeight() - tableRect.y - tableRect.height + AUTOSCROLL_MARGIN;
            autoscrollInsets.right = getWidth() - tableRect.x - tableRect.width + AUTOSCROLL_MARGIN;
		}
		return autoscrollInsets;
	}
	
	protected Rectangle getVisibleRectangle() {
		// Null until getScrollPane has run.
		return viewport == null ? null : viewport.getViewRect();
	}
	
	public void componentHidden(ComponentEvent e) {
	}
	
	public void componentMoved(ComponentEvent e) {
	}
	
	public void componentResized(ComponentEvent e) {
		// This listener is registered on the viewport in getScrollPane.
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
			int viewportWidth = viewport.getSize().width;
			tableSize = getSize(tableSize);
			// Only widens: a table wider than the viewport keeps its size and scrolls.
			if (tableSize.width < viewportWidth) {
				tableSize.width = viewportWidth;
				setSize(tableSize);
				tableHeader.repaint();
			}
		}
	}
	
	public void componentShown(ComponentEvent e) {
	}
	
	public void focusGained(FocusEvent e) {
	}
	
	public void focusLost(FocusEvent e) {
		// Reached when the editor's text field loses focus; a pending edit is committed through
		// stopCellEditing rather than discarded.
		DefaultCellEditor ce = (DefaultCellEditor) getCellEditor();
		if (ce != null && isEditing()) {
			ce.stopCellEditing();
		}
	}
	
    /**
     * Without supportsMultiEdit both hover queries answer false.
     */
    public boolean isMouseOverCell(int row, int column) {
        if (!supportsMultiEdit) return false;
        
        return row == currentMouseRow && column == currentMouseColumn;
    }
    
    public boolean isMouseOverColumn(int column) {
        if (!supportsMultiEdit) return false;

        return column == currentMouseColumn;
    }
    
	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		int oldRow = currentMouseRow;
		int oldColumn = currentMouseColumn;
		currentMouseRow = rowAtPoint(e.getPoint());
		currentMouseColumn = columnAtPoint(e.getPoint());
		
		// Changing rows always repaints, while moving between columns repaints only when several
		// rows are selected, where column hover matters.
		if (oldRow != currentMouseRow
			|| (oldColumn != currentMouseColumn && getSelectedRowCount() > 1)) {
			repaint();
		}
	}
	
	public void mouseClicked(MouseEvent e) {
		//--------- Double clicking on a column separator resizes the column ----
		int viewColumn = columnAtPoint(e.getPoint());
		
		// After a popup trigger on the header, the next click is skipped once and the flag reset.
		if (hidePopupMouseEvent) {
			hidePopupMouseEvent = false;
			return;
		}
		hidePopupMouseEvent = false;
		
		Object o = e.getSource();
		
		if (o instanceof JTableHeader) {
			JTableHeader header = (JTableHeader) e.getSource();
			if (e.getClickCount() == 2) {
				// A double click counts only within 3 pixels of a column border; elsewhere
				// getResizingColumn returns null and nothing happens.
				TableColumn tableColumn = getResizingColumn(header,
						e.getPoint());
				
				if (tableColumn == null) {
					return;
				}    
				// The index is looked up by identifier, so identifiers must be unique within the
				// column model.
				int col = header.getColumnModel().getColumnIndex(tableColumn.getIdentifier());
				
				int rowCount = getRowCount();
												
				// The fitted width is the largest of the header's preferred width and each row's
				// rendered preferred width; every row is rendered, so the cost grows with the row
				// count.
				int width = (int) header.getDefaultRenderer()
				.getTableCellRendererComponent(this,
						tableColumn.getIdentifier(), false, false, -1, col)
				.getPreferredSize().getWidth();
				
				for (int row = 0; row < rowCount; row++) {
					int preferedWidth = (int) getCellRenderer(row, col)
					.getTableCellRendererComponent(this,
							getValueAt(row, col), false, false, row, col)
					.getPreferredSize().getWidth();
					width = Math.max(width, preferedWidth);
				}
				header.setResizingColumn(tableColumn); 
				// Example: header 60 wide, widest cell 95, spacing 0 gives a width of 95.
				tableColumn.setWidth(width + getIntercellSpacing().width);
				
			} else if (allowSorting) {

                if (!isEnabled()) return;

				// A click while the header shows the east-west resize cursor belongs to a border
				// drag, not a sort request.
				if (this.tableHeader.getCursor() == Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)) {
                    return;
                }
                
                if (viewColumn >= 0 && e.getSource() instanceof JTableHeader) {
					JTableHeader tableHeader = (JTableHeader) e.getSource();                    
					TableCellRenderer tcr = tableHeader.getColumnModel().getColumn(viewColumn).getHeaderRenderer();
					// Columns with a check box header keep the click for their check box instead
					// of sorting.
					if (tcr instanceof GCheckBoxHeaderRenderer) {
						return;
					}
				}
                int sortColumn = convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && sortColumn != -1) {
					// With allowSorting set, the model is expected to be a GTableSortModel, since
					// this cast depends on it.
					GTableSortModel sortModel = (GTableSortModel) this.getModel();

                    // The renderer settles the new order first, for a new column or a repeated
                    // one, and the model is then sorted with that column and order.
                    sortRenderer.setNewSortByColumn(sortColumn);
					int sortOrder = sortRenderer.getSortOrder(sortColumn);                    
                    // Selection is saved as model indices and cleared so the sort's row moves
                    // cannot scramble it, then reapplied by view index.
                    saveSelection();
                    clearSelection();
					sortModel.sortModel(sortColumn, sortOrder);
					restoreSelection();
                    // A header sort always clears the sort selection flag.
                    sortModel.setSortSelected(false);
                    this.tableHeader.repaint();
                }         
            }
        }
		
		// Clicking outside an editable cell clears the sort selection flag
		if (e.getSource() instanceof GTable) {
			if (getModel() instanceof GTableSortModel && allowSorting) {
				GTableSortModel sortModel = (GTableSortModel) getModel();
				if (sortModel.isSortSelected()) {
					int row = rowAtPoint(e.getPoint());
					// The flag is cleared when the click misses a cell or lands on one the model
					// reports as not editable; viewColumn is passed to the model unconverted.
					if (row < 0 || viewColumn < 0 || !sortModel.isCellEditable(row, viewColumn)) {
						sortModel.setSortSelected(false);
					}
				} 
			}
		}
	}

	private TableColumn getResizingColumn(JTableHeader header, Point p) {
		return getResizingColumn(header, p, header.columnAtPoint(p));
	}

	/**
	 * Finds the column whose border lies near p; if column 2 spans x 100 to 199, shrinking by 3
	 * per side leaves 103 to 196, so x 101 lies left of midpoint 150 and picks column 1, and x 198
	 * picks column 2 in left-to-right order.
	 */
	private TableColumn getResizingColumn(JTableHeader header, Point p, int column) {
		if (column == -1) {
			return null;
		}
		Rectangle r = header.getHeaderRect(column);
		r.grow(-3, 0);
		if (r.contains(p)) {
			return null;
		}
		int midPoint = r.x + r.width / 2;
		int columnIndex;
		// In right-to-left headers the left border belongs to the current column and the right one
		// to the previous.
		if (header.getComponentOrientation().isLeftToRight()) {
			columnIndex = (p.x < midPoint) ? column - 1 : column;
		} else {
			columnIndex = (p.x < midPoint) ? column : column - 1;
		}
		// The outer edge of the first column has no column to resize.
		if (columnIndex == -1) {
			return null;
		}
		return header.getColumnModel().getColumn(columnIndex);
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Clearing the hover position and repainting removes any hover decoration.
	 */
	public void mouseExited(MouseEvent e) {
		int oldRow = currentMouseRow;
		int oldColumn = currentMouseColumn;
		currentMouseRow = - 1;
		currentMouseColumn = - 1;
        repaint();
	}																										

    // A popup trigger on the header makes the following click be ignored
	public boolean evaluatePopupMouseEvent(MouseEvent e) {
		return e.isPopupTrigger() && e.getSource() instanceof JTableHeader;
    }
    
    public void mousePressed(MouseEvent e) {
		// Some platforms signal the popup trigger on press and others on release, so both handlers
		// test for it.
		hidePopupMouseEvent = evaluatePopupMouseEvent(e);
    
    	// if the the mouse was pressed on the header indicate the column pressed
		if (e.getSource() instanceof JTableHeader && sortRenderer != null
			 && tableHeader.getResizingColumn() == null) {
            // The pressed column is handed to the renderer as a model index, and only when no
            // column border drag is in progress.
            int viewColumn = tableHeader.columnAtPoint(e.getPoint());
            int modelColumn = convertColumnIndexToModel(viewColumn);
			if (modelColumn >= 0) {
                sortRenderer.setPressedColumn(modelColumn); 
				tableHeader.repaint();
			} 
		}
	}

    public void mouseReleased(MouseEvent e) {
        // A release outside any row, such as in the empty viewport below the rows, clears the
        // selection and moves focus on.
        if (rowAtPoint(e.getPoint()) == -1) {
            clearSelection();
            transferFocus();
        }
        // A flag already raised by the press is kept; only otherwise is the release tested.
        if (!hidePopupMouseEvent) {
			hidePopupMouseEvent = evaluatePopupMouseEvent(e);
		}

		// clear pressed column and repaint
		if (e.getSource() instanceof JTableHeader && sortRenderer != null) {
			// Any header release clears the pressed look.
			sortRenderer.setPressedColumn(-1); 
			tableHeader.repaint();
		}
	}


    protected void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Tab on the last cell leaves the table instead of wrapping back to the first cell.
            if (e.getKeyCode() == KeyEvent.VK_TAB && isLastColumnSelected()) {
                transferFocus();
                return;
            }
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter clicks the root pane's default button instead of moving the selection;
                // with no default button the key is dropped.
                if (getRootPane().getDefaultButton() != null) {
                    getRootPane().getDefaultButton().doClick();
                }
            } else {
                super.processKeyEvent(e);
            }
        } else {
            super.processKeyEvent(e);
        }
    }

    /**
     * Uses the lowest selected row and lowest selected column, so it is true when those are the
     * bottom right cell.
     */
    public boolean isLastColumnSelected() {
        if (getSelectedRow() == getRowCount()-1
                    && getSelectedColumn() == getColumnCount() - 1) {
            return true;
        }
        return false;
    }
    
	
	/**
	 * Contract between a table model and the drag, drop and tooltip code here: row arguments are
	 * model indices, the column getters return model column indices or -1 for none, and
	 * getLayeredPane supplies the pane that shows the drag ghost.
	 */
	public interface GTransferableTableModel extends GTransferable {
		GDataFlavor [] TRANSFER_FLAVORS = {TABLE_FLAVOR};
        boolean allowsDrag(int[] dragRows);
		boolean allowsDrop(int row, Transferable t);
		void updateModelFromTransferable(Object data, int actionType, int row);
		int getDragImageColumn();
		int getDragTextColumn();
		GLayeredPane getLayeredPane();
		GtValueList getToolTipValueList(int row, int column);
	}

	public static class GTableDragSourceListener implements DragGestureListener, DragSourceListener {
		private static Color fgSelColor = UIManager.getColor("Table.selectionForeground");
		private static Color bgSelColor = UIManager.getColor("Table.selectionBackground");
		/**
		 * Shared scratch point for the visible-row lookups.
		 */
		private static Point point = new Point();
		private GTable sourceTable;
		private GTransferableTableModel sourceModel;
		private DragGestureRecognizer recognizer;
		private GLayeredPane layeredPane;

		public GTableDragSourceListener(GTable table, int actions) {
			sourceTable = table;
			TableModel tm = sourceTable.getModel();
			// Models not implementing the interface leave sourceModel null, and their gestures end
			// without a drag.
			if (tm instanceof GTransferableTableModel) sourceModel = (GTransferableTableModel) tm;
		    GDragSource source = new GDragSource();
			// The recognizer watches the table for gestures with the given actions and calls
			// dragGestureRecognized.
			recognizer = source.createDefaultDragGestureRecognizer(sourceTable, actions, this);
		}
		
		public void dragGestureRecognized(DragGestureEvent eDragGesture) {
			// Check if row on which drag was initiated is selected
			int count = sourceTable.getSelectedRowCount();
			// Nothing is dragged without a selection.
			if (count <= 0) return;

			// Ensure that drag rows are not hidden rows
			int [] sourceRows = sourceTable.getSelectedRows();
			if (sourceModel == null) return;
			// Written into the static field before the model check, so getDragSelection reflects
			// this attempt even when a later check ends it.
			modelDragRows = new int[sourceRows.length];
			for (int i = 0; i < sourceRows.length; i++) {
				modelDragRows[i] = ((GTableProxyModel)sourceModel).indexTableToModel( sourceRows[i] );
			}

	    	// Check if drag from this table is allowed
	    	if (sourceModel == null || ! sourceModel.allowsDrag(modelDragRows)) return;
	    	
	    	// Remove invalid drag rows from selected rows
	    	for (int i = 0; i < sourceRows.length; i++) if (modelDragRows[i] == -1) sourceRows[i] = -1;
			
			// Determine visible rows
			// Assumes fixed height rows and a viewport with default mouse event listener
			Rectangle tableRect = sourceTable.getVisibleRectangle();
			// Points at the top and bottom of the visible rectangle give the first and last
			// visible rows; only rows in that range are drawn into the ghost image.
			point.setLocation(tableRect.x, tableRect.y);
			int firstVisibleRow = sourceTable.rowAtPoint(point);
			point.setLocation(tableRect.x, tableRect.y + tableRect.height - 1);
			int lastVisibleRow = sourceTable.rowAtPoint(point);
			// rowAtPoint returns -1 when the bottom lies below the last row, so the last row then
			// counts as last visible.
			if (lastVisibleRow == -1) lastVisibleRow = sourceTable.getRowCount() - 1;
			
			// Determine row that is nearest to drag location
			// Used as default row for drag image pick up
	    	Point originPoint = eDragGesture.getDragOrigin();
			int originRow = sourceTable.rowAtPoint(originPoint);
			
			// Determine drag image and text columns
			// Set image and text locations
			GTransferableTableModel tm = (GTransferableTableModel)sourceTable.getModel();
			int column = tm.getDragImageColumn();
			// Model column indices become view indices, with -1 kept for a column the model does
			// not name.
			int imageColumn = column == -1 ? column : sourceTable.convertColumnIndexToView(tm.getDragImageColumn());
			column = tm.getDragTextColumn();
			int textColumn = column == -1 ? column : sourceTable.convertColumnIndexToView(tm.getDragTextColumn());
			// With neither column there is nothing to draw and no drag starts; with only one, it
			// serves both roles.
			if (imageColumn == -1 && textColumn == -1) return;
			if (imageColumn == -1) 
				imageColumn = textColumn;
			else if (textColumn == -1) 
				textColumn = imageColumn;
			
			// Generate drag image
			TableCellRenderer renderer = sourceTable.getColumnModel().getColumn(imageColumn).getCellRenderer();
			// dx is the horizontal grab offset within the dragged label; yMin and yMax track the
			// topmost and bottommost drawn rows.
			int dx = 0;
			Rectangle itemRect = null;
			int yMin = Integer.MAX_VALUE;
			int yMax = Integer.MIN_VALUE;
			int widthMax = 0;
			Vector dragImage = new Vector();
			Vector dragImageOffset = new Vector();
			for (int i=0; i<sourceRows.length; i++) {
				int row = sourceRows[i];
				// Rows excluded as invalid or outside the visible range are not drawn.
				if (row != -1 && row >= firstVisibleRow && row <= lastVisibleRow) {
					itemRect = sourceTable.getCellRect(row, imageColumn, false);
					yMin = yMin > itemRect.y ? itemRect.y : yMin;
					yMax = yMax < itemRect.y ? itemRect.y : yMax;

					// The image column's renderer must produce a JLabel; it is rendered as
					// selected and relabeled with the text column's value when the two columns
					// differ.
					JLabel label = (JLabel) renderer.getTableCellRendererComponent(sourceTable, sourceTable.getValueAt(row, imageColumn), true, false, row, imageColumn);
					if (textColumn != imageColumn) label.setText(sourceTable.getValueAt(row, textColumn).toString());
					// Sized to its preferred width and the row height so it can be painted off
					// screen.
					label.setSize(label.getPreferredSize().width, itemRect.height);
					widthMax = widthMax < label.getWidth() ? label.getWidth() : widthMax;
					
					BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
					Graphics2D g2 = image.createGraphics();
					label.paint(g2);
					g2.dispose();
					dragImage.addElement(image);
					// The row's y position is kept to place its image inside the ghost.
					dragImageOffset.addElement(new Integer(itemRect.y));
					
					// Set drag origin to drag initiated row
					if (row == originRow) {
						dx = originPoint.x - itemRect.x;
						// Example: a drag origin at x 250 over a row at x 200 gives dx 50 when the
						// label is wider than 50; otherwise dx becomes the label width minus 3.
						if (dx < 0 || dx >= label.getWidth()) dx = label.getWidth() - 3;
					}
				}
			}

			// Generate transparent ghost image
			originPoint.setLocation(dx, originPoint.y - yMin);
			// originPoint now holds the grab point relative to the ghost's top left corner;
			// itemRect comes from the last drawn row, so its height is the row height under the
			// fixed-height assumption.
			yMax += itemRect.height;
			// Example: rows drawn at y 36 and 72, each 18 high, give a ghost 72 + 18 - 36 + 1 = 55
			// pixels tall.
			BufferedImage ghostImage = new BufferedImage(widthMax, yMax - yMin + 1, BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D g2 = ghostImage.createGraphics();
			// Each row image is painted at 65 percent opacity.
			g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.65f));
			for (int i=0; i<dragImage.size(); i++) {
				 BufferedImage image = (BufferedImage) dragImage.elementAt(i);
				 int offset = ((Integer) dragImageOffset.elementAt(i)).intValue() - yMin;
				 g2.drawImage(image, null, 0, offset);
			}
			g2.dispose();

			// ----- now ready to start drag operation; create transferable ------
			
			GTransferable gt = (GTransferable)sourceTable.getModel();
			// The model itself is the transferable, and no custom drag cursor is given.
			eDragGesture.startDrag(null, gt, this);
			
			// Recording the source table lets a drop target on the same table refuse drops onto
			// its own selected rows.
			sourceComponent = sourceTable;
			layeredPane = sourceModel.getLayeredPane();
			ImageIcon image = new ImageIcon(ghostImage);
			JLabel ghostLabel = new JLabel(image);
			// The ghost is placed over the dragged rows in layered-pane coordinates and follows
			// the pointer through the motion listener added next.
			ghostLabel.setLocation(SwingUtilities.convertPoint(sourceTable, itemRect.x, yMin, layeredPane));
			ghostLabel.setSize(image.getIconWidth(), image.getIconHeight());
			layeredPane.addGhost(ghostLabel, originPoint);
			eDragGesture.getDragSource().addDragSourceMotionListener(layeredPane);
		}

		public void dragEnter(DragSourceDragEvent eDragSourceDrag) {
		}

		public void dragOver(DragSourceDragEvent eDragSourceDrag) {
		}

		public void dropActionChanged(DragSourceDragEvent eDragSourceDrag) {
		}

		public void dragExit(DragSourceEvent eDragSource) {
		}

		public void dragDropEnd(DragSourceDropEvent eDragSourceDrop) {
			// Clearing the static source ends the same-table check for later drags; this runs
			// whether the drop succeeded or failed.
			sourceComponent = null;
			// The ghost image and motion listener are removed when the drag ends
			layeredPane.removeGhost();
			eDragSourceDrop.getDragSourceContext().getDragSource().removeDragSourceMotionListener(layeredPane);
		}
	}

	/**
	 * Decides drop acceptance over the table and its viewport and, while a drag hovers, shows the
	 * row under the pointer as a temporary extra selection.
	 */
	public static class GTableDropTargetListener implements DropTargetListener {
		private GTable targetTable;
		private JViewport targetVewport;
		private GTransferableTableModel targetModel = null;
		private DropTarget dropTarget;
		private DropTarget dropTarget2;
		/**
		 * lastLocation and dropAllowed cache the last dragOver decision, so repeated events at the
		 * same point skip the model check.
		 */
		private Point lastLocation = null;
		private boolean dropAllowed = false;

		// Only one selected row can be transient
		private int transientSelRow = -1;
		
		/**
		 * Registers on both the table and its viewport, so drops over the empty area below the
		 * rows reach it as well.
		 */
		public GTableDropTargetListener(GTable table, JViewport vewport) {
			targetTable = table;
			targetVewport = vewport;
			TableModel tm = targetTable.getModel();
			if (tm instanceof GTransferableTableModel) targetModel = (GTransferableTableModel) tm;
			dropTarget = new DropTarget(targetTable, this);
			dropTarget2 = new DropTarget(targetVewport, this);
		}

		/**
		 * This method is used to determine whether a drop is allowed at the
		 * present mouse location over the table. This method is called during
		 * the three DropTargetDragEvent and the drop method.
		 * 
		 * @param eDropTarget
		 * @param isDrop true if called from the drop method
		 * @return
		 */
		private boolean isDropAllowed(DropTargetEvent eDropTarget, boolean isDrop) {
			
			// DropTargetEvent does not contain getDropAction, getLocation, getCurrentDataFlavors
			// and getTransferable; DropTargetDropEvent and DropTargetDragEvent both do.
			// So the runtime type of eDropTarget decides which cast is used.
			
			int dropAction = 0;
			Point dropLocation = null;
			DataFlavor[] flavors = null;
			Transferable t = null;
			
			if(isDrop){
				dropAction = ((DropTargetDropEvent) eDropTarget).getDropAction();
				dropLocation = ((DropTargetDropEvent) eDropTarget).getLocation();
				flavors = ((DropTargetDropEvent) eDropTarget).getCurrentDataFlavors();
				t = ((DropTargetDropEvent) eDropTarget).getTransferable();
			}else{
				dropAction = ((DropTargetDragEvent) eDropTarget).getDropAction();
				dropLocation = ((DropTargetDragEvent) eDropTarget).getLocation();
				flavors = ((DropTargetDragEvent) eDropTarget).getCurrentDataFlavors();
				t = ((DropTargetDragEvent) eDropTarget).getTransferable();
			}
			
			// check drop actions
			if ((dropAction & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
				return false;
			}

			// check data flavors
			if (!isSupportedFlavor(flavors)) return false;
			
			// Check row at drop location
			int row = targetTable.rowAtPoint(dropLocation);
			// Within the source table, pointing at a row that is truly selected, not just
			// transiently highlighted, is refused so dragged rows cannot be dropped onto
			// themselves.
			if (row != transientSelRow && targetTable.isRowSelected(row) && targetTable.equals(sourceComponent))
				return false;
			
			// Check if drop allowed by model
			if (targetModel == null) return false;
			// The model is asked about the transient row, the one highlighted under the pointer,
			// converted to a model index.
			int dropRow = ((GTableProxyModel)targetModel).indexTableToModel( transientSelRow );
			if (targetModel != null && targetModel.allowsDrop(dropRow, t)) return true;
			return false;
		}

		/**
		 * Checks if the list of flavors obtained from the
		 * DropTargetDropEvent/DropTargetDragEvent contains the supported
		 * DataFlavor.
		 * 
		 * @param flavors
		 * @return
		 */
		private boolean isSupportedFlavor(DataFlavor[] flavors) {
			// Accepts when any offered flavor equals any supported flavor.
			for (int i = 0; i < flavors.length; i++) {
				for (int j = 0; j < GTransferable.flavors.length; j++)
					if (flavors[i].equals(GTransferable.flavors[j])) return true;
			}
			return false;
		}

		// Is transient selection occurring?
		boolean isDropSelection() {
			// True while a row is highlighted only because a drag hovers over it.
			return transientSelRow != -1;
		}
			
		/**
		 * Called by the DropTarget when a DragEvent enters the DropTarget.
		 * 
		 * @param eDropTargetDrag
		 */
		public void dragEnter(DropTargetDragEvent eDropTargetDrag) {
			// ensure drop is allowed
			if (isDropAllowed(eDropTargetDrag, false)){
				eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
			} else{
				eDropTargetDrag.rejectDrag();
			}
			
			Point p = eDropTargetDrag.getLocation();
			int row = targetTable.rowAtPoint(p);
			if (row != -1) {
				// Rows already selected stay as they are and are not tracked as transient, so
				// dragExit will not deselect them.
				if ( targetTable.isRowSelected(row) ) {
					return;
				} else {
					transientSelRow = row;
					targetTable.addRowSelectionInterval(row, row);
				}
			}
		}

		/**
		 * Called by the DropTarget during an ongoing drag operation whenever
		 * the mouse location changes or the drop action changes.
		 * 
		 * @param eDropTargetDrag
		 */
		public void dragOver(DropTargetDragEvent eDropTargetDrag) {
			Point p = eDropTargetDrag.getLocation();
			// At the same point as the last event the cached decision is reused.
			if (p.equals(lastLocation)) {
				if (dropAllowed)
					eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
				else
					eDropTargetDrag.rejectDrag();
				return;
			}
			lastLocation = p;
			
			dropAllowed = isDropAllowed(eDropTargetDrag, false);
			if (dropAllowed)
				eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
			else
				eDropTargetDrag.rejectDrag();

			int row = targetTable.rowAtPoint(p);
			// Moving to another row deselects the previous transient row and selects the new one,
			// unless it is already selected, in which case nothing is tracked.
			if (row != transientSelRow) {
				if (transientSelRow != - 1) { 
					targetTable.removeRowSelectionInterval(transientSelRow, transientSelRow);
				}
				if (row != -1) {
					if ( targetTable.isRowSelected(row)) {
						transientSelRow = -1;
						return;
					}
					transientSelRow = row;
					targetTable.addRowSelectionInterval(row, row);
				}
			}
		}

		/**
		 * The drop action changed.
		 * 
		 * @param eDropTargetDrag
		 */
		public void dropActionChanged(DropTargetDragEvent eDropTargetDrag) {
			if (isDropAllowed(eDropTargetDrag, false))
				eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
			else
				eDropTargetDrag.rejectDrag();
		}

		/**
		 * The cursor moved outside the abstract component
		 * 
		 * @param eDropTarget
		 */
		public void dragExit(DropTargetEvent eDropTarget) {
			// Leaving removes the hover highlight so the selection returns to what it was before
			// the drag entered.
			if (transientSelRow != -1) {
				targetTable.removeRowSelectionInterval(transientSelRow, transientSelRow);
				transientSelRow = -1;
			}
		}

		/**
		 * A drop has occurred on the abstract component. This method calls the
		 * handlers applicable for copy/move.
		 *  
		 * @param eDropTargetDrop
		 */
		public void drop(DropTargetDropEvent eDropTargetDrop) {
			// The ghost is removed first, so it disappears even when the drop is refused.
			GLayeredPane layeredPane = targetModel.getLayeredPane(); 
			layeredPane.removeGhost();
			if (!isDropAllowed(eDropTargetDrop, true)) {
				eDropTargetDrop.rejectDrop();
				return;
			}
			// The highlighted row is deselected before the model update, but its index is kept to
			// compute the drop row.
			if (transientSelRow != -1) targetTable.removeRowSelectionInterval(transientSelRow, transientSelRow);
			try {
				// Get the drop action
				int action = eDropTargetDrop.getDropAction();
				
				// We accept the drop and get the Transferable
				eDropTargetDrop.acceptDrop(action);
				Transferable t = eDropTargetDrop.getTransferable();
				
				// Call the method here to update the model
				int dropRow = ((GTableProxyModel)targetModel).indexTableToModel( transientSelRow );
				// The Transferable itself is passed as data. Any exception completes the drop as
				// failed and is logged.
				targetModel.updateModelFromTransferable(t, action, dropRow);
				
				// Reset only after a successful update; after an exception transientSelRow keeps
				// its value.
				transientSelRow = -1;
				eDropTargetDrop.dropComplete(true);
			} catch(Exception e) {
				Debug.println(e);
				eDropTargetDrop.dropComplete(false);
			}
		}

	}
	
	/**
	 * Table UI installed by updateUI: paints disabled tables in the control color and replaces the
	 * mouse and focus handlers.
	 */
	public static class GTableUI extends BasicTableUI {

		public void update(Graphics g, JComponent c) {
			if (c.isOpaque()) {
				// A disabled opaque table is filled with the look and feel control color instead
				// of its own background.
				g.setColor(c.isEnabled() ? c.getBackground() : UIManager.getColor("control"));
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
			}
			paint(g, c);
		}

		/**
		 * A new instance per table, since the handlers are inner classes bound to one UI's table.
		 */
		public static ComponentUI createUI(JComponent c) {
			return new GTableUI();
		}

		protected FocusListener createFocusListener() {
			return new GFocusHandler();
		}
		
		protected MouseInputListener createMouseInputListener() {
			return new GMouseInputHandler();
		}

		/**
		 * Presses and releases without Ctrl take the standard path; with Ctrl, selection and
		 * editing go through adjustFocusAndSelection.
		 */
		public class GMouseInputHandler extends BasicTableUI.MouseInputHandler {

			private Component dispatchComponent;
			/**
			 * Set when a Ctrl press has already changed the selection, so the matching release
			 * does not change it again.
			 */
			private boolean selectedOnPress;

			public void mousePressed(MouseEvent e) {
                if (!e.isControlDown()) {
                    super.mousePressed(e);
                } else {
					// A Ctrl press first commits any running edit.
					DefaultCellEditor ce = (DefaultCellEditor) ((GTable) table).getCellEditor();
                    if (ce != null) {
                        ce.stopCellEditing();
                    }
                    selectedOnPress = false;
                    if (!e.isConsumed()) {
                        adjustFocusAndSelection(e);
                    }
                }
			}
			
			public void mouseReleased(MouseEvent e) {
                if (!e.isControlDown()) {
                    super.mouseReleased(e);
                } else if (!selectedOnPress) {
                    adjustFocusAndSelection(e);
                }
			}

			/**
			 * Only reached with Ctrl down: an unselected row is toggled on at press, while a
			 * selected row is left alone at press and, at release, gets an edit attempt at that
			 * cell followed by a toggle of the row.
			 */
			void adjustFocusAndSelection(MouseEvent e) {
				if (shouldIgnore(e)) return;
				Point p = e.getPoint();
				int row = table.rowAtPoint(p);
				int column = table.columnAtPoint(p);
				if (column != -1 && row != -1) {
					boolean startEditing = false;
					boolean selected = table.isRowSelected(row);
					boolean pressed = e.getID() == MouseEvent.MOUSE_PRESSED;
					if (selected && e.isControlDown()) {
						if (!pressed) {
							startEditing = true;
						}
					} else {
						selectedOnPress = true;
					}
					// When an editor starts, the triggering event is resent to the editor's
					// deepest component under the point.
					if (startEditing && table.editCellAt(row, column, e)) {
						setDispatchComponent(e);
						repostEvent(e);
					}
					if (table.isRequestFocusEnabled()) table.requestFocus();
					if ((selectedOnPress && pressed) || !pressed) {
						table.changeSelection(row, column, e.isControlDown(), e.isShiftDown());
					}
				}
			}

			private boolean repostEvent(MouseEvent e) {
				// Check for isEditing() in case another event has caused
				// the editor to be removed.
				if (dispatchComponent != null && table.isEditing()) {
					// The event is converted into the dispatch component's coordinates before
					// being dispatched.
					MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
					dispatchComponent.dispatchEvent(e2);
					return true;
				}
				return false;
			}

			private void setDispatchComponent(MouseEvent e) {
				Component editorComponent = table.getEditorComponent();
				Point p = e.getPoint();
				Point p2 = SwingUtilities.convertPoint(table, p, editorComponent);
				dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);
			}

			private boolean shouldIgnore(MouseEvent e) {
				Point p = e.getPoint();
				int row = table.rowAtPoint(p);
				int column = table.columnAtPoint(p);
				// Ctrl clicks on cells edited by a GCheckBox are ignored, as are consumed events,
				// buttons other than the left and disabled tables.
				TableCellEditor tce = ((GTable) table).getCellEditor(row, column);
				if (tce instanceof DefaultCellEditor) {
					DefaultCellEditor editor = (DefaultCellEditor) tce;
					Component comp = editor.getComponent();
                    if (comp instanceof GCheckBox && e.isControlDown()) {
                        return true;
                    }
                }
                return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || !table.isEnabled();
			}
		}

		
		public class GFocusHandler extends BasicTableUI.FocusHandler {
			/**
			 * Editing stops on focus loss unless focus moves into the editor itself or onto a
			 * GwtDialog glass pane; a null opposite component also stops it.
			 */
			public void focusLost(FocusEvent e) {
				if (table.isEditing()) {
					TableCellEditor ce = table.getCellEditor();
					if (ce instanceof DefaultCellEditor) {
						Component editorComponent = ((DefaultCellEditor) ce).getComponent();
						Component gainedFocus = e.getOppositeComponent();
						if ( (gainedFocus == null || !gainedFocus.equals(editorComponent)) && !(gainedFocus instanceof GwtDialog.GlassPane)) {
							ce.stopCellEditing();
						}
					}
				}
				super.focusLost(e);
			}
		}
		
	}

	/**
	 * Header that shows its full title as a tooltip only when calculateCellLayout finds it
	 * clipped, and that blocks column resizing and reordering while disabled.
	 */
	class GToolTipHeader extends JTableHeader {

		public GToolTipHeader(TableColumnModel tcm) {
			super(tcm);
		}

		public Point getToolTipLocation(MouseEvent e) {
			return toolTipLocation;
		}
        
		public String getToolTipText(MouseEvent e) {
            // Uses the table's static tooltip state, so header and cell tooltips overwrite each
            // other's results.
            toolTipText = null;
            toolTipLines = null;
            toolTipLocation = null;
			
			int columnIdx = columnAtPoint(e.getPoint());
			if (columnIdx == -1) return toolTipText;
			
			TableColumn column = getTable().getColumnModel().getColumn(columnIdx);
			String fullText = column.getHeaderValue().toString();

			String clippedText = calculateCellLayout(e, -1, columnIdx, fullText);

			// Unclipped titles get no tooltip; clipped ones get a location nudged one pixel left
			// and up.
			if (clippedText != null && !clippedText.equals(fullText)) {
				toolTipLocation = cellRect.getLocation();
				toolTipLocation.x += textRect.x - viewRect.x;
				toolTipLocation.translate(-1, -1);
                toolTipText = fullText;
                toolTipLines = new String[1];
                toolTipLines[0] = fullText;
			}
			return toolTipText;
		}
		
		public boolean getResizingAllowed() {
			if (!isEnabled()) return false;
			return super.getResizingAllowed();
		}
		
		public boolean getReorderingAllowed() {
			if (!isEnabled()) return false;
			return super.getReorderingAllowed();
		}
		
		// Notifies the column's listeners when a resize ends
		public void setResizingColumn(TableColumn aColumn) {
			// Fires only on the change from a column to none, which ends a resize; old and new
			// values are both zero, so listeners respond to the property name.
			if (resizingColumn != null && aColumn == null) {
				PropertyChangeListener[] listeners = resizingColumn.getPropertyChangeListeners();
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].propertyChange(new PropertyChangeEvent(resizingColumn, "columnResized", new Integer(0), new Integer(0)));
				}
			}
			super.setResizingColumn(aColumn);
		}
	}
    
    public class GTableCellEditor extends DefaultCellEditor {
        /**
         * One border per editor, set on the text field each time the editor component is handed
         * out.
         */
        private LineBorder blackBorder = new LineBorder(Color.black);
        
        public GTableCellEditor(JTextField textField) {
            super(textField);
        }
        
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
           
            JTextField comp =
                (JTextField) super.getTableCellEditorComponent(
                    table,
                    value,
                    isSelected,
                    row,
                    column);           
            comp.setBorder(blackBorder);
            return comp;
        }
    }
    
    /**
     * Tooltip that relays mouse moves and presses over itself to the component it describes, so
     * that component keeps receiving pointer events while the tip covers it.
     */
    public static class MyToolTip extends JToolTip implements MouseListener,
            MouseMotionListener {
        Component parent, tipComponent;

        public MyToolTip(Component tipComponent) {
            this.tipComponent = tipComponent;
        }

        public void addNotify() {
            super.addNotify();
            parent = getParent();
            // Listens on whatever container the tip is added to; removeNotify undoes the
            // registration.
            parent.addMouseListener(this);
            parent.addMouseMotionListener(this);
        }

        public void removeNotify() {
            super.removeNotify();
            parent.removeMouseListener(this);
            parent.removeMouseMotionListener(this);
            parent= null;
        }

        public void mouseMoved(MouseEvent e) {
            // Coordinates are converted from the parent to the described component before
            // redispatch.
            e= SwingUtilities.convertMouseEvent(parent, e, tipComponent);
            tipComponent.dispatchEvent(e);
        }

        public void mouseDragged(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            e= SwingUtilities.convertMouseEvent(parent, e, tipComponent);
            tipComponent.dispatchEvent(e);
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

}    // end class GTable
