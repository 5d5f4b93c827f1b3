/*
 * Provides the menu and toolbar actions of an activities view, each acting on the selected server
 * node. The action chosen by the tab flag that is set (group, archive request or operation status)
 * is handed to a dialog helper in a sibling actions class. The details action opens its own
 * dialogs and listens to them. For a group on a keystone node it also observes and polls
 * "group_details", sorting each response into four job tables until OK stops the polling. The
 * `dialog` and `groupDetailsService` fields are the state shared between opening, updating and
 * closing.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.AmountFormatter;
import COM.ralvarex.gwt.gtpanel.FixedAmountFormatter;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * Holds only static nested action classes, so each can be built without an enclosing instance.
 */
public class ActivitiesNWProxyActions {
    /**
     * Starts the selected group or archive request by passing operation code 1 to the sibling
     * dialog helpers.
     */
    public static class ActivitiesNWStartProxyAction extends BasicAction {
        public ActivitiesNWStartProxyAction () {
            // The same trailing index, 1, is used in all three locations; the sibling actions use
            // 0, 2 and 4.
            super (I18N.JI18N("Start"),
                   "i_tool_start_18",
                   new NamedMenuLocation("Task", 0x0, 0x1),
                   new ToolBarLocation(120L, 0x1),
                   new MenuLocation(0x1, 0x1));
            setEnabled(true);
        }

        public void performAction(ActionEvent e) {
            ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

            // Tab flags are tested in order and only the first one set is used; a null selection
            // or no matching tab does nothing.
            if((node != null) && node.groupTabIsSelected) {
                ActivitiesNWGroupActions.displayGroupOperationsDialog
                    (node, I18N.JI18N("Are you sure you want to start group "), 1);
            } else if ((node != null) && node.archivereqTabIsSelected) {
                ActivitiesNWArchiveReqActions.displayArchiveReqOperationsDialog
                    (node, I18N.JI18N("Are you sure you want to start archive request "), 1);
            }
        }

    }

    /**
     * Stops a group or archive request with code 2, or cancels a device operation with the
     * "cancel_full" command on the operation status tab.
     */
    public static class ActivitiesNWStopProxyAction extends BasicAction {

        public ActivitiesNWStopProxyAction() {
            super (I18N.JI18N("Stop"),
                   "i_tool_stop_18",
                   new NamedMenuLocation("Task", 0x0, 0x2),
                   new ToolBarLocation(120L, 0x2),
                   new MenuLocation(0x1, 0x2));
            setEnabled(true);
        }

        public void performAction(ActionEvent e) {
            ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();


            if((node != null) && node.groupTabIsSelected) {
                ActivitiesNWGroupActions.displayGroupOperationsDialog
                    (node, I18N.JI18N("Are you sure you want to stop group "), 2);
            } else if ((node != null) && node.archivereqTabIsSelected) {
                ActivitiesNWArchiveReqActions.displayArchiveReqOperationsDialog
                    (node, I18N.JI18N("Are you sure you want to stop archive request "), 2);
            } else if ((node != null) && node.opstatusTabIsSelected) {
                ActivitiesNWOpStatusActions.displayOpStatusOperationsDialog
                    (node, I18N.JI18N("Are you sure you want to stop device operation for "), "cancel_full");
            }
        }

    }

    /**
     * Only the operation status tab responds; on any other tab this action does nothing.
     */
    public static class ActivitiesNWSupplyInputProxyAction extends BasicAction {
        public ActivitiesNWSupplyInputProxyAction () {
            super ("Supply Input",
                   "i_tool_uinput_18",
                   new NamedMenuLocation("Task", 0x0, 0x4),
                   new ToolBarLocation(120L, 0x4),
                   new MenuLocation(0x1, 0x4));
            setEnabled(true);
        }

        public void performAction(ActionEvent e) {
            ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

            if((node != null) && node.opstatusTabIsSelected) {
                ActivitiesNWOpStatusActions.displayOpStatusSupplyInputDialog(node);
            }
        }

    }

    /**
     * Listens to the dialogs it opens through gtActionPerformed, and receives polled group details
     * through updateChanged.
     */
    public static class ActivitiesNWShowDetailsProxyAction extends BasicAction
    implements GtActionListener, ChangeObserver
    {

        /**
         * The button label is also the command string that gtActionPerformed compares against.
         */
        public final static String SHOW_MESSAGES_BUTTON = "Show Messages";

	/**
	 * Only keystone nodes get the Show Messages button, because only they fill the job tables that
	 * carry messages.
	 */
	public final static String [] groupDetailsKeystoneButtons =
	    {
		SHOW_MESSAGES_BUTTON,
		GwtDialog.OK_BUTTON
	    };
	public final static String [] groupDetailsButtons =
	    {
		GwtDialog.OK_BUTTON
	    };

	/**
	 * Names of the four job tables in the group details dialog; a selection in one of them clears
	 * the other three.
	 */
	public final static String [] tableAttrs =
	{
	    "waiting_to_run",
	    "currently_running",
	    "completed_successfully",
	    "failed"
	};

	/**
	 * Details text of the last archive request shown, saved when Save is pressed.
	 */
	String arcreqText = null;
	String opStatusText = null;
	/**
	 * Table that last received a non-empty selection; showMessagesDialog reads its selection.
	 */
	String selectedTableAttr;
	/**
	 * Non-null only while a group details dialog is open. It blocks opening a second one and
	 * routes events in gtActionPerformed.
	 */
	GwtDialog dialog = null;
	/**
	 * Set only for keystone nodes; its being non-null is what enables the job-table handling and
	 * the teardown on OK.
	 */
	PollService groupDetailsService = null;

        public ActivitiesNWShowDetailsProxyAction() {
            super (I18N.JI18N("Show Details"),
                   "i_tool_details_18",
                   new NamedMenuLocation("Task", 0x0, 0x0),
                   new ToolBarLocation(120L, 0x0),
                   new MenuLocation(0x1, 0x0));
            setEnabled(true);
            selectedTableAttr  = null;
        }

	public boolean hasEllipsis() {
	    return true;
	}

	public void performAction(ActionEvent e) {
	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

            if ((node != null) && node.groupTabIsSelected) {
                displayGroupDetails(node);
            } else if ((node != null) && node.archivereqTabIsSelected) {
                displayArchiveReqDetails(node);
            } else if ((node != null) && node.opstatusTabIsSelected) {
                displayOpStatusDetails(node);
            }
	}

	/**
	 * Passes the first row the panel returns for the last selected table to the node, which shows
	 * that row's messages.
	 */
	private void showMessagesDialog()
	{
	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

	    GtAttr attr = dialog.getPanel().getAttr(selectedTableAttr, true);

	    if (attr != null && attr.getValueList() != null &&
		attr.getValueList().size() > 0)
	    {
		GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		node.showMessagesForRow(al);
	    }
	}

	/**
	 * Routes commands from the dialogs opened here and from the node's tables; any exception is
	 * shown and the event cancelled.
	 */
	public void gtActionPerformed(GtActionEvent e) {
	    try {
	        // A table signing on is refreshed by the node whether or not a dialog is open.
	        if (e.getCommand().equals("info_signed_on")
		    && e.getSource() instanceof TableGtAttrDisplay) {
		    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
		    node.updateTable((TableGtAttrDisplay)e.getSource());
		}

		String command = e.getCommand();

		// Archive request and operation status dialogs are held in local variables, so the field
		// stays null and their commands reach the else branch.
		if (dialog != null)
		{
		    if (groupDetailsService != null)
		    {
			// Show Messages is enabled only when the first selected row has a non-empty "messages"
			// value; an empty selection disables it.
			if (command.equals("selectionChanged"))
			{
			    GtValueList vl = e.getValueList();

			    boolean enabled = false;

			    if (vl != null && vl.size() > 0)
			    { 
				selectedTableAttr = e.getName();

				// Deselect anything selected in other tables
				//
				for (int i = 0; i < tableAttrs.length; i++)
				{
				    if (!selectedTableAttr.equals(tableAttrs[i]))
				    {
					dialog.getPanel().setSelection(
					    tableAttrs[i], null);
				    }
				}

				GtAttrList al = vl.valueAt(0).getAttrListValue();
				GtAttr attr = al.findAttr("messages");

				if (attr != null)
				{
				    vl = attr.getValueList();

				    if (vl != null && vl.size() > 0)
				    {
					enabled = true;
				    }
				}
			    }

			    dialog.setButtonEnabled(SHOW_MESSAGES_BUTTON,
						    enabled);
			}
			else if (command.equals("doubleClick"))
			{
			    // A double-click opens messages only under the same non-empty "messages" condition
			    // that enables the button.
			    GtValueList vl = e.getValueList();

			    if (vl != null && vl.size() > 0)
			    {
				GtAttrList al = vl.valueAt(0).getAttrListValue();
				GtAttr attr = al.findAttr("messages");

				if (attr != null)
				{
				    vl = attr.getValueList();

				    if (vl != null && vl.size() > 0)
				    {
					showMessagesDialog();
				    }
				}
			    }
			}
			else if (command.equals(SHOW_MESSAGES_BUTTON))
			{
			    showMessagesDialog();
			}
		    }
		    // The field is cleared first, so updateChanged and groupUpdated ignore responses that
		    // arrive after closing.
		    if (command.equals(GwtDialog.OK_BUTTON))
		    {
		        dialog = null;

			// For keystone nodes, polling stops and the observer is removed. The table of the
			// current tab is then signed on again so the main view resumes.
			if (groupDetailsService != null)
			{
			    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
			    groupDetailsService.stop();
			    node.getServiceProvider().unregisterObserver
				("group_details", 
				 node.getServiceProvider().getCurrentServer(), this);
			    groupDetailsService = null;
			    // The tab name is mapped to the attribute key under which the node caches its
			    // tables.
			    String tabAttr = node.mapTabNameToAttr(node.tabSelected);
			    TableGtAttrDisplay tbl = (TableGtAttrDisplay)node.tableCache.get(tabAttr);

			    if (tbl != null)
			    {
				node.tableSignedOn(tbl);
			    }
			}
		    }
		} else {

		    // Both details dialogs save through the archive request helper, choosing the operation
		    // status text when the archive request tab is not selected.
		    if (command.equals(ActivitiesNWArchiveReqActions.SAVE_BUTTON)) {
			ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

			if ((node != null) && node.archivereqTabIsSelected) {
			    ActivitiesNWArchiveReqActions.saveArcReqDetails(arcreqText);
			} else {
			    ActivitiesNWArchiveReqActions.saveArcReqDetails(opStatusText);
			}
		    }
		}

	    } catch (Exception exception) {
	        GwtDialog.exceptionDialog(getServiceProvider(), exception);
	        e.cancelEvent();
	    }
	}

	/**
	 * Rebuilds the four job tables and the total size from one poll response, keeping table
	 * selections across the redisplay.
	 */
	public void updateChanged(String observerName, Object arg)
	{
	    GtMessageResponse resp = (GtMessageResponse)arg;
	    // Summed only over finished jobs that have a completion status. For example, two such jobs
	    // of 100 and 50 give 150, formatted below with AmountFormatter.
	    long totalSize = 0L;

	    if (resp == null || dialog == null)
	    {
		return;
	    }

	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

	    GtObject instance = dialog.getPanel().getObject();

	    GtAttr waitingToRun = new GtAttr("waiting_to_run", 9);
	    GtAttr currentlyRunning = new GtAttr("currently_running", 9);
	    GtAttr completedSuccessfully = new GtAttr("completed_successfully", 9);
	    GtAttr failed = new GtAttr("failed", 9);

	    // Selections in the dialog's tables are read by "id" before the tables are replaced, and set
	    // again after they are displayed.
	    GtAttr waitingSelection = getDialogSelection("waiting_to_run");
	    GtAttr runningSelection = getDialogSelection("currently_running");
	    GtAttr successfulSelection = getDialogSelection("completed_successfully");
	    GtAttr failedSelection = getDialogSelection("failed");

	    // A null responseData leaves all four tables empty and the size at 0.
	    for (int i = 0; resp.responseData != null && i < resp.responseData.size(); i++)
	    {
		GtAttrList alist = resp.responseData.objectAt(i).getAttrList();
	        GtAttrList mlist = resp.responseData.objectAt(i).getMetaAttrList();

		if (alist != null)
		{
		    if (mlist != null)
		    {
		        // The row's "id" is copied from the meta list into its attributes so that
		        // selections can be restored by id.
		        GtAttr attrID = mlist.getAttr("id");
			if ( attrID != null)
			{
		            alist.addAttr(attrID);
		        }
		    }
		    // Rows without a "job state" value are left out of every table.
		    GtValue val = alist.getSingleValueForAttr("job state");

		    if (val != null)
		    {
			String state = val.getStringValue();

			// Map command for display
			//
			GtValueList vl = alist.getValueListForAttr("command");

			// Any non-empty command value is replaced by the single text "Contacting Client".
			if (vl != null && vl.size() > 0)
			{
			    vl.removeAllElements();
			    vl.addValue(new GtValue(I18N.JI18N("Contacting Client")));
			}

			// States before a session starts go to waiting. "SESSION ACTIVE" goes to running and
			// "CANCELLED" to failed. For any other state, such as "COMPLETED", the completion
			// status decides, and a row without one is dropped.
			if (state.equals("UNKNOWN")
			    || state.equals("CREATED")
			    || state.equals("QUEUED")
			    || state.equals("STARTED")
			    || state.equals("ACTIVE"))
			{
			    waitingToRun.addValue(new GtValue(alist));
			}
			else if (state.equals("SESSION ACTIVE"))
			{
			    currentlyRunning.addValue(new GtValue(alist));
			}
			else if (state.equals("CANCELLED"))
			{
			    failed.addValue(new GtValue(alist));
			}
			else
			{
			    val = alist.getSingleValueForAttr("completion status");

			    if (val != null)
			    {
				// Only the exact value "succeeded" counts as success; every other completion
				// status is filed as failed.
				if (val.getStringValue().equals("succeeded"))
				{
				    completedSuccessfully.addValue(new GtValue(alist));
				}
				else
				{
				    failed.addValue(new GtValue(alist));
				}

				val = alist.getSingleValueForAttr("size");

				if (val != null)
				{
				    totalSize += val.getLongValue().longValue();
				}
			    }
			}
		    }
		}
	    }

	    AmountFormatter formatter = new AmountFormatter(false);
	    GtValue value = new GtValue(new lg_uint64_t(totalSize));
	    GtAttr attr = new GtAttr("size", value);
	    GtAttrList al = new GtAttrList();
	    al.addAttr(attr);
	    GtValueList vl = new GtValueList();
	    vl.addValue(new GtValue(al));

	    // The total is stored as a formatted string, not a number.
	    instance.addAttr(new GtAttr("size", new GtValue(GtUtils.formatValue(value, formatter))));

	    instance.addAttr(waitingToRun);
	    instance.addAttr(currentlyRunning);
	    instance.addAttr(completedSuccessfully);
	    instance.addAttr(failed);
	    // The tables must be displayed before the saved selections are set again, or the
	    // selections would refer to replaced rows.
	    dialog.getPanel().displayObject(instance);

		    // reselect the current selection, if any

	    if (waitingSelection != null)
	    {
	        dialog.getPanel().setSelection("waiting_to_run", waitingSelection);
	    }

	    if (runningSelection != null)
	    {
	        dialog.getPanel().setSelection("currently_running", runningSelection);
	    }

	    if (successfulSelection != null)
	    {
	        dialog.getPanel().setSelection("completed_successfully", successfulSelection);
	    }

	    if (failedSelection != null)
	    {
	        dialog.getPanel().setSelection("failed", failedSelection);
	    }
	}

	/** The "id" of the first selected row of one of the dialog's job tables, or null. */
	private GtAttr getDialogSelection(String table)
	{
	    GtAttr attr = dialog.getPanel().getAttr(table, true);
	    return attr != null ? attr.getValueList().valueAt(0).getAttrListValue().getAttr("id") : null;
	}

	/**
	 * Copies name, status, duration and progress of the group selected on the node into the open
	 * dialog. It returns early when no polled dialog is open or no group name is available.
	 */
	public void groupUpdated()
	{
	    if (dialog == null || groupDetailsService == null)
	    {
		return;
	    }

	    GtObject instance = dialog.getPanel().getObject();
	    ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();
	    GtValue value = node.getSelectedGroupAttr("name");

	    if (value == null)
	    {
		return;
	    }

	    instance.addAttr(new GtAttr("group", value));

	    value = node.getSelectedGroupAttr("status_string");

	    if (value != null)
	    {
		instance.addAttr(new GtAttr("completion status", value));
	    }

	    value = node.getSelectedGroupAttr("duration");

	    if (value != null)
	    {
		// The fixed position is computed from the whole "duration" column of the node's groups
		// table, so the dialog uses the same units as that column; the units are appended after a
		// space.
		FixedAmountFormatter formatter = new FixedAmountFormatter(2);
		GtAttr attr = node.getPanel().getAttr("groups", true);
		GtValueList values = attr.getValueList();

		if ( values != null && values.size() > 0 )
		{
		    GtAttrList al = values.valueAt(0).getAttrListValue();
		    formatter.calculateFixedPosition(attr.getValueList(),
		       al.indexOf(al.findAttr("duration")));
		    instance.addAttr(new GtAttr("duration",
		    new GtValue(GtUtils.formatValue(value,
		    formatter) + " " + formatter.getUnits())));
		}
	    }

	    // The job tables' selections are kept across the redisplay, as in updateChanged.
	    String[] tables = {"waiting_to_run", "currently_running", "completed_successfully", "failed"};
	    GtAttr[] selections = new GtAttr[tables.length];
	    for (int i = 0; i < tables.length; i++)
		selections[i] = getDialogSelection(tables[i]);

	    dialog.getPanel().displayObject(instance);

	    for (int i = 0; i < tables.length; i++)
		if (selections[i] != null)
		    dialog.getPanel().setSelection(tables[i], selections[i]);

	    // Progress goes through updateMeta, wrapped as "complete" inside "percentage_complete"; it
	    // is set even when the value is null.
	    value = node.getSelectedGroupAttr("percentage_complete");
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("complete", value));
	    GtAttr progress = new GtAttr("percentage_complete",
	       new GtValue(al));
	    dialog.updateMeta(progress);
	}

        /**
         * Opens only when a group is selected and no group dialog is open. Non-keystone nodes
         * fetch the data once. Keystone nodes start empty and are filled by polling, with the
         * observer registered before the service starts.
         */
        void displayGroupDetails(ActivitiesNWServerNode node) {
            GtValue value = node.getSelectedGroupAttr("name");
            if (value != null && dialog == null) {
	  	try {

		    String group = null;
		    String [] buttons;
		    GtObject meta = ActivitiesNWGroupActions.getGroupDetailsMeta(node);
		    GtObject data = null;

		    group = value.getStringValue();

		    if (node.isKeystone())
			buttons = groupDetailsKeystoneButtons;
		    else
		    {
			data = ActivitiesNWGroupActions.getGroupDetailsData(node);
			buttons = groupDetailsButtons;
		    }

		    Object arguments[] = { group };

		    dialog = new GwtDialog(
			node.getServiceProvider(), MessageFormat.format(I18N.JI18N("{0} Details"), arguments),
			false, null,
			buttons,
			GwtDialog.messageDialogButtons,
			null, GwtDialog.OK_BUTTON,
			this,
			meta,
			data,
			null,
			null,
			node.getPreferencesKey());

		    if (node.isKeystone())
		    {
			node.getServiceProvider().registerObserver
			    ("group_details",
			    node.getServiceProvider().getCurrentServer(), this);
			groupDetailsService = new PollService(
			    node.getServiceProvider(), "group_details", group,
			    "NetWorker", "group_details",
			    node.getServiceProvider().getCurrentServer());
			groupDetailsService.start();
		    }
		    // Show Messages stays disabled until a row with messages is selected.
		    dialog.setButtonEnabled(SHOW_MESSAGES_BUTTON, false);
		    dialog.show();
		    // Fills the header at once; for non-keystone nodes groupUpdated returns immediately
		    // because no service was started.
		    groupUpdated();
		    
		} catch (Exception e) {
		    GwtDialog.exceptionDialog(node.getServiceProvider(), e);
		}
            }
        }

	/**
	 * The details text is captured before the name check, so Save can use it. No dialog opens if
	 * no archive request name is selected, and failures such as a missing "details" value appear
	 * in an error dialog.
	 */
	void displayArchiveReqDetails(ActivitiesNWServerNode node){

	    arcreqText = null;
	    try {

		String archivereq = null;
		GtObject meta = ActivitiesNWArchiveReqActions.getArchiveReqDetailsMeta(node);
		GtObject data = ActivitiesNWArchiveReqActions.getArchiveReqDetailsData(node);
	        arcreqText = data.getAttrList().getSingleValueForAttr("details").getStringValue();
		GtValue value = node.getSelectedArchiveReqAttr("name");
		if (value != null) {
		    archivereq = value.getStringValue();

		    String [] actionButtons = {GwtDialog.CLOSE_BUTTON, ActivitiesNWArchiveReqActions.SAVE_BUTTON};
		    String [] closeButtons = {GwtDialog.CLOSE_BUTTON};

		    Object arguments[] = { archivereq };

		    GwtDialog dialog =
			new GwtDialog(node.getServiceProvider(),
				      MessageFormat.format(I18N.JI18N("{0} Details"), arguments),
				      false, null,
				      actionButtons,
				      closeButtons,
				      null, GwtDialog.CLOSE_BUTTON,
				      this,
				      meta,
				      data);
		    dialog.show();
		}

	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }

	}


        /**
         * Works like displayArchiveReqDetails for the selected device operation, keeping its text
         * in opStatusText.
         */
        void displayOpStatusDetails(ActivitiesNWServerNode node) {

	    opStatusText = null;
	    try {

		String opstat = null;
		GtObject meta = ActivitiesNWOpStatusActions.getOpStatusDetailsMeta(node);
		GtObject data = ActivitiesNWOpStatusActions.getOpStatusDetailsData(node);
	        opStatusText = data.getAttrList().getSingleValueForAttr("details").getStringValue();
		GtValue value = node.getSelectedOpStatusAttr("name");
		if (value != null) {
		    opstat = value.getStringValue();

		    String [] actionButtons = {GwtDialog.CLOSE_BUTTON, ActivitiesNWOpStatusActions.SAVE_BUTTON};
		    String [] closeButtons = {GwtDialog.CLOSE_BUTTON};

		    Object arguments[] = { opstat };

		    GwtDialog dialog =
			new GwtDialog(node.getServiceProvider(),
				      MessageFormat.format(I18N.JI18N("{0} Details"), arguments),
				      false, null,
				      actionButtons,
				      closeButtons,
				      null, GwtDialog.CLOSE_BUTTON,
				      this,
				      meta,
				      data);
		    dialog.show();
		}

	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }
        }

    }
}
