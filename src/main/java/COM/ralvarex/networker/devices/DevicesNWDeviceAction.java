package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

/**
 * This class provides some common functionality for the device actions.
 *
 */
public class DevicesNWDeviceAction extends BasicAction
{
    /**
     * The name of the server we are going to perform an operation on.
     */
    protected String serverName;
    /**
     * The name of the device we are going to perform an operation on.
     */
    protected String deviceName;
    /**
     * The device results folder
     */
    protected DevicesNWDeviceFolder node;
    
    /**
     * Constructor
     * @param name         the name of the action to be performed
     * @param iconRootName the root name of the icon that will be put on a tool bar button
     *              this action, or null if there is no icon
     * @param menuLocation where this action should be placed on the menu, or null if it
     *               should not be put on the menu
     * @param toolBarLocation where this action should be placed on the toolbar, or null
     *               if it should not be put on a toolbar
     * @param popupMenuLocation where this action should be placed on the popup menu,
     *                          or null if it should not be put on the popup menu
     */
    public DevicesNWDeviceAction(String name, String iconRootName,
                                    NamedMenuLocation menuLocation,
                                    ToolBarLocation toolBarLocation,
                                    MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * @returns true if this action has an ellipsis
     */
    public boolean hasEllipsis()
    {
	// Only the action named "Label" reports an ellipsis.
	boolean retVal = false;
	if(getName().compareTo("Label") == 0){
	    retVal = true;
	}
	return retVal;
    }

    public void doOperation(long operation, long opValue, String volumeLabel, String volumePool)
         throws Exception
    {
        // Operation and value are narrowed to int for the request.
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("name", new GtValue(deviceName)));
        query.addAttr(new GtAttr("operation", new GtValue((int)operation)));
        query.addAttr(new GtAttr("operation_value", new GtValue((int)opValue)));
        // Label and pool are sent only when a label is given; the pool is then sent even if null.
        if(volumeLabel != null){
            query.addAttr(new GtAttr("volume_label", new GtValue(volumeLabel)));
            query.addAttr(new GtAttr("volume_pool", new GtValue(volumePool)));
        }
        
        getServiceProvider().sendMessage("networker/start_device_operation", query,
                                         "networker/start_device_operation");
    }
    
    public long getOperationCode(String operation)
    {
        // Mount 1, Unmount 2, Label 4, Eject/Withdraw 6; any other name gives 0.
        long code = 0;
        if(operation.equals("Mount")){code = 1;}
        else if(operation.equals("Unmount")){code = 2;}
	else if(operation.equals("Label")){code=4;}
	else if(operation.equals("Eject/Withdraw")){code=6;}
        return code;
    }

    public void performAction(ActionEvent e)
    {
        // The selection must be a DevicesNWDeviceFolder; a null selection does nothing.
        node = (DevicesNWDeviceFolder)getSelection();
        if(node == null) {
            return;
        }
        
        // These fields are set even for Label, which then returns without sending an operation.
        serverName = node.getServer();
        deviceName = node.getSelectedDeviceName();
        setServiceProvider(node.getServiceProvider());
	if(e.getActionCommand().equals("Label")){
	    return ;
	}
        try{
            doOperation(getOperationCode(e.getActionCommand()), 0, null, null); // Use the device default label template, and pool
        }
        catch (Exception ex) { 
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        } 
        finally {
	    // The details panel is redisplayed whether or not the operation failed; a redisplay error
	    // gets its own dialog.
	    try {
                node.getPanel().displayObject(node.getDetailsInstanceObject());
            }
            catch (Exception ex){
                GwtDialog.exceptionDialog(getServiceProvider(), ex);
            }
        }
    }

}
