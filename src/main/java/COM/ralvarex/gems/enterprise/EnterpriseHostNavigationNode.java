/*
 * A host in the enterprise navigation tree whose details table lists the managed applications
 * stored under it. getDetailsInstanceObject fetches those applications with "psm/fetch", scoped by
 * the host's meta id, and caches each one in managedApps by its id string. It adds a sorted
 * feature column and returns the rows as a rebranded "table_display" object. The nested actions
 * read the id of the selected table row and look it up in that cache, so the table must have been
 * loaded before any of them runs. Edits go to the server as create, modify or delete messages, and
 * each action then reloads the table through the same fetch.
 */
package COM.ralvarex.gems.enterprise;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Host navigation node.
 *
 */
public class EnterpriseHostNavigationNode extends EnterpriseNavigationNode {

    /**
     * Placeholder that SpawnManagedAppAction replaces with the host name in a managed
     * application's url; only its first occurrence is replaced, because indexOf is called once.
     */
    static final String DOLLAR_SERVER = "$server";

    /**
     * Maps a managed application's meta id string to its fetched GtObject. It stays null until a
     * fetch returns at least one object, and a fetch that returns nothing leaves the previous map
     * in place.
     */
    Hashtable managedApps;

    public EnterpriseHostNavigationNode() {
        super();
    }

    public EnterpriseHostNavigationNode(String text, GtObject data, RootNavigationNode root, ServiceProvider sp) {
        super(text, data, root, sp);
        // The node's single table action is the default table action bound to this node; the
        // no-argument constructor leaves gtActions as the superclass sets it.
        gtActions = new BasicGtAction[] { new NavigationNode.DefaultTableGtAction(this) };
    }

    /**
     * Folder nodes sort before hosts: comparing a host with a folder returns 1 whatever the
     * column, and every other pair uses the superclass ordering.
     */
    public int compareTo(Object other, Object columnID) {
        if (other instanceof EnterpriseFolderNavigationNode) {
            return 1;
        }
        return super.compareTo(other, columnID);
    }

    /**
     * The delete message always carries this node's own meta id as "host". The argument only
     * chooses the location it is removed from, and that location's tree is the one reloaded.
     */
    protected void deleteNode(EnterpriseNavigationNode node) {
        // a host is removed from its parent folder
        if (node instanceof EnterpriseHostNavigationNode) {
            node = (EnterpriseNavigationNode) getParent();
        }

        GtObject deleteObject = new GtObject();

        // add the host id to the delete object
        deleteObject.addAttr(new GtAttr("host", getNodeData().getMetaAttrList().getSingleValueForAttr("id")));

        // add the parent id to the delete object meta data
        deleteObject.addMetaAttr(new GtAttr("parent", node.getNodeData().getMetaAttrList().getSingleValueForAttr("id")));

        // resetTree is inside the try after sendMessage, so a failed removal is reported in a
        // dialog and the parent's children are not reloaded.
        try {

            // send the delete message
            getServiceProvider().sendMessage("hierarchy/remove_location", deleteObject, "host");

            // re-load the nodes under the parent
            node.resetTree();
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

    }

    /**
     * Get the details actions that should be enabled.
     * 
     * @return the details actions that should be enabled.
     */
    public BasicAction[] detailsActionsToEnable() {
        // Only the create action is enabled here; it is resolved through the root node for this
        // node's class. The class is loaded on the first call and reused from the static cache
        // afterwards.
        return new BasicAction[] { getRootNode().getDetailsActionForNode(this.getClass(), ((createManagedAppActionClass == null) ? (createManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$CreateManagedAppAction")) : createManagedAppActionClass)), };
    }

    public String getClosedIcon() {
        return "i_tree_host_16";
    }

    /**
     * Get the default details action class.
     * 
     * @return the default details action class.
     */
    public Class getDefaultDetailsActionClass() {
        // Launching the application is the default details action; the class is loaded by name on
        // first use and cached in spawnManagedAppActionClass.
        return ((spawnManagedAppActionClass == null) ? (spawnManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$SpawnManagedAppAction")) : spawnManagedAppActionClass);
    }

    /**
     * Get the detail actions classes.
     * 
     * @return the detail actions classes.
     */
    public Class[] getDetailsActionClasses() {
        // Each entry uses the same lazy load-and-cache idiom, so the array holds the create,
        // modify, delete, launch and set-features action classes in that order. A missing class
        // surfaces as NoClassDefFoundError from loadClass.
        return new Class[] { ((createManagedAppActionClass == null) ? (createManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$CreateManagedAppAction")) : createManagedAppActionClass), ((modifyManagedAppActionClass == null) ? (modifyManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$ModifyManagedAppAction")) : modifyManagedAppActionClass), ((deleteManagedAppActionClass == null) ? (deleteManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$DeleteManagedAppAction")) : deleteManagedAppActionClass), ((spawnManagedAppActionClass == null) ? (spawnManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$SpawnManagedAppAction")) : spawnManagedAppActionClass), ((setFeaturesActionClass == null) ? (setFeaturesActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$SetFeaturesAction")) : setFeaturesActionClass), };
    }

    /**
     * Returns null when the host has no managed applications or when any step throws; the error is
     * shown in a dialog rather than passed to the caller. Every object in the fetched list is
     * changed in place before conversion: it gets a cache entry and an added "app_feature"
     * attribute.
     */
    public GtObject getDetailsInstanceObject() {
        GtObject result = null;
        GtObject searchObject = new GtObject();
        GtObjectList managedAppOL = null;

        try {
            // Query for managed app objects
            searchObject.addAttr(new GtAttr("object_type", new GtValue("managed_app")));
            // The parent meta attribute set to this host's meta id limits the fetch to managed
            // applications filed under this host.
            searchObject.addMetaAttr(new GtAttr("parent", getNodeData().getMetaAttrList().getSingleValueForAttr("id")));

            managedAppOL = getServiceProvider().sendMessage("psm/fetch", searchObject, "managed_app");

            // Get the table information
            if (managedAppOL != null && managedAppOL.size() > 0) {
                // A fresh map on each non-empty fetch, so applications deleted on the server drop
                // out of the cache as soon as the table is reloaded.
                managedApps = new Hashtable(); // Caching managed apps from server
                for (int i = 0; i < managedAppOL.size(); i++) {
                    GtObject obj = managedAppOL.objectAt(i);

                    GtAttr attr = obj.getMetaAttrList().getAttr("id");
                    // The first value of the meta "id" is the key; the actions later rebuild the
                    // same key with toString on the id taken from the selected row.
                    GtValue id = attr.getValueList().valueAt(0);
                    managedApps.put(id.toString(), obj);

                    GtAttr fattr = new GtAttr("app_feature", 6);

                    // The feature names of the default managed application map each feature name
                    // to an attribute whose first value is an attribute list holding
                    // "display_name". That lookup translates the installed feature names below.
                    GtObject defaultMA = getDefaultManagedApp(obj);
                    GtAttrList featureNames = getFeatureNames(defaultMA);

                    GtObjectList features = getFeatures(obj);
                    if (features != null && featureNames != null) {
                        for (int j = 0; j < features.size(); j++) {
                            // Each installed feature's "name" picks its entry in featureNames, and
                            // that entry's display_name is added to the column. For example,
                            // installed features "b" and "a" with display names "Beta" and "Alpha"
                            // give a column of Alpha, Beta after the sort.
                            String name = features.objectAt(j).getAttrList().getSingleValueForAttr("name").getStringValue();
                            GtAttr finfo = featureNames.getAttr(name);
                            GtValue displayName = finfo.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("display_name");
                            fattr.addValue(displayName);
                        }
                        // Sorting is skipped when no features are installed, so an empty value
                        // list is never sorted.
                        if (features.size() > 0) {
                            fattr.getValueList().sort(1);
                        }
                    }
                    // The attribute is added even when it holds no values, so every row has an
                    // app_feature cell.
                    obj.getAttrList().addAttr(fattr);
                }

                // The rows are gathered under a "table_display" attribute; the actions read their
                // selected or existing rows back from the panel through that name.
                result = Util.convertGtObjectListToGtObject(managedAppOL, "table_display");

                // Rebranding
                String[] attrNamesToRebrand = new String[] { "name" };
                // Only "name" is rebranded for display; actions that send a row back to the server
                // revert it first.
                Rebrand.convertObject(result, attrNamesToRebrand);
            }

        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return result;
    }

    /**
     * Fetches the table layout stored as the gwtmeta object "enterprisehostdetailsmeta" and
     * returns the first match, or null when none exists. Unlike getDetailsInstanceObject, it lets
     * exceptions reach the caller.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        GtObject queryObject = new GtObject();
        GtObject result = null;

        queryObject.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
        queryObject.addAttr(new GtAttr("name", new GtValue("enterprisehostdetailsmeta")));

        GtObjectList results = getServiceProvider().sendMessage("psm/fetch", queryObject, "gwtmeta");
        if (results != null && results.size() > 0) {
            result = results.objectAt(0);
        }

        return result;
    }

    public String getDetailsTitle() {
        // The translated pattern is filled with the node text, so a host shown as "alpha" gets the
        // title "Host: alpha".
        return MessageFormat.format(I18N.JI18N("Host: {0}"), new Object[] { getText() });
    }

    public Class[] getNodeActionClasses() {
        // Four generic node actions from EnterpriseNavigationNode, then create managed
        // application, then choose columns, each loaded lazily into its static cache field.
        return new Class[] { ((modifyNodeActionClass == null) ? (modifyNodeActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$ModifyNodeAction")) : modifyNodeActionClass), ((copyNodeActionClass == null) ? (copyNodeActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass), ((moveNodeActionClass == null) ? (moveNodeActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass), ((deleteNodeActionClass == null) ? (deleteNodeActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass), ((createManagedAppActionClass == null) ? (createManagedAppActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseHostNavigationNode$CreateManagedAppAction")) : createManagedAppActionClass), ((enterpriseNodeChooseColumnsActionClass == null) ? (enterpriseNodeChooseColumnsActionClass = loadClass("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$EnterpriseNodeChooseColumnsAction")) : enterpriseNodeChooseColumnsActionClass) };
    }

    /**
     * Opens the host properties dialog on this node's data; the OK handling lives in
     * ModifyHostAction, which reloads parentNode's table. A null host meta raises
     * IllegalStateException, which the catch shows in a dialog.
     */
    protected void modifyNode(EnterpriseNavigationNode parentNode) {
        try {
            GtObject meta = getHostMetaInfo();

            if (meta == null) {
                throw new IllegalStateException(errormsgNoMeta);
            }

            Util.removeTableDisplayFromMeta(meta);

            ModifyHostAction listener = new ModifyHostAction(this, parentNode);

            GwtDialog dialog = new GwtDialog(getServiceProvider(), // sp
                    I18N.JI18N("Host Properties"), // title
                    false, // not initialized with template
                    null, // default title
                    GwtDialog.okrstcanButtons, // buttons
                    null, // default ok title
                    GwtDialog.okrstcanModifiedButtons, // modified buttons
                    GwtDialog.OK_BUTTON, // default button
                    listener, // listener
                    meta, // gui meta info
                    getNodeData()); // gui data object

            // The listener must receive the dialog before show, because its OK handler reads the
            // edited object from that dialog.
            listener.initialize(dialog);
            dialog.show();
        }
        catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    }

    // Loads a class by name, reporting a missing class as an error
    static Class loadClass(String className) {
        try {
            // The class name includes the nested-class "$" form, for example
            // "EnterpriseHostNavigationNode$SpawnManagedAppAction", which is the name
            // Class.forName expects for a nested class.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrowing as NoClassDefFoundError, an unchecked Error, lets the lazy getters above
            // return Class values without declaring checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * This action is used to launch a Managed Application's display URL.
     */
    public static class SpawnManagedAppAction extends BasicAction {

        public SpawnManagedAppAction() {
            super(I18N.JI18N("Launch Application"), // Title
                    null, // icon
                    new NamedMenuLocation("Task", 10, 10), // Menu Location
                    null, // Toolbar Location
                    new MenuLocation(0, 0)); // popup location
        }

        public boolean hasEllipsis() {
            return true;
        }

        /**
         * Launches the first selected row's application: it takes the row id and the unbranded
         * name, derives the server from the host node's name, warns when that server is listed as
         * unavailable, then opens a window at the app's url with $server filled in.
         */
        public void performAction(ActionEvent event) {
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            if (node == null) {
                return;
            }
            GtAttrList alEntHost = null;
            GtValue id = null;

            // valueAt(0) takes only the first selected row; an empty selection is not checked
            // here.
            GtAttr selectedElement = node.getPanel().getAttr("table_display", true); // true = selector attribute
            alEntHost = (selectedElement.getValueList().valueAt(0)).getAttrListValue();
            id = alEntHost.getSingleValueForAttr("id");
            // The row name was rebranded for the table, so it is reverted to match the unbranded
            // names used as keys in the unavailable-server list.
            String service = Rebrand.revert(alEntHost.getSingleValueForAttr("name").getStringValue());

            // Get the server for this host
            String server = node.getNodeData().getAttrList().getSingleValueForAttr("name").getStringValue();

            // See if the server is available
            Vector errServers = (Vector) node.getServiceProvider().getProperty("unavailable servers");
            if (errServers != null && errServers.size() > 0) {
                // Entries are matched as service and server joined with no separator; service
                // "backup" on server "alpha" is looked up as "backupalpha".
                if (errServers.contains(service + server)) {
                    String answer = GwtDialog.questionDialog(node.getServiceProvider(), //
                            MessageFormat.format(I18N.JI18N("{0} server {1} is not available. Would you like to attempt to connect to it anyway?"), //
                                    new Object[] { service, server }));
                    // Any answer other than YES cancels the launch; answering YES continues as if
                    // the server were available.
                    if (!answer.equals(GwtDialog.YES_BUTTON)) {
                        return;
                    }
                }
            }

            // The row id is used to reach the cached object because the url is not part of the
            // display table; this needs managedApps filled by an earlier table load.
            GtObject managedApp = ((GtObject) node.managedApps.get(id.toString()));
            String originalUrl = managedApp.getAttrList().getSingleValueForAttr("url").getStringValue();

            StringBuffer serverHostUrl = new StringBuffer(60);

            int start = originalUrl.indexOf(DOLLAR_SERVER);

            if (start < 0) {
                serverHostUrl.append(originalUrl);
            }
            else {
                serverHostUrl.append(originalUrl.substring(0, start));
                serverHostUrl.append(server);
                serverHostUrl.append(originalUrl.substring(start + DOLLAR_SERVER.length(), originalUrl.length()));
            }

            // The window name is the host name followed by a rebranded fixed suffix, so each host
            // gets its own window title.
            node.getServiceProvider().spawnApplicationWindow(server + Rebrand.convert(" - NetWorker Administration"), // name
                    "i_logo_nw_20", // image
                    serverHostUrl.toString()); // url
        }
    }

    /**
     * Edits which features of the selected managed application are on. performAction builds a
     * checkbox dialog and stores the dialog, the cached app and its installed features in fields.
     * gtActionPerformed reads them back when a button is pressed, so the same instance serves as
     * both action and dialog listener.
     */
    public static class SetFeaturesAction extends BasicAction implements GtActionListener {

        /**
         * Set in performAction and read by gtActionPerformed; it holds the dialog currently open
         * for this action.
         */
        GwtDialog dialog;
        /**
         * The cached managed application being edited; it is not copied, so setFeatures receives
         * the same object held in managedApps.
         */
        GtObject maobj;
        /**
         * The features installed on maobj when the dialog opened; null when getFeatures returned
         * null.
         */
        GtObjectList flist;

        public SetFeaturesAction() {
            super(I18N.JI18N("Set Features"), // Title
                    "i_tool_properties_18", // icon
                    new NamedMenuLocation("Task", 20, 10), // Menu Location
                    null, // Toolbar Location
                    new MenuLocation(2, 0)); // popup location
        }

        public boolean hasEllipsis() {
            return true;
        }

        /**
         * The dialog meta is built here rather than fetched: one boolean checkbox per known
         * feature, nested as display_desc, then attribute_display, then components. The data
         * object holds true for each installed feature, so only those start checked.
         */
        public void performAction(ActionEvent event) {
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            if (node == null) {
                return;
            }
            try {
                GtAttr tdattr = node.getPanel().getAttr("table_display", true); // true => selections

                GtValue id = tdattr.getValueList().valueAt(0).getAttrListValue().getAttr("id").getValueList().valueAt(0);

                this.maobj = ((GtObject) node.managedApps.get(id.toString()));

                GtObject defaultMA = node.getDefaultManagedApp(maobj);

                GtAttrList features = node.getFeatureNames(defaultMA);

                GtObject meta = new GtObject();
                GtAttrList display = new GtAttrList();
                GtAttrList components = new GtAttrList();

                for (int i = 0; i < features.size(); i++) {
                    GtAttr fattr = (GtAttr) features.elementAt(i);
                    GtAttrList fal = null;

                    // A feature attribute without values gets a new attribute list that is
                    // attached after the control settings are added. One that already has values
                    // has its first attribute list extended in place.
                    if (fattr.getValueList() == null) {
                        fal = new GtAttrList();
                    }
                    else {
                        fal = (fattr.getValueList().valueAt(0)).getAttrListValue();
                    }
                    fal.addAttr(new GtAttr("type", new GtValue("boolean")));
                    fal.addAttr(new GtAttr("control", new GtValue("CheckBox")));
                    fal.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));

                    if (fattr.getValueList() == null) {
                        fattr.addValue(new GtValue(fal));
                    }

                }
                components.addAttr(new GtAttr("components", new GtValue(features)));
                display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
                meta.addAttr(new GtAttr("display_desc", new GtValue(display)));

                flist = node.getFeatures(maobj);

                GtObject features_instance = null;

                // With no installed-feature list the dialog receives a null data object instead of
                // an empty one.
                if (flist != null) {
                    features_instance = new GtObject();
                    for (int i = 0; i < flist.size(); i++) {
                        String name = flist.objectAt(i).getAttrList().getSingleValueForAttr("name").getStringValue();
                        features_instance.addAttr(new GtAttr(name, new GtValue(true)));
                    }
                }

                dialog = new GwtDialog(node.getServiceProvider(), // sp
                        I18N.JI18N("Set Features"), // title
                        false, // not initialized with template
                        null, // default title
                        GwtDialog.okrstcanButtons, // buttons
                        null, // default ok title
                        GwtDialog.okrstcanModifiedButtons, // modified buttons
                        GwtDialog.OK_BUTTON, // default button
                        this, // listener
                        meta, // gui meta info
                        features_instance); // gui data object

                dialog.show();
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }

        /**
         * Reset returns without disposing, so the dialog stays open. OK passes the checked values,
         * the host's data and the cached app to setFeatures. Any other button falls through, and
         * it also disposes the dialog and reloads the table.
         */
        public void gtActionPerformed(GtActionEvent event) {

            // We only care about dialog buttons being pushed
            if (!(event.getSource() instanceof ButtonGtOrnamentDisplay)) {
                return;
            }
            // The node is read again from the current selection when the button is pressed, not
            // kept from performAction.
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            try {
                if (event.getCommand().equals(GwtDialog.RESET_BUTTON)) {
                    return;
                }
                else if (event.getCommand().equals(GwtDialog.OK_BUTTON)) {

                    // Passing null gives an object built only from the dialog's current values;
                    // its attributes are the feature names from the meta with their checkbox
                    // states.
                    GtObject result = dialog.getObject(null);

                    GtAttrList alFeatures = result.getAttrList();

                    node.setFeatures(alFeatures, node.getNodeData(), maobj);
                }

                dialog.dispose();

                node.displayObject(node.getDetailsInstanceObject(), "table_display", "id");
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }
    }

    /**
     * This action is used to modify an existing Managed Application.
     */
    public static class ModifyManagedAppAction extends BasicAction implements GtActionListener {

        /**
         * Open properties dialog, assigned in performAction and read when its buttons are pressed.
         */
        GwtDialog dialog;
        /**
         * A copy of the cached application with its "id" attribute removed and name and vendor
         * rebranded; it is the data object the dialog edits.
         */
        GtObject maobj;

        public ModifyManagedAppAction() {
            super("Properties", // Title
                    "i_tool_properties_18", // icon
                    new NamedMenuLocation("File", 10, 20), // Menu Location
                    new ToolBarLocation(10, 20), // Toolbar Location
                    new MenuLocation(1, 1)); // popup location
        }

        public boolean hasEllipsis() {
            return true;
        }

        /**
         * Edits a copy so that a cancelled dialog leaves the cached row untouched. Only the first
         * selected row is used, and its cache entry must exist from the last table load.
         */
        public void performAction(ActionEvent event) {
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            if (node == null) {
                return;
            }
            GtAttr attr = node.getPanel().getAttr("table_display", true);
            GtValue id = attr.getValueList().valueAt(0).getAttrListValue().getAttr("id").getValueList().valueAt(0);
            maobj = ((GtObject) node.managedApps.get(id.toString())).makeCopy();

            GtAttr oid = maobj.getAttrList().getAttr("id");
            // The "id" removed here is in the regular attribute list; the meta "id" used as the
            // cache key stays on the copy.
            maobj.getAttrList().removeElement(oid);

            // Rebrand
            String[] attrNamesToRebrand = new String[] { "name", "vendor" };
            Rebrand.convertObject(maobj, attrNamesToRebrand);

            try {
                GtObject meta = node.getManagedAppMeta();

                if (meta == null) {
                    throw new IllegalStateException(errormsgNoMeta);
                }

                Util.removeTableDisplayFromMeta(meta);

                dialog = new GwtDialog(node.getServiceProvider(), // sp
                        I18N.JI18N("Managed Application Properties"), // title
                        false, // not initialized with template
                        null, // default title
                        GwtDialog.okrstcanButtons, // buttons
                        null, // default ok title
                        GwtDialog.okrstcanModifiedButtons, // modified buttons
                        GwtDialog.OK_BUTTON, // default button
                        this, // listener
                        meta, // gui meta info
                        maobj); // gui data object

                dialog.show();
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }

        /**
         * Reset keeps the dialog open. OK sends the edited copy as "managed_app/modify" and
         * reloads the table. Cancel only disposes the dialog, so the table is reloaded only after
         * a modify.
         */
        public void gtActionPerformed(GtActionEvent evt) {

            // We only care about dialog buttons being pushed
            if (!(evt.getSource() instanceof ButtonGtOrnamentDisplay)) {
                return;
            }
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            try {
                if (evt.getCommand().equals(GwtDialog.RESET_BUTTON)) {
                    return;
                }
                else if (evt.getCommand().equals(GwtDialog.OK_BUTTON)) {

                    // The edited values are applied over maobj, so attributes the dialog does not
                    // show, such as the meta data, go to the server unchanged.
                    GtObject newMA = dialog.getObject(maobj);

                    // Revert From Rebranding
                    String[] attrNamesToRebrand = new String[] { "name", "vendor" };
                    // Name and vendor were rebranded for display in performAction and are reverted
                    // here before the object is sent.
                    Rebrand.revertObject(newMA, attrNamesToRebrand);

                    node.getServiceProvider().sendMessage("managed_app/modify", newMA);

                    node.displayObject(node.getDetailsInstanceObject(), "table_display", "id");
                }
                dialog.dispose();
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }
    }

    /**
     * This action is used to modify a Host.
     */
    public static class ModifyHostAction extends BasicGtAction {

        /**
         * Given to this listener through initialize before the dialog is shown; gtActionPerformed
         * reads it when a button is pressed.
         */
        GwtDialog dialog;
        /**
         * hostNode supplies the data being edited and the service provider; treeNode is the node
         * whose table is reloaded after a successful modify.
         */
        EnterpriseNavigationNode hostNode;
        EnterpriseNavigationNode treeNode;

        public ModifyHostAction(EnterpriseNavigationNode hostNode, EnterpriseNavigationNode treeNode) {
            // Built with null title and icon, since it serves only as a dialog listener and is
            // never shown as an action.
            super(null, null);
            this.hostNode = hostNode;
            this.treeNode = treeNode;
        }

        /**
         * Precondition: initialize has been called, otherwise dialog is null when a button
         * arrives. Reset keeps the dialog open, OK sends "host/modify" and reloads treeNode's
         * table, and any other button only disposes the dialog.
         */
        public void gtActionPerformed(GtActionEvent evt) {
            // We only care about dialog buttons being pushed
            if (!(evt.getSource() instanceof ButtonGtOrnamentDisplay)) {
                return;
            }
            try {
                if (evt.getCommand().equals(GwtDialog.RESET_BUTTON)) {
                    return;
                }
                else if (evt.getCommand().equals(GwtDialog.OK_BUTTON)) {

                    GtObject newObj = dialog.getObject(hostNode.getNodeData());

                    hostNode.getServiceProvider().sendMessage("host/modify", newObj);

                    this.treeNode.displayObject(treeNode.getDetailsInstanceObject(), "table_display", "id");
                }
                dialog.dispose();
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(hostNode.getServiceProvider(), e);
            }
        }

        public void initialize(GwtDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * This action is used to delete a Managed Application.
     */
    public static class DeleteManagedAppAction extends BasicAction {

        public DeleteManagedAppAction() {
            super("Delete", // Title
                    "i_tool_delete_18", // icon
                    new NamedMenuLocation("File", 10, 30), // Menu Location
                    new ToolBarLocation(10, 30), // Toolbar Location
                    new MenuLocation(1, 2)); // popup location
        }

        /**
         * Asks for confirmation using the rebranded name, and on YES reverts the name and sends
         * "managed_app/delete". The table is reloaded whether or not the user confirmed, and
         * whether or not the delete succeeded.
         */
        public void performAction(ActionEvent e) {
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            if (node == null) {
                return;
            }
            GtObject deleteManagedAppObject;

            GtAttr attr = node.getPanel().getAttr("table_display", true);
            GtValue id = attr.getValueList().valueAt(0).getAttrListValue().getAttr("id").getValueList().valueAt(0);
            // A copy is changed so the cached row keeps its "id" and branding; only the first
            // selected row is deleted.
            deleteManagedAppObject = ((GtObject) node.managedApps.get(id.toString())).makeCopy();

            GtAttr oid = deleteManagedAppObject.getAttrList().getAttr("id");
            deleteManagedAppObject.getAttrList().removeElement(oid);

            // Rebrand
            String[] attrNamesToRebrand = new String[] { "name" };
            Rebrand.convertObject(deleteManagedAppObject, attrNamesToRebrand);

            // confirm delete
            String answer = GwtDialog.questionDialog(node.getServiceProvider(), // sp
                    MessageFormat.format(I18N.JI18N("Are you sure you want to delete managed application {0}?"), // message
                            new Object[] { deleteManagedAppObject.getAttrList().getSingleValueForAttr("name").getStringValue() } // args
                            ));
            if (answer.equals(GwtDialog.YES_BUTTON)) {
                try {

                    // Revert From Rebranding
                    Rebrand.revertObject(deleteManagedAppObject, attrNamesToRebrand);

                    node.getServiceProvider().sendMessage("managed_app/delete", // action
                            deleteManagedAppObject); // data
                }
                catch (Exception ex) {
                    GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
                }
            }
            node.displayObject(node.getDetailsInstanceObject(), "table_display", "id");
        }
    }

    /**
     * This action is used to create new Managed Application instances.
     */
    public static class CreateManagedAppAction extends BasicAction implements GtActionListener {

        GwtDialog dialog;

        /**
         * Appears under File then New in the menu bar, on the toolbar, and under New in the popup
         * menu.
         */
        public CreateManagedAppAction() {
            super(I18N.JI18N("Managed Application"), // Title
                    "i_tool_new_18", // icon
                    new NamedMenuLocation("File", 10, 10, // Menu Location
                            new NamedMenuLocation("New", 10, 2)), new ToolBarLocation(10, 10), // Toolbar Location
                    new MenuLocation(1, 0, // popup location
                            new NamedMenuLocation("New", 10, 0)));
        }

        /**
         * Refuses when the table already has rows, which keeps each host to at most one managed
         * application. The dialog starts from the first default managed application, with name and
         * vendor rebranded.
         */
        public void performAction(ActionEvent event) {
            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            if (node == null) {
                return;
            }
            try {

                // do not allow creation of more than one managed app
                GtAttr details = node.getPanel().getAttr("table_display", false);
                if (details != null && details.getValueList() != null && details.getValueList().size() > 0) {
                    throw new Exception(I18N.JI18N("A Managed Application Already Exists"));
                }

                GtObject meta = node.getManagedAppMeta();

                if (meta == null) {
                    throw new IllegalStateException(errormsgNoMeta);
                }

                Util.removeTableDisplayFromMeta(meta);
                GtObjectList defaultMAS = node.getDefaultManagedAppNames();
                // Assumes at least one default managed application exists; the first entry is the
                // template the user edits.
                GtObject obj = defaultMAS.objectAt(0);

                // Rebrand
                String[] attrNamesToRebrand = new String[] { "name", "vendor" };
                Rebrand.convertObject(obj, attrNamesToRebrand);
                dialog = new GwtDialog(node.getServiceProvider(), // sp
                        I18N.JI18N("Create Managed Application"), // title
                        false, // not initialized with template
                        null, // default title
                        GwtDialog.okrstcanButtons, // buttons
                        null, // default ok title
                        EnterpriseNavigationNode.resetButton, // modified buttons
                        GwtDialog.OK_BUTTON, // default button
                        this, // listener
                        meta, // gui meta info
                        obj); // gui data object

                dialog.show();

            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }

        /**
         * Reset keeps the dialog open. OK creates the application under this host, and every other
         * button only closes the dialog; both OK and cancel then reload the table.
         */
        public void gtActionPerformed(GtActionEvent gae) {
            // We only care about dialog buttons being pushed
            if (!(gae.getSource() instanceof ButtonGtOrnamentDisplay)) {
                return;
            }

            EnterpriseHostNavigationNode node = (EnterpriseHostNavigationNode) getSelection();
            try {
                if (gae.getCommand().equals(GwtDialog.RESET_BUTTON)) {
                    return;
                }
                else if (gae.getCommand().equals(GwtDialog.OK_BUTTON)) {

                    GtObject obj = dialog.getObject(null);

                    // Revert From Rebranding
                    String[] attrNamesToRebrand = new String[] { "name", "vendor" };
                    Rebrand.revertObject(obj, attrNamesToRebrand);

                    // The template's first parent value is replaced with this host's meta id. For
                    // example, a template parented to "x" is sent with parent "h1" when the host's
                    // id is "h1". This assumes the template carries a "parent" meta attribute with
                    // at least one value.
                    GtValueList vl = obj.getMetaAttrList().getValueListForAttr("parent");
                    vl.removeElementAt(0);

                    GtAttrList al = node.getNodeData().getMetaAttrList();
                    vl.addValue(al.getSingleValueForAttr("id"));

                    node.getServiceProvider().sendMessage("managed_app/create", obj);

                }
                dialog.dispose();
                node.displayObject(node.getDetailsInstanceObject(), "table_display", "id");
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), e);
            }
        }
    }

    // cached action classes, loaded on first use
    static Class createManagedAppActionClass;

    /**
     * Class objects shared by all instances. Each is null until its getter first calls loadClass
     * and then reused, and none is ever cleared.
     */
    static Class spawnManagedAppActionClass;

    static Class modifyManagedAppActionClass;

    static Class deleteManagedAppActionClass;

    static Class setFeaturesActionClass;

    /**
     * The next five fields cache classes nested in EnterpriseNavigationNode, loaded by name
     * through the same loadClass idiom.
     */
    static Class modifyNodeActionClass; // from EnterpriseNavigationNode

    static Class copyNodeActionClass; // from EnterpriseNavigationNode

    static Class moveNodeActionClass; // from EnterpriseNavigationNode

    static Class deleteNodeActionClass; // from EnterpriseNavigationNode

    static Class enterpriseNodeChooseColumnsActionClass; // from EnterpriseNavigationNode

}
