/*
 * Group actions for the Activities view. Integer-state predicates decide whether start, restart or
 * stop applies, and the restart action sends operation code 3 through displayGroupOperationsDialog
 * after the user confirms. The details helpers pick a metadata layout based on node.isKeystone()
 * and fetch the selected group's details from the server.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Group related actions for the Activities composite.
 */

public class ActivitiesNWGroupActions 
{
	/**
	 * True only for state codes 1 through 4.
	 */
	public static boolean groupCanBeStarted(int state)
	{
		// Start Group
		switch (state) {
			case 1:
			case 2:
			case 3:
			case 4:
				return true;
			default:
				return false;
		}
	}
	/**
	 * True only for state codes 2 and 3, a subset of the codes that allow start.
	 */
	public static boolean groupCanBeRestarted(int state)
	{
		// Restart Group 
		switch (state) {
			case 2:
			case 3:
				return true;
			default:
				return false;
		}
	}
	/**
	 * True only for state codes 5 through 7, which never overlap the start codes.
	 */
	public static boolean groupCanBeStopped(int state)
	{
		// Stop Group
		switch (state) {
			case 5:
			case 6:
			case 7:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Toolbar and menu action that confirms, then sends operation code 3 for the selected group.
	 */
	public static class ActivitiesNWRestartGroupAction extends BasicAction 
	{
		ActivitiesNWServerNode node;

		public ActivitiesNWRestartGroupAction() 
		{
			super(I18N.JI18N("Restart"),  // value of Action.NAME
				"i_tool_resume_18", // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 0, 3), // top level menu
				new ToolBarLocation(120, 3),
				new MenuLocation(1, 3));
			setEnabled(true);
		}

	    	public void performAction(ActionEvent e) 
		{
	    		node = (ActivitiesNWServerNode) getSelection();
	    		
	    		if (node != null) {
				displayGroupOperationsDialog(node, I18N.JI18N("Are you sure you want to restart group "), 3);
	    		}
	    	}
	}


	/**
	 * Appends the group name and "?" to the prompt, builds a request holding the server name,
	 * group name and op, and sends it to "networker/do_group_operation" only when the user answers
	 * Yes. Send failures are shown in a dialog.
	 */
	public static void displayGroupOperationsDialog(ActivitiesNWServerNode node, String  message, int op)
	{
		GtAttr			attr;
		GtObject		gtObj;
		String 			resp;
		String 			group =  null;

	   	gtObj = new GtObject();

	    	if (node != null) {
			GtValue value = node.getSelectedGroupAttr("name");

			if (value != null) {
				group = value.getStringValue();
				if (group != null)
					message = message + group + "?";
			}

			attr = new GtAttr("server_name", new GtValue(node.getText()));
			gtObj.addAttr(attr);

			attr = new GtAttr("name", new GtValue(group));
			gtObj.addAttr(attr);

			attr = new GtAttr("operation", new GtValue(op));
			gtObj.addAttr(attr);

			// Blocks until the user answers. A No or closed dialog leaves the request unsent.
			resp = GwtDialog.questionDialog(node.getServiceProvider(), message);

			if (resp.equals(GwtDialog.YES_BUTTON)) {
				try {
					node.getServiceProvider().sendMessage("networker/do_group_operation", gtObj);
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
			}
		}
	}

	public static GtObject getGroupDetailsMeta(ActivitiesNWServerNode node) throws Exception {
		String metaName;

		// Keystone nodes use the jobd group details layout; other nodes use the standard group
		// details layout.
		if (node.isKeystone()) {
			metaName =  "nw_activities_jobd_group_details";
		} else {
			metaName =  "nw_activities_group_details.gstchat";
		}

		return NetWorkerUtil.getMeta(node.getServiceProvider(), node.getText(), metaName);
	}

	public static GtObject getGroupDetailsData(ActivitiesNWServerNode node) {
		GtObject query;
		GtObject data = null;
		GtObjectList res = null;

		// With no group selected, the method returns null and sends no request.
		GtValue selected = node.getSelectedGroupAttr("name");

		if (selected == null) {
			return null;
		} 
		try {
			query = new GtObject();
			query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));
			query.addAttr(new GtAttr("name", selected));

			res = node.getServiceProvider().sendMessage("networker/get_group_details", query, "networker/get_group_details");

			// Only the first returned object is used. An empty reply or an exception gives null.
			if (res != null && res.size() > 0){
			        data  = res.objectAt(0);
			}
		} catch (Exception ex) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
		}
		return data;
	}
}
