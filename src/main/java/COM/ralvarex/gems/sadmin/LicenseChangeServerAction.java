/*
 * Adds a menu action on a selected LicenseResourceNode that shows the current LLM server from
 * lem/get_lic_server in an OK/Cancel dialog. It writes the edited value back with
 * lem/set_lic_server. performAction stores the selection in node first, because getDialogMeta and
 * gtActionPerformed reach the service provider through that node. After a successful OK, the
 * node's server, details pane and display are updated before the dialog closes and the selection
 * is refreshed.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;

/**
 * This class opens the dialog used to change the LLM server
 * 
 */
public class LicenseChangeServerAction extends BasicAction 
	implements GtActionListener {

	private GwtDialog dialog;
	private LicenseResourceNode node;

	/** Constructor for LicenseChangeServerAction */
	public LicenseChangeServerAction() {
		super(I18N.JI18N("Change LLM Server"), null, new NamedMenuLocation(
				"Task", 10, 10), null, new MenuLocation(30, 1));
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
		GtObject query, meta = null;
		GtObjectList res = null;

		query = new GtObject();
		query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
		query.addAttr(new GtAttr("name", new GtValue(
				"license_change_server_dialog_meta")));
		res = node.getServiceProvider().sendMessage("psm/fetch", query,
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

		// With nothing selected the action returns without opening a dialog.
		node = (LicenseResourceNode) getSelection();
		if(node == null)
			return;

		// A failed fetch is reported, and the dialog still opens with a null instance.
		try {
			query = new GtObject();
			objs = node.getServiceProvider()
					.sendMessage("lem/get_lic_server", query,
							"lem/get_lic_server");
			if (objs != null && objs.size() > 0) {
				instance = objs.objectAt(0);
			}
		} catch (Exception exception) {
			GwtDialog.exceptionDialog(node.getServiceProvider(),
					exception);
		}

		try {
			dirMeta = getDialogMeta();
			dialog = new GwtDialog(node.getServiceProvider(), 
					I18N.JI18N("Change LLM Server"),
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
			GwtDialog.exceptionDialog(node.getServiceProvider(),
					exception);
		}
	}

	public void gtActionPerformed(GtActionEvent e) {
		if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
			// Handle cancel
			dialog.dispose();
		} else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
			try {
				GtObject llmServerObj = dialog.getPanel().getObject(null,
						false);
				// Handle OK
				if (llmServerObj != null) {
					GtObject request = new GtObject();
					request.addAttrList(llmServerObj.getAttrList());
					node.getServiceProvider().sendMessage("lem/set_lic_server",
							request);
				}
				// The node's server is set from the llm_hosts value just submitted, or to null
				// when that value is absent, before the details pane is refreshed.
				if (llmServerObj.getAttrList().getSingleValueForAttr(
						"llm_hosts") != null)
					node.setServer(llmServerObj.getAttrList()
							.getSingleValueForAttr("llm_hosts")
							.getStringValue());
				else 
					node.setServer(null);
				
				// A failed refresh is only reported when a server is still set
				try{
					node.refreshDetailsPane();
				}catch(Exception exception) {
					// When llm_hosts is absent, the refresh error is dropped and the flow goes on
					// to displayObject and dispose.
					if(llmServerObj.getAttrList()
						.getSingleValueForAttr("llm_hosts") != null){
						throw exception;
					}
				}
				
				node.displayObject();
				
				dialog.dispose();
				getSelectionManager().refreshSelection();
			} catch (Exception exception) {
				// A failure before dispose leaves the dialog undisposed. The event is cancelled
				// and the error is shown through the current selection's service provider.
				e.cancelEvent();
				GwtDialog.exceptionDialog(getSelection()
						.getServiceProvider(), exception);
			}
		}
	}
}
