/*
 * Provides three server-level device actions: a dialog that scans storage nodes for devices, a
 * multi-page wizard that configures libraries on storage nodes, and a verify action whose
 * behaviour comes from its superclass. Static helpers find which storage node a selected
 * navigation node belongs to, and build or send create requests for new storage nodes. The wizard
 * keeps one table per page in its panel. Selecting a row copies its columns into side fields, and
 * editing a side field writes the value back into the row with the same hidden key; two flags stop
 * these two paths from triggering each other. On "Start Configuration" it first creates rows
 * marked as new storage nodes, then sends one configuration message holding a parameter list per
 * storage node.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has no instance state; it groups the nested action classes and the static helpers they share.
 */
public class DevicesCnfNWServerActions
{
    /**
     *** Scan for Devices action.
     ***/
    public static class ScanServerAction extends BasicAction
    {
	/**
	 * Passes all placement arguments straight to BasicAction; the no-argument constructor below
	 * supplies the default placement.
	 */
	public ScanServerAction(String name, String iconRootName,
           NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation,
           MenuLocation popupMenuLocation)
	{
	    super(name, iconRootName, menuLocation, toolBarLocation,
               popupMenuLocation);
	}
	public ScanServerAction()
	{
           // Puts the action under Task > Server Configuration and in the popup menu; the toolbar
           // location is null, so no toolbar placement is requested.
           this("Scan for devices", null, 
                new NamedMenuLocation
                 ("Task", 50L, 30L, 
                   new NamedMenuLocation("Server Configuration", 50L, 1L)),
                 null, 
                new MenuLocation(60L, 20L));
	}
	
	/**
	 * Resolves the storage node the selection belongs to, builds one table row per storage node
	 * with only that node's Scan box pre-checked, and shows the scan dialog. The dialog's result
	 * is read right after show() returns, and only the "Start Scan" result produces the
	 * informational message; any other result ends the action quietly.
	 */
	public void performAction(ActionEvent event)
	{
            NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            // Without a selection there is no service provider to talk to, so the action does
            // nothing.
            if(node == null) return;

            // This is null when the selection has no storage node context; every row is then
            // pre-checked, because getInstanceData treats a null name as "scan all".
            String sNodeName = DevicesCnfNWServerActions.getStorageNodeContext(node);
            GtObject obj = getInstanceData(node, sNodeName);
            // getInstanceData returns null after showing its own message when the server has no
            // storage nodes, so no dialog is opened in that case.
            if(obj != null) {
                ScanForDevicesDialog l_dlg = new ScanForDevicesDialog(node.getServiceProvider(), true, obj, this);

                // Sends a "ro" flag for hidden_column to the dialog panel's metadata before
                // showing it, so the column holding the storage node name cannot be edited.
                GtAttrList al=new GtAttrList();
	        al.addAttr(new GtAttr("flags",new GtValue("ro")));
                l_dlg.getPanel().updateMeta(new GtAttr("hidden_column", new GtValue(al)));
                l_dlg.show();
                if (l_dlg.getResult().equals("Start Scan")) {
                        GwtDialog.messageDialog(node.getServiceProvider(), 
                          "The Scan for devices process has started.\nPlease see the Monitoring->Log screen for its status.");
                }
            }
	}

        /**
         * Convenience overload; passing null pre-checks the Scan box on every storage node row.
         */
        protected GtObject getInstanceData(NetWorkerResourceNode p_node)
        {
            return getInstanceData(p_node, null);
        }

	/**
	 * Builds an object with a single "table_display" attribute whose values are one attribute list
	 * per storage node. Each row gets a Scan boolean, hidden_column with the node name,
	 * hidden_column_id with its index and a Device_Scan_Type. Example: nodes "alpha" and "beta"
	 * with p_scanSNName "BETA" give alpha Scan false, id "0", and beta Scan true, id "1", because
	 * the name match ignores case.
	 */
	protected GtObject getInstanceData(NetWorkerResourceNode p_node, String p_scanSNName) 
	{
            GtObjectList res = DevicesNWUtil.getSnodes(p_node);
            // An empty storage node list is reported to the user and yields null so the caller
            // skips the dialog.
            if(res.size() == 0) {
               GwtDialog.messageDialog(p_node.getServiceProvider(), 
                 I18N.JI18N("No storage node is found on this server."));
                return null;
            }
            GtAttr tbl_instance = new GtAttr("table_display");
            for(int i=0; res != null && i<res.size(); i++) {
                // The extra columns are added to the list returned by getAttrList() for each
                // storage node object rather than to a new list.
                GtAttrList l_curRes  = res.objectAt(i).getAttrList();
                String l_snName = l_curRes.getAttr("name").getValueList().getFirstValue().getStringValue();
                GtAttr l_currAttr = new GtAttr("Scan");
                if(p_scanSNName == null || p_scanSNName.equalsIgnoreCase(l_snName)){
                    l_currAttr.addValue(new GtValue(true));
                }else{
                    l_currAttr.addValue(new GtValue(false));
                }
                l_curRes.add(l_currAttr);
                // hidden_column and hidden_column_id carry the node name and its position, so a
                // row can still be identified when its visible columns change.
                l_curRes.add(GtAttr.createSimple("hidden_column", l_snName));
	        l_curRes.add(GtAttr.createSimple("hidden_column_id", Integer.toString(i)));
                // Only the exact value "ndmp" selects an NDMP scan; every other storage node type,
                // including an unrecognised one, is scanned as "scsi".
                String snode_type = l_curRes.getSingleValueForAttr("type of storage node").getStringValue();
                if(snode_type.equals("ndmp"))
                    l_curRes.addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
                else
                    l_curRes.addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));

                tbl_instance.addValue(new GtValue(l_curRes));
            }
            // The wrapper object is returned only when the table attribute has a value list, which
            // here means at least one row was added.
            if(tbl_instance.getValueList() != null) {
                GtObject ret = new GtObject();
                ret.addAttr(tbl_instance);
                return ret;
            }
            return null;
        }

        /**
         * Builds a default storage node create object for the current selection; on failure the
         * helper shows an exception dialog and this returns null.
         */
        public GtObject getCreateObject()
        {
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            return DevicesCnfNWServerActions.getCreateObjectImpl(node);
        }

        /**
         * Creates a storage node named name on the server of the current selection; any failure
         * from the helper or the send propagates to the caller.
         */
        public void makeStorageNode(String name) throws Exception
        {
	    NetWorkerResourceNode node = (NetWorkerResourceNode) getSelection();
            DevicesCnfNWServerActions.makeStorageNodeImpl(node, name);
        }
       }
       /**
        * Works out which storage node name belongs to the given navigation node. Storage node
        * folders use the first selected table row's name; library folders map the first selected
        * library name to its storage node; library and drive nodes map a library node's own name;
        * any other node walks up its parents. Returns null when nothing is selected or no storage
        * node is found.
        */
       public static String getStorageNodeContext(NetWorkerResourceNode node) 
       {
            String sNodeName = null;
            if(node instanceof DevicesCnfNWStorageNodeFolder) {
                GtAttr selected = node.getPanel().getAttr("table_display", true);
                // Only the first selected row counts, so a multi-row selection is reduced to one
                // storage node.
                if(selected != null && selected.getValueList() != null && selected.getValueList().size() > 0) {
                    sNodeName = selected.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
                } 
            }
            else if(node instanceof DevicesNWLibraryFolder) {
                GtAttr selected = node.getPanel().getAttr("table_display", true);
                if(selected != null && selected.getValueList() != null && selected.getValueList().size() > 0) {
                    String libraryName = selected.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
                    // The library folder's table lists libraries, so the selected library name
                    // must be mapped to the storage node that owns it.
                    sNodeName = ((DevicesNWNavigationNode)node).getStorageNodeNameForObject(libraryName, true);
                }
            } 
            else if(node instanceof DevicesNWLibraryNode || 
			node instanceof DevicesCnfNWCnfdLibDriveNode ||
			node instanceof DevicesCnfNWUncnfdLibDriveNode ||
			node instanceof DevicesCnfNWUncnfdLibraryNode){ 
               DevicesNWNavigationNode currentNode = (DevicesNWNavigationNode)node;
               // For drive nodes the parent node is used instead, so the name looked up is the
               // parent's name and not the drive's.
               if((node instanceof DevicesCnfNWUncnfdLibDriveNode) ||
			(node instanceof DevicesCnfNWCnfdLibDriveNode))
                                currentNode = (DevicesNWNavigationNode)(node.getParent());
               sNodeName = currentNode.getStorageNodeNameForObject(currentNode.getNodeName(), true);
            } else {
                NavigationNode currentNode = node;
                // Stops at the server node without reading its name; the first
                // DevicesCnfNWStorageNode met on the way up wins. If the selection is itself a
                // server node the body never runs and the result stays null.
                while (!(currentNode instanceof DevicesNWServerNode)) {
                   if(currentNode instanceof DevicesCnfNWStorageNode) {
                       sNodeName = currentNode.getNodeName();
                       break;
		   }
                   currentNode  = currentNode.getParent();
                }
            }
            return sNodeName;
          }

    /**
     * Locates the storage node folder for node and asks it for a default create object. Any
     * exception on the way is shown in an exception dialog, and null is returned so callers can
     * stop.
     */
    public static GtObject getCreateObjectImpl(NetWorkerResourceNode node) 
    {
	GtObject createObj = null;
	
	try {
	    DevicesCnfNWStorageNodeFolder snFolder =  
              DevicesCnfNWStorageNodeFolder.findStorageNodeFolder(node);
            createObj = snFolder.buildDefaultCreateObject(null);
        }
        catch (Exception e) {
	    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
        }
        return createObj;
    }

    /**
     * Builds a create object from the folder's defaults, adds the chosen name and the folder's
     * server, and sends it as networker/create_resource. Exceptions are not caught here; in the
     * wizard they end up as the failure text on the finish page.
     */
    public static void makeStorageNodeImpl(NetWorkerResourceNode node, 
       String name) throws Exception
    {
	DevicesCnfNWStorageNodeFolder snFolder =  
              DevicesCnfNWStorageNodeFolder.findStorageNodeFolder(node);

           GtObject createObj = snFolder.buildDefaultCreateObject(null);
           createObj.addAttr(new GtAttr("name", new GtValue(name)));
           createObj.addAttr(new GtAttr("server_name", 
               new GtValue(snFolder.getServer())));

           snFolder.getServiceProvider().sendMessage(
             "networker/create_resource", createObj);
    }
    
    /**
     ***Configure All Libraries Wizard Class
     ***/
    public static class ConfigureServerAction extends BasicAction 
                                                implements GtActionListener
    {
	/**
	 * Created in invoke; every wizard handler below reads it, so none of them may run before the
	 * wizard has been built.
	 */
	private GwtWizard wizard;
        private GtObject wizardinstance;
        /**
         * Reentrancy guards. selectingInTable is true while a selected row is copied into the side
         * fields, so the dataChanged events this fires are not written back. updatingField is true
         * while an edited value is written into the table, so the selectionChanged event this
         * fires is ignored.
         */
        private boolean selectingInTable, updatingField;
        /**
         * Set when leaving page_one; it decides whether "Start Configuration" runs the silo path
         * or the SCSI/NDMP path, and which table receives the next-page selection.
         */
        private boolean isSilo = false;
        /**
         * Read from page_one each time configuration starts and sent as enable_device in every
         * configuration and test query.
         */
        private boolean enableNewDevice = false;
        private long storageNodeType = 0;
        private long sharingPolicy = 0;
        private String SiloControllerType = null;
        /**
         * Holds the exception from the latest configuration attempt; null after the attempt means
         * success and decides which finish buttons are disabled.
         */
        private Exception configError = null;
        /**
         * Texts for the finish page; on failure the exception message is appended to the failure
         * prefix.
         */
        private static String finishPageSuccessMessage = null;
        private static String finishPageFailMessage = null;
        static 
        {	
	    finishPageSuccessMessage =  
              I18N.JI18N("The Configuration All Libraries process has started.\n\nPlease see the Monitoring->log screen for its status.");
            finishPageFailMessage = I18N.JI18N("Error:\n\n");
        }
	/**
	 * Set by performAction; the helpers use it to reach the service provider and the current
	 * server name.
	 */
	private NavigationNode node = null;
	/**
	 * True only while a Next press is being handled, so table selection events fired by the page
	 * change update the page being entered rather than the one being left.
	 */
	boolean movingToNextPage = false;
	/**
	 * Column that identifies a row inside one page table; rows are matched by this key rather than
	 * by their name, so a renamed row can still be found.
	 */
	static final String HIDDEN_KEY = "hidden_key";
	/**
	 * Boolean column marking rows added in the wizard; only those rows have an editable name and
	 * are created on the server before configuration.
	 */
	static final String NEW_STORAGE_NODE = "new storage node";
	
	public ConfigureServerAction(String name, String iconRootName,
           NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation,
           MenuLocation popupMenuLocation)
	{
	    super(name, iconRootName, menuLocation, toolBarLocation,
               popupMenuLocation);
	}
	/**
	 * Places the wizard under Task > Server Configuration and in the popup menu, with no toolbar
	 * placement.
	 */
	public ConfigureServerAction()
	{
           this("Configure all libraries", null, 
                 new NamedMenuLocation("Task", 50L, 30L, 
                  new NamedMenuLocation("Server Configuration", 50L, 0L)),
                 null, 
                 new MenuLocation(60L, 10L));
	}

        /**
         * Returns true whenever reading page_three.sel_silo_controller_count from the panel does
         * not throw. A thrown exception is shown in a dialog and the false result stops the page
         * change.
         */
        public boolean checkSiloControllerCount()
        {
            try {
                GtAttr l_siloControlCount = wizard.getPanel().getAttr("page_three.sel_silo_controller_count", false);
                return true;
                
            }catch(Exception ex){
                GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
                return false;
            }
        }
        /**
         * Checks that every row marked for configuration has a non-empty name. On the first row
         * that fails it cancels the event itself, shows an error and returns false; a null row
         * list passes. Rows added by "Create a new Storage Node" start with a default name, so
         * they fail only if the user clears it.
         */
        public boolean checkNewStorageNodeNames(GtActionEvent e, GtValueList rows)
        {
            if(rows == null)
                return true;
            for (int i=0; i < rows.size(); i++) {
                GtAttrList tabAttrList = rows.valueAt(i).getAttrListValue();
                // Each row is expected to have a configure attribute with at least one value; the
                // first value is the flag.
                if(tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue()) {
                   GtValue val = tabAttrList.getSingleValueForAttr("name");
                   if((val == null) ||
                      (val.getStringValue().equals(""))) {
                        e.cancelEvent();
                        GwtDialog.exceptionDialog(node.getServiceProvider(), new Exception(I18N.JI18N("Storage Nodes must have a name")));
                        return false;
                    }
                }
            }
            return true;
        }

	/**
	 * Dispatches wizard events by command. Selection and data events keep the side fields and the
	 * tables in sync, Next and Back control page order and validation, and "Start Configuration"
	 * creates new storage nodes and sends the configuration. The connectivity test check at the
	 * end runs for any command except info_signed_on, which returns early.
	 */
	public void gtActionPerformed(GtActionEvent e)
	{
            if(e.getCommand().equals("info_signed_on")) {
	       return;
            }

	    else if (e.getCommand().equals("selectionChanged")) { 
                // Selection events are handled only when they come from a table and were not
                // caused by handleComponentAction rewriting that table.
                if((e.getSource() instanceof TableGtAttrDisplay)  && !updatingField) {
	            selectingInTable = true;
		    handleTableSelection();
	            selectingInTable = false;
                }
            }
	    else if (e.getCommand().equals("dataChanged")) {
		// Field edits are written back into the table row except while handleTableSelection is
		// filling the fields from that row.
		if(!selectingInTable) {
		     handleComponentAction(e.getSource());
		}
	    }
	    else if (e.getCommand().equals(GwtWizard.NEXT_BUTTON)) 
            {
		movingToNextPage = true;
		// On leaving page_one, the auto_or_silo choice sets the next page index: 1 for "SCSI/NDMP"
		// and 2 for anything else, which also switches the wizard into silo mode.
		if(wizard.getPageName(wizard.getCurrentPage()).equals("page_one")) {
		    GtObject newObj = wizard.getPageObject(wizard.getCurrentPage(), null);
		    GtAttrList al = newObj.getAttrList();
		    String auto_or_silo = al.getSingleValueForAttr("auto_or_silo").getStringValue();
		    if(auto_or_silo.equals("SCSI/NDMP")) {
			wizard.setNextActivePage(1);
                        // Renaming Next means the following press on the SCSI/NDMP page arrives as
                        // the "Start Configuration" command instead of NEXT_BUTTON.
                        wizard.setNextButtonName("Start Configuration");
                        isSilo = false;
		    }
		    else {
			wizard.setNextActivePage(2);
                        isSilo = true;
		    }
		}
		else if(wizard.getPageName(wizard.getCurrentPage()).equals("page_three")) {
		    // checkNewStorageNodeNames already cancels the event, so only the flag needs resetting
		    // before returning.
		    if (!checkNewStorageNodeNames(e, getTableRows(2, false)))
		    {
			movingToNextPage = false;
			return;
		    }
		    if (!checkSiloControllerCount())
                    {
			// checkSiloControllerCount does not cancel the event, so it is cancelled here to keep
			// the wizard on page_three.
			e.cancelEvent();
			movingToNextPage = false;
                        return;
                    }
                    wizard.setNextButtonName("Start Configuration");
                    // Page four is rebuilt from page three's controller counts before it is shown,
                    // so it always reflects the latest counts.
                    recreatePageFour();
                }
		// Runs with the name of the page being left, after isSilo has been set above, so the
		// selection lands on the table of the page being entered.
		setSelectionForNextPage(wizard.getPageName(wizard.getCurrentPage()));
		movingToNextPage = false;
            }
	    else if (e.getCommand().equals(GwtWizard.BACK_BUTTON)) {
		if(wizard.getPageName(wizard.getCurrentPage()).equals("page_three")) {
                    if (!checkSiloControllerCount())
                    {
                        e.cancelEvent();
                        return;
                    }
                } 
                // Restores the Next label that may have been renamed to "Start Configuration", and
                // re-enables Next in case a failed configuration had disabled it.
                if(!wizard.isFinishPage())
                    wizard.setNextButtonName(GwtWizard.NEXT_BUTTON);
                wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, true);
            }
	    else if (e.getCommand().equals("Start Configuration")) {
                String errString = null;
                configError = null;
                // Only the SCSI/NDMP page validates names here and sets page index 4 as the next
                // page; on the silo path the names were already checked when leaving page_three.
                if(wizard.getPageName(wizard.getCurrentPage()).equals("page_two")) {
		    if (!checkNewStorageNodeNames(e, getTableRows(1, false)))
			return;
                    wizard.setNextActivePage(4);
                }

                // The enable_new_device option sits inside the first value of the page_one
                // attribute; only the exact string "Yes" enables new devices.
                GtAttr at = wizard.getPanel().getAttr("page_one.enable_new_device", false);
		GtAttrList optionList = at.getValueList().valueAt(0).getAttrListValue();
		GtValue option = optionList.getSingleValueForAttr("enable_new_device");
		String enable_new_device = option.getStringValue();
                if(enable_new_device.equals("Yes"))
                    enableNewDevice = true;
                else
                    enableNewDevice = false;

                // New storage nodes are created before configuration is sent. If a create fails,
                // no configuration is sent and the error goes to the finish page; create requests
                // already sent are not undone.
                if (isSilo)
                {
		    try {
			createNewStorageNodes(2);
			configureSilo(); 
		    }catch(Exception exc)
                    {
                        configError = exc;
		    }
                    finally
                    {
                        // After success Back and Cancel are disabled so the finished run cannot be
                        // repeated from this wizard; after failure Next is disabled, and pressing
                        // Back re-enables it.
                        if(configError == null) {
                            wizard.setButtonEnabled(GwtWizard.BACK_BUTTON, false); 
                            wizard.setButtonEnabled(GwtWizard.CANCEL_BUTTON, false); 
                            errString = finishPageSuccessMessage;
                         }else {
                             wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, false); 
                             errString = finishPageFailMessage + configError.getMessage();
                         }
                    }
                }
                else {
		    try {
			createNewStorageNodes(1);
			ConfigureSCSI_NDMP(); 
		    }catch(Exception exc) {
                        configError = exc;
		    }
                    finally {
                        if(configError == null){
                            wizard.setButtonEnabled(GwtWizard.BACK_BUTTON, false); 
                            wizard.setButtonEnabled(GwtWizard.CANCEL_BUTTON,false);
                            errString = finishPageSuccessMessage;
                        }else { 
                            wizard.setButtonEnabled(GwtWizard.NEXT_BUTTON, false);
                            errString = finishPageFailMessage + configError.getMessage();
                        }
                    }
                }
                // The finish text is shown in page_five.sel_name whichever path ran.
                setFinalPageMessage(errString);
            }
	    else if(e.getCommand().equals("scsi") || (e.getCommand().equals("ndmp"))) {
                if( !selectingInTable)
                    handleComponentAction(e.getSource());
	        enableUserPswdControls(e.getCommand().equals("ndmp"));
            }
	    else if (e.getCommand().equals("Create a new Storage Node")) {
		    handleCreateStorageNodeAction(e.getSource());	
            }

            // Any event whose name matches this component runs the test, whatever its command; the
            // string must match the component name exactly, including its space.
            if(e.getName().equals("page_four.test _Silo_connectivity")) {
                testSiloConnectivity();
	    }
        }
	/**
	 * Updates the metadata of page_five.sel_name so it shows message in a 20-row field that fills
	 * vertically.
	 */
	private void setFinalPageMessage(String message)
        {
            GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("rows", new GtValue(20)));
	    al.addAttr(new GtAttr("text", new GtValue(message)));
	    al.addAttr(new GtAttr("fill", new GtValue("vertical")));
            wizard.getPanel().updateMeta(new GtAttr("page_five.sel_name", new GtValue(al)));
	}

	/**
	 * Linear search by the "name" column; returns the first matching row, or null when none
	 * matches. Every row must have a name value.
	 */
	private GtValue findValue(GtValueList vl, String name)
	{
	    int lenght = vl.size();
	
	    for(int i=0;i<lenght; i++) {
		GtValue value = vl.valueAt(i);
		GtAttrList al = value.getAttrListValue();
		String nameValue = al.findSingleValueForAttr("name").getStringValue();
		if(nameValue.equals(name))
		    return value;
	    }
	    return null;
	}

	/**
	 * Rebuilds the page four table from page three. Each page three row marked for configuration
	 * with a controller count above zero produces that many rows. An existing page four row with
	 * the same name is reused once and then removed from rows4; further rows get a new default
	 * with the ACSLS controller type. Example: A with count 2, and C with count 1 and an existing
	 * row, gives A (new or existing) key 0, A (new) key 1, C (existing) key 2.
	 */
	private void recreatePageFour() 
        {
            GtValueList rows3 = getTableRows(2, false);
            GtValueList rows4 = getTableRows(3, false);
            String table4 = "page_four.configure_table";
            GtAttr at=wizard.getPanel().getAttr(table4,false);
	    int hkIndex = 0;

            GtValueList vl = new GtValueList();

            for (int i=0;i<rows3.size();i++) {
	        GtAttrList tabAttrList = rows3.valueAt(i).getAttrListValue();
	      
		int controllerCount = tabAttrList.getSingleValueForAttr("silo_controller_count").getIntValue();
		boolean isConfigure = tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue();
		// Rows not marked for configuration, or with a count of zero or less, are left out of page
		// four entirely.
		if(controllerCount <= 0 || !isConfigure)
		    continue;

                String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();
                for(int j=0; j<controllerCount; j++) {
		    String newName = new StringBuffer().append(storageNodeName).append(j).toString();

		    GtValue value = findValue(rows4, storageNodeName);
		    GtAttrList alTable = null;

                    if(value != null) {
                        alTable = value.getAttrListValue();
                        // Removing the reused row means a second controller row for the same
                        // storage node cannot take the same row again.
                        rows4.removeElement(value);
                    }
		    else {
			alTable = new GtAttrList();

		        alTable.addAttr(new GtAttr("name", 
			    new GtValue(storageNodeName)));
		        alTable.addAttr(new GtAttr("silo_controller_type", new GtValue("ACSLS Silo (StorageTek)")));
		    }
		    
		    // Hidden keys are renumbered from zero across the new table, so they stay unique even
		    // when one storage node has several rows.
		    alTable.addAttr(new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(hkIndex++))));
                    vl.addValue(new GtValue(alTable));
                }
		
	    }
	    GtAttrList al = new GtAttrList();
	    GtAttr attr = new GtAttr("configure_table",9);
	    // With no rows the table attribute is set without values, which leaves page four empty.
	    if(vl.size() != 0)
		attr.addValueList(vl);
            al.addAttr(attr);
            GtAttr  at2 = new GtAttr("page_four",new GtValue(al));

            wizard.getPanel().setAttr(table4,at2);
        }
  
        /**
         * Selects a row on the table of the page being entered. With an existing selection the
         * first selected row is used; otherwise the first row marked for configuration, or row 0
         * when none is marked. From page_three the name is read on page_three but selected on
         * page_four, whose rows carry the same names. Example: no selection and configure flags
         * false, true, true select the second row.
         */
        private void setSelectionForNextPage(String pageNumber)
        {
            String table_name = null;
	    if(pageNumber.equals("page_three"))
		table_name = "page_three.configure_table";
	    else if(!isSilo)
		table_name = "page_two.configure_table";
	    else
		table_name = "page_three.configure_table";

            GtAttr tableAttr=wizard.getPanel().getAttr(table_name,true);
            int i = 0;
            // Without a selection, select the first row marked for configuration
            boolean isConfigure = false;
            // A null result here means the table has no selection, so the full table is read and
            // searched instead.
            if(tableAttr == null) {
                tableAttr=wizard.getPanel().getAttr(table_name,false);
		GtValueList rows = tableAttr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("configure_table");
		int rowsCounts = rows.size();

                for (i=0; i < rowsCounts; i++) {
                    GtAttrList tabAttrList = rows.valueAt(i).getAttrListValue();
                    isConfigure = tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue();
                    if(isConfigure)
                        break;
                }
            }
            if(!isConfigure)
                i = 0;
              
            // With an existing selection, tableAttr holds only the selected rows, so index 0 is
            // the first selected row; without one it holds the full table and i is the row found
            // above.
            GtAttr storageNodeNameAttr=tableAttr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("configure_table").valueAt(i).getAttrListValue().getAttr("name");
	    if(pageNumber.equals("page_three"))
		table_name = "page_four.configure_table";
            wizard.getPanel().setSelection(table_name,storageNodeNameAttr);   
        }

        /**
         * Maps the sharing policy label to a number: "no sharing" gives 0, "maximal sharing" gives
         * 1, "server default" gives 2, and null or any other label gives 0. The loop repeats the
         * same comparison on the whole string, so the result does not depend on its length.
         */
        private int convertSPFromString(String sp) 
        {
            long SnodeSP = 0;
            for(int i=0; sp != null && i< sp.length(); i++) {
                if(sp.equals("no sharing"))                 // no sharing
                    SnodeSP = 0x00000000L;
                else if(sp.equals("maximal sharing"))       // maximum sharing
                    SnodeSP = 0x00000001L;
                else if(sp.equals("server default"))        // server default
                    SnodeSP = 0x00000002L;
            }
            return (int)SnodeSP;
        }

        /**
         * Sends the silo configuration. Each page four row becomes a parameter list with
         * config_type 3, combining its silo host, controller type, library and DAS client with the
         * sharing policy, LUN search and excluded paths from the page three row of the same name.
         * A missing host or library name throws with a message naming the storage node; a missing
         * table sends nothing.
         */
        private void configureSilo() throws Exception
        {
	    GtValueList tab_rows3 = getTableRows(2, false);
	    GtValueList tab_rows4 = getTableRows(3, false);
            if(tab_rows3 == null || tab_rows4 == null) {
	        return;
	    }
	    // Fields for the query object: configure silo as CONFIGURE_SNODE_LIBRARY
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(this.node.getServiceProvider().getCurrentServer())));
            query.addAttr(new GtAttr("enable_device", new GtValue(enableNewDevice)));
            query.addAttr(new GtAttr("scan_mode", new GtValue(1)));

	    GtValueList queryAttrs = new GtValueList();

            // Every page four row is sent; rows were already filtered by the configure flag when
            // recreatePageFour built this table.
            for(int i=0, rows = tab_rows4.size(); i<rows; i++) {
		GtAttrList parameters = new GtAttrList();
		GtAttrList tabAttrList4 = tab_rows4.valueAt(i).getAttrListValue();
                String storageNodeName = tabAttrList4.getSingleValueForAttr("name").getStringValue();

		GtValue shnValue = tabAttrList4.getSingleValueForAttr("silo_host_name");
		if(shnValue != null) {
		    String SiloHostName  = shnValue.getStringValue();
		    parameters.addAttr(new GtAttr("silo_host_name",
			  new GtValue(SiloHostName)));                
		    // This local variable shadows the field of the same name; the field is not read or
		    // changed here.
		    String SiloControllerType =null;
                    GtValue sctValue = tabAttrList4.getSingleValueForAttr("silo_controller_type");

		    if(sctValue != null) {
			SiloControllerType = sctValue.getStringValue();
			// The two known labels map to ACSLS_SILO and DAS_SILO; any other value, including an
			// unknown label, is sent as 3494_SILO.
			if (SiloControllerType.compareTo("ACSLS Silo (StorageTek)")  == 0)
			    parameters.addAttr(new GtAttr("silo_controller_type",
				  new GtValue("ACSLS_SILO")));                
			else if (SiloControllerType.compareTo("DAS Silo (ADIC/EMASS/Grau)")  == 0)
			    parameters.addAttr(new GtAttr("silo_controller_type",
				  new GtValue("DAS_SILO")));                
			else
			    parameters.addAttr(new GtAttr("silo_controller_type",
				  new GtValue("3494_SILO")));                
		    }
		    GtValue slnValue = tabAttrList4.getSingleValueForAttr("silo_library_name");
		    if(slnValue != null) {
			String SiloLibraryName = slnValue.getStringValue();
			parameters.addAttr(new GtAttr("silo_library_name",
			   new GtValue(SiloLibraryName)));                
			GtValue dasValue = tabAttrList4.getSingleValueForAttr("silo_das_client_name");
			if(dasValue != null) {
			    String DASClientName = dasValue.getStringValue();
			    parameters.addAttr(new GtAttr("silo_das_client_name",
			       new GtValue(DASClientName)));                
			}
			else if(SiloControllerType != null && SiloControllerType.equals("DAS Silo (ADIC/EMASS/Grau)"))
			    parameters.addAttr(new GtAttr("silo_das_client_name",
			       new GtValue(storageNodeName)));                
		    }
		    else {
			// The exception message ends up on the finish page after the failure prefix.
			String err = new StringBuffer().append("Library Name is required for storage node: ").append(storageNodeName).append(".").toString();
			Exception e = new Exception(err);
			throw e;
		    }
		}
		else {
		    String err = new StringBuffer().append("Host Name of Silo Controller is required for storage node: ").append(storageNodeName).append(".").toString();
		    Exception e = new Exception(err);
		    throw e;
		}

                // retieve node-specific parameters for the storageNodeName       
		GtAttrList tabAttrList3 = null;
                // Finds the page three row with the same storage node name, because the per-node
                // settings are edited on page three.
                for(int j=0; j<tab_rows3.size();j++){
	            tabAttrList3 = tab_rows3.valueAt(j).getAttrListValue();
		    if(tabAttrList3.getSingleValueForAttr("name").getStringValue().equals(storageNodeName))
			break;
		}

		parameters.addAttr(new GtAttr("storage_node", new GtValue(storageNodeName)));

                String SnodeType = "silo";
                parameters.addAttr(new GtAttr("snode_type",
		    new GtValue(DevicesNWUtil.convertSNodeTypeFromString(SnodeType))));

	        parameters.addAttr(new GtAttr("config_type", new GtValue(3)));                

                String sharingPolicy = null; 
                GtValue spValue =  tabAttrList3.getSingleValueForAttr("sharing_policy");
                if(spValue != null) {
                    sharingPolicy = spValue.getStringValue();
                }
                parameters.addAttr(new GtAttr("share_policy",
                    new GtValue(convertSPFromString(sharingPolicy))));                

	        boolean searchLuns = false;
	        // Only the exact string "Yes" turns on the LUN search.
	        if(tabAttrList3.getSingleValueForAttr("search_all_luns").getStringValue().equals("Yes"))
		    searchLuns = true;
        
	        parameters.addAttr(new GtAttr("search_all_luns",new GtValue(searchLuns)));

                GtValueList excludePath= tabAttrList3.getValueListForAttr("exclude_scsi_paths");

                GtAttr paths = new GtAttr("exclude_scsi_paths", 6);
	        paths.addValueList(excludePath);
		parameters.addAttr(paths);

		int SiloControllerCount = tabAttrList3.getSingleValueForAttr("silo_controller_count").getIntValue();

                queryAttrs.addValue(new GtValue(parameters));
	    }

            // All storage nodes go in one message as the values of config_snode_data.
            GtAttr configSNData=new GtAttr("config_snode_data");
            configSNData.addValueList(queryAttrs);
            query.addAttr(configSNData);
            sendConfigurationQuery(query);
        }

        /**
         * Sends the SCSI/NDMP configuration from the table on page index 1. Rows not marked for
         * configuration are skipped; each remaining row sends its name, scan type, config_type 1,
         * sharing policy, LUN search and excluded paths. NDMP rows must have a remote user; a
         * missing one throws a localized message naming the storage node, which stops the whole
         * run.
         */
        private void ConfigureSCSI_NDMP() throws Exception
	{
	    GtValueList tab_rows2 = getTableRows(1, false);
            if(tab_rows2 == null)
		return;

            // Fields for the query object: configure SCSI/NDMP storage nodes
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", 
                           new GtValue(this.node.getServiceProvider().getCurrentServer())));
            query.addAttr(new GtAttr("enable_device", new GtValue(enableNewDevice)));
            query.addAttr(new GtAttr("scan_mode", new GtValue(1)));

	    GtValueList queryAttrs = new GtValueList();

            for(int i=0, rows = tab_rows2.size(); i<rows; i++) {
		GtAttrList parameters = new GtAttrList();
		GtAttrList tabAttrList = tab_rows2.valueAt(i).getAttrListValue();
		boolean isConfigure = tabAttrList.getAttr("configure").getValueList().valueAt(0).getBooleanValue();
		if(!isConfigure)
		    continue;

                String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();
		parameters.addAttr(new GtAttr("storage_node", 
                    new GtValue(storageNodeName)));                

	        String storageNodeType = tabAttrList.getSingleValueForAttr("Device_Scan_Type").getStringValue();
                parameters.addAttr(new GtAttr("snode_type",
		    new GtValue(DevicesNWUtil.convertSNodeTypeFromString(storageNodeType))));

	        parameters.addAttr(new GtAttr("config_type", new GtValue(1)));                

                String sharingPolicy = null; 
                GtValue spValue =  tabAttrList.getSingleValueForAttr("sharing_policy");
                if(spValue != null) {
                    sharingPolicy = spValue.getStringValue();
                }
                parameters.addAttr(new GtAttr("share_policy",
                    new GtValue(convertSPFromString(sharingPolicy))));                

		if(storageNodeType.equals("ndmp")) {
                    GtValue user = tabAttrList.getSingleValueForAttr("remote user");
                    if(user == null) {
                        String arguments[] = {storageNodeName};
                        throw new Exception(MessageFormat.format(I18N.JI18N("NDMP User Name property is empty for Storage Node {0}"), arguments));
                    }
                    String userName = user.getStringValue();
		    parameters.addAttr(new GtAttr("ndmp_username",
			new GtValue(userName)));          

                    GtValue password = tabAttrList.getSingleValueForAttr("password");
                    // The password is optional; when absent, no ndmp_password attribute is sent.
                    if(password != null) {
                         parameters.addAttr(new GtAttr("ndmp_password", password));
                    }
                }

	        boolean searchLuns=false;

	        if(tabAttrList.getSingleValueForAttr("search_all_luns").getStringValue().equals("Yes")) searchLuns=true;
        
	        parameters.addAttr(new GtAttr("search_all_luns",new GtValue(searchLuns)));

                GtValueList excludePath= tabAttrList.getValueListForAttr("exclude_scsi_paths");

                GtAttr paths = new GtAttr("exclude_scsi_paths", 6);
	        paths.addValueList(excludePath);
		parameters.addAttr(paths);

                queryAttrs.addValue(new GtValue(parameters));
	    }

            GtAttr configSNData=new GtAttr("config_snode_data");
            configSNData.addValueList(queryAttrs);
	    query.addAttr(configSNData);
            sendConfigurationQuery(query);
        }

        /**
         * Failures propagate to gtActionPerformed, which stores them in configError and shows them
         * on the finish page.
         */
        private void sendConfigurationQuery(GtObject query) throws Exception
        {
	    node.getServiceProvider().sendMessage
		("networker/config_storage_node_library", query,
		 "networker/config_storage_node_library");
	}

	/**
	 * Tests the silo controller of the selected page four row, with scan_mode 2 and config_type 4.
	 * inputName tracks which field is being read, so a missing value is reported as "<field> is
	 * required." Without a selected row nothing happens. A send failure is shown in an exception
	 * dialog; success shows a confirmation.
	 */
	private void testSiloConnectivity()
        {
            String inputName = null;
	    // Fields for the query object: test the silo controller connectivity
	    GtObject query = new GtObject();
	    query.addAttr(new GtAttr("server_name", new GtValue(this.node.getServiceProvider().getCurrentServer())));
            query.addAttr(new GtAttr("enable_device", new GtValue(enableNewDevice)));
            query.addAttr(new GtAttr("scan_mode", new GtValue(2)));
	    GtValueList queryAttrs = new GtValueList();

            GtAttrList parameters = new GtAttrList();

            GtValueList rowSelected = getTableRows(3, true);

            if(rowSelected != null) {
	        GtAttrList tabAttrList = rowSelected.valueAt(0).getAttrListValue();

                String storageNodeName = tabAttrList.getSingleValueForAttr("name").getStringValue();
                parameters.addAttr(new GtAttr("storage_node", new GtValue(storageNodeName)));

                try {
		    inputName = "Host Name of Silo Controller";
                    GtValue shnValue = tabAttrList.getSingleValueForAttr("silo_host_name");
		    String SiloHostName  = shnValue.getStringValue();
		    parameters.addAttr(new GtAttr("silo_host_name", new GtValue(SiloHostName)));

		    inputName = "Type of Silo Controller Type";
		    GtValue sctValue = tabAttrList.getSingleValueForAttr("silo_controller_type");
		    String SiloControllerType = sctValue.getStringValue();

		    if (SiloControllerType.compareTo("ACSLS Silo (StorageTek)")  == 0)
			parameters.addAttr(new GtAttr("silo_controller_type", new GtValue("ACSLS_SILO")));
		    else if (SiloControllerType.compareTo("DAS Silo (ADIC/EMASS/Grau)")  == 0) {
			parameters.addAttr(new GtAttr("silo_controller_type", new GtValue("DAS_SILO")));
			// Only DAS controllers need a client name, so only they can report it as missing.
			inputName = "DAS Client Name";
			GtValue dasValue = tabAttrList.getSingleValueForAttr("silo_das_client_name");
			String DASClientName = dasValue.getStringValue();
			parameters.addAttr(new GtAttr("silo_das_client_name", new GtValue(DASClientName)));                
		    } else {
			parameters.addAttr(new GtAttr("silo_controller_type", new GtValue("3494_SILO")));
		    }
		    GtValueList rows3 = getTableRows(2, false);

		    GtAttrList tabAttrList3=null;
		    // Finds the page three row of the same name; its snode_type attribute is read here.
		    for(int j=0; j<rows3.size();j++) {
			tabAttrList3 = rows3.valueAt(j).getAttrListValue();
			if(tabAttrList3.getSingleValueForAttr("name").getStringValue().equals(storageNodeName))
			    break;
		    }
		    GtAttr SnTypeAttr = tabAttrList3.getAttr("snode_type");
		    GtValueList SnTypes = SnTypeAttr.getValueList();

		    String SnodeType = "silo";
		    parameters.addAttr(new GtAttr("snode_type", 
			new GtValue(DevicesNWUtil.convertSNodeTypeFromString(SnodeType))));

		    parameters.addAttr(new GtAttr("config_type", new GtValue(4)));                

		    queryAttrs.addValue(new GtValue(parameters));

		    GtAttr configSNData=new GtAttr("config_snode_data");
		    configSNData.addValueList(queryAttrs);
		    query.addAttr(configSNData);

		    try {
			node.getServiceProvider().sendMessage
			    ("networker/test_silo_controller_connectivity", query, 
			     "networker/test_silo_controller_connectivity");
			GwtDialog.messageDialog(node.getServiceProvider(),I18N.JI18N("Silo controller connectivity succeeded."));
		    } catch(Exception e) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		    }
                }
                catch (NullPointerException e) {
                    String arguments[] = {inputName};
                    GwtDialog.messageDialog(node.getServiceProvider(), MessageFormat.format(I18N.JI18N("{0} is required."), arguments));
                 }
	    }
        }

        /**
         * Returns the rows of "<page name>.configure_table" for a page index: only the selected
         * rows when selected is true, or all rows otherwise. Returns null when the panel has no
         * such attribute, for example no selection.
         */
        private GtValueList getTableRows(int pageNumber, boolean selected)
        {
	    String pageName = wizard.getPageName(pageNumber);
            StringBuffer bfTableName = new StringBuffer().append(pageName).append(".").append("configure_table");
            String table_name = bfTableName.toString();
            GtAttr tableAttr=wizard.getPanel().getAttr(table_name, selected);
            GtValueList rows = null;
            if(tableAttr != null)
		rows = tableAttr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("configure_table");
	    return rows;
	}

        /**
         * Picks which page's fields to fill. During a Next press it uses the page being entered,
         * skipping two pages when silo mode leaves page index 0; otherwise it uses the current
         * page.
         */
        public void handleTableSelection()
        {
	    int currentPage = wizard.getCurrentPage();
	    String pageName = null;

	    if(movingToNextPage) {
		if(isSilo && currentPage==0)
		    pageName = wizard.getPageName(currentPage+2);
		else
		    pageName = wizard.getPageName(currentPage+1);
		handleTableSelection(pageName);
	    }
	    else {
		pageName = wizard.getPageName(currentPage);
		handleTableSelection(pageName);
	    }
	}

	/**
	 * Copies each column of the selected row on pageName into the matching sel_ field on that
	 * page. It then updates the name field's read-only flag, the page_two scan-type radio buttons
	 * and the NDMP credential fields. The column-to-field pairs here must match the mapping in
	 * handleComponentAction, or edits would land in the wrong column.
	 */
	public void handleTableSelection(String pageName)
        {
            StringBuffer bfTableName = new StringBuffer().append(pageName).append(".").append("configure_table");
            String table_name = bfTableName.toString();
            StringBuffer bf = new StringBuffer().append(pageName).append(".").append("sel_name");
            String sel_Name = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"name",sel_Name);

            bf = new StringBuffer().append(pageName).append(".").append("sel_sharing_policy");
            String sharing_policy = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"sharing_policy",sharing_policy);

            bf = new StringBuffer().append(pageName).append(".").append("sel_search_all_luns");
            String search_luns = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"search_all_luns",search_luns);

            bf = new StringBuffer().append(pageName).append(".").append("sel_silo_controller_count");
            String silo_controller_count = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"silo_controller_count",silo_controller_count);

            bf = new StringBuffer().append(pageName).append(".").append("sel_exclude_scsi_paths");
            String exclude_SCSI_paths = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"exclude_scsi_paths",exclude_SCSI_paths);
      
            bf = new StringBuffer().append(pageName).append(".").append("sel_silo_host_name");
            String Silo_controller_host_name = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"silo_host_name",Silo_controller_host_name);

            bf = new StringBuffer().append(pageName).append(".").append("sel_silo_controller_type");
            String Silo_controller_type = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"silo_controller_type",Silo_controller_type);
      
            bf = new StringBuffer().append(pageName).append(".").append("sel_silo_library_name");
            String configure_library_type = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"silo_library_name",configure_library_type);
      
            bf = new StringBuffer().append(pageName).append(".").append("sel_DAS_client_name");
            String DAS_client_name = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"silo_das_client_name",DAS_client_name);
      
            bf = new StringBuffer().append(pageName).append(".").append("ndmp_username");
            String user = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"remote user", user);

            bf = new StringBuffer().append(pageName).append(".").append("ndmp_password");
            String password = bf.toString();
            updateAttrInWizardForSelectedTableRow(
             table_name,"password", password);

            bf = new StringBuffer().append(pageName).append(".").append("snode_type");
            String snode_type = bf.toString();

	    updateStorageNodeNameFlags(table_name, sel_Name);
            updateRadioButtonsForScanType();
	    toggleUserPswdControls();
        }

         /**
          * Reads the scan type of the first selected row on page_two and writes it into
          * page_two.Device_Scan_Type; "scsi" stays scsi and any other value becomes ndmp. Nothing
          * changes when page_two has no selection.
          */
         public void updateRadioButtonsForScanType()
         {
             String snodeType = null;

             GtAttr attr =wizard.getPanel().getAttr("page_two.configure_table", true);

             if(attr != null) {
                snodeType = attr.getValueList().valueAt(0).getAttrListValue().getValueListForAttr("configure_table").valueAt(0).getAttrListValue().getSingleValueForAttr("Device_Scan_Type").getStringValue();
               GtAttr scanType =wizard.getPanel().getAttr("page_two.Device_Scan_Type", false);
                if(snodeType.equals("scsi")) {
                   scanType.getValueList().valueAt(0).getAttrListValue().addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));
                   wizard.getPanel().setAttr("page_two.Device_Scan_Type", scanType);
                }
                else{
                   scanType.getValueList().valueAt(0).getAttrListValue().addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
                   wizard.getPanel().setAttr("page_two.Device_Scan_Type", scanType);
                }
             }
        }


        /**
         * Copies one column of the selected table row into a field. tableAttrName is walked
         * segment by segment to reach the first selected row; the column found there is renamed to
         * the last segment of attrToUpdate and wrapped in one attribute per earlier segment.
         * Example: "page_two.configure_table", "name", "page_two.sel_name" yields page_two
         * containing sel_name with the row's name values. A missing column yields an empty
         * attribute, which clears the field.
         */
        void updateAttrInWizardForSelectedTableRow(String tableAttrName,
           String tableAttrToGet, String attrToUpdate)
        {
	    GtAttr keyAttr = null;
            GtAttr attr = wizard.getPanel().getAttr(tableAttrName, true);
	    if(attr!=null) { 
		GtAttrList attributes = null;
		if (tableAttrName.indexOf('.') >=0) {
		    StringTokenizer st = new StringTokenizer(tableAttrName, ".", false);
		    attributes= new GtAttrList();
		    // The returned attribute is put in a list first so the first token can find it by
		    // name; each token then descends into the first value of the named attribute.
		    attributes.addAttr(attr);
		    while (st.hasMoreTokens()) {
			String name = st.nextToken();
			attributes = attributes.getAttr(name).getValueList().valueAt(0).getAttrListValue();
		    }
		}
		else
		    attributes = attr.getValueList().valueAt(0).getAttrListValue();
		keyAttr =  attributes.getAttr(tableAttrToGet);
	    }

            GtAttr updateAttr = null;

            if(keyAttr == null) {
                updateAttr = new GtAttr();
            }
            else {
                updateAttr = keyAttr;
            }

            if (attrToUpdate.indexOf('.') >=0) {
                StringTokenizer st = new StringTokenizer(attrToUpdate, ".", false);
	        Vector names = new Vector();
	        while (st.hasMoreTokens()) {
		    String name = st.nextToken();
		    names.addElement(name);
		}

		updateAttr.setName(names.elementAt(names.size()-1).toString());
		for (int i = names.size()-2; i>=0; i--) {
		    GtAttrList al  = new GtAttrList();
		    al.addAttr(updateAttr);
		    updateAttr = new GtAttr(names.elementAt(i).toString(), new GtValue(al));
		}
	    }
	    else
		updateAttr.setName(attrToUpdate);

            wizard.getPanel().setAttr(attrToUpdate, updateAttr);            
        }

        /**
         * On page index 1 or 2 the name field is editable only when the first selected row has
         * NEW_STORAGE_NODE set to true; otherwise, and on every other page, it is marked "ro".
         * keypress_events is kept in both cases.
         */
        public void updateStorageNodeNameFlags(String table_name, String sel_name) 
	{

	    int currentPage = wizard.getCurrentPage();

            boolean readOnly = true;
            if(currentPage == 1 || currentPage == 2) {
		GtAttr attr = wizard.getPanel().getAttr(table_name, true);
                if(attr != null && attr.getValueList() != null) {
                    GtValue val = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("configure_table").getAttrListValue().getSingleValueForAttr(NEW_STORAGE_NODE);
                    if(val != null)
                         readOnly =  !val.getBooleanValue();
                }
	    }

            GtAttrList al  = new GtAttrList();
            GtAttr attr = new GtAttr("flags", new GtValue("keypress_events"));
            if(readOnly)
	        attr.addValue(new GtValue("ro"));
            al.addAttr(attr);
            wizard.updateMeta(new GtAttr(sel_name, new GtValue(al)));
	}

        /**
         * Creates on the server every row on the given page that is both a new storage node and
         * marked for configuration, using the row's name. The first failure stops the loop and
         * propagates.
         */
        public void createNewStorageNodes(int table_page) throws Exception
        {
	    GtValueList tab_rows2 = getTableRows(table_page, false);
            if(tab_rows2 == null)
		return;
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();

	    for(int i=0, rows = tab_rows2.size(); i<rows; i++) {
		GtAttrList al = tab_rows2.valueAt(i).getAttrListValue();
		GtValue val = al.getSingleValueForAttr(NEW_STORAGE_NODE);
		if(val != null && val.getBooleanValue()) 
                {
		     val = al.getSingleValueForAttr( "configure");
		     if(val != null && val.getBooleanValue()) 
                     {
			 val = al.getSingleValueForAttr("name");
                         makeStorageNodeImpl(node, val.getStringValue());
		     }
		}
	    }
	}

        /**
         * Default name given to rows added in the wizard; the user is expected to replace it
         * before configuring.
         */
        private final static String NEW_STORAGE_NODE_NAME_PREFIX = "New Storage Node";

        /**
         * Appends a new row to the current page's table, with defaults taken from the storage node
         * folder's create object, and selects it. The hidden key is the row count before
         * appending, so three rows keyed 0 to 2 give the new row key "3". Page index 1 gets scan
         * type scsi; other pages get a silo controller count of 1. If no create object can be
         * built, no row is added.
         */
        public void handleCreateStorageNodeAction(Object src) 
        {
	    int currentPage = wizard.getCurrentPage();
	    String pageName = wizard.getPageName(currentPage);
            StringBuffer bfTableName = new StringBuffer().append(pageName).append(".").append("configure_table");
            String table_name = bfTableName.toString();

	    GtAttr tableAttr =  wizard.getPanel().getAttr(table_name, false);

	    // The new row goes into the value list obtained from tableAttr, and the whole attribute is
	    // then written back with setAttr.
	    GtValueList rows = tableAttr.getValueList().valueAt(0).getAttrListValue().getAttr("configure_table").getValueList();

	    // Build default create object new storage node
	    NetWorkerResourceNode node = (NetWorkerResourceNode)getSelection();
            GtObject createObj=null;
	    if( (createObj = getCreateObjectImpl(node)) == null)
                return;
	    GtAttrList newRow = new GtAttrList();

            newRow.addAttr(new GtAttr("configure", new GtValue(true)));
            newRow.addAttr(new GtAttr("name", new GtValue(NEW_STORAGE_NODE_NAME_PREFIX)));
	
	    GtAttr hidden_key_attr = new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(rows.size())));

            newRow.addAttr(hidden_key_attr);
            newRow.addAttr(new GtAttr(NEW_STORAGE_NODE, new GtValue(true)));

	    GtValue val = createObj.getAttrList().getSingleValueForAttr("type of storage node");
            if(val != null)
		 newRow.addAttr(new GtAttr("snode_type", val));

	    val = createObj.getAttrList().getSingleValueForAttr("device sharing mode");
            if(val != null)
		 newRow.addAttr(new GtAttr("sharing_policy", val));

	    val = createObj.getAttrList().getSingleValueForAttr("search all luns");
            if(val != null)
		 newRow.addAttr(new GtAttr("search_all_luns", val));

            if(currentPage == 1) 
		 newRow.addAttr(new GtAttr("Device_Scan_Type", new GtValue("scsi")));
            else
		 newRow.addAttr(new GtAttr("silo_controller_count", new GtValue(1)));

            rows.addValue(new GtValue(newRow));
            wizard.getPanel().setAttr(table_name, tableAttr);
            wizard.getPanel().setSelection(table_name, hidden_key_attr);
        }

 
        /**
         * Writes an edited side field back into the selected table row. The row is found by
         * matching its HIDDEN_KEY value with the selected row's, and the field name picks the
         * column. Example: "page_two.sel_name" updates the "name" column from the "sel_name"
         * attribute inside page_two. Fields that map to no column are ignored.
         */
        public void handleComponentAction(Object src)
        {
	    int currentPage = wizard.getCurrentPage();
	    String pageName = wizard.getPageName(currentPage);
	    StringBuffer bfTableName = new StringBuffer().append(pageName).append(".").append("configure_table");
	    String table_name = bfTableName.toString();
	    String srcName = ((GtAttrDisplay)src).getName();

	    GtAttr tableAttr =  wizard.getPanel().getAttr(table_name, false);
	    GtAttr selectedTableAttr =  wizard.getPanel().getAttr(table_name, true);
	    // Without a selected row there is nothing to update.
	    if(selectedTableAttr == null)
		return;

            selectedTableAttr =  wizard.getPanel().getAttr(table_name, true).getValueList().valueAt(0).getAttrListValue().getAttr("configure_table");
	    GtAttr hidden_key_Attr = selectedTableAttr.getValueList().valueAt(0).getAttrListValue().getAttr(HIDDEN_KEY);
	    if(hidden_key_Attr == null)
		return;
	    GtValue hidden_key = hidden_key_Attr.getValueList().valueAt(0);
	    // srcName is expected to contain a dot; the name after it is the attribute read from the
	    // field's page value.
	    int separator = srcName.indexOf('.');
            // srcName has the form page_name.attr_name; look up the part after the dot
	    GtAttr update = wizard.getPanel().getAttr(srcName, false).getValueList().valueAt(0).getAttrListValue().getAttr(srcName.substring(separator+1, srcName.length()));

	    GtValueList rows = tableAttr.getValueList().valueAt(0).getAttrListValue().getAttr("configure_table").getValueList();
	    if(rows == null) 
		return;

	    GtAttrList foundRow = null; 
	
	    for(int i=0;i<rows.size();i++) {
	  	foundRow = ((GtValue)rows.elementAt(i)).getAttrListValue();
		if(foundRow.getSingleValueForAttr(HIDDEN_KEY).equals(hidden_key))	
		    break;
	    }        
	    if(foundRow == null) 
		return;
	    String tableColumn = null;
            StringBuffer bf = null;

	    bf = new StringBuffer().append(pageName).append(".").append("sel_name");
	    String name = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_sharing_policy");
	    String sharing_policy = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_search_all_luns");
	    String search_luns=bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_silo_controller_count");
	    String silo_controller_count = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_exclude_scsi_paths");
	    String exclude_SCSI_paths=bf.toString();
     
	    bf = new StringBuffer().append(pageName).append(".").append("sel_silo_host_name");
	    String Silo_host_name = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_silo_controller_type");
	    String Silo_controller_type = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_silo_library_name");
	    String Silo_library_type = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("sel_DAS_client_name");
	    String DAS_client_name= bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("ndmp_username");
	    String user = bf.toString();

	    bf = new StringBuffer().append(pageName).append(".").append("ndmp_password");
	    String password=bf.toString();

            bf = new StringBuffer().append(pageName).append(".").append("Device_Scan_Type");
            String scanType = bf.toString();
	    if(srcName.equals(name)) 
		tableColumn = "name";
	    else if(srcName.equals(sharing_policy)) 
		tableColumn = "sharing_policy";
	    else if(srcName.equals(search_luns)) 
		tableColumn = "search_all_luns";
	    else if(srcName.equals(silo_controller_count)) 
		tableColumn = "silo_controller_count";
	    else if(srcName.equals(exclude_SCSI_paths)) 
		tableColumn = "exclude_scsi_paths";
	    else if(srcName.equals(Silo_host_name)) 
		tableColumn = "silo_host_name";
	    else if(srcName.equals(Silo_controller_type))
		tableColumn = "silo_controller_type";
	    else if(srcName.equals(Silo_library_type))
		tableColumn = "silo_library_name";
	    else if(srcName.equals(DAS_client_name))
		tableColumn = "silo_das_client_name";
	    else if(srcName.equals(scanType))
		tableColumn = "Device_Scan_Type";
	    else if(srcName.equals(user))
		tableColumn = "remote user";
	    else if(srcName.equals(password)) 
		tableColumn = "password";
	    else
		return;

	    GtValueList vl = foundRow.getValueListForAttr(tableColumn);
	    GtValueList newVl = null;

	    newVl = update.getValueList();
	    // An empty new value replaces the column with an empty attribute; an existing column has
	    // its values replaced in place; otherwise a new column is added.
	    if(newVl == null || newVl.size() == 0) {
		GtAttr colAttr = new GtAttr(tableColumn, 6);
		foundRow.addAttr(colAttr);
	    }
	    else if (vl != null) {
		vl.removeAllElements();
		vl.merge(newVl);
	    }
	    else {
		GtAttr colAttr = new GtAttr(tableColumn);
		colAttr.addValueList(newVl);
		foundRow.addAttr(colAttr);
	    }

            // updatingField makes gtActionPerformed ignore the selectionChanged event that
            // rewriting the table and restoring the selection fire, so the fields are not refilled
            // while being edited.
            updatingField = true;
            wizard.getPanel().setAttr(table_name, tableAttr);
            wizard.getPanel().setSelection( table_name, hidden_key_Attr);
            updatingField = false;
        }
        /**
         * Both page_two credential fields get only keypress_events when enabled, or "ro" plus
         * keypress_events when disabled.
         */
        private void enableUserPswdControls(boolean enable)
        {
            GtAttrList al  = new GtAttrList();
            if(enable){
	        al.addAttr(new GtAttr("flags", new GtValue("keypress_events")));
                wizard.getPanel().updateMeta(new GtAttr("page_two.ndmp_username", new GtValue(al)));
                wizard.getPanel().updateMeta(new GtAttr("page_two.ndmp_password", new GtValue(al)));
            }
            else {
                GtAttr attr = new GtAttr("flags", 6);
	        attr.addValue(new GtValue("ro"));
	        attr.addValue(new GtValue("keypress_events"));
		al.addAttr(attr);
                wizard.getPanel().updateMeta(new GtAttr("page_two.ndmp_username", new GtValue(al)));
                wizard.getPanel().updateMeta(new GtAttr("page_two.ndmp_password", new GtValue(al)));
            }
        }
        /**
         * Enables the NDMP user and password fields only when page_two's stored scan type is
         * "ndmp"; when no scan type is stored the fields keep their current state.
         */
        private void toggleUserPswdControls() 
        {
            GtAttr devScanType = wizard.getPanel().getAttr("page_two.Device_Scan_Type", false);
            GtValue scanTypeValue = devScanType.getValueList().getFirstValue().getAttrListValue().getSingleValueForAttr("Device_Scan_Type");
            if(scanTypeValue != null) {
                boolean enable = (scanTypeValue.getStringValue().equals("ndmp"));
                enableUserPswdControls(enable);
            }
        }

        /**
         * Stores the selection before querying, because getCurrentServerSharingMode reads
         * this.node. A failed query ends the action after its error dialog. A first result with no
         * device sharing mode is reported as unsupported; otherwise the wizard opens.
         */
        public void performAction(ActionEvent e)
        {
            NavigationNode node = getSelection();
            if(node == null) 
	        return;

	    this.node = node;
            GtObjectList serverShringMode = getCurrentServerSharingMode();
	    if(serverShringMode == null)
	        return;
	    GtValue val = serverShringMode.objectAt(0).getAttrList().getSingleValueForAttr("device sharing mode");
	    if(val == null)
                GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N("Device Discovery is not supported on this platform"));
	    else
	        invoke(node);
        }

        /**
         * Both the instance data and the wizard metadata must load; otherwise no wizard is shown.
         * After show(), handleTableSelection fills the side fields from whatever row is selected.
         */
        public void invoke(NavigationNode node) 
        {
            wizardinstance = getWizardInstance(node.getServiceProvider());
            GtObject wizardmeta = getWizardMeta(node.getServiceProvider());
	    if(wizardinstance != null && wizardmeta != null) {
            	wizard = new GwtWizard(node.getServiceProvider(), "Configure all libraries", false, this, wizardmeta, wizardinstance, false);
            	wizard.show();
            	handleTableSelection();
	    }
        }

        //This function returns sharing mode assigned to the current server.
        public GtObjectList getCurrentServerSharingMode() 
        {
	    // Queries the current server's NSR resources for name and device sharing mode. A failed
	    // query shows an exception dialog and returns null.
	    GtObjectList res = null;
            GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(this.node.getServiceProvider().getCurrentServer())));
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR")));
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            GtAttrList wantedAttrs = new GtAttrList();
            wantedAttrs.addAttr(new GtAttr("name", 6));
	    wantedAttrs.addAttr(new GtAttr("device sharing mode", 6));
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));

            try {
            	res = 
               	    node.getServiceProvider().sendMessage
                  	("networker/query_resources", query, 
                   	"networker/query_resources");
            }catch(Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
            return res;
        }

	/**
	 * Builds the initial wizard data. page_one defaults to SCSI/NDMP and shows the server's
	 * sharing mode; page_two, page_three and page_four get one row per storage node under the same
	 * hidden key; page_five starts empty. When the selection maps to a storage node only its row
	 * is marked for configuration, otherwise all rows are. Returns null after a message when the
	 * server has no storage nodes.
	 */
	public GtObject getWizardInstance(ServiceProvider provider) 
        {
	    NetWorkerResourceNode node=(NetWorkerResourceNode)getSelection();
            String selStorageNodeName = DevicesCnfNWServerActions.getStorageNodeContext(node);
            GtObject instance = new GtObject();

            GtAttrList al  = new GtAttrList();
            al.addAttr(new GtAttr("auto_or_silo", new GtValue("SCSI/NDMP") ));
            GtObjectList serverShringMode = getCurrentServerSharingMode();
	    // Queries the sharing mode again and assumes the first result carries a device sharing
	    // mode.
	    GtObject obj = serverShringMode.objectAt(0);
            String sm = obj.getAttrList().getSingleValueForAttr("device sharing mode").getStringValue();
            al.addAttr(new GtAttr("sharing", new GtValue(sm) ));
            instance.addAttr(new GtAttr("page_one",new GtValue(al)));

            GtValueList tvl2 = new GtValueList();
            GtAttrList tal2 = new GtAttrList();

            GtValueList tvl3 = new GtValueList();
            GtAttrList tal3 = new GtAttrList();

            GtValueList tvl4 = new GtValueList();
            GtAttrList tal4 = new GtAttrList();

            GtObjectList storageNodes = DevicesNWUtil.getSnodes(node);
	    int length=storageNodes.size();
	    if(length == 0) {
		GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N("No storage node is found on this server"));
		return null;
	    }

	    for(int i=0;i<length; i++) {
		GtObject snNode = storageNodes.objectAt(i);
		tal2 = new GtAttrList();
		tal3 = new GtAttrList();
		tal4 = new GtAttrList();
		GtValue name = snNode.getAttrList().getSingleValueForAttr("name");
		if(selStorageNodeName != null) {
		    if(name.getStringValue().equals(selStorageNodeName)) {
			tal2.addAttr(new GtAttr("configure", new GtValue(true)));
			tal3.addAttr(new GtAttr("configure", new GtValue(true)));
		    }
		    else {
			tal2.addAttr(new GtAttr("configure", new GtValue(false)));
			tal3.addAttr(new GtAttr("configure", new GtValue(false)));
		    }
		}
		else {
		    tal2.addAttr(new GtAttr("configure", new GtValue(true)));
		    tal3.addAttr(new GtAttr("configure", new GtValue(true)));
		}
		
		tal2.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));
		tal3.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));
		tal4.addAttr(new GtAttr("name", new GtValue(name.getStringValue())));

		StringBuffer bf = new StringBuffer().append(name.getStringValue()).append(i);
		String hidden_key = bf.toString();

		// The three tables share index i as their hidden key, so row n on each page starts out
		// describing the same storage node.
		tal2.addAttr(new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(i))));
		tal3.addAttr(new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(i)))); 
		tal4.addAttr(new GtAttr(HIDDEN_KEY, new GtValue(Integer.toString(i))));

		GtValueList type = snNode.getAttrList().getValueListForAttr("type of storage node");
		if(type != null) {
		    GtAttr typeAt = new GtAttr("snode_type");
		    typeAt.addValueList(type);
		    tal2.addAttr(typeAt); 
		    tal3.addAttr(typeAt); 
		}
	 
		GtValue sharingMode = snNode.getAttrList().getSingleValueForAttr("device sharing mode");
		if(sharingMode != null){
		    tal2.addAttr(new GtAttr("sharing_policy", new GtValue(sharingMode.getStringValue())));
		    tal3.addAttr(new GtAttr("sharing_policy", new GtValue(sharingMode.getStringValue())));
		}

		GtValue searchLuns = 
		    snNode.getAttrList().getSingleValueForAttr("search all luns");
		if(searchLuns!= null) {
		    tal2.addAttr(new GtAttr("search_all_luns", new GtValue(searchLuns.getStringValue())));
		    tal3.addAttr(new GtAttr("search_all_luns", new GtValue(searchLuns.getStringValue())));
		}
     
		// The storage node's skip scsi targets values become the exclude_scsi_paths column; with
		// none, an empty column is added.
		GtValueList skipPath = snNode.getAttrList().findAttr("skip scsi targets").getValueList();
		if(skipPath != null) {
		    GtAttr at = new GtAttr("exclude_scsi_paths");
		    at.addValueList(skipPath);
		    tal2.addAttr(at);
		    tal3.addAttr(at);
		}
		else {
		    tal2.addAttr(new GtAttr("exclude_scsi_paths", 6));
		    tal3.addAttr(new GtAttr("exclude_scsi_paths", 6));
		}
                GtValue user = snNode.getAttrList().getSingleValueForAttr("remote user");
                if(user != null) 
                    tal2.addAttr(new GtAttr("remote user", new GtValue(user.getStringValue())));
                else 
                    tal2.addAttr(new GtAttr("remote user", 6));
                GtValue password =  snNode.getAttrList().getSingleValueForAttr("password");
                if(password != null) 
                    tal2.addAttr(new GtAttr("password", new GtValue(password.getStringValue())));
                else 
                    tal2.addAttr(new GtAttr("password", 6));

                // Same rule as the scan dialog: only "ndmp" gives an NDMP scan, and everything
                // else is scsi.
                String snode_type =  snNode.getAttrList().getSingleValueForAttr("type of storage node").getStringValue();
                if(snode_type.equals("ndmp"))
                    tal2.addAttr(GtAttr.createSimple("Device_Scan_Type", "ndmp"));
                else
                    tal2.addAttr(GtAttr.createSimple("Device_Scan_Type", "scsi"));
                
		// Each storage node starts with one silo controller, so page four gets one row per node
		// unless the user changes the count.
		tal3.addAttr(new GtAttr("silo_controller_count", new GtValue(1)));

		GtValue configLibraryName = snNode.getAttrList().getSingleValueForAttr("silo_library_name");
		if(configLibraryName != null)
		    tal4.addAttr(new GtAttr("silo_library_name", new GtValue(configLibraryName.getStringValue())));
		else 
		    tal4.addAttr(new GtAttr("silo_library_name", 6));

		GtValue SiloHostName = snNode.getAttrList().getSingleValueForAttr("silo_host_name");
		if(SiloHostName != null)
		    tal4.addAttr(new GtAttr("silo_host_name", new GtValue(SiloHostName.getStringValue())));
		else 
		    tal4.addAttr(new GtAttr("silo_host_name", 6));

		GtValue SiloControllerType  = snNode.getAttrList().getSingleValueForAttr("silo_controller_type");
		// A storage node without a stored controller type defaults to the ACSLS label, matching
		// the default used when page four is rebuilt.
		if(SiloControllerType != null)
		    tal4.addAttr(new GtAttr("silo_controller_type", new GtValue(SiloControllerType.getStringValue())));
		else 
		    tal4.addAttr(new GtAttr("silo_controller_type", new GtValue("ACSLS Silo (StorageTek)")));

		tvl2.addValue(new GtValue(tal2));
		tvl3.addValue(new GtValue(tal3));
		tvl4.addValue(new GtValue(tal4));
	    }

	    al = new GtAttrList();
	    GtAttr attr = new GtAttr("configure_table",9);
	    attr.addValueList(tvl2);
	    al.addAttr(attr);
	    instance.addAttr(new GtAttr("page_two",new GtValue(al)));

	    al = new GtAttrList();
	    attr = new GtAttr("configure_table",9);
	    attr.addValueList(tvl3);
	    al.addAttr(attr);
	    instance.addAttr(new GtAttr("page_three",new GtValue(al)));

	    al = new GtAttrList();
	    attr = new GtAttr("configure_table",9);
	    attr.addValueList(tvl4);
	    al.addAttr(attr);

	    instance.addAttr(new GtAttr("page_four",new GtValue(al)));

	    al = new GtAttrList();
	    instance.addAttr(new GtAttr("page_five",new GtValue(al)));
	    
	    return instance;
	}

	/**
	 * Fetches the gwtmeta object named nw_devcfg_sn_wizard_meta through psm/fetch and passes the
	 * first result through Rebrand.convertObject before returning it. With no result a message is
	 * printed and null returned; an exception is shown in a dialog and also gives null.
	 */
	public GtObject getWizardMeta(ServiceProvider provider) 
        {
	    GtObject query = new GtObject();
	    GtObject meta = null;
	
	    query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
	    query.addAttr(new GtAttr("name", new GtValue("nw_devcfg_sn_wizard_meta")));
	    try {
		GtObjectList res = provider.sendMessage("psm/fetch", query, "gwtmeta");
		if (res != null && res.size() > 0) {
		    meta = res.objectAt(0);
		    Rebrand.convertObject(meta, null);
                } else {
                   System.out.println("Wizard meta information not found");
                }
 	    } 	
	    catch(Exception e) {
		e.printStackTrace();
		GwtDialog.exceptionDialog(provider, e);
		return null;
	    }
	    return meta;
	}
    }
    
	/**
	 * Adds only a menu placement under Task > Server Configuration; all behaviour comes from
	 * DevicesCnfNWCnfAction.
	 */
	public static class VerifyServerAction extends DevicesCnfNWCnfAction
	{
	    public VerifyServerAction()
	    {
	       super("Verify device configurations", null, 
                     new NamedMenuLocation
                       ("Task", 50L, 30L, 
                        new NamedMenuLocation("Server Configuration", 50L, 2L)),
                     null, 
                     new MenuLocation(0L, 30L));
	    }	    
	}
}
