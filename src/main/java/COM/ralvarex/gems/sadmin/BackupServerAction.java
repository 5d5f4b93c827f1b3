/*
 * Adds a task-menu action that reads the database backup server settings and shows them in an
 * OK/Cancel dialog built from fetched meta. It also sends the edited values back. performAction
 * fetches the values, builds the dialog with this object as listener and opens it.
 * gtActionPerformed then handles the dialog's buttons and a selection change in one of its fields.
 * gtActionPerformed uses the dialog field, so it depends on performAction having created the
 * dialog first.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

public class BackupServerAction
    extends BasicAction
    implements GtActionListener {

    private GwtDialog dialog;
    /**
     * Holds the client attribute taken off the panel object when the selection turns off, so the
     * turn-on branch can put the same attribute back; it stays null until a turn-off finds that
     * attribute.
     */
    GtAttr client = null;

    /**
     * Constructor for BackupServerAction.
     */
    
    public BackupServerAction() {
        super(I18N.JI18N("Set Database Backup Server"), null,
              new NamedMenuLocation("Task", 0, 10), null, null);
    }

    /**
     * @see BasicAction#hasEllipsis()
     */
    public boolean hasEllipsis() {
        return true;
    }

    /**
     * Method getDialogMeta returns meta information for dialog
     */
    public GtObject getDialogMeta() throws Exception {
        // Asks psm/fetch for the gwtmeta object named backup_server_dialog_meta and passes the
        // first match through Rebrand.convertObject. With no reply or an empty list it returns
        // null, and the dialog is then built from null meta.
        GtObject query, meta = null;
        GtObjectList res = null;

        query = new GtObject();
        query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
        query.addAttr(new GtAttr("name",
                      new GtValue("backup_server_dialog_meta")));
        res = getServiceProvider().sendMessage("psm/fetch",
                                               query,
                                               "gwtmeta");
        if (res != null && res.size() > 0) {
            meta = res.objectAt(0);
            Rebrand.convertObject(meta, null);
        }

        return meta;
    }

    /**
     * @see BasicAction#performAction(ActionEvent)
     */
    public void performAction(ActionEvent event) {
        GtObject dirMeta = null, instance = null;
        GtObject query = null;
        GtObjectList objs = null;

        // A failed fetch is reported but does not stop the action: instance stays null and the
        // second block still opens the dialog.
        try {
            query = new GtObject();
            objs = getServiceProvider().sendMessage(
                                                              "generic/get_dbbkp_server",
                                                              query,
                                                              "generic/get_dbbkp_server");
            if (objs != null && objs.size() > 0) {
                instance = objs.objectAt(0);
            }
        } catch (Exception exception) {
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      exception);
        }
        
        try {
            dirMeta = getDialogMeta();
            // The dialog reports its button and field events back to gtActionPerformed through
            // this listener.
            dialog = new GwtDialog(getServiceProvider(), // service provider
                                   I18N.JI18N("Set Database Backup Server"),
                                   // title
                                   false, // no browser
                                   null, // browser
                                   GwtDialog.okcanButtons, // options
                                   GwtDialog.okcanButtons, // default enable
                                   GwtDialog.okcanModifiedButtons, // modified
                                   GwtDialog.OK_BUTTON, // button
                                   this, // action listener
                                   dirMeta, // meta
                                   instance); // instance
            dialog.show();
        } catch (Exception exception) {
            GwtDialog.exceptionDialog(getServiceProvider(),
                                      exception);
        }
    }

    public void gtActionPerformed(GtActionEvent e) {
        if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
            // Handle cancel
            dialog.dispose();
        } else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            try {
                // Copies the panel's attributes into a fresh request for generic/set_dbbkp_server;
                // if the panel returns null, nothing is sent but the dialog still closes.
                GtObject detailsObj = dialog.getPanel().
                                              getObject(null, false);
                // Handle OK
                if (detailsObj != null) {
                    GtObject request = new GtObject();
                    request.addAttrList(detailsObj.getAttrList());
                    getServiceProvider().sendMessage("generic/set_dbbkp_server",
                                                     request);
                }
                dialog.dispose();
            } catch (Exception exception) {
                // dispose follows the send in the same try block, so a failed send skips it. The
                // event is cancelled and the error shown.
                e.cancelEvent();
                GwtDialog.exceptionDialog(getServiceProvider(),
                                          exception);
            }
        }else if (e.getName().equals("nmc_db_create_res") &&
                  e.getCommand().equals("selectionChanged") ) {
            GtObject detailsObj = dialog.getPanel().getObject(null, false);
            // The event data is cast to Boolean. On false, the current client attribute is saved
            // in the field and replaced with a new attribute holding 6. The panel is redisplayed
            // and the field's meta flags are set to ro.
            if(((Boolean)e.getData()).booleanValue() == false ) {
                client = detailsObj.getAttrList().getAttr("nmc_db_bkp_client" );
                if(client != null ) {
                    detailsObj.getAttrList().removeElement(client);
                    detailsObj.addAttr(new GtAttr("nmc_db_bkp_client", 6));
                    dialog.getPanel().displayObject(detailsObj);
                }
                GtAttrList al = new GtAttrList();
                al.addAttr(new GtAttr("flags", new GtValue("ro")));
                dialog.getPanel().updateMeta(new GtAttr("nmc_db_bkp_client", new GtValue(al)));
            }else {
                // On true, a saved client attribute replaces whatever client attribute the panel
                // holds now. The field's meta flags entry is replaced by one holding 6.
                GtAttrList al = new GtAttrList();
                if(client != null  ) {
                    GtAttr oldAttr = detailsObj.getAttrList().getAttr("nmc_db_bkp_client" );
                    if ( oldAttr != null ) {
                        detailsObj.getAttrList().removeElement(oldAttr);
                    }
                    detailsObj.addAttr(client);
                    dialog.getPanel().displayObject(detailsObj);
                }
                al.addAttr(new GtAttr("flags", 6));
                dialog.getPanel().updateMeta(new GtAttr("nmc_db_bkp_client", new GtValue(al)));
            }
        }
    }
}
