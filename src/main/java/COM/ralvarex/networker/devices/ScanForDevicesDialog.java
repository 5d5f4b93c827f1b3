/*
 * Shows storage nodes in a table with a Scan checkbox and a detail pane of per-node scan settings,
 * then sends a scan request for the ticked nodes. The constructor builds the layout with
 * getDlgMeta and installs a DialogCallback, whose dialog field is pointed back at this dialog. The
 * callback writes each edit into m_instance and reconciles it through m_model, and it ignores
 * events while selectingInTable is set. Start Scan runs startScan, which first creates any rows
 * marked as new storage nodes and then sends the settings of the ticked rows, built by
 * getSnodeData.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.regex.Pattern;

/**
 *
 * Dialog for selecting storage nodes and scanning them for devices.
 **/

class ScanForDevicesDialog extends TableAndDetailPaneDialog
        implements GtActionListener {
    public final static String START_SCAN_BUTTON = "Start Scan";
    public final static String SCAN_COL_LABEL = "Scan";
    /**
     * Matches exactly three dot-separated digit groups. For example "0.1.2" matches, while "0.1"
     * and "a.1.2" do not.
     */
    protected static Pattern s_scsiTgtPat = Pattern.compile("^\\d+\\.\\d+\\.\\d+$");
    
    /**
     * Labels handed to the base constructor, with Start Scan first and Cancel second.
     */
    private static String[] buttons = new String[2];
    static {     
        buttons[0] = START_SCAN_BUTTON;
        buttons[1] = CANCEL_BUTTON;
    }  
     
    /**
     * Holds a single entry, the Cancel label.
     */
    private static String[] closeButtons;
    static {  
        closeButtons = new String[1];
        closeButtons[0] = CANCEL_BUTTON;
    }
    /**
     * Assigned only by the public constructor, after the delegated constructor returns.
     * createNewStorageNodes and handleCreateStorageNodeAction call through it.
     */
    private DevicesCnfNWServerActions.ScanServerAction   scanAction;

    
    public ScanForDevicesDialog(ServiceProvider provider,
            boolean modal,
            GtObject instance,
            DevicesCnfNWServerActions.ScanServerAction action) {
        this(provider, modal, getDlgMeta(), instance);
        scanAction = action;
        // Selects the first row so the detail pane opens on a node rather than empty.
        m_model.selectFirstRow();
    }

    /**
     * Runs createNewStorageNodes before building the request so the server already has every new
     * node the request names. An exception from either step propagates before anything is sent.
     */
    public void startScan() throws Exception {
        GtAttr  l_snodeData = new GtAttr("config_snode_data");
        createNewStorageNodes();
        l_snodeData.addValueList(getSnodeData());

        // The message is sent only when the attribute's type is non-zero after the ticked rows'
        // list has been added.
        if (l_snodeData.getType() != 0) {
            GtAttrList  l_scanData = new GtAttrList();
            l_scanData.addAttr(GtAttr.createSimple("server_name",
                    m_provider.getCurrentServer()));
            l_scanData.addAttr(l_snodeData);
            
            GtObject l_msgData = new GtObject();
            
            l_msgData.setAttrList(l_scanData);
            m_provider.sendMessage("networker/scan_storage_node_devices", l_msgData);
        }
    }
    
    /**
     * Routes the dialog's events. The dialog field is set after the base constructor runs, because
     * the callback must exist before the dialog does. Only the first check tolerates a null
     * dialog; every later branch dereferences it.
     */
    protected static class DialogCallback implements GtActionListener {
        ScanForDevicesDialog    dialog;
        
        public void gtActionPerformed(GtActionEvent p_event) {
            String    l_command = p_event.getCommand();
            String    l_srcName = p_event.getName();
            
            // Drops every event fired while handleCreateStorageNodeAction redisplays the panel and
            // moves the selection.
            if (dialog != null && dialog.selectingInTable)
                return;

            // The command and the source name must both be Cancel.
            if (l_command.equals(GwtDialog.CANCEL_BUTTON) &&
                    l_srcName.equals(GwtDialog.CANCEL_BUTTON)) {
                dialog.setResult(l_command);
                dialog.dispose();
            }
            else if (l_command.equals(START_SCAN_BUTTON) &&
                    l_srcName.equals(START_SCAN_BUTTON) &&
                    !dialog.getResult().equals(l_command)) {
                try {
                    dialog.startScan();
                    dialog.setResult(l_command);
                    dialog.dispose();
                }
                catch (Exception e) {
                    GwtDialog.exceptionDialog(dialog.m_provider, e);
                }
            }
            else if (l_command.equals("Create a new Storage Node")) {
                dialog.handleCreateStorageNodeAction();
            }
            else if (l_command.equals("selectionChanged") && l_srcName.equals("table_display")) {
                dialog.m_model.reconcilePanes(p_event.getValueList());
                dialog.toggleUserPswdControls();
            }
            else if (l_command.equals("dataChanged")) {
                GtValueList l_newData = p_event.getValueList();
                if (l_srcName.equals("hidden_column")) {
                    // Type 6 starts empty, and a value is added only when the event carries one. A
                    // cleared field therefore stores an empty attribute instead of keeping the old
                    // text.
                    GtAttr attr = new GtAttr("hidden_column", 6);
                    if(l_newData != null && l_newData.getFirstValue() != null)
                        attr.addValue(l_newData.getFirstValue());
                    dialog.m_instance.getAttrList().addAttr(attr);
                    dialog.m_model.reconcilePanes((GtValueList)null);
                }
                else if (l_srcName.equals("search all luns")) {
                    // Unlike the other fields, this branch expects the event to carry a value list
                    // with a first value.
                    dialog.m_instance.getAttrList().addAttr(GtAttr.createSimple("search all luns",
                            l_newData.getFirstValue().getStringValue()));
                    dialog.m_model.reconcilePanes((GtValueList)null);
                }
                else if (l_srcName.equals("skip scsi targets")) { 
                    GtAttr  l_skipTgts = new GtAttr("skip scsi targets");

                    if(l_newData != null) {
                        l_skipTgts.addValueList(p_event.getValueList());
                        dialog.m_instance.addAttr(l_skipTgts);
                    } else {
                        // With no data, the attribute is added with type 6 and then reset to type
                        // 0. getSnodeData skips skip-target attributes whose type is 0.
                        l_skipTgts.setType(6);
                        dialog.m_instance.addAttr(l_skipTgts);
                        l_skipTgts.setType(0);
                    }
                       
                    dialog.m_model.reconcilePanes((GtValueList)null);
                }
                else if (l_srcName.equals("remote user")) {
                    GtAttr attr = new GtAttr("remote user", 6);
                    if(l_newData != null && l_newData.getFirstValue() != null)
                        attr.addValue(l_newData.getFirstValue());
                    dialog.m_instance.getAttrList().addAttr(attr);
                    dialog.m_model.reconcilePanes((GtValueList)null);
                } 
                else if (l_srcName.equals("password")) {
                    GtAttr attr = new GtAttr("password", 6);
                    if(l_newData != null && l_newData.getFirstValue() != null)
                        attr.addValue(l_newData.getFirstValue());
                    dialog.m_instance.getAttrList().addAttr(attr);
                    dialog.m_model.reconcilePanes((GtValueList)null);
                }
            }
            
            // This check sits outside the if/else chain, so it runs on every event. Choosing ndmp
            // enables the credential fields; choosing scsi makes them read-only.
            if (l_command.equals("scsi") || l_command.equals("ndmp")) {
                dialog.m_instance.getAttrList().addAttr(GtAttr.createSimple("Device_Scan_Type", l_command));
                dialog.m_model.reconcilePanes((GtValueList)null);
                dialog.enableUserPswdControls(l_command.equals("ndmp"));
            }
        }
    }
    
    /**
     * Static because it is called inside the super(...) argument list, before the instance exists.
     */
    protected static DialogCallback makeCallback() {
        return new DialogCallback();
    }
    
    protected ScanForDevicesDialog(ServiceProvider provider, boolean modal,
            GtObject meta, GtObject instance) {
        super(provider, "Scan for Devices", modal, null, buttons, closeButtons,
                null, GwtDialog.CANCEL_BUTTON, makeCallback(), 
              meta, instance, null, null, true);
        ((DialogCallback)callback).dialog = this;
        m_provider = provider;
        m_instance = instance;
        
        // The model keys rows by hidden_column_id and is given the six detail fields the callback
        // writes back.
        m_model = new Model ("hidden_column_id",
                new String[] {"hidden_column",
                                "search all luns",
                                "skip scsi targets",
                                "Device_Scan_Type",
                                "remote user",
                                "password"});
    }
    
    /**
     * Builds one attribute list per ticked row, in table order. For example, a ticked row with
     * hidden_column "nodeA", scan type "scsi", search all luns "No" and no skip targets gives
     * storage_node=nodeA, snode_type converted from "scsi", and search_all_luns=false. Unticked
     * rows add nothing, so no ticked rows yields an empty list.
     */
    protected GtValueList getSnodeData() throws Exception {
        GtValueList l_snodeData = new GtValueList();
       
        GtAttr  l_tblDisp = m_instance.getAttrList().findAttr("table_display");
        GtValueList l_rows = l_tblDisp.getValueList();
        ListIterator l_attrs = l_rows.listIterator();

        while (l_attrs.hasNext()) {
            GtAttrList   l_curRow = ((GtValue)l_attrs.next()).getAttrListValue();

            if (l_curRow.findAttr(SCAN_COL_LABEL).getValueList().getFirstValue().getBooleanValue()) {
                GtAttrList   l_snode = new GtAttrList();
                l_snode.add(GtAttr.createSimple("storage_node", 
                        l_curRow.findAttr("hidden_column").getValueList().getFirstValue()
                        .getStringValue()));
                
                GtAttr l_scanAllLuns = new GtAttr("search_all_luns"); 
                
                // Every ticked row must carry a Device_Scan_Type; rows created in this dialog
                // start as "scsi".
                GtAttr devScanType = l_curRow.findAttr("Device_Scan_Type");
                GtAttr l_snodeType = new GtAttr("snode_type");
                
                if (devScanType.getValueList().getFirstValue().getStringValue().equals("ndmp")) {
                    l_snodeType.addValue(new GtValue(DevicesNWUtil.convertSNodeTypeFromString("ndmp")));
                    l_snode.add(l_snodeType);
                    
                    //add remote user
                    GtValue l_user = l_curRow.getSingleValueForAttr("remote user"); 
                    // An ndmp row without a user name aborts the whole build. The message names
                    // the node by its hidden_column value, and the callback shows the error.
                    if (l_user == null) {
                        Object[] arguments = { l_curRow.getSingleValueForAttr("hidden_column").getStringValue() };
                        throw new Exception(MessageFormat.format(
                                I18N.JI18N("NDMP User Name property is empty for Storage Node {0}"),
                                arguments));
                    }
                    l_snode.add(new GtAttr("ndmp_username", l_user));
                    //add remote password
                    GtValue l_pswd = l_curRow.getSingleValueForAttr("password"); 
                    // An ndmp node always gets an ndmp_password attribute. A missing password
                    // becomes an empty type 6 attribute.
                    if (l_pswd == null) {
                        l_snode.add(new GtAttr("ndmp_password", 6));
                    }
                    else {
                        l_snode.add(new GtAttr("ndmp_password", l_pswd));
                    }
                } else {
                    l_snodeType.addValue(new GtValue(DevicesNWUtil.convertSNodeTypeFromString("scsi")));
                    l_snode.add(l_snodeType);
                }
                
                // Only the exact text "Yes" gives true; "No" or any other value gives false.
                if ((l_curRow.findAttr("search all luns")
                        .getValueList().getFirstValue().getStringValue())
                .equals("Yes"))
                    l_scanAllLuns.addValue(new GtValue(true));
                else
                    l_scanAllLuns.addValue(new GtValue(false));
                l_snode.add(l_scanAllLuns);
                
                GtAttr  l_skipTgts = l_curRow.findAttr("skip scsi targets");
                
                // Type 0 marks targets that were cleared in the detail pane. An empty list is also
                // left out, so exclude_scsi_paths appears only when there is at least one target.
                if (l_skipTgts.getType() != 0) {
                    GtValueList  l_tgts = l_skipTgts.getValueList();
                    if (l_tgts != null && !l_tgts.isEmpty()) {
                        GtAttr  l_tgtsAttr = new GtAttr("exclude_scsi_paths");
                        l_tgtsAttr.addValueList(l_tgts);
                        l_snode.add(l_tgtsAttr);
                    }
                }

                l_snodeData.addValue(new GtValue(l_snode));
            }
        }

        return l_snodeData;
    }
    
    public void createNewStorageNodes() throws Exception {
        GtAttr tbl = m_instance.getAttrList().findAttr("table_display");
        GtValueList rows = tbl.getValueList();
        
        // first pass validates the names, second pass creates the nodes
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < rows.size(); j++) {
                GtAttrList row = rows.valueAt(j).getAttrListValue();
                // Only ticked rows whose "new storage node" flag is true are considered. For
                // example, if two new rows are ticked and the second has an empty name, the first
                // pass throws and no node is created.
                if (row.findAttr(SCAN_COL_LABEL).getValueList().getFirstValue().getBooleanValue()) {
                    GtValue val = row.getSingleValueForAttr("new storage node");
                    if (val != null && val.getBooleanValue()) {
                        val = row.getSingleValueForAttr("hidden_column");
                        if(val == null || val.getStringValue().equals(""))
                            throw new Exception(I18N.JI18N("Storage Nodes must have a name"));
                        // Nodes are created only in the second pass, after every name has been
                        // checked. A created node is no longer new, so a retried scan skips it.
                        if (i == 1) {
                            scanAction.makeStorageNode(val.getStringValue());
                            row.getSingleValueForAttr("new storage node").setBooleanValue(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both fields receive the same flags list. Enabled means keypress_events only; disabled adds
     * ro in front of it, making the fields read-only.
     */
    private void enableUserPswdControls(boolean enable) {
        GtAttrList al = new GtAttrList();
        if (enable) {
            al.addAttr(new GtAttr("flags", new GtValue("keypress_events")));
            updateMeta(new GtAttr("remote user", new GtValue(al)));
            updateMeta(new GtAttr("password", new GtValue(al)));
        } else {
            GtAttr attr = new GtAttr("flags", 6);
            attr.addValue(new GtValue("ro"));
            attr.addValue(new GtValue("keypress_events"));
            al.addAttr(attr);
            updateMeta(new GtAttr("remote user", new GtValue(al)));
            updateMeta(new GtAttr("password", new GtValue(al)));
        }
    }

    private void toggleUserPswdControls() {
    	// Reads the scan type currently shown in the panel, not the one stored in m_instance.
    	GtAttr devScanType = getPanel().getAttr("Device_Scan_Type", false);
    	boolean enable = devScanType.getValueList().getFirstValue().getStringValue().equals("ndmp");
    	enableUserPswdControls(enable);
    }
    
    /**
     * Returns false at the first entry that does not match s_scsiTgtPat and true otherwise,
     * including for an empty list. For example, ["1.2.3", "4.5"] gives false.
     */
    protected boolean areScsiTgtsValid(GtValueList p_tgts) {
    	ListIterator l_tgts = p_tgts.listIterator();
    	
    	while (l_tgts.hasNext()) {
    		String l_tgt = ((GtValue)l_tgts.next()).getStringValue();
    		if (!s_scsiTgtPat.matcher(l_tgt).matches())
    			return false;
    	}
    	
    	return true;
    }
    
    /**
     * Builds two panels. The first holds the Create a new Storage Node button and a four-column
     * table in which only the Scan checkbox is editable. The second holds the per-node detail
     * fields: a read-only name, the scan type radio, NDMP user and password, a Yes/No LUN choice
     * and an editable list of SCSI targets to skip.
     */
    protected static GtObject getDlgMeta() {
        MetaHelper        l_dlgHlp = new MetaHelper();
        ArrayList         l_colNames = new ArrayList();
        ArrayList         l_colMeta = new ArrayList();
        MetaHelper        l_currCmpnt;
        GtObject          l_meta;
        
        l_colNames.add(SCAN_COL_LABEL);
        l_currCmpnt = MetaHelper.getCheckBoxHlp();
        // The checkbox column points to hidden_column as its display reference.
        l_currCmpnt.addAttr(GtAttr.createSimple("display_reference_column", "hidden_column"));
        l_colMeta.add(l_currCmpnt.getMeta());
        
        //Hidden Column
        l_colNames.add("hidden_column");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_colMeta.add(l_currCmpnt.getMeta());
        
        l_colNames.add("search all luns");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_colMeta.add(l_currCmpnt.getMeta());
        
        l_colNames.add("skip scsi targets");
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_colMeta.add(l_currCmpnt.getMeta());
        
        //Build the table
        GtAttrList l_al = new GtAttrList();
        l_al.addAttr(GtAttr.createSimple("label_type", "label_skip"));
        l_al.addAttr(GtAttr.createSimple("editable_columns", SCAN_COL_LABEL));
        
        GtAttr l_attr = new GtAttr("widths");
        l_attr.addValue(new GtValue(100));
        l_attr.addValue(new GtValue(100));
        l_attr.addValue(new GtValue(150));
        l_al.addAttr(l_attr);
        
        l_attr = GtAttr.createSimple("flags", "single_select");
        l_attr.addValue(new GtValue("extended_data_mapping"));
        l_al.addAttr(l_attr);

        l_al.addAttr(new GtAttr("rows", new GtValue(8)));
        
        String l_tableAttrName = "table1";

        MetaHelper l_panelHlp = new MetaHelper();
        l_panelHlp.addAttr(GtAttr.createSimple("display_name", "Select Storage nodes"));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box_extend"));
           
        //add the "create Storage Node" button
        l_currCmpnt = MetaHelper.getButtonHlp("Create a new Storage Node");
        l_panelHlp.addComponent("add_storage_node", l_currCmpnt.getMeta());
        
        l_currCmpnt = MetaHelper.getTableHelper(l_al, l_colNames, l_colMeta);
        l_panelHlp.addComponent(l_tableAttrName, l_currCmpnt.getMeta());
        l_dlgHlp.addComponent(l_tableAttrName, l_panelHlp.getMeta());

        
        l_panelHlp = new MetaHelper();            
        l_panelHlp.addAttr(GtAttr.createSimple("display_name", "Update storage node properties if required:"));
        l_panelHlp.addAttr(GtAttr.createSimple("label_type", "group_box_extend"));
        
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name", "name"));
        GtValueList vl = new GtValueList();
        vl.addValue(new GtValue("ro"));
        vl.addValue(new GtValue("keypress_events"));
        // Type 6 lets the attribute carry both flags, ro and keypress_events.
        GtAttr attr = new GtAttr("flags", 6);
        attr.addValueList(vl);
        l_currCmpnt.addAttr(attr);
        l_panelHlp.addComponent("hidden_column", l_currCmpnt.getMeta());
        
        // create radio choices for the device scan type
        vl = new GtValueList();
        vl.addValue(new GtValue("scsi"));
        vl.addValue(new GtValue("ndmp"));
        l_currCmpnt = MetaHelper.getRadioButtonHlp(vl);

        l_currCmpnt.addAttr(GtAttr.createSimple("display_name", 
                "Device Scan Type"));
        l_panelHlp.addComponent("Device_Scan_Type", l_currCmpnt.getMeta());
        
        l_currCmpnt = MetaHelper.getSingleTxtHlp();
        l_currCmpnt.addAttr(GtAttr.createSimple("display_name", "NDMP User Name"));
        // The same flags attribute is added to both the user and password components, so both
        // start out editable and send keypress events.
        GtAttr flgAttr = GtAttr.createSimple("flags", "keypress_events");
        l_currCmpnt.addAttr(flgAttr);
        l_panelHlp.addComponent("remote user", l_currCmpnt.getMeta());
        
        l_currCmpnt = MetaHelper.getPsswdCtrlHlp("NDMP Password");
        l_currCmpnt.addAttr(flgAttr);
        l_panelHlp.addComponent("password", l_currCmpnt.getMeta());
               
        l_currCmpnt = MetaHelper.getComboBoxHlp();
        GtAttr l_domain = new GtAttr("domain");
        l_domain.addValue(new GtValue("Yes"));
        l_domain.addValue(new GtValue("No"));
        l_currCmpnt.addAttr(l_domain);
        l_panelHlp.addComponent("search all luns", l_currCmpnt.getMeta());
        
        l_currCmpnt = MetaHelper.getEditableListHlp();
        l_panelHlp.addComponent("skip scsi targets", l_currCmpnt.getMeta());
            
        // Taken before the Device_Scan_Type attribute list is emptied below.
        GtAttr attrDest = l_panelHlp.getCompAttrDesc();
        
        //remove the radio choices from the attribute list
        GtAttr scanType = l_panelHlp.getMeta().getAttr("components").getValueList().getFirstValue()
        	.getAttrListValue().getAttr("Device_Scan_Type");
        // Path followed: the panel's components attribute, its first value's list, the
        // Device_Scan_Type attribute, and that attribute's first value's list, which is then
        // emptied.
        scanType.getValueList().getFirstValue().getAttrListValue().removeAllElements();

        l_dlgHlp.addComponent("storage node properties", l_panelHlp.getMeta());
        l_meta = new GtObject();
        // The returned meta carries two attributes: the detail panel's attribute description and
        // the dialog's display_desc.
        GtAttrList l_attrDescList = new GtAttrList();
        l_attrDescList.addAttr(attrDest);
        l_attrDescList.addAttr(l_dlgHlp.getDispDesc().getAttrList().getAttr("display_desc"));
        l_meta.setAttrList(l_attrDescList);
        return l_meta;
    }
    
    /**
     * A null create object ends the action without changing the table. Otherwise a new row is
     * appended, made the sole detail record in m_instance, and selected in the table.
     */
    public void handleCreateStorageNodeAction() {
        GtObject createObj = null;
        if((createObj = scanAction.getCreateObject()) == null)
            return;
        
        GtAttr tableAttr = m_instance.getAttrList().findAttr("table_display");
        GtValueList rows = tableAttr.getValueList();
        GtAttrList newRow = createObj.getAttrList();
        
        newRow.addAttr(new GtAttr(SCAN_COL_LABEL, new GtValue(true)));
        newRow.addAttr(new GtAttr("hidden_column", new GtValue("New Storage Node")));
        // The key is the row count before the append, which equals the new row's index. For
        // example, three existing rows give key "3".
        GtAttr hidden_key_attr = new GtAttr("hidden_column_id", new GtValue(Integer.toString(rows.size())));
        newRow.addAttr(hidden_key_attr);
        newRow.addAttr(new GtAttr("Device_Scan_Type", new GtValue("scsi")));
        // This flag makes createNewStorageNodes create the node on the next scan and clear the
        // flag afterwards.
        newRow.addAttr(new GtAttr("new storage node", new GtValue(true)));
        rows.addValue(new GtValue(newRow));
        GtAttrList al = new GtAttrList();
        
        al.addAttr(tableAttr);
        // Replacing the attribute list leaves only the table, so detail attributes from the
        // previously selected row do not carry over into the new row's pane.
        m_instance.setAttrList(al);
        GtValue last = rows.valueAt(rows.size() - 1);
        m_instance.addAttrList(last.getAttrListValue());
        // Set before redisplaying and selecting, and cleared only after the name flags are
        // updated, so the callback ignores the events these calls fire.
        selectingInTable = true;
        getPanel().displayObject(m_instance);
        getPanel().setSelection("table_display", hidden_key_attr);
        m_model.updateStorageNodeNameFlags();
        selectingInTable = false;
    }
}
