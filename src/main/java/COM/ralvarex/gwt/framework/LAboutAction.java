/*
 * Provides a Help-menu action that shows a modal About dialog. performAction first fetches the
 * dialog layout from the server through psm/fetch, then the installed product list through
 * generic/get_product_info. If either call throws, only an exception dialog appears. The layout's
 * text is passed through I18N and Rebrand. The product list is flattened into one product_info
 * text attribute on the first product object, and that object becomes the dialog's instance data.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

public class LAboutAction extends BasicAction {

	public LAboutAction(ServiceProvider gwt) {
		// Default placement is the Help menu at the position given by the two numbers, with no
		// icon, toolbar or popup location.
		super (Rebrand.convert("About NetWorker Management Console"),
				null,
				new NamedMenuLocation("Help", 20L, 10L) ,
				null,
				null,
				gwt);
	}


	/**
	 * Lets a caller place the same action elsewhere.
	 */
	public LAboutAction(
		String name, 
		String iconRootName, 
		NamedMenuLocation menuLocation, 
		ToolBarLocation toolBarLocation, 
		MenuLocation popupMenuLocation, 
		ServiceProvider sp
	) {
		super (name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation, sp);
	}

	public void performAction(ActionEvent event) {

		GtObject metaInfo = null;
		GtObject instanceData = null;

		// Both fetches finish before any dialog is built, so a server failure never leaves a
		// half-filled dialog.
		try {
			metaInfo = getDialogMetaInfo();
			instanceData = getDialogInstanceData();
		} catch (Exception e) {
			GwtDialog.exceptionDialog(getServiceProvider(), e);
			return;
		}

		String[] okButton = new String[] { GwtDialog.OK_BUTTON };

		// metaInfo is passed as is, and it is null when the layout fetch returned no objects.
		GwtDialog dialog = new GwtDialog ( 
			getServiceProvider(), 
			null,	// parent window
			true,	// modal
			null,	// dialogTitle
			okButton,
			okButton,
			null,
			GwtDialog.OK_BUTTON,
			null,
			metaInfo,
			instanceData
		);

		dialog.show();	
	}

	private GtObject getDialogInstanceData() 
		throws Exception
	{
		GtObject instanceData = new GtObject();
		StringBuffer buffer = new StringBuffer();
		int i;

		// Get the installed product information from the server.
		GtObject in1 = new GtObject();
		// The query object is empty.
		GtObjectList res = getServiceProvider().sendMessage ( "generic/get_product_info", in1, "product_info" );
		// The first returned object is reused as the instance data, so its own attributes reach
		// the dialog too. With no results, a fresh empty object is used.
		if ( res != null && res.size() > 0 ) {
			instanceData = res.objectAt ( 0 );
		}

		// Each product adds one block: a newline, four spaces, then name, space and version, a
		// newline, four spaces and the description, and a final newline. Two products therefore
		// give two such blocks back to back.
		for ( i = 0 ; res != null && i < res.size() ; i++ ) {
			GtAttrList attributes = res.objectAt(i).getAttrList();
			String productName = Rebrand.convert(attributes.getSingleValueForAttr("name").getStringValue());
			String productVersion = attributes.getSingleValueForAttr("version").getStringValue();
			String productDesc = Rebrand.convert(attributes.getSingleValueForAttr("description").getStringValue());
			
			// A product whose converted name is null adds nothing.
			if(productName != null) {
				buffer.append("\n");
				buffer.append("    ");
				buffer.append(productName);
				buffer.append(" ");
				buffer.append(productVersion);
				buffer.append("\n");
				buffer.append("    ");
				buffer.append(productDesc);
				buffer.append("\n");
			}
		}

		// Added even when the text is empty, so the dialog always receives a product_info
		// attribute.
		instanceData.addAttr ( new GtAttr ( "product_info", new GtValue ( buffer.toString() ) ) );
		return instanceData;
	}

	private GtObject getDialogMetaInfo() 
		throws Exception
	{
		GtObject metaInfo = null;

		// Fetch the about dialog layout
		GtObject q1 = new GtObject();
		q1.addAttr ( new GtAttr ( "object_type", new GtValue ( "gwtmeta" ) ) );
		q1.addAttr ( new GtAttr ( "name", new GtValue ( "about_dialog" ) ) );
		GtObjectList res = getServiceProvider().sendMessage ( "psm/fetch", q1, "gwtmeta" );
		// With no result, metaInfo stays null and no translation runs.
		if ( res != null && res.size() > 0 ) {
			metaInfo = res.objectAt ( 0 );

			// Only the text and display_name attributes are translated.
			String[] transAttrs = { "text", "display_name" };
			I18N.translateObject(metaInfo, transAttrs);

			GtAttr attr;

            // The first value of object_display, and then of comment, holds a nested attribute
            // list that Rebrand.convertAttrList is applied to.
            attr = metaInfo.getAttrList().findAttr("object_display");
            COM.ralvarex.gst.GtAttrList objattrs = attr.getValueList().valueAt(0).getAttrListValue();
            Rebrand.convertAttrList(objattrs, null);
            attr = metaInfo.getAttrList().findAttr("comment");
           COM.ralvarex.gst.GtAttrList cmtattrs = attr.getValueList().valueAt(0).getAttrListValue();
            Rebrand.convertAttrList(cmtattrs, null);
		}

		return metaInfo;
	}
}
