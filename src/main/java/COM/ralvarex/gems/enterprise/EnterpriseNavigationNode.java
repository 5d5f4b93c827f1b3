package COM.ralvarex.gems.enterprise;

import COM.ralvarex.gems.GemsProductContext;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Vector;

public class EnterpriseNavigationNode extends NavigationNode
{
    /**
     * Used as the attribute name to put all the neccessary information
     * for pasting a node into the enterprise tree.
     */
    static final String GTA_PASTE_BUFFER = I18N.JI18N("Paste Buffer");

    /**
     * Action type for a copy operation in the pasteBuffer.
     */
    static final int COPY_ACTION = 0;

    /**
     * Action type for a move operation in the pasteBuffer. 
     */
    static final int MOVE_ACTION = 1;

    /**
     * The paste buffer.  Used to store information when a node is 
     * copied.
     */
    protected static PasteBuffer pasteBuffer;

    /**
     * Cached version of the otd information for a host.
     * The first time this is used by any instance, the psm is queried.
     */
    protected static GtObject hostMeta = null;

    /**
     * Cached version of the metadata for a managedapp
     */
    protected static GtObject managedAppMeta = null;

    /**
     * Cached information of all the managed app names found in the default
     * hierarchy.
     * The first time this is used by any instance, the psm is queried.
     */
    protected static GtObjectList defaultManagedAppNames = null;

    /**
     * Cached information of all the features found for each managed app 
     * found in the default hierarchy.
     */
    protected static Hashtable defaultFeatureNames = null;

    protected static Vector hierarchyTypes = new Vector();

    static {
        hierarchyTypes.addElement("hdir");
        hierarchyTypes.addElement("host");
    }

    /**
     * A global reset button setting
     */
    protected static String[] resetButton = new String[] {GwtDialog.RESET_BUTTON};

    /**
     * The details gtactions
     */
    protected BasicGtAction gtActions[];

    public EnterpriseNavigationNode() {
        setHelpID(GemsProductContext.HID_ENTERPRISE_TASK_ENTERPRISE_NODE);
    }

    public EnterpriseNavigationNode(String title, GtObject data, RootNavigationNode rootNode, 
                                    ServiceProvider sp) 
    {
        super(title, data, rootNode, sp);
        setHelpID(GemsProductContext.HID_ENTERPRISE_TASK_ENTERPRISE_NODE);
    } // EnterpriseNavigationNode constructor

    /**
     * Copy the currently selected node to the pasteBuffer.
     */
    protected void copyNode()
    {
        // The buffer is static, so one copy or move is held for all nodes at once. Each call
        // replaces whatever was there, including a pending move. It holds one attribute,
        // GTA_PASTE_BUFFER, whose value is a list of the node's meta id and its object_type.
        GtObject node = getNodeData();
        GtObject toSet = new GtObject();
        GtAttrList al = new GtAttrList();
        al.addAttr(node.getMetaAttrList().getAttr("id"));
        al.addAttr(node.getAttrList().getAttr("object_type"));
        GtAttr attr = new GtAttr(GTA_PASTE_BUFFER, new GtValue(al));
        toSet.addAttr(attr);
        pasteBuffer = new PasteBuffer(COPY_ACTION, toSet, this);
    } // copyNode

    /**
     * Prompt for deleting a node.
     */
    protected void deleteNode(EnterpriseNavigationNode node) {}

    /**
     * Returns the gtactions that will be displayed on the details panel.
     */
    public BasicGtAction[] getDetailsGtActions() {
      // null unless a subclass assigns gtActions; the array is returned as is.
      return gtActions;
    } // getDetailsGtActions

    /**
     * Handle selection. Does nothing by default.
     */
    public void handleSelection() {

    } // handleSelection

    /**
     * Return true if this node is editable.
     * EnterpriseNavigationNode is not editable.
     */
    public boolean isEditable() {
      return false;
    } // isEditable

    /**
     * Prompt to modify the currently selected node.
     */
    protected void modifyNode(EnterpriseNavigationNode node) {}

    /**
     * Move the currently selected node to the pasteBuffer.
     */
    protected void moveNode()
    {
        // Needs a parent node; getParent() is dereferenced without a check.
        GtObject node = getNodeData();
        GtObject parent = getParent().getNodeData();

        GtObject toSet = new GtObject();

        GtAttrList al = new GtAttrList();

        // add id and object_type
        al.addAttr(node.getMetaAttrList().getAttr("id"));
        al.addAttr(node.getAttrList().getAttr("object_type"));

        GtAttr attr = new GtAttr(GTA_PASTE_BUFFER, new GtValue(al));
        toSet.addAttr(attr);
        // Unlike a copy, a move also records old_parent, the parent's meta id, so whoever pastes
        // can tell where the node came from; the action is MOVE_ACTION here.
        toSet.addAttr(new GtAttr("old_parent", parent.getMetaAttrList().getSingleValueForAttr("id")));
        pasteBuffer = new PasteBuffer(MOVE_ACTION, toSet, this);
    } // moveNode

    /**
     * Get the default managed app information from the cache.  
     * It forces a caching of data if it is the first time.
     */
    protected GtObject getDefaultManagedApp(GtObject managedApp)
        throws Exception
    { 
        // The cache is filled on first use by any instance. Names are compared with equals on
        // their values, and the first match wins.
        if (defaultManagedAppNames == null) {
            getDefaultManagedAppNames();
        }

        GtObject defaultMA = null;
        for (int j=0; j<defaultManagedAppNames.size(); j++) {
            if ((defaultManagedAppNames.objectAt(j).getAttrList().getSingleValueForAttr("name").
                equals
                (managedApp.getAttrList().getSingleValueForAttr("name")))) {
                defaultMA = defaultManagedAppNames.objectAt(j);
                break;
            }
        }
        // Hands out makeCopy of the cached entry, never the cached object itself.
        return defaultMA.makeCopy();
    } // getDefaultManagedApp

    /**
     * Get the default managedapps information from the cache. 
     * It forces a caching of data if it is the first time.
     */
    protected GtObjectList getDefaultManagedAppNames()
        throws Exception
    {
        // This cache is shared by every instance. Whatever the fetch returns is stored, so a null
        // reply leaves the cache empty, null is returned, and the next call fetches again.
        if (defaultManagedAppNames == null) {
            GtObject query = new GtObject();
            query.addMetaAttr(new GtAttr("parent",
                              GtValue.createGtValueRef("/etc/default/MA")));
            query.addAttr(new GtAttr("object_type", new GtValue("managed_app")));
            defaultManagedAppNames = (GtObjectList)getServiceProvider().sendMessage("psm/fetch", query, "managed_app");
        }

        GtObjectList appNames = null;
        if (defaultManagedAppNames != null) {
            // Callers get makeCopy of the list, never the cached list itself.
            appNames = defaultManagedAppNames.makeCopy();
        }
        return appNames;
    } // getDefaultManagedAppNames

    /**
     * Get the managed app feature names, looking in the cache first.
     */
    protected GtAttrList getFeatureNames(GtObject managedApp)
        throws Exception
    {
        // The map is keyed by the managed app's name string. Only a hit here is served from it;
        // everything below fetches the features of the given app by its meta id.
        if (defaultFeatureNames == null) {
            defaultFeatureNames = new Hashtable();
        }
        GtAttrList alfeatures = (GtAttrList)defaultFeatureNames.
            get(managedApp.getAttrList().getSingleValueForAttr("name").getStringValue());
        if (alfeatures != null) {
            return alfeatures.makeCopy();
        }

        GtAttrList featureNames = null;
        GtObject query = new GtObject();
        query.addMetaAttr(new GtAttr("parent", 
                          managedApp.getMetaAttrList().getSingleValueForAttr("id")));
        query.addAttr(new GtAttr("object_type", new GtValue("app_feature")));
        GtObjectList features = (GtObjectList)getServiceProvider().sendMessage("psm/fetch", query, "app_feature");
        // No features, or a null reply, yields null rather than an empty list.
        if (features != null && features.size() > 0) {
            for (int i=0; i<features.size(); i++) {
                GtAttrList al = features.objectAt(i).getAttrList();
                if (alfeatures == null) {
                    alfeatures = new GtAttrList();
                }
                GtAttr displayName = al.getAttr("display_name");
                // Each feature becomes one attribute named after the feature. When the feature has
                // display_name, that attribute is wrapped in a one-entry list and added as the
                // value; otherwise the attribute has no value.
                GtAttr attr = new GtAttr(al.getSingleValueForAttr("name").getStringValue(),
                                         9);
                if (displayName != null) {
                    GtAttrList tmp = new GtAttrList();
                    tmp.addAttr(displayName);
                    attr.addValue(new GtValue(tmp));
                }
                alfeatures.addAttr(attr);
            }
            featureNames = alfeatures.makeCopy();
        }
        return featureNames;
    } // getFeatureNames

    /**
     * Same query as in getFeatureNames but uncached, returning the fetched objects as they come,
     * null included.
     */
    protected GtObjectList getFeatures(GtObject managedApp)
        throws Exception
    {
        GtObject query = new GtObject();
        query.addMetaAttr(new GtAttr("parent",
                          managedApp.getMetaAttrList().getSingleValueForAttr("id")));
        query.addAttr(new GtAttr("object_type", new GtValue("app_feature")));
        GtObjectList features = (GtObjectList)getServiceProvider().sendMessage("psm/fetch", query, "app_feature");
        return features;
    }

    /**
     * Get the host meta info from the cache. It forces a caching of
     * data if it is the first time.
     */
    protected GtObject getHostMetaInfo()
        throws Exception
    {
        // Queried once for all instances. If the fetch gives nothing, hostMeta stays null, null is
        // returned, and the next call queries again. Only the first result is kept.
        if (hostMeta == null) {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("object_type", new GtValue("otd")));
            query.addAttr(new GtAttr("name", new GtValue("host")));
            GtObjectList res =(GtObjectList) getServiceProvider().sendMessage("psm/fetch", query, "otd");
            if (res != null && res.size() > 0) {
                hostMeta = res.objectAt(0);
            }
        }
        GtObject meta = null;
        if (hostMeta != null) {
            meta = hostMeta.makeCopy();
        }
        return meta;
    } // getHostMetaInfo

    /**
     * Get the managed app meta info from the cache. It forces a caching of
     * data if it is the first time.
     */
    protected GtObject getManagedAppMeta()
        throws Exception
    {
        // Same caching rules as getHostMetaInfo, for the managed_app otd.
        if (managedAppMeta == null) {
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("object_type", new GtValue("otd")));
            query.addAttr(new GtAttr("name", new GtValue("managed_app")));
            GtObjectList res =(GtObjectList) getServiceProvider().sendMessage("psm/fetch", query, "otd");
            if (res != null && res.size() > 0) {
                managedAppMeta = res.objectAt(0);
            }
        }
        GtObject appMeta = null;
        if (managedAppMeta != null) {
            appMeta = managedAppMeta.makeCopy();
        }
        return appMeta;
    } // getManagedAppMeta

    /**
     * set the managed app features to the host.
     */
    protected void setFeatures(GtAttrList alFeatures, GtObject host, GtObject managedApp)
        throws Exception
    {
        // The request carries the managed app's id as meta parent, and the host name and app name
        // as server_name and managed_app.
        GtObject newObj = new GtObject();
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("parent", managedApp.getMetaAttrList().getSingleValueForAttr("id")));
        newObj.addMetaAttrList(al);
        al = new GtAttrList();
        al.addAttr(new GtAttr("server_name", 
                              host.getAttrList().getSingleValueForAttr("name")));
        al.addAttr(new GtAttr("managed_app", 
                              managedApp.getAttrList().getSingleValueForAttr("name")));
        GtAttr attr = new GtAttr("app_feature", 6);
        // Every entry must have a boolean as its first value. Only entries whose value is true go
        // into app_feature, by name. For example a=true, b=false, c=true sends a and c. An empty
        // list sends app_feature with no values.
        for (int i=0; i<alFeatures.size(); i++) {
            GtAttr feature = (GtAttr)alFeatures.elementAt(i);
            if (((GtValue)feature.getValueList().valueAt(0)).getBooleanValue()) {
                attr.addValue(new GtValue(feature.getName()));
            }
        }
        al.addAttr(attr);
        newObj.addAttrList(al);
        getServiceProvider().sendMessage("base/set_app_features", newObj);
    } // setFeatures

    /**
     * Table has just been signed on.
     */
    public void tableSignedOn(TableGtAttrDisplay table)
    {
        TableGtAttrDisplay.ChooseColumnsAction action = null;
        // The action is looked up by class on the root node, so the string below must stay the
        // binary name of the nested class, with '$'. If a rename misses it, the lookup fails with
        // NoClassDefFoundError. The Class is resolved once and kept in a static field; two threads
        // racing here only repeat the same lookup.
        action = (TableGtAttrDisplay.ChooseColumnsAction)
            (getRootNode().getNodeActionForNode(getClass(), 
                                                enterpriseNodeChooseColumnsActionClass != null
                                                    ? enterpriseNodeChooseColumnsActionClass
                                                    : (enterpriseNodeChooseColumnsActionClass =
                                                       classForName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$EnterpriseNodeChooseColumnsAction"))));
        action.setTable(table);
    } // tableSignedOn

    static Class enterpriseNodeChooseColumnsActionClass;

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside the
     * conditional expressions without a throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Choose columns for table gt attr displays
     */
    public static class EnterpriseNodeChooseColumnsAction 
        extends TableGtAttrDisplay.ChooseColumnsAction 
    {
        public void performAction(ActionEvent evt)
        {
            // Columns are chosen first; the tree is then reset so the nodes show the new choice.
            super.performAction(evt);
            NavigationNode node = (NavigationNode)getSelection();
            node.resetTree();
        } // performAction
    } // class EnterpriseNodeChooseColumnsAction

    /**
     * Inner class used to store information for a paste action.
     */
    public static class PasteBuffer
    {
        GtObject object;
        NavigationNode node;
        int action;
        public PasteBuffer(int action, GtObject object, NavigationNode node)
        {
            this.action = action;
            this.object = object;
            this.node = node;
        } // PasteBuffer
    } // class PasteBuffer

    /**
     * Action to copy a node.
     */ 
    public static class CopyNodeAction extends BasicAction
    {
        public CopyNodeAction()
        {
            super("Copy", null,
                  new NamedMenuLocation("Edit", 10, 10),
                  null,
                  new MenuLocation(2, 1));
        } // CopyNodeAction

        public void performAction(ActionEvent evt)
        {
            // The cast assumes the selection is an EnterpriseNavigationNode; with nothing selected
            // the action does nothing.
            EnterpriseNavigationNode node = (EnterpriseNavigationNode)getSelection();
            if (node != null) {
                node.copyNode();
            }
        }
    }

    /**
     * Action to delete a node.
     */ 
    public static class DeleteNodeAction extends BasicAction
    {
        public DeleteNodeAction()
        {
            super("Delete", "i_tool_delete_18",
                  new NamedMenuLocation("File", 10, 30),
                  new ToolBarLocation(10, 30),
                  new MenuLocation(1, 2));
        } // DeleteNodeAction

        public void performAction(ActionEvent ae)
        {
            EnterpriseNavigationNode node = (EnterpriseNavigationNode)getSelection();
            if (node != null) {
                node.deleteNode(node);
                // The selection is refreshed after deleteNode returns, so selection-dependent
                // state reflects the deletion.
                getSelectionManager().refreshSelection();
            }
        }
    }

    /**
     * Action to modify a node.
     */
    public static class ModifyNodeAction extends BasicAction
    {
        public ModifyNodeAction()
        {
            super("Properties", "i_tool_properties_18",
                  new NamedMenuLocation("File", 10, 20),
                  new ToolBarLocation(10, 20),
                  new MenuLocation(1, 1));
        } // ModifyNodeAction
    
        public boolean hasEllipsis()
        {
            return true;
        }

        public void performAction(ActionEvent ae)
        {
            EnterpriseNavigationNode node = (EnterpriseNavigationNode)getSelection();
            if (node == null) {
                return;
            }
            node.modifyNode(node);
        }
    }

    /**
     * Action to move a node.
     */ 
    public static class MoveNodeAction extends BasicAction
    {
        public MoveNodeAction()
        {
            super("Move", null,
                  new NamedMenuLocation("Edit", 10, 30),
                  null,
                  new MenuLocation(2, 2));
        } // MoveNodeAction

        public void performAction(ActionEvent evt)
        {
            EnterpriseNavigationNode node = (EnterpriseNavigationNode)getSelection();
            if (node != null) {
                node.moveNode();
            }
        }
    }
} // class EnterpriseNavigationNode
