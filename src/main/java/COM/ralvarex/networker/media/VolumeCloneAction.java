/*
 * Clones the volumes selected in a media tree node to a pool the user picks, following the same
 * steps as the save-set clone action. performAction stores the node, its server name and its
 * selected volumes. It then loads the dialog metadata, fills clone_pool from the server and opens
 * a dialog that reports its buttons to gtActionPerformed. Unlike the save-set action, the request
 * carries only the volumes' volume_id values, and only an explicit Yes sends it. After Cancel, or
 * after an OK that did not fail, node.displayObject() is called.
 */
package COM.ralvarex.networker.media;

import javax.swing.Action;

public class VolumeCloneAction extends
    COM.ralvarex.gwt.api.BasicAction implements COM.ralvarex.gwt.gtpanel.GtActionListener {

    /**
     * These fields are set by performAction and used later by getDialogInstanceData, getVolumeIDs
     * and gtActionPerformed.
     */
    private MediaNWVolumeNode node = null;
    private String serverName = null;
    private COM.ralvarex.gst.GtValueList volumes;
    private COM.ralvarex.gst.GtAttrList volumeList;
    private COM.ralvarex.gst.GtObject metaInfo = null;
    private COM.ralvarex.gwt.api.GwtDialog dialog = null;

    public VolumeCloneAction(String name,
                             String iconRootName,
                             COM.ralvarex.gwt.api.NamedMenuLocation namedMenuLocation,
                             COM.ralvarex.gwt.api.ToolBarLocation toolBarLocation,
                             COM.ralvarex.gwt.api.MenuLocation popupMenuLocation) {
        super(name, iconRootName, namedMenuLocation, toolBarLocation, popupMenuLocation);
    }

    public void performAction(java.awt.event.ActionEvent e){
        COM.ralvarex.gst.GtObject instanceData = null;
        String volumeName = null;
        String mediaPool = null;
        COM.ralvarex.gst.GtValue found = null;

        node = (COM.ralvarex.networker.media.MediaNWVolumeNode)this.getSelection();

        // With no selection, or when the node returns no volumes, no dialog opens.
        if (node != null) {
            serverName = node.getServerName();
            volumes = node.getSelectedVolumes();
            if (volumes != null) {
                setServiceProvider(node.getServiceProvider());
                try {
                    // The dialog metadata is loaded for this server, and its clone_pool attribute
                    // is then updated with the clone pool domain fetched from that server.
                    metaInfo = COM.ralvarex.networker.NetWorkerUtil.getMeta(getServiceProvider(),
                        serverName, "nw_media_clone_volmue.gstchat");
                    COM.ralvarex.networker.NetWorkerUtil.updateMetaForAttribute(metaInfo,
                        "clone_pool",
                        COM.ralvarex.networker.NetWorkerUtil.getClonePoolDomain(getServiceProvider(), serverName));
                    instanceData = getDialogInstanceData();
                    dialog = new COM.ralvarex.gwt.api.GwtDialog(getServiceProvider(), (String) this.getValue(Action.NAME),
                        false, null, COM.ralvarex.gwt.api.GwtDialog.okcanButtons,
                        COM.ralvarex.gwt.api.GwtDialog.okcanCloseButtons, null,
                        COM.ralvarex.gwt.api.GwtDialog.OK_BUTTON, this, metaInfo, instanceData);
                    dialog.show();
                } catch (Exception exception) {
                    COM.ralvarex.gwt.api.GwtDialog.exceptionDialog(getServiceProvider(), exception);
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Wraps the selected volumes in one data attribute for the dialog. First it removes in place
     * seven display attributes (read_only, percent_used_as_float, used_num, retention, barcode,
     * pool_type, mode) from each entry, skipping any that are absent. volume_id is kept, which
     * getVolumeIDs needs.
     */
    private COM.ralvarex.gst.GtObject getDialogInstanceData() {
        COM.ralvarex.gst.GtObject instanceData = new COM.ralvarex.gst.GtObject();
        COM.ralvarex.gst.GtAttr data = new COM.ralvarex.gst.GtAttr("data");
        COM.ralvarex.gst.GtAttrList attrList = null;
        COM.ralvarex.gst.GtAttr attr = null;

        for(int index = 0; index < volumes.size(); index++) {
            attrList = volumes.valueAt(index).getAttrListValue();
            attr = attrList.getAttr("read_only");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("percent_used_as_float");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("used_num");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("retention");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("barcode");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("pool_type");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("mode");
            if (attr != null) {
                attrList.removeElement(attr);
            }
        }
        data.addValueList(volumes);
        instanceData.addAttr(data);

        return instanceData;
    }

    /**
     * Collects each volume's single volume_id value into a new list and skips entries without one.
     * For example, three selected volumes, one lacking volume_id, give a list of two IDs.
     */
    private COM.ralvarex.gst.GtValueList getVolumeIDs() {
        COM.ralvarex.gst.GtValueList volIDs = new COM.ralvarex.gst.GtValueList();
        COM.ralvarex.gst.GtValue found = null;

        for(int index = 0; index < volumes.size(); index++) {
            found = volumes.valueAt(index).getAttrListValue().getSingleValueForAttr("volume_id");
            if (found != null) {
                volIDs.addValue(found);
            }
        }

        return volIDs;
    }

    /**
     * Cancel calls displayObject and drops the dialog. OK reads the first clone_pool value and
     * returns without asking when it has no string value.
     */
    public void gtActionPerformed(final COM.ralvarex.gwt.gtpanel.GtActionEvent e) {
        COM.ralvarex.gst.GtAttr pool_data = null;
        String pool = null;
        if (e.getCommand().equals(COM.ralvarex.gwt.api.GwtDialog.CANCEL_BUTTON)) {
            node.displayObject();
            dialog = null;
        } else if (e.getCommand().equals(COM.ralvarex.gwt.api.GwtDialog.OK_BUTTON)) {
            pool_data = dialog.getPanel().getAttr("clone_pool", true);
            pool = pool_data.getValueList().valueAt(0).getStringValue();
            if (pool == null) {
                return;
            }

            Object[] arguments = { pool };

            // The request is sent only on a Yes answer. No or any other answer falls through to
            // displayObject and clears the dialog without sending.
            if(COM.ralvarex.gwt.api.GwtDialog.questionDialog(node.getServiceProvider(),
                java.text.MessageFormat.format(COM.ralvarex.util.I18N.JI18N(
                    "Would you like to clone selected volume(s) to the media pool: {0} ?"), arguments)
                    ).equals(COM.ralvarex.gwt.api.GwtDialog.YES_BUTTON)) {
                try {
                    // The request holds server_name, the list from getVolumeIDs under volume_id,
                    // and the chosen pool under volume_pool.
                    COM.ralvarex.gst.GtObject query = new COM.ralvarex.gst.GtObject();
                    query.addAttr(new COM.ralvarex.gst.GtAttr("server_name",
                        new COM.ralvarex.gst.GtValue(serverName)));
                    COM.ralvarex.gst.GtAttr volIDs = new COM.ralvarex.gst.GtAttr("volume_id");
                    volIDs.addValueList(getVolumeIDs());
                    query.addAttr(volIDs);
                    query.addAttr(new COM.ralvarex.gst.GtAttr("volume_pool",
                                                        new COM.ralvarex.gst.GtValue(pool)));
                    getServiceProvider().sendMessage("networker/start_volume_clone",
                        query, "networker/start_volume_clone");
                } catch (Exception exception) {
                    // On a send failure the event is cancelled, and the method returns before
                    // displayObject runs or the dialog reference is cleared.
                    COM.ralvarex.gwt.api.GwtDialog.exceptionDialog(getServiceProvider(), exception);
                    e.cancelEvent();
                    return;
                }
            }
            // Runs whether or not the clone was confirmed.
            node.displayObject();
            dialog = null;
        }
    }
}
