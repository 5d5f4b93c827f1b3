/*
 * Lets the user view and change the location text recorded for a selected volume. performAction
 * stores the server, volume name, ID and current location, loads the location dialog layout and
 * opens the dialog with this object as its listener. On OK, gtActionPerformed sends the entered
 * text in a start_volume_operation request and asks the node to redisplay. The OK handler reads
 * the server and ID fields set by performAction, so the two must run in that order.
 */
package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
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
 * The action class handling the "set volume location" feature for the volume.
 */

public class VolumeSetLocAction extends BasicAction implements GtActionListener
{
    private NavigationNode  node                = null;
    private String          volumeName          = null;
    private String          serverName          = null;
    private byte[]          volumeId;
    /**
     * Current location of the selected volume; may be null, in which case the dialog opens with no
     * data value.
     */
    private String          location            = null;
    private GtObject        metaInfo            = null;
    private GwtDialog       dialog              = null;

    public VolumeSetLocAction(String name,
                              String iconRootName,
                              NamedMenuLocation menuLocation,
                              ToolBarLocation toolBarLocation,
                              MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    /**
    * The main method of the action; invoked when the action is
    * performed. Bring up the set volume location dialog, when an
    * action is performed on a selected volume.
    * @param e the corresponding ActionEvent
    */
    public void performAction(ActionEvent e)
    {
        GtObject instanceData = null;

        node = getSelection();
        if (node != null)
        {
            serverName = ((VolumeOperations)node).getServerName();
            // Without a server name nothing else is read and no dialog opens; the other fields
            // keep any values from an earlier run.
            if ( serverName == null ) return;

            volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
            // The selection is cast to VolumeOperations for each read, so the node must implement
            // it.
            volumeId   = ((VolumeOperations)node).getVolumeIDFromSelVolume();
            location   = ((VolumeOperations)node).getVolumeLocFromSelVolume();

            if (volumeName != null)
            {
                // Set before getMeta and the dialog are built, because both read the provider back
                // through getServiceProvider.
                setServiceProvider(node.getServiceProvider());

                try
                {
                    metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_location.gstchat");
                    instanceData = getDialogInstanceData();
                    // This dialog passes a third button array, okrstcanModifiedButtons, where the
                    // recycle and remove dialogs pass null.
                    dialog = new GwtDialog(getServiceProvider(),
                                            (String)this.getValue("Name"),
                                            false,
                                            null,
                                            GwtDialog.okrstcanButtons,
                                            GwtDialog.okrstcanCloseButtons,
                                            GwtDialog.okrstcanModifiedButtons,
                                            GwtDialog.OK_BUTTON,
                                            this,
                                            metaInfo,
                                            instanceData);
                    dialog.show();
                }
                catch (Exception ex)
                {
                    // A failure while loading metadata or building the dialog is shown to the
                    // user, and no dialog opens.
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
    * This method returns the information to be displayed in the set
    * volume location dialog.
    */
    private GtObject getDialogInstanceData()
    {
        GtObject instanceData = new GtObject();

        instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));

        if (location != null)
        {
            instanceData.addAttr(new GtAttr("data", new GtValue(location)));
        }

        return instanceData;
    }

    /**
    * Handle dialog events. Set volume location upon receiving
    * "OK" button.
    * @param e the corresponding dialog event
    */
    public void gtActionPerformed(GtActionEvent e)
    {
        if (e.getCommand().equals(GwtDialog.OK_BUTTON))
        {
            // The entered location is read before the request is built; vl may be null or empty
            // when nothing was entered.
            GtAttr attr = dialog.getPanel().getAttr("data", true);
            GtValueList vl = attr.getValueList();
            GtObject query = new GtObject();

            try
            {
                query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
                query.addAttr(new GtAttr("volume_id", new GtValue(volumeId)));
                // Operation 1 with operation_value 0; the location text itself travels in a
                // separate location attribute.
                query.addAttr(new GtAttr("operation", new GtValue(1)));
                query.addAttr(new GtAttr("operation_value", new GtValue(0)));

                // The location attribute is created with type code 6 and added even when empty, so
                // a blank entry sends a location attribute with no value; when there are several
                // values, only the first is used.
                attr = new GtAttr("location", 6);
                if ((vl != null) && (vl.size() > 0))
                {
                    attr.addValue(new GtValue(vl.valueAt(0).getStringValue()));
                }
                query.addAttr(attr);

                getServiceProvider().sendMessage("networker/start_volume_operation", query, "networker/start_volume_operation");
                ((VolumeOperations)node).displayObject();
                // Cleared only after a successful send and the node redisplay.
                dialog = null;
            }
            catch (Exception ex)
            {
                // On failure the error is shown and the event cancelled, and the dialog field
                // keeps its reference.
                GwtDialog.exceptionDialog(getServiceProvider(), ex);
                e.cancelEvent();
            }
       }
    }
}
