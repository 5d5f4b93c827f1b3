/*
 * A Swing list that adds an optional check-box column, auto-scrolling and drag-and-drop of
 * selected rows. Check states live in a second selection model, separate from the normal
 * selection. The custom UI sends clicks on the check-box strip to that model, releasing space
 * toggles it, the renderer draws boxes from it, and a handler passes its changes on as check-box
 * events. The drag source puts ghost images of the selected rows into the static dragImage and the
 * transferable onto the shared GClipboard. The drop target reads them back, paints the ghosts and
 * passes accepted drops to the GTransferableList given to setTransferable.
 */
package COM.ralvarex.gwt.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class GList
extends JList
implements Autoscroll, ClipboardOwner, KeyListener
{
    /**
     * Returned by getUIClassID as the UIManager key; updateUI installs GListUI directly rather
     * than looking this key up.
     */
    private static final String uiGListClassID = "GListUI";


    private static Color bkgrEnabledColor =
	UIManager.getColor("List.background");
    /**
     * Read once from UIManager when the class loads and applied by makeBackgroundLookDisabled, so
     * a later look-and-feel change does not update it.
     */
    private static Color bkgrDisabledColor =
	UIManager.getColor("TextField.disabledBackground");
    /**
     * Captured when getScrollPane first builds the scroll pane.
     */
    private Insets scrollpaneInsets;
    private GComponentScrollPane scrollPane;

    /**
     * Pixels added to the visible edges in getAutoscrollInsets, giving the band near the top and
     * bottom where a drag triggers autoscroll.
     */
    private static final int AUTOSCROLL_MARGIN = 12;
    /**
     * One static instance shared and overwritten by every list's getAutoscrollInsets; left and
     * right stay 0.
     */
    private static Insets autoscrollInsets = new Insets(0, 0, 0, 0);

    /**
     * Static, so a drag from one GList to another in the same VM sees the source's ghost images:
     * the drag source writes it and drop targets read and paint it.
     */
    static GDragImage dragImage = null;

    // Drag and Drop
    private GTransferableList gtList = null;
    /**
     * Non-null exactly while dragging is enabled through enableDrag.
     */
    private GListDragSourceListener dragListener = null;
    /**
     * Non-null exactly while dropping is enabled through enableDrop.
     */
    private GListDropTargetListener dropListener = null;

    /**
     * Set only by checkBoxInit; the check-state methods need checkBoxInit(true) first, since
     * checkBoxSelectionModel is created only there.
     */
    private boolean checkBoxList;
    /**
     * Records which rows are checked, independently of which rows are highlighted by the JList
     * selection model.
     */
    private ListSelectionModel checkBoxSelectionModel;
    /**
     * Single bridge registered on checkBoxSelectionModel when the first check-box listener is
     * added.
     */
    private ListSelectionCheckBoxListener selectionCheckBoxListener;



    /**
     * Leaves checkBoxList false; the JList constructor's call to updateUI has already installed a
     * plain GListCellRenderer.
     */
    public GList()
    {
    }

    /**
     * The implicit super() gives an empty list model.
     */
    public GList(boolean checkBoxList) {
	checkBoxInit(checkBoxList);
    }

    public GList(ListModel dataModel, boolean checkBoxList)
    {
	super(dataModel);
	checkBoxInit(checkBoxList);
    }

    public GList(ListModel dataModel)
    {
	this(dataModel, false);
    }

    public GList(Object[] listData, boolean checkBoxList)
    {
	super(listData);
	checkBoxInit(checkBoxList);
    }

    public GList(Vector listData)
    {
	super(listData);
    }


    /**
     * checkBoxList must be set before the renderer is built, because GListCellRenderer reads the
     * flag in its constructor to decide whether to create the check-box panel.
     */
    public void checkBoxInit(boolean checkBoxList) {
	this.checkBoxList = checkBoxList;
	if (checkBoxList) {
	    checkBoxSelectionModel = new DefaultListSelectionModel();
	    checkBoxSelectionModel.setSelectionMode(
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    ((GListUI)getUI()).patchCheckBoxListener();
	    // Space-key toggling is active only in check-box mode; see keyReleased.
	    addKeyListener(this);
	}
	setCellRenderer(new GListCellRenderer(this));
    }


    /**
     *  Allows Drag Operations to be enabled and disabled.
     *
     *  @param enabled  True to enable, false to disable.
     */
    public void enableDrag(boolean enabled, int actions)
    {
	// Enabling again keeps the existing listener, so a new actions value takes effect only after
	// disabling first. Disabling detaches the recognizer from the list.
	if (enabled) {
	    if (dragListener == null)
		dragListener = new GListDragSourceListener(this, actions);
	    } else {
		if (dragListener != null)
		    dragListener.recognizer.setComponent(null);
		dragListener = null;
	}
    }

    /**
     *  Allows Drop Operations to be enabled and disabled.
     *
     *  @param enabled  True to enable, false to disable.
     */
    public void enableDrop(boolean enabled)
    {
	// The drop listener copies getTransferableList() when it is created, so setTransferable must
	// be called before enableDrop(true), otherwise every drop is refused.
	if (enabled) {
	    if (dropListener == null)
		dropListener = new GListDropTargetListener(this);
	} else {
	    if (dropListener != null)
		dropListener.dropTarget.setComponent(null);
	    dropListener = null;
	}
    }


    public void eraseDragImage()
    {
        // Ghosts are drawn straight onto the list's graphics in dragOver, so repainting each
        // stored rectangle at once restores the cells underneath. Callers check that dragImage is
        // not null first.
        for (int i = 0; i < dragImage.getImageCount(); i++)
            paintImmediately(dragImage.getImageRectangle(i).getBounds());
    }

  /**
   * Returns the preferred display size of a <code>GList</code>.
   *
   * @return a <code>Dimension</code> object containing the 
   * preferred size.
   */
    public Dimension getPreferredScrollableViewportSize() {
	Dimension d = super.getPreferredScrollableViewportSize();
	// Keeps the height from super, which comes from visibleRowCount, but asks for only 10 pixels
	// of width, so the viewport's preferred width does not grow with the items.
	d.width = 10;
	return d;
    }
  /**
   * Returns the scroll pane of a <code>GList</code>.
   * @return a <code>GComponentScrollPane</code> object.
   */
    public JScrollPane getScrollPane() {
	// Created lazily once; later calls return the same pane.
	if (scrollPane == null) {
	    scrollPane = new GComponentScrollPane(this);
	    scrollpaneInsets = scrollPane.getInsets();
	}
	return scrollPane;
    }

    protected GTransferableList getTransferableList()
    {
        return gtList;
    }

    public String getUIClassID()
    {
	return uiGListClassID;
    }



    public boolean isItemChecked(int index) {
	return checkBoxSelectionModel.isSelectedIndex(index);
    }

    public void setItemCheckedState(int index, boolean checked) {
	if (checked) {
            checkBoxSelectionModel.addSelectionInterval(index, index);
        } else {
            checkBoxSelectionModel.removeSelectionInterval(index, index);
        }
    }

    /**
     * Replaces all checks; null just clears them and duplicates are harmless. Example: {2, 5, 2}
     * leaves rows 2 and 5 checked.
     */
    public void setItemsChecked(int[] indices) {
	ListSelectionModel sm = checkBoxSelectionModel;
        sm.clearSelection();
        if (indices != null)
            for (int i = 0; i < indices.length; i++)
                sm.addSelectionInterval(indices[i], indices[i]);
    }

    public int[] getItemsChecked() {
	ListSelectionModel sm = checkBoxSelectionModel;
        // Scans only between the lowest and highest checked rows. Example: checks 2, 5 and 7 give
        // min 2 and max 7, a temporary array of 6 and n = 3, so [2, 5, 7] is returned; with no
        // checks min is -1 and an empty array is returned.
        int iMin = sm.getMinSelectionIndex();
        int iMax = sm.getMaxSelectionIndex();

        if ((iMin < 0) || (iMax < 0)) 
	    return new int[0];

        int[] rvTmp = new int[1+ (iMax - iMin)];
        int n = 0;
        for (int i = iMin; i <= iMax; i++) {
            if (sm.isSelectedIndex(i)) 
                rvTmp[n++] = i;
        }
        int[] rv = new int[n];
        System.arraycopy(rvTmp, 0, rv, 0, n);
        return rv;
    }

    public void addListSelectionCheckBoxListener(ListSelectionCheckBoxListener listener) {
	// The bridge is registered on the check model only on the first add and is kept after
	// listeners are removed.
	if (selectionCheckBoxListener == null) {
	    selectionCheckBoxListener = new ListSelectionCheckBoxHandler();
	    checkBoxSelectionModel.addListSelectionListener(selectionCheckBoxListener);
	}
            
	// Listeners are stored in JComponent's listenerList under the ListSelectionCheckBoxListener
	// class, which is the key ListSelectionCheckBoxHandler scans for; listenerClass caches that
	// class on first use.
	listenerList.add(
	    listenerClass == null 
		? (listenerClass = classForName(("COM.ralvarex.gwt.components.GList$ListSelectionCheckBoxListener"))) 
		: listenerClass
	    , listener);
    }

    public void removeListSelectionCheckBoxListener(ListSelectionCheckBoxListener listener) {
	listenerList.remove(
	    listenerClass == null 
		? (listenerClass = classForName(("COM.ralvarex.gwt.components.GList$ListSelectionCheckBoxListener"))) 
		: listenerClass
	    , listener);
    }


    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
    }

    public void makeBackgroundLookDisabled()
    {
	// Only changes the background; the enabled state is left alone.
	setBackground(bkgrDisabledColor);
    }

    public void setTransferable(GTransferableList gtList)
    {
	this.gtList = gtList;
    }

  /**
   * Resets the UI property to a new <code>GListUI</code> and
   * reinstalls the cell renderer.
   * @see JComponent#updateUI
   */
    public void updateUI() {
        // The JList constructor calls this before GList's fields are set, so checkBoxList is false
        // then. On later calls, such as a look-and-feel switch, the new UI gets its own check
        // listener, after uninstallListeners has removed the old UI's one.
        setUI(GListUI.createUI(this));  
	if (checkBoxList)
	    ((GListUI)getUI()).patchCheckBoxListener();
	// A fresh renderer picks up the current look and feel and the current check mode.
	setCellRenderer(new GListCellRenderer(this));
	invalidate();
    }




    /**
     *  Key listener methods; releasing the space key toggles the
     *  check box of the selected item.
     *
     *  @param e keyevent.
     */
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    /**
     * Toggles the row given by getSelectedIndex, which is the lowest selected index, so with
     * several rows selected only the first changes. Registered only in check-box mode.
     */
    public void keyReleased(KeyEvent e) {
	int keycode = e.getKeyCode();
	if (isEnabled() && keycode == KeyEvent.VK_SPACE)
	    setItemCheckedState(getSelectedIndex(), 
				!isItemChecked(getSelectedIndex()));
    }



    public void autoscroll(Point point) {
	// Scrolls one row up when the row under the point touches the top of the visible area, and one
	// row down at the bottom. Example: rows 20 px high, visible y = 100 and height 200; a point at
	// y = 105 is row 5 at y = 100, so row 4 is made visible.
	int index = locationToIndex(point);

	if (index >= 0) {
	    Rectangle r = getCellBounds(index, index);
	    Rectangle visible = getVisibleRect();
	    if (r.y <= visible.y) // top
		index --;
	    else if (r.y + r.height >= visible.y + visible.height) // bottom
		index ++;	    

	    ensureIndexIsVisible(index);
	}
    }

    public Insets getAutoscrollInsets() {
	Rectangle r = getVisibleRect();

	// Insets are measured from the list's full bounds, which extend beyond the viewport. Example:
	// height 1000, visible y = 300 and height 200 give top 312 and bottom 1000 - 500 + 12 = 512,
	// leaving a 12 px band inside each visible edge.
	autoscrollInsets.top  = r.y + AUTOSCROLL_MARGIN;
	autoscrollInsets.bottom = getHeight() - (r.y + r.height) + AUTOSCROLL_MARGIN;

	return autoscrollInsets;
    }



    /**
     * Called when this list is no longer the owner of the clipboard contents.
     *
     * @param clipboard The clipboard we are disowning from.
     * @param contents The contents we are disowning from.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }


    /**
     * Lazily cached class of ListSelectionCheckBoxListener, used as the listenerList key.
     */
    static Class listenerClass;


    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    // Turns the checked lookup exception into an error, so callers need no try block.
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }



    // GListUI inner class
    public static class GListUI extends BasicListUI
    {
	/**
	 * Repaints on check-model changes; set by patchCheckBoxListener and removed in
	 * uninstallListeners.
	 */
	protected ListSelectionListener listSelectionCheckBoxListener;
	public static ComponentUI createUI(JComponent c) {
	    // A new UI instance per component, since each one holds its own list and listeners.
	    return new GListUI();
	}

        protected MouseInputListener createMouseInputListener() {
            // Replaces BasicListUI's mouse handling with the check-aware GMouseInputHandler.
            return new GMouseInputHandler(this);
        }

	/**
	 * Needs the UI installed, so that list is set, and the check model already created by
	 * checkBoxInit.
	 */
	public void patchCheckBoxListener() {	
	    listSelectionCheckBoxListener = new BasicListUI.ListSelectionHandler();
	    ((GList)list).checkBoxSelectionModel.addListSelectionListener(listSelectionCheckBoxListener);
	}

        protected void uninstallListeners() {
	    super.uninstallListeners();
	    // Removing the old UI's check listener stops it from reacting to check changes after
	    // updateUI replaces it.
	    if (((GList)list).checkBoxList) {
	       ((GList)list).checkBoxSelectionModel.removeListSelectionListener(listSelectionCheckBoxListener);
    	       listSelectionCheckBoxListener = null;
	   }
        }

        // Hack copy of BasicListUI.MouseInputHandler
        public static class GMouseInputHandler extends BasicListUI.MouseInputHandler {

	    private final GListUI ui;

            public GMouseInputHandler(GListUI ui) {
		// Qualified superclass constructor call: BasicListUI.MouseInputHandler is an inner class,
		// so ui is given as its enclosing instance.
		ui.super();
		this.ui = ui;
	    }

            /**
             * True when the press has already changed the selection or a check, so the release
             * only ends adjusting; otherwise the release does the selection work.
             */
            private boolean selectedOnPress;

            void adjustFocusAndSelection(MouseEvent e) {
                if (!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                if (!ui.list.isEnabled()) {
                    return;
	        }
	    
                if (!ui.list.hasFocus() && ui.list.isRequestFocusEnabled()) {
		    ui.list.requestFocus();
                }

		// -1 means there is no row to act on.
		int index = ui.locationToIndex(ui.list, e.getPoint());
		if (index == -1) {
                    return;
		}
	    
		// A press starts an adjusting sequence; a release sends final, non-adjusting changes.
		boolean adjusting = e.getID() == MouseEvent.MOUSE_PRESSED;

		GList glist = (GList)ui.list;
		
		// HACK check box
		if (glist.checkBoxList) {
		    // The check strip is as wide as the renderer's check box as last laid out; clicks
		    // inside it change checks, not the selection.
		    Dimension size = ((GListCellRenderer)glist.getCellRenderer()).checkBox.getSize(); 

	            glist.checkBoxSelectionModel.setValueIsAdjusting(adjusting);
                    // Example: a box 20 px wide; a click at x = 8 toggles the row's check and
                    // returns without touching the selection, while x = 30 selects the row
                    // normally.
                    if (e.getPoint().getX() < size.width) {
			glist.setItemCheckedState(index, !(glist.isItemChecked(index)));
			selectedOnPress = true;
			return; 
		    }
	        }

		ui.list.setValueIsAdjusting(adjusting);

		int anchorIndex = ui.list.getAnchorSelectionIndex();
		// Pressing on a row that is already selected changes nothing until release, so a multi-row
		// selection survives the start of a drag; on release a plain click then reduces the
		// selection to that row.
		if (!ui.list.isSelectedIndex(index) || !adjusting) {
                    // Control toggles the row, Shift selects from the anchor to the row, and a
                    // plain click selects only the row.
                    if (e.isControlDown()) {
                        if (ui.list.isSelectedIndex(index)) {
			    ui.list.removeSelectionInterval(index, index);
                        } else {
			    ui.list.addSelectionInterval(index, index);
                        }
                    } else if (e.isShiftDown() && (anchorIndex != -1)) {
			ui.list.setSelectionInterval(anchorIndex, index);
                    } else  {
			ui.list.setSelectionInterval(index, index);
                    }
		    selectedOnPress = true;
		}
            }

            /**
             * Dragging does not extend the selection, leaving the gesture free to start
             * drag-and-drop.
             */
            public void mouseDragged(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
		// Reset on every press so the following release knows whether the press did the work.
		selectedOnPress = false;
                if (e.isConsumed()) {
                    return;
	        }
                adjustFocusAndSelection(e);
            }

            public void mouseReleased(MouseEvent e) {
		// Ends adjusting on both models so listeners waiting for a final event get one.
		if (selectedOnPress) { // mouseDragged does nothing
	            ui.list.setValueIsAdjusting(false);
		    if (((GList)ui.list).checkBoxList)  
		        ((GList)ui.list).checkBoxSelectionModel.setValueIsAdjusting(false);
		}
		else {
                    adjustFocusAndSelection(e);
		}
            }        
        }

    }


    /**
     * Handles drops onto a GList. transientSelItem is the row highlighted only while the cursor is
     * over it, or -1; lastLocation lets repeated events at the same point skip repainting.
     */
    public static class GListDropTargetListener
    implements DropTargetListener
    {
	private GList targetList;
	private DropTarget dropTarget;
	private GTransferableList gtList;
	private Point lastLocation = null;
	private DataFlavor transferFlavor = null;
	private int transientSelItem = -1;


	public GListDropTargetListener(GList list)
	{
	    targetList = list;
	    // Constructing the DropTarget registers it on the list.
	    dropTarget = new DropTarget(targetList, this);
	    gtList = targetList.getTransferableList();
	}

	private boolean isDragAllowed(DropTargetDragEvent eDropTargetDrag)
	{
	    Point p = eDropTargetDrag.getLocation();
	    // locationToIndex gives the nearest row even below the last one.
	    int index = targetList.locationToIndex(p);

	    // Final check to avoid unselectable rows but allow for selected row that is part of the dragimage
	    if (index != transientSelItem && targetList.isSelectedIndex(index)) { 
		return false;
	    }

	    if (gtList == null || !gtList.acceptsDrop(index)) {
		return false;
	    }

	    if ((eDropTargetDrag.getDropAction() & 
		(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
		// Only COPY and MOVE actions are supported
		return false;
	    }

	    return true;
	}

	/**
	 * Same checks as isDragAllowed, plus a data-flavor check whose match drop() then uses.
	 */
	private boolean isDropAllowed(DropTargetDropEvent eDropTargetDrop)
	{
	    Point p = eDropTargetDrop.getLocation();
	    int index = targetList.locationToIndex(p);

	    // Final check to avoid unselectable rows but allow for selected row that is part of the dragimage
	    if (index != transientSelItem && targetList.isSelectedIndex(index)) { 
		return false;
	    }

	    if (gtList == null || !gtList.acceptsDrop(index)) {
		return false;
	    }

	    if ((eDropTargetDrop.getDropAction() & 
		(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
		// Only COPY and MOVE actions are supported
		return false;
	    }

	    DataFlavor flavors[] = eDropTargetDrop.getCurrentDataFlavors();
	    if (!isSupportedFlavor(flavors)) {
		return false;
	    }

	    return true;
	}

	private DataFlavor getTransferFlavor()
	{
	    return transferFlavor;
	}

	// isSupportedFlavor() is a helper method to check if one of the specified flavors is 
	// in GTransferable.flavors; the match is kept as the transfer flavor
	private boolean isSupportedFlavor(DataFlavor[] flavors)
	{
	    // The first offered flavor, in offer order, that appears in GTransferable.flavors is kept;
	    // an empty array leaves null and returns false.
	    transferFlavor = null;

	    for (int i = 0; i < flavors.length && transferFlavor == null; i++) {
		for (int j = 0; j < GTransferable.flavors.length; j++) {
		    if (flavors[i].equals(GTransferable.flavors[j])) {
			transferFlavor = flavors[i];
			break;
		    }
		}
	    }

	    return transferFlavor != null;
	}

	public void dragEnter(DropTargetDragEvent eDropTargetDrag)
	{
	    // The drag images come from the shared clipboard the drag source filled; contents from
	    // elsewhere mean no ghosts.
	    Object contents = GClipboard.sharedInstance().getContents(targetList);
	    dragImage = (contents instanceof GTransferable) ? ((GTransferable)contents).getDragImage() : null;

            // Decided before the temporary selection below, so a row the user selected earlier is
            // refused.
            if (!isDragAllowed(eDropTargetDrag)) {
		eDropTargetDrag.rejectDrag();
	    } else {
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
            }

	    // Temporarily select the item under the cursor
	    Point p = eDropTargetDrag.getLocation();
	    int index = targetList.locationToIndex(p);
	    if (index != -1 && !targetList.isSelectedIndex(index)) {
		targetList.addSelectionInterval(index, index);
		transientSelItem = index;
	    }

	}

	public void dragOver(DropTargetDragEvent eDropTargetDrag)
	{
	    Point p = eDropTargetDrag.getLocation();

	    // Don't waste a lot of time drawing this should only happen when the MOUSE is moving.
	    if (p.equals(lastLocation)) {
                if (!isDragAllowed(eDropTargetDrag)) {
		    eDropTargetDrag.rejectDrag();
		} else {
                    eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
                }
		return;
	    }
	    lastLocation = p;

	    // Erase old image
	    if (dragImage != null)
		targetList.eraseDragImage();

	    // Temporarily select the item under the cursor
	    int index = targetList.locationToIndex(p);
	    // The temporary highlight follows the cursor: the old row is cleared and the new one is
	    // added unless it is already selected, in which case no row is marked temporary.
	    if (index != transientSelItem) {
		if (transientSelItem != -1) {
		    targetList.removeSelectionInterval(transientSelItem, 
						       transientSelItem);
		}
		if (index != -1) {
		    if (targetList.isSelectedIndex(index)) {
			// come here on drag to an item selected or in drag image
			// so can only be drop locations
			transientSelItem = -1;
		    } else {
			targetList.addSelectionInterval(index, index);
			transientSelItem = index;
		    }
		}
	    }

	    // Draw image at new position
	    if (dragImage != null) {
		// Ghosts are painted at 50% alpha straight onto the list, placed so each image's offset
		// lies under the cursor, and each rectangle is saved for eraseDragImage. Example: cursor
		// (120, 45) and offset (30, 8) give an image at (90, 37).
		Graphics2D g2 = (Graphics2D)targetList.getGraphics();
		BufferedImage ghostImage = null;
		Point imageOffset = null;
		Rectangle imageRect = null;
		Point viewOffset = new Point();

		for (int i = 0; i <dragImage.getImageCount(); i++) {
		    ghostImage = dragImage.getImage(i);
		    imageOffset = dragImage.getImageOffset(i);
		    imageRect = dragImage.getImageRectangle(i);
		    imageRect.setRect(p.x-viewOffset.x-imageOffset.x,
				      p.y-viewOffset.y-imageOffset.y,
				      ghostImage.getWidth(), ghostImage.getHeight());
		    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		    g2.drawImage(ghostImage,
				 AffineTransform.getTranslateInstance(imageRect.getX(), 
				 imageRect.getY()), null);
		}
		g2.dispose();
	    }

            // Checked after the highlight update, so the row just highlighted counts as the
            // temporary row and is not refused as selected.
            if (!isDragAllowed(eDropTargetDrag)) {
		eDropTargetDrag.rejectDrag();
	    } else {
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
	    }
	}

	public void dropActionChanged(DropTargetDragEvent eDropTargetDrag)
	{
            if (!isDragAllowed(eDropTargetDrag)) {
		eDropTargetDrag.rejectDrag();
	    } else {
                eDropTargetDrag.acceptDrag(eDropTargetDrag.getDropAction());
	    }
	}

	public void dragExit(DropTargetEvent eDropTarget)
	{
	    // Erase old image
	    if (dragImage != null)
		targetList.eraseDragImage();
	    // Leaving the list removes the ghosts and the temporary highlight.
	    if (transientSelItem != -1) {
		targetList.removeSelectionInterval(transientSelItem, 
						   transientSelItem);
		transientSelItem = -1;
	    }
	}

	public void drop(DropTargetDropEvent eDropTargetDrop)
	{
	    // A refused drop cleans up ghosts and the temporary highlight the same way dragExit does.
	    if (!isDropAllowed(eDropTargetDrop)) {
		eDropTargetDrop.rejectDrop();
		if (dragImage != null)
		    targetList.eraseDragImage();
		if (transientSelItem != -1) {
		    targetList.removeSelectionInterval(transientSelItem, 
						       transientSelItem);
		    transientSelItem = -1;
		}
		return;
	    }

	    // Clear the selection we may have put in the JList due to the drag over
	    if (transientSelItem != -1) {
		targetList.removeSelectionInterval(transientSelItem, 
						   transientSelItem);
		transientSelItem = -1;
	    }

	    try {
		int action = eDropTargetDrop.getDropAction();
                eDropTargetDrop.acceptDrop(action);
		Transferable t = eDropTargetDrop.getTransferable();
		// The flavor chosen by isSupportedFlavor in isDropAllowed.
		DataFlavor transferFlavor = getTransferFlavor();
		Object data = t.getTransferData(transferFlavor);
		gtList.updateListFromTransferable(data, transferFlavor, action);
                eDropTargetDrop.dropComplete(true);
	    } catch (Exception e) {
		// A failure is reported and the drop completed as unsuccessful.
		e.printStackTrace();
                eDropTargetDrop.dropComplete(false);
	    } finally {
		if (dragImage != null)
		    targetList.eraseDragImage();
		// Clearing the shared clipboard means a later dragEnter finds no leftover drag images.
		GClipboard.sharedInstance().setContents(null, targetList);
	    }
	}
     }



    /**
     * Starts drags from a GList: builds ghost images of the visible selected rows and begins the
     * drag with the list's transferable.
     */
    public static class GListDragSourceListener
    implements DragGestureListener, DragSourceListener
    {
	private static Color fgSelColor = 
	    UIManager.getColor("List.selectionForeground");
	private static Color bgSelColor = 
	    UIManager.getColor("List.selectionBackground");

	private GList sourceList;
	private DragGestureRecognizer recognizer;

	public GListDragSourceListener(GList list, int actions)
	{
	    sourceList = list;
	    GDragSource source = new GDragSource();
	    // Kept so enableDrag(false) can detach it from the list.
	    recognizer = 
		source.createDefaultDragGestureRecognizer(sourceList, actions, this);
	}
	
	// Methods for DragGestureListener implementation
	
	public void dragGestureRecognized(DragGestureEvent eDragGesture)
	{
	    int[] sourceIndices = sourceList.getSelectedIndices();

	    // Nothing is dragged when no row is selected.
	    if (sourceIndices.length == 0) {
		return;
	    }

	    // Get drag item index (if in multiple selections)
	    Point originPoint = eDragGesture.getDragOrigin();
	    int originIndex = sourceList.locationToIndex(originPoint);

	    // Get renderer items for selected items

	    int firstVisibleIndex = sourceList.getFirstVisibleIndex();
	    int lastVisibleIndex = sourceList.getLastVisibleIndex();

	    ListCellRenderer renderer = sourceList.getCellRenderer();

	    GList sourceList = this.sourceList;
	    dragImage = new GDragImage();
	    Rectangle itemRect;
	    JLabel label;
	    int index;
	    Point imageOffset;
	    BufferedImage ghostImage;
	    Graphics2D g2;
	    int dx = 0;

	    // i = -1 renders the origin row first; that row is skipped when it turns up again in the
	    // selection, and rows outside the visible range are skipped. Example: selection {2, 4, 9},
	    // origin 4, visible 0 to 7 gives images for rows 4 and then 2.
	    for (int i = -1; i < sourceIndices.length; i++) {
		index = (i >= 0) ? sourceIndices[i] : originIndex;
		if ((i >= 0 && sourceIndices[i] == originIndex) || 
		    index < firstVisibleIndex || index > lastVisibleIndex) {
		    continue;
		}
		itemRect = sourceList.getCellBounds(index, index);

		// Get renderer for current item
      		Component cell = renderer.getListCellRendererComponent(
			  this.sourceList, sourceList.getModel().getElementAt(index),
			  index, true, false);
		// In check-box mode the renderer returns a panel, so the renderer's own label is used and
		// the ghost shows no check box.
		label = (JLabel)((cell instanceof JLabel) ? cell : renderer);

		// Width is the label's preferred width; height is the cell's.
		label.setSize(label.getPreferredSize().width, (int)itemRect.getHeight());

      		ghostImage = new BufferedImage(label.getWidth(), label.getHeight(), 
					       BufferedImage.TYPE_INT_ARGB_PRE);
      		g2 = ghostImage.createGraphics();
		label.paint(g2);
		g2.dispose();
	    
		// Get x offset to put label based on where they clicked (only if have origin)
		if (index == originIndex) {
		    dx = originPoint.x - (int)itemRect.x;
		    // A click outside the label's width puts the offset 3 px from its right edge.
		    if (dx < 0 || dx >= label.getWidth()) {
			// Offset from the right edge because with dx/dy of zero you don't see a thing!
			dx = label.getWidth()-3;
		    }
		}

		// dx comes from the origin row and is reused for the rest, while dy keeps each row's
		// vertical distance from the click. Example: click at y = 85 on a row at y = 80 and
		// another row at y = 40 give dy 5 and 45, so that row's ghost is drawn 40 px above.
		imageOffset = new Point(dx, originPoint.y-(int)itemRect.y);

		dragImage.addImage(ghostImage, imageOffset);
	    }
    
	    GTransferable gt = sourceList.getTransferableList();
	    gt.setDragImage(dragImage);
	    // Published on the shared clipboard so a drop target can fetch the drag images in
	    // dragEnter.
	    GClipboard.sharedInstance().setContents(gt, sourceList);
	    eDragGesture.startDrag(null, gt, this);
	}


	// Methods for DragSourceListener implementation

	public void dragEnter(DragSourceDragEvent eDragSourceDrag) {}
	public void dragOver(DragSourceDragEvent eDragSourceDrag) {}
	public void dropActionChanged(DragSourceDragEvent eDragSourceDrag) {}
	public void dragExit(DragSourceEvent eDragSource) {}
	public void dragDropEnd(DragSourceDropEvent eDragSourceDrop) {}
    }



    private class ListSelectionCheckBoxHandler implements ListSelectionCheckBoxListener {
	public void valueChanged(ListSelectionEvent e) {
	    // listenerList holds pairs of class and listener; walking backwards from the end notifies
	    // only the pairs keyed by ListSelectionCheckBoxListener. One event is built lazily and
	    // shared, with the list rather than the check model as its source.
	    Object[] listeners = GList.this.listenerList.getListenerList();
            ListSelectionEvent es = null;
            for (int i = listeners.length - 2 ; i >= 0 ; i -= 2) {
		if (listeners[i] == (listenerClass == null 
				? (listenerClass = classForName(("COM.ralvarex.gwt.components.GList$ListSelectionCheckBoxListener"))) 
				: listenerClass)) {
		    if (es == null) 
			es = new ListSelectionCheckBoxEvent(GList.this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
		    ((ListSelectionCheckBoxListener)listeners[i + 1]).valueChanged(es);
                }
            }
      	}
    }
    
   /**
    * Marks events coming from the check-box model rather than the normal selection.
    */
   public static class ListSelectionCheckBoxEvent extends ListSelectionEvent {
	public ListSelectionCheckBoxEvent(Object source, int firstIndex, int lastIndex, boolean isAdjusting) 
	{
	    super(source, firstIndex, lastIndex, isAdjusting);
	}
    }
    public interface ListSelectionCheckBoxListener extends ListSelectionListener {
	void valueChanged(ListSelectionEvent e);
    }

    /**
     * A selection model that refuses any selection until a selection mode has been set. A list or
     * table that must not be selectable keeps it without setting a mode.
     */
    public static class GDefaultListSelectionModel extends DefaultListSelectionModel {
	/**
	 * Turns true on the first setSelectionMode call and stays true; removeSelectionInterval is
	 * never blocked.
	 */
	private boolean selectable = false;

	public void setSelectionMode(int selectionMode) {
	    super.setSelectionMode(selectionMode);
	    selectable = true;
	}

	public void setSelectionInterval(int index0, int index1) {
	    if (selectable)
		super.setSelectionInterval(index0, index1);
	}

	public void addSelectionInterval(int index0, int index1) {
	    if (selectable)
		super.addSelectionInterval(index0, index1);
	}

	public void setLeadSelectionIndex(int leadIndex) {
	    if (selectable)
		super.setLeadSelectionIndex(leadIndex);
	}
    }





    public static class GListCellRenderer extends DefaultListCellRenderer
    {
        /**
         * In check-box mode, panel holds checkBox in column 0 and this label in column 1, which
         * takes the extra width.
         */
        JPanel panel;
        JCheckBox checkBox;
	private final GList owner;

	public GListCellRenderer(GList owner) {
	    this.owner = owner;
            if (owner.checkBoxList) {
                checkBox = new JCheckBox();
	        checkBox.setMargin(new Insets(0, 0, 0, 0));

	        panel = new JPanel();
	        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	        GridBagLayout gridbag = new GridBagLayout();
	        GridBagConstraints c = new GridBagConstraints();
	        panel.setLayout(gridbag);

	        c.weightx = 0.0;
	        c.fill = GridBagConstraints.BOTH;
	        c.insets = new Insets(0, 0, 0, 0);
	        gridbag.setConstraints(checkBox, c);
    	    	panel.add(checkBox);
     
	        c.weightx = 1.0;
	        c.fill = GridBagConstraints.HORIZONTAL;
	        c.gridx = 1;
	        gridbag.setConstraints(this, c);
	        panel.add(this);
	    }
	}

	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index,
						      boolean isSelected,
						      boolean cellHasFocus)
	{
	    Component listCell = super.getListCellRendererComponent(list, value, index,
							   isSelected, cellHasFocus);
	    // Without check boxes the plain label from super is returned.
	    if (!owner.checkBoxList) {
		return listCell;
	    }

	    // The check box uses the list's normal colors, not the selection colors, and takes its
	    // state from the owner's check model.
	    checkBox.setBackground(list.getBackground());
	    checkBox.setForeground(list.getForeground());
	    checkBox.setEnabled(list.isEnabled());
	    checkBox.setSelected(owner.isItemChecked(index));
	    return panel;
	}

	/**
	 * Returns the preferred size; an empty text is measured as a
	 * single space so that the row keeps its height.
	 *
	 * @return A Dimension specifying the preferred size of this component
	 */
	public Dimension getPreferredSize() {
	    Dimension size = null;
	    // Measuring an empty text as a single space keeps an empty row as tall as the others.
	    if (getText().equals(""))  {
		setText(" ");
		size = super.getPreferredSize();
		setText("");
	    }
	    else {
		size = super.getPreferredSize();
	    }
	    return size;
	}
    }



    /**
     * The list-specific transfer contract: acceptsDrop is asked with the row index under the
     * cursor, and updateListFromTransferable receives the data in the flavor chosen by the drop
     * target together with the drop action.
     */
    public interface GTransferableList
    extends GTransferable
    {
        // Flavors list
        public static final DataFlavor TRANSFER_FLAVORS[] = {
            GTransferable.LIST_FLAVOR
        };

	public boolean acceptsDrop(int index);

	public void updateListFromTransferable(Object data, DataFlavor flavor, int action);
    }
}
