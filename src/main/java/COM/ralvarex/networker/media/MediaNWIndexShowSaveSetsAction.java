/*
 * Opens a non-modal dialog listing the save-set summaries of the client selected on an index node,
 * shows details for the save set picked there, and can remove that save set's oldest cycle.
 * performAction sets serverName and clientName, loads the dialog meta, fetches the summaries and
 * builds the dialog with this object as listener. From then on gtActionPerformed routes the
 * dialog's events, and every server query reuses those two names. savesetsDialog is held until OK,
 * and OldestCycleRemoved tells the OK handler whether the node's own table must be reloaded.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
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
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

public class MediaNWIndexShowSaveSetsAction extends BasicAction implements GtActionListener {

    /**
     * The same localized string names the dialog button and is matched against event commands, so
     * both uses must share this constant.
     */
    public static final String REMOVE_OLDEST_BUTTON    = I18N.JI18N("Remove Oldest Cycle");

    private String clientName   = null;
    private String serverName   = null;
    private String savesetName = null;
    private GtObject metaInfo   = null;
    private GwtDialog savesetsDialog = null;
    /**
     * Set after a successful removal so that closing the dialog with OK redisplays the node's
     * index table; cleared once that is done.
     */
    private boolean OldestCycleRemoved = false;
    private boolean isSelected = false ;

    //-------------------------------------------------------------------------
    // Constructor

    public MediaNWIndexShowSaveSetsAction() {
        super("Show Save Sets", "i_tool_details_18", new NamedMenuLocation("Task",
            0L, 0L), new ToolBarLocation(130L, 10L),
            new MenuLocation(0L, 1L));
    }

    // Shown with an ellipsis, as the action opens a dialog
    public boolean hasEllipsis() {
        return true;
    }

    /**
     * Display the dialog for Saves Sets display for a client
     */
    public void performAction(ActionEvent event) {
        GtObject instanceData = null;

        NavigationNode node = getSelection();

        if (node != null) {
            serverName = MediaNWIndexNode.getServerName(node);
            clientName = MediaNWIndexNode.getClientNameFromSelClient(node);

            if (clientName != null) {
                // Must be set before getMeta and getSaveSetsData, which both use
                // getServiceProvider().
                setServiceProvider(node.getServiceProvider());
                try {
                    // get the meta
                    metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName,
                        "nw_index_savesets.gstchat");
                    // Null when the server returns no summaries; then no dialog opens.
                    instanceData = getSaveSetsData();
                    if (instanceData != null) {
                        // Only OK closes the dialog; Remove Oldest Cycle leaves it open so the
                        // refreshed list can be shown.
                        String dlgButtons[] = new String[2];
                        String dlgCloseButtons[] = new String[1];
                        dlgButtons[0] = REMOVE_OLDEST_BUTTON;
                        dlgButtons[1] = GwtDialog.OK_BUTTON;
                        dlgCloseButtons[0] = GwtDialog.OK_BUTTON;
                        savesetsDialog = new GwtDialog(getServiceProvider(),
                            I18N.JI18N("Index Save Sets"), // Localized title
                            false, // not modal
                            null, // message
                            dlgButtons, // dialog buttons
                            dlgCloseButtons, // dialog close buttons
                            null, // modified buttons
                            GwtDialog.OK_BUTTON, // default button
                            this, // listener
                            metaInfo, // meta object
                            instanceData, // instance object
                            null, // no actions
                            null, // no actions to disable
                            node.getPreferencesKey() // preferencesKey
                            );
                        savesetsDialog.show();
                        // Enabled once a save set is selected
                        ((GwtDialog) savesetsDialog).setButtonEnabled(REMOVE_OLDEST_BUTTON,
                            false);
                    }
                } catch (Exception e) {
                    // A failure loading the meta or the summaries is reported and no dialog is
                    // shown.
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
            }
        }
    } // performAction()

    public void gtActionPerformed(GtActionEvent e) {

        String cmd = e.getCommand();
        Debug.println(3, "cmd " + cmd);

        // A table in the dialog signing on is passed to the selected node, so the node's
        // column-chooser action works on this table.
        if (e.getCommand().equals("info_signed_on")) {
            if (e.getSource() instanceof TableGtAttrDisplay) {
                NavigationNode node = getSelection();
                node.tableSignedOn((TableGtAttrDisplay) (e.getSource()));
            }
            return;
        } else if (cmd.equals("selectionChanged") && e.getName().equals("data")) {
            GtAttr sel_data = savesetsDialog.getPanel().getAttr("data", true);
            try {
                if (sel_data != null) {
                    GtValueList vlst = sel_data.getValueList();
                    GtValue val = vlst.valueAt(0);
                    GtAttrList attributes = val.getAttrListValue();
                    GtAttr attr = attributes.getAttr("saveset_name");
                    if (attr != null) {
                        String saveset = attr.getValueList().valueAt(0).getStringValue();
                        //Display details now wrt selected saveset
                        GtAttr savesetAttr = new GtAttr();
                        savesetAttr.setSimple("saveset_name", saveset);
                        savesetsDialog.getPanel().setAttr("saveset_name", savesetAttr);

                        //Set details for the selected saveset
                        GtObject savesetObj = getSaveSetDetailsData(saveset);
                        // With no details from the server, the details pane keeps what it showed
                        // before.
                        if (savesetObj != null) {
                            savesetsDialog.getPanel().setAttr("details",
                                savesetObj.getAttrList().getAttr("details"));
                        }
                    }
                }
            } catch (Exception exp) {
                // The catch does not return, so the button state below is still updated after an
                // error.
                GwtDialog.exceptionDialog(null, exp);
            }
            //enable the Remove Oldest Cycle button only if a row is selected
            TableGtAttrDisplay table = (TableGtAttrDisplay) e.getSource();
            // Deselecting every row gives a count of 0 and disables the button again.
            boolean enabled = table.getSelectedRowCount() != 0;
            savesetsDialog.setButtonEnabled(REMOVE_OLDEST_BUTTON, enabled);
        } else if (e.getName().equals("details")) {
            // Any event named "details" that is not a selection change of "data" clears the
            // details table's selection, so rows there stay unselected.
            TableGtAttrDisplay table = (TableGtAttrDisplay) e.getSource();
            table.clearSelection();
        } else if (cmd.equals(GwtDialog.OK_BUTTON)) {

            // The dialog reference is dropped on close; a later performAction builds a new one.
            savesetsDialog = null;
            NavigationNode node = getSelection();
            // displayObject queries the indexes from the server again, so counts changed by the
            // removal appear.
            if (OldestCycleRemoved) {
                if (node != null) {
                    ((MediaNWIndexNode) node).displayObject();
                }
                OldestCycleRemoved = false;
            }
            // Restore the node's table selection
            if (node != null) ((MediaNWIndexNode) node).refreshTableSelection();

        } else if ((e.getSource() instanceof ButtonGtOrnamentDisplay)
            && (e.getCommand().equals(REMOVE_OLDEST_BUTTON))) {
            showRemoveOldestCycleDialog();
        }
    }

    /**
     * Sends server and client to the summaries query and collects the returned rows under "data",
     * the attribute the dialog's table and selection handling read. The client name is added as
     * "name". Returns null when the server sends back nothing.
     */
    public GtObject getSaveSetsData() throws Exception {
        GtObject instanceData = null;

        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("client_name", new GtValue(clientName)));

        GtObjectList res = this.getServiceProvider().sendMessage(
            "networker/get_saveset_summaries", query,
            "networker/get_saveset_summaries");
        if (res != null && res.size() > 0) {
            instanceData = Util.convertGtObjectListToGtObject(res, "data");
            if (instanceData != null) {
                instanceData.addAttr(new GtAttr("name", new GtValue(clientName)));
            }
        }
        return instanceData;
    }

    /**
     * Queries the server for one save set of the current client and returns the rows under
     * "details", which the selection handler copies into the panel.
     */
    private GtObject getSaveSetDetailsData(String savesetName) throws Exception {
        GtObject data = null;
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
        query.addAttr(new GtAttr("saveset_name", new GtValue(savesetName)));
        GtObjectList res = this.getServiceProvider().sendMessage(
            "networker/get_savesets_by_client", query,
            "networker/get_savesets_by_client");
        if (res != null && res.size() > 0) {
            data = Util.convertGtObjectListToGtObject(res, "details");
        }
        return data;
    }

    // ////////////////////Remove Oldest cycle for the selected saveset ///////////////////////

    public void showRemoveOldestCycleDialog() {
        GtObject instanceData = null;
        // Null when no row of "data" is selected, and then nothing happens; the button is normally
        // disabled in that state.
        savesetName = getCurrentSaveSet();
        if (savesetName != null) {
            Object[] arguments = new Object[] { savesetName };
            if (
                GwtDialog.questionDialog(
                    getServiceProvider(),
                    MessageFormat.format(
                        I18N.JI18N("Are you sure you want to remove oldest cycle for saveset {0}?"),
                        arguments)
                    ).equals(GwtDialog.YES_BUTTON)) {
                GtObject obj = null;
                try {
                    removeOldestCycle(savesetName);
                    //To make sure it get refreshed
                    OldestCycleRemoved = true;
                    obj = getSaveSetsData();
                    // The dialog is redisplayed with the fresh summaries, keyed by "saveset_name".
                    savesetsDialog.getPanel().displayObject(obj, "data", "saveset_name");
                } catch (Exception e) {
                    GwtDialog.exceptionDialog(this.getServiceProvider(), e);
                }
            }
        }
    }

    // Get the selected saveset to display the details
    public String getCurrentSaveSet() {
        String savesetName = null;
        // Passing true returns the selected rows only, so valueAt(0) is the first selected row.
        GtAttr attr = savesetsDialog.getPanel().getAttr("data", true);

        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("saveset_name");
            if (found != null) {
                savesetName = found.getStringValue();
            }
        }
        return savesetName;
    }

    /**
     * Sends the removal request for one save set of the current client and does not read the
     * reply; failures reach showRemoveOldestCycleDialog as exceptions.
     */
    public void removeOldestCycle(String savesetName) throws Exception {

        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
        // Operation 3: remove oldest cycle
        query.addAttr(new GtAttr("operation", new GtValue(3)));
        query.addAttr(new GtAttr("saveset_name", new GtValue(savesetName)));
        getServiceProvider().sendMessage("networker/start_index_operation", query,
            "networker/start_index_operation");

    }

}
