/*
 * Clones the save sets selected in a media tree node to a pool the user picks. performAction
 * stores the node, its server name and its selected save sets in fields. It then loads the clone
 * dialog's metadata, fills the clone_pool choice from the server and opens a dialog with this
 * object as its listener. gtActionPerformed receives that dialog's buttons and reads those fields,
 * so it depends on performAction having run first. On OK and confirmation it sends a
 * start_saveset_clone message with the server name, the save sets and the chosen pool.
 */
package COM.ralvarex.networker.media;

import javax.swing.Action;

public class SaveSetCloneAction extends
    COM.ralvarex.gwt.api.BasicAction implements COM.ralvarex.gwt.gtpanel.GtActionListener {

    /**
     * These fields are set by performAction and read back in gtActionPerformed when the dialog's
     * buttons fire.
     */
    private MediaNWSaveSetNode node = null;
    private String serverName = null;
    private COM.ralvarex.gst.GtValueList savesets;
    private COM.ralvarex.gst.GtObject metaInfo = null;
    private COM.ralvarex.gwt.api.GwtDialog dialog = null;

    public SaveSetCloneAction(String name,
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

        node = (COM.ralvarex.networker.media.MediaNWSaveSetNode)this.getSelection();

        // With no selection, or when the node returns no save sets, the method ends without
        // opening a dialog.
        if (node != null) {
            serverName = node.getServerName();
            savesets = node.getSelectedSaveSets();
            if (savesets != null) {
                setServiceProvider(node.getServiceProvider());
                try {
                    // The dialog metadata is loaded for this server, and its clone_pool attribute
                    // is then updated with the clone pool domain fetched from the same server.
                    metaInfo = COM.ralvarex.networker.NetWorkerUtil.getMeta(getServiceProvider(),
                        serverName, "nw_media_clone_saveset.gstchat");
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
     * Builds the dialog's instance data as one data attribute whose value list is the selected
     * save sets. Ten attributes (size, volume_id, files, count, name, volume_pool, status, level,
     * size_string, object_type) are removed in place from each entry's attribute list, and any
     * that are absent are skipped. The same trimmed entries are later sent in the clone request.
     */
    private COM.ralvarex.gst.GtObject getDialogInstanceData() {
        COM.ralvarex.gst.GtObject instanceData = new COM.ralvarex.gst.GtObject();
        COM.ralvarex.gst.GtAttr data = new COM.ralvarex.gst.GtAttr("data");
        COM.ralvarex.gst.GtAttrList attrList = null;
        COM.ralvarex.gst.GtAttr attr = null;

        for(int index = 0; index < savesets.size(); index++) {
            attrList = savesets.valueAt(index).getAttrListValue();
            attr = attrList.getAttr("size");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("volume_id");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("files");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("count");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("name");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("volume_pool");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("status");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("level");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("size_string");
            if (attr != null) {
                attrList.removeElement(attr);
            }
            attr = attrList.getAttr("object_type");
            if (attr != null) {
                attrList.removeElement(attr);
            }
        }
        data.addValueList(savesets);
        instanceData.addAttr(data);

        return instanceData;
    }

    /**
     * Cancel only drops the dialog reference. OK reads the first value of clone_pool and returns
     * without asking or sending when it has no string value.
     */
    public void gtActionPerformed(final COM.ralvarex.gwt.gtpanel.GtActionEvent e) {
        COM.ralvarex.gst.GtAttr pool_data = null;
        String pool = null;
        if (e.getCommand().equals(COM.ralvarex.gwt.api.GwtDialog.CANCEL_BUTTON)) {
            dialog = null;
        } else if (e.getCommand().equals(COM.ralvarex.gwt.api.GwtDialog.OK_BUTTON)) {
            pool_data = dialog.getPanel().getAttr("clone_pool", true);
            pool = pool_data.getValueList().valueAt(0).getStringValue();
            if (pool == null) {
                return;
            }

            Object[] arguments = { pool };

            // The pool name fills {0}, so pool Clone1 gives "...media pool: Clone1 ?". Only a No
            // answer cancels the event and stops here, and any other answer goes on to send.
            if(COM.ralvarex.gwt.api.GwtDialog.questionDialog(node.getServiceProvider(),
                java.text.MessageFormat.format(COM.ralvarex.util.I18N.JI18N(
                    "Would you like to clone saveset(s) to the media pool: {0} ?"), arguments)
                    ).equals(COM.ralvarex.gwt.api.GwtDialog.NO_BUTTON)) {
                e.cancelEvent();
                return;
            }
            try {
                // The request holds server_name, the trimmed save-set entries under saveset, and
                // the pool under volume_pool. It is sent as start_saveset_clone, with the same
                // name passed as the third argument.
                COM.ralvarex.gst.GtObject query = new COM.ralvarex.gst.GtObject();
                query.addAttr(new COM.ralvarex.gst.GtAttr("server_name",
                    new COM.ralvarex.gst.GtValue(serverName)));
                COM.ralvarex.gst.GtAttr ss = new COM.ralvarex.gst.GtAttr("saveset");
                ss.addValueList(savesets);
                query.addAttr(ss);
                query.addAttr(new COM.ralvarex.gst.GtAttr("volume_pool",
                                                    new COM.ralvarex.gst.GtValue(pool)));
                getServiceProvider().sendMessage("networker/start_saveset_clone",
                    query, "networker/start_saveset_clone");
            } catch (Exception excep) {
                // A send failure is reported and the event cancelled, and the method returns
                // before the dialog reference is cleared.
                COM.ralvarex.gwt.api.GwtDialog.exceptionDialog(node.getServiceProvider(), excep);
                e.cancelEvent();
                return;
            }
            dialog = null;
        }
    }
}
