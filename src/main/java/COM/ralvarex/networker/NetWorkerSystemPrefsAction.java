/*
 * Shows a modal preferences dialog built from an object type definition stored on the server.
 * performAction first fetches the definition and an empty instance object. It then builds and
 * shows the dialog, and reads back its object only when OK closes it.
 */
package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

public class

NetWorkerSystemPrefsAction extends BasicAction
{
    private static final String GTA_PREF_POLLING_INTERVAL = "polling_interval";

    public NetWorkerSystemPrefsAction()
    {
    }

    public NetWorkerSystemPrefsAction(String name, String iconRootName)
    {
        super(name, iconRootName);
    }

    public NetWorkerSystemPrefsAction(String name, String iconRootName,
            NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation,
            MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation,
                popupMenuLocation);
    }

    public void performAction(ActionEvent event)
    {
        GtObject metaInfo = null;
	GtObject instanceData = null;

	// If fetching fails, including when no definition is found, the error is shown and no dialog
	// opens.
	try {
		metaInfo = getDialogMetaInfo();
		instanceData = getDialogInstanceData();
	} catch (Exception e) {
		GwtDialog.exceptionDialog(getServiceProvider(), e);
		e.printStackTrace();
		return;
	}

        GwtDialog dialog = new GwtDialog
        (
            getServiceProvider(),
            Rebrand.convert(I18N.JI18N("NetWorker System Preferences")),
            true,  // modal
 	    null, // helpmap
            GwtDialog.okrstcanButtons,
	    GwtDialog.okrstcanCloseButtons,
            GwtDialog.okrstcanModifiedButtons,
            GwtDialog.OK_BUTTON,
	    null, // ActionList
	    metaInfo,
	    instanceData
        );

	dialog.show();

        // The dialog was created modal, so the result is read after show returns.
        if (dialog.getResult().equals(GwtDialog.OK_BUTTON)) {
		dialog.getObject(null);
	}
    }

    private GtObject
    getDialogInstanceData()
    {
	// An empty object, so the dialog starts with no instance values.
	GtObject instanceData = new GtObject();

	return instanceData;
    }

    private GtObject
    getDialogMetaInfo()
        throws Exception
    {
        GtObject metaInfo = null;
        GtObject query = new GtObject();
        GtObjectList res = null;

	//
	// Lookup OTD
	//

	query.addAttr(new GtAttr("object_type", new GtValue("otd")));
	// Asks psm/fetch for the otd named networker_system_prefs. The first result is used, and an
	// empty or null result throws IllegalStateException.
	query.addAttr(new GtAttr("name", new GtValue("networker_system_prefs")));

	res = getServiceProvider().sendMessage(
		"psm/fetch",
		query,
		"otd"
	);

	if ((res != null) && (res.size() > 0)) {
		metaInfo = res.objectAt(0);
		return metaInfo;
	}

	throw new IllegalStateException();
    }
}
