/*
 * Builds the navigation tree for user administration: a root node with one "Users" folder that
 * lists users in a table and offers create, edit, permissions and delete actions.
 * getDetailsInstanceObject fetches users with acm/getuser, caches each object by its meta id in
 * users, and converts the list for the table. The modify and delete actions map the selected row's
 * id back to that cache, so the table must have been loaded first. The dialogs are built from the
 * user type description fetched with psm/fetch and patched with known host names. On OK the user
 * is sent with acm/createuser or acm/setuser, then the hosts added to or removed from the user's
 * Priv_ group go in a separate acm/update_ownership message. TableSelectionCallback stores the
 * selected user's name and enables actions depending on whether the current user is
 * "administrator".
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gems.GemsProductContext;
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
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Hashtable;

/**
 * The tree for the user administration task.
 * @see RootNavigationNode
 */
public class UserAdminSubtaskNavigationNode extends RootNavigationNode {

    // Implementation of abstract methods
    public Class[] getAllNodeClasses() {
        // The folder class is the only node type this root reports, matching the single child that
        // buildChildren creates.
        Class[] classes = new Class[1];
        classes[0] = UserAdminFolderNavigationNode.class;
        return classes;
    }

    public NavigationNode[] buildChildren() {
        NavigationNode[] children = new NavigationNode[1];
        // The single child is a folder labelled "Users" that shares this root's service provider.
        UserAdminFolderNavigationNode folder = new UserAdminFolderNavigationNode("Users",this,getServiceProvider());
        children[0] = folder;
        return children;
    }


    /**
     *  Node that represents the users to administer
     */
    public static class UserAdminFolderNavigationNode extends NavigationNode {

        /**
         * One-element array filled in by the full constructor; it stays null for instances made
         * with the no-argument constructor.
         */
        BasicGtAction gtActions[];
        /**
         * Maps each user's meta id, in string form, to the full user object;
         * getDetailsInstanceObject rebuilds it, and the modify and delete actions read it to
         * recover the object behind a table row.
         */
        Hashtable     users;
        /**
         * Name from the last selected row, set by TableSelectionCallback; null until a row with a
         * name has been selected.
         */
        String        selectedUser = null;

        /**
         *  Construct the users folder Node
         */
        public UserAdminFolderNavigationNode() {
            // This constructor sets only the help id, so gtActions is left null.
            super();
            setHelpID(GemsProductContext.HID_SOFT_ADMIN_TASK_USERS_NODE);
        }

        /**
         *  Construct the users folder Node
         */
        public UserAdminFolderNavigationNode(String value, RootNavigationNode rootNode, ServiceProvider provider) {
            super(value,rootNode,provider);
            setHelpID(GemsProductContext.HID_SOFT_ADMIN_TASK_USERS_NODE);
            gtActions = new BasicGtAction[1];
            // The callback is the node's only details Gt action; it follows row selection and
            // toggles the user actions.
            gtActions[0] = new TableSelectionCallback((UserAdminFolderNavigationNode)this);
        }

        public BasicAction[] detailsActionsToEnable() {
            // Non-administrators get null rather than an empty array; the comparison ignores case,
            // so "Administrator" also qualifies.
            BasicAction result[] = null;

            /* Only the administrator may create users. */

            String owningUser = getServiceProvider().getCurrentUser();
    
            if (owningUser.equalsIgnoreCase("administrator")) {
                result = new BasicAction[1];
                result[0] = getRootNode().
                    getDetailsActionForNode(this.getClass(),CreateUserAction.class);
            }
            return result;
        }

        public BasicAction[] nodeActionsToEnable() {
            // For a non-administrator the array keeps length one and holds only the choose-columns
            // action. For the administrator it is replaced by a length-two array with Create at
            // index 1, and index 0 is filled below in both cases.
            BasicAction result[] = new BasicAction[1];

            /* Only the administrator may create users. */

            String owningUser = getServiceProvider().getCurrentUser();
    
            if (owningUser.equalsIgnoreCase("administrator")) {
                result = new BasicAction[2];
                result[1] = getRootNode().
                    getNodeActionForNode(this.getClass(),CreateUserAction.class);
            }
            result[0] = getRootNode().
                getNodeActionForNode(this.getClass(),
                                     TableGtAttrDisplay.ChooseColumnsAction.class);
            return result;
        }

        public Class getDefaultDetailsActionClass() {
            return ModifyUserAction.class;
        }

        public Class[] getSubtaskActionClasses() {
            Class classes[] = new Class[3];

            classes[0] = SystemOptionsAction.class;
            classes[1] = BackupServerAction.class;
            classes[2] = NMCConfigWizardAction.class;

            return classes;
        }

        public Class[] getNodeActionClasses() {
            Class classes[] = new Class[2];
            classes[0] = CreateUserAction.class;
            classes[1] = TableGtAttrDisplay.ChooseColumnsAction.class;
            return classes;
        }

        /**
         * Get the details actions.
         */
        public Class[] getDetailsActionClasses() {
            // Create is in both the node and details action lists; detailsActionsToEnable and
            // TableSelectionCallback decide when it is enabled.
            Class retarg[] = new Class[4];
            retarg[0] = CreateUserAction.class;
            retarg[1] = ModifyUserAction.class;
            retarg[2] = DeleteUserAction.class;
            retarg[3] = UserPermissionsAction.class;
            return retarg;
        }

        /**
         * Get the details Gt actions.
         */
        public BasicGtAction[] getDetailsGtActions() {
            // Returns the array built by the constructor, so it is null for a node made without
            // arguments.
            return gtActions;
        }


        /**
         * Get the icon shown for this node.
         */
        public String getClosedIcon() {
            return "i_tree_user_16";
        }

        /**
         * Get the title for the details pane.
         */
        public String getDetailsTitle() {
            return I18N.JI18N("Users");
        }

        /**
         * Return the object that describes the user object(s).
         */
        public GtObject getDetailsMetaInfo() throws Exception {
            GtObject query = new GtObject();
            GtObject meta  = null;

            // Asks psm/fetch for the type description named user; the first result, if any, drives
            // both the create and edit dialogs.
            query.addAttr(new GtAttr("object_type", new GtValue("otd")));
            query.addAttr(new GtAttr("name", new GtValue("user")));
            GtObjectList res = getServiceProvider().sendMessage("psm/fetch", query, "otd");
            // A null or empty reply yields null, which both dialog actions turn into an
            // IllegalStateException.
            if (res != null && res.size() > 0) {
                meta = res.objectAt(0);
            }
            return meta;
        }

        /**
         * Return the user objects to be displayed by this node
         */
        public GtObject getDetailsInstanceObject() {
            GtObject retObj = null;
            GtObject query = new GtObject();
            GtObjectList res = null;

            try {
                query.addAttr(new GtAttr("name", 6));
                // A fetch error is shown in a dialog, and processing then continues as if the
                // reply were empty.
                res = getServiceProvider().sendMessage("acm/getuser", query, "user");
            }
            catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }

            // When the reply is null or empty, users is not rebuilt and keeps its previous
            // contents, and null is returned.
            if (res != null && res.size() > 0) {
                users = new Hashtable();
                for (int i = 0; i < res.size(); i++) {
                    GtObject obj = res.objectAt(i);
                    // The id is read from the meta attributes, and its string form becomes the
                    // cache key that the actions later build from a table row's id.
                    GtAttr attr = obj.getMetaAttrList().getAttr("id");
                    GtValue id = (GtValue)attr.getValueList().valueAt(0);
                    users.put(id.toString(), obj);
                }

                // Convert the result to the format used for tables.
                retObj = Util.convertGtObjectListToGtObject(res, "table_display");
            }
            return retObj;
        }

        /**
         * Once the tables are identified for this node, set the table for 
         * the show column action
         */
        public void tableSignedOn(TableGtAttrDisplay table) {
            ((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().
                getNodeActionForNode(
                    this.getClass(),
                    TableGtAttrDisplay.ChooseColumnsAction.class)).setTable(table);
        }


        String getSelectedUser() {
            return selectedUser;
        }
    
        void setSelectedUser(String selectedUser) {
            this.selectedUser = selectedUser;
        }

        GtObjectList getGroup(String groupName) throws Exception {
            GtObject query = new GtObject();
            // The caller passes the user's Priv_ group name; getOwnershipObject uses only the
            // first group in the reply.
            query.addAttr(new GtAttr("name", new GtValue(groupName)));
            GtObjectList groups = getServiceProvider().sendMessage("acm/getgroup", query, "group");
            return groups;
        }

        GtObjectList getKnownHosts() throws Exception {
            GtObject query = new GtObject();
            // Fetches every host object; the list supplies the Objects choices in the dialogs and
            // the name-to-id lookup in buildIdList.
            query.addAttr(new GtAttr("object_type", new GtValue("host")));
            GtObjectList hosts = getServiceProvider().sendMessage("psm/fetch", query, "host");
            return hosts;
        }

        GtObjectList getOwnedHosts(GtObjectList hostsKnown, GtObject user) {
            // Returns null when there are no known hosts, and also when the user has memberships
            // but none of them matches an owner of any host; patchInstance treats null as owning
            // nothing.
            GtObjectList hostsOwned = null;
            boolean      found = false;

            if (hostsKnown != null && hostsKnown.size() > 0) {
                // Membership values are compared with equals against each host's owners values, so
                // both must use the same value form to match.
                GtValueList membership = user.getMetaAttrList().getValueListForAttr("membership");

                if (membership == null) {
                    // a user without membership gets every known host.
                    return (GtObjectList)hostsKnown.clone();
                }
                else {
                    for (int i = 0; i < hostsKnown.size(); i++) {
                        GtObject host = hostsKnown.objectAt(i);
                        GtValueList owners = host.getMetaAttrList().getValueListForAttr("owners");

                        if (owners == null) {
                            // if the host isn't owned by anybody, no-one can own it.
                            continue;
                        }
                        else {	
                            // found ends the owner loop once the host is added, so a host is added
                            // at most once. Example: with owners [g1, g2] and membership [g2, g1],
                            // the host is added on g1 and g2 is never checked.
                            found = false;
                            for (int j = 0; j < owners.size() && !found; j++) {
                                for (int k = 0; k < membership.size(); k++) {
                                    if (owners.valueAt(j).equals(membership.valueAt(k))) {
                                        if (hostsOwned == null) {
                                            hostsOwned = new GtObjectList();
                                        }
                                        hostsOwned.addObject(host);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return hostsOwned;
                }
            }
            return null;
        }


        /* Build the ownership (sub-)object that lists which objects
        ** are added to and removed from the user's Priv_ group.
        */

        GtObject getOwnershipObject(GtObject userObject,
                                    GtObject prevObject,
                                    GtObject changedObject,
                                    GtObjectList objList) throws Exception {
            // Returns null when the changed object has no Objects attribute or when nothing was
            // added or removed; throws when no Priv_ group is found for the user's name.
            GtObject   ownershipObj   = null;
            GtValueList newObjects     = null;
            GtValueList prevObjects    = null;
            GtValueList addList       = null;
            GtValueList removeList    = null;
            GtAttr       attr           = null;

            // Find the priv group of the user.
            String userName  = userObject.getAttrList().getSingleValueForAttr("name").getStringValue();
            GtObjectList groups = getGroup("Priv_" + userName);  // can only be one.

            if (groups != null && groups.size() > 0) {

                attr = changedObject.getAttrList().getAttr("Objects");
                if (attr == null) {
                    return null;
                }
                newObjects = attr.getValueList();
                // A null prevObject, as in user creation, leaves prevObjects null, so every new
                // name counts as added and none as removed.
                if (prevObject != null) {
                    attr = prevObject.getAttrList().getAttr("Objects");
                    prevObjects = attr.getValueList();
                }
        
                // What's in the new list that isn't in the old list?
                addList = buildIdList(newObjects, prevObjects, objList);

                // What's in the old list that isn't in the new list?
                removeList = buildIdList(prevObjects, newObjects, objList);

                // Example: previous names [hostA, hostB] and new names [hostB, hostC] give Add [id
                // of hostC] and Remove [id of hostA]; identical lists make both null, and no
                // object is built.
                if (addList != null || removeList != null) {
                    // Build the ownership object
                    ownershipObj = new GtObject();
                    // The group's meta id tells the ownership message which Priv_ group the Add
                    // and Remove lists apply to.
                    ownershipObj.addMetaAttr(groups.objectAt(0).getMetaAttrList().getAttr("id"));

                    if (addList != null) {
                        attr = new GtAttr("Add");
                        attr.addValueList(addList);
                        ownershipObj.addAttr(attr);
                    }

                    if (removeList != null) {
                        attr = new GtAttr("Remove");
                        attr.addValueList(removeList);
                        ownershipObj.addAttr(attr);
                    }
                }
            }
            else {
                // Callers send acm/createuser or acm/setuser before this runs, so when it is
                // thrown the user change has already been sent and only the ownership update is
                // skipped.
                throw new Exception(I18N.JI18N("Invalid user information"));
            }
            return ownershipObj;
        }

        /**
         * Find the id of the object named objName in objList
         */
        GtValue getObjectId(GtObjectList objList, String objName) {
            GtValue id = null;

            // Searches by name in list order; the first match wins, and null is returned when no
            // object has that name.
            for (int i = 0; i < objList.size(); i++) {
                GtObject obj = objList.objectAt(i);
                if (objName.equals((obj.getAttrList().getSingleValueForAttr("name")).getStringValue())) {
                    id = obj.getMetaAttrList().getSingleValueForAttr("id");
                    break;
                }
            }
            return id;
        }

        /**
         * if an object exists in newList but not oldList, then get the id for it and add it.
         */    
        GtValueList buildIdList(GtValueList newList, GtValueList oldList, GtObjectList objList) {
            GtValueList     idList = null;

            // A null newList yields null. Names with no match in objList are skipped silently, and
            // the result stays null until at least one id is added.
            if (newList != null) {
                for (int i = 0; i < newList.size(); i++) {
                    String name = newList.valueAt(i).getStringValue();
                    boolean isNew = true;

                    if (oldList != null) {
                        for (int j = 0; j < oldList.size(); j++) {
                            // Names are compared exactly, with case mattering.
                            if (name.equals(oldList.valueAt(j).getStringValue())) {
                                isNew = false;
                                break;
                            }
                        }
                    }
                    
                    if (isNew) {
                        GtValue id = getObjectId(objList, name);
                        if (id != null) {
                            if (idList == null) {
                                idList = new GtValueList();
                            }
                            idList.addValue(id);
                        }
                    }
                }
            }
            return idList;
        }

        /**
         * This class creates a new user.
         */
        public static class CreateUserAction extends BasicAction 
        implements GtActionListener {

            /**
             * performAction sets these three fields and gtActionPerformed reads them when the
             * dialog's buttons fire, so the dialog must have been opened through performAction.
             */
            GwtDialog      dialog;
            GtObject       meta;
            GtObjectList   hostsKnown;

            /**
             * Construct the new user action
             */
            public CreateUserAction() {
                super("New","i_tool_new_18", new NamedMenuLocation("File", 10, 10),
                    new ToolBarLocation(10, 10), new MenuLocation(10, 10));
            }

            public void performAction(ActionEvent actionEvent) {
                // The selection is cast to the folder node; with no selection the action does
                // nothing.
                UserAdminFolderNavigationNode node = 
                    (UserAdminFolderNavigationNode) getSelection();

                if (node != null) {
                    // Display error dialog and quit if something's not right.
                    try {
                        // Hosts are fetched once before the dialog opens and kept, so the
                        // ownership ids on OK are resolved against this same list.
                        hostsKnown = node.getKnownHosts();

                        meta = node.getDetailsMetaInfo();
                        if (meta == null) {
                            throw new IllegalStateException(NavigationNode.errormsgNoMeta);
                        }

                        // The meta is patched to offer every known host name in the Objects field
                        // before the dialog is built from it.
                        patchMeta(meta, node, hostsKnown);

                        // Create and display the dialog for the user
                        dialog = new GwtDialog(
                            node.getServiceProvider(), I18N.JI18N("Create User"), false, null, GwtDialog.okrstcanButtons,
                            null, GwtDialog.okrstcanModifiedButtons, GwtDialog.OK_BUTTON, this, meta);

                        dialog.show();
                    } 
                    catch (Exception e) {
                        // A failure while fetching or patching is reported, and no dialog opens.
                        GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                    }
                }
            }

            // Action Listener
            public void gtActionPerformed(GtActionEvent gtActionEvent) {
                GtActionEvent event = (GtActionEvent)gtActionEvent;

                if (!(event.getSource() instanceof ButtonGtOrnamentDisplay)) {
                    // this event isn't from a button of the user dialog
                    return;
                }

                // Cancel closes the dialog; any other button, such as Reset, falls through and
                // does nothing here.
                if (event.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
                    dialog.dispose();
                }
                else if (event.getCommand().equals(GwtDialog.OK_BUTTON)) {

                    UserAdminFolderNavigationNode node =
                        (UserAdminFolderNavigationNode) getSelection();
                    try {
                        // The copy is what gets trimmed and sent, so changedObj keeps its Objects
                        // list for the ownership step below.
                        GtObject changedObj = dialog.getObject(null);
                        GtObject newObj   = changedObj.makeCopy();

                        // check passwords
                        // if password is empty
                        // if confirm is empty
                        // if passwords do not match.
                        // no exception means OK!
			GtAttr passwd = newObj.getAttrList().getAttr("password");
			GtAttr confirm = newObj.getAttrList().getAttr("confirm_password");


			// The checks run only when either field is present. Example: password "a" with confirm
			// "a" passes, and confirm is dropped before sending; password "a" with no confirm
			// value throws, and the dialog stays open because dispose comes later.
			if (passwd != null || confirm != null) {
			    if (passwd == null || passwd.getValueList()==null) {
			    	throw new Exception(I18N.JI18N("Password Field is empty"));
			    }
			    if (confirm == null || confirm.getValueList()==null) {
			      throw new Exception(I18N.JI18N("Confirm Password Field is empty"));
			    }
			    if (!passwd.getValueList().getFirstValue().equals(
					    confirm.getValueList().getFirstValue())) {
			    	throw new Exception(I18N.JI18N("Passwords entered do not match"));
			    }
			    newObj.getAttrList().removeElement(confirm);
			}
                        // object_type comes from the name attribute of the meta fetched in
                        // performAction.
                        newObj.getAttrList().addAttr(new GtAttr("object_type", 
							new GtValue(meta.getAttrList().getAttr("name").getValueList().
								    valueAt(0).getStringValue())));
                        newObj.getAttrList().addAttr(new GtAttr("preferences", 9));
			// last_login is sent as a nested attribute list with login_time, logout_time and
			// login_info entries.
			GtAttrList lal = new GtAttrList();
			lal.addAttr(new GtAttr("login_time", 10));
			lal.addAttr(new GtAttr("logout_time", 10));
			lal.addAttr(new GtAttr("login_info", 6));
			newObj.getAttrList().addAttr(new GtAttr("last_login", new GtValue(lal)));
                        GtAttr objectsAttr = newObj.getAttrList().getAttr("Objects");
                        if (objectsAttr != null) {
                            // Objects is taken off the copy because ownership is sent in its own
                            // message.
                            newObj.getAttrList().removeElement(objectsAttr);
                        }

                        node.getServiceProvider().sendMessage("acm/createuser", newObj);

                        // The "Objects" list is managed separately: compare the
                        // previous and new object names and send the ids that were
                        // added or removed with acm/update_ownership.

                        GtObject ownershipObj = node.getOwnershipObject(changedObj,
									null, 
									changedObj,
									hostsKnown);

                        // The new user's name, read from changedObj, selects the Priv_ group, and
                        // every chosen host counts as an addition; a null result means there is
                        // nothing to send.
                        if (ownershipObj != null) {
                            node.getServiceProvider().sendMessage("acm/update_ownership", ownershipObj);
                        }                        

                        // The dialog is closed and the table refreshed only after every message
                        // has succeeded; on any exception the dialog stays open.
                        dialog.dispose();
                        // Reloading the table also rebuilds the users cache that the modify and
                        // delete actions depend on.
                        node.displayObject(node.getDetailsInstanceObject(), 
                                           "table_display", 
                                           "id");
                    }
                    catch (Exception e) {
                        GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                    }
                }
            }

            void patchMeta(GtObject meta, UserAdminFolderNavigationNode node, GtObjectList hostsKnown) {
                Util.removeTableDisplayFromMeta(meta);

                // The Objects entry inside display_desc holds the host choices for the dialog.
                GtAttrList displayDesc = meta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
            
                GtAttrList objAttrList = displayDesc.findAttr("Objects").getValueList().getFirstValue().getAttrListValue();
                GtAttr attr;
                // When no hosts were fetched, the Objects field gets no domain values and no
                // default_value.
                if (hostsKnown != null) {
                    GtValueList hosts = Util.convertGtObjectListToGtValueList(hostsKnown, "name");
                    attr = objAttrList.getAttr("domain");
                    attr.addValueList(hosts);
                    attr = new GtAttr("default_value", 6);
                    attr.addValueList(hosts);
                    objAttrList.addAttr(attr);
                }
            }
        }

        /**
         * The action to modify an existing user
         */
        public static class ModifyUserAction extends BasicAction implements GtActionListener {

            /**
             * previousObj is the cached user with its id removed and an Objects list added; it is
             * both the dialog's starting object and the baseline for the ownership comparison on
             * OK.
             */
            GwtDialog    dialog;
            GtObject     previousObj;
            GtObjectList hostsKnown;

            /**
             * Create the modify action for an existing user.
             */
            public ModifyUserAction() {
                super("Properties","i_tool_properties_18", new NamedMenuLocation("File", 10, 20),
                    new ToolBarLocation(10, 20), new MenuLocation(10, 20));
                setEnabled(true); // always exists.
            }

            /**
             * Pass in your own action values
             */

            public ModifyUserAction(String cmd, 
                                    String iconRootName, 
                                    NamedMenuLocation menuLocation, 
                                    ToolBarLocation toolBarLocation,
                                    MenuLocation popupMenuLocation) {
                // Lets subclasses change the label, icon and menu placement while keeping the
                // modify behaviour; unlike the default constructor, this one does not call
                // setEnabled.
                super(cmd, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
            }

            public boolean hasEllipsis() {
                return true;
            }

            /**
             * Perform the modify action.
             */
            public void performAction(ActionEvent actionEvent) {
                UserAdminFolderNavigationNode node = 
                    (UserAdminFolderNavigationNode) getSelection();

                if (node != null) {

                    // A select row object looks like this:
                    // table_display
                    //    id: 2
                    //    name: sysadmin

                    // 1) get the id attribute
                    // 2) look up the user object by its id.
                    // 3) Remove the id attribute from the object.

                    GtAttr attr = node.getPanel().getAttr("table_display",true);
                    // The selected row's id is the first value in the first entry of the
                    // table_display attribute; its string form is the key into users.
                    GtValue idKey = attr.getValueList().valueAt(0).getAttrListValue().
                        getAttr("id").getValueList().valueAt(0);
                    // The object comes straight from the cache, so removing its id below also
                    // changes the cached entry.
                    previousObj = (GtObject)node.users.get(idKey.toString());
                    GtAttr id = previousObj.getAttrList().getAttr("id");
                    previousObj.getAttrList().removeElement(id);

                    // Display error dialog and quit if something's not right.
                    try {
                        hostsKnown = node.getKnownHosts();
                        // The hosts the user owns are worked out from the user's membership before
                        // the dialog opens.
                        GtObjectList hostsOwned = node.getOwnedHosts(hostsKnown, previousObj);

                        GtObject meta = node.getDetailsMetaInfo();
                        if (meta == null) {
                            throw new IllegalStateException(NavigationNode.errormsgNoMeta);
                        }
                    
                        patchMeta(meta, node, hostsKnown);
                        // patchInstance always adds an Objects attribute, even an empty one, so
                        // the ownership comparison on OK has a previous list to read.
                        patchInstance(previousObj, hostsOwned);
                        // Create and display the dialog for the user
                        dialog = new GwtDialog(
                            node.getServiceProvider(), I18N.JI18N("Edit User"), false, null, GwtDialog.okrstcanButtons,
                            null, GwtDialog.okrstcanModifiedButtons, GwtDialog.OK_BUTTON, this, meta, previousObj);

                        dialog.show();
                    } 
                    catch (Exception e) {
                        GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                    }
                }
            }
    
            // Action Listener
            public void gtActionPerformed(GtActionEvent gtActionEvent) {
                if (!(gtActionEvent.getSource() instanceof ButtonGtOrnamentDisplay)) {
                    // this event isn't from a button of the user dialog
                    return;
                }

                UserAdminFolderNavigationNode node =
                        (UserAdminFolderNavigationNode) getSelection();

                GtActionEvent event = (GtActionEvent)gtActionEvent;
                // Reset returns at once, so it neither closes the dialog nor reloads the table.
                if (event.getCommand().equals(GwtDialog.RESET_BUTTON)) {
                    return;
                }
                else if (event.getCommand().equals(GwtDialog.OK_BUTTON) ) {
                    try {

                        GtObject changedObj = dialog.getObject(previousObj.makeCopy(),true);

                        // Merge the changes onto a copy of the original
                        // object so that unchanged attributes are kept.

                        GtObject newObj = previousObj.makeCopy();
                        newObj.addAttrList(changedObj.getAttrList());
                        // last_login is not sent back.
                        GtAttr last = newObj.getAttrList().getAttr("last_login");
                        newObj.getAttrList().removeElement(last);

			GtAttr passwd = newObj.getAttrList().getAttr("password");
			GtAttr confirm = newObj.getAttrList().getAttr("confirm_password");

			// Same rules as on creation: if either field is present, both must have values with
			// equal first values, and confirm is removed before sending.
			if (passwd != null || confirm != null) {
			    if (passwd == null || passwd.getValueList()==null) {
			    	throw new Exception(I18N.JI18N("Password Field is empty"));
			    }
			    if (confirm == null || confirm.getValueList()==null) {
			      throw new Exception(I18N.JI18N("Confirm Password Field is empty"));
			    }
			    if (!passwd.getValueList().getFirstValue().equals(
					    confirm.getValueList().getFirstValue())) {
			    	throw new Exception(I18N.JI18N("Passwords entered do not match"));
			    }
			    newObj.getAttrList().removeElement(confirm);
			}

                        // As on creation, Objects is removed from the copy, while changedObj still
                        // carries it for the ownership comparison.
                        GtAttr objectsAttr = newObj.getAttrList().getAttr("Objects");
                        if (objectsAttr != null) {
                            newObj.getAttrList().removeElement(objectsAttr);
                        }

                        newObj.setMetaAttrList(null); // since we're sending this back, make sure the meta info goes null 

                        node.getServiceProvider().sendMessage("acm/setuser", newObj); 
                                  
                        // The "Objects" list is managed separately: compare the
                        // previous and new object names and send the ids that were
                        // added or removed with acm/update_ownership.

                        GtObject ownershipObj = node.getOwnershipObject(previousObj,
									previousObj, 
									changedObj,
									hostsKnown);

						// previousObj serves as both user and baseline: its name selects the Priv_
						// group, and the Objects list set by patchInstance is compared with the
						// dialog's list.
						if (ownershipObj != null) {
                            node.getServiceProvider().sendMessage("acm/update_ownership", ownershipObj);
                        }                        
                    }
                    catch (Exception e) {
                        GwtDialog.exceptionDialog(node.getServiceProvider(),e);
                        // Returning here skips the dispose and reload below, so a failed OK leaves
                        // the dialog open for correction.
                        return;
                    }
                }

                // Every button other than Reset reaches this point, including Cancel, except an OK
                // that failed. The dialog is closed and the table reloaded in each of these cases.
                dialog.dispose();
                node.displayObject(node.getDetailsInstanceObject(), 
                                   "table_display", 
                                   "id");
            }

            /**
             * Name of the tab selected when the dialog opens; UserPermissionsAction overrides it.
             */
            protected String getSelectedTabName() {
                return "General";
            }

            protected GtValueList getDisabledTabs(UserAdminFolderNavigationNode node) {
                GtValueList vlDisabled = null;

                // Disable permissions panel unless the current user is the
                // administrator or the selected user.

                String currentUser  = node.getServiceProvider().getCurrentUser();
                String selectedUser = node.getSelectedUser();

                // Example: current user "ops" viewing "dev" gets Permissions disabled. "ops"
                // viewing "ops", the administrator viewing anyone, or no stored selection disables
                // nothing, and null is returned.
                if (! currentUser.equalsIgnoreCase("administrator") &&
                    selectedUser != null &&
                    ! selectedUser.equalsIgnoreCase(currentUser)) {
            
                    vlDisabled = new GtValueList();
                    vlDisabled.addValue(new GtValue("Permissions"));
                }
                return vlDisabled;
            }

            void patchInstance(GtObject instance, GtObjectList hostsOwned) {
                // The attribute is added even when no hosts are owned, so the instance always
                // carries an Objects list.
                GtAttr objects = new GtAttr("Objects", 6);
                instance.addAttr(objects);
                if (hostsOwned != null) {
                    GtValueList hosts = Util.convertGtObjectListToGtValueList(hostsOwned, "name");
                    objects.addValueList(hosts);
                }
            }


            void patchMeta(GtObject meta, UserAdminFolderNavigationNode node, GtObjectList hostsKnown) {
                Util.removeTableDisplayFromMeta(meta);
            
                // Add blank_password flag to attr_desc for password and
                // confirm_password attributes.
                GtValueList pvl = meta.getAttrList().getSingleValueForAttr("attr_desc").
                                          getAttrListValue().findAttr("password").
                                          getValueList().getFirstValue().getAttrListValue().
                                          getValueListForAttr("flags");
            
                GtAttrList displayDesc = meta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
                GtValueList cvl = displayDesc.findAttr("confirm_password").getValueList().getFirstValue().getAttrListValue().
                                      getValueListForAttr("flags");

                // blank_password is added to the password flags taken from attr_desc and to the
                // confirm_password flags taken from display_desc.
                pvl.addValue(new GtValue("blank_password"));
                cvl.addValue(new GtValue("blank_password"));

                // Set tab selection.
                GtAttrList attrDisplay = displayDesc.getSingleValueForAttr("attribute_display").getAttrListValue();
                // The tab name comes from getSelectedTabName, which subclasses can override.
                attrDisplay.addAttr(new GtAttr("select", new GtValue(getSelectedTabName())));

                // Disable the tabs the current user may not see.
                GtValueList vlDisabled = getDisabledTabs(node);
                if (vlDisabled != null) {
                    GtAttr newAttr = new GtAttr("disabled", 6);
                    newAttr.addValueList(vlDisabled);
                    attrDisplay.addAttr(newAttr);
                }
            
                // When any tab is disabled, the Objects field gets neither host choices nor the
                // read-only flag.
                if (vlDisabled == null) {
                    GtAttrList objAttrList = displayDesc.findAttr("Objects").getValueList().getFirstValue().getAttrListValue();
                    GtAttr attr;
                    if (hostsKnown != null) {
                        GtValueList hosts = Util.convertGtObjectListToGtValueList(hostsKnown, "name");
                        attr = objAttrList.getAttr("domain");
                        attr.addValueList(hosts);
                    }

                    // Users editing themselves get a read-only objects list.
                    String currentUser = node.getServiceProvider().getCurrentUser();
                    String selectedUser = node.getSelectedUser();

                    // equalsIgnoreCase returns false for a null selectedUser, so without a stored
                    // selection the list stays editable.
                    if (currentUser.equalsIgnoreCase(selectedUser)) {
                        GtValueList flags = objAttrList.getValueListForAttr("flags");
                        flags.addValue(new GtValue("ro"));
                    }
                }
            }
        }

        /**
         * The action to delete the currently selected user.
         */
        public static class DeleteUserAction extends BasicAction {

            /**
             * Creates a new delete user action.
             */
            public DeleteUserAction() {
                super("Delete","i_tool_delete_18", new NamedMenuLocation("File", 10, 30),
                    new ToolBarLocation(10, 30), new MenuLocation(10, 30));
            }

            /**
             * Perform the delete user action.
             */
            public void performAction(ActionEvent actionEvent) {
                UserAdminFolderNavigationNode node = 
                    (UserAdminFolderNavigationNode) getSelection();

                if (node != null) {
                    // A select row object looks like this:
                    // table_display
                    //    id: 2
                    //    name: sysadmin

                    // 1) get the id attribute
                    // 2) Put the meta id in the object with the meta tag
                    //    this id is used by the delete message to find the user.
                    // 3) Remove the id attribute from the object.


                    GtAttr attr = node.getPanel().getAttr("table_display",true);
                    // As in ModifyUserAction, the row id is the cache key, and the id attribute is
                    // then removed from the cached object.
                    GtValue idKey = attr.getValueList().valueAt(0).getAttrListValue().
                        getAttr("id").getValueList().valueAt(0);
                    GtObject obj = (GtObject)node.users.get(idKey.toString());
                    GtAttr id = obj.getAttrList().getAttr("id");
                    obj.getAttrList().removeElement(id);

                    GtValue name = obj.getAttrList().getSingleValueForAttr("name");
                    // The request object is new and carries only the id, now as a meta attribute;
                    // the name is kept only for the confirmation text.
                    obj = new GtObject();
                    obj.addMetaAttr(id);

                    Object[] arguments = { name.toString() };

                    String answer = GwtDialog.questionDialog(node.getServiceProvider(), 
                                                             MessageFormat.format(I18N.JI18N("Are you sure you " +
                                                                                             "want to delete user" +
                                                                                             " {0}?"), 
                                                                                  arguments));
                    // Any answer other than Yes skips the request. The table is reloaded in every
                    // case, which also rebuilds the users cache.
                    if (answer.equals(GwtDialog.YES_BUTTON)) {
                        try {
                            node.getServiceProvider().sendMessage("acm/deleteuser", obj);
                        } 
                        catch (Exception e) {
                            GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                        }                
                    }
                    node.displayObject(node.getDetailsInstanceObject(), 
                                       "table_display", 
                                       "id");
                }
            }
        }

        /**
         * The action to modify an existing user in the permissions tab
         */
        public static class UserPermissionsAction extends ModifyUserAction {
            /**
             * Construct an instance of the user permission action
             */
            public UserPermissionsAction() {
                // Only the label, the menu placement and the absence of a toolbar location differ
                // from ModifyUserAction; the opening tab is changed through getSelectedTabName
                // below.
                super("Permissions", "i_tool_properties_18", new NamedMenuLocation("Edit", 20, 10), null, new MenuLocation(20, 10));
                setEnabled(true); // always exists.
            }

            /**
             * Perform the user permission action
             */
            public void performAction(ActionEvent actionEvent) {
                UserAdminFolderNavigationNode node = 
                    (UserAdminFolderNavigationNode) getSelection();

                if (node != null) {
                    // The inherited flow builds the same edit dialog, and its patchMeta takes the
                    // tab from this class's override, so the dialog opens on Permissions.
                    super.performAction(actionEvent);
                }
            }

            /**
             * set the selected tab name
             */
            protected String getSelectedTabName() {
                return "Permissions";
            }
        }

        /**
         * Enables the user actions when the selected row in the table changes.
         */
        public static class TableSelectionCallback extends NavigationNode.DefaultTableGtAction {

            /**
             * The folder node this callback updates; the same node is also passed to the
             * superclass.
             */
            private final UserAdminFolderNavigationNode owner;

            public TableSelectionCallback( UserAdminFolderNavigationNode owner ) {
                super( owner );
                this.owner = owner;
            }

            public void gtActionPerformed(GtActionEvent e) {
                // The default table handling runs first; the user actions are toggled only for
                // selectionChanged events.
                super.gtActionPerformed( e );

                if( e.getCommand().equals( "selectionChanged" ) ) {
                    UserAdminFolderNavigationNode node = owner;

                    String selectedUser = null;
                    String currentUser = node.getServiceProvider().getCurrentUser();
                    GtAttrList selectedAttrList = null;

                    GtValueList selectedVallist = e.getValueList();

                    // A null or empty selection leaves selectedAttrList null; the node then keeps
                    // the name it stored last, while the local selectedUser stays null.
                    if (selectedVallist != null && selectedVallist.getFirstValue() != null) {
                        selectedAttrList = selectedVallist.getFirstValue().getAttrListValue();
                    } 
    
                    if (selectedAttrList != null) {
                        GtValue selectedValue = selectedAttrList.getSingleValueForAttr("name");
                        selectedUser = selectedValue.getStringValue();
                        node.setSelectedUser(selectedUser);
                    }

                    boolean enableAction = false;

                    // Create is enabled for the administrator
                    if (currentUser.equalsIgnoreCase("administrator")) {
                        enableAction = true;
                    }

                    // Create depends only on the current user, not on the selected row.
                    node.getRootNode().
                            getDetailsActionForNode(node.getClass(),CreateUserAction.class).
                        setEnabled(enableAction);


                    // Permissions is enabled for the administrator or for users who select
                    // themselves; for example, "ops" selecting "OPS" enables it because case is
                    // ignored.
                    enableAction  = false;

                    // enable if current user is selected user or you are 'administrator'
                    if (selectedUser != null &&
                        (currentUser.equalsIgnoreCase("administrator") || 
                         selectedUser.equalsIgnoreCase(currentUser))) {
                        enableAction = true;
                    }

                    node.getRootNode().
                            getDetailsActionForNode(node.getClass(),UserPermissionsAction.class).
                        setEnabled(enableAction);

                    // Delete needs the administrator as current user and a selected user other
                    // than administrator, so selecting the administrator row or having no
                    // selection leaves it disabled.
                    enableAction  = false;

                    // the administrator may delete any user other than 'administrator'
                    if (selectedUser != null && !selectedUser.equalsIgnoreCase("administrator") && 
                        currentUser.equalsIgnoreCase("administrator")) {
                        enableAction = true;
                    }

                    node.getRootNode().
                            getDetailsActionForNode(node.getClass(),DeleteUserAction.class).
                        setEnabled(enableAction);
                }
            }
        }
    }
}
