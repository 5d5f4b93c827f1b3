/*
 * Changes the mode of the volume selected in a node that implements VolumeOperations.
 * performAction copies the server name, volume name, id, mode and read-only flag into fields,
 * loads the dialog meta and opens a dialog preset to the current mode. On OK, gtActionPerformed
 * finds the chosen mode's position in the meta domain and sends a volume operation whose value is
 * looked up in macros. It then asks the node to redisplay itself.
 */
package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class VolumeChgModeAction extends BasicAction implements GtActionListener {

   
    private NavigationNode     node = null;  
    private String       volumeName = null;
    private String          serverName = null;
    private	String       volumeMode = null;
    private     byte[]          volumeID;
    //this is where we keep our meta info
    private GtObject metaInfo = null;
    private boolean read_only =false;
    private GwtDialog     dialog =null;
    
  
    // operation values, indexed by the position of the selected mode in the meta domain
    static int[] macros =new int[3]; 
    static {
	// The values follow domain positions: the first entry gives 1 and the third gives 3, so the
	// domain must have no more than three entries.
	macros[0] = 1;
	macros[1] = 2;
	macros[2] = 3;
    }
   
	

    public VolumeChgModeAction(String name,
			    String iconRootName,
			    NamedMenuLocation menuLocation,
			    ToolBarLocation toolBarLocation,
			    MenuLocation popupMenuLocation) {
	super(name,
	      iconRootName,
	      menuLocation,
	      toolBarLocation,
	    popupMenuLocation);
    }
    
    public void performAction(ActionEvent event) {
	GtObject instanceData = null;
	//get user selection
	node = getSelection();

	if (node != null) {

	    // The selected node must implement VolumeOperations, or this cast throws
	    // ClassCastException.
	    serverName = ((VolumeOperations)node).getServerName();
	    volumeName  =((VolumeOperations)node).getVolumeNameFromSelVolume();
	    volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
	    volumeMode = ((VolumeOperations)node).getVolumeModeFromSelVolume();
	    read_only = ((VolumeOperations)node).getVolumeReadOnlyFromSelVolume();

	    // No dialog opens when no volume is selected.
	    if(volumeName!=null) {
		setServiceProvider(node.getServiceProvider());	
		try {			   
    
		    metaInfo  = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_mode.gstchat");
       
		    instanceData = getDialogInstanceData();
		   
		    dialog = new GwtDialog(getServiceProvider(), (String) getValue(AbstractAction.NAME), false, null,
		     GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, this, 
		      metaInfo, instanceData);    
		    dialog.show();
		}
		catch (Exception e) {
		    GwtDialog.exceptionDialog( getServiceProvider(), e); 
		    e.printStackTrace();
		} 
	    }
	}	
    }

    
    //builds the instance data for the gt dialog
    private GtObject getDialogInstanceData() {

	GtObject instanceData = new GtObject();       
	
	instanceData.addAttr(new GtAttr("name", new GtValue(volumeName))); 
	// Read-only volumes whose mode is "recyc " start as Recyclable, other read-only volumes start
	// as Read Only, and volumes that are not read-only start as Appendable.
	if (read_only) {
	    if(volumeMode.equals("recyc ")) {
		instanceData.addAttr(new GtAttr("data", new GtValue("Recyclable"))); 
	    }
	    else {
		instanceData.addAttr(new GtAttr("data", new GtValue("Read Only"))); 
	    }
	}
	else  {
	    instanceData.addAttr(new GtAttr("data", new GtValue("Appendable")));   
	}
	
	return instanceData;
    }

    public void gtActionPerformed(GtActionEvent e) {

	if(e.getCommand().equals(GwtDialog.OK_BUTTON)) {
	    //get selected data from dialog
	    //one attribute named data
	    GtAttr sel_data = dialog.getPanel().getAttr("data", true);
	   
	    // getDialogIndex returns -1 when the chosen string is not in the meta domain, and then no
	    // request is sent.
	    int index = NetWorkerUtil.getDialogIndex(metaInfo, sel_data.getValueList().valueAt(0).getStringValue());
	    
	    if( index !=-1) {
		GtObject query = new GtObject();
		try {
		    query.addAttr(new GtAttr("server_name", new GtValue(serverName))); 
		    query.addAttr(new GtAttr("volume_id", new GtValue(volumeID))); 
		    query.addAttr(new GtAttr("operation", new GtValue(2))); 
		    // The chosen position picks the value from macros; for example, position 1 sends 2.
		    query.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));
		    getServiceProvider().sendMessage("networker/start_volume_operation", query,
						     "networker/start_volume_operation");
		    ((VolumeOperations)node).displayObject();
		    dialog =null;
		}
		catch (Exception exception) {
		    GwtDialog.exceptionDialog(getServiceProvider(),exception);
		    // Shows the error and then marks the OK event cancelled.
		    e.cancelEvent();
		}
	    } 
	} 
    }

  
}
