/*
 * Navigation node for the device resources of one server. Its single table callback routes
 * selection changes to handleSelection, which disables the details actions and then enables the
 * set from detailsActionsToEnable. On a keystone node, scan and configure server actions are
 * appended to the node actions, the details actions and the enabled set. It also finds which
 * storage node lists a named device or library, and prepares a create object by merging filtered
 * initial data into the editor's default instance.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.util.Vector;

public class DevicesNWNavigationNode extends NetWorkerResourceNode {

    public DevicesNWNavigationNode() {
    }

    public DevicesNWNavigationNode(String serverName,
                                   String rtyp,
                                   String title,
                                   String iconUrl,
                                   String otdUrl,
                                   RootNavigationNode rootNode,
                                   ServiceProvider provider) {
        super(serverName, rtyp, title, iconUrl, otdUrl, rootNode, provider);
        // Registers the one table callback, so table selection events reach handleSelection.
        gtActions = new BasicGtAction[1];
        gtActions[0] = new TableSelectionCallback(this);
    }

    public boolean doSortChildren() {
        return true;
    }

    /**
     * A non-keystone node returns the parent's array unchanged. A keystone node gets a new array
     * two entries longer, with scan and then configure appended.
     */
    public Class[] getNodeActionClasses() {
        Class[] cltmp = super.getNodeActionClasses();
        if (!isKeystone()) {
            return cltmp;
        }
        Class[] classes = new Class[cltmp.length + 2];
        System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
        classes[cltmp.length] =
                DevicesCnfNWServerActions.ScanServerAction.class;
        classes[cltmp.length + 1] =
                DevicesCnfNWServerActions.ConfigureServerAction.class;
        return classes;
    }

    /**
     * Extends the details action classes in the same way as getNodeActionClasses.
     */
    public Class[] getDetailsActionClasses() {
        Class[] cltmp = super.getDetailsActionClasses();
        if (!isKeystone()) {
            return cltmp;
        }
        Class[] classes = new Class[cltmp.length + 2];
        System.arraycopy(cltmp, 0, classes, 0, cltmp.length);
        classes[cltmp.length] =
                DevicesCnfNWServerActions.ScanServerAction.class;
        classes[cltmp.length + 1] =
                DevicesCnfNWServerActions.ConfigureServerAction.class;
        return classes;
    }

    /**
     * Looks up, on the root node, the action objects for the same two classes, in the same order
     * as getDetailsActionClasses.
     */
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] batmp = super.detailsActionsToEnable();
        if (!isKeystone()) {
            return batmp;
        }
        BasicAction[] actions = new BasicAction[batmp.length + 2];
        System.arraycopy(batmp, 0, actions, 0, batmp.length);
        actions[batmp.length] = getRootNode()
                .getDetailsActionForNode(this.getClass(),
                        DevicesCnfNWServerActions.ScanServerAction.class);
        actions[batmp.length + 1] = getRootNode()
                .getDetailsActionForNode(this.getClass(),
                        DevicesCnfNWServerActions.ConfigureServerAction.class);
        return actions;
    }

    /**
     * Disabling all details actions first means any action left out of detailsActionsToEnable ends
     * up disabled.
     */
    public void handleSelection(GtValueList selection) {
        enableDisableActionList(false, getDetailsActions());
        enableDisableActionList(true, detailsActionsToEnable());

    }

    /**
     * Simple class name: "COM.ralvarex.networker.devices.DevicesNWNavigationNode" gives
     * "DevicesNWNavigationNode". Subclasses get their own key, and a name with no '.' is returned
     * whole.
     */
    public String getPreferencesKey() {
        String cName = this.getClass().getName();
        int index = cName.lastIndexOf('.');
        return cName.substring(index + 1);
    }

    /**
     * Queries the storage node resources for their name and the library or device lists, and
     * returns the name of the first node whose lists contain objectName. Libraries are checked in
     * the order configured, unconfigured reference names, unconfigured names; devices are checked
     * configured first, then unconfigured. Returns null when the query throws or nothing matches.
     */
    public String getStorageNodeNameForObject(String objectName,
                                              boolean isLibrary) {

        GtObjectList res = null;
        try {
            GtAttrList wa = new GtAttrList();
            wa.addAttr(new GtAttr("name", new GtValue("string")));
            if (isLibrary) {
                wa.addAttr(new GtAttr("list of configured libraries",
                        new GtValue("string")));
                wa.addAttr(new GtAttr("unconfig library names",
                        new GtValue("string")));
                wa.addAttr(new GtAttr("unconfig library reference names",
                        new GtValue("string")));
            } else {
                wa.addAttr(new GtAttr("list of configured devices",
                        new GtValue("string")));
                wa.addAttr(new GtAttr("unconfig device names",
                        new GtValue("string")));
            }
            res = performRapQuery
                    ("NSR Storage Node", null, "networker/query_resources", wa);
        } catch (Exception ex) {
            return null;
        }

        GtValue val = new GtValue(objectName);
        GtObject foundNode = null;
        for (int i = 0; i < res.size(); i++) {
            if (isLibrary) {
                GtValueList vl =
                        res.objectAt(i).getAttrList()
                                .getValueListForAttr("list of configured libraries");
                if (vl != null) {
                    if (vl.contains(val)) {
                        foundNode = res.objectAt(i);
                        break;
                    }
                }

                vl =
                        res.objectAt(i).getAttrList()
                                .getValueListForAttr("unconfig library reference names");
                if (vl != null) {
                    if (vl.contains(val)) {
                        foundNode = res.objectAt(i);
                        break;
                    }
                }

                vl =
                        res.objectAt(i).getAttrList()
                                .getValueListForAttr("unconfig library names");
                if (vl != null) {
                    if (vl.contains(val)) {
                        foundNode = res.objectAt(i);
                        break;
                    }
                }
            } else {
                GtValueList vl =
                        res.objectAt(i).getAttrList()
                                .getValueListForAttr("list of configured devices");
                if (vl != null) {
                    if (vl.contains(val)) {
                        foundNode = res.objectAt(i);
                        break;
                    }
                }

                vl =
                        res.objectAt(i).getAttrList()
                                .getValueListForAttr("unconfig device names");
                if (vl != null) {
                    if (vl.contains(val)) {
                        foundNode = res.objectAt(i);
                        break;
                    }
                }
            }
        }
        if (foundNode == null) {
            return null;
        } else {
            return foundNode.getAttrList()
                    .getSingleValueForAttr("name")
                    .getStringValue();
        }
    }

    /**
     * Gets the editor's create metadata and default instance, removes unwanted entries from
     * initialData in place and adds the rest to the instance, then runs processResult. The
     * caller's list is changed by this call.
     */
    public GtObject buildDefaultCreateObject(GtAttrList initialData) throws Exception {
        //Augment the data with the create object from the otd.
        Vector reInstance = new Vector();
        GtObject metaRet =
                getResourceEditorMetaAndInstance("create_resource", reInstance);
        GtObject obj = (GtObject) reInstance.firstElement();

        GtAttrList attrDisplay =
                metaRet.getAttrList()
                        .getSingleValueForAttr("display_desc")
                        .getAttrListValue()
                        .getSingleValueForAttr("attribute_display")
                        .getAttrListValue();
        if (initialData != null) {
            //Drop identifiers, empty values and attrs that are not displayed
            //in create mode.

            for (int i = 0; i < initialData.size(); ) {
                GtAttr attr = (GtAttr) initialData.elementAt(i);
                // A type 6 attribute with an empty first string counts as empty. Attributes
                // missing from attribute_display are also dropped.
                if (
                        (attr.getName().equals("resnum"))
                                || (attr.getName().equals("resource identifier"))
                                || (attr.getValueList() == null)
                                || (attr.getValueList().size() == 0)
                                || ((attr.getType() == 6)
                                && (attr.getValueList()
                                .valueAt(0)
                                .getStringValue()
                                .equals("")))
                                || (attrDisplay.findAttr(attr.getName()) == null)
                                ) {
                    initialData.removeElementAt(i);
                } else {
                    i++;
                }
            }
            obj.addAttrList(initialData);
        }

        processResult(obj, metaRet);
        return obj;

    }

    /**
     * True only when the enabled attribute exists and its string is exactly Yes. A missing
     * attribute, or any other text including yes, gives false.
     */
    public static boolean isEnabled(GtAttrList al) {
        GtValue val = al.getSingleValueForAttr("enabled");
        if (val == null) {
            return false;
        }
        return (val.getStringValue().equals("Yes")) ? true : false;
    }

    /**
     * Keeps a typed reference to the node, so selection changes call handleSelection; every other
     * command goes to the default table handling.
     */
    public static class TableSelectionCallback
            extends NavigationNode.DefaultTableGtAction {
        private final DevicesNWNavigationNode navigationNode;

        public TableSelectionCallback(DevicesNWNavigationNode navigationNode) {
            super(navigationNode);
            this.navigationNode = navigationNode;
        }

        public void gtActionPerformed(GtActionEvent e) {
            DevicesNWNavigationNode node = this.navigationNode;
            String command = e.getCommand();
            if (command.equals("selectionChanged")) {
                node.handleSelection(e.getValueList());
            } else {
                super.gtActionPerformed(e);
            }

        }
    }

}
