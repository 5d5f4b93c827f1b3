/*
 * Builds a dialog that asks the user to confirm configuring a stand-alone drive, and turns the
 * dialog's data into a create-resource request. The constructor passes the superclass a static
 * display description and an instance object whose table_display lists each storage node that can
 * reach the drive. It also builds a Model that keeps the server, storage node, drive name and
 * drive attributes. getConfigMessage and getConfigData hand off to that Model, which reads
 * table_display back from the instance and packs the drive's serial number and matched
 * storage-node paths into one GtObject message.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

import java.util.ArrayList;
import java.util.regex.Pattern;

class ConfigureStandAloneDeviceDialog extends ConfigureDeviceDialog {
    /**
     * Serves as a visible label, as the read-only field's component name in getDlgMeta, and as the
     * instance attribute key that getInstance fills with the device name.
     */
    public static final String STAND_ALONE_DEV   = I18N.JI18N("Stand-alone Drive");
    /**
     * Serves as both the table column header and the row attribute name that addColInstance writes
     * the path under.
     */
    public static final String DEVICE_PATH_COL   = I18N.JI18N("Device Path");
    /**
     * Assigned only after the superclass constructor returns, so it is null while that constructor
     * runs.
     */
    protected Model m_model;
    protected static Pattern s_snodePathRegex;

    // device serial number, media type
    protected final static String[] s_neededDrvAttrs = { I18N.JI18N("device serial number"),
                                                         "media type" };
    static {
        // Compiled once for the class. It matches text starting with "rd=" followed by two
        // non-blank runs joined by a colon: "rd=sn1:/dev/x" gives "sn1" and "/dev/x". Because the
        // first group is greedy, a second colon moves the split to the last colon.
        s_snodePathRegex = Pattern.compile("^rd=(\\S+):(\\S+)");
    }

    /**
     * Inner class, so getConfigMsg can read the enclosing dialog's m_instance when it builds the
     * request.
     */
    public class Model {
        protected String m_serverName;
        /**
         * Not set by the constructor, so it keeps Java's default of 0 unless assigned elsewhere;
         * it is sent as library_conf_type.
         */
        protected int m_confType;
        /**
         * Used as an attribute name in the message, not as a value: the device name is sent under
         * "device_name".
         */
        protected String m_deviceType;
        protected String m_deviceName;
        protected String m_snodeName;
        protected String m_message;
        /**
         * Must hold a "name" attribute and the translated "device serial number" attribute.
         * getConfigMsg dereferences both lookups directly and would fail if either is missing.
         */
        protected GtAttrList m_driveData;

        /**
         * p_action is accepted but not stored; the message is always "networker/create_resource".
         */
        public Model(String p_serverName, String p_action,
                     String p_deviceName, String p_snodeName,
                     GtAttrList p_driveData) {
            m_serverName = p_serverName;
            m_deviceType = "device_name";
            m_message = "networker/create_resource";
            m_deviceName = p_deviceName;
            m_snodeName = p_snodeName;
            m_driveData = p_driveData;
        }

        public String getMessage() {
            return m_message;
        }

        /**
         * The message holds server_name, library_conf_type, device_name, storage_node and
         * drive_data. drive_data has exactly one value: an attribute list with drive_serial_no and
         * model, plus a devices list when at least one table row matched the drive.
         */
        public GtObject getConfigMsg() {
            GtAttr l_drives = new GtAttr("drive_data");
            GtAttrList l_snodeInstance;
            GtAttr l_attr;
            // Each value in table_display is one row's attribute list, in the layout getInstance
            // builds.
            GtValueList l_snodeInstances =
                    m_instance.getAttrList().findAttr("table_display").getValueList();
            GtAttr l_snodePaths;
            GtValueList l_snodePathList;
            String l_drvName;
            GtAttrList l_drv = new GtAttrList();
            // With the two entries in s_neededDrvAttrs, l_drv gets drive_serial_no first and then
            // model, in array order.
            for (int j = 0; j < s_neededDrvAttrs.length; j++) {
                // The drive's own media type is not read; model is always set to "Device".
                if (s_neededDrvAttrs[j].equals("media type")) {
                    l_drv.addAttr(GtAttr.createSimple("model", "Device"));
                } else {
                    l_drv.addAttr(GtAttr.createSimple("drive_serial_no",
                                                      m_driveData.findAttr(s_neededDrvAttrs[j])
                                                                 .getValueList().getFirstValue().getStringValue()));
                }
            }
            l_snodePathList = new GtValueList();
            // The drive's name is the attribute name searched for in each row below.
            l_drvName = m_driveData.findAttr("name").getValueList().getFirstValue()
                                                                   .getStringValue();
            for (int j = 0; j < l_snodeInstances.size(); j++) {
                l_snodeInstance = l_snodeInstances.valueAt(j).getAttrListValue();
                GtAttrList l_pathList2 = new GtAttrList();
                for (int k = 0; k < l_snodeInstance.size(); k++) {
                    l_attr = (GtAttr) l_snodeInstance.elementAt(k);
                    // A row matches only when it holds an attribute named exactly like the drive
                    // and that attribute's first value is true.
                    if (l_drvName.equals(l_attr.getName()) &&
                        l_attr.getValueList().getFirstValue().getBooleanValue()) {
                        l_pathList2.addAttr(GtAttr.createSimple("storage_node",
                                                                l_snodeInstance.findAttr("storage node")
                                                                               .getValueList().getFirstValue()
                                                                               .getStringValue()));
                        // the device path follows the matching attribute in the row
                        l_pathList2.addAttr(GtAttr.createSimple("device_name",
                                                                ((GtAttr) l_snodeInstance.elementAt(k+1))
                                                                               .getValueList().getFirstValue()
                                                                               .getStringValue()));
                        // Stops after the first match, so each row adds at most one
                        // storage_node/device_name pair.
                        break;
                    }
                }
                // Rows without a match add nothing, so the devices list can be shorter than the
                // table.
                if (!l_pathList2.isEmpty()) {
                    l_snodePathList.addValue(new GtValue(l_pathList2));
                }
            }
            // When no row matched, the devices attribute is left out entirely instead of being
            // sent empty.
            if (!l_snodePathList.isEmpty()) {
                l_snodePaths = new GtAttr("devices");
                l_snodePaths.addValueList(l_snodePathList);
                l_drv.addAttr(l_snodePaths);
            }
            l_drives.addValue(new GtValue(l_drv));

            GtAttrList l_msgAttrs = new GtAttrList();
            l_msgAttrs.addAttr(GtAttr.createSimple("server_name", m_serverName));
            l_attr = new GtAttr("library_conf_type");
            l_attr.addValue(new GtValue(m_confType));
            l_msgAttrs.addAttr(l_attr);
            l_msgAttrs.addAttr(GtAttr.createSimple(m_deviceType, m_deviceName));
            l_msgAttrs.addAttr(GtAttr.createSimple("storage_node", m_snodeName));
            l_msgAttrs.addAttr(l_drives);
            GtObject l_msg = new GtObject();
            l_msg.addAttrList(l_msgAttrs);
            return l_msg;
        }
    }

    /**
     * The superclass arguments come from static methods because nothing on the instance may be
     * used before super() runs.
     */
    public ConfigureStandAloneDeviceDialog (ServiceProvider p_svcProv, boolean modal,
                                            String p_serverName,
                                            String p_snodeName, String p_deviceName,
                                            GtObjectList p_snodes, GtAttrList p_driveData,
                                            String p_action) {
        // Shows the short confirmation layout from getDlgMetaSimple; the instance is still built
        // with the full per-node table.
        super(p_svcProv, I18N.JI18N("Configure Stand-alone drive"), modal,
              getDlgMetaSimple(p_deviceName, p_driveData, p_action),
              getInstance(p_serverName, p_snodeName, p_deviceName, p_snodes, p_driveData));
        m_model = new Model(p_serverName, p_action,
                            p_deviceName, p_snodeName, p_driveData);
    }

    /**
     * None of the parameters are read. The result is one "comments" panel with a single bold
     * comment asking for confirmation.
     */
    protected static GtObject getDlgMetaSimple(String p_libraryName, GtAttrList p_driveData,
                                            String p_action) {

        MetaHelper l_dlgHlp = new MetaHelper();
        MetaHelper l_panelHlp = new MetaHelper();
        MetaHelper l_currCmpnt = new MetaHelper();
        l_currCmpnt.addAttr(GtAttr.createSimple("label_type", "label_skip_extend"));
        l_currCmpnt.setPos(0, 1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Comment"));
        l_currCmpnt.addAttr(GtAttr.createSimple("text",
                                I18N.JI18N("Are you sure you want to configure this stand-alone drive?")));
        l_currCmpnt.addAttr(GtAttr.createSimple("font style", "bold"));
        l_panelHlp.addComponent("warning", l_currCmpnt.getMeta());
        l_dlgHlp.addComponent("comments", l_panelHlp.getMeta());
        return l_dlgHlp.getDispDesc();
    }

    /**
     * Builds the full layout. A group box shows the storage node and drive name read-only, and a
     * second group box holds a four-column table (Configure checkbox, Device Path, storage node,
     * hidden_column) plus a warning legend and the button panel.
     */
    protected static GtObject getDlgMeta(String p_libraryName, GtAttrList p_driveData,
                                         String p_action) {

        MetaHelper l_dlgHlp = new MetaHelper();

        MetaHelper l_panelHlp = new MetaHelper();
        MetaHelper l_currCmpnt;
        String l_panelName = null;

        // For any action other than CONFIGURE or RECONFIGURE, the panel name stays null and is
        // used as both display name and component name.
        if (p_action.equals(CONFIGURE)) {
            l_panelName = I18N.JI18N("Stand-alone drive to configure");
        } else if (p_action.equals(RECONFIGURE)) {
            l_panelName = I18N.JI18N("Stand-alone drive to re-configure");
        }

        // Stand alone drives GP
        l_panelHlp.addAttr(GtAttr.createSimple("display_name", l_panelName));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box"));

        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("flags", "ro"));
        l_panelHlp.addComponent("storage node", l_currCmpnt.getMeta());

        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("flags", "ro"));
        l_panelHlp.addComponent(STAND_ALONE_DEV, l_currCmpnt.getMeta());
        l_dlgHlp.addComponent(l_panelName, l_panelHlp.getMeta());

        ArrayList l_colNames = new ArrayList();
        ArrayList l_colMeta = new ArrayList();
        // Only the Configure checkbox column is listed as editable; the path and node columns are
        // display-only.
        GtAttr l_editableCols = new GtAttr("editable_columns");

        l_colNames.add(CONFIGURE);
        l_editableCols.addValue(new GtValue(CONFIGURE));
        l_currCmpnt = MetaHelper.getCheckBoxHlp();
        l_colMeta.add(l_currCmpnt.getMeta());

        l_colNames.add(DEVICE_PATH_COL);
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_colMeta.add(l_currCmpnt.getMeta());

        l_colNames.add("storage node");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_reference_column", "hidden_column"));
        l_colMeta.add(l_currCmpnt.getMeta());

        // The row icon and hidden column are used to display
        // the warning icon and text for storage nodes that need a warning.
        l_colNames.add("hidden_column");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name",
                                                I18N.JI18N("I don't know why I need this since it will never be displayed, but the framework will throw an exception if I don't have it")));
        // The hidden column's value comes from the Yes/No domain, which getInstance fills from
        // snodeWarn, and icon_domain pairs it with the notify icon.
        GtAttr l_domain = new GtAttr("domain");
        l_domain.addValue(new GtValue("Yes"));
        l_domain.addValue(new GtValue("No"));
        l_currCmpnt.addAttr(l_domain);
        l_domain = new GtAttr("icon_domain");
        l_domain.addValue(new GtValue("i_table_notify_16"));
        l_currCmpnt.addAttr(l_domain);
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_display_mode", "icon_labeled"));
        l_colMeta.add(l_currCmpnt.getMeta());

        // make the component
        GtAttrList l_al = new GtAttrList();
        l_al.addAttr(GtAttr.createSimple("label_type", "label_skip"));
        l_al.addAttr(l_editableCols);
        // Three widths are supplied, for the first three columns in order: 100, 150 and 150.
        GtAttr l_attr = new GtAttr("widths");
        l_attr.addValue(new GtValue(100));
        l_attr.addValue(new GtValue(150));
        l_attr.addValue(new GtValue(150));
        l_al.addAttr(l_attr);
        l_currCmpnt = MetaHelper.getTableHelper(l_al, l_colNames, l_colMeta);
        l_currCmpnt.setPos(0, 0);

        // The same name is used for the table inside the panel and for the panel inside the
        // dialog.
        String l_tableAttrName = "table1";
        l_panelHlp = new MetaHelper();
        l_panelHlp.addAttr(GtAttr.createSimple("display_name",
                                               I18N.JI18N("Configure devices on various storage nodes using ") + I18N.JI18N("existing drive connectivity")));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box_extend"));
        l_panelHlp.addComponent(l_tableAttrName, l_currCmpnt.getMeta());

        // adding the warning legend to the panel
        MetaHelper temp = new MetaHelper();

        l_currCmpnt = new MetaHelper();
        l_currCmpnt.setPos(0, 1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Image"));
        l_currCmpnt.addAttr(GtAttr.createSimple("icon_name", "i_table_notify_16"));
        temp.addComponent("warning_icon", l_currCmpnt.getMeta());

        l_currCmpnt = new MetaHelper();
        l_currCmpnt.addAttr(GtAttr.createSimple("label_type", "label_left"));
        l_currCmpnt.setPos(1, 1);
        l_currCmpnt.addAttr(GtAttr.createSimple("ornament", "Comment"));
        l_currCmpnt.addAttr(GtAttr.createSimple("text",
                                                I18N.JI18N("This storage node's configuration may not be ") +
                                                I18N.JI18N("up-to-date.  A re-scan operation is suggested to ") +
                                                I18N.JI18N("ensure the configuration is current.")));
        temp.addComponent("warning_text",  l_currCmpnt.getMeta());

        l_panelHlp.addComponent("warning_legend", temp.getMeta());
        l_dlgHlp.addComponent(l_tableAttrName, l_panelHlp.getMeta());

        // The button panel is added after both group boxes, so it comes last in the description.
        addBttnPanel(l_dlgHlp);
        return l_dlgHlp.getDispDesc();
    }

    /**
     * Example: node "sn1" lists unconfigured serials ["A","B"] and names ["/dev/x","/dev/y"], and
     * the drive's serial is "B". The row for sn1 then gets storage node "sn1", hidden_column "Yes"
     * or "No", Configure false and Device Path "/dev/y".
     */
    protected static GtObject getInstance(String p_serverName, String p_snodeName,
                                          String p_deviceName, GtObjectList p_snodes,
                                          GtAttrList p_driveData) {
        GtObject ret = new GtObject();
        GtAttrList l_curRow;
        String l_path;
        boolean l_isServer;

        ret.addAttr(GtAttr.createSimple("storage node", p_snodeName));
        ret.addAttr(GtAttr.createSimple(STAND_ALONE_DEV, p_deviceName));
        GtAttr tbl_instance = new GtAttr("table_display");

        // A null p_snodes skips the loop, but an empty table_display attribute is still added.
        for (int i = 0; p_snodes != null && i < p_snodes.size(); i++) {
            boolean l_hasDevice = false;
            l_curRow = new GtAttrList();
            GtAttrList l_curRes = p_snodes.objectAt(i).getAttrList();
            // Each storage-node object must have a "name" attribute; it is dereferenced without a
            // check.
            String l_snName = l_curRes.getAttr("name").getValueList().getFirstValue().getStringValue();

            l_curRow.add(GtAttr.createSimple("storage node", l_snName));
            if (snodeWarn(l_curRes)) {
                l_curRow.add(GtAttr.createSimple("hidden_column", "Yes"));
            } else {
                l_curRow.add(GtAttr.createSimple("hidden_column", "No"));
            }

            // The server is found by a case-insensitive comparison of the server name with the
            // node name.
            l_isServer = p_serverName.equalsIgnoreCase(l_snName);

            // An unconfigured match on the node takes precedence over the server and
            // configured-path branches.
            if ((l_path = getUnconfiguredPath(p_driveData.getAttr("device serial number")
                                                       .getValueList()
                                                       .getFirstValue()
                                                       .getStringValue(), l_curRes)) != null) {
                // This drive is unconfigured on this storage node
                addColInstance(p_driveData, false, l_curRow, l_path);
                l_hasDevice = true;
            } else if (l_isServer) {
                if ((l_path = getServerPath(p_driveData)) != null) {
                    // This device is configured on the server
                    addColInstance(p_driveData, true, l_curRow, l_path);
                    l_hasDevice = true;
                }
            } else {
                if ((l_path = getDrivePath(p_driveData, l_snName)) != null) {
                    // This drive is configured on this storage node
                    addColInstance(p_driveData, true, l_curRow, l_path);
                    l_hasDevice = true;
                }
                // if the device is not configured in this storage node, we don't insert a row
            }

            // Nodes with no path for this drive get no row, so table rows do not line up with
            // p_snodes by index.
            if (l_hasDevice) {
                tbl_instance.addValue(new GtValue(l_curRow));
            }
        }

        ret.addAttr(tbl_instance);

        return ret;
    }

    /**
     * Finds the drive's path on one node using the node's two unconfigured lists, which are
     * matched by index. Returns null if either list is null or empty, or if the serial is not
     * found.
     */
    private static String getUnconfiguredPath (String p_driveSerialNo,
                                               GtAttrList p_snodeData) {
        int i;
        // The attribute keys are looked up through I18N, and getAttr's result is dereferenced
        // without a null check.
        GtValueList l_unconfDrvSNLst = p_snodeData.getAttr(I18N.JI18N("unconfig device serial numbers")).getValueList();

        // No unconfigured devices on this snode
        if (l_unconfDrvSNLst == null || l_unconfDrvSNLst.isEmpty()) {
            return null;
        }

        GtValueList l_unconfDrvPathLst = p_snodeData.getAttr(I18N.JI18N("unconfig device names")).getValueList();

        if (l_unconfDrvPathLst != null && !l_unconfDrvPathLst.isEmpty()) {
            // Find the path
            for (i = 0; i < l_unconfDrvSNLst.size(); i++) {
                if (p_driveSerialNo.equals(l_unconfDrvSNLst.valueAt(i).getStringValue())) {
                    return l_unconfDrvPathLst.valueAt(i).getStringValue();
                }
            }

            // unconfigured drive path not found
            return null;

        // No unconfigured device paths
        } else {
            return null;
        }
    }

    /**
     * Returns null for every input, so the server branch of getInstance adds no row.
     */
    private static String getServerPath (GtAttrList p_drvData) {
        return null;
    }

    /**
     * Returns null for every input, so the configured-path branch of getInstance adds no row.
     */
    private static String getDrivePath (GtAttrList p_drvData, String p_snodeName) {
        return null;
    }

    /**
     * Appends the Configure flag and then the path. A row therefore ends with these two
     * attributes, in that order, after its storage node and hidden_column entries.
     */
    private static void addColInstance(GtAttrList p_currDrive,
                                       boolean p_configured,
                                       GtAttrList p_curRow, String p_drvPath) {
        GtAttr l_currAttr;
        l_currAttr = new GtAttr(CONFIGURE);
        l_currAttr.addValue(new GtValue(p_configured));
        p_curRow.add(l_currAttr);

        p_curRow.add(GtAttr.createSimple(DEVICE_PATH_COL, p_drvPath));
    }

    /**
     * Hands off to the Model, which always returns "networker/create_resource".
     */
    protected String getConfigMessage() {
        return m_model.getMessage();
    }

    /**
     * Builds a new request from the current instance data on each call.
     */
    protected GtObject getConfigData() {
        return m_model.getConfigMsg();
    }
}
