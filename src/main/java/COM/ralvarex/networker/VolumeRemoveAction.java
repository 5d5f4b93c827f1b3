/*
 * Removes a selected volume's index entries after a choice dialog and a yes/no confirmation.
 * performAction records the volume's server, name and ID, loads the dialog layout and opens the
 * dialog with this object as its listener. When OK is pressed, gtActionPerformed maps the chosen
 * entry through macros and asks for confirmation naming the volume and the scope. It then closes
 * the choice dialog and, on Yes, calls removeVolume once or twice before asking the node to
 * redisplay. removeVolume sends the fields set in performAction, so it relies on performAction
 * having run first.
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
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * The action class for remove selected volumes.
 */

public class VolumeRemoveAction extends BasicAction implements GtActionListener
{
    private NavigationNode  node                = null;
    private String          volumeName          = null;
    private String          serverName          = null;
    private boolean         fileIndex           = true;
    private byte[]          volumeID;
    private GtObject        metaInfo            = null;
    private boolean         read_only           = false;
    private GwtDialog       dialog              = null;

    static int macros[];

    static
    {
        // Index 0 of the dialog choice holds 7 and index 1 holds 6; the OK handler only tests
        // whether the entry is 7 to pick the wider removal.
        macros = new int[2];
        macros[0] = 7;
        macros[1] = 6;
    }


    public VolumeRemoveAction(String name,
                                  String iconRootName,
                                  NamedMenuLocation menuLocation,
                                  ToolBarLocation toolBarLocation,
                                  MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
    * The main method of the action; invoked when the action is performed. Bring
    * up the remove volume dialog, when an action is performed on a selected
    * volume.
    * @param e the corresponding ActionEvent
    */
    public void performAction(ActionEvent e)
    {
        GtObject instanceData = null;

        node = getSelection();
        if (node != null)
        {
            // The selection is cast to VolumeOperations, so the node must implement it.
            serverName = ((VolumeOperations)node).getServerName();
            volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume()
;
            volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();

            if (volumeName != null)
            {
                // Set before getMeta and the dialog are built, because both read the provider back
                // through getServiceProvider.
                setServiceProvider(node.getServiceProvider());
                try
                {
                    // Kept in a field so the OK handler can map the chosen string back to an index
                    // with the same metadata.
                    metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_remove.gstchat");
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
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
    * Sends a volume operation request for the selected volume.
    * @param oper the volume operation ID
    */
    public void removeVolume(int oper) throws Exception
    {
        // Builds one start_volume_operation request for the volume recorded by performAction, with
        // the caller's operation and a fixed float zero as operation_value; any send failure
        // propagates to the caller.
        GtObject query = new GtObject();

        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("volume_id", new GtValue(volumeID)));
        query.addAttr(new GtAttr("operation", new GtValue(oper)));
        query.addAttr(new GtAttr("operation_value", new GtValue((float)0.0)));

        getServiceProvider().sendMessage("networker/start_volume_operation", query, "networker/start_volume_operation");
    }


    /**
    * This method returns the information to be displayed in the remove
    * volume dialog.
    */
    private GtObject getDialogInstanceData()
    {
        GtObject instanceData = new GtObject();

        instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
        // The dialog always opens with the narrower File Index Entries Only choice preselected.
        instanceData.addAttr(new GtAttr("data", new GtValue("File Index Entries Only")));

        return instanceData;
    }


    /**
    * Handle dialog events. Bring up a confirmation dialog after "OK"
    * button is pressed.
    * @param e the corresponding dialog event
    */
    public void gtActionPerformed(GtActionEvent e)
    {
        if (e.getCommand().equals(GwtDialog.OK_BUTTON))
        {
            GtAttr sel_data = dialog.getPanel().getAttr("data", true);
            // The selected string is mapped to an index in metaInfo; that index selects from
            // macros, so it must be 0 or 1, and -1 does nothing.
            int index = NetWorkerUtil.getDialogIndex(metaInfo, sel_data.getValueList().valueAt(0).getStringValue());

            if (index != -1)
            {
                // Entry 7 (index 0) is described as File and Media Index Entries and entry 6
                // (index 1) as File Index Entries Only; these strings fill {0} and {1} of the
                // confirmation text.
                String location = ((macros[index] == 7) ? "File and Media Index Entries" : "File Index Entries Only");
                Object args[] = {volumeName, location};
                String response = GwtDialog.questionDialog(node.getServiceProvider(),
                        MessageFormat.format(I18N.JI18N("Are you sure you want to remove volume {0} \nfrom {1}?"), args));

                // The choice dialog is disposed before the answer is acted on, so answering No
                // ends the operation without another chance to choose.
                dialog.dispose();
                dialog = null;

                if (response.equals(GwtDialog.YES_BUTTON))
                {
                    try
                    {
                        // Operation 4 is always sent, and operation 5 follows only when index 0
                        // (entry 7) was chosen. For example, File and Media Index Entries sends
                        // two requests, 4 then 5, while File Index Entries Only sends just 4.
                        removeVolume(4);
                        if (macros[index] == 7)
                        {
                            removeVolume(5);
                        }
                    }
                    catch (Exception ex)
                    {
                        // If the first request fails, the exception skips the second one; the
                        // error is shown and the redisplay below still runs.
                        GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    }

                    ((VolumeOperations)node).displayObject();
                }
            }
        }
    }
}
