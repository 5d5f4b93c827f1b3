/*
 * Clone-job actions for the Activities view. The cancel action builds a request for the selected
 * clone job and sends it to "networker/jobd_cancel_job" after confirmation. The history action
 * only sets its label and menu place and gets its behavior from QueryJobHistoryAction.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networker.QueryJobHistoryAction;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Job related actions for the Activities composite.
 */

public class ActivitiesNWJobActions 
{
	
	/**
	 * Allows cancellation for any state, because the argument is never read.
	 */
	public static boolean jobCanBeCancelled(String state) 
	{
		// Cancel clone job
		return true;
	}
		
	
	/**
	 * Menu-only action, with no icon or toolbar entry.
	 */
	public static class ActivitiesNWJobCancelAction extends BasicAction 
	{
		private ActivitiesNWServerNode node;
		private String serverName = null;

		public ActivitiesNWJobCancelAction() 
		{
			super(I18N.JI18N("Stop Manual Clone Operation"), // value of Action.NAME
			null, // value of Action.SMALL_ICON
			new NamedMenuLocation("Task", 2, 6), // top level menu
			null,
			new MenuLocation(3, 6));
		}
        
		public void performAction(ActionEvent ev) 
		{
			node = (ActivitiesNWServerNode) getSelection();
			GtAttr attr;
			GtObject gtObj = new GtObject();
                        // Stays empty when the selection has no "name" attribute, so the request
                        // then carries an empty job id.
                        String job_id = ""; 
			// This prompt is not passed through I18N, unlike the action labels.
			String message = "Are you sure you want to stop this clone operation?";

			String resp;

			if (node != null) {
				
				GtValue value = node.getSelectedCloneJobAttr("name");
				if(value != null) {
					job_id = value.getStringValue();
				}
				
				attr = new GtAttr("server_name", new GtValue(node.getText()));
				gtObj.addAttr(attr);

				// The key contains a space ("job id"), unlike the underscore keys such as
				// "server_name".
				attr = new GtAttr("job id", new GtValue(job_id));
				gtObj.addAttr(attr);

				resp = GwtDialog.questionDialog(node.getServiceProvider(), message);

	//	 		YES allow the command to continue
				if (resp.equals(GwtDialog.YES_BUTTON)) {
					try {
						// The reply is not examined. Only an exception produces feedback, shown
						// through exceptionDialog.
						node.getServiceProvider().sendMessage("networker/jobd_cancel_job", gtObj, "networker/jobd_cancel_job");
					} catch (Exception e) {
						GwtDialog.exceptionDialog(node.getServiceProvider(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Reuses QueryJobHistoryAction's behavior and supplies only the label and the "Task" menu
	 * location.
	 */
	public static class ActivitiesNWJobShowHistoryAction extends QueryJobHistoryAction 
	{
		public ActivitiesNWJobShowHistoryAction() 
		{
			super(
			        I18N.JI18N("Show Manual Clone History..."), // value of Action.NAME
			        null, // value of Action.SMALL_ICON
			new NamedMenuLocation("Task", 2, 7),
			        null,
			null);
		}
	}
}
