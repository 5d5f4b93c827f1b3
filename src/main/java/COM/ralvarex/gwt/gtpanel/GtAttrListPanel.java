/*
 * Builds a Swing form from attribute-list metadata and moves attribute values between that form
 * and a GtObject. The constructor passes the metadata to buildComponents, which chooses a table,
 * tabbed, card, grid, forms or grid-bag layout and calls getComponent for each entry. getComponent
 * either loads a display class by reflection or recurses into a nested panel, and records
 * attribute displays, ornament displays and panels in three name-keyed tables. The value,
 * selection, listener and metadata methods all work through those tables, using the static getAttr
 * and addAttr to map dotted names onto nested attribute lists.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GTabbedPane;
import COM.ralvarex.gwt.gtpanel.components.GtAWTEventMulticaster;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.GtOrnamentDisplay;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GtAttrListPanel
	extends JPanel
        implements ChangeListener, FocusListener
{
    /**
     * Attribute displays keyed by the attribute name as it appears in the metadata, which may be
     * dotted; a later display with the same name replaces the earlier one. Hashtable enumeration
     * order is unspecified, so the loops over this table visit displays in no particular order.
     */
    Hashtable attrDisplays;
    /**
     * Ornament displays, keyed the same way; they receive listeners and metadata updates but never
     * values.
     */
    Hashtable ornamentDisplays;
    /**
     * Tabbed panes and card panels keyed by panel name: the name of the attribute that declared
     * panel_type, or "attribute_display" for the top level.
     */
    Hashtable panelDisplays;
    /**
     * Chain of listeners told about tab selection changes; null until addGtActionListener adds
     * one, so tab selections made while building fire no events.
     */
    private GtActionListener actionListener				= null;
    /**
     * Set when stateChanged has pulled focus onto a tabbed pane; cleared by focusGained once it
     * has passed that focus on.
     */
    private boolean skipFocus						= false;
    /**
     * Client property key under which a display docked in a frame keeps that frame.
     */
    public static String DOCKABLE_FRAME = "dockable_frame";

    /**
     * Builds every display at once from attrInfo, naming the top level "attribute_display", the
     * same name the listener methods treat as this panel itself. modified, provider and
     * preferencesKey go unchanged to each attribute display's initialize.
     */
    public GtAttrListPanel(
                 GtAttrList attrInfo, ModifiedListener modified,
                 ServiceProvider provider, String preferencesKey)
    {
        GtAttr		components;

        attrDisplays = new Hashtable(20);
        ornamentDisplays = new Hashtable(20);
        panelDisplays = new Hashtable(5);

        // Only checked here: the top-level metadata must declare components even when
        // table_display or panel_type decides the layout.
        components = attrInfo.getAttr("components");
	if (components == null)
            throw new RuntimeException("Missing components attr");

        buildComponents(this, attrInfo, modified, provider, preferencesKey,
                "attribute_display");
    }

    /**
     * Resolves a possibly dotted name, one nesting level per dot: for "addr.city" it finds "addr",
     * requires it to hold an attribute list (type 9), and resolves "city" inside that list. A name
     * with no dot, or whose only dot is its last character, is looked up as is. Returns null when
     * a parent is missing, isn't type 9 or has no value list.
     */
    protected static GtAttr getAttr(String name, GtAttrList al, boolean[] dotName)
    {
        int             separator;
        String          parentName;
        GtAttr          parent;
        GtAttrList      pl;
        GtValueList     vl;

        separator = name.indexOf('.');
        if (separator == -1 || separator == name.length()-1)
            return al.getAttr(name);
        parentName = name.substring(0, separator);

        parent = al.getAttr(parentName);
        // type 9: attribute list value
        if (parent == null || parent.getType() != 9)
            return (GtAttr)null;
        vl = parent.getValueList();
        if (vl == null)
            return (GtAttr)null;
        // Only the parent's first value is searched; any further values are ignored.
        pl = vl.valueAt(0).getAttrListValue();

        // Set before recursing, so it is true after any descent even when a deeper level returns
        // null; callers test the result for null first.
        dotName[0] = true;
        return getAttr(name.substring(separator+1, name.length()), pl, dotName);
    }
    /**
     * Pushes the values of instance into every attribute display. A display whose attribute is
     * absent gets null, and every display does when instance or its attribute list is null, which
     * is how the form is cleared.
     */
    public void displayObject(GtObject instance) {
        boolean[] dotName;
        GtAttr attr;
        GtAttrDisplay ad;
        GtAttrList al;
        Enumeration e;
        String name;
        GtAttr tmp;

        e = attrDisplays.keys();
        while (e.hasMoreElements()) {
            name = (String)e.nextElement();
            ad = (GtAttrDisplay)attrDisplays.get(name);
            attr = null;
            if (instance != null) {
                al = instance.getAttrList();
                if (al != null) 
                {
                    dotName = new boolean[1];
                    dotName[0] = false;
                    attr = getAttr(name, al, dotName);
                    // A nested hit carries only its last segment as name, e.g. "city" for
                    // "addr.city", so the display is given a new attribute with the full dotted
                    // name and the same type and values.
                    if (attr != null && dotName[0] == true) 
                    {
                        tmp = new GtAttr(name, attr.getType());
                        tmp.addValueList(attr.getValueList());
                        attr = tmp;
                    }
                }
            }
            ad.setValue(attr);
        }
    }

    /**
     * Inverse of the static getAttr: stores attr under al, nesting one level per dot. For
     * "addr.city", a parent "addr" holding an empty attribute list is added when absent, then the
     * result of attr.makeCopy, renamed "city", is added inside it. The renaming touches only that
     * result, never the attribute passed in.
     */
    protected static void addAttr(GtAttrList al, GtAttr attr)
    {
        String          name;
        int             separator;
        String          parentName;
        GtAttr          parent;
        GtAttrList      pl;

        name = attr.getName();
        separator = name.indexOf('.');
        if (separator == -1 || separator == name.length()-1)
        {
            al.addAttr(attr);
            return;
        }
        parentName = name.substring(0, separator);

        parent = al.getAttr(parentName);
        if (parent == null)
        {
            parent = new GtAttr(parentName, new GtValue(new GtAttrList()));
            al.addAttr(parent);
        }
        // An existing parent must hold an attribute list in its first value, as one created just
        // above does.
        pl = parent.getValueList().valueAt(0).getAttrListValue();
        attr = (GtAttr)attr.makeCopy();
        attr.setName(name.substring(separator+1, name.length()));
        addAttr(pl, attr);
    }

    /**
     * Collects every display's value into obj, nesting dotted names through addAttr. A display
     * whose getValue throws is skipped and the loop continues, so every readable value still lands
     * in obj; only the first exception is kept and rethrown afterwards in a GetObjectException
     * together with obj.
     */
    public void getObject(GtObject obj) {
        GtAttrDisplay ad;
        GtAttr attr;
        Enumeration e;
        Exception cause = null;

        // Gives addAttr a list to write into; it is set back to null below if nothing was added.
        if (obj.getAttrList() == null)
            obj.setAttrList(new GtAttrList());
        e = attrDisplays.elements();
        while(e.hasMoreElements()) {
            ad = (GtAttrDisplay)e.nextElement();
            attr = null;
            try {
                attr = ad.getValue(false);
            } catch (Exception ex) { if (cause == null) cause = ex; }
            // A null value means the display contributes nothing, so no attribute is added for it.
            if (attr != null) {
                addAttr(obj.getAttrList(), attr);
            }
        }
        if (obj.getAttrList().size() == 0)
            obj.setAttrList((GtAttrList)null);

        if (cause != null)
            throw new GtObjectPanel.GetObjectException(cause.getMessage(), cause, obj);
    }

    /**
     * Returns the value of the display whose getName equals attrname, the display's own name
     * rather than the table key, or null if none matches or it has no value. A dotted result is
     * rebuilt through addAttr, so for "addr.city" the caller receives an attribute "addr" whose
     * list holds "city", the shape getObject produces.
     */
    public GtAttr getAttr(String attrname, boolean selectedOnly) {
        GtAttr attr;
        GtAttrDisplay ad;
        Enumeration e;
        GtAttrList al;

        attr = null;
        e = attrDisplays.elements();
        while(e.hasMoreElements()) {
            ad = (GtAttrDisplay)e.nextElement();
            if (ad.getName().equals(attrname)) {
                attr = ad.getValue(selectedOnly);
                if (attr != null) {
                    al = new GtAttrList();
                    addAttr(al, attr);
                    attr = (GtAttr)al.elementAt(0);
                }
                break;
            }
        }
        return(attr);
    }

    /**
     * Sets one display's value from an attribute shaped as getAttr returns it. attr is put alone
     * in a new list and attrname is resolved against it, so for "addr.city" attr must be the outer
     * "addr"; the nested "city" is renamed back to "addr.city" before the display sees it. If
     * nothing resolves, the display gets null; an unknown attrname changes nothing.
     */
    public void setAttr(String attrname, GtAttr attr) {
        GtAttrDisplay ad;
        Enumeration e;
        GtAttrList  al;
        boolean[] dotName;
        GtAttr tmp;

        e = attrDisplays.elements();
        while(e.hasMoreElements())
        {
            ad = (GtAttrDisplay)e.nextElement();
            if (ad.getName().equals(attrname)) {
                al = new GtAttrList();
                al.addAttr(attr);
                dotName = new boolean[1];
                dotName[0] = false;
                attr = getAttr(attrname, al, dotName);
                if (attr != null && dotName[0] == true) 
                {
                    tmp = new GtAttr(attrname, attr.getType());
                    tmp.addValueList(attr.getValueList());
                    attr = tmp;
                }
                ad.setValue(attr);
                break;
            }
        }
    }

    /**
     * Only attribute displays take part; ornaments and panels are left as they are.
     */
    public void clearSelection()
    {
        Enumeration e;
        GtAttrDisplay ad;

        e = attrDisplays.elements();
        while(e.hasMoreElements()) {
            ad = (GtAttrDisplay)e.nextElement();
            ad.clearSelection();
        }
    }

    /**
     * Only the first display found with that name is updated; an unknown name is ignored.
     */
    public void setSelection(String attrname, GtAttr attr)
    {
        Enumeration e;
        GtAttrDisplay ad;

        e = attrDisplays.elements();
        while(e.hasMoreElements()) {
            ad = (GtAttrDisplay)e.nextElement();
            if (ad.getName().equals(attrname)) {
                ad.setSelection(attr);
                break;
            }
        }
    }

    /**
     * Routes l by target name. null or "attribute_display" subscribes it to this panel's
     * tab-selection events, and null also subscribes it to every attribute and ornament display.
     * Any other name reaches the attribute display of that name, otherwise the ornament display,
     * and is ignored when neither exists.
     */
    public void addGtActionListener(String name, GtActionListener l)
    {
        GtAttrDisplay ad;
        GtOrnamentDisplay od;
        Enumeration		e;
        Enumeration		panels;
        String 			panelName;
        Object 			panel;
        boolean			added = false;

        if (name == null || name.equals("attribute_display"))
        {
            panels = panelDisplays.keys();
            while(panels.hasMoreElements())
            {
                panelName = (String)panels.nextElement();
                panel = panelDisplays.get(panelName);
                if (panel instanceof GTabbedPane)
                {
                    // The flag keeps l from entering the chain once per tabbed pane, while
                    // stateChanged still runs for each pane, reporting its current tab to every
                    // listener in the chain. Without any tabbed pane, l is not added to the chain
                    // at all.
                    if (!added)
                        actionListener = GtAWTEventMulticaster.add(actionListener, l);
                    added = true;
                    stateChanged(new ChangeEvent(panel));
                }
            }

            if (name == null)
            {
                e = attrDisplays.elements();
                while(e.hasMoreElements())
                {
                    ad = (GtAttrDisplay)e.nextElement();
                    ad.addGtActionListener(l);
                }
                e = ornamentDisplays.elements();
                while(e.hasMoreElements())
                {
                    od = (GtOrnamentDisplay)e.nextElement();
                    od.addGtActionListener(l);
                }
            }    
        }
        else
        {
            ad = (GtAttrDisplay)attrDisplays.get(name);
            if (ad != null)
            {
                ad.addGtActionListener(l);
            }
            else
            {
                od = (GtOrnamentDisplay)ornamentDisplays.get(name);
                if (od != null) {
                    od.addGtActionListener(l);
                }
            }
        }
    }

    /**
     * name must not be null, because equals is called on it first; "attribute_display" removes l
     * from the tab-selection chain only.
     */
    public void removeGtActionListener(String name, GtActionListener l)
    {
        GtAttrDisplay ad;
        GtOrnamentDisplay od;

        if (name.equals("attribute_display"))
        {
            if (actionListener != null)
                actionListener = GtAWTEventMulticaster.remove(actionListener, l);
        }
        else
        {
            ad = (GtAttrDisplay)attrDisplays.get(name);
            if (ad != null)
                ad.removeGtActionListener(l);
            else {
                od = (GtOrnamentDisplay)ornamentDisplays.get(name);
                if (od != null) {
                    od.removeGtActionListener(l);
                }
            }
        }
    }

    /**
     * Asks each attribute and ornament display to drop its listeners and discards the
     * tab-selection chain, so a later addGtActionListener starts a new one.
     */
    public void removeAllGtActionListeners() {
        GtAttr attr			= null;
        GtOrnamentDisplay od;
        GtAttrDisplay ad;
        Enumeration e;

        e = attrDisplays.elements();
        while(e.hasMoreElements()) {
            ad = (GtAttrDisplay)e.nextElement();
            ad.removeAllGtActionListeners();
        }
        e = ornamentDisplays.elements();
        while(e.hasMoreElements()) {
            od = (GtOrnamentDisplay)e.nextElement();
            od.removeAllGtActionListeners();
        }
		
	if (actionListener != null)
   	{
            GtAWTEventMulticaster.removeAll(actionListener);
            actionListener = null;
   	}
    }

    /**
     * Applies changed metadata to whatever was built under attr's name, trying attribute displays,
     * then ornament displays, then panels. For a panel, attr's first value must hold an attribute
     * list whose "select" names the tab or card to show and, for tabbed panes, whose "disabled"
     * lists tab titles to disable. Tabs are only disabled here, never re-enabled.
     */
    public void updateMeta(GtAttr attr)
    {
        GtAttrDisplay ad;
        GtAttrList al;
        GtOrnamentDisplay od;
        GtValue select;
        GtValueList vlDisabled;
        Object	panel;
        GTabbedPane tpane;
        Container cont;
        CardLayout cl;

        ad = (GtAttrDisplay)attrDisplays.get(attr.getName());
        if (ad != null) {
            ad.updateMeta(attr);
        }
        else {
            od = (GtOrnamentDisplay)ornamentDisplays.get(attr.getName());
            if (od != null) {
                od.updateMeta(attr);
            } else {
	        panel = panelDisplays.get(attr.getName());
                if (panel != null)
                {
                    al = attr.getValueList().valueAt(0).getAttrListValue();
                    select = al.getSingleValueForAttr("select");
                    vlDisabled = al.getValueListForAttr("disabled");
                    // A tabbed pane is handled when either key is present; other panels are
                    // touched only when select is present.
                    if (panel instanceof GTabbedPane && 
                        (select != null || vlDisabled != null))
                    {
                        tpane = (GTabbedPane)panel;
                        for (int i = 0; i < tpane.getTabCount(); i++)
                        {
                            String tabName = (String)tpane.getTitleAt(i);
                            if (select != null && tabName.equals(select.getStringValue()))
                            {
                                tpane.setSelectedIndex(i);
                            }
                            if (vlDisabled != null)
                            {
                                for (int j = 0; j < vlDisabled.size(); j++)
                                {
                                    if (vlDisabled.valueAt(j).getStringValue().equals(tabName))
                                        tpane.setEnabledAt(i, false);
                                }
                            }
                        }
                    }
                    else if (select != null && panel instanceof Container)
                    {
                        cont = (Container)panel;
                        // A container with another layout is left unchanged, and CardLayout
                        // ignores a name that matches no card.
                        if (cont.getLayout() instanceof CardLayout)
                        {
                            cl = (CardLayout)cont.getLayout();
                            cl.show(cont, select.getStringValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the component for one attribute. The keys are checked in the order "control", then
     * "ornament", then "components". For example, control "Text" loads class
     * COM.ralvarex.gwt.gtpanel.components.TextGtAttrDisplay, which needs a public no-argument
     * constructor. The display is registered under the attribute name, and a later one with the
     * same name replaces it. Returns null when none of the three keys is present.
     */
    private Component getComponent(GtAttr attr, ModifiedListener modified,
                                   ServiceProvider provider, String preferencesKey)
                         throws Exception
    {
        GtAttrDisplay ad;
        GtOrnamentDisplay or;
        JPanel panel;
        Class cl;

        // A component's metadata is the attribute list in its first value; control, ornament and
        // components are read from there in that order.
        GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
        GtValue control = al.getSingleValueForAttr("control");
        if (control != null)
        {
            ad = null;
            cl = Class.forName("COM.ralvarex.gwt.gtpanel.components." +
                               control.getStringValue() + "GtAttrDisplay");
            // An unknown control raises ClassNotFoundException, and a class of the wrong type a
            // ClassCastException; both propagate to the layout builder, which prints them.
            ad = (GtAttrDisplay)cl.newInstance();
            ad.initialize(attr, modified, provider, preferencesKey);
            // Registered only after initialize returns, so a display whose initialize throws is
            // never put in the table.
            attrDisplays.put(attr.getName(), ad);
            return(ad);
        }
        GtValue ornament = al.getSingleValueForAttr("ornament");
        if (ornament != null) {
            or = null;
            cl = Class.forName("COM.ralvarex.gwt.gtpanel.components." +
                               ornament.getStringValue() + "GtOrnamentDisplay");
            or = (GtOrnamentDisplay)cl.newInstance();
            // Ornaments are initialized from the attribute alone, without the modified listener,
            // provider or preferences key.
            or.initialize(attr);
            ornamentDisplays.put(attr.getName(), or);
            return(or);
        }
        GtValue components = al.getSingleValueForAttr("components");
        if (components == null)
            return(null);

        // A nested group: the panel takes the attribute's name and is filled by buildComponents
        // from this same list, so it can itself be tabbed, carded, gridded or laid out with forms.
        panel = new JPanel();
        panel.setName(attr.getName());

        GtValue labelType = al.getSingleValueForAttr("label_type");	
        if (labelType != null)
        {
            String lType = labelType.getStringValue();
	    // The layout builders label only attribute displays, so for a nested panel this titled
	    // border is its only caption; display_name, when present, replaces the attribute name as
	    // title.
	    if (lType.equals("group_box") || lType.equals("group_box_extend"))
	    {
	        GtValue displayName = al.getSingleValueForAttr("display_name");
		String name;
		if (displayName != null)
		    name = displayName.getStringValue();
		else
                    name = attr.getName();
		panel.setBorder(BorderFactory.createTitledBorder(name));
	    }
        }

        buildComponents(panel, al, modified, provider, preferencesKey, attr.getName());
        return(panel);
    }

    /**
     * Debug aid that writes one GridBagConstraints to standard output over two lines. The name is
     * padded with spaces to 22 characters and longer names print whole. A fill or anchor value not
     * listed falls through to NONE or CENTER, so relative and baseline anchors print as CENTER.
     */
    public static void printConstraints(String name, GridBagConstraints c)
    {
      String	fill;
      String	anchor;
      StringBuffer justifiedName;

      switch (c.fill)
      {
        case GridBagConstraints.BOTH:
          fill  = "BOTH";
          break;

        case GridBagConstraints.HORIZONTAL:
          fill  = "HORIZONTAL";
          break;

        case GridBagConstraints.VERTICAL:
          fill  = "VERTICAL";
          break;

        default:
       case GridBagConstraints.NONE:
          fill  = "NONE";
          break;
      }

      switch (c.anchor)
      {
        case GridBagConstraints.NORTH:
          anchor  = "NORTH";
          break;

        case GridBagConstraints.NORTHEAST:
          anchor  = "NORTHEAST";
          break;

        case GridBagConstraints.EAST:
          anchor  = "EAST";
          break;

        case GridBagConstraints.SOUTHEAST:
          anchor  = "SOUTHEAST";
          break;

        case GridBagConstraints.SOUTH:
          anchor  = "SOUTH";
          break;

        case GridBagConstraints.SOUTHWEST:
          anchor  = "SOUTHWEST";
          break;

        case GridBagConstraints.WEST:
          anchor  = "WEST";
          break;

        case GridBagConstraints.NORTHWEST:
          anchor  = "NORTHWEST";
          break;

        default:
        case GridBagConstraints.CENTER:
          anchor  = "CENTER";
          break;
      }
      
      justifiedName = new StringBuffer(name);
      for (int i = name.length(); i < 22; i+=1)
        justifiedName.append(' ');

      System.out.println(justifiedName+ "   X=" + c.gridx
                            +  "   Y=" + c.gridy
                            +  "   W=" + c.gridwidth
                            +  "   H=" + c.gridheight
                            + "   WX=" + c.weightx
	                    + "   WY=" + c.weighty +"\n\t\t\t"
                            + "   INS=" + c.insets.top +"," + c.insets.left +
			      "," + c.insets.bottom +"," + c.insets.right + ";"
                            + "   IPX=" + c.ipadx
                            + "   IPY=" + c.ipady
                            + "   A=" + anchor
                            + "   F=" + fill);

    }

    /**
     * Fills one container, with precedence table_display, then panel_type, then components.
     * Without layout the grid-bag builder is used; otherwise layout's type must be "grid" or
     * "forms", and any other type, a missing one included, throws IllegalStateException. panelName
     * is used only on the panel_type path.
     */
    private void buildComponents(Container currentContainer, GtAttrList metaInfo,
				 ModifiedListener modified,
                                 ServiceProvider provider,
			         String preferencesKey, String panelName)
    {
        GtAttr components;
        GtValue layout;
        GtAttr table;
        GtValue panel_type;

        layout = metaInfo.getSingleValueForAttr("layout");
        table = metaInfo.getAttr("table_display");
        panel_type = metaInfo.getSingleValueForAttr("panel_type");
        if (table != null)
            buildComponentsForTable(currentContainer, metaInfo, modified, 
				    provider, preferencesKey);
        else if (panel_type != null)
        {
            buildComponentsForPanelType(currentContainer, metaInfo, modified, 
                provider, preferencesKey, panel_type.getStringValue(), panelName);
        }
        else 
        {
            components = metaInfo.getAttr("components");
            if (components == null)
                throw new RuntimeException("Missing components attr");
            GtAttrList componentList = components.getValueList().valueAt(0).getAttrListValue();
            if (layout == null)
            {
                buildComponentsUsingGridBag(currentContainer, componentList,
                    modified, provider, preferencesKey);
            }
            else
            {
                // layout's own value is an attribute list holding type and the layout's
                // parameters.
                GtAttrList al = layout.getAttrListValue();
                GtValue type = al.getSingleValueForAttr("type");
                String typeStr = null;
                if (type != null)
                    typeStr = type.getStringValue();
                if ("grid".equals(typeStr))
                {
                    buildComponentsUsingGrid(currentContainer, componentList, 
                                             modified, provider, 
                                             preferencesKey, al);
                }
                else if ("forms".equals(typeStr))
                {
                    buildComponentsUsingForms(currentContainer, componentList,
                                              modified, provider,
                                              preferencesKey, al);
                }
                else
                {
                    throw new IllegalStateException();
                }
            }
        }
    }

    /**
     * Turns table_display into one component filling the container. A copy of table_display's
     * attribute list gets a copied "components" attribute of type 9 added, and getComponent builds
     * that list as an attribute named "table_display", so a control declared there registers its
     * display under that name.
     */
    private void buildComponentsForTable(Container currentContainer, GtAttrList metaInfo,
				         ModifiedListener modified,
                                         ServiceProvider provider,
			                 String preferencesKey)
    {
        GtAttr components;
        GtAttr table;
        GtValueList componentList;
        GtAttrList al;
        GtAttr newComp;

        components = metaInfo.getAttr("components");
        if (components == null)
            throw new RuntimeException("Missing components attr");
        table = metaInfo.getAttr("table_display");
        componentList = components.getValueList();
	al = table.getValueList().valueAt(0).getAttrListValue().makeCopy();
	newComp = new GtAttr("components", 9);
        newComp.addValueList(componentList.makeCopy(newComp));
        al.addAttr(newComp);

        // One cell stretched both ways with weight 1, so the single component takes the whole
        // container.
        GridBagLayout   gridbag         = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = c.weighty = 1.0;

        currentContainer.setLayout(gridbag);
	try
	{
            Component component = getComponent(new GtAttr("table_display", new GtValue(al)),
                                                modified, provider, preferencesKey);
            gridbag.setConstraints(component, c);
            currentContainer.add(component);
	}
	catch (Exception e)
	{
	    // A failure is printed and the container is left empty.
	    e.printStackTrace();
	}
    }

    /**
     * Builds a tabbed pane for panel_type "tabbed" and a card panel for any other value, filling
     * the container through one stretched grid-bag cell and registering it under panelName. Entry
     * i of the components values becomes tab or card i, titled by entry i of tab_names or
     * card_names, so the name list needs at least as many entries.
     */
    private void buildComponentsForPanelType(Container currentContainer,
                                         GtAttrList metaInfo,
				         ModifiedListener modified,
                                         ServiceProvider provider,
			                 String preferencesKey,
                                         String panelType, String panelName)
    {
        GtAttr components;
        GtValueList names;
        GtValueList vl;
        GtAttrList componentAl;
        Component comp;
        GtValue sVal;
        GtValueList vlDisabled;

        components = metaInfo.getAttr("components");
        if (components == null)
            throw new RuntimeException("Missing components attr");


        GridBagLayout   gridbag         = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = c.weighty = 1.0;

        currentContainer.setLayout(gridbag);
        vl = components.getValueList();

        if (panelType.equals("tabbed"))
        {
            final GTabbedPane pane = new GTabbedPane();
	    pane.setName(panelName);
            // Runs once: when the pane first has a window ancestor, it sets
            // jgoodies.noContentBorder if that window is a Frame, then removes itself. A pane
            // first shown in another kind of window keeps its content border.
            pane.addHierarchyListener(new HierarchyListener()
            {
                public void hierarchyChanged(HierarchyEvent e)
                {
                    Component c;
                    Window w;

                    c = (Component) e.getSource();
                    if (c != null)
                    {
                        w = SwingUtilities.getWindowAncestor(c);
                        if (w != null) 
                        {
                            if (w instanceof Frame)
                            {
                                pane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);
                                pane.revalidate();
                            }
                            pane.removeHierarchyListener(this);
                        }
                    }
                }
            });
            // stateChanged and focusGained of this panel use these events to report tab switches
            // and to move focus past the pane.
            pane.addChangeListener(this);
            pane.addFocusListener(this);
            names = metaInfo.getValueListForAttr("tab_names");
            String selected = null;
            sVal = metaInfo.getSingleValueForAttr("select");
            vlDisabled = metaInfo.getValueListForAttr("disabled");
            if (sVal != null)
                selected = sVal.getStringValue();
            for (int i = 0; i < vl.size(); i++)
            {
                comp = null;
                componentAl = vl.valueAt(i).getAttrListValue();
                String tabName = names.valueAt(i).getStringValue();
                // A tab holding exactly one attribute shows that attribute's component directly,
                // which may itself be a nested panel; several attributes share a new JPanel named
                // after the tab and laid out by the grid-bag builder. A getComponent failure is
                // printed and comp stays null.
                if (componentAl.size() == 1)
                {
                    try 
                    {
		        comp = getComponent((GtAttr)componentAl.elementAt(0),
                            modified, provider, preferencesKey);
                    }
                    catch (Exception e)
                    {
		        e.printStackTrace();
                    }
                }
                else
                {
		    comp = new JPanel();
		    comp.setName(tabName);

		    buildComponentsUsingGridBag((Container) comp, componentAl,
					        modified, provider, preferencesKey);
                }
                pane.addTab(tabName, comp);
                // Selecting here fires no listener event, because actionListener is still null
                // while the panel is being built.
                if (selected != null && selected.equals(tabName))
                {
                    pane.setSelectedIndex(i);
                }
                if (vlDisabled != null)
                {
                    for (int j = 0; j < vlDisabled.size(); j++)
                    {
                        if (vlDisabled.valueAt(j).getStringValue().equals(tabName))
                            pane.setEnabledAt(i, false);
                    }
                }
            }
            gridbag.setConstraints(pane,c);
            currentContainer.add(pane);
            panelDisplays.put(panelName, pane);
        }
        else
        {
            // Each card is laid out by the grid-bag builder, even with a single attribute, and
            // added to the CardLayout under its name, the name updateMeta's select uses later.
            JPanel cards = new JPanel();
            cards.setName(panelName);
            names = metaInfo.getValueListForAttr("card_names");
            sVal = metaInfo.getSingleValueForAttr("select");
            CardLayout cl = new CardLayout(0,0);
            cards.setLayout(cl);
            for (int i = 0; i < vl.size(); i++)
            {
                componentAl = vl.valueAt(i).getAttrListValue();
                Component panel = new JPanel();
		panel.setName(names.valueAt(i).getStringValue());
                buildComponentsUsingGridBag((Container) panel, componentAl, 
                    modified, provider, preferencesKey);
                cards.add(panel, names.valueAt(i).getStringValue());
            }
            // Without select, CardLayout shows the first card added.
            if (sVal != null)
                cl.show(cards, sVal.getStringValue());
            gridbag.setConstraints(cards,c);
            currentContainer.add(cards);
            panelDisplays.put(panelName, cards);
        }
    }

    /**
     * Fills a GridLayout of height rows by width columns, with gaps of 5 pixels by default, in
     * componentList order. A 0 for rows or columns means as many as needed, but GridLayout rejects
     * both being 0, so width or height must be given. Any exception, that one or a failing
     * display, is printed and stops the remaining components from being added.
     */
    private void buildComponentsUsingGrid(Container currentContainer,
                                    GtAttrList componentList, 
                                    ModifiedListener modified,
                                    ServiceProvider provider,
                                    String preferencesKey,
                                    GtAttrList layout)
    {
        try
        {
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
            for (int i = 0; i < componentList.size(); i++)
            {
                GtAttr attr = (GtAttr) componentList.elementAt(i);
                GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
                Component component = getComponent(attr, modified, provider, preferencesKey);
                /* null means the attribute has nothing to display */
                if (component != null)
                    currentContainer.add(component);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lays components out with a JGoodies FormLayout built from the column_spec and row_spec
     * strings, plus optional groups in the notation parseIntArray reads. Each component is placed
     * by its cell_constraints string; one without it is still created and registered, so values
     * still reach it, but it is never added to the container. An attribute display with
     * label_cell_constraints also gets a label, e.g. "City:" for "addr.city".
     */
    private void buildComponentsUsingForms(Container currentContainer,
                                    GtAttrList componentList, 
                                    ModifiedListener modified,
                                    ServiceProvider provider,
                                    String preferencesKey,
                                    GtAttrList layout)
    {
        try
        {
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
            // An exception from a spec, a group string or a component is printed by the catch
            // below, and building this container stops there.
            FormLayout formLayout = new FormLayout(columnSpec, rowSpec);
            currentContainer.setLayout(formLayout);
            if (columnGroups != null)
                formLayout.setColumnGroups(parseIntArray(columnGroups));
            if (rowGroups != null)
                formLayout.setRowGroups(parseIntArray(rowGroups));
            for (int i = 0; i < componentList.size(); i++)
            {
                GtAttr attr = (GtAttr) componentList.elementAt(i);
                GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
                GtValue displayName = al.getSingleValueForAttr("display_name");
                GtValue  cellConstraints =  al.getSingleValueForAttr("cell_constraints");
                GtValue  labelCellConstraints =  al.getSingleValueForAttr("label_cell_constraints");

                Component component = getComponent(attr, modified, provider, preferencesKey);
                if (cellConstraints != null && component != null)
                {
                    CellConstraints cc = new CellConstraints(cellConstraints.getStringValue());
                    if (labelCellConstraints != null && component instanceof GtAttrDisplay)
                    {
                        CellConstraints ccLabel = new CellConstraints(labelCellConstraints.getStringValue());
                        String name = null;
                        if (displayName == null)
                        {
                            name = attr.getName();
                            /* Use only the part of the attribute name
                             * after the last dot as display name. */
                            int index = name.lastIndexOf('.');
                            if (index != -1)
                                name = name.substring(index + 1, name.length());
                        }
                        else
                            name = displayName.getStringValue();

                        currentContainer.add(new GLabel(name + ":"), ccLabel);
                    }
                    currentContainer.add(component, cc);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses group notation such as "{{1,3},{2,4}}" into {{1,3},{2,4}}. The first "{" only opens
     * the outer level; each later "{" starts a new group, and numbers go into the latest group, so
     * "}" and separators only split tokens. A number before any inner "{", as in "{1,3}", finds no
     * group and throws NoSuchElementException; a non-integer token throws NumberFormatException.
     */
    private int[][] parseIntArray(String val)
    {
        int[][] ret;
        Vector  vec;
        Vector  inner;
        StringTokenizer st;
        int[]   i2;
        String  tok;
        boolean seenBegin = false;
        
        vec = new Vector();
        st = new StringTokenizer(val, "{}, ", true);
        while (st.hasMoreTokens())
        {
            tok = st.nextToken();
            if (tok.equals("{"))
            {
                if (!seenBegin)
                    seenBegin = true;
                else
                    vec.addElement(new Vector());
            }
            else if (tok.equals(",") || tok.equals("}") || tok.equals(" "))
            {
                // ignore
            }
            else
            {
                ((Vector) vec.lastElement()).addElement(tok);
            }
        }
        ret = new int[vec.size()][];
        for (int i = 0; i < vec.size(); i++)
        {
            inner = (Vector) vec.elementAt(i);
            i2 = new int[inner.size()];
            for (int j = 0; j < inner.size(); j++)
            {
                i2[j] = Integer.parseInt((String) inner.elementAt(j));
            }
            ret[i] = i2;
        }
        return ret;
    }

    /**
     * Matching is exact and case-sensitive; a missing or unrecognised value gives NORTHWEST, and
     * "northwest" itself reaches that default since it has no branch.
     */
    private int  getAnchorValue(GtAttrList al)
    {
	int anchorValue = GridBagConstraints.NORTHWEST;
	GtValue anchor = al.getSingleValueForAttr("anchor");
	if (anchor != null)
	{
	    String val = anchor.getStringValue();
	    if (val.equals("center"))
		anchorValue = GridBagConstraints.CENTER;
	    else if (val.equals("north"))
		anchorValue = GridBagConstraints.NORTH;
	    else if (val.equals("northeast"))
		anchorValue = GridBagConstraints.NORTHEAST;
	    else if (val.equals("east"))
		anchorValue = GridBagConstraints.EAST;
	    else if (val.equals("southeast"))
		anchorValue = GridBagConstraints.SOUTHEAST;
	    else if (val.equals("south"))
		anchorValue = GridBagConstraints.SOUTH;
	    else if (val.equals("southwest"))
		anchorValue = GridBagConstraints.SOUTHWEST;
	    else if (val.equals("west"))
		anchorValue = GridBagConstraints.WEST;
	}
	return(anchorValue);
    }

    /**
     * A pure ornament keeps its own getDefaultFillValue and ignores the fill key. Any other
     * component starts from BOTH, or from the ornament default if it is also an ornament, and may
     * be overridden by fill; an unrecognised fill keeps the starting value.
     */
    private int  getFillValue(GtAttrList al, Component component)
    {
	int fillValue  = GridBagConstraints.BOTH;
        if (component instanceof GtOrnamentDisplay)
        {
            fillValue = ((GtOrnamentDisplay) component).getDefaultFillValue();
            if (!(component instanceof GtAttrDisplay))
                return fillValue;
        }
	GtValue fill = al.getSingleValueForAttr("fill");
	if (fill != null)
	{
	    String val = fill.getStringValue();
	    if (val.equals("none"))
		fillValue = GridBagConstraints.NONE;
	    else if (val.equals("horizontal"))
		fillValue = GridBagConstraints.HORIZONTAL;
	    else if (val.equals("vertical"))
		fillValue = GridBagConstraints.VERTICAL;
	    else if (val.equals("both"))
		fillValue = GridBagConstraints.BOTH;
	}
	return(fillValue);
    }

    /**
     * Places each entry on a GridBagLayout whose columns come in pairs: logical column x uses grid
     * column 2x for its label and 2x+1 for its component. A logical width w spans 2w-1 grid
     * columns, so with xPos 1 and width 2 the label sits in column 2 and the component covers
     * columns 3 to 5. One GridBagConstraints is reused for all entries, so fields not set below
     * carry over.
     */
    private void buildComponentsUsingGridBag(Container currentContainer,
                                    GtAttrList componentList, 
                                    ModifiedListener modified,
                                    ServiceProvider provider,
                                    String preferencesKey)
    {
        try
        {
            GridBagLayout   gridbag         = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();

            c.gridx = 0;
            c.gridy = 0;
            currentContainer.setLayout(gridbag);
            for (int i = 0; i < componentList.size(); i++)
            {
                GtAttr attr = (GtAttr) componentList.elementAt(i);
                GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
                GtValue xPos = al.getSingleValueForAttr("xPos");
                GtValue yPos = al.getSingleValueForAttr("yPos");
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
                // Insets default to 5 on every side; an insets list gives top, left, bottom and
                // right in that order, and missing trailing entries stay 5.
                int top = 5;
                int left = 5;
                int bottom =5;
                int right = 5;

                // An exception here, such as an unknown control class, is caught outside the loop,
                // so every later entry of this container is left unbuilt.
                Component component = getComponent(attr, modified, provider, preferencesKey);
                /* null means the attribute has nothing to display */
                if (component != null)
                {
                    if (insets != null)
                    {
                        int size = insets.size();
                        top = (size > 0) ? insets.valueAt(0).getIntValue() : 5;
                        left = (size > 1) ? insets.valueAt(1).getIntValue() : 5;
                        bottom = (size > 2) ? insets.valueAt(2).getIntValue() : 5;
                        right = (size > 3) ? insets.valueAt(3).getIntValue() : 5;
                    }

                    GLabel label = null;
                    String lType = (labelType == null) ? null : labelType.getStringValue();
                    String name = null;
                    // Only attribute displays get a side label; ornaments and nested panels arrive
                    // with label null.
                    if (component instanceof GtAttrDisplay)
                    {
                        if (displayName == null)
                        {
                            name = attr.getName();
                            /* Use only the part of the attribute name
                             * after the last dot as display name. */
                            int index = name.lastIndexOf('.');
                            if (index != -1)
                                name = name.substring(index + 1, name.length());
                        }
                        else
                            name = displayName.getStringValue();
                        label = new GLabel(name+":");
                    }
                    // Without yPos, gridy keeps its running value, which grows by one after each
                    // placed component: an entry at yPos 3 followed by one without yPos puts the
                    // second at row 4. gridx instead falls back to column 0.
                    if (xPos == null)
                        c.gridx = 0;
                    else
                        c.gridx = 2 * xPos.getIntValue();
                    if (yPos != null)
                        c.gridy = yPos.getIntValue();
                    if (height != null)
                        c.gridheight = height.getIntValue();
                    else
                        c.gridheight = 1;
                    c.gridwidth         = 1;

                    boolean extendLabel = false;
		    boolean labelTop = false;
                    // Unlabelled components take over the label column, gridx stepping back one
                    // and the width growing by one later, unless they are ornaments without an
                    // extend label type. So a nested panel at xPos 0 starts in column 0, an
                    // ornament there in column 1.
                    if (label == null)
                    {
			if (!(component instanceof GtOrnamentDisplay) ||
	                    (lType != null &&
				(lType.equals("group_box_extend") || 
                                labelType.getStringValue().equals("label_skip_extend"))))
			{
			    extendLabel = true;
                            c.gridx--;
			}
                    }
                    else
                    {
                        // Label constraints: no weight, no fill, top-left anchor and no right
                        // inset, so the label sits against its component.
                        c.ipadx = 5;
                        c.ipady = 0;
                        c.weightx       = c.weighty  = 0.0;
                        c.anchor = GridBagConstraints.NORTHWEST;
                        c.fill = GridBagConstraints.NONE;
                        c.insets = new java.awt.Insets(top, left, bottom, 0);
                        boolean skipLabel = false;
                        if (lType != null)
                        {
                            // label_skip hides the label but leaves its column empty;
                            // label_skip_extend hides it and lets the component take that column;
                            // label_right anchors the label to the east of its cell.
                            if (lType.equals("label_skip"))
                                skipLabel = true;
                            else if (lType.equals("label_skip_extend"))
                            {
                                skipLabel = true;
                                extendLabel = true;
                                c.gridx--;
                            }
                            else if (lType.equals("label_right"))
                                c.anchor = GridBagConstraints.EAST;
                            else if (lType.equals("label_top"))
                            {
                                // label_top stacks label and component in a wrapper panel that
                                // replaces the component and spans the label column; the label
                                // keeps its natural size, and the component fills the wrapper
                                // according to its own fill key.
                                skipLabel = true;
			        extendLabel = true;
			        labelTop = true;
                                c.gridx--;
			        JPanel panel = new JPanel();
			        GridBagLayout gb = new GridBagLayout();
			        GridBagConstraints lc = new GridBagConstraints();
		                panel.setLayout(gb);
			        lc.insets = new java.awt.Insets(5, 0, 5, 0);
			        lc.weightx = 0.0;
			        lc.weighty = 0.0;
			        lc.anchor = GridBagConstraints.SOUTHWEST;
			        lc.fill = GridBagConstraints.NONE;
			        gb.setConstraints(label, lc);
			        panel.add(label);
			        lc.gridy = 1;
			        lc.insets = new java.awt.Insets(0, 0, 0, 0);
			        lc.weightx = 1.0;
			        lc.weighty = 1.0;
			        lc.anchor = GridBagConstraints.NORTHWEST;
			        lc.fill = getFillValue(al, component);
			        gb.setConstraints(component, lc);
			        panel.add(component);
			        component = panel;
                            }
			    else if (lType.equals("group_box"))
			    {
				// The component here is an attribute display, so the border is set only when the
				// display is itself a JPanel; name is the text computed above.
				skipLabel = true;
				if (component instanceof JPanel)
				    ((JPanel) component).setBorder(BorderFactory.createTitledBorder(name));
			    }
			    else if (lType.equals("group_box_extend"))
			    {
				skipLabel = true;
			        extendLabel = true;
                                c.gridx--;
			        if (component instanceof JPanel)
				    ((JPanel) component).setBorder(BorderFactory.createTitledBorder(name));
			    }

                        }

                        if (!skipLabel)
                        {
                            gridbag.setConstraints(label, c);
                            currentContainer.add(label);
                        }
                    }

                    // Moves to the component column, or returns an extended component to the label
                    // column it was stepped back from.
                    c.gridx++;
                    if (width != null)
                        c.gridwidth = 2 * width.getIntValue() - 1;
                    else
                        c.gridwidth = 1;
                    // The extra column is the label column: width 1 extended gives gridwidth 2.
                    if (extendLabel)
                        c.gridwidth++;

                    // Recomputed because the label branch left fill NONE; for label_top this is
                    // the wrapper panel, which follows the fill key or BOTH.
                    c.fill = getFillValue(al, component);

                    // Without weightx, only pure ornaments with fill NONE get no horizontal
                    // weight. Without weighty, vertical weight is 1 for fill BOTH or VERTICAL and
                    // 0 otherwise.
                    if (weightx != null)
                        c.weightx = weightx.getFloatValue();
                    else
                    {
                        if (c.fill == GridBagConstraints.NONE &&
                            component instanceof GtOrnamentDisplay &&
                            !(component instanceof GtAttrDisplay))
                        {
                            c.weightx = 0.0;
                        }
                        else
                            c.weightx = 1.0;
                    }
                    if (weighty != null)
                        c.weighty = weighty.getFloatValue();
                    else
                    {
                        if (c.fill == GridBagConstraints.BOTH || 
                            c.fill == GridBagConstraints.VERTICAL)
                        {
                            c.weighty = 1.0;
                        }
                        else
                            c.weighty = 0.0;
                    }
                    c.anchor = getAnchorValue(al);
                    if (ipadx != null)
                        c.ipadx = ipadx.getIntValue();
                    else
                        c.ipadx = 5;
                    if (ipady != null)
                        c.ipady = ipady.getIntValue();
                    else
                        c.ipady = 0;
                    // Beside a label the component has no left inset, the label's left inset
                    // covering that side; an extended component takes all four insets.
                    java.awt.Insets compInsets = null;
                    if (extendLabel)
                        compInsets = new java.awt.Insets(top, left, bottom, right);
                    else
                        compInsets = new java.awt.Insets(top, 0, bottom, right);
                    c.insets = compInsets;

                    // Exactly three values, red, green and blue, are needed; other counts are
                    // ignored, and values outside 0 to 255 make Color throw, ending this
                    // container's build.
                    if (rgb != null && rgb.size() == 3)
                    {
                        int red = rgb.valueAt(0).getIntValue();
                        int green = rgb.valueAt(1).getIntValue();
                        int blue = rgb.valueAt(2).getIntValue();
                        component.setBackground(new Color(red, green, blue));
                    }
                    gridbag.setConstraints(component, c);
                    currentContainer.add(component);

                    // Advances only for placed components; a null component leaves the row
                    // unchanged.
                    c.gridy++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tab switch as a "selectionChanged" event carrying the new tab's title, then moves
     * focus. The source is cast to GTabbedPane, which holds for the panes built here and for the
     * events addGtActionListener creates. Nothing happens without listeners or when no tab is
     * selected.
     */
    public void stateChanged(ChangeEvent e)
    {
        int			index;
        String			tabName;
        GTabbedPane 		pane;
        GtActionEvent		event;
        String			name;
        String			tmp;
        Component			currentFocus;

	if (actionListener != null)
	{
	    pane = (GTabbedPane) e.getSource();
            index = pane.getSelectedIndex();
            if (index >= 0)
            {
                tabName = (String) pane.getTitleAt(index);

                event = new GtActionEvent(this,
                                      "selectionChanged",
				      tabName,
                                      null);

                actionListener.gtActionPerformed(event);
                // A listener can cancel the event and name a tab in its response, which is then
                // selected by title; with no response, or a title matching no tab, the new
                // selection stays.
                if (event.isCanceled())
                {
                    name = (String) event.getResponse();
                    if (name != null)
                    {
                        for (int i = 0; i < pane.getTabCount(); i++)
                        {
                            tmp = (String) pane.getTitleAt(i);
                            if (tmp.equals(name))
                            {
                                pane.setSelectedIndex(i);
                                break;
                            }
                        }
                    }
                }
                // Focus is pulled onto the pane only if it isn't already there, and skipFocus
                // marks that this request came from here. requestFocusInWindow only asks;
                // focusGained runs later, sees the flag and passes focus on.
                currentFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                if (!skipFocus && currentFocus != pane)
                {
                    pane.requestFocusInWindow();
                    skipFocus = true;
                }
            }
	}
    }

    /**
     * Focus that arrived because stateChanged asked for it moves on to the next component in
     * traversal order and the flag is cleared; focus gained any other way stays on the pane. While
     * the flag stays set, stateChanged makes no further requests.
     */
    public void focusGained(FocusEvent e)
    {
        Component  component = e.getComponent();
        if (component instanceof GTabbedPane && skipFocus)
        {
            component.transferFocus();
            skipFocus = false;
        }
    }

    /**
     * Nothing to do on focus loss; the method exists because FocusListener requires it.
     */
    public void focusLost(FocusEvent e)
    {
    }
}
