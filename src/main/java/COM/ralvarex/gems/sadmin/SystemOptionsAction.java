/*
 * Opens a System Options dialog: performAction fetches the layout and the current option values
 * from the generic service and keeps the values in data. The nested CallbackGtAction handles OK by
 * sending the edited options with generic/modify_sys_options and, when the reply names changed
 * options, tells the user to restart the console server; Cancel only disposes the dialog.
 * performAction returns right after showing the dialog.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

/** Name        :      SystemOptionsAction
 */

public class SystemOptionsAction extends BasicAction
{

    /**
     * Current option values from generic/get_sys_options, or null when the reply was empty; the OK
     * handler then starts from an empty GtObject.
     */
    private GtObject data;
    private GwtDialog dialog;

    public SystemOptionsAction(){
        super(I18N.JI18N("System Options"), null,
             new NamedMenuLocation("Task",0,0),
             null, null);
     }

    @Override
    public boolean hasEllipsis(){
        return true;
    }

    @Override
    public void performAction(ActionEvent event){

        try
        {
           GtObject metaInfo = null;
           // The same empty query object is sent for both the layout request and the values
           // request.
           GtObject query = new GtObject();
           GtObjectList res = getServiceProvider().sendMessage("generic/get_sys_options_meta",
                                                              query, "generic/get_sys_options_meta");
           // When no layout comes back, metaInfo stays null and is still passed to the dialog.
           if(res!=null && res.size()>0)
           {
               metaInfo = res.objectAt(0);

               // Translate panel based on rebrand
               Rebrand.convertObject(metaInfo, null);
           }
           GtObjectList systemObjects = getServiceProvider().sendMessage("generic/get_sys_options",
                                                              query, "generic/get_sys_options");
           if (systemObjects != null && systemObjects.size()>0)
           {
               data = systemObjects.objectAt(0);
           }
           CallbackGtAction callback = new CallbackGtAction(this);
           dialog = new GwtDialog(getServiceProvider(),
                                                I18N.JI18N("System Options"),false,
                                                null,
                                                GwtDialog.okrstcanButtons,
                                                null,
                                                GwtDialog.okrstcanModifiedButtons,
                                                GwtDialog.OK_BUTTON,
                                                callback, metaInfo,data);
           dialog.show();
           
        }
        catch(Exception e)
        {
           GwtDialog.exceptionDialog(getServiceProvider(), e);
           // The error is both shown in a dialog and printed as a stack trace.
           e.printStackTrace();
        }
    }

    //Inner class for button action
    public static class CallbackGtAction extends BasicGtAction {

        private final SystemOptionsAction owner;

        public  CallbackGtAction(SystemOptionsAction owner){
            super(null, null);
            this.owner = owner;
        }

        @Override
        public void gtActionPerformed(GtActionEvent e){
            if(e.getCommand().equals(GwtDialog.CANCEL_BUTTON)){
                owner.dialog.dispose();
            }
            else if(e.getCommand().equals(GwtDialog.OK_BUTTON))
            {
                // The dialog fills data.makeCopy() when data exists, otherwise a new empty
                // GtObject.
                GtObject changedObj = owner.dialog.getObject(owner.data != null ? owner.data.makeCopy() : new GtObject(),true);
                try{
                    if(changedObj != null && changedObj.getAttrList() != null){
                        GtObject query = new GtObject();
                        // The edited attribute list is copied into a fresh query object before it
                        // is sent.
                        query.addAttrList(changedObj.getAttrList());
                        GtObjectList res = owner.getServiceProvider().sendMessage("generic/modify_sys_options",
                                              query, "generic/modify_sys_options");
                        if (res != null && res.size()>0){
                            String optionName = "";
                            // Get Option name for the resource being modified

                            Enumeration attributes = res.objectAt(0).getAttrList().attributes();
                            // Builds a space-separated list of the reply's attribute names,
                            // skipping object_type; a reply with object_type, port and timeout
                            // gives "port timeout ".
                            while (attributes.hasMoreElements()) {
                                String name = ((GtAttr)attributes.nextElement()).getName();
                                if (!name.equals("object_type")) {
                                    optionName += name + " ";
                                }
                            }
                            
                            Object[] arguments = { optionName };
                            String msg = 
                                MessageFormat.format(I18N.JI18N("You have updated {0} option. You must restart the Console server for this change to take effect."), 
                                                     arguments);
                            GwtDialog.messageDialog(owner.getServiceProvider(),msg);
                        }
                        // The dialog closes only after the request succeeded, whether or not the
                        // reply named any option; if the request throws, the dialog stays open
                        // after the error is shown.
                        owner.dialog.dispose();
                        owner.dialog = null;
                    }
                }
                catch(Exception exception){
                    GwtDialog.exceptionDialog(owner.getServiceProvider(), exception);
                }
            }
        }
    }
}
