/*
 * Shows the save sets stored on a selected volume in a table dialog and lets the user mark a
 * selected save set Suspect or Normal. performAction queries the server for the volume's save sets
 * and, if any exist, opens the save sets dialog with Change Status and OK buttons.
 * gtActionPerformed enables Change Status only while a table row is selected, and the button opens
 * a second dialog through showChangeSSDialog, which reads the selected row via getCurrentSaveSet.
 * That second dialog reports to the inner ChangeSSDialogListener, which sends the status change
 * and reloads the table. Fields on this object carry the volume, the chosen save set and both
 * dialogs between these steps.
 */
package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * This action class displays the save sets information on the selected volume.
 */

public class VolumeShowSaveSetsAction extends BasicAction implements GtActionListener
{
    // Dialog buttons
    public static final String CHANGE_STATUS_BUTTON = I18N.JI18N("Change Status");

    // Node for holding on to volume data
    private NavigationNode  node                = null;

    private String          volumeName          = null;
    private String          serverName          = null;
    /**
     * Set from the selected volume in performAction, then overwritten by getCurrentSaveSet with
     * the selected save set's status string.
     */
    private String          volumeMode          = null;
    private byte[]          volumeID;

    // for the volume save sets dialog
    private GtObject        metaInfo            = null;
    /**
     * Kept so the selection handler can toggle its Change Status button and getCurrentSaveSet can
     * read the selected row.
     */
    private GwtDialog       savesetsDialog      = null;

    // for the change save set status dialog
    private byte[]          savesetId;
    /**
     * savesetName and savesetId are both filled by getCurrentSaveSet; the ID keeps its previous
     * value if the selected row has none.
     */
    private String          savesetName         = null;
    private GwtDialog       changeSSDialog      = null;
    /**
     * Layout metadata of the status dialog; the inner listener uses it to map the chosen string
     * back to an index.
     */
    private GtObject        changeSSmetaInfo    = null;

    // save set status
    private boolean         susp                = false;

    /**
     * Filled anew each time showChangeSSDialog runs: index 0 holds 8 and index 1 holds 9, sent as
     * operation_value for the chosen status.
     */
    private int []          macros;

    public VolumeShowSaveSetsAction(String name,
                              String iconRootName,
                              NamedMenuLocation menuLocation,
                              ToolBarLocation toolBarLocation,
                              MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    /**
    * The main method of the action; invoked when an operation is
    * performed. Display the save sets information on the selected volume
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
            volumeName = ((VolumeOperations)node).getVolumeNameFromSelVolume();
            volumeID = ((VolumeOperations)node).getVolumeIDFromSelVolume();
            volumeMode = ((VolumeOperations)node).getVolumeModeFromSelVolume();

            if (volumeName != null)
            {
                // Set before getMeta and getSaveSetsData, because both read the provider back
                // through getServiceProvider.
                setServiceProvider(node.getServiceProvider());

                try
                {
                    metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_savesets.gstchat");
                    instanceData = getSaveSetsData();
                    // No dialog opens when the server returns no save sets for the volume, and the
                    // user gets no message.
                    if (instanceData != null)
                    {
                        // Change Status is an extra button next to OK; only OK is listed as a
                        // closing button.
                        String dlgButtons[] = new String[2];
                        String dlgCloseButtons[] = new String[1];
                        dlgButtons[0] = CHANGE_STATUS_BUTTON;
                        dlgButtons[1] = GwtDialog.OK_BUTTON;
                        dlgCloseButtons[0] = GwtDialog.OK_BUTTON;

                        savesetsDialog = new GwtDialog(node.getServiceProvider(),
                                                       I18N.JI18N("Volume Save Sets"),
                                                       false,
                                                       null,
                                                       dlgButtons,
                                                       dlgCloseButtons,
                                                       null,
                                                       GwtDialog.OK_BUTTON,
                                                       this,
                                                       metaInfo,
                                                       instanceData,
                                                       null,
                                                       null,
                                                       node.getPreferencesKey());

                        savesetsDialog.show();
                        // Disabled right after showing because no row is selected yet; a
                        // selectionChanged event from the table enables it again.
                        savesetsDialog.setButtonEnabled(CHANGE_STATUS_BUTTON, false);
                    }
                }
                catch (Exception ex)
                {
                    // A failure in the query, metadata load or dialog build is shown to the user.
                    GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
                }
            }
        }
    }

    /**
    * Handle dialog events.
    * @param e the corresponding dialog event
    */
    public void gtActionPerformed(GtActionEvent e)
    {
        // Only the table attribute named data drives the button: one or more selected rows enable
        // Change Status, zero rows disable it.
        if ( e.getName().equals( "data" ) && e.getCommand().equals( "selectionChanged" ))
        {
            // Enable/disable change save set status button if a saveset is/is not selected
            TableGtAttrDisplay table = (TableGtAttrDisplay)e.getSource();
            boolean enabled = table.getSelectedRowCount() != 0;

            savesetsDialog.setButtonEnabled(CHANGE_STATUS_BUTTON, enabled);
        }
        else if (e.getSource() instanceof ButtonGtOrnamentDisplay)
        {
            // Button presses from the save sets dialog arrive here; Change Status opens the status
            // dialog, OK asks the node to refresh its table selection.
            if (e.getCommand().equals(CHANGE_STATUS_BUTTON))
            {
                showChangeSSDialog();
            }
            else if (e.getCommand().equals(GwtDialog.OK_BUTTON))
            {
                ((VolumeOperations)node).refreshTableSelection();
            }
        }
        else if (e.getCommand().equals("info_signed_on") && (e.getSource() instanceof TableGtAttrDisplay))
        {
            // When a table announces info_signed_on, the table is handed to the node.
            node.tableSignedOn((TableGtAttrDisplay)e.getSource());
        }
    }

    /**
     * Looks up save sets by server name and volume name, not by ID, and wraps the returned list
     * into one object under the data attribute, adding the volume name as name. Returns null when
     * the reply is null or empty; send errors propagate to the caller.
     */
    private GtObject getSaveSetsData() throws Exception
    {
        GtObject instanceData = null;
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("name", new GtValue(volumeName)));

        GtObjectList res = getServiceProvider().sendMessage("networker/get_savesets_by_volume", query, "networker/get_savesets_by_volume");
        if ((res != null) && (res.size() > 0))
        {
            instanceData = Util.convertGtObjectListToGtObject(res, "data");
            instanceData.addAttr(new GtAttr("name", new GtValue(volumeName)));
        }

        return instanceData;
    }

    /**
    * Display the status of selected save set in the change save set
    * status info dialog.
    */
    public void showChangeSSDialog()
    {
        GtObject instanceData = null;
        // Set on each call before anything else, so the inner listener sees both entries whenever
        // a status dialog has been opened.
        macros = new int[2];
        macros[0] = 8;
        macros[1] = 9;

        // Reset so that a selected row without a status field defaults to Normal.
        susp = false;
        savesetName = getCurrentSaveSet();
        // No dialog opens when the selected row has no saveset_name or the data attribute is
        // missing.
        if (savesetName == null) return;
        try
        {
            changeSSmetaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_vol_savesets_status.gstchat");
            instanceData = getDialogInstanceData();
            // A separate listener keeps the status dialog's OK apart from the save sets dialog's
            // own OK handling in gtActionPerformed.
            ChangeSSDialogListener listener= new ChangeSSDialogListener();
            changeSSDialog = new GwtDialog(getServiceProvider(),
                                           I18N.JI18N("Change Save Set Status"),
                                           false,
                                           null,
                                           GwtDialog.okcanButtons,
                                           GwtDialog.okcanCloseButtons,
                                           null,
                                           GwtDialog.OK_BUTTON,
                                           listener,
                                           changeSSmetaInfo,
                                           instanceData);
            changeSSDialog.show();
        }
        catch (Exception ex)
        {
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
            ex.printStackTrace();
        }

    }

    /**
    * Get the selected save set information, so it can be displayed in
    * the change save set status info dialog.
    */
    public String getCurrentSaveSet()
    {
        String savesetName = null;
        GtAttrList al;
        GtValue found;
        // Treats the first value of the data attribute as the chosen row's attribute list, so it
        // assumes that value exists whenever the attribute does.
        GtAttr attr = savesetsDialog.getPanel().getAttr("data", true);
        if (attr != null)
        {
            al = attr.getValueList().valueAt(0).getAttrListValue();
            found = al.getSingleValueForAttr("saveset_name");
            if (found != null)
            {
                savesetName = found.getStringValue();
            }
            found = al.getSingleValueForAttr("saveset_id");
            if (found != null)
            {
                savesetId = found.getOpaqueValue();
            }
            found = al.getSingleValueForAttr("status");
            if (found != null)
            {
                volumeMode = found.getStringValue();
                // Only the ending is checked: any status text ending in susp sets susp, anything
                // else clears it, and getDialogInstanceData then preselects Suspect or Normal to
                // match.
                if (volumeMode.endsWith("susp"))
                {
                    susp = true;
                }
                else
                {
                    susp = false;
                }

            }
        }
        return savesetName;
    }

    private GtObject getDialogInstanceData()
    {
        GtObject instanceData = new GtObject();

        instanceData.addAttr(new GtAttr("name", new GtValue(savesetName)));
        if (susp)
        {
            instanceData.addAttr(new GtAttr("data", new GtValue("Suspect")));
        }
        else
        {
            instanceData.addAttr(new GtAttr("data", new GtValue("Normal")));
        }

        return instanceData;
    }

    /**
    * The private inner listener class handling the "OK" button for
    * the change save set status info dialog.  If "OK" is pressed, this
    * listener class sends the request to change save set status.
    */
    private class ChangeSSDialogListener implements GtActionListener
    {
        /**
         * Sends the chosen status for the save set read by getCurrentSaveSet and then reloads the
         * save sets table; only the OK command is acted on.
         */
        public void gtActionPerformed(GtActionEvent e)
        {
            int index = -1;
            if (e.getCommand().equals(GwtDialog.OK_BUTTON))
            {
                GtAttr sel_data = changeSSDialog.getPanel().getAttr("data", true);
                // The chosen string is mapped to an index in changeSSmetaInfo; that index selects
                // from macros, so it must be 0 or 1, giving 8 or 9, and -1 sends nothing.
                index = NetWorkerUtil.getDialogIndex(changeSSmetaInfo, sel_data.getValueList().valueAt(0).getStringValue());

                if (index != -1)
                {
                    try
                    {
                        GtObject query = new GtObject();
                        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
                        // The volume ID from performAction and the save set ID from
                        // getCurrentSaveSet identify the save set, while operation 6 with value 8
                        // or 9 carries the chosen status.
                        query.addAttr(new GtAttr("volume_id", new GtValue(VolumeShowSaveSetsAction.this.volumeID)));
                        query.addAttr(new GtAttr("saveset_id", new GtValue(VolumeShowSaveSetsAction.this.savesetId)));
                        query.addAttr(new GtAttr("operation", new GtValue(6)));
                        query.addAttr(new GtAttr("operation_value", new GtValue(macros[index])));
                        getServiceProvider().sendMessage("networker/start_volume_operation", query, "networker/start_volume_operation");

                        // After the send, the save sets are queried again and redisplayed in the
                        // table, with rows matched by saveset_id. If the reload fails, the catch
                        // below reports it even though the change was already sent.
                        savesetsDialog.getPanel().displayObject(getSaveSetsData(), "data", "saveset_id");
                        changeSSDialog = null;
                    }
                    catch (Exception ex)
                    {
                        GwtDialog.exceptionDialog(getServiceProvider(), ex);
                        // On failure the error is shown and the event cancelled; changeSSDialog is
                        // only cleared after a successful send and reload.
                        e.cancelEvent();
                    }
                }
            }
        }
    }
}
