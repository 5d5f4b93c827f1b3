/*
 * Drives an activities details panel for one server. Responses pushed for the
 * "server_activities_ex" subject, or a direct poll in getDataDirectly, are regrouped by
 * convertActivitiesForDisplay into one list attribute per tab and kept in polledData.
 * handleSessionInfo and filterDeviceData then reshape the sessions and devices lists before
 * display. getDetailsMetaInfo loads the panel meta once and caches it, and updateChanged
 * redisplays nothing until that meta exists. The nested GtAction classes turn tab, selection and
 * double-click events into changes to shared fields such as tabSelected and tableCache, then
 * recompute which details actions are enabled; action classes are resolved by name on first use.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.NetWorkerServerNode;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server node showing the activities (devices, groups, sessions, alerts,
 * log, archive requests and operations) of a NetWorker server.
 */
public class ActivitiesNWServerNode extends NetWorkerServerNode
                            implements ChangeSubject {
    /**
     * The cached data received when polling this Node's value of the
     * "devices", "log", and "groups" attributes.
     */
    GtObject polledData;

    /**
     * The desired display formats of the devices, groups, etc. tabs
     */

    String deviceView = null;
    /**
     * Each view field holds a view label such as "Table", "Icon" or "Chart". The fields stay null
     * until getDetailsMetaInfo reads each tab's default display_mode from the meta, or until
     * updateViewType stores the label chosen in the view-type action. getDetailsMetaInfo writes
     * them back into the meta only when all four are non-null and the view-type action has a
     * selection.
     */
    String groupView = null;
    String archivereqView = null;
    String opstatusView = null;

    /**
     * The name of the currently selected tab.
     */
    String tabSelected = null;
    /**
    * The session selection string
    */
    String sessionSelector = "Save Sessions";

    /**
     * Flags tracking which tab is selected.
     */
    public boolean groupTabIsSelected = false;
    /**
     * Set by ActivitiesNWTabSelectionGtAction, which clears all three flags on every tab change
     * and then sets only the one that matches the new tab. At most one of them is true at a time.
     */
    public boolean archivereqTabIsSelected = false;
    public boolean opstatusTabIsSelected = false;

    /**
     * Maps a table's name, as reported when it signs on, to its TableGtAttrDisplay. The tab and
     * session-selector actions look tables up here by the attribute name from mapTabNameToAttr or
     * getSessionSelectorAttrName. A table that signed on while its tab was hidden can then be
     * passed to tableSignedOn once the tab is shown.
     */
    Hashtable tableCache;

    boolean firstLoad = true;

    /**
     * meta information.
     */
    GtObject activitiesMeta = null;

    /**flag to indicate whether or not archive request data is polled.*/
    boolean archiveReqPolled = false;
    /**
     * The last* pair holds the has* flags from the previous filterDeviceData run, and the has*
     * pair holds the flags from the latest run. If the two pairs differ, the device column layout
     * is rebuilt by updateDeviceMeta and the panel meta is reset.
     */
    boolean lastHasLogicalName = false;
    boolean lastHasHardwareID = false;
    boolean hasLogicalName = false;
    boolean hasHardwareID = false;

    /**
     * Leaves gtActions and tableCache unset and registers nothing. Only the two-argument
     * constructor subscribes to the subject and builds the event actions.
     */
    public ActivitiesNWServerNode() {
    }

    /**
     * Constructor which takes a navigation tree and a service provider.
     *
     * @param navigation the navigation tree.
     * @param serv the service provider.
     *
     */
    public ActivitiesNWServerNode( RootNavigationNode navigation,
                        ServiceProvider serv) {
        super(navigation, serv);

        // register the server in order to receive notifications when the
        // "devices", "log", and "groups" attributes are changed.
        serv.registerSubject( "server_activities_ex",
            serv.getCurrentServer(), this);

        //
        // Setup the standard GtGtActions of the server node
        gtActions = new BasicGtAction[6];
        // The order here fixes the array that getDetailsGtActions returns. Each action keeps this
        // node as its owner and reads or writes the node's package-level fields directly, so those
        // fields act as state shared between the node and its actions.
        gtActions[0] = new ActivitiesNWTabSelectionGtAction( this);
        gtActions[1] = new ActivitiesNWGroupSelectionGtAction( this);
        gtActions[2] = new ActivitiesNWArchiveReqSelectionGtAction( this);
        gtActions[3] = new ActivitiesNWOpStatusSelectionGtAction( this);
        gtActions[4] = new ActivitiesNWTableSignOnGtAction( this);
        gtActions[5] = new ActivitiesNWShowSessionsSelector( this);
        // Must exist before any table signs on, because ActivitiesNWTableSignOnGtAction stores
        // tables into it as soon as their info_signed_on event arrives.
        tableCache = new Hashtable();
    }

    /**
     * Overrides Node.nodeDestroyed to unregister the NetWorker server.
     *
     */
    public void nodeDestroyed() {
        // Uses the same subject key and current server as the constructor's registerSubject call,
        // so the matching subscription is the one removed.
        getServiceProvider().unregisterSubject("server_activities_ex",
            getServiceProvider().getCurrentServer());
    }

    /**
     * Overrides Node.getNodeActionClasses to include the choose columns
     * action and the launch actions.
     * The classes that we want the top-level menu to display is returned
     * from this method.
     *
     * @return an Array of action classes.
     */
    public Class[] getNodeActionClasses() {
	// The array holds the choose-columns action plus launch actions: one on Windows (length 2) or
	// four elsewhere (length 5), with one more slot when isKeystone() is true. For example, a
	// non-Windows server for which isKeystone() is true gets 6 entries, with the job history
	// action at index 5.
	boolean windows = Util.isWindows();
	int length = windows ? 2 : 5;
        if (isKeystone())
             length++;

	Class actions[] = new Class[length];

        // Each slot uses the cached static Class if it is set, or else loads the class by name and
        // stores it in the same expression. Later calls, from any instance, reuse it. loadClass
        // turns a missing class into NoClassDefFoundError.
        actions[0] = (chooseColumnsActionClass != null) ?
                        chooseColumnsActionClass :
                        (chooseColumnsActionClass = loadClass(
                "COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction"));
	if (windows) {
	    actions[1] = (launchWinWorkerClass != null) ? launchWinWorkerClass :
		(launchWinWorkerClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWLaunchActions$ActivitiesNWLaunchWinWorker"));
	    // On Windows the job history action takes index 2, right after the single launch action,
	    // because the array length was raised by one for this case.
	    if (isKeystone()) {
                actions[2] = (jobShowHistoryActionClass != null) ?
                                        jobShowHistoryActionClass :
                                        (jobShowHistoryActionClass = loadClass(
                        "COM.ralvarex.networker.activities.ActivitiesNWJobActions$ActivitiesNWJobShowHistoryAction"));
	    }
	} else {
	    actions[1] = (launchNWBackupClass != null) ? launchNWBackupClass :
                (launchNWBackupClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWLaunchActions$ActivitiesNWLaunchNWBackup"));

            actions[2] = (launchNWRecoverClass != null) ? launchNWRecoverClass :
                (launchNWRecoverClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWLaunchActions$ActivitiesNWLaunchNWRecover"));

            actions[3] = (launchNWArchiveClass != null) ? launchNWArchiveClass :
                (launchNWArchiveClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWLaunchActions$ActivitiesNWLaunchNWArchive"));

            actions[4] = (launchNWRetrieveClass != null) ? launchNWRetrieveClass :
                (launchNWRetrieveClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWLaunchActions$ActivitiesNWLaunchNWRetrieve"));
	    if (isKeystone()) {
                actions[5] = (jobShowHistoryActionClass != null) ?
                                        jobShowHistoryActionClass :
                                        (jobShowHistoryActionClass = loadClass(
                        "COM.ralvarex.networker.activities.ActivitiesNWJobActions$ActivitiesNWJobShowHistoryAction"));
	    }
	}
        return actions;
    }

    /**
     * Overrides Node.getDetailsActionClasses. The classes that we want the
     * panel menu to display is returned from this method.
     * These are the actions that appear in the menu for the details panel.
     *
     * @return an Array of action classes.
     */
    public Class[] getDetailsActionClasses() {
        // Lists all nine details actions this node can show, in a fixed order.
        // detailsActionsToEnable and the per-tab helpers pick their enabled subset from these same
        // classes, through getDetailsActionForNode.
        Class actions[] = new Class[9];
        actions[0] = (viewTypeActionClass != null) ? viewTypeActionClass :
      	      (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction"));

        actions[1] = (showDetailsProxyActionClass != null) ?
	   showDetailsProxyActionClass :
      	      (showDetailsProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"));

        actions[2] = (startProxyActionClass != null) ? startProxyActionClass :
      	      (startProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStartProxyAction"));

        actions[3] = (stopProxyActionClass != null) ? stopProxyActionClass :
      	      (stopProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction"));

        actions[4] = (supplyInputProxyActionClass != null) ?
           supplyInputProxyActionClass :
      	      (supplyInputProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWSupplyInputProxyAction"));

        actions[5] = (restartGroupActionClass != null) ? restartGroupActionClass :
      	      (restartGroupActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWGroupActions$ActivitiesNWRestartGroupAction"));

        actions[6] = (archiveReqScheduleActionClass != null) ? archiveReqScheduleActionClass :
      	      (archiveReqScheduleActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWArchiveReqScheduleAction"));

        actions[7] = (disableArchiveReqActionClass != null) ? disableArchiveReqActionClass :
      	      (disableArchiveReqActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWDisableArchiveReqAction"));


        actions[8] = (jobCancelActionClass != null) ? jobCancelActionClass :
      	      (jobCancelActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWJobActions$ActivitiesNWJobCancelAction"));

        return actions;
    }

    /**
     * Gets the GtActions for this node.
     */
    public BasicGtAction[] getDetailsGtActions() {
        return gtActions;
    }

    /**
     * Get the details actions which should be enabled.
     */
     public BasicAction[] detailsActionsToEnable() {
        // Returns null when no tab has been selected yet, for the Alerts and Log tabs, and for
        // Sessions when the selected job is not a manual clone job. Devices always gets only the
        // view-type action. Groups, Archive Requests and Operations defer to helpers that size
        // their arrays from the selected row.
        BasicAction[] detailsActions = null;
        if (tabSelected != null) {
           if (tabSelected.equals("Devices")) {
              // Only view type action.
              detailsActions = new BasicAction[1];
              detailsActions[0] =
      	      getRootNode().getDetailsActionForNode(this.getClass(),
      	      (viewTypeActionClass != null) ? viewTypeActionClass :
      	      (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));
           }
           else if (tabSelected.equals("Groups")) {
              detailsActions = groupDetailsActionsToEnable();
           }
           else if (tabSelected.equals("Archive Requests")) {
              detailsActions = archivereqDetailsActionsToEnable();
           }
           else if (tabSelected.equals("Operations")) {
              detailsActions = opstatusDetailsActionsToEnable();

	   } else if (tabSelected.equals("Sessions")) {
	      // The cancel action is offered only when isManualCloneJob finds that the selected
	      // session row is a clone job whose automatic flag is "False", and isKeystone() is true.
	      boolean enablejobcancel = isManualCloneJob();
	      if (enablejobcancel) {
		 detailsActions = new BasicAction[1];
		 detailsActions[0] = getRootNode().getDetailsActionForNode(
			    this.getClass(),
	      	      (jobCancelActionClass != null) ? jobCancelActionClass :
	      	      (jobCancelActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWJobActions$ActivitiesNWJobCancelAction")));
	      }
	   }
        }
        return detailsActions;
     }

     /**
      * Decides the deatils actions which should be enabled for the group tab.
      */
    public BasicAction[] groupDetailsActionsToEnable() {
       // length starts at 1 for the view-type action, and i at 1 as the next free slot, so the
       // array is sized exactly to the actions that will be filled. For a selected row whose
       // status allows start and stop but not restart, length becomes 1 + 1 + 2 = 4: view type,
       // show details, start, stop.
       int length = 1;
       int i = 1;

       boolean start = false;
       boolean restart = false;
       boolean stop = false;

       BasicAction[] detailsActions = null;

       /* There is always one.  The View Type action */
       GtValue value = getSelectedGroupAttr("status");

       // A null value means the Groups tab is not current, nothing is selected, or the row has no
       // status. Then only the view-type action is returned.
       if (value != null) {
           length++;

           int status = value.getIntValue();

           // The integer status is interpreted by ActivitiesNWGroupActions. Each predicate that
           // holds adds one slot, and the slots are filled below in the same order: start,
           // restart, stop.
           start = ActivitiesNWGroupActions.groupCanBeStarted(status);
           restart = ActivitiesNWGroupActions.groupCanBeRestarted(status);
           stop = ActivitiesNWGroupActions.groupCanBeStopped(status);

	   if (start) length++;
	   if (restart) length++;
	   if (stop) length++;
       }

       detailsActions = new BasicAction[length];
       detailsActions[0] =
      	   getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	   (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

       // The fill order must match the counting above. Each filled slot advances i, so after the
       // last block i equals length.
       if (value != null) {
	   detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (showDetailsProxyActionClass != null) ?
                                 showDetailsProxyActionClass :
			         (showDetailsProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction")));
	   i++;
       }

       if (start) {
	   detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (startProxyActionClass != null) ?
                                 startProxyActionClass :
			         (startProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStartProxyAction")));
           i++;
       }

       if (restart) {
	   detailsActions[i] = getRootNode().getDetailsActionForNode(this.getClass(),
      	      (restartGroupActionClass != null) ? restartGroupActionClass :
      	      (restartGroupActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWGroupActions$ActivitiesNWRestartGroupAction")));
           i++;
       }

       if (stop) {
	   detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (stopProxyActionClass != null) ?
                                 stopProxyActionClass :
			         (stopProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction")));
           i++;
       }

       return detailsActions;
    }

    /**
     * Uses the same counting scheme as groupDetailsActionsToEnable, but is driven by the
     * status_string text of the selected archive request. It allows up to six actions: view type,
     * show details, start, schedule, stop and disable. A status that allows only scheduling and
     * disabling, for example, gives length 4.
     */
    public BasicAction[] archivereqDetailsActionsToEnable() {
       int length = 1;
       int i = 1;

       boolean start = false;
       boolean schedule = false;
       boolean stop = false;
       boolean disable = false;

       BasicAction[] detailsActions = null;

       /* There is always one.  The View Type action */
       GtValue value = getSelectedArchiveReqAttr("status_string");

       if (value != null) {
           length++;

           String status= value.getStringValue();

           start = ActivitiesNWArchiveReqActions.
                   archivereqCanBeStarted (status);

           schedule = ActivitiesNWArchiveReqActions.
                   archivereqCanBeScheduled (status);

           stop = ActivitiesNWArchiveReqActions.
                   archivereqCanBeStopped(status);

           disable = ActivitiesNWArchiveReqActions.
                   archivereqCanBeDisabled(status);

	   if (start) length++;
	   if (schedule) length++;
	   if (stop) length++;
	   if (disable) length++;
       }

       detailsActions = new BasicAction[length];
       detailsActions[0] =
      	   getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	   (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

       if (value != null) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (showDetailsProxyActionClass != null) ?
                                 showDetailsProxyActionClass :
			         (showDetailsProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction")));
	   i++;
       }

       if (start) {
	   detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (startProxyActionClass != null) ?
                                 startProxyActionClass :
			         (startProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStartProxyAction")));
           i++;
       }

       if (schedule) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(this.getClass(),
      	     (archiveReqScheduleActionClass != null) ? archiveReqScheduleActionClass :
      	     (archiveReqScheduleActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWArchiveReqScheduleAction")));
           i++;
       }

       if (stop) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(this.getClass(),
      	      (stopProxyActionClass != null) ? stopProxyActionClass :
      	      (stopProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction")));
           i++;
       }

       if (disable) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(this.getClass(),
      	      (disableArchiveReqActionClass != null) ? disableArchiveReqActionClass :
      	      (disableArchiveReqActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWDisableArchiveReqAction")));
           i++;
       }

       return detailsActions;
    }

    /**
     * The user_input flag is read separately from status, so supply-input can be counted even when
     * the row has no status. For example, with no status value but user_input true, length is 2:
     * view type and supply input. With a stoppable status and user_input true, length is 4.
     */
    public BasicAction[] opstatusDetailsActionsToEnable() {
       int length = 1;
       int i = 1;

       boolean stop = false;
       boolean supply_input = false;

       BasicAction[] detailsActions = null;

       /* There is always one.  The View Type action */
       GtValue value = getSelectedOpStatusAttr("status");

       if (value != null) {
           length++;

           String status = value.getStringValue();

           stop = ActivitiesNWOpStatusActions.
                   opStatusCanBeStopped(status);

	   if (stop) length++;
       }

       GtValue uiValue = getSelectedOpStatusAttr("user_input");

       if (uiValue != null) {
	   supply_input = uiValue.getBooleanValue();
	   if (supply_input) length++;
       }

       detailsActions = new BasicAction[length];
       detailsActions[0] =
      	   getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	   (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

       if (value != null) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (showDetailsProxyActionClass != null) ?
                                 showDetailsProxyActionClass :
			         (showDetailsProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction")));
	   i++;
       }

       if (stop) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (stopProxyActionClass != null) ?
                                 stopProxyActionClass :
			         (stopProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction")));
           i++;
       }

       if (supply_input) {
	  detailsActions[i] = getRootNode().getDetailsActionForNode(
                               this.getClass(),
                               (supplyInputProxyActionClass != null) ?
                                 supplyInputProxyActionClass :
			         (supplyInputProxyActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWSupplyInputProxyAction")));
           i++;
       }

       return detailsActions;
    }

    /**
     * Determines the rules for enabling and disabling the relevant
     * details panel actions.
     *
     */
    public void enableRelevantDetailsActions() {
        // Need to disable all acctions and then reenable the apply ones.
        enableDisableActionList( false, getDetailsActions());
        // After the disable call above, enables only the subset computed for the current tab and
        // selection. That subset may be null when no action applies.
        enableDisableActionList( true, detailsActionsToEnable());
    }
    /**
     * get the display metainformation for this  node.
     *
     * @return the display meta information
     *
     * @exception Exception if meta information can not be gotten
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        // The meta is fetched once per node. Later calls return the cached object with every edit
        // made below already applied, so the view-mode, session-card and column changes happen
        // only on the first successful call.
        if (activitiesMeta != null) {
           /* Return the meta information previously retrieved. */
            return activitiesMeta;
        }

        // Loaded from the "nw_activities.gstchat" description for this node's text. If getMeta
        // throws, activitiesMeta stays null, so the next call tries again and updateChanged keeps
        // skipping redisplay.
        activitiesMeta = NetWorkerUtil.getMeta( getServiceProvider(),
                                                getText(),
                                                "nw_activities.gstchat");

        // Do a little manipulation to the meta information here.
        handleSessionInfo();
        // handleSessionInfo and filterDeviceData act only when polledData already exists.
        // updateDeviceMeta then writes the device columns from the has* flags, which are both
        // false if no data has been filtered yet. In that case the columns are status, name and
        // the five common ones.
        filterDeviceData();
        updateDeviceMeta();

        Object tmp = getRootNode().getDetailsActionForNode(this.getClass(),
	      (viewTypeActionClass != null) ? viewTypeActionClass :
	   (viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

        // The view-type action's current label only gates the branch below. The actual modes come
        // from the four per-tab view fields.
        String pref = ((GroupAction) tmp).getSelected();

        // When all four view fields are known, each tab's meta entry gets a display_mode built
        // from its label; for example, "Icon" becomes "icon_view". Otherwise the else branch does
        // the reverse, reading each tab's default display_mode from the meta into the view fields.
        if ( (pref != null) &&
            (deviceView != null) &&
            (groupView != null) &&
            (archivereqView != null) &&
            (opstatusView != null)) {
           GtAttrList al = null;
           String newView = null;

           /* Manipulate the meta depending */
           /* on the state of the user's specific preferences. */
           al = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue().
                findAttr("devices").getValueList().getFirstValue().getAttrListValue();

           if ( deviceView.equals("Table") )
              newView = "table_view";
           else if ( deviceView.equals("Icon") )
              newView = "icon_view";
           else if ( deviceView.equals("Chart") )
               newView = "chart_view";

           al.addAttr(new GtAttr("display_mode", new GtValue(newView)));

           al = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue().
                findAttr("groups").getValueList().getFirstValue().getAttrListValue();

           if ( groupView.equals("Table") )
              newView = "table_view";
           else if ( groupView.equals("Icon") )
              newView = "icon_view";
           else if ( groupView.equals("Chart") )
              newView = "chart_view";

           al.addAttr(new GtAttr("display_mode", new GtValue(newView)));

           al = activitiesMeta.getAttrList().
                getSingleValueForAttr("display_desc").getAttrListValue().
		findAttr("archive_requests").getValueList().getFirstValue().
                getAttrListValue();

           if ( archivereqView.equals("Table") )
              newView = "table_view";
           else if ( archivereqView.equals("Icon") )
              newView = "icon_view";
           else if ( archivereqView.equals("Chart") )
              newView = "chart_view";

           al.addAttr(new GtAttr("display_mode", new GtValue(newView)));

	   al = activitiesMeta.getAttrList().
 	        getSingleValueForAttr("display_desc").getAttrListValue().
                findAttr("nsr_opstat").getValueList().getFirstValue().
		getAttrListValue();

           if ( opstatusView.equals("Table") )
               newView = "table_view";
           else if ( opstatusView.equals("Icon") )
               newView = "icon_view";
           else if ( opstatusView.equals("Chart") )
               newView = "chart_view";

           al.addAttr(new GtAttr("display_mode", new GtValue(newView)));
        }
        else {
           // See if the details might have the data we need
           String defaultView = null;
           GtAttr attr = null;
           GtAttrList al = null;
           GtValueList vl = null;

           // Each tab is skipped if its entry is absent or has no values, leaving that view field
           // null. Its default then stays unknown until the user picks a view for it.
           attr = activitiesMeta.getAttrList().getSingleValueForAttr(
                 "display_desc").getAttrListValue().findAttr("devices");

           if (attr != null) {
              vl = attr.getValueList();
              if ( ( vl != null ) && ( vl.size() > 0 ) ) {
                 al = vl.getFirstValue().getAttrListValue();
                 defaultView =
                     al.getSingleValueForAttr("display_mode").getStringValue();
                 // Maps the meta's mode name back to the label the view-type action uses; for
                 // example, "table_view" becomes "Table". An unknown mode name leaves the field
                 // unchanged.
                 if (defaultView.equals("table_view"))
                   deviceView = "Table";
                 else if (defaultView.equals("icon_view"))
                   deviceView = "Icon";
                 else if (defaultView.equals("chart_view"))
                   deviceView = "Chart";
              }
           }

           attr = activitiesMeta.getAttrList().getSingleValueForAttr(
                  "display_desc").getAttrListValue().findAttr("groups");

           if (attr != null) {
              vl = attr.getValueList();
              if ( ( vl != null ) && ( vl.size() > 0 ) ) {
                 al = vl.getFirstValue().getAttrListValue();
                 defaultView =
                     al.getSingleValueForAttr("display_mode").getStringValue();
                 if (defaultView.equals("table_view"))
                   groupView = "Table";
                 else if (defaultView.equals("icon_view"))
                   groupView = "Icon";
                 else if (defaultView.equals("chart_view"))
                   groupView = "Chart";
              }
           }

	   attr = activitiesMeta.getAttrList().getSingleValueForAttr(
                  "display_desc").getAttrListValue().findAttr(
		  "archive_requests");

           if (attr != null) {
              vl = attr.getValueList();
              if ( ( vl != null ) && ( vl.size() > 0 ) ) {
                 al = vl.getFirstValue().getAttrListValue();
                 defaultView =
                     al.getSingleValueForAttr("display_mode").getStringValue();
                 if (defaultView.equals("table_view"))
                   archivereqView = "Table";
                 else if (defaultView.equals("icon_view"))
                   archivereqView = "Icon";
                 else if (defaultView.equals("chart_view"))
                   archivereqView = "Chart";
              }
           }

          attr = activitiesMeta.getAttrList().getSingleValueForAttr(
                  "display_desc").getAttrListValue().findAttr(
		  "nsr_opstat");

           if (attr != null) {
              vl = attr.getValueList();
              if ( ( vl != null ) && ( vl.size() > 0 ) ) {
                 al = vl.getFirstValue().getAttrListValue();
                 defaultView =
                     al.getSingleValueForAttr("display_mode").getStringValue();
                 if (defaultView.equals("table_view"))
                   opstatusView = "Table";
                 else if (defaultView.equals("icon_view"))
                   opstatusView = "Icon";
                 else if (defaultView.equals("chart_view"))
                   opstatusView = "Chart";
              }
           }
        }

       	/* Make the default selection throught the meta information. */
       	GtAttrList al = activitiesMeta.getAttrList().getSingleValueForAttr(
                        "display_desc").getAttrListValue().
                        findAttr("sessions").getValueList().getFirstValue().
                        getAttrListValue();
       	// Selects the card for the sessions display: "keystone view" when isKeystone() is true,
       	// otherwise "sessions.non keystone view". The latter is the attribute updateChanged reads
       	// session selections from on such servers.
       	if (al != null) {
	    String cardName = "sessions.non keystone view";
            if (isKeystone()) cardName = "keystone view";
    	    al.addAttr( new GtAttr( "select", new GtValue(cardName)));
       	}

	// When isKeystone() is true, the inner session card is preselected to the attribute for the
	// current sessionSelector; by default that is "sessions.Save Sessions".
	if (isKeystone()) {
	    al = activitiesMeta.getAttrList().getSingleValueForAttr(
                        "display_desc").getAttrListValue().
                        findAttr("session_card_panel").getValueList().
			getFirstValue().getAttrListValue();
       	    if (al != null) {
    	        al.addAttr( new GtAttr( "select",
			new GtValue(getSessionSelectorAttrName())));
       	    }
	}

	// Removing the column at index i also removes the width at the same index, so the columns and
	// widths lists stay aligned. Only the first "percentage_complete" entry is removed.
	if (!isKeystone()) {
            // Must toss the percentage complete column in the groups table
            al = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue().
                findAttr("groups").getValueList().getFirstValue().getAttrListValue();

            GtValueList vl = al.getValueListForAttr("columns");

            for (int i = 0; i < vl.size(); i++) {
                if (vl.valueAt(i).getStringValue().equals("percentage_complete")) {
                    vl.removeElementAt(i);
                    al.getValueListForAttr("widths").removeElementAt(i);
                    break;
                }
            }
        }
        // Runs with the finished meta so the details menu matches tabSelected. Before any tab
        // event tabSelected is still null, and detailsActionsToEnable returns null.
        enableRelevantDetailsActions();
        return activitiesMeta;
    }

    /**
     * Get the object to display.
     *
     * @return the object to display.
     *
     */
    public GtObject getDetailsInstanceObject() {
        // Returns the most recently converted poll. This is null until a push reaches
        // updateChanged or getDataDirectly is called.
        return polledData;
    }

    public boolean hasDetailsToolbar() {
        return false;
    }

    /**
     * Sends a one-off poll request that carries only server_name, and converts the reply if it is
     * non-empty. It returns null when the reply is null or empty, and also after an exception,
     * which is shown in a dialog first rather than thrown.
     */
    public GtObject getDataDirectly() {
        //
        // Create a query object.
        GtObject instanceData = null;
        GtObject query = new GtObject();

        //
        // Create a server name attribute list and add it to the request.
        query.addAttr(new GtAttr( "server_name",
            new GtValue( getServerName())));

        //
        // Try to send the message to poll the activities data of the server.
        try {
            GtObjectList res =
                getServiceProvider().sendMessage(
                    "networker/poll_server_activities_ex",
                    query,
                    "networker/poll_server_activities_ex");
            if (res != null && res.size() > 0) {
                instanceData = convertActivitiesForDisplay(res);
            }
        }
        catch (Exception e){
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return instanceData;
    }

    /**
     * Sorts each returned object into one of seven list attributes by its data_type value. Objects
     * with no attribute list, no data_type, or an unknown type are dropped. All seven attributes
     * are added even when empty, so every tab's data attribute is present in the result.
     */
    public GtObject convertActivitiesForDisplay(GtObjectList olist) {
        GtObject converted = new GtObject();

        // Each list attribute is created with type 9. handleSessionInfo builds its renamed
        // sessions attribute with the same type, so the rows keep the same kind of container.
        GtAttr devicesAttr =
                new GtAttr("devices", 9);
        GtAttr logAttr =
                new GtAttr("log", 9);
        GtAttr groupAttr =
                new GtAttr("groups", 9);
        GtAttr alertAttr =
                new GtAttr("alerts", 9);
        GtAttr sessionsAttr =
                new GtAttr("sessions", 9);
        GtAttr archivereqsAttr =
                new GtAttr("archive_requests", 9);
	GtAttr opstatusAttr =
                new GtAttr("nsr_opstat", 9);

        for (int i = 0; i < olist.size(); i++) {
            GtAttrList alist = olist.objectAt(i).getAttrList();
            GtAttrList mlist = olist.objectAt(i).getMetaAttrList();

            if (alist != null) {
               GtValue gt_value = alist.getSingleValueForAttr("data_type");
               if (gt_value != null) {
                  if (mlist !=null) {
                     // Copies the object's meta id into its data, so the row carries an id
                     // attribute. updateChanged tries this id first when it saves and restores
                     // table selections.
                     GtAttr attrID = mlist.getAttr("id");

                     alist.addAttr(attrID);
                  }
                  // We've got real data
                  String value = gt_value.getStringValue();

                  // Rows are appended in reply order. Log, session and alert rows first have their
                  // message attribute passed to GtUtils.capitalizeString, while device, group,
                  // archive request and operation rows are added unchanged.
                  if (value.equals("device")) {
                     // This is a device message
                     devicesAttr.addValue(new GtValue(alist));
                  }
                  else if (value.equals("message")) {
                     // This is a log message
                     GtUtils.capitalizeString( alist, "server message");
                     logAttr.addValue(new GtValue(alist));
                  }
		  else if (value.equals("session")) {
		     GtUtils.capitalizeString(alist, "session message");
		     sessionsAttr.addValue(new GtValue(alist));
		  }
                  else if (value.equals("savegroup")) {
                     // This is a group message
                     groupAttr.addValue(new GtValue(alist));
                  }
                  else if (value.equals("alert")) {
                     // This is an alert message
                     GtUtils.capitalizeString( alist, "alert message");
                     alertAttr.addValue(new GtValue(alist));
                  }
		  else if (value.equals("archivereq")) {
                     archivereqsAttr.addValue(new GtValue(alist));
	          }
		  else if (value.equals("nsr_opstat")) {
                     opstatusAttr.addValue(new GtValue(alist));
                  }
               }
            }
        }

        // The order of these adds is the order the attributes appear in polledData.
        // handleSessionInfo later removes sessions and adds it back at the end.
        converted.addAttr(devicesAttr);
	converted.addAttr(sessionsAttr);
        converted.addAttr(logAttr);
        converted.addAttr(groupAttr);
	converted.addAttr(alertAttr);
        converted.addAttr(archivereqsAttr);
	converted.addAttr(opstatusAttr);
	return converted;
    }

    /**
     * Changes the display mode of the selected tab and updates the panel
     * meta information accordingly.
     */
    void updateViewType(String view) {
        // Builds a one-attribute meta update of the form {display_mode: view} under the selected
        // tab's data attribute. It also stores the action's current label in that tab's view
        // field, so tab switches and getDetailsMetaInfo reuse it.
        GtAttr attr = null;
        GtAttrList al = new GtAttrList();
        al.addAttr( new GtAttr( "display_mode",
                                new GtValue(view)));

        // For example, choosing "Icon" on the Groups tab stores "Icon" in groupView and sends
        // groups {display_mode "icon_view"} to updateMeta.
        if (tabSelected.equals("Devices")) {
           Object tmp = getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	   ( viewTypeActionClass = loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

           deviceView = ((GroupAction) tmp).getSelected();
           attr = new GtAttr( "devices",
                                new GtValue( al));
        }
        else if (tabSelected.equals("Groups")) {
           Object tmp = getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	         (viewTypeActionClass =loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

           groupView = ((GroupAction) tmp).getSelected();
           attr = new GtAttr( "groups",
                                new GtValue( al));
        }
        else if (tabSelected.equals("Archive Requests")) {
           Object tmp = getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	         (viewTypeActionClass =loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

           archivereqView = ((GroupAction) tmp).getSelected();
           attr = new GtAttr( "archive_requests",
                                new GtValue( al));
        }
        else if (tabSelected.equals("Operations")) {
           Object tmp = getRootNode().getDetailsActionForNode(this.getClass(),
      	   (viewTypeActionClass != null) ? viewTypeActionClass :
      	         (viewTypeActionClass =loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")));

           opstatusView = ((GroupAction) tmp).getSelected();
           attr = new GtAttr( "nsr_opstat",
                                new GtValue( al));
        }

        getPanel().updateMeta(attr);
    }

    /**
     * Given the name of a tab of the activities node, return the name of
     * the data attribute it corresponds to.
     */
    public String mapTabNameToAttr(String tabName) {
       // Returns null for any tab name not listed. Sessions maps to the current selector
       // attribute, such as "sessions.Recover Sessions", so that result changes whenever
       // sessionSelector changes.
       String ret = null;

       if (tabName.equals("Groups")) {
          ret = "groups";
       }
       else if (tabName.equals("Devices")) {
          ret = "devices";
       }
       else if (tabName.equals("Alerts")) {
          ret = "alerts";
       }
       else if (tabName.equals("Sessions")) {
          ret = getSessionSelectorAttrName();
       }
       else if (tabName.equals("Log")) {
          ret = "log";
       }
       else if (tabName.equals("Archive Requests")) {
          ret = "archive_requests";
       }
       else if (tabName.equals("Operations")) {
          ret = "nsr_opstat";
       }
       return ret;
    }

    /**
     * Gets the "attrname" attribute of the selected row within the Groups
     * tab.
     *
     * @param attrname name of the attribute to be checked.
     */
    GtValue getSelectedGroupAttr(String attrname) {
      // Reads only the first value of the panel's "groups" attribute fetched with the true flag,
      // which is the selected row. Returns null when the Groups tab is not current, nothing is
      // selected, or the row lacks attrname.
      GtValue value = null;
      if (tabSelected.equals("Groups")) {
           GtAttr attr = getPanel().getAttr("groups", true);

           if (attr != null) {
            GtAttrList attributes = attr.getValueList().valueAt(0).
                      getAttrListValue();
            value = attributes.getSingleValueForAttr(attrname);
           }
      }
      return value;
   }

    /**
     * Gets the "attrname" attribute of the selected row within the Archive
     * Request tab.
     */
    GtValue getSelectedArchiveReqAttr(String attrname) {
      // Same lookup as getSelectedGroupAttr, but for the archive_requests table and only while
      // Archive Requests is the current tab.
      GtValue value = null;
      if (tabSelected.equals("Archive Requests")) {
           GtAttr attr = getPanel().getAttr("archive_requests", true);
           if (attr != null) {
            GtAttrList attributes = attr.getValueList().valueAt(0).
                      getAttrListValue();
            value = attributes.getSingleValueForAttr(attrname);
           }
      }
      return value;
    }

    /**
     * Returns the value of the attribute of the selected job from the Clone
     * Jobs session view.
     */
    GtValue getSelectedCloneJobAttr(String attrname) {
	// Each session row holds a nested attribute list under the current sessionSelector name, such
	// as "Clone Sessions", and the job id comes from that nested list. Returns null when no row is
	// selected or the nested list has no job id value.
	GtValue val = null;

	GtAttr attr = getPanel().getAttr(getSessionSelectorAttrName(), true);
	if (attr == null || attr.getValueList() == null ||
	    attr.getValueList().size() == 0) {
	    return null;
	}

	// Return the session sub attribute list
	GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().
	    getSingleValueForAttr(sessionSelector).getAttrListValue();

	attr = al.findAttr("job id");
	if (attr != null && attr.getValueList() != null &&
	    attr.getValueList().size() != 0) {
	    val = attr.getValueList().valueAt(0);
	}

	return val;
    }

     /**
     * Returns true if the selected Job of the session card panel is a
     * Clone Manual Job
     */
    boolean isManualCloneJob() {
	// Reads type and automatic directly from the selected row, not from the nested selector list.
	// A job counts as manual only when automatic is exactly the string "False".
	boolean isclonejob = false;
	boolean ismanual = false;

	GtAttr attr = getPanel().getAttr(getSessionSelectorAttrName(), true);
	if (attr == null) {
	    return false;
	}

	GtValueList vl = attr.getValueList();
	if (vl == null || vl.size() <= 0) {
	    return false;
	}

	// Get Job attributes of the selected job
	GtAttrList al = vl.valueAt(0).getAttrListValue();

	attr = al.findAttr("type");
	if (attr != null) {
	    GtValue v = attr.getValueList().valueAt(0);
	    String jobtype = null;
	    if (v != null && (jobtype = v.getStringValue()) != null &&
		jobtype.equals("clone job"))  {
		isclonejob = true;
	    }
	}

	attr = al.findAttr("automatic");
	if (attr != null) {
	    GtValue v = attr.getValueList().valueAt(0);
	    String jobflag = null;
	    if (v != null && (jobflag = v.getStringValue()) != null &&
		jobflag.equals("False")) {
		ismanual = true;
	    }
	}

	// All three conditions must hold. When isKeystone() is false the result is false, whatever the
	// row says.
	return (isKeystone() && isclonejob && ismanual);
    }

    /**
     * Gets the "attrname" attribute of the selected row within the
     * Operations tab.
     */
    GtValue getSelectedOpStatusAttr(String attrname) {
      GtValue value = null;
      if (tabSelected.equals("Operations")) {
           GtAttr attr = getPanel().getAttr("nsr_opstat", true);

           if (attr != null) {
            GtAttrList attributes = attr.getValueList().valueAt(0).
                      getAttrListValue();
            value = attributes.getSingleValueForAttr(attrname);
           }
      }
      return value;
    }

    /**
     * Delegates to the node's choose-columns action, so the given table takes on the column
     * choices held there.
     */
    public void updateTable(TableGtAttrDisplay table) {
        ((TableGtAttrDisplay.ChooseColumnsAction) getRootNode().getNodeActionForNode(
                this.getClass(), (chooseColumnsActionClass!= null)?
      	          chooseColumnsActionClass:
                  (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")))).updateTable(table);
    }

    /**
     * Built with no target name, it handles events from any table. It caches tables as they sign
     * on, and reacts to selection changes and double-clicks in the current session table.
     */
    public static class ActivitiesNWTableSignOnGtAction extends
                    BasicGtAction {
        /**
         * Keep a reference to the node upon which we are acting.
         *
         */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWTableSignOnGtAction( ActivitiesNWServerNode owner) {
            super( null, null);

            //
            // save the owner node.
            this.owner = owner;
        }

        /**
         * Dispatches on the command string. Any command other than info_signed_on,
         * selectionChanged and doubleClick is ignored.
         */
        public void gtActionPerformed( GtActionEvent e) {
            //
            // switch on the current command.
            if (e.getCommand().equals("info_signed_on")) {
               // Every table is cached by name, but only the table whose name matches the current
               // tab's data attribute goes to tableSignedOn right away. The others wait in
               // tableCache until their tab is selected.
               if (e.getSource() instanceof TableGtAttrDisplay) {
                  TableGtAttrDisplay tbl = (TableGtAttrDisplay)e.getSource();

                  // Cache it
                  owner.tableCache.put(tbl.getName(), tbl);

                  // Call tableSignedOn if the corresponding tab is selected
                  if (owner.tabSelected != null) {
                     String tabAttr = owner.mapTabNameToAttr(owner.tabSelected);
                     if (tabAttr.equals(tbl.getName())) {
                        owner.tableSignedOn(tbl);
                     }
                  }
               }
            }
            else if (e.getCommand().equals("selectionChanged")) {
               ActivitiesNWServerNode node = owner;

               String selectorAttrName =
		   node.getSessionSelectorAttrName();

               // Events from tables other than the current session view are ignored. A null value
               // list means the session selection was cleared, so only the cancel action is
               // disabled.
               if (e.getName().equals(selectorAttrName)) {
                  GtValueList vl = e.getValueList();

                  if (vl == null) {
                    node.getRootNode().getDetailsActionForNode(
		 	    node.getClass(),
    	     	     (ActivitiesNWServerNode.jobCancelActionClass!= null)?
    	                ActivitiesNWServerNode.jobCancelActionClass:
                        (ActivitiesNWServerNode.jobCancelActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWJobActions$ActivitiesNWJobCancelAction"))).setEnabled(false);
                  }
                  else {
                     // A non-empty selection recomputes all details actions, which enables cancel
                     // only for a manual clone job, and then re-signs the source table.
                     node.enableRelevantDetailsActions();
                     owner.tableSignedOn((TableGtAttrDisplay)e.getSource());
                   }
               }
            }
            else if (e.getCommand().equals("doubleClick")) {
                ActivitiesNWServerNode node = owner;
                String selectorAttrName =
                        node.getSessionSelectorAttrName();

                if (e.getName().equals(selectorAttrName)) {
                    GtValueList vl = e.getValueList();

                    // A double-click opens the messages dialog only when a row is actually
                    // selected.
                    if ((vl != null) && (vl.size() > 0)) {
                        node.showMessagesDialog();
                    }
                }
            }
        }
    }

    /**
     * Registered for "attribute_display", so e.getName() carries the label of the newly selected
     * tab.
     */
    public static class ActivitiesNWTabSelectionGtAction extends
            BasicGtAction {
        /**
         * Keep a reference to the node upon which we are acting.
         *
         */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWTabSelectionGtAction( ActivitiesNWServerNode owner) {
            super( null, "attribute_display");

            //
            // save the owner node.
            this.owner = owner;
        }

        /**
         * Watch for changes in the tab selection.  When they happen check the
         * view type and set the view type accordingly.
         */
        public void gtActionPerformed( GtActionEvent e) {
            ActivitiesNWServerNode node = owner;
            String tab = e.getName();

             // tabSelected is updated first because mapTabNameToAttr, the selected-row lookups and
             // the enable logic at the end all read it.
             node.tabSelected = tab;
             owner.groupTabIsSelected = false;
             owner.archivereqTabIsSelected = false;
             owner.opstatusTabIsSelected = false;

            // Each tab with view choices sets the shared view-type action to its own saved label.
            // Every other tab shows "Table".
            if (tab.equals("Devices")) {
                ((GroupAction) node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.viewTypeActionClass != null) ?
                           ActivitiesNWServerNode.viewTypeActionClass :
                           (ActivitiesNWServerNode.viewTypeActionClass =
                                   loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")))).setSelected(node.deviceView);
            }
            else if (tab.equals("Groups")) {
                ((GroupAction) node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.viewTypeActionClass != null) ?
                           ActivitiesNWServerNode.viewTypeActionClass :
                           (ActivitiesNWServerNode.viewTypeActionClass =
                                   loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")))).setSelected(node.groupView);
                owner.groupTabIsSelected = true;
            }
            else if (tab.equals("Archive Requests")) {
                ((GroupAction) node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.viewTypeActionClass != null) ?
                           ActivitiesNWServerNode.viewTypeActionClass :
                           (ActivitiesNWServerNode.viewTypeActionClass =
                                   loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")))).setSelected(node.archivereqView);
                owner.archivereqTabIsSelected = true;
                // The first visit to Archive Requests notifies the subject once, fetches data
                // directly, and reshapes and redisplays it, rebuilding the device meta if the
                // device flags changed. archiveReqPolled keeps this from happening again on later
                // visits.
                if (!owner.archiveReqPolled) {
                    Debug.println(3, "Notify start polling with archive request.");
		    node.getServiceProvider().notifyChanged(
				    "server_activities_ex",
                                    node.getServiceProvider().getCurrentServer(),
                                    node.getServiceProvider());
                    owner.archiveReqPolled = true;
                    owner.polledData = owner.getDataDirectly();

                    /* Do a little manipulation to the meta information here. */
                    owner.handleSessionInfo();
                    owner.filterDeviceData();

                    if ( owner.lastHasLogicalName != owner.hasLogicalName ||
                         owner.lastHasHardwareID != owner.hasHardwareID) {
                        // Update the column list
                        owner.updateDeviceMeta();
                        // resetMeta is needed because the devices column list inside
                        // activitiesMeta has just been rebuilt, and the panel would otherwise keep
                        // the old layout.
                        node.getPanel().resetMeta(owner.activitiesMeta, null);
                    }

	            node.getPanel().displayObject(owner.polledData);
                }
            }
            else if (tab.equals("Operations")) {
                ((GroupAction) node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.viewTypeActionClass != null) ?
                           ActivitiesNWServerNode.viewTypeActionClass :
                           (ActivitiesNWServerNode.viewTypeActionClass =
                                   loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")))).setSelected(node.opstatusView);
                owner.opstatusTabIsSelected = true;
            }
	    else {
                ((GroupAction) node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.viewTypeActionClass != null) ?
                           ActivitiesNWServerNode.viewTypeActionClass :
                           (ActivitiesNWServerNode.viewTypeActionClass =
                                   loadClass("COM.ralvarex.networker.activities.ActivitiesNWServerNode$ActivitiesNWViewTypeAction")))).setSelected("Table");
            }
	    // Passes a table that signed on earlier to tableSignedOn now that its tab is visible. Tabs
	    // whose table has not signed on yet are skipped.
	    String tabAttr = node.mapTabNameToAttr(tab);
	    TableGtAttrDisplay tbl = (TableGtAttrDisplay)
		    owner.tableCache.get(tabAttr);
	    if (tbl != null) {
		    owner.tableSignedOn(tbl);
	    }

            // Tab changed so set the correct Details Actions.
            node.enableRelevantDetailsActions();
        }
    }


    /**
     * Listens to "sessions.session_selector". When the choice changes, it stores the new name,
     * switches the session card panel, asks for fresh monitoring data, and re-signs the matching
     * cached table.
     */
    public static class ActivitiesNWShowSessionsSelector extends
        BasicGtAction {
          /**
           * Keep a reference to the node upon which we are acting.
           *
           */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWShowSessionsSelector(
          ActivitiesNWServerNode owner) {
              super(null, "sessions.session_selector");

           /* save the owner node. */
              this.owner = owner;
        }

        public void gtActionPerformed(GtActionEvent e) {
            ActivitiesNWServerNode node = owner;

            if (!e.getCommand().equals("selectionChanged")) {
                return;
            }

            // Choosing the view that is already current returns early, so no meta update or
            // monitoring request is sent.
            String newValue = (String) e.getData();
            if (newValue.equals(owner.sessionSelector)) {
                return;
            }

            owner.sessionSelector = newValue;

            /* set the meta data so that the correct session popup card panel
               view is displayed. */
            GtAttrList select = new GtAttrList();
            // Derived after sessionSelector is updated; for example, "Browse Sessions" gives
            // "sessions.Browse Sessions". This value names the card to select and the cache key
            // for the table.
            String selectorAttrName = owner.getSessionSelectorAttrName();
            select.addAttr( new GtAttr("select",
                                        new GtValue(selectorAttrName)));
            node.getPanel().updateMeta( new GtAttr( "session_card_panel",
                                 new GtValue( select)));

            /* request fresh monitoring data for the new session view. */
            node.getServiceProvider().notifyOnRequest("monitoring",
				node.getServiceProvider().getCurrentServer(),
				node);

            TableGtAttrDisplay tbl =
                    (TableGtAttrDisplay)owner.tableCache.get(selectorAttrName);

            if (tbl != null) {
		    owner.tableSignedOn(tbl);
            }
        }
    }

     /**
      * Handles the nsr_opstat table. A cleared selection disables show details and stop directly,
      * any other selection recomputes the enabled set, and a double-click opens the selected
      * operation's details.
      */
     public static class ActivitiesNWOpStatusSelectionGtAction extends
            BasicGtAction {
        /**
         * Keep a reference to the node upon which we are acting.
         *
         */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWOpStatusSelectionGtAction(
            ActivitiesNWServerNode owner) {
            super( null, "nsr_opstat");

            //
            // save the owner node.
            this.owner = owner;
        }

        public void gtActionPerformed( GtActionEvent e) {
            String cmd = e.getCommand();
            ActivitiesNWServerNode node = owner;

            if (cmd.equals("selectionChanged")) {
               /**
                * The set of selected attributes has changed.  Check to see if
                * the new set is empty. If so, disable the show details details
                * action.
                */
               GtValueList vl = e.getValueList();

               if (vl == null) {
                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
      	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.stopProxyActionClass!= null)?
      	                ActivitiesNWServerNode.stopProxyActionClass:
                        (ActivitiesNWServerNode.stopProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction"))).setEnabled(false);
                }
               else {
		  node.enableRelevantDetailsActions();
               }
            }
            else if (cmd.equals("doubleClick")) {
                /**
                 * This is a double-click command.  Show details
                 * of the current selection.
                 *
                 */
                 ((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	         (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
      	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction")))).
                            displayOpStatusDetails(node);
            }
        }
    }

    /**
     * Mirrors the operations action for archive_requests. When the selection is cleared it
     * disables the five actions a selected request can enable: show details, start, schedule, stop
     * and disable.
     */
    public static class ActivitiesNWArchiveReqSelectionGtAction extends
            BasicGtAction {
        /**
         * Keep a reference to the node upon which we are acting.
         *
         */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWArchiveReqSelectionGtAction(
            ActivitiesNWServerNode owner) {
            super( null, "archive_requests");

            //
            // save the owner node.
            this.owner = owner;
        }

        public void gtActionPerformed( GtActionEvent e) {
            String cmd = e.getCommand();
            ActivitiesNWServerNode node = owner;

            if (cmd.equals("selectionChanged")) {
               /**
                * The set of selected attributes has changed.  Check to see if
                * the new set is empty. If so, disable the show details details
                * action.
                */
               GtValueList vl = e.getValueList();

               if (vl == null) {
                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
      	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.startProxyActionClass!= null)?
      	                ActivitiesNWServerNode.startProxyActionClass:
                        (ActivitiesNWServerNode.startProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStartProxyAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.archiveReqScheduleActionClass!= null)?
      	                ActivitiesNWServerNode.archiveReqScheduleActionClass:
                        (ActivitiesNWServerNode.archiveReqScheduleActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWArchiveReqScheduleAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.stopProxyActionClass!= null)?
      	                ActivitiesNWServerNode.stopProxyActionClass:
                        (ActivitiesNWServerNode.stopProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	             (ActivitiesNWServerNode.disableArchiveReqActionClass!= null)?
      	                ActivitiesNWServerNode.disableArchiveReqActionClass:
                        (ActivitiesNWServerNode.disableArchiveReqActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWArchiveReqActions$ActivitiesNWDisableArchiveReqAction"))).setEnabled(false);

                }
               else {
		  node.enableRelevantDetailsActions();
               }
            }
            else if (cmd.equals("doubleClick")) {
                /**
                 * This is a double-click command.  Show details
                 * of the current selection.
                 *
                 */
                 ((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
                 node.getRootNode().getDetailsActionForNode(node.getClass(),
      	         (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
      	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass = loadClass(
                            "COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction")))).
                            displayArchiveReqDetails(node);
            }
        }
    }

    /**
     * Follows the same pattern for groups. A cleared selection disables show details, start,
     * restart and stop, and a double-click shows the selected group's details.
     */
    public static class ActivitiesNWGroupSelectionGtAction extends
            BasicGtAction {
        /**
         * Keep a reference to the node upon which we are acting.
         *
         */
        private final ActivitiesNWServerNode owner;

        public ActivitiesNWGroupSelectionGtAction(
            ActivitiesNWServerNode owner) {
            super( null, "groups");

             //
             // save the owner node.
            this.owner = owner;
        }

        public void gtActionPerformed( GtActionEvent e) {
            String cmd = e.getCommand();
            ActivitiesNWServerNode node = owner;

            if (cmd.equals("selectionChanged")) {
	        /**
		 * The set of selected attributes has changed.  Check to see if
		 * the new set is empty. If so, disable the show details details
		 * action.
		 */
               GtValueList vl = e.getValueList();

               if (vl == null) {
		  node.getRootNode().getDetailsActionForNode(
                      node.getClass(),
    	             (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
    	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass =
                          loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"))).
                             setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(
                      node.getClass(),
    	             (ActivitiesNWServerNode.startProxyActionClass!= null)?
    	                ActivitiesNWServerNode.startProxyActionClass:
                        (ActivitiesNWServerNode.startProxyActionClass =
                          loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStartProxyAction"))).
                             setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(
                      node.getClass(),
    	             (ActivitiesNWServerNode.restartGroupActionClass!= null)?
    	                ActivitiesNWServerNode.restartGroupActionClass:
                        (ActivitiesNWServerNode.restartGroupActionClass =
                                      loadClass("COM.ralvarex.networker.activities.ActivitiesNWGroupActions$ActivitiesNWRestartGroupAction"))).setEnabled(false);

                 node.getRootNode().getDetailsActionForNode(
                      node.getClass(),
                 (ActivitiesNWServerNode.stopProxyActionClass!= null)?
                         ActivitiesNWServerNode.stopProxyActionClass:
                        (ActivitiesNWServerNode.stopProxyActionClass =
                          loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWStopProxyAction"))).
                             setEnabled(false);
               }
               else {
                   node.enableRelevantDetailsActions();
               }
            }
            else if (cmd.equals("doubleClick")) {
                 /**
                  * This is a double-click command.  Show details
                  * of the current selection.
                  *
                  */
                 ((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
               node.getRootNode().getDetailsActionForNode(
                   node.getClass(),
                       (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
                         ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass =
                          loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"))))
                             .displayGroupDetails(node);
            }
        }
    }

    /**
     * This action is used to toggle between the various views.
     */
    public static class ActivitiesNWViewTypeAction extends GroupAction {
        /**
         * Entry i of groups pairs with entry i of icons, so the two arrays must stay the same
         * length and order.
         */
        private static final String[] groups = { "Table", "Icon" };
        private static final String[] icons = { "i_tool_table_18",
                                       "i_tool_icon_18" };

        public ActivitiesNWViewTypeAction() {
            super (groups,
                   icons, new NamedMenuLocation("View", 30L, 0L) ,
                  new ToolBarLocation(110L, 1L) ,
                  new MenuLocation(0L, 1L),
                  null );
        }

        /**
         * Toggles the Views.
         */
        public void performAction(
            ActionEvent event) {
            String newView = null;
            GtAttr attr = null;

            /* let GroupAction take care of the toggling */
            super.performAction( event);

            /* find the currently selected node in the navigation tree. */
            ActivitiesNWServerNode node = (ActivitiesNWServerNode)getSelection();

            // The selected navigation node is cast to this class. If nothing is selected, nothing
            // changes. The label chosen after toggling is mapped to a mode name, for example
            // "Icon" to "icon_view", and passed to updateViewType.
            if( node != null) {
               /**
                * Find the new view type and then update the details panel.
                */
               if ( getSelected().equals("Table") )
                  newView = "table_view";
               else if ( getSelected().equals("Icon") )
                  newView = "icon_view";
               else if ( getSelected().equals("Chart") )
                  newView = "chart_view";

               node.updateViewType(newView);
            }
        }
    }


   /**
    * Handles the activities data pushed for this subject and redisplays
    * it, keeping the current table selections.
    *
    */
    public void updateChanged(String key, Object arg) {
        /* The data to process is in a GtMessageResponse object. */
        GtMessageResponse resp = (GtMessageResponse)arg;

        // polledData is replaced before the meta check, so data pushed before the meta has loaded
        // is still kept for getDetailsMetaInfo and getDetailsInstanceObject to use.
        if (resp == null)
                return;

        if ((resp.responseData == null) || (resp.responseData.size() <= 0)) {
          // No response data
          return;
        }

        // All data is in the response directly
        polledData = convertActivitiesForDisplay(resp.responseData);

        // The superclass handler runs after conversion. If the server is then reported down, no
        // redisplay follows.
        super.updateChanged(key, arg);
        if (isServerDown()) return;

        /* we must have gotten the meta information before we can process
	   anything. If the meta has not been gotten, no nothing. */
	if (ActivitiesNWServerNode.this.activitiesMeta == null) {
            return;
        }

        GtAttr groupSelection = null;
        GtAttr deviceSelection = null;
        GtAttr alertSelection = null;
	GtAttr sessionSelection = null;
        GtAttr logSelection = null;
        GtAttr archivereqSelection = null;
	GtAttr opstatusSelection = null;

        // Selections are captured by a key attribute before displayObject replaces the rows, and
        // then restored by the same key. The code prefers id and falls back to a name or time
        // field, such as "alert time" for alerts.
        if (getPanel() != null) {
           // First determine what the current selections look like. Note that
	   // we only keep one of the selected values.
	   groupSelection = getTableSelection( "groups", "id");

           if (groupSelection == null) {
              groupSelection = getTableSelection( "groups", "name");
           }

           deviceSelection = getTableSelection( "devices", "id");

           if (deviceSelection == null) {
              deviceSelection = getTableSelection( "devices", "name");
           }

           alertSelection = getTableSelection( "alerts", "id");

           if (alertSelection == null) {
              alertSelection = getTableSelection( "alerts", "alert time");
           }

	   // The session table attribute depends on isKeystone() and the current selector. It matches
	   // the card name getDetailsMetaInfo selected.
	   String sessionAttribute = "sessions.non keystone view";

           if (isKeystone()) {
              sessionAttribute = getSessionSelectorAttrName();
           }

	   sessionSelection = getTableSelection(sessionAttribute, "id");
	   if (sessionSelection == null) {
		   sessionSelection = getTableSelection(sessionAttribute,
                           "session client name");
	   }

	   logSelection = getTableSelection("log", "id");

           if (logSelection == null) {
              logSelection = getTableSelection("log", "server message time");
           }

	   archivereqSelection = getTableSelection( "archive_requests", "id");

           if (archivereqSelection == null) {
              archivereqSelection = getTableSelection( "archive_requests", "name");
           }

	   opstatusSelection = getTableSelection( "nsr_opstat", "id");

           if (opstatusSelection == null) {
              opstatusSelection = getTableSelection( "nsr_opstat", "name");
           }

           // handleSessionInfo expects the flat sessions list built by
           // convertActivitiesForDisplay, so it runs on each freshly converted polledData before
           // filterDeviceData and display.
           handleSessionInfo();

           /* filter the device data. */
           filterDeviceData();

           /* Check device meta data config */
           if ( lastHasLogicalName != hasLogicalName
                || lastHasHardwareID != hasHardwareID) {
                // The column layout is rebuilt only when hardware ids or logical names have
                // appeared or disappeared since the previous filter run.
                updateDeviceMeta();
                getPanel().resetMeta(activitiesMeta, null);
           }

	   /* display the data. */
           getPanel().displayObject(polledData);

          // Set the current selections back.
           getPanel().setSelection(
               "groups",
               groupSelection);

           getPanel().setSelection(
               "devices",
               deviceSelection);

           getPanel().setSelection(
               "alerts",
               alertSelection);

	   getPanel().setSelection(
               sessionAttribute,
               sessionSelection);

           getPanel().setSelection(
               "log",
               logSelection);

	   getPanel().setSelection(
               "archive_requests",
               archivereqSelection);

	   getPanel().setSelection(
               "nsr_opstat",
               opstatusSelection);

           // need to reset details menu using corresponding selection info
           enableRelevantDetailsActions();

           // While Groups is the current tab and isKeystone() is true, the show-details action is
           // told that group data changed after each update.
           if (isKeystone() && "Groups".equals(tabSelected)) {
              ((ActivitiesNWProxyActions.ActivitiesNWShowDetailsProxyAction)
		      getRootNode().getDetailsActionForNode(this.getClass(),
	                (ActivitiesNWServerNode.showDetailsProxyActionClass!= null)?
        	                ActivitiesNWServerNode.showDetailsProxyActionClass:
                        (ActivitiesNWServerNode.showDetailsProxyActionClass =
                          loadClass("COM.ralvarex.networker.activities.ActivitiesNWProxyActions$ActivitiesNWShowDetailsProxyAction"))))
                             .groupUpdated();
          }
       }

    }

    /**
     * Part of the subject interface. This node exposes no state here and leaves notifyChanged
     * empty, doing its work in updateChanged.
     */
    public Object getCurrentState(String key) {
         /* just return nothing. */
        return null;
    }

    public void notifyChanged(String key, Object arg) {
         /* do nothing. The information will be in updateChanged */
    }

    /**
     * Updates the meta data for the devices table depending on whether
     * the polled devices carry logical names and hardware ids.
     */
    public void updateDeviceMeta() {

       // Builds columns and widths in parallel, so entry k of one matches entry k of the other.
       // For example, with hardware ids but no logical names, the columns are status, hardware id,
       // name, storage_node, library_name, volume name, volume pool and message, with widths 50,
       // 100, 200, 70, 150, 100, 100 and 100.
       GtValueList  columns = new GtValueList();
       GtValueList  widths = new GtValueList();

       if (hasLogicalName && hasHardwareID) {
          columns.addValue(new GtValue("status"));
          columns.addValue(new GtValue("hardware id"));
          columns.addValue(new GtValue("name"));
	  columns.addValue(new GtValue("logical name"));

	  widths.addValue(new GtValue(50));
	  widths.addValue(new GtValue(100));
          widths.addValue(new GtValue(200));
	  widths.addValue(new GtValue(200));
       } else if (hasLogicalName) {
	  columns.addValue(new GtValue("status"));
          columns.addValue(new GtValue("name"));
	  columns.addValue(new GtValue("logical name"));

	  widths.addValue(new GtValue(50));
          widths.addValue(new GtValue(200));
	  widths.addValue(new GtValue(200));
       } else if (hasHardwareID) {
	  columns.addValue(new GtValue("status"));
	  columns.addValue(new GtValue("hardware id"));
          columns.addValue(new GtValue("name"));

          widths.addValue(new GtValue(50));
          widths.addValue(new GtValue(100));
	  widths.addValue(new GtValue(200));
       } else {
          columns.addValue(new GtValue("status"));
	  columns.addValue(new GtValue("name"));

	  widths.addValue(new GtValue(50));
          widths.addValue(new GtValue(200));
       }

       columns.addValue(new GtValue("storage_node"));
       columns.addValue(new GtValue("library_name"));
       columns.addValue(new GtValue("volume name"));
       columns.addValue(new GtValue("volume pool"));
       columns.addValue(new GtValue("message"));

       widths.addValue(new GtValue(70));
       widths.addValue(new GtValue(150));
       widths.addValue(new GtValue(100));
       widths.addValue(new GtValue(100));
       widths.addValue(new GtValue(100));
       GtAttr attr = new GtAttr("columns");
       attr.setType(6);

       attr.addValueList(columns);

       // Writes into the devices entry only when display_desc exists. The widths attribute is
       // added right after columns so the table reads both from the same entry.
       GtValue value = activitiesMeta.getAttrList().getSingleValueForAttr("display_desc");

       if (value != null) {
	      GtAttrList alst = value.getAttrListValue().findAttr("devices").getValueList().getFirstValue().getAttrListValue();
	      alst.addAttr(attr);

              /* Must also set the column widths. */
              GtAttr valueListAttr = new GtAttr("widths");

              valueListAttr.addValueList(widths);

              alst.addAttr(valueListAttr);
       }
    }

    /**
     * Gets the appropriate fully qualified attribute name from the saved
     * info about the session view that is displayed.
     *
     * @return the session view name appended to "sessions."
     * to point to the session view attribute.
     */
    private String getSessionSelectorAttrName() {

       // Each known selector maps to "sessions." followed by its own name. Any other value,
       // including "All Sessions", maps to "sessions.All Sessions".
       if (sessionSelector.equals("Save Sessions")) {
          return "sessions.Save Sessions";
       } else if (sessionSelector.equals("Recover Sessions")) {
          return "sessions.Recover Sessions";
       } else if (sessionSelector.equals("Clone Sessions")) {
          return "sessions.Clone Sessions";
       } else if (sessionSelector.equals("Browse Sessions")) {
          return "sessions.Browse Sessions";
       } else {
          return "sessions.All Sessions";
       }
    }

    /**
     * filter session data from in the activities tab according to the session
     * view chosen by the user.
     */
    public void handleSessionInfo() {
	 // Rewrites the flat sessions list into a sessions attribute that holds an attribute list.
	 // That list has one entry named after the view (sessionSelector, or "non keystone view")
	 // carrying the rows, plus session_selector when isKeystone() is true. This gives panel paths
	 // such as "sessions.Save Sessions".
	 if (polledData == null) return;

         GtAttrList alist = polledData.getAttrList();
	 GtAttr sessions = alist.getAttr("sessions");

	 String attrName = "non keystone view";

	 /* if we are dealing with the keystone server, we should first remove
	    certain sessions that do not belong to the currently displayed
	    session view. */
	 if ( isKeystone() ) {
	    attrName = sessionSelector;
	    GtValueList vl = sessions.getValueList();
	    if (vl != null) {
	       // Uses a manual index because removing the row at i shifts the next row into slot i, so
	       // i advances only when a row is kept. For example, types [save job, recover job, index
	       // save job] under "Save Sessions" leave [save job, index save job].
	       int i = 0;
	       while (true) {
		   if ( i >= vl.size() ) break;

		   GtAttrList al = vl.valueAt(i).getAttrListValue();
		   String type = al.getSingleValueForAttr("type").getStringValue();

		   if (sessionSelector.equals("Save Sessions")) {
		      if (type.equals("save job") || type.equals("index save job") ||
						   type.equals("bootstrap save job")) {
		         i++;
		      } else {
		        vl.removeElementAt(i);
		      }
		   } else if (sessionSelector.equals("Recover Sessions")) {
		      if (type.equals("recover job")) {
		        i++;
		      } else {
		        vl.removeElementAt(i);
		      }
                   } else if (sessionSelector.equals("Clone Sessions")) {
		      if (type.equals("clone job")) {
		         i++;
		      } else {
		         vl.removeElementAt(i);
		      }
		   } else if (sessionSelector.equals("Browse Sessions")) {
		      if (type.equals("browsing")) {
		         i++;
		      } else {
		         vl.removeElementAt(i);
		      }
		   } else if (sessionSelector.equals("All Sessions")) {
		       // All Sessions keeps every row.
		       i++;
		   }
	       }

	       if (vl.size() == 0) {
                   // no data available
                  sessions.addValueList(null);
               }
	    }
	 }

	 // construct the sessions attribute name.
	 GtAttr nonKey = new GtAttr(attrName, 9);
	 // The rows move to an attribute named after the view. Then the original sessions attribute is
	 // removed and a new one wrapping the list is added at the end of polledData.
	 nonKey.addValueList( sessions.getValueList());

	 /* remove the original attr. */
	 alist.removeElement(sessions);

	 /* now setup the common "sessions" attr list to be used for all
	    views. */
	 GtAttrList al = new GtAttrList();
	 al.addAttr( nonKey);

	 if ( isKeystone() ) {
	     al.addAttr( new GtAttr( "session_selector",
                                new GtValue(sessionSelector)));
	 }

	 /* finally, add back the changed attr. */
	 alist.addAttr( new GtAttr("sessions", new GtValue(al)));
    }

    /**
     * show all messages for the selected saveset in the session tab.
     */
    public void showMessagesDialog() {
        /* Get Saveset at the time of the click or doubleclick of a saveset. */
        GtAttr attr = getPanel().getAttr(
                        getSessionSelectorAttrName(), true);

        // Uses the first selected session row and its nested list under sessionSelector. It
        // returns without a dialog when nothing is selected or the row has no messages.
        if (attr == null || attr.getValueList() == null ||
            attr.getValueList().size() == 0) {
            return;
        }

        // Return the session sub attribute list
        GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue().
		getSingleValueForAttr(sessionSelector).getAttrListValue();

        attr = al.findAttr("messages");

        if (attr == null || attr.getValueList() == null ||
            attr.getValueList().size() == 0) {
            // Messages list is empty.
            return;
        }

        // If we get here, we have gotten the selected row.
        // Now create and display the dialog.
        showMessagesForRow(al);
    }

    /**
     * display all messages for a saveset.
     */
    public void showMessagesForRow( GtAttrList row) {
        // Builds the dialog meta by hand: a comment label at row 0, then a read-only MultiText
        // control with 10 rows named messages at row 1, nested under display_desc,
        // attribute_display and components. The instance carries only the row's messages
        // attribute, which binds to that control by its name.
        GtObject meta = new GtObject();
        GtAttrList display = new GtAttrList();
        GtAttrList components = new GtAttrList();
        GtAttrList clist = new GtAttrList();
        GtAttrList al = new GtAttrList();

        /* This is a label that is placed on the top of the dialog window. */
        al.addAttr(new GtAttr("xPos", new GtValue(0)));
        al.addAttr(new GtAttr("yPos", new GtValue(0)));

        al.addAttr(new GtAttr("ornament", new GtValue("Comment")));
        al.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        al.addAttr(new GtAttr("text", new GtValue(
                I18N.JI18N("Below  are the messages for the "
                         + "saveset.                                            "))));

        /* Add the label to the list of attr lists. */
        clist.addAttr(new GtAttr("text", new GtValue(al)));


        /* This is how we want the messages for the saveset to be displayed.
         * We set up the control of type multitext. This control has one
         * attribute called "messages" that we will assign and label_type
         * left attached. */
        al = new GtAttrList();
        al.addAttr(new GtAttr("control", new GtValue("MultiText")));
        al.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
        al.addAttr(new GtAttr("xPos", new GtValue(0)));
        al.addAttr(new GtAttr("yPos", new GtValue(1)));
        al.addAttr(new GtAttr("rows", new GtValue(10)));
        al.addAttr(new GtAttr("flags", new GtValue("ro")));

        /* Add the control to the list of attributes for the components. */
        clist.addAttr(new GtAttr("messages", new GtValue(al)));

        /* Build the list of components. */
        components.addAttr(new GtAttr("components", new GtValue(clist)));

        /* Now add the components to the attribute_display. */
        display.addAttr(new GtAttr("attribute_display",
                        new GtValue(components)));

        /* Add display_desc to the meta used by the dialog. */
        meta.addAttr(new GtAttr("display_desc", new GtValue(display)));

        row.getValueListForAttr("messages");


        /* Create a GtObject that has only messages in it.*/
        GtObject instance = new GtObject();

        instance.addAttr(row.getAttr("messages"));

        // The dialog uses the standard message-dialog buttons with OK as the default button, and
        // this node's preferences key.
        GwtDialog dialog = new GwtDialog(
                getServiceProvider(),
                I18N.JI18N("Show Messages"), true, null,
                GwtDialog.messageDialogButtons,
                GwtDialog.messageDialogButtons,
                null,
                GwtDialog.OK_BUTTON, null,
                meta, instance, null, null,
                getPreferencesKey());

        dialog.show();
    }

    /**
     * Code for filtering devices data
     */
    public void filterDeviceData() {
        // Collapses device rows that share a hardware id. Rows with a hardware id have their
        // message cut to the text after the first colon and are gathered as sort entries. Rows are
        // then marked either to be dropped or to lose their name attribute, and the dropped rows
        // are removed from the highest index down.
        if (polledData == null) return;

       // Reset logical name and hardware ID flags
       lastHasLogicalName = hasLogicalName;
       // Saved before the reset so that callers can compare the old and new flags after this
       // method returns.
       lastHasHardwareID = hasHardwareID;
       hasLogicalName = false;
       hasHardwareID = false;

       Vector dropIndex = new Vector(), updateIndex = new Vector();
       SharedDeviceIDSort[] idList0 = null, idList = null;
       Vector idData = new Vector();
       String lastHWID, theMsg;
       String leftMsg;
       GtAttr theAttr;
       int hwID = 0;
       int i, j;

       GtAttrList alist = polledData.getAttrList();
       GtValueList devices = alist.getValueListForAttr("devices");

       // With no devices attribute, both flags stay false and no rows are changed or removed.
       if (devices != null) {
          GtValue val;
          GtAttrList as;
          GtValue theVal = null;
          String thisHWID;
          i = 0;
          Enumeration v = devices.values();

          while (v.hasMoreElements()) {
             val = (GtValue) v.nextElement();
             as = val.getAttrListValue();
             if ((theVal = as.getSingleValueForAttr("hardware id")) != null) {
                hasHardwareID = true;
                thisHWID = theVal.getStringValue();
                theMsg = as.getSingleValueForAttr("message").getStringValue();
                // Without a colon, indexOf returns -1, so substring(0) keeps the whole message.
                // For example, "host: idle" becomes " idle", with the leading space kept.
                int theIndex = theMsg.indexOf(':');
                leftMsg = theMsg.substring(theIndex + 1);
                theAttr = GtAttr.createSimple("message", leftMsg);

                // set the 'message' attribute to the text after the colon.
                as.addAttr(theAttr);

                // i is the row's position in devices, kept so that later updates and removals can
                // address the original row. idIndex starts at 0 and is set after sorting.
                idData.addElement(new SharedDeviceIDSort(i, thisHWID, 0,
                         leftMsg, as.getSingleValueForAttr("enabled").getStringValue()));
             }

             if ((theVal = as.getSingleValueForAttr("logical name")) != null) {
                hasLogicalName = true;
             }
             i++;
          }
       }

       // Sort the temporary array based on hardware id and message
       if (idData.size() > 0) {
          idList0 = new SharedDeviceIDSort[idData.size()];
          idData.copyInto(idList0);

          // Sorted by hardware id and then by message, so the rows of one hardware id form a
          // contiguous run.
          Sort.sort(idList0, null);

          lastHWID = null;
          int numDisabled = 0;
          int numEnabled = 0;
          SharedDeviceIDSort firstDisabled = null;
          Vector newVec = new Vector();

          // Walks each run of equal hardware ids. Enabled rows go into newVec. Of the disabled
          // rows (enabled equals "No"), only the first is remembered and later ones are dropped.
          // At the end of a run with no enabled row, the first disabled row is kept, and marked in
          // updateIndex if there were several. In a run that has enabled rows, it is dropped too.
          // hwID numbers the runs from 0.
          for (i = 0; i < idList0.length; i++) {
             if (i != 0) {
                if (!lastHWID.equals(idList0[i].hardwareID)) {
                   if (firstDisabled != null && numEnabled == 0) {
                      newVec.addElement(firstDisabled);
                      if (numDisabled > 1)
                         updateIndex.addElement(new Integer(firstDisabled.index));
                   } else if (firstDisabled != null && numEnabled > 0) {
                      dropIndex.addElement(new Integer(firstDisabled.index));
                   }

                   // Encountered a new group
                   hwID++;
                   numDisabled = 0;
                   numEnabled = 0;
                   firstDisabled = null;
                }
                if (idList0[i].enabled.equals("No")) {
                   if (numDisabled == 0) {
// only save the first disabled one in case there are not enabled ones.
                      firstDisabled = idList0[i];
                   } else {
		      dropIndex.addElement(new Integer(idList0[i].index));
                   }
                   numDisabled++;
                } else {
                   newVec.addElement(idList0[i]);
                   numEnabled++;
                }
             } else {
                if (idList0[i].enabled.equals("No")) {
                   firstDisabled = idList0[i];
                   numDisabled++;
                } else {
                   newVec.addElement(idList0[i]);
                   numEnabled++;
                }
             }

             lastHWID = idList0[i].hardwareID;
             idList0[i].idIndex = hwID;
          }

          // Closes the final run, whose end the loop never detects because no later hardware id
          // follows it.
          if (firstDisabled != null && numEnabled == 0) {
             newVec.addElement(firstDisabled);
             if (numDisabled > 1)
                updateIndex.addElement(new Integer(firstDisabled.index));
          } else if (firstDisabled != null && numEnabled > 0) {
             dropIndex.addElement(new Integer(firstDisabled.index));
          }

          if (newVec.size() > 0) {
             idList = new SharedDeviceIDSort[newVec.size()];
             newVec.copyInto(idList);
             // Sorting the survivors again groups them by hardware id and message, so each run's
             // survivors sit together for the scan below.
             Sort.sort(idList, null);
          }

          // Mark duplicate entries of each hardware id group for removal.
          int pos = 0;
          boolean enterPos = true;
          int innerLen = 0;

          // For each run number, finds the first position and the count of that run's survivors.
          // With two or more, if the first and last messages match, all but the last are dropped
          // and the last loses its name. With three or more, if the first two match, all but the
          // last are dropped; otherwise all but the first are dropped. With exactly two different
          // messages, a blank one is dropped.
          for (i = 0; i <= hwID; i++) {
             innerLen = 0;
             enterPos = true;
             for (j = 0; j < idList.length; j++) {
                if (idList[j].idIndex == i) {
                   if (enterPos) {
                      pos = j;
                      enterPos = false;
                   }
                   innerLen++;
                }
             }
             if (innerLen >= 2) {
                if (idList[pos].msg.equals(idList[pos + innerLen - 1].msg)) {
                   updateIndex.addElement(new Integer(idList[pos + innerLen - 1].index));
// Since the first and the last ones have the same message, the last one
// will be used as the judgement for deciding the messag
                   dropIndexes(dropIndex, idList, pos, pos + innerLen - 2);
                } else {
                   if (innerLen > 2 &&
                       idList[pos].msg.equals(idList[pos + 1].msg)) {
                         dropIndexes(dropIndex, idList, pos, pos + innerLen - 2);
                   } else if (innerLen > 2) {
                      dropIndexes(dropIndex, idList, pos + 1, pos + innerLen - 1);
		   } else {
                     if (idList[pos].msg == null || idList[pos].msg.equals("")) {
// remove the first one and use the last one as the judgement for deciding
// message since the first one is blank.
		   		dropIndexes(dropIndex, idList, pos, pos);
                   	} else if (idList[pos + 1].msg == null || idList[pos + 1].msg.equals("")) {
// remove the second one and use the last one as the judgement for deciding
// message since the second one is blank.
				dropIndexes(dropIndex, idList, pos + 1, pos + 1);
			}
		   }
                }
             }
          }

          // Each marked row keeps its other attributes and loses only name. The Integer index is
          // unboxed to address the row in devices.
          if (updateIndex.size() > 0) {
            for (i = 0; i < updateIndex.size(); i++) {
              // Delete the first (non-display) name attribute
              GtValue val = (GtValue) devices.elementAt((Integer)updateIndex.elementAt(i));
              GtAttrList as = val.getAttrListValue();
              theAttr = as.getAttr("name");
              if (theAttr != null)
                 as.removeElement(theAttr);
            }
          }

          // Delete appropriate rows from devices GtObjectList
          if (dropIndex.size() > 0) {
             Integer[] drops = new Integer[dropIndex.size()];
	     dropIndex.copyInto(drops);

             // Order the drops using a bubble sort.

	     Integer tmp = null;
	     // Ascending bubble sort, then removal from the last index down, so earlier removals never
	     // shift rows that are still to be removed. For example, drops [5, 2] become [2, 5], and
	     // row 5 is removed before row 2.
	     for (i = 0; i < drops.length; i++) {
		for (j = 0; j < drops.length - 1 - i; j++) {
		   if (drops[j + 1].intValue() < drops[j].intValue()) {
		      tmp = drops[j];
		      drops[j] = drops[j + 1];
		      drops[j + 1] = tmp;
		   }
		}
	     }

             int dropLen = drops.length;

		for (i = 0; i < dropLen; i++) {
                 devices.removeElementAt(drops[dropLen - 1 - i]);
		}
          }
       }

    }

    /**
     * Adds the original device indexes of list[start] through list[end], both ends included. When
     * start is greater than end, nothing is added.
     */
    void dropIndexes(Vector vec, SharedDeviceIDSort[] list, int start, int end) {
      int h;

          for (h = start; h <= end; h++)
            vec.addElement(new Integer(list[h].index));
    }

    /**
     * Sort key for one device row: index is its position in devices, idIndex the number of its
     * hardware-id run, msg the message text after the colon, and enabled the raw enabled string.
     */
    public class SharedDeviceIDSort implements Sort.Sortable {
       protected int index;
       protected String hardwareID;
       protected int idIndex;
       protected String msg;
       protected String enabled;

       public SharedDeviceIDSort(int index, String hardwareID,
           int idIndex, String msg, String enabled) {
         this.index = index;
         this.hardwareID = hardwareID;
         this.idIndex = idIndex;
         this.msg = msg;
         this.enabled = enabled;
       }

       /**
        * Orders by hardware id and then by message, returning only -1, 0 or 1. The parameter
        * argument is not used.
        */
       public int compareTo(Object obj, Object parameter) {
         SharedDeviceIDSort compare = (SharedDeviceIDSort)obj;
         int idCmp = this.hardwareID.compareTo(compare.hardwareID);

            if (idCmp == 0) {
               int cmpResult = this.msg.compareTo(compare.msg);

               if (cmpResult == 0)
                  return 0;
               else if (cmpResult < 0)
                  return -1;
               else
                  return 1;
            } else {
               if (idCmp < 0)
                  return -1;
              else
                  return 1;
            }
       }
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
     * message, so the lazy initializers can call this inline inside expressions.
     */
    static Class loadClass(String className) {
	try {
          return (Class.forName(className));
	}
        catch (ClassNotFoundException e) {
          throw (new NoClassDefFoundError(e.getMessage()));
        }
    }

    /**
     * Static caches filled by loadClass on first use and shared by every instance and nested
     * action. A null value means the class has not been loaded yet.
     */
    static Class chooseColumnsActionClass;

    static Class launchWinWorkerClass;

    static Class jobShowHistoryActionClass;

    static Class launchNWBackupClass;
    static Class launchNWRecoverClass;
    static Class launchNWArchiveClass;
    static Class launchNWRetrieveClass;

    static Class viewTypeActionClass;

    static Class showDetailsProxyActionClass;
    static Class startProxyActionClass;
    static Class stopProxyActionClass;
    static Class supplyInputProxyActionClass;

    static Class restartGroupActionClass;

    static Class archiveReqScheduleActionClass;
    static Class disableArchiveReqActionClass;

    static Class jobCancelActionClass;

}
