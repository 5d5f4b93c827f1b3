/*
 * Shows a license agreement dialog with Accept and Decline buttons; because the constructor sets
 * initial_launch, performAction then polls every 500 ms until that flag is cleared. The nested
 * CallbackGtAction receives the dialog's button events: Accept disposes the dialog and clears the
 * flag through its owner, while Decline or closing the dialog ends the JVM with System.exit(0).
 * The layout comes from a gwtmeta object and the agreement from a fixed resource path.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

/**
 * Name        :      NMCLicenseAgreement
 * Description :      Licensing Agreement prompt
 */

public class NMCLicenseAgreementAction extends BasicAction {

    /**
     * Set by performAction and disposed by the callback on Accept.
     */
    GwtDialog dialog = null;
    /**
     * Set by the constructor, so every run blocks until Accept or a setup failure clears it.
     */
    boolean initial_launch = false;

    public static final String ACCEPT_BUTTON = I18N.JI18N("Accept");
    public static final String DECLINE_BUTTON = I18N.JI18N("Decline");

    //Constructor
    public NMCLicenseAgreementAction() {
        super(I18N.JI18N("LicenseAgreement"), null,
            null, null, null);
        initial_launch = true;
    }

    //Perform action for launching Dialog GUI
    public void performAction(ActionEvent event) {

        GtObject metaInfo = null;
        GtObject instanceData = null;

        try
        {
            metaInfo = getDialogMetaInfo();
            instanceData = getDialogInstanceData();
            CallbackGtAction callback = new CallbackGtAction(this);
            String[] actionButtons = {ACCEPT_BUTTON, DECLINE_BUTTON};
            // Decline is listed among the close buttons as well as the action buttons.
            String[] CloseButtons = {DECLINE_BUTTON};
            dialog = new GwtDialog(getServiceProvider(),
                                   null, false, null, actionButtons,
                                   CloseButtons, null,
                                   DECLINE_BUTTON, callback,
                                   metaInfo,instanceData);

            dialog.show();
        }
        catch(Exception e)
        {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            // Cleared so the wait loop below does not block when the dialog could not be built.
            initial_launch = false;
        }

        // Block until the agreement is accepted
        while(initial_launch)
        {
            try
            {
                Thread.sleep(500);
            }catch (Exception e)
            {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        }
    }

    //Get values for dialog
    private GtObject getDialogInstanceData() throws Exception {
        GtObject instanceData = new GtObject();
        // The attribute holds the path /EULA.html, not the agreement text itself.
        instanceData.addAttr(new GtAttr("license_agrement_text",
                                        new GtValue("/EULA.html")));
        return instanceData;
    }

    //Get dialog layout from the PSM
    private GtObject getDialogMetaInfo() throws Exception {
        GtObject metaInfo = null;
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
        query.addAttr(new GtAttr("name", new GtValue("license_agree_dialog")));

        GtObjectList res = getServiceProvider().sendMessage("psm/fetch",
                                                               query,"gwtmeta");

        // When no layout is found, null is returned without any message.
        if(res!=null && res.size()>0){
            metaInfo = res.objectAt(0);
            // translate text based on locale
            String transAttrs[] = {"text", "display_name"};
            I18N.translateObject(metaInfo, transAttrs);

            // Translate panel based on rebrand
            Rebrand.convertObject(metaInfo, null);
        }

        return metaInfo;
    }

    /**
     * Inner class for button action
     */

    public static class CallbackGtAction extends BasicGtAction {

        private final NMCLicenseAgreementAction owner;

        public  CallbackGtAction(NMCLicenseAgreementAction owner){
            super(null, null);
            this.owner = owner;
        }

        @Override
        public void gtActionPerformed(GtActionEvent e){
            String cmd = e.getCommand();
            // Commands are compared with the same constants that labelled the buttons in
            // performAction.
            if (cmd.equals(ACCEPT_BUTTON)) {
                owner.dialog.dispose();
                owner.dialog = null;
                owner.initial_launch = false;
            } else if (cmd.equals(DECLINE_BUTTON) ||
                       cmd.equals(GwtDialog.CLOSE_DIALOG_BUTTON)) {
                // Declining or closing the dialog stops the whole application with exit status 0.
                System.exit(0);
            }
        }
    }
}
