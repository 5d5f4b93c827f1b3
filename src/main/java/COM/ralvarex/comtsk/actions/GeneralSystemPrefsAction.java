/*
 * Opens the "General System Preferences" dialog when the action fires. The definition for the
 * "general_system_prefs" object type is fetched first, by sending a "psm/fetch" message to the
 * service provider. That definition and an empty instance object are handed to a GwtDialog, which
 * is then shown. If fetching fails for any reason, an exception dialog appears and no preferences
 * dialog opens. After show returns, the dialog's object is read only when the result is the OK
 * button.
 */
package COM.ralvarex.comtsk.actions;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

public class GeneralSystemPrefsAction extends BasicAction {

    private static final String GTA_PREF_POLLING_INTERVAL    = "polling_interval"; 

    /** Default constructor. */

    public GeneralSystemPrefsAction () {
    }

    /**
     * Constructor.
     *
     * @param name the name of the action
     * @param iconRootName the icon root name
     */
    public GeneralSystemPrefsAction(String name, String iconRootName) {
        super(name, iconRootName);
    }


    /**
     * Constructor.
     *
     * @param name the name of the action
     * @param iconRootName the root name of the icon
     * @param menuLocation the menu location in the menu hierarchy
     * @param toolBarLocation the toolbar location
     * @param popupMenuLocation the popup menu location
     */
    public GeneralSystemPrefsAction (String name, String iconRootName,
                                     NamedMenuLocation menuLocation,
                                     ToolBarLocation toolBarLocation,
                                     MenuLocation popupMenuLocation) {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * Perform the action.
     *
     * @param event the action event
     */
    public void performAction(ActionEvent event) {

        GtObject   dialogMetaInfo= null;
        GtObject   dialogInstanceData= null;

        // The definition is fetched before the instance data is built, so a failed fetch skips
        // building the instance data.
        try {
            dialogMetaInfo = getDialogMetaInfo();
            dialogInstanceData = getDialogInstanceData();
	} catch ( Exception e ) {
            // This catches the IllegalStateException from an empty fetch as well as any failure in
            // sending the message; the return means no preferences dialog is built.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            e.printStackTrace();
            return;
        }

        // The fetched definition and the empty instance object go in as the last two arguments;
        // the three okrstc button sets choose the buttons shown.
        GwtDialog dialog = new GwtDialog(getServiceProvider(),
                                         "General System Preferences",
                                         true,
                                         null,
                                         GwtDialog.okrstcanButtons,
                                         GwtDialog.okrstcanCloseButtons,
                                         GwtDialog.okrstcanModifiedButtons,
                                         GwtDialog.OK_BUTTON,
                                         null,
                                         dialogMetaInfo,
                                         dialogInstanceData);
        dialog.show();

        // Any other result, such as cancel, leaves the method without reading anything back from
        // the dialog.
        if (dialog.getResult().equals(GwtDialog.OK_BUTTON))
	{
            // The object returned here is not kept, so this method stores nothing itself.
            dialog.getObject(null);
	}
    }


    /**
     * Each call returns a new GtObject with no attributes.
     */
    private GtObject getDialogInstanceData() {

        GtObject c = new GtObject();

        return c;
    }

    /**
     * Queries on object_type "otd" and name "general_system_prefs" and returns the first object in
     * the reply. If the reply holds two objects, objectAt(0) is used and the second is ignored.
     */
    private GtObject getDialogMetaInfo() throws Exception {

        GtObject   metaInfo = null;
        GtObject   o = new GtObject();
        GtObjectList       l = null;

        o.addAttr(new GtAttr("object_type", new GtValue("otd")));
        o.addAttr(new GtAttr("name", new GtValue("general_system_prefs")));

        l = getServiceProvider().sendMessage("psm/fetch", o, "otd");
        // A null reply or one with size 0 throws an IllegalStateException with no message, which
        // performAction reports in its exception dialog.
        if ((null == l) || (0 >= l.size())) throw new IllegalStateException();
        metaInfo = l.objectAt(0);

        return metaInfo;
    }
    
}
