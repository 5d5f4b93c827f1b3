/*
 * Operation-status helpers for the Activities view. They confirm and send stop-type operations,
 * answer a running operation's yes/no prompt, and load details. Requests go to
 * "networker/start_nsr_opstat_operation" and are keyed by the selected row's "operation instance",
 * not its name. The opstr argument is a string, unlike the integer codes used for groups and
 * archive requests.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

/**
 * OpStatus NW related actions for the Activities composite.
 */

public class ActivitiesNWOpStatusActions 
{
	/**
	 * Localized "Save" label, resolved once when the class loads.
	 */
	public static final String SAVE_BUTTON = I18N.JI18N("Save");

	/**
	 * True for the exact statuses "Running" or "Queued". A null status throws.
	 */
	public static boolean opStatusCanBeStopped(String status) 
	{
		// Stop OpStatus Operation
		if (status.equals("Running") || status.equals("Queued")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void displayOpStatusOperationsDialog(ActivitiesNWServerNode node, String  message, String opstr)
	{
		GtObject		request;
		String 			resp;
		String 			opstatus = null;

	   	// The selected row must have an "operation instance" attribute, because its value is read
	   	// without a null check.
	   	request = new GtObject();

	    	if (node != null) {
			GtValue value = node.getSelectedOpStatusAttr("name");

			if(value != null) {
				opstatus = value.getStringValue();
				// The operation name and "?" are added to the prompt when known; the request
				// itself carries only the instance, not the name.
				if (opstatus  != null)
					message = message + opstatus + "?";
			}

			GtValue op_instance = node.getSelectedOpStatusAttr("operation instance");

			request.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
			request.addAttr(new GtAttr("operation instance", new GtValue(op_instance.getStringValue())));
			request.addAttr(new GtAttr("operation", new GtValue(opstr)));

			resp = GwtDialog.questionDialog(node.getServiceProvider(), message);

			// Sends only on Yes; send errors are shown in a dialog.
			if (resp.equals(GwtDialog.YES_BUTTON)) {
				try {
					node.getServiceProvider().sendMessage("networker/start_nsr_opstat_operation", request);
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
			}
		}
	}

	/**
	 * Shows the selected operation's pending prompt as a yes/no question and sends the answer
	 * back. Nothing happens when there is no prompt.
	 */
	public static void displayOpStatusSupplyInputDialog(ActivitiesNWServerNode node)
	{
		GtObject		request;
		String 			prompt = null;
		String 			op = null;
		String			resp = null;

	   	request = new GtObject();

	    	if (node != null) {
			GtValue prompt_val = node.getSelectedOpStatusAttr("prompt");

			if (prompt_val == null) {
				return;
			} else {
				prompt = prompt_val.getStringValue();

				if (prompt == null) {
					return;
				}
			}

			GtValue op_instance = node.getSelectedOpStatusAttr("operation instance");
			request.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
			request.addAttr(new GtAttr("operation instance", new GtValue(op_instance.getStringValue())));

			/** 
			 * Only support prompts with yes,no in reply
			 */
			resp = GwtDialog.questionDialog(node.getServiceProvider(), prompt);

			// Yes maps to "prompt_yes" and No to "prompt_no".
			if (resp.equals(GwtDialog.YES_BUTTON)) {
				op = "prompt_yes";
			} else if (resp.equals(GwtDialog.NO_BUTTON)) {
				op = "prompt_no";
			}

			// Any other response, such as closing the dialog, leaves op null, so nothing is sent.
			if (op != null) {
				request.addAttr(new GtAttr("operation", new GtValue(op)));
				try {
					node.getServiceProvider().sendMessage("networker/start_nsr_opstat_operation", request);
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
			}
		}
	}

	public static GtObject getOpStatusDetailsMeta(ActivitiesNWServerNode node) throws Exception {
		return NetWorkerUtil.getMeta(node.getServiceProvider(), node.getText(), "nw_activities_opstatus_details.gstchat");
	}

	public static GtObject getOpStatusDetailsData(ActivitiesNWServerNode node) {
		GtObject query;
		GtObject data = null;
		GtObjectList res = null;

		// Details are looked up by operation instance; without one, the method returns null.
		GtValue selected = node.getSelectedOpStatusAttr("operation instance");

		if (selected == null) {
			return null;
		}

		try {
			query = new GtObject();

			query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
			query.addAttr(new GtAttr("operation instance", selected));
			// Asks the server to include the log as text in the reply.
			query.addAttr(new GtAttr("log_in_text", new GtValue(true)));

			res = node.getServiceProvider().sendMessage("networker/get_nsr_opstat_details", query, "networker/get_nsr_opstat_details");
			// The first returned object is used. An empty reply or a shown exception gives null.
			if (res != null && res.size() > 0) {
			        data  = res.objectAt(0);
			}
		} catch (Exception ex) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
		}
		return data;
	}
}
