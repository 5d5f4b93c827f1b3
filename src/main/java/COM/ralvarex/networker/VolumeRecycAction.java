/*
 * Lets the user switch a selected volume's recycle mode between Manual and Auto through a dialog,
 * then sends the chosen mode to the server. performAction copies the selected volume's server,
 * name, ID and recycle flag into fields, loads the dialog layout from the server and opens the
 * dialog with this object as its listener. gtActionPerformed later reads those same fields when OK
 * is pressed. performAction must therefore run before any dialog event arrives, and each run
 * overwrites the state left by the previous one.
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

/**
 * The action class for changing the recycle mode for the volume.
 */

public class VolumeRecycAction extends BasicAction implements GtActionListener
{
    /**
     * Selected node, kept so the OK handler can ask the same volume view to redisplay after
     * sending the change.
     */
    private NavigationNode  node                = null;
    private String          volumeName          = null;
    private String          serverName          = null;
    private byte[]          volumeID;
    private GtObject        metaInfo            = null;
    /**
     * True when the selected volume is in manual recycle mode; decides which choice the dialog
     * preselects.
     */
    private boolean         recycMan            = false;
    private GwtDialog       dialog              = null;

    /**
     * Maps the index of the chosen dialog entry to the operation_value sent to the server: index 0
     * sends 4 and index 1 sends 5.
     */
    static int macros[];

    static
    {
        macros = new int[2];
        macros[0] = 4;
        macros[1] = 5;
    }


    public VolumeRecycAction(String name,
                             String iconRootName,
                             NamedMenuLocation menuLocation,
                             ToolBarLocation toolBarLocation,
                             MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
    * The main method of the action; invoked when the action is performed. Bring
    * up the change recycle mode dialog, when an action is performed on a selected
    * volume.
    * @param e the corresponding ActionEvent
    */
    public void performAction(ActionEvent e)
    {
        GtObject instanceData = null;
        node = getSelection();
        if (node != null)
        {
            // The selection is cast to VolumeOperations, so any node this action acts on must
            // implement it or a ClassCastException is thrown.
            serverName = ((VolumeOperations)node).getServerName();
            volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
            volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
            recycMan = ((VolumeOperations)node).getVolumeRecycFromSelVolume();

            if (volumeName != null)
            {
                // Set before getMeta and the dialog are built, because both obtain the provider
                // through getServiceProvider.
                setServiceProvider(node.getServiceProvider());

                try
                {
                    // Kept in a field because the OK handler needs the same metadata to turn the
                    // chosen string back into an index.
                    metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_recycling.gstchat");
                    instanceData = getDialogInstanceData();
                    dialog = new GwtDialog(getServiceProvider(),
                                            (String)this.getValue("Name"),
                                            false,
                                            null,
                                            GwtDialog.okcanButtons,
                                            GwtDialog.okcanCloseButtons,
                                            null,
                                            GwtDialog.OK_BUTTON,
                                            this,
                                            metaInfo,
                                            instanceData);
                    dialog.show();
                }
                catch (Exception ex)
                {
                    // Any failure while loading metadata or building the dialog is reported to the
                    // user, and no dialog is shown.
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
    * This method returns the information to be displayed in the change
    * recycle mode dialog.
    */
    private GtObject getDialogInstanceData()
    {
        GtObject instanceData = new GtObject();

        instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
        // Preselects the current mode: a manual volume shows Manual, any other shows Auto.
        if (recycMan)
        {
            instanceData.addAttr(new GtAttr("data", new GtValue("Manual")));
        }
        else
        {
            instanceData.addAttr(new GtAttr("data", new GtValue("Auto")));
        }

        return instanceData;
    }


    /**
    * Handle dialog events.
    * @param e the corresponding dialog event
    */
    public void gtActionPerformed(GtActionEvent e)
    {
        if (e.getCommand().equals(GwtDialog.OK_BUTTON))
        {
            GtAttr sel_data = dialog.getPanel().getAttr("data", true);
            // The first value of the selected data attribute is looked up in metaInfo. The
            // resulting index selects from macros, so it must be 0 or 1 for a request to go out;
            // -1 sends nothing.
            int index = NetWorkerUtil.getDialogIndex(metaInfo, sel_data.getValueList().valueAt(0).getStringValue());

            if (index != -1)
            {
                GtObject query = new GtObject();

                try
                {
                    query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
                    query.addAttr(new GtAttr("volume_id", new GtValue(volumeID)));
                    // The request always carries operation 3; only operation_value changes with
                    // the choice.
                    query.addAttr(new GtAttr("operation", new GtValue(3)));
                    query.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));

                    getServiceProvider().sendMessage("networker/start_volume_operation", query, "networker/start_volume_operation");
                    ((VolumeOperations)node).displayObject();
                    // Cleared only after a successful send and the node redisplay; on failure the
                    // field keeps referring to the open dialog.
                    dialog = null;
                }
                catch (Exception ex)
                {
                    // A failure while building or sending the request is shown to the user, and
                    // the event is cancelled.
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    e.cancelEvent();
                }
            }
        }
    }
}
