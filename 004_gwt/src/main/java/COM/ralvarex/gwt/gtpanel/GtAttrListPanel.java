/*
 * Builds a Swing panel from a GtAttrList meta description, turning each entry of a "components"
 * list into an attribute display, an ornament or a nested panel (tabbed, split, radio, docking,
 * card, grid, forms or grid-bag layout), recursing through nested meta lists. While building,
 * widgets are registered by name in attrDisplays, ornamentDisplays, panelDisplays and panelLabels,
 * and every later call (displayObject, getObject, setAttr, updateMeta, setFlag, listener methods)
 * reaches widgets only through those tables. Tab, radio, splitter and docking events are turned
 * into GtActionEvents on one multicast actionListener. Search and sort delegate to searchable and
 * sortable displays, using a lazily built list that clearSearchIndex invalidates whenever
 * visibility changes.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GDockingPanel;
import COM.ralvarex.gwt.components.GImagePanel;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.GRadioPane;
import COM.ralvarex.gwt.components.GSplitPane;
import COM.ralvarex.gwt.components.GTabbedPane;
import COM.ralvarex.gwt.components.GTabbedPaneUI;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.components.GtAWTEventMulticaster;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.GtOrnamentDisplay;
import COM.ralvarex.util.Debug;

import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.debug.FormDebugUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

    /**
     * A GtAttrListPanel class that takes an GtAttrList and displays it as a panel,
     * using input from the attribute's metadata (meta info).
     * Meta info may contain one or more components specified for the same panel level.
     * By specifying different layout manager in different panels (JPabels),
     * complicated GUI can be easily built.
     * To do this, a  new attribute must be made in a meta info
     * to instruct which layout manager to use. This is done by making a value with
     * the 'layout' attribute. Use of the 'components' attribute must immediately follow to
     * specify which components are inside this panel.
     * <P>
     * Example of meta attr definition:
     * <P>
     <PRE><CODE>
     "
     [information]
     [information_specific]
     [components]
     [] email1
     {
     6.0
     0.5
     email1
     email1
     [layout]
     [type] grid
     [width] 1
     [height] 5
     }
     {
     6.0
     0.5
     email2
     email2
     }
     {
     6.0
     0.5
     email3
     email3
     [new_row] true
     [layout]
     [type] grid
     [width] 1
     [height] 5
     }
     {
     6.0
     0.5
     email4
     email4
     }
     {
     6.0
     0.5
     email5
     email5
     }
     "
     </CODE></PRE>
     <P>
     The preceding string is an example of a meta info string of a person that contains
     5 email addresses. By using the layout manager, it specifies to display the last
     3 email addresses one below the other. Since a grid based layout manager is
     specified, the panel will first get created within the 'components' section of the meta info
     (SWING JPanel), have some properties such as border, color, size etc set and then use
     GridLayout to layout the components within (the attributes in this meta info).<P>
     */

public class GtAttrListPanel extends JPanel  implements ChangeListener, ActionListener,
	FocusListener, GtSearchable, GtSortable {
    /** Hashtable keyed by the name of the attribute in meta info <br>
	and the value is the component used to display the attribute/label */
    Hashtable<String, GtAttrDisplay> attrDisplays;

    /**
     * Ornament widgets keyed by attribute name, filled by getComponent when a meta entry has an
     * "ornament" value; lookups fall back to this table when attrDisplays has no entry.
     */
    Hashtable<String, GtOrnamentDisplay> ornamentDisplays;
    /**
     * Container widgets keyed by panel name: tabbed panes, split pane sets, radio panes, docking
     * panels, card panels, titled group-box panels and forms panels flagged "named_panel". Values
     * are typed Object, so callers test the concrete class with instanceof before use.
     */
    Hashtable<String, Object> panelDisplays;

    /**
     * Labels created beside attribute displays, keyed by full attribute name, so setFlag can hide
     * a label together with its display and updateDisplayName can change its text.
     */
    protected Map<String, GLabel> panelLabels = new HashMap<String, GLabel>();


    /**
     * Searchable displays that were visible when initializeSearchIndex last ran, sorted with the
     * location comparator; findNext, findPrevious and findAll walk this list.
     */
    List<GtAttrDisplay> attrSearchList;
    /**
     * Index into attrSearchList of the display last searched or selected; -1 means no position, so
     * findNext starts at the first display and findPrevious at the last.
     */
    private int 	curSearchIndex = -1;
    /**
     * False forces the next search to rebuild attrSearchList; clearSearchIndex resets it whenever
     * tabs, cards, visibility or docking frames change.
     */
    private boolean indexInitialized;

   /**
    * Multicast listener for panel-level events (tab change, radio selection, splitter moves,
    * docking frames); stays null until addGtActionListener is called with null or
    * "attribute_display" while at least one such panel exists.
    */
   private GtActionListener actionListener = null;
   /**
    * Set after stateChanged moves focus to a tabbed pane, so focusGained passes focus on to the
    * next component once and then clears it.
    */
   private boolean skipFocus = false;

   /**
    * When true, buildAPanel returns FormDebugPanel instances and buildComponentsUsingForms dumps
    * the form layout after building.
    */
   private boolean FORM_DEBUG_PANEL = false;  // for debugging forms layout

   /**
    * Kept after construction because split pane preference saving and updateMeta's "add_cards"
    * build or save with them later.
    */
   public ServiceProvider provider;
   public String preferencesKey;
   public ModifiedListener modified;
   /**
    * Client property key under which each component placed in a docking panel stores its
    * DockableFrame; selection clearing and search use it to test whether that frame is visible.
    */
   public static String DOCKABLE_FRAME = "dockable_frame";
    /**
     * Set by setProxyAttrDisplays when this panel works on another panel's display table.
     */
    private boolean isProxyPanel;
   private SelectionCallback selectionCallback;

   /**
    * Gradient colors passed to GLabel for the "label_top_banner" label style.
    */
   private static Color bannerStartColor = new Color(181, 204, 225);
   private static Color bannerEndColor = new Color(206, 213, 228);

   /**
    * Shared value compared against the entries of a "flags" list to find attributes whose label
    * must start hidden.
    */
   private static GtValue invisibleVal = new GtValue("invisible");

   /**
    * Constructor
    *
    * @param 	attrInfo	meta info for the current attr
    * @param	modified	modified listener to use
    * @param	provider	service provider use to get prefs
    * @param	preferencesKey current server preferences key
    */

   public GtAttrListPanel(GtAttrList attrInfo, ModifiedListener modified,
			      ServiceProvider provider, String preferencesKey, GPanel parent) {
       // The capacities are only initial sizes; the tables grow as getComponent and the layout
       // builders register widgets during buildComponents below.
       attrDisplays = new Hashtable<String, GtAttrDisplay>(20);
       ornamentDisplays = new Hashtable<String, GtOrnamentDisplay>(20);
       panelDisplays = new Hashtable<String, Object>(5);
       attrSearchList = new LinkedList<GtAttrDisplay>();
       this.provider = provider;
       this.preferencesKey = preferencesKey;
       this.modified = modified;

       // The top level must have a "components" attribute whichever build path is chosen;
       // otherwise construction stops here with a RuntimeException.
       GtAttr components = attrInfo.getAttr("components");
       if (components == null)
	   throw new RuntimeException("Missing components attr");

       // Builds the whole widget tree with this panel as the root container and
       // "attribute_display" as its panel name, which the panel_type and named_panel paths use as
       // the registration key.
       buildComponents(this, attrInfo, modified, provider, preferencesKey, "attribute_display");

       // Optional "insets" list read as top, left, bottom, right, with missing trailing entries
       // set to 0; a list of 4 and 2 gives Insets(4, 2, 0, 0). The insets go into the parent
       // GPanel's constraints, not onto this panel.
       GtValueList insets = attrInfo.
	   getValueListForAttr("insets");
       if (insets != null) {
	   int size = insets.size();
	   int top = (size>0) ? insets.valueAt(0).getIntValue() : 0;
	   int left = (size>1) ? insets.valueAt(1).getIntValue() : 0;
	   int bottom = (size>2) ? insets.valueAt(2).getIntValue() : 0;
	   int right = (size>3) ? insets.valueAt(3).getIntValue() : 0;
	   parent.getConstraints().insets = new Insets(top, left, bottom, right);
       }
   }


    /**
     * Resolves a possibly dotted name one segment per recursion. For "address.city" it looks up
     * "address", requires its type code to be 9, takes the attribute list in its first value, sets
     * dotName[0] to true and resolves "city" there. A trailing dot means the whole name is looked
     * up as is. Returns null when any segment is missing, has another type or has no values.
     */
    protected static GtAttr getAttr(String name, GtAttrList al,
				    boolean[] dotName) {
	int separator = name.indexOf('.');
	if (separator != -1 && separator != name.length() - 1) {
	    String parentName = name.substring(0, separator);
	    GtAttr parent = al.getAttr(parentName);
	    if (parent == null || parent.getType() != 9)
		return null;
	    GtValueList vl = parent.getValueList();
	    if (vl == null)
		return null;
	    GtAttrList pl = vl.valueAt(0).getAttrListValue();
	    dotName[0] = true;
	    return getAttr(name.substring(separator + 1, name.length()),
			   pl, dotName);
	}
	return al.getAttr(name);
    }

    /**
     * Pushes values from the instance into every registered display. Displays whose attribute is
     * absent, and all displays when the instance or its attribute list is null, receive null.
     */
    public void displayObject(GtObject instance) {
	for (String name : attrDisplays.keySet()) {
	    GtAttrDisplay ad = attrDisplays.get(name);
	    GtAttr attr = null;
	    if (instance != null) {
		GtAttrList al = instance.getAttrList();
		if (al != null) {
		    boolean[] dotName = new boolean[1];
		    dotName[0] = false;
		    attr = getAttr(name, al, dotName);
		    // A nested match carries only its last segment as name, so it is rewrapped under the
		    // full dotted name the display was registered with, keeping its type and value list.
		    if (attr != null && dotName[0]) {
			GtAttr tmp = new GtAttr(name, attr.getType());
			tmp.addValueList(attr.getValueList());
			attr = tmp;
		    }
		}
	    }
	    ad.setValue(attr);
	}
    }

    /**
     * Inverse of the static getAttr: stores attr under its dotted path, creating parent attributes
     * that hold an empty GtAttrList when missing. Adding "a.b.c" to an empty list creates "a",
     * then "b" inside it, and adds a copy named "c" inside "b". Only the copy is renamed, so the
     * caller's attr keeps its full name.
     */
    protected static void addAttr(GtAttrList al, GtAttr attr) {
	String name = attr.getName();
	int separator = name.indexOf('.');
	if (separator != -1 && separator != name.length() - 1) {
	    String parentName = name.substring(0, separator);
	    GtAttr parent = al.getAttr(parentName);
	    if (parent == null) {
		parent = new GtAttr(parentName, new GtValue(new GtAttrList()));
		al.addAttr(parent);
	    }
	    // An existing parent with this name is expected to hold an attribute list in its first
	    // value, as the parents created just above do.
	    GtAttrList pl = parent.getValueList().valueAt(0).getAttrListValue();
	    attr = attr.makeCopy();
	    attr.setName(name.substring(separator + 1, name.length()));
	    addAttr(pl, attr);
	} else
	    al.addAttr(attr);
    }

    /**
     * Collects every display's value into obj's attribute list, nesting dotted names through
     * addAttr. A display that throws does not stop the loop: the first exception is kept and, once
     * all other values are gathered, rethrown wrapped with obj attached so the caller still
     * receives the partial result.
     */
    public void getObject(GtObject obj, boolean getReadOnly) {
	if (obj.getAttrList() == null)
	    obj.setAttrList(new GtAttrList());

	Exception cause = null;
	Enumeration e = attrDisplays.elements();
	while (e.hasMoreElements()) {
	    GtAttrDisplay ad = (GtAttrDisplay)e.nextElement();
	    GtAttr attr = null;
	    try {
		attr = ad.getValue(false, getReadOnly);
	    } catch (Exception ex) {
		if (cause == null)
		    cause = ex;
	    }
	    if (attr != null)
		addAttr(obj.getAttrList(), attr);
	}

	// When no display produced a value the empty list is replaced by null.
	if (obj.getAttrList().size() == 0)
	    obj.setAttrList((GtAttrList)null);

	if (cause != null)
	    throw new GtObjectPanel.GetObjectException(cause.getMessage(), cause, obj);
    }

    /**
     * Looks the name up among displays first, then among panels. A display's value is nested
     * through addAttr and the first top-level element is returned, so a dotted name yields its
     * outermost parent wrapping the value. A panel reports its selected tab title, selected radio
     * name or visible card name, wrapped the same way. Returns null when nothing matches or
     * nothing is selected.
     */
    private GtAttr getAttr(String attrname, boolean selectedOnly) {
	GtAttr attr = null;

	GtAttrDisplay ad = attrDisplays.get(attrname);
	if (ad != null) {
	    attr = ad.getValue(selectedOnly, true);
	    if (attr != null) {
		GtAttrList al = new GtAttrList();
		addAttr(al, attr);
		attr = (GtAttr) al.elementAt(0);
	    }
	}

	if (attr == null) {
	    Object panel = panelDisplays.get(attrname);
	    if (panel != null) {
		String value = null;
		if (panel instanceof GTabbedPane) {
		    GTabbedPane pane = (GTabbedPane)panel;
		    int index = pane.getSelectedIndex();
		    if (index >= 0)
			value = pane.getTitleAt(index);
		} else if (panel instanceof GRadioPane) {
		    value = ((GRadioPane)panel).getSelected();
		} else if (panel instanceof JPanel) {
		    JPanel jp = (JPanel) panel;
		    // A card panel has no selection call, so the visible child is found by scanning; each
		    // card is taken to be a JPanel whose name equals its card name, as addCards sets it.
		    if (jp.getLayout() instanceof CardLayout) {
			for (Component comp : jp.getComponents())
			    if (comp.isVisible()) // only one is ever visible
				value = ((JPanel) comp).getName();
		    }
		}

		if (value != null) {
		    attr = new GtAttr(attrname, new GtValue(value));
		    GtAttrList al = new GtAttrList();
		    addAttr(al, attr);
		    attr = (GtAttr) al.elementAt(0);
		}
	    }
	}

        return attr;
    }

    /**
     * Returns full values rather than only the selection; see the private overload for how
     * displays and panels are resolved.
     */
    public GtAttr getAttr(String attrname) {
	return getAttr(attrname, false);
    }

    /**
     * Finds the display by component name with a linear scan and resolves attrname against a list
     * holding only attr. A dotted attrname therefore expects attr to be the outermost parent, as
     * getAttr returns it, and the display receives the nested value renamed to the full dotted
     * name. Only the first match is updated; no match does nothing.
     */
    public void setAttr(String attrname, GtAttr attr) {
	Enumeration e = attrDisplays.elements();
	while (e.hasMoreElements()) {
	    GtAttrDisplay ad = (GtAttrDisplay)e.nextElement();
	    if (!ad.getName().equals(attrname))
		continue;
	    GtAttrList al = new GtAttrList();
	    al.addAttr(attr);
	    boolean[] dotName = new boolean[1];
	    dotName[0] = false;
	    attr = getAttr(attrname, al, dotName);
	    if (attr != null && dotName[0]) {
		GtAttr tmp = new GtAttr(attrname, attr.getType());
		tmp.addValueList(attr.getValueList());
		attr = tmp;
	    }
	    ad.setValue(attr);
	    break;
	}
    }

    /**
     * Tries the display table, then the ornament table; an unknown name gives false, otherwise the
     * result of the component's own focus request.
     */
    public boolean setFocusInWindow(String attrname) {
	GtAttrDisplay ad = attrDisplays.get(attrname);
	if (ad != null)
	    return ad.requestFocusInWindow();

	GtOrnamentDisplay od = ornamentDisplays.get(attrname);
	if (od != null) {
	    return od.requestFocusInWindow();
	}

	return false;
    }

    /**
     * Clear the current selection (if any) for all attributes on the panel.
     */
    @Override
    public void clearSelection() {
	// Displays inside a docking frame are cleared only when that frame is shown in one of this
	// panel's docking panels; displays outside frames are cleared unconditionally.
	Enumeration e = attrDisplays.elements();
	while (e.hasMoreElements()) {
	    GtAttrDisplay ad = (GtAttrDisplay) e.nextElement();
	    DockableFrame frame = (DockableFrame) ad.getClientProperty(DOCKABLE_FRAME);
	    if (frame != null) {
		if (isInVisibleDockableFrame(ad)) { // Only deselect if this panel is visible
		    ad.clearSelection();
		}
	    } else
		ad.clearSelection();
	}
    }

    /**
     * Returns the selected value for a given attribute
     * @param attrname	attribute name
     */
    public GtAttr getSelection(String attrname) {
	// Same lookup as getAttr, but displays report selected values only; panels still report their
	// selected tab, radio choice or card.
	return getAttr(attrname, true);
    }

    /**
     * Sets the callback to be notified when a component has a new value selected.
     * @param selectionCallback callback set.
     */
    public void setSelectionCallback(SelectionCallback selectionCallback) {
	this.selectionCallback = selectionCallback;
    }

    /**
     * Allows to set new selection within an attribute if any
     * @param attrname	attribute name
     * @param attr		values selected
     */
    public void setSelection(String attrname, GtAttr attr) {

	// Matches on the display's component name with a linear scan; only the first matching display
	// receives the selection and unknown names are ignored.
	Enumeration e = attrDisplays.elements();
        while (e.hasMoreElements()) {
	    GtAttrDisplay ad = (GtAttrDisplay)e.nextElement();
	    if (ad.getName().equals(attrname)) {
		ad.setSelection(attr);
		break;
	    }
	}
    }

    /**
     * Add an GtActionListener for the specified component (attrname).
     * If no attrname is specified (null is specified), then the listener
     * is added to all the components that have an underlying GtActionListener
     * (this also adds the listener to any tabbed panes within objects).
     * Note: if the override name "attribute_display" is set, the listener is
     * added on the complete panel (catches all window events, not just action events).
     * This is only used for the top panel.
     *
     * @param 	name	name of component (must match the attribute name)
     * @param 	l		a GtActionListener instance
     */
    public void addGtActionListener(String name, GtActionListener l) {
	// A specific name other than "attribute_display" attaches l only to that display or, failing
	// that, that ornament; unknown names are ignored.
	if (name != null && !name.equals("attribute_display")) {
	    // If not attr_display, do low level event catching
	    GtAttrDisplay ad = attrDisplays.get(name);
	    if (ad != null)
		ad.addGtActionListener(l);
	    else {
		GtOrnamentDisplay od = ornamentDisplays.get(name);
		if (od != null)
		    od.addGtActionListener(l);
	    }

	} else {
	    // l is added to the multicaster at most once per call and only when an event-producing
	    // panel exists; with no such panel, tab, radio and docking events never reach l.
	    boolean addedListener = false;
	    // catch window events on tabbed panes and radio panes
	    for (String panelName : panelDisplays.keySet()) {
		Object panel = panelDisplays.get(panelName);
		if ((panel instanceof GTabbedPane) ||
		    (panel instanceof GRadioPane) ||
		    (panel instanceof GDockingPanel) ||
                    (panel instanceof GSplitPane.GSplitPaneSet)) {
		    if (!addedListener) {
			addedListener = true;
			actionListener = GtAWTEventMulticaster.add(actionListener, l);
		    }
		    // Each panel's current state is replayed immediately so l learns the initial tab and
		    // radio choice; docking panels also send "info_signed_on" and notify their shown
		    // frames. Split pane sets get no initial event.
		    if (panel instanceof GTabbedPane) {
			stateChanged(new ChangeEvent(panel));
		    } else if (panel instanceof GRadioPane) {
			actionPerformed(new ActionEvent(panel, 0, ((GRadioPane)panel).getSelected()));
                    } else if (panel instanceof GDockingPanel) {
                        GtActionEvent event = new GtActionEvent(panel, "info_signed_on", null, null);
                        actionListener.gtActionPerformed(event);
			((GDockingPanel)panel).notifyShownPanels();
		    }
		}
	    }

	    // if name is null, then also add to all the components
	    if (name == null) {
		// Only a null name also attaches l to every display and ornament; "attribute_display"
		// alone stops at panel-level events.
		Enumeration e = attrDisplays.elements();
		while (e.hasMoreElements()) {
		    GtAttrDisplay ad = (GtAttrDisplay)e.nextElement();
		    ad.addGtActionListener(l);
		}

		Enumeration e1 = ornamentDisplays.elements();
		while (e1.hasMoreElements()) {
		    GtOrnamentDisplay od = (GtOrnamentDisplay)e1.nextElement();
		    od.addGtActionListener(l);
		}
	    }
	}

    }

    /**
     * Remove an GtActionListener from the specified component.
     *
     * @param 	name	name of component (must match the attribute name)
     * @param 	l		a GtActionListener instance
     */
    public void removeGtActionListener(String name, GtActionListener l) {
	// "attribute_display" removes l from the panel-level multicaster only; any other name targets
	// one display or ornament. name must not be null.
	if (name.equals("attribute_display")) {
	    if (actionListener != null)
		actionListener = GtAWTEventMulticaster.remove(actionListener, l);
	} else {
	    GtAttrDisplay ad = attrDisplays.get(name);
	    if (ad != null)
		ad.removeGtActionListener(l);
	    else {
		GtOrnamentDisplay od = ornamentDisplays.get(name);
		if (od != null)
		    od.removeGtActionListener(l);
	    }
	}
    }

    /**
     * Remove all of the GtActionListeners from each of the components on
     * this container (like when panel belongs to another window).
     */
    public void removeAllGtActionListeners() {
	GtAttr attr = null;

	// Clears listeners on every display and ornament, then drops the panel-level multicaster so
	// tab, radio, splitter and docking events stop being forwarded until a listener is added
	// again.
	Enumeration e = attrDisplays.elements();
	while (e.hasMoreElements()) {
	    GtAttrDisplay ad = (GtAttrDisplay)e.nextElement();
	    ad.removeAllGtActionListeners();
	}

	Enumeration e1 = ornamentDisplays.elements();
	while (e1.hasMoreElements()) {
	    GtOrnamentDisplay od = (GtOrnamentDisplay)e1.nextElement();
	    od.removeAllGtActionListeners();
	}

	// panel level listeners (tabbed panes, radio panes, ...)
	if (actionListener != null) {
	    GtAWTEventMulticaster.removeAll(actionListener);
	    actionListener = null;
	}
    }

    /**
     * Reads "display_name" from the attribute's meta list and returns early without it. A label in
     * panelLabels takes priority; otherwise a registered JPanel with a TitledBorder gets the new
     * title.
     */
    protected void updateDisplayName(GtAttr attr) {
	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
	GtValue displayName = al.getSingleValueForAttr("display_name");
	if (displayName == null)
	    return;

	GLabel label = panelLabels.get(attr.getName());
	if (label != null) {
	    label.setText(displayName.getStringValue());
	    return;
	}

	Object panel = panelDisplays.get(attr.getName());
	if (panel instanceof JPanel) {
	    Border border = ((JPanel)panel).getBorder();
	    if (border instanceof TitledBorder) {
		TitledBorder tBorder = ((TitledBorder)border);
		if (displayName != null)
		    tBorder.setTitle(displayName.getStringValue());
	    }
	}
    }

    /**
     * Allows to set different states on the components
     * @param attrName	attribute name
     * @param flag		flag state (ie: invisible)
     * @param set		if true, set the flag, if false, clear it.
     */
    public void setFlag(String attrName, String flag, boolean set) {
	// Passes the flag to the display or ornament. For displays an "invisible" flag also hides or
	// shows the matching label so both stay in step; panels are not touched.
	GtAttrDisplay ad = attrDisplays.get(attrName);
	if (ad != null) {
	    ad.setFlag(flag, set);
	    if (flag.equals("invisible")) {
		GLabel label = panelLabels.get(attrName);
		if (label != null)
		    label.setVisible(!set);
	    }
	} else {
	    GtOrnamentDisplay od = ornamentDisplays.get(attrName);
	    if (od != null)
		od.setFlag(flag, set);
	}
    }

    /**
     * Update the meta info related to the attribute in the display component.
     *	@param attr attribute for which meta info is updated
     */
    public void updateMeta(GtAttr attr) {
	// Lookup order is display, then ornament, then panel. For panels only the first matching
	// branch of the chain below runs, so a tabbed pane given both "select" and "visible" only
	// applies the selection.
	updateDisplayName(attr);

	GtAttrDisplay ad = attrDisplays.get(attr.getName());
	if (ad != null) {
	    ad.updateMeta(attr);
	} else {
	    GtOrnamentDisplay od = ornamentDisplays.get(attr.getName());
	    if (od != null) {
		od.updateMeta(attr);
	    } else {
		Object panel = panelDisplays.get(attr.getName());
		if (panel == null)
		    return;

		// handle some panel specific meta info
		GtAttrList al = attr.getValueList().
		    valueAt(0).getAttrListValue();
		// All recognized panel keys are read up front; each branch below uses only those that
		// apply to its panel class.
		GtValue select = al.getSingleValueForAttr("select");
                GtValueList vlDisabled = al.getValueListForAttr("disabled");
                GtValueList vlEnabled = al.getValueListForAttr("enabled");
		GtValue newCards = al.getSingleValueForAttr("add_cards");
		GtValueList deleteCards = al.getValueListForAttr("remove_cards");
                GtValueList flags = al.getValueListForAttr("flags");
                GtValue visible = al.getSingleValueForAttr("visible");
                GtValue show = al.getSingleValueForAttr("show");
                GtValue hide = al.getSingleValueForAttr("hidden");

                // A card panel takes new cards from the nested meta list in "add_cards", whose own
                // "components" and "card_names" describe them exactly as at build time.
                if (newCards != null && panel instanceof Container &&
		    ((Container)panel).getLayout() instanceof CardLayout) {
		    GtAttrList metaInfo = newCards.getAttrListValue();
		    GtValueList vl = metaInfo.getAttr("components").getValueList();

		    addCards((JPanel)panel, (CardLayout)((Container)panel).getLayout(),
			     metaInfo, vl, modified, provider, preferencesKey);
		} else if (deleteCards != null && panel instanceof Container &&
		    ((Container)panel).getLayout() instanceof CardLayout) {
		    removeCards((JPanel)panel,
				(CardLayout)((Container)panel).getLayout(),
				deleteCards);
		} else if (panel instanceof GTabbedPane &&
		    (select != null || vlDisabled != null)) {

		    // Walks every tab: the title equal to "select" becomes selected and titles listed in
		    // "disabled" are disabled; tabs are never re-enabled here.
		    GTabbedPane tpane = (GTabbedPane)panel;
		    for (int i=0; i<tpane.getTabCount(); i++) {
			String tabName = tpane.getTitleAt(i);
			if (select != null &&
			    tabName.equals(select.getStringValue())) {
			    tpane.setSelectedIndex(i);
			}
			if (vlDisabled != null) {
			    for (int j=0; j<vlDisabled.size(); j++) {
				if (vlDisabled.valueAt(j).getStringValue().equals(tabName))
				    tpane.setEnabledAt(i, false);
			    }

			}
		    }
                } else if (select != null && panel instanceof Container &&
                    ((Container)panel).getLayout() instanceof CardLayout) {

                    // Shows the named card and clears the search index because the set of showing
                    // displays changes.
                    Container cont = (Container)panel;
                    CardLayout cl = (CardLayout)cont.getLayout();
                    cl.show(cont, select.getStringValue());
		    clearSearchIndex();
		} else if (select != null && panel instanceof GRadioPane) {
		    ((GRadioPane)panel).select(select.getStringValue());
		} else if (vlDisabled != null && panel instanceof GRadioPane) {
		    for (GtValue val : vlDisabled)
			((GRadioPane)panel).disable(val.getStringValue());
		} else if (vlEnabled != null && panel instanceof GRadioPane) {
		    for (GtValue val : vlEnabled)
			((GRadioPane)panel).enable(val.getStringValue());
                } else if (flags != null && panel instanceof GRadioPane) {
                    // Only the first "flags" entry is read: "disabled" in any letter case disables
                    // the radio pane's container, any other value enables it.
                    boolean enabled = true;
                    String flag = flags.valueAt(0).getStringValue();
                    if (flag.equalsIgnoreCase("disabled"))
                        enabled = false;
                    ((GRadioPane)panel).disableContainer((GRadioPane)panel, enabled);
		} else if ((show != null || hide != null) && panel instanceof GRadioPane) {
		    if (show != null)
			((GRadioPane)panel).show(show.getStringValue()); // chooser button
		    if (hide != null)
			((GRadioPane)panel).hide(hide.getStringValue()); // chooser button
                } else if (panel instanceof GSplitPane.GSplitPaneSet) {
                    // Reads "divider_location" and applies it to the split pane set as a whole.
                    GtValue position = al.getSingleValueForAttr("divider_location");
                    GSplitPane.GSplitPaneSet splitpanes = (GSplitPane.GSplitPaneSet)panel;
		    splitpanes.setDividerLocation(position.getIntValue());
                } else if (panel instanceof GDockingPanel) {
                    // For docking panels "show" takes precedence: the named frame is shown,
                    // otherwise the frame named in "hidden" is hidden.
                    if (show != null) {
			((GDockingPanel)panel).showHidePanel(show.getStringValue(), true);
		    }
                    else
			((GDockingPanel)panel).showHidePanel(hide.getStringValue(), false);
                } else if (visible != null && panel instanceof Container) {
                    // Plain containers only react to "visible"; the search index is cleared since
                    // the showing displays change.
                    Container cont = (Container)panel;
                    cont.setVisible(visible.getBooleanValue());
		    clearSearchIndex();
		}
		// Runs regardless of the chain: a GPanel whose first "disabled" value has type code 5 is
		// enabled when that value is false and disabled when it is true.
		if (vlDisabled != null && panel instanceof GPanel) {
		    GtValue value = vlDisabled.valueAt(0);
		    if (value != null && value.getType() == 5) {
			boolean enable = vlDisabled.valueAt(0).getBooleanValue() == false;
			((GPanel)panel).setEnabled(enable);
		    }
		}
	    }
	}
    }


    /**
     * Creates the widget for one meta entry, choosing in order: "control" gives an attribute
     * display, "ornament" gives an ornament, a "components" value gives a nested panel built
     * recursively, and anything else gives null. Displays and ornaments are loaded by class name
     * through reflection and registered under the attribute name, so a later entry with the same
     * name replaces the earlier one in the table. Loading and instantiation errors propagate to
     * the caller.
     */
    private Component getComponent(GtAttr attr, ModifiedListener modified,
				   ServiceProvider provider, String preferencesKey)
	throws Exception {
	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

	// Default package for control and ornament classes; "custom_package" replaces it entirely.
	String compPackage = "COM.ralvarex.gwt.gtpanel.components.";
	GtValue pkg = al.getSingleValueForAttr("custom_package");
	if (pkg != null)
	    compPackage = pkg.getStringValue();

	// Check for regular components
	GtValue control = al.getSingleValueForAttr("control");
	if (control != null) {
	    GtAttrDisplay ad = null;
	    // The class name is package + control + "GtAttrDisplay". For example, control "Text" loads
	    // COM.ralvarex.gwt.gtpanel.components.TextGtAttrDisplay, so a custom_package must end with a
	    // dot. The class needs a public no-argument constructor.
	    Class cl = Class.forName(compPackage + control.getStringValue() + "GtAttrDisplay");
	    // Class.newInstance needs an accessible no-argument constructor; initialize must run
	    // before the display is registered or shown.
	    ad = (GtAttrDisplay)cl.newInstance();
	    ad.initialize(attr, modified, provider, preferencesKey);
	    attrDisplays.put(attr.getName(), ad);
	    // Searchable displays report user selections back here so curSearchIndex follows the
	    // picked display, letting the next findNext or findPrevious continue from it, before the
	    // outer selectionCallback is told.
	    if (ad instanceof GtSearchable) {
		((GtSearchable) ad).setSelectionCallback(new SelectionCallback() {
		    public void itemSelected(String name) {
			for (int i = 0; i < attrSearchList.size(); i++) {
			    GtAttrDisplay comp = attrSearchList.get(i);
			    if (comp.getName().equals(name))
				curSearchIndex = i;
			}
			if (selectionCallback != null)
			    selectionCallback.itemSelected(name);
		    }
		});
	    }
	    return ad;
	}

	// Check for ornaments
	GtValue ornament = al.getSingleValueForAttr("ornament");
	if (ornament != null) {
	    GtOrnamentDisplay orn = null;
	    // Ornament classes follow the same rule with the suffix "GtOrnamentDisplay" and are
	    // initialized with the attribute alone.
	    Class cl = Class.forName(compPackage + ornament.getStringValue() + "GtOrnamentDisplay");
	    orn = (GtOrnamentDisplay)cl.newInstance();
	    orn.initialize(attr);
	    ornamentDisplays.put(attr.getName(), orn);
	    return orn;
	}

	// Check for panels (tabbed, layouts etc)
	GtValue components = al.
	    getSingleValueForAttr("components");
	if (components == null)
	    return null;

	JPanel panel = null;
	// A "background_image" gives an image panel instead of a plain one; either way the panel is
	// named after the attribute.
	GtValue val = al.getSingleValueForAttr("background_image");
	if (val != null)
	    panel = new GImagePanel(val.getStringValue(), -5, 0);
	else
	    panel = buildAPanel(false);
	panel.setName(attr.getName());

	// Check for group boxes for panels
	GtValue labelType = al.getSingleValueForAttr("label_type");
        // Group box styles get a titled border from display_name, falling back to the attribute
        // name, and the panel is registered so updateDisplayName can later change the title.
        if (labelType != null) {
            String lType = labelType.getStringValue();
            if (lType.equals("group_box") || lType.equals("group_box_extend")) {
                GtValue displayName = al.getSingleValueForAttr("display_name");
                String name;
                if (displayName != null)
                    name = displayName.getStringValue();
                else
                    name = attr.getName();
                panel.setBorder(BorderFactory.createTitledBorder(name));
                panelDisplays.put(attr.getName(), panel);
            }
        }

	// Recursion: the nested meta list may itself choose a table, a panel_type or a layout, with
	// the attribute name as its panel name.
	buildComponents(panel, al, modified, provider, preferencesKey, attr.getName());
	return panel;
    }

    /**
     * Debug helper that prints one GridBagConstraints on a padded line; fill or anchor codes it
     * does not list print as NONE or CENTER.
     */
    public static void printConstraints(String name, GridBagConstraints c) {
	String fill;
	switch(c.fill) {
	case GridBagConstraints.BOTH:
	    fill = "BOTH"; break;
	case GridBagConstraints.HORIZONTAL:
	    fill = "HORIZONTAL"; break;
	case GridBagConstraints.VERTICAL:
	    fill = "VERTICAL"; break;
	case GridBagConstraints.NONE:
	default:
	    fill = "NONE"; break;
	}
	String anchor;
	switch (c.anchor) {
	case GridBagConstraints.NORTH:
	    anchor = "NORTH"; break;
	case GridBagConstraints.NORTHEAST:
	    anchor = "NORTHEAST"; break;
	case GridBagConstraints.EAST:
	    anchor = "EAST"; break;
	case GridBagConstraints.SOUTHEAST:
	    anchor = "SOUTHEAST"; break;
	case GridBagConstraints.SOUTH:
	    anchor = "SOUTH"; break;
	case GridBagConstraints.SOUTHWEST:
	    anchor = "SOUTHWEST"; break;
	case GridBagConstraints.WEST:
	    anchor = "WEST"; break;
	case GridBagConstraints.NORTHWEST:
	    anchor = "NORTHWEST"; break;
	case GridBagConstraints.CENTER:
	default:
	    anchor = "CENTER"; break;
	}

	// Pads the name with spaces to 22 characters so the columns line up; longer names are printed
	// unchanged.
	StringBuffer justifiedName = new StringBuffer(name);
	for (int i=name.length(); i<22; i++)
	    justifiedName.append(' ');

	Debug.println(0, justifiedName +
		      "   X=" + c.gridx +
		      "   Y=" + c.gridy +
		      "   W=" + c.gridwidth +
		      "   H=" + c.gridheight +
		      "   WX=" + c.weightx +
		      "   WY=" + c.weighty + "\n\t\t\t" +
		      "   INS=" + c.insets.top + "," +
		      c.insets.left + "," +
		      c.insets.bottom + "," +
		      c.insets.right + ";" +
		      "   IPX=" + c.ipadx +
		      "   IPY=" + c.ipady +
		      "   A=" + anchor +
		      "   F=" + fill +
		      "");
    }

    /**
     * Taken an GtAttrList and build the components out of it ie: build
     * all the components specified in 'components' and use the
     * 'layout' info to set the layout manager
     * @param currentContainer container where components must be dropped
     * @param metaInfo The list of attributes associated with this
     *                         current panel.
     * @param	modified	modified listener to use
     * @param	provider	service provider use to get prefs
     * @param	preferencesKey current server preferences key
     */
    private void buildComponents(Container currentContainer,
				 GtAttrList metaInfo,
				 ModifiedListener modified,
				 ServiceProvider provider, String preferencesKey,
				 String panelName) {
	// Dispatch order: "table_display" wins over "panel_type", which wins over "layout". Without a
	// layout the components go into a grid-bag layout; layout type "grid" or "forms" selects the
	// other builders, and any other or missing type throws IllegalStateException. Only the layout
	// path applies "background_color".
	GtValue layout = metaInfo.getSingleValueForAttr("layout");
	GtAttr table = metaInfo.getAttr("table_display");
	GtValue panelType = metaInfo.getSingleValueForAttr("panel_type");

	if (table != null) {
	    buildComponentsForTable(currentContainer, metaInfo, modified,
				    provider, preferencesKey);
	} else if (panelType != null) {
	    buildComponentsForPanelType(currentContainer, metaInfo, modified,
					provider, preferencesKey, panelType.getStringValue(),
					panelName);
	} else {
	    // Use a normal layout manager
	    GtAttr components = metaInfo.getAttr("components");
	    if (components == null)
		throw new RuntimeException("Missing components attr");
	    GtAttrList componentList =
		components.getValueList().valueAt(0).getAttrListValue();

	    if (layout == null)
		buildComponentsUsingGridBag(currentContainer,
					    componentList, modified,
					    provider, preferencesKey);
	    else {
		GtAttrList al = layout.getAttrListValue();
		GtValue type = al.getSingleValueForAttr("type");
		String typeStr = null;
		if (type != null)
		    typeStr = type.getStringValue();

		if ("grid".equals(typeStr)) {
		    buildComponentsUsingGrid(currentContainer, componentList, modified,
					     provider, preferencesKey, al);
		} else if ("forms".equals(typeStr)) {
		    buildComponentsUsingForms(currentContainer, componentList, modified,
					      provider, preferencesKey, al);

		    // handle "named panel" in FormLayout layout to setup
		    // listeners for this "manual" types of panel.
		    GtAttr flags = metaInfo.getAttr("flags");
		    // A forms panel flagged "named_panel" is registered under the panel name so updateMeta
		    // can reach it, for example to change its visibility.
		    if (flags != null && flags.getValueList() != null &&
			flags.getValueList().contains(new GtValue("named_panel"))) {
			panelDisplays.put(panelName, currentContainer);
		    }
		} else {
		    throw new IllegalStateException();
		}
	    }

	    // Set background color of the container
	    GtValueList rgb = metaInfo.getValueListForAttr("background_color");
	    // Exactly three values are needed, read as red, green and blue; lists of any other size
	    // are ignored.
	    if (rgb != null && rgb.size() == 3) {
		int red = rgb.valueAt(0).getIntValue();
		int green = rgb.valueAt(1).getIntValue();
		int blue = rgb.valueAt(2).getIntValue();
		currentContainer.setBackground(new Color(red, green, blue));
	    }
	}
    }

    /**
     * The "table_display" meta list is copied and given a copy of this level's "components", so
     * the display built from it sees both its own settings and the column components. It fills the
     * container in one grid-bag cell with weight 1 in both directions.
     */
    private void buildComponentsForTable(Container currentContainer,
					 GtAttrList metaInfo,
					 ModifiedListener modified,
					 ServiceProvider provider, String preferencesKey) {
	GtAttr components = metaInfo.getAttr("components");
	if (components == null)
	    throw new RuntimeException("Missing components attr");
	GtAttr table = metaInfo.getAttr("table_display");

	// Create a fake GtAttr to pass to getComponent so that
	// the table can hold more data about its components (components and headers)
	GtValueList componentList = components.getValueList();
	GtAttrList al = table.getValueList().valueAt(0).getAttrListValue().makeCopy();

	GtAttr newComp = new GtAttr("components", 9);
	newComp.addValueList(componentList.makeCopy(newComp));
	al.addAttr(newComp);


	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;

	currentContainer.setLayout(gridbag);

	// The synthetic attribute is named "table_display", which becomes its key in attrDisplays. A
	// build failure is logged and leaves the container empty.
	try {
	    Component component = getComponent(new GtAttr("table_display", new GtValue(al)),
					       modified, provider, preferencesKey);
	    gridbag.setConstraints(component, c);
	    currentContainer.add(component);
	} catch (Exception e) {
	    Debug.println(e);
	}
    }

    /**
     * Builds one composite widget for the panel_type ("tabbed", "split_pane", "radio_pane",
     * "docking_pane", anything else gives cards) and places it in a single grid-bag cell using
     * this level's fill and anchor. Each entry of "components" is one tab, split section, radio
     * choice, docking frame or card, matched by index with name lists read below, so those lists
     * need an entry per component. The widget is registered in panelDisplays under panelName.
     */
    private void buildComponentsForPanelType(Container currentContainer,
					     GtAttrList metaInfo,
					     ModifiedListener modified,
					     ServiceProvider provider,
					     String preferencesKey,
					     String panelType,
					     String panelName) {
	GtAttr components = metaInfo.getAttr("components");
	if (components == null)
	    throw new RuntimeException("Missing components attr");

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();

	c.gridx = 0;
	c.gridy = 0;
	// getFillValue is given the container here, so for a plain container only the "fill" value in
	// metaInfo matters.
	c.fill = getFillValue(metaInfo, currentContainer);
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.insets = Util.emptyInsets;
	c.anchor = getAnchorValue(metaInfo);

	currentContainer.setLayout(gridbag);

	GtValueList vl = components.getValueList();

	if (panelType.equals("tabbed")) {
	    final GTabbedPane pane = new GTabbedPane();
	    pane.setName(panelName);
            GtValueList flags = metaInfo.getValueListForAttr("flags");
            if (flags != null &&
                flags.contains(new GtValue("NEW_LOOK_AND_FEEL_TAB")))
                pane.setUI(new GTabbedPaneUI());
	    // Wait until the pane has a window ancestor
	    // before applying the layout properties
	    pane.addHierarchyListener(new HierarchyListener() {
		    public void hierarchyChanged(HierarchyEvent e) {
			Component c = (Component)e.getSource();
			if (c != null) {
			    Window w = SwingUtilities.getWindowAncestor(c);
			    if (w != null) {
				if (w instanceof Frame) {
				    // No content border when shown in a frame
				    pane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
				    pane.revalidate();
				}
				pane.removeHierarchyListener(this);
			    }
			}
		    }
		});
	    // This panel receives tab changes, forwarded as "tabChange", and focus events, used to
	    // pass focus on after a tab change.
	    pane.addChangeListener(this);
	    pane.addFocusListener(this);

	    GtValueList names = metaInfo.getValueListForAttr("tab_names");
	    GtValue sVal = metaInfo.getSingleValueForAttr("select");
            GtValueList vlDisabled = metaInfo.getValueListForAttr("disabled");
            GtValue visible = metaInfo.getSingleValueForAttr("visible");
	    String selected = null;
	    if (sVal != null)
		selected = sVal.getStringValue();

	    GtValueList tabIcons = metaInfo.getValueListForAttr("icon_domain");

	    for (int i=0; i<vl.size(); i++) {
		GtAttrList componentList =
		    vl.valueAt(i).getAttrListValue();
		Component comp = null;
		// Titles come from "tab_names" by index. A tab with a single entry shows that entry's own
		// widget; several entries are laid out together in a new grid-bag panel named after the
		// tab.
		String tabName = names.valueAt(i).getStringValue();
		if (componentList.size() == 1) {
		    try {
			comp = getComponent((GtAttr)componentList.elementAt(0),
					    modified, provider,
					    preferencesKey);
		    } catch (Exception e) {
			Debug.println(e);
		    }
		} else {
		    comp = buildAPanel(false);
		    comp.setName(tabName);
		    buildComponentsUsingGridBag((Container)comp,
						componentList, modified,
						provider, preferencesKey);
		}

		// Icons in "icon_domain" are matched by index and loaded relative to this class; a missing
		// image falls back to a tab without icon.
		if (tabIcons != null) {
		    ImageIcon icon = Util.getImageIcon(GtAttrListPanel.class,
						       ((GtValue)tabIcons.get(i)).getStringValue());
		    if (icon != null)
			pane.addTab(tabName, icon, comp);
		    else
			pane.addTab(tabName, comp);
		} else
		    pane.addTab(tabName, comp);

		// Selection and disabling are applied by title while each tab is added.
		if (selected != null && selected.equals(tabName))
		    pane.setSelectedIndex(i);
                if (vlDisabled != null) {
                    for (int j=0; j<vlDisabled.size(); j++) {
                        if (vlDisabled.valueAt(j).getStringValue().equals(tabName))
                            pane.setEnabledAt(i, false);
                    }
                }
	    }
	    gridbag.setConstraints(pane, c);
	    currentContainer.add(pane);
	    panelDisplays.put(panelName, pane);
            if (visible != null)
                pane.setVisible(visible.getBooleanValue());
	} else if (panelType.equals("split_pane")) {
	    // Orientation defaults to horizontal; only the string "vertical" changes it.
	    int orientation = JSplitPane.HORIZONTAL_SPLIT;
	    GtValue tmp = metaInfo.getSingleValueForAttr("orientation");
            GtValue visible = metaInfo.getSingleValueForAttr("visible");
	    if (tmp != null)
                orientation = tmp.getStringValue().equals("vertical") ?
		    JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;

	    // Fires for property changes on every pane in the set. With a preferences key it saves all
	    // divider positions as "widths" under the set's name, which the build below reads back
	    // next time; only "dividerLocation" changes are also sent as "splitterChanged" with the
	    // first divider position. Without a preferences key nothing is saved or sent.
	    PropertyChangeListener propChange = new PropertyChangeListener() {
            // save the divider locations as a user preference
                public void propertyChange(PropertyChangeEvent evt) {

		    if (GtAttrListPanel.this.preferencesKey == null)
			return;
		    GtAttr attr = new GtAttr("widths", 1);
		    GSplitPane.GSplitPaneSet sp = ((GSplitPane)evt.getSource()).getParentSet();

                for (int i=0; i<sp.getPaneCount(); i++) {
                        int loc = sp.getDividerLocation(i);
                        attr.addValue(new GtValue(loc));
                    }
                    GtAttrList al = new GtAttrList();
                    al.addAttr(attr);

                    Util.saveNestedUserPreference(GtAttrListPanel.this.provider,
                            GtAttrListPanel.this.preferencesKey, sp.getName(), al);

		    if (actionListener != null && evt.getPropertyName().equals("dividerLocation")) {
			GtActionEvent event = new GtActionEvent(this, "splitterChanged", sp.getName(), sp.getDividerLocation(0));
			actionListener.gtActionPerformed(event);
		    }

                }
            };

	    // Sized to the number of component entries; each section is a panel from the set, named
	    // panelName plus its index and filled with grid-bag.
	    GSplitPane.GSplitPaneSet splitpanes = new GSplitPane.GSplitPaneSet(orientation, vl.size());
	    splitpanes.setName(panelName);
            splitpanes.addPropertyChangeListenerToAll(propChange);

            // Saved user widths take priority over the meta "divider_location" list; positions
            // beyond the pane count or the list length are skipped.
            GtAttrList al = Util.getNestedUserPreference(provider, preferencesKey, panelName);
            GtValueList widths = null;
            if (al != null)
                widths = al.getValueListForAttr("widths");
            else
                widths = metaInfo.getValueListForAttr("divider_location");
	    for (int i=0; i<vl.size(); i++) {
		GtAttrList componentList =
		    vl.valueAt(i).getAttrListValue();
	        JPanel panel = splitpanes.getPanelAt(i);
                panel.setName(panelName + i);
		buildComponentsUsingGridBag(panel, componentList, modified,
					    provider, preferencesKey);
                if (widths != null && i < splitpanes.getPaneCount() && i < widths.size()){
		    splitpanes.setDividerLocation(widths.valueAt(i).getIntValue(), i);
		}
	    }
	    gridbag.setConstraints(splitpanes, c);
	    currentContainer.add(splitpanes);
	    panelDisplays.put(panelName, splitpanes);
            if (visible != null)
                splitpanes.setVisible(visible.getBooleanValue());
	} else if (panelType.equals("radio_pane")) {
	    // auto_disable stays true unless set to "no". pane_type defaults to 1, becomes 0 for
	    // vertical "no" and 2 for "right"; other values keep 1.
	    boolean autoDisable = true;
	    int pane_type = 1;
	    GtValue labelType = metaInfo.getSingleValueForAttr("label_type");
	    GtValue val = metaInfo.getSingleValueForAttr("auto_disable");
	    if (val != null && val.getStringValue().equals("no"))
		autoDisable = false;
	    val = metaInfo.getSingleValueForAttr("vertical");
	    if (val != null) {
		if (val.getStringValue().equals("no"))
		    pane_type = 0;
		if (val.getStringValue().equals("right"))
		    pane_type = 2;
	    }

	    GRadioPane pane = new GRadioPane(autoDisable, pane_type);
	    pane.setName(panelName);
	    pane.addActionListener(this);

	    GtValueList names = metaInfo.getValueListForAttr("radio_names");
	    GtValueList anchors = metaInfo.getValueListForAttr("radio_anchor");
	    GtValueList fills = metaInfo.getValueListForAttr("radio_fill");
	    GtValue sVal = metaInfo.getSingleValueForAttr("select");
	    GtValue visible = metaInfo.getSingleValueForAttr("visible");
	    String selected = null;
	    if (sVal != null)
		selected = sVal.getStringValue();

	    for (int i=0; i<vl.size(); i++) {
		GtAttrList componentList =
		    vl.valueAt(i).getAttrListValue();
		Component comp = null;
		// Names come from "radio_names" by index. Several entries make a grid-bag GPanel; a single
		// entry with neither control nor ornament is built through buildComponents with the entry
		// list as meta info; a single control or ornament uses its own widget; an empty entry
		// leaves comp null.
		String radioName = names.valueAt(i).getStringValue();
		if (componentList.size() > 1) {
		    comp = new GPanel(false);
		    comp.setName(radioName);
		    buildComponentsUsingGridBag((Container)comp, componentList, modified,
						provider, preferencesKey);
		} else if (componentList.size() == 1) {
		    GtAttr attr = (GtAttr) componentList.elementAt(0);
		    GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		    if (al.findAttr("control") == null &&
			al.findAttr("ornament") == null) {
			// Must be section
			comp = buildAPanel(false);
			comp.setName(radioName);
			buildComponents((JPanel) comp, componentList, modified,
					provider, preferencesKey, radioName);
		    } else {
			try {
			    comp = getComponent(attr, modified, provider, preferencesKey);
			} catch (Exception e) {
			    Debug.println(e);
			}
		    }
		}
		// Per-choice anchor from "radio_anchor": center, north or west; a missing entry or any
		// other value gives CENTER.
		int anchor = GridBagConstraints.CENTER;
		if (anchors != null && i<anchors.size()) {
		    String aVal = anchors.valueAt(i).getStringValue();
		    if (aVal.equals("center"))
			anchor = GridBagConstraints.CENTER;
		    else if (aVal.equals("north"))
			anchor = GridBagConstraints.NORTH;
		    else if (aVal.equals("west"))
			anchor = GridBagConstraints.WEST;
		}

		// Per-choice fill from "radio_fill"; a missing entry or an unknown value gives BOTH.
		int fill = GridBagConstraints.BOTH;
		if (fills != null && i<fills.size()) {
		    String aVal = fills.valueAt(i).getStringValue();
		    if (aVal.equals("both"))
			fill = GridBagConstraints.BOTH;
		    else if (aVal.equals("none"))
			fill = GridBagConstraints.NONE;
		    else if (aVal.equals("horizontal"))
			fill = GridBagConstraints.HORIZONTAL;
		    else if (aVal.equals("vertical"))
			fill = GridBagConstraints.VERTICAL;
		}

		pane.addRadio(comp, radioName, anchor, fill);
		// With no "select", the first choice becomes the one selected once all choices are added.
		if (selected == null && i==0)
		    selected = radioName;
	    }

	    // Group box styles put 3 pixels above and below and 6 at the sides of the radio pane
	    // instead of the empty insets.
	    if (labelType != null) {
		String lType = labelType.getStringValue();
		if (lType.equals("group_box") || lType.equals("group_box_extend")) {
		    // Leave some room around the group box
		    c.insets = new Insets(3, 6, 3, 6);
		}
	    }
	    gridbag.setConstraints(pane, c);
	    currentContainer.add(pane);
	    panelDisplays.put(panelName, pane);
	    // Selection is applied after the pane is added and registered; then a single "disabled"
	    // choice name and a "disabled" flag for the whole container are applied.
	    pane.select(selected);

	    val = metaInfo.getSingleValueForAttr("disabled");
	    if (val != null) {
		pane.disable(val.getStringValue());
	    }
            GtValue flags = metaInfo.getSingleValueForAttr("flags");
            if (flags != null &&
                flags.getStringValue().equals("disabled"))
                pane.disableContainer(pane, false);
	    if (visible != null)
                pane.setVisible(visible.getBooleanValue());
        } else if (panelType.equals("docking_pane")) {

            // Each component entry becomes one dockable frame whose key, title, mode and index
            // come from the docking_* lists at the same index, so each list needs an entry per
            // component.
            GDockingPanel dock = new GDockingPanel(panelName, provider, preferencesKey, new DockingListener());

	    GtValueList keys = metaInfo.getValueListForAttr("docking_keys");
            GtValueList titles = metaInfo.getValueListForAttr("docking_titles");
            GtValueList modes = metaInfo.getValueListForAttr("docking_modes");
            GtValueList indexes = metaInfo.getValueListForAttr("docking_indexes");
	    String firstFrame = null;
	    if (vl != null) {
		for (int i=0; i<vl.size(); i++) {
		    GtAttrList componentList =
			vl.valueAt(i).getAttrListValue();
		    JComponent comp = null;
		    String title = titles.valueAt(i).getStringValue();
                    String key = keys.valueAt(i).getStringValue();
                    int mode = modes.valueAt(i).getIntValue();
                    int index = indexes.valueAt(i).getIntValue();

		    if (componentList.size() == 1) {
			try {
			    comp = (JComponent)getComponent((GtAttr)componentList.elementAt(0),
						     modified, provider, preferencesKey);
			} catch (Exception e) {
			    Debug.println(e);
			}
		    } else {
			comp = new GPanel(false);
                        comp.setName(key);
			buildComponentsUsingGridBag((Container)comp, componentList, modified,
						    provider, preferencesKey);
		    }
                    // Each frame's content records its frame under DOCKABLE_FRAME, which selection
                    // clearing and search use later to check the frame's visibility; provider is
                    // required here for its current server.
                    DockableFrame frame = dock.addFrame(key, provider.getCurrentServer(), title, comp, mode, index);
                    comp.putClientProperty(DOCKABLE_FRAME, frame);
                    if (firstFrame == null)
                        firstFrame = key;
                }
	    }

	    // Frames are loaded only after all are added; then the frame from the first component
	    // entry is selected.
	    dock.loadFrames();
	    gridbag.setConstraints(dock, c);
	    currentContainer.add(dock);
            panelDisplays.put(panelName, dock);
            if (firstFrame != null)
                dock.selectFrame(firstFrame);

	} else {
	    // use cards
	    JPanel cards = buildAPanel(false);
	    cards.setName(panelName);
	    CardLayout cl = new CardLayout(0, 0);
	    cards.setLayout(cl);
	    addCards(cards, cl, metaInfo, vl, modified, provider, preferencesKey);
	    gridbag.setConstraints(cards, c);
	    currentContainer.add(cards);
	    panelDisplays.put(panelName, cards);
            GtValue visible = metaInfo.getSingleValueForAttr("visible");
            if (visible != null)
                cards.setVisible(visible.getBooleanValue());
	}
    }

    /**
     * Each entry of componentList becomes a grid-bag panel added under the card name at the same
     * index in "card_names"; that name is also set on the panel so getAttr can report the visible
     * card. Used both at build time and for updateMeta's "add_cards".
     */
    private void addCards(JPanel cards,
			  CardLayout cl,
			  GtAttrList metaInfo,
			  GtValueList componentList,
			  ModifiedListener modified,
			  ServiceProvider provider, String preferencesKey) {
	GtValueList names = metaInfo.getValueListForAttr("card_names");
	GtValue sVal = metaInfo.getSingleValueForAttr("select");

	for (int i=0; i<componentList.size(); i++) {
	    GtAttrList comp = componentList.valueAt(i).getAttrListValue();
	    JPanel panel =  buildAPanel(false);
	    panel.setName(names.valueAt(i).getStringValue());
	    buildComponentsUsingGridBag(panel, comp, modified,
					provider, preferencesKey);
	    cards.add(panel, names.valueAt(i).getStringValue());
	}

	// Without "select" the visible card is left as the card layout has it.
	if (sVal != null)
	    cl.show(cards, sVal.getStringValue());
    }

    /**
     * For each name, reads the card layout's private "vector" of entries and each entry's private
     * "name" and "comp" fields to find the matching component, then calls removeLayoutComponent
     * for the first match. Names with no card are skipped; any reflection failure is logged and
     * ends the whole removal.
     */
    private void removeCards(JPanel cards,
			     CardLayout cl,
			     GtValueList names) {
	// Reflection is used to reach the private card list
	// inside the card layout manager
	try {
	    Field f = cl.getClass().getDeclaredField("vector");
	    f.setAccessible(true);
	    Vector clist = (Vector)f.get(cl);

	    for (int i=0; i<names.size(); i++) {
		String name = names.valueAt(i).getStringValue();
		for (int j=0; j<clist.size(); j++) {
		    Object crd = clist.elementAt(j);
		    f = crd.getClass().getDeclaredField("name");
		    f.setAccessible(true);
		    String cname = (String)(f.get(crd));
		    f = crd.getClass().getDeclaredField("comp");
		    f.setAccessible(true);
		    Component comp = (Component)(f.get(crd));
		    if (name.equals(cname)) {
			cl.removeLayoutComponent(comp);
			break;
		    }
		}
	    }
	} catch (Exception ex) {
	    Debug.println(ex);
	}
    }

    /**
     * Lays entries out with GridLayout(height rows, width columns); a missing width or height
     * becomes 0, leaving that dimension to follow from the component count, and gaps default to 5.
     * Entries are added in list order, those without a widget are skipped and no labels are made.
     * Any exception is logged and stops the rest.
     */
    private void buildComponentsUsingGrid(Container currentContainer,
					  GtAttrList componentList,
					  ModifiedListener modified,
					  ServiceProvider provider,
					  String preferencesKey,
					  GtAttrList layout) {
	try {
	    GtValue width = layout.getSingleValueForAttr("width");
	    GtValue height = layout.getSingleValueForAttr("height");
	    GtValue hGap = layout.getSingleValueForAttr("hgap");
	    GtValue vGap = layout.getSingleValueForAttr("vgap");

	    int w = (width != null) ? width.getIntValue() : 0;
	    int h = (height != null) ? height.getIntValue() : 0;
	    int hg = (hGap != null) ? hGap.getIntValue() : 5;
	    int vg = (vGap != null) ? vGap.getIntValue() : 5;

	    GridLayout grid = new GridLayout(h, w, hg, vg);
	    currentContainer.setLayout(grid);

	    for (int i=0; i<componentList.size(); i++) {
		GtAttr attr = (GtAttr)componentList.elementAt(i);
		attr.getValueList().valueAt(0).getAttrListValue();
		Component component = getComponent(attr, modified, provider, preferencesKey);
                if (component != null)
                    currentContainer.add(component);
	    }
	} catch (Exception e) {
	    Debug.println(e);
	}
    }

    /**
     * useGridbag is passed to GPanel; it has no effect when the debug flag returns a
     * FormDebugPanel.
     */
    private JPanel buildAPanel(boolean useGridbag) {
	if (FORM_DEBUG_PANEL)
	    return new FormDebugPanel();
	else
	    return new GPanel(useGridbag);

    }

    /**
     * Builds a FormLayout from "column_spec" and "row_spec" and places each entry at its
     * "cell_constraints"; entries without constraints or without a widget are skipped. Attribute
     * displays with "label_cell_constraints" also get a label there, named from display_name or
     * the last dotted segment and followed by a colon.
     */
    private void buildComponentsUsingForms(Container currentContainer,
					   GtAttrList componentList,
					   ModifiedListener modified,
					   ServiceProvider provider,
					   String preferencesKey,
					   GtAttrList layout) {
	try {
	    String columnSpec = null;
	    String rowSpec = null;
	    String columnGroups = null;
	    String rowGroups = null;

	    GtValue val = layout.getSingleValueForAttr("column_spec");
	    if (val != null)
		columnSpec = val.getStringValue();

	    val = layout.getSingleValueForAttr("row_spec");
	    if (val != null)
		rowSpec = val.getStringValue();

	    val = layout.getSingleValueForAttr("column_groups");
	    if (val != null)
		columnGroups = val.getStringValue();

	    val = layout.getSingleValueForAttr("row_groups");
	    if (val != null)
		rowGroups = val.getStringValue();

	    // Any exception while parsing specs, groups or constraints is caught below and logged,
	    // which stops placing the remaining entries.
	    FormLayout formLayout = new FormLayout(columnSpec, rowSpec);
	    currentContainer.setLayout(formLayout);

	    // Groups use the brace format read by parseIntArray; FormLayout gives the grouped columns
	    // or rows equal size.
	    if (columnGroups != null)
		formLayout.setColumnGroups(parseIntArray(columnGroups));
	    if (rowGroups != null)
		formLayout.setRowGroups(parseIntArray(rowGroups));

	    for (int i=0; i<componentList.size(); i++) {
		GtAttr attr = (GtAttr)componentList.elementAt(i);
		GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

		GtValue displayName = al.getSingleValueForAttr("display_name");
		GtValue cellConstraints = al.getSingleValueForAttr("cell_constraints");
		GtValue labelCellConstraints = al.getSingleValueForAttr("label_cell_constraints");
		GtValue labelBorder = al.getSingleValueForAttr("label_border");

		Component component = getComponent(attr, modified, provider, preferencesKey);

		if (cellConstraints != null && component != null) {
		    CellConstraints cc = new CellConstraints(cellConstraints.getStringValue());
		    if (labelCellConstraints != null) {
			if (component instanceof GtAttrDisplay) {
			    CellConstraints ccLabel = new CellConstraints(labelCellConstraints.getStringValue());
			    // Add the label too
			    String name = null;
			    if (displayName == null) {
				name = attr.getName();
				int index = name.lastIndexOf('.');
				if (index != -1)
				    name = name.substring(index+1, name.length());
			    } else
				name = displayName.getStringValue();

			    GLabel label = new GLabel(formatLabel(name)+":");
                            if (labelBorder != null)
                                label.setBorder(formatBorder(labelBorder));
			    currentContainer.add(label, ccLabel);
			    panelLabels.put(attr.getName(), label);

			    // If label is "invisible", hide it
			    GtValueList vl = al.getValueListForAttr("flags");
			    if (vl != null && vl.contains(invisibleVal)) {
				label.setVisible(false);
			    }
			}
		    }
		    currentContainer.add(component, cc);
		}
	    }
	} catch (Exception e) {
	    Debug.println(e);
	}

	if (FORM_DEBUG_PANEL) {
	    System.out.println("*************************************");
	    FormDebugUtils.dumpAll(currentContainer);
	}
    }

    /**
     * Parses a nested brace list: the outer "{" is skipped, each later "{" starts a new group and
     * every token other than braces, commas and spaces is parsed as an int into the current group.
     * For "{{1,3},{2,4,6}}" the result is {{1,3},{2,4,6}}. Numbers must sit inside an inner brace
     * pair, and a non-numeric token throws NumberFormatException.
     */
    private int[][] parseIntArray(String val) {
	Vector vec = new Vector();
	StringTokenizer st = new StringTokenizer(val, "{}, ", true);
	boolean seenBegin = false;
	while (st.hasMoreTokens()) {
	    String tok = st.nextToken();
	    if (tok.equals("{")) {
		if (!seenBegin) {
		    seenBegin = true;
		    continue;
		}
		vec.addElement(new Vector());
		continue;
	    }
	    if (tok.equals(",")) {
		continue;
	    }
	    if (tok.equals("}")) {
		continue;
	    }
	    if (tok.equals(" ")) {
		continue;
	    }
	    Vector v2 = (Vector) vec.lastElement();
	    v2.addElement(tok);
	}

	int[][] ret = new int[vec.size()][];

	for(int i = 0; i < vec.size(); i++) {
	    Vector v2 = (Vector) vec.elementAt(i);
	    int[] y = new int[v2.size()];
	    for (int j = 0; j < v2.size(); j++) {
		y[j] = Integer.parseInt((String)v2.elementAt(j));
	    }
	    ret[i] = y;
	}

	return ret;
    }

	/**
	 * Maps "anchor" to a GridBagConstraints constant; missing or unknown values, and "northwest",
	 * all give NORTHWEST.
	 */
	private int getAnchorValue(GtAttrList al) {
		int a = GridBagConstraints.NORTHWEST;
		GtValue anchor = al.getSingleValueForAttr("anchor");
		if (anchor != null) {
			String val = anchor.getStringValue();
			if (val.equals("center"))
				a = GridBagConstraints.CENTER;
			else if (val.equals("north"))
				a = GridBagConstraints.NORTH;
			else if (val.equals("northeast"))
				a = GridBagConstraints.NORTHEAST;
			else if (val.equals("east"))
				a = GridBagConstraints.EAST;
			else if (val.equals("southeast"))
				a = GridBagConstraints.SOUTHEAST;
			else if (val.equals("south"))
				a = GridBagConstraints.SOUTH;
			else if (val.equals("southwest"))
				a = GridBagConstraints.SOUTHWEST;
			else if (val.equals("west"))
				a = GridBagConstraints.WEST;
		}
		return a;
	}

	/**
	 * Starts at BOTH. An ornament that is not an attribute display returns its own default fill
	 * and ignores "fill"; an ornament that is also an attribute display starts from that default
	 * but "fill" may override it; any other component starts at BOTH and takes "fill". Unknown
	 * fill strings keep the starting value.
	 */
	private int getFillValue(GtAttrList al, Component component)  {
		int f = GridBagConstraints.BOTH;
		if (component instanceof GtOrnamentDisplay) {

		    // get the default style
		    f = ((GtOrnamentDisplay)component).getDefaultFillValue();
		    if (component instanceof GtAttrDisplay)  {
		// attribute panels take the fill value if attribute specifies
		// ie: tables.
		} else {
		    return f;
		}
		}
	GtValue fill = al.getSingleValueForAttr("fill");
	if (fill != null) {
	    String val = fill.getStringValue();
	    if (val.equals("none"))
		f = GridBagConstraints.NONE;
	    else if (val.equals("horizontal"))
		f = GridBagConstraints.HORIZONTAL;
	    else if (val.equals("vertical"))
		f = GridBagConstraints.VERTICAL;
		else if (val.equals("both"))
		f = GridBagConstraints.BOTH;
	}
	return f;
    }

    /**
     * Places entries on a grid where each x unit covers two columns: an attribute display gets its
     * label at column 2*xPos and its widget in the next column, so xPos 1 puts the label at gridx
     * 2 and the widget at 3. A width of w spans 2w-1 columns, one more when the widget takes over
     * the label column. Rows advance by one per placed entry unless "yPos" sets the row. Any
     * exception is logged and stops the remaining entries.
     */
    private void buildComponentsUsingGridBag(Container currentContainer,
					     GtAttrList componentList,
					     ModifiedListener modified,
					     ServiceProvider provider,
					     String preferencesKey) {
	try {
	    GridBagLayout gridbag = new GridBagLayout();
	    // One constraints object is reused for all entries; every field is reset below before use
	    // except gridy, which carries on from the previous entry unless "yPos" is given.
	    GridBagConstraints c = new GridBagConstraints();

	    c.gridx = 0;
	    c.gridy = 0;

	    currentContainer.setLayout(gridbag);

	    for (int i=0; i<componentList.size(); i++) {
		GtAttr attr = (GtAttr)componentList.elementAt(i);
		GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();

		GtValue xPos = al.getSingleValueForAttr("xPos");
		GtValue yPos =  al.getSingleValueForAttr("yPos");
		GtValue width = al.getSingleValueForAttr("width");
		GtValue height = al.getSingleValueForAttr("height");
		GtValue weightx = al.getSingleValueForAttr("weightx");
		GtValue weighty = al.getSingleValueForAttr("weighty");
		GtValue ipadx = al.getSingleValueForAttr("ipadx");
		GtValue ipady = al.getSingleValueForAttr("ipady");
		GtValueList insets = al.getValueListForAttr("insets");
		GtValueList rgb = al.getValueListForAttr("background_color");

		GtValue labelType = al.getSingleValueForAttr("label_type");
		GtValue displayName = al.getSingleValueForAttr("display_name");
                GtValue labelBorder = al.getSingleValueForAttr("label_border");

		Component component = getComponent(attr, modified, provider, preferencesKey);

		if (component != null) {
		    // Insets default to 5 on each side; a short "insets" list sets only its leading sides.
		    int top = 5, left = 5, bottom = 5, right = 5;
		    if (insets != null) {
			int size = insets.size();
			top = (size>0) ? insets.valueAt(0).getIntValue() : 5;
			left = (size>1) ? insets.valueAt(1).getIntValue() : 5;
			bottom = (size>2) ? insets.valueAt(2).getIntValue() : 5;
			right = (size>3) ? insets.valueAt(3).getIntValue() : 5;
		    }

		    GLabel label = null;
		    String lType = (labelType == null) ? null : labelType.getStringValue();
		    String name = null;

		    // Only attribute displays get a label; its text is display_name or the last segment of
		    // a dotted name, with a colon except for the banner style, which uses the banner
		    // gradient colors.
		    if (component instanceof GtAttrDisplay) {
			if (displayName == null) {
			    name = attr.getName();
			    int index = name.lastIndexOf('.');
			    if (index != -1)
				name = name.substring(index+1, name.length());
			} else
			    name = displayName.getStringValue();


			if (lType != null && lType.equals("label_top_banner"))
			    label = new GLabel(formatLabel(name), bannerStartColor, bannerEndColor);
			// Add the label too
			else label = new GLabel(formatLabel(name)+":");
                        if (labelBorder != null) {
                            label.setBorder(formatBorder(labelBorder));
                        }
			// Registered even when the label is skipped below, so setFlag and updateDisplayName
			// can still address it.
			panelLabels.put(attr.getName(), label);

			// If label is "invisible", hide it
			GtValueList vl = al.getValueListForAttr("flags");
			if (vl != null && vl.contains(invisibleVal)) {
			    label.setVisible(false);
			}
		    }

		    // Each x unit covers two grid columns, the first reserved for the label.
		    if (xPos == null)
			c.gridx = 0;
		    else
			c.gridx = xPos.getIntValue() * 2;

		    if (yPos != null)
			c.gridy = yPos.getIntValue();

		    // gridwidth is reset to 1 here so a label occupies a single column.
		    if (height != null)
			c.gridheight = height.getIntValue();
		    else
			c.gridheight = 1;
		    c.gridwidth = 1;

		    boolean extendLabel = false;
		    // Labels never stretch: no weight, no fill, north-west anchor, and no right inset so
		    // the widget sits against them.
		    if (label != null) {
			c.ipadx = 5;
			c.ipady = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;

			c.insets = new Insets(top, left, bottom, 0);

			boolean skipLabel = false;

			if (lType != null) {
			    if (lType.equals("label_skip"))
				skipLabel = true;
			    else if (lType.equals("label_skip_extend")) {
				skipLabel = true;
				extendLabel = true;
				c.gridx--;
			    } else if (lType.equals("label_right"))
				c.anchor = GridBagConstraints.EAST;
			    else if (lType.equals("label_top") ||
				     lType.equals("label_top_banner")) {
				skipLabel = true;
				extendLabel = true;
				boolean banner = lType.equals("label_top_banner");
				c.gridx--;

				// Need to add a panel with the label at the top
				JPanel panel = new GPanel(false);
				GridBagLayout gb = new GridBagLayout();
				GridBagConstraints lc = new GridBagConstraints();
				panel.setLayout(gb);
				lc.anchor = GridBagConstraints.SOUTHWEST;
				// label on top, extend over the width of the attribute
				if (banner) {
				    lc.insets = new Insets(0, 0, 0, 0);
				    lc.fill = GridBagConstraints.HORIZONTAL;
				    lc.weightx = 1;
				    lc.weighty = 0;
				} else {
				    lc.insets = new Insets(5, 0, 5, 0);
				    lc.fill = GridBagConstraints.NONE;
				    lc.weightx = 0;
				    lc.weighty = 0;
				}
				gb.setConstraints(label, lc);
				panel.add(label);
				lc.gridy = 1;
				lc.insets = new Insets(0, 0, 0, 0);
				lc.weightx = 1;
				lc.weighty = 1;
				lc.anchor = GridBagConstraints.NORTHWEST;
				lc.fill = getFillValue(al, component);
				gb.setConstraints(component, lc);
				panel.add(component);
				component = panel;
			    } else if (lType.equals("group_box")) {
				// set boolean to skip adding the textual, real label
				skipLabel = true;
				// For group boxes the name becomes a titled border on the panel instead of a
				// separate label; group_box leaves the label column empty while group_box_extend
				// spans it.
				if (component instanceof JPanel)
				    ((JPanel)component).setBorder(BorderFactory.createTitledBorder(name));
			    } else if (lType.equals("group_box_extend")) {
				// set boolean to skip adding the textual, real label
				skipLabel = true;
				extendLabel = true;
				c.gridx--;
				if (component instanceof JPanel)
				    ((JPanel)component).setBorder(BorderFactory.createTitledBorder(name));
			    }
			}
			// label_right only anchors the label east and still adds it; label_skip hides the
			// label but keeps its column empty.
			if (!skipLabel) {
			    gridbag.setConstraints(label, c);
			    currentContainer.add(label);
			}
		    } else {
			// Entries without a label: anything that is not an ornament, or an ornament with an
			// extend style, moves into the label column; plain ornaments stay in the widget
			// column.
			if (!(component instanceof GtOrnamentDisplay) ||
			    (lType != null &&
			     (lType.equals("group_box_extend") ||
			      labelType.getStringValue().equals("label_skip_extend")))) {
			    extendLabel = true;
			    c.gridx--;
			}
		    }
		    // The widget goes one column right of the label, which cancels the earlier decrement
		    // for extended entries. With xPos 1 a labeled widget lands at gridx 3, while an
		    // extended one lands at 2 with width one larger, so both end on the same column.
		    c.gridx++;
		    if (width != null)
			c.gridwidth = width.getIntValue() * 2 - 1;
		    else
			c.gridwidth = 1;
		    if (extendLabel)
			c.gridwidth++;
		    c.fill = getFillValue(al, component);

		    // Default horizontal weight is 1 for anything that fills or is not a plain ornament;
		    // only a plain ornament with fill NONE keeps weight 0.
		    if (weightx != null)
			c.weightx = weightx.getFloatValue();
		    else {
			// Only pure ornaments that don't fill stay at their preferred width
			if (c.fill != GridBagConstraints.NONE ||
			    (component instanceof GtAttrDisplay) ||
			    !(component instanceof GtOrnamentDisplay))
			    c.weightx = 1;
			else
			    c.weightx = 0;
		    }

		    // Without "weighty", extra vertical space goes only to widgets filling BOTH or
		    // VERTICAL.
		    if (weighty != null)
			c.weighty = weighty.getFloatValue();
		    else {
			if (c.fill == GridBagConstraints.BOTH ||
			    c.fill == GridBagConstraints.VERTICAL)
			    c.weighty = 1;
			else
			    c.weighty = 0;
		    }

		    c.anchor = getAnchorValue(al);

		    // Default padding is 5 pixels horizontally and none vertically.
		    if (ipadx != null)
			c.ipadx = ipadx.getIntValue();
		    else
			c.ipadx = 5;

		    if (ipady != null)
			c.ipady = ipady.getIntValue();
		    else
			c.ipady = 0;

		    Insets compInsets;
		    // Extended widgets keep the left inset because no label precedes them; labeled widgets
		    // use 0 on the left since the label carries it.
		    if (extendLabel)
			compInsets = new Insets(top, left, bottom, right);
		    else
				compInsets = new Insets(top, 0, bottom, right);

		    c.insets = compInsets;


		    // Set background color of the component
		    if (rgb != null && rgb.size() == 3) {
			int red = rgb.valueAt(0).getIntValue();
			int green = rgb.valueAt(1).getIntValue();
			int blue = rgb.valueAt(2).getIntValue();
			component.setBackground(new Color(red, green, blue));
		    }
		    gridbag.setConstraints(component, c);
		    currentContainer.add(component);

		    // The next entry defaults to the row below; a skipped entry without a widget does not
		    // advance the row.
		    c.gridy++;
		}
	    }
	} catch (Exception e) {
	    Debug.println(e);
	}
    }

	/**
	 * ChangeListener interface.
	 *
	 * @param	e	change event
	 */
    public void stateChanged(ChangeEvent e) {
	// Only tabbed panes register this as a change listener, so the source is a GTabbedPane. Sends
	// "tabChange" with the pane name and new tab title; a listener may cancel it and name a tab in
	// the response, which is then selected and fires this method again. A cancel without a
	// response keeps the new tab.
	if (actionListener != null) {
	    GTabbedPane pane = (GTabbedPane)e.getSource();
	    int index = pane.getSelectedIndex();
            if (index >= 0) {
                String tabName = pane.getTitleAt(index);
                GtActionEvent event = new GtActionEvent(this, "tabChange", pane.getName(), tabName);
                actionListener.gtActionPerformed(event);
                if (event.isCanceled()) {
                    String name = (String)event.getResponse();
                    if (name != null) {
                        for (int i=0; i<pane.getTabCount(); i++) {
                            String tmp = pane.getTitleAt(i);
                            if (tmp.equals(name)) {
                                pane.setSelectedIndex(i);
                                break;
                            }
                        }
                    } // else do the change
                }
                // Moves focus to the pane once if it does not already hold it and sets skipFocus
                // so focusGained passes focus on to the next component; the search index is
                // cleared because the showing tab changed.
                Component currentFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                if (!skipFocus && currentFocus != pane) {
                    pane.requestFocusInWindow();
                    skipFocus = true;
                }
		clearSearchIndex();
            }
	}
    }

    /**
     * Consumes the flag set by stateChanged: the tabbed pane forwards focus to the next component
     * once.
     */
    public void focusGained(FocusEvent e) {
        Component component = e.getComponent();
        if (component instanceof GTabbedPane) {
            if (skipFocus) {
                component.transferFocus();
                skipFocus = false;
            }
        }
    }
    public void focusLost(FocusEvent e) {}

        /**
     * To support GtRadioPane events once shown on a panel
     */
    public void actionPerformed(ActionEvent e) {
	// Only radio panes register this as an action listener; their choice arrives as the action
	// command and is forwarded as "selectionChanged" with the pane name.
	if (actionListener != null) {
	    GRadioPane pane = (GRadioPane)e.getSource();
            GtActionEvent event = new GtActionEvent(this, "selectionChanged", pane.getName(), e.getActionCommand());
            actionListener.gtActionPerformed(event);
	}
    }

    /**
     * Multi-line text is wrapped in HTML with each newline turned into <br> so a Swing label shows
     * several lines; null or single-line text is returned unchanged.
     */
    static String formatLabel(String label) {
        if (label != null && label.indexOf("\n") != -1) {
            String s = "<html>"+ label.replaceAll("\n", "<br>") + "</html>";
            return s;
        } else
            return label;
    }

    /**
     * Parses up to four numbers separated by commas or spaces as top, left, bottom and right of an
     * empty border; missing ones stay 0, extra ones are ignored and a non-numeric token is logged
     * and counts as 0. "2, 4" gives EmptyBorder(2, 4, 0, 0).
     */
    static EmptyBorder formatBorder(GtValue border) {
        if (border == null)
            return null;

        String borderString = border.getStringValue();
        int top = 0, left = 0, bottom = 0, right = 0;
        StringTokenizer st = new StringTokenizer(borderString, ", ");
        int i = 0;
        while (st.hasMoreElements()) {
            String tok = st.nextToken();
            int curNum = 0;
            try {
                curNum = Integer.parseInt(tok);
            } catch (NumberFormatException nfe) {
                Debug.println(nfe);
            }
            switch (i) {
            case 0: top = curNum; break;
            case 1: left = curNum; break;
            case 2: bottom = curNum; break;
            case 3: right = curNum; break;
            }
            i++;
        }
        return new EmptyBorder(top, left, bottom, right);
    }

    /**
     * Turns docking frame events into GtActionEvents on the panel-level listener: activation sends
     * "selectionChanged", and show, hide, add and remove send "dataChanged" with the frame key and
     * its current mode. Most show, hide and layout events also clear the search index.
     */
    private class DockingListener extends DockableFrameAdapter{

        // listen when the frame is selected/activated!
        public void dockableFrameActivated(DockableFrameEvent e) {
            sendSelectionEvent(e.getDockableFrame().getKey());
        }

        // listen when the frame is shown
        public void dockableFrameShown(DockableFrameEvent e) {
            DockContext context = e.getDockableFrame().getContext();
            sendShowHideEvent(e.getDockableFrame().getKey(), context.getCurrentMode());
	    clearSearchIndex();
        }
        // listen when the frame is hidden
        public void dockableFrameHidden(DockableFrameEvent e) {
            DockContext context = e.getDockableFrame().getContext();
            sendShowHideEvent(e.getDockableFrame().getKey(), context.getCurrentMode());
	    clearSearchIndex();
        }

        public void dockableFrameAutohideShowing(DockableFrameEvent e) {
            DockContext context = e.getDockableFrame().getContext();
            sendShowHideEvent(e.getDockableFrame().getKey(), context.getCurrentMode());
            sendSelectionEvent(e.getDockableFrame().getKey());
        }

        public void dockableFrameAdded(DockableFrameEvent e) {
            DockContext context = e.getDockableFrame().getContext();
            sendShowHideEvent(e.getDockableFrame().getKey(), context.getCurrentMode());
	    clearSearchIndex();
	    // A newly added frame's display is looked up by the frame's name and given the search
	    // selection callback.
	    setComponentCallback(e.getDockableFrame().getName());
        }
        public void dockableFrameRemoved(DockableFrameEvent e) {
            DockContext context = e.getDockableFrame().getContext();
            sendShowHideEvent(e.getDockableFrame().getKey(), context.getCurrentMode());
	    clearSearchIndex();
        }

        public void dockableFrameAutohidden(DockableFrameEvent e) {
            clearSearchIndex();
        }
        public void dockableFrameMaximized(DockableFrameEvent e) {
            clearSearchIndex();
        }
        public void dockableFrameRestored(DockableFrameEvent e) {
            clearSearchIndex();
        }
        public void dockableFrameDocked(DockableFrameEvent e) {
            clearSearchIndex();
        }

        /**
         * The events carry this listener object as source; nothing is sent while no panel-level
         * listener is installed.
         */
        public void sendSelectionEvent(String selected) {
            if (actionListener != null) {
                GtActionEvent event = new GtActionEvent(this, "selectionChanged", selected, null);
                actionListener.gtActionPerformed(event);
            }
        }

        public void sendShowHideEvent(String name, int mode) {
            if (actionListener != null) {
                GtActionEvent event = new GtActionEvent(this, "dataChanged", name, mode);
                actionListener.gtActionPerformed(event);
            }
        }


    }

    /**
     * Shares the other panel's display table by reference instead of copying it, so both panels
     * act on the same displays, then installs selection callbacks on those currently visible.
     */
    public void setProxyAttrDisplays(GtAttrListPanel proxy) {
	attrDisplays = proxy.attrDisplays;
	isProxyPanel = true;
	setComponentCallback();
    }

    /**
     * Sets the specified component to get a callback when it may be selected.
     * @param name the name of the component.
     */
    private void setComponentCallback(String name) {
	// Does nothing for unknown or non-searchable names. The callback records the picked display's
	// index in attrSearchList, so it only moves the search position once that display is in the
	// list.
	GtAttrDisplay comp = attrDisplays.get(name);
	if (!(comp instanceof GtSearchable))
	    return;

	((GtSearchable) comp).setSelectionCallback(new SelectionCallback() {
		public void itemSelected(String name) {
		    for (int i = 0; i < attrSearchList.size(); i++) {
			GtAttrDisplay comp = attrSearchList.get(i);
			if (comp.getName().equals(name))
			    curSearchIndex = i;
		    }

		    if (selectionCallback != null)
			selectionCallback.itemSelected(name);
		}
	    });
    }

    /**
     * Find the visible componentes on this panel, and get a callback when something inside
     * is selected.
     */
    private void setComponentCallback() {
	// Only visible searchable displays get callbacks: those in a shown docking frame, or, outside
	// frames, those currently showing.
	for (GtAttrDisplay comp : attrDisplays.values()) {
	    if (!(comp instanceof GtSearchable))
		continue;

	    boolean search = false;
	    DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
	    if (frame != null) {
		if (isInVisibleDockableFrame(comp)) {
		    search = true;
		}
	    } else if (comp.isShowing()) {
		search = true;
	    }
	    if (search) {
		setComponentCallback(comp.getName());
	    }
	}
    }

    /**
     * Clears the selection of every listed display except the one at curSearchIndex, so older
     * matches stay highlighted only in the current display.
     */
    private void clearSelectionNotCur() {
	// Clear Selection on all components, except the current.
	for (int i = 0; i < attrSearchList.size(); i++) {
	    if (i == curSearchIndex)
		continue;

	    GtAttrDisplay comp = attrSearchList.get(i);
	    comp.clearSelection();
	}
    }

    /**
     * Searches forward from the current display, stopping at the first display that reports a
     * match and activating its docking frame. A maximized docking frame turns on wrap both inside
     * that display and across displays. Without wrap, a miss at the last display resets the
     * position so the next call starts over; with wrap, displays from 0 through the start are
     * searched again. With three displays and start 1, misses in 1 and 2 lead to retrying 0 and
     * then 1.
     */
    public boolean findNext(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
	initializeSearchIndex();

	boolean found = false;
	boolean compWrap = false;
	// -1 means no position, so a forward search begins with the first display.
	if (curSearchIndex == -1)
	    curSearchIndex = 0;
	int start = curSearchIndex;

	for (int i = curSearchIndex; i < attrSearchList.size(); i++) {
	    curSearchIndex = i;
	    GtAttrDisplay comp = attrSearchList.get(i);
	    DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
	    if (frame != null && frame.isMaximized()) {
		compWrap = true;
		wrap = true;
	    }

	    // compWrap stays false unless a display's frame is maximized, so displays normally search
	    // without wrapping inside themselves.
	    if (((GtSearchable)comp).findNext(text, isRegEx, matchCase, compWrap)) {
		// Make the corresponding dockable frame active
		found = true;
		if (frame != null)
		    frame.getDockingManager().activateFrame(frame.getKey());
		break;
	    }
	}

	if (!wrap) {
	    clearSelectionNotCur();
	    // Allow searching again if at end of list.
	    if (!found && curSearchIndex == attrSearchList.size() - 1)
		curSearchIndex = -1;
	    return found;
	}

	// Wrap allowed.
	if (!found && !attrSearchList.isEmpty()) {
	    for (int i = 0; i <= start; i++) {
		curSearchIndex = i;
		GtSearchable comp = (GtSearchable) attrSearchList.get(i);
		if (comp.findNext(text, isRegEx, matchCase, wrap)) {
		    found = true;
		    // Make the corresponding dockable frame active
		    DockableFrame frame = (DockableFrame) ((JComponent)comp).getClientProperty(DOCKABLE_FRAME);
		    if (frame != null)
			frame.getDockingManager().activateFrame(frame.getKey());
		    break;
		}
	    }
	}

	clearSelectionNotCur();
	return found;
    }

    /**
     * Mirror of findNext walking toward index 0; a position of -1 starts at the last display. With
     * wrap, a miss retries from the last display down to the start; with three displays and start
     * 1, misses in 1 and 0 lead to retrying 2 and then 1.
     */
    public boolean findPrevious(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
	initializeSearchIndex();

	boolean found = false;
	boolean compWrap = false;
	if (curSearchIndex == -1)
	    curSearchIndex = attrSearchList.size() - 1;

	int start = curSearchIndex;

	for (int i = curSearchIndex; i >= 0; i--) {
	    curSearchIndex = i;
	    GtAttrDisplay comp = attrSearchList.get(i);
	    DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
	    if (frame != null && frame.isMaximized()) {
		compWrap = true;
		wrap = true;
	    }

	    if (((GtSearchable)comp).findPrevious(text, isRegEx, matchCase, compWrap)) {
		// Make the corresponding dockable frame active
		found = true;
		if (frame != null)
		    frame.getDockingManager().activateFrame(frame.getKey());
		break;
	    }
	}

	if (!wrap) {
	    clearSelectionNotCur();
	    // A miss that reached the first display resets the position so the next backward search
	    // starts from the end.
	    if (!found && curSearchIndex == 0)
		curSearchIndex = -1;
	    return found;
	}

	// Wrap allowed.
	if (!found && !attrSearchList.isEmpty()) {
	    for (int i = attrSearchList.size() - 1; i >= start; i--) {
		curSearchIndex = i;
		GtSearchable comp = (GtSearchable) attrSearchList.get(i);
		if (comp.findPrevious(text, isRegEx, matchCase, wrap)) {
		    found = true;
		    // Make the corresponding dockable frame active
		    DockableFrame frame = (DockableFrame) ((JComponent)comp).getClientProperty(DOCKABLE_FRAME);
		    if (frame != null)
			frame.getDockingManager().activateFrame(frame.getKey());
		    break;
		}
	    }
	}

	clearSelectionNotCur();
	return found;
    }

    /**
     * Asks each listed display to mark all its matches and returns whether any did; a matching
     * display's docking frame is activated, and a maximized frame ends the search after its own
     * display.
     */
    public boolean findAll(String text, boolean isRegEx, boolean matchCase) {
	initializeSearchIndex();

	boolean found = false;
	for (GtAttrDisplay comp : attrSearchList) {
	    if (!(comp instanceof GtSearchable))
		continue;
	    if (((GtSearchable)comp).findAll(text, isRegEx, matchCase)) {
		// Make the corresponding dockable frame active
		DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
		if (frame != null) {
		    frame.getDockingManager().activateFrame(frame.getKey());
		    if (frame.isMaximized())
			return true;
		}

		found = true;
	    }
	}

	return found;
    }

    /**
     * Forwards to every sortable display, visible or not; each decides whether it needs to sort.
     */
    public void sortSelected(boolean existing) {
	for (GtAttrDisplay comp : attrDisplays.values()) {
	    if (!(comp instanceof GtSortable))
		continue;

	    // the current active component checks to see if it needs to be sorted.
	    // The order is not important.
	    ((GtSortable)comp).sortSelected(existing);
	}
    }

    /**
     * Returns true as soon as any registered container panel has a sortable container beneath it,
     * regardless of visibility. Only when no panels are registered does it fall back to attribute
     * displays, which must also be visible.
     */
    public boolean isSortCompVisible() {
	for (String key : panelDisplays.keySet()) {
	    Object obj = panelDisplays.get(key);
	    if (!(obj instanceof Container)) {
		continue;
	    }
	    // Have to "look" under certain panels for sortable components.
	    List list = getSortableComponents((Container) obj);
	    if (list.size() > 0)
		return true;
	}

	// If we have not found any panels, then there are no panels to "look"
	// under, and we must search through whatever is in the attrDisplays.
	if (panelDisplays.size() == 0) {
	    for (GtAttrDisplay comp : attrDisplays.values()) {
		if (comp instanceof GtSortable && comp.isVisible())
		    return true;
	    }
	}
	return false;
    }

    /**
     * Depth-first walk that stops descending at the first sortable container on each branch, so
     * sortables nested inside another sortable are not collected.
     */
    private List<GtSortable> getSortableComponents(Container c) {
	List list = new ArrayList();
	Component[] comps = c.getComponents();
	for (Component comp : comps) {
	    if (!(comp instanceof Container))
		continue;

	    Container panel = (Container) comp;

	    if (panel instanceof GtSortable)
		list.add((GtSortable) panel);
	    else
		list.addAll(getSortableComponents(panel));
	}
	return list;
    }

    /**
     * Build the list of components within the panel.
     * Sort the components for searching.
     */
    protected void initializeSearchIndex() {
	// Built lazily and reused until clearSearchIndex: keeps searchable displays in a shown docking
	// frame or, outside frames, currently showing, then orders them with the location comparator
	// so every search walks the same order.
	if (indexInitialized)
	    return;

	attrSearchList.clear();
	for (GtAttrDisplay comp : attrDisplays.values()) {
	    if (!(comp instanceof GtSearchable))
		continue;

	    boolean search = false;
	    DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
	    if (frame != null) {
		if (isInVisibleDockableFrame(comp)) {
		    search = true;
		}
	    } else if (comp.isShowing()) {
		search = true;
	    }

	    if (search) {
		attrSearchList.add(comp);
	    }
	}
	Collections.sort(attrSearchList, new GtAttrDisplay.GtAttrDisplayLocationComparator());
	indexInitialized = true;
    }

    /**
     * The next search rebuilds the list and starts again from the first or last display.
     */
    protected void clearSearchIndex() {
	indexInitialized = false;
	curSearchIndex = -1;
    }

    /**
     * True only when the component has a frame that belongs to the docking manager of one of this
     * panel's docking panels and is not hidden; a component without a frame gives false.
     */
    protected boolean isInVisibleDockableFrame(GtOrnamentDisplay comp) {
	DockableFrame frame = (DockableFrame) comp.getClientProperty(DOCKABLE_FRAME);
	boolean inFrame = false;

	if (frame != null) {
	    boolean isInPanel = false;
	    for (Object panel : panelDisplays.values()) {
		if (!(panel instanceof GDockingPanel))
		    continue;

		if (((Object) ((GDockingPanel) panel).getDockingManager()).equals(frame.getDockingManager())) {
		    isInPanel = true;
		    break;
		}
	    }
	    if (isInPanel && !frame.isHidden())
		inFrame = true;

	    return inFrame;
	}
	return inFrame;
    }
}
