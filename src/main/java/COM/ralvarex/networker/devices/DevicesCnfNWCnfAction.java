/*
 * Menu and toolbar action for a selected devices navigation node. When triggered, it records the
 * node, its server name and its service provider in fields, then shows a message dialog saying
 * configuration is not implemented.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

//====================================
// class : DevicesCnfNWCnfAction
//====================================
public class DevicesCnfNWCnfAction extends BasicAction {

    /**
     * Overwritten on each performAction call that has a selected node.
     */
    protected String                   serverName;
    protected GwtDialog                        operationDlg;
    protected DevicesNWNavigationNode          node;

    //====================================================
    // Constructor
    //====================================================

    public DevicesCnfNWCnfAction(String name, String iconRootName,
                                NamedMenuLocation menuLocation,
                                ToolBarLocation toolBarLocation,
                                MenuLocation popupMenuLocation){
        super(name, iconRootName,  menuLocation,toolBarLocation,  popupMenuLocation);
    }

    //====================================================
    // Action for the menu item
    //====================================================
    public void performAction(ActionEvent e){
        // The cast throws ClassCastException if the selection is any other type. A null selection
        // ends the action without a dialog.
        node = (DevicesNWNavigationNode) getSelection();
        if(node == null){
            return;
        }
        serverName = node.getServer();
        // The service provider is set before the message dialog is shown, and the dialog uses the
        // same provider.
        setServiceProvider(node.getServiceProvider());
        GwtDialog.messageDialog(node.getServiceProvider(), I18N.JI18N("Configuration not implemented!"));
    }
}
