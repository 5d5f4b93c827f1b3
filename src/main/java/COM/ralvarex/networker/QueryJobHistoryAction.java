/*
 * Shows a NetWorker server's manual clone job history in a non-modal dialog, shows the messages of
 * the selected job and lets the user stop it. performAction stops any earlier poll, takes the
 * server node, loads the dialog meta and opens an empty dialog; for keystone nodes it registers
 * this object as the "job_history" observer and starts a PollService. Each poll response reaches
 * updateChanged, which refills the "data" table. gtActionPerformed handles table selection, which
 * loads details through getDetailsData; the stop button, which runs cancelJobDialog, getCurrentJob
 * and cancelJob; and OK, which stops the poll. The fields node, serverName, dataDialog and
 * jobHistoryService carry state between these callbacks.
 */
package COM.ralvarex.networker;

import COM.ralvarex.comtsk.services.PollService;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.ChangeObserver;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that shows the manual clone job history of a NetWorker server
 * in a GwtDialog, shows the details of the selected job and lets the user
 * stop the selected operation.
 */

public class QueryJobHistoryAction extends BasicAction implements GtActionListener, ChangeObserver {
	 
    public QueryJobHistoryAction(String name, String iconRootName, NamedMenuLocation menuLocation,
				 ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }

    /**
     * The localized label is also the command string that gtActionPerformed compares against and
     * the key passed to setButtonEnabled, so all three places must use this same constant.
     */
    public static final String CANCEL_JOB_BUTTON = I18N.JI18N("Stop Selected Operation"); 

    private String serverName = null;
    private GtObject metaInfo = null;
    private GwtDialog dataDialog =null;
    /**
     * Has no values; it is put into the "details" attribute when a selected job has no
     * indications, so the details table is cleared instead of keeping the previous job's rows.
     */
    GtAttr emptyDetail = new GtAttr("details");
    NetWorkerServerNode node = null;
    PollService jobHistoryService = null ; // poll service for job history table.
    
    public void performAction(ActionEvent event) {
	GtObject instanceData = null;
	// If the selection is a child of a server node, its parent is used; the cast further down
	// expects that parent to be a NetWorkerServerNode.
	NavigationNode navinode = getSelection();
	if( !(navinode instanceof NetWorkerServerNode) ) {
	    navinode = navinode.getParent();
	}
	// Running the action again first stops the poll service and observer registration left by the
	// last dialog, so two services never feed updateChanged at once.
	try {
	    if (jobHistoryService != null && node != null) {
		jobHistoryService.stop();
		node.getServiceProvider().unregisterObserver("job_history", node.getServiceProvider().getCurrentServer(), this);
		jobHistoryService = null;
	    }
	} catch (Exception exp) {
	    GwtDialog.exceptionDialog(null, exp);
	}
	node = (NetWorkerServerNode) navinode;
	if( node != null) {
	    serverName  = (node.getServiceProvider()).getCurrentServer();
	    if (serverName != null) {
		setServiceProvider(node.getServiceProvider());	
		try {
		    // The meta object describes the dialog's layout; it is null if the server returns no
		    // object.
		    metaInfo  = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_manclone_jobs.gstchat");
		    
		    String[] dlgButtons = new String[2];
		    String[] dlgCloseButtons = new String[1];
		    dlgButtons[0] = QueryJobHistoryAction.CANCEL_JOB_BUTTON;
		    dlgButtons[1] = GwtDialog.OK_BUTTON;
		    dlgCloseButtons[0] = GwtDialog.OK_BUTTON;

		    // instanceData is null, so the dialog opens with empty tables; rows arrive later
		    // through updateChanged.
		    dataDialog = new GwtDialog( getServiceProvider(),
						(String) getValue(AbstractAction.NAME),
						false, /*ismodal*/
						null, /* parent frame */
						dlgButtons, dlgCloseButtons, 
						null, 
						GwtDialog.OK_BUTTON, 
						this,  
						metaInfo, 
						instanceData,     
						null,
						null,
           			                node.getPreferencesKey()+ "show manual job history");
		     
		    // Only keystone nodes get the observer registration and the poll service, and this
		    // object must be registered before start() so that no early response is missed.
		    if(node.isKeystone()){
			// register for servicee PollService
			node.getServiceProvider().registerObserver("job_history", node.getServiceProvider().getCurrentServer(), this);
			// need to start poll service.
			// query for data.
			jobHistoryService = new PollService( node.getServiceProvider(), "job_history", "clone job", "NetWorker", "job_history", node.getServiceProvider().getCurrentServer());
			jobHistoryService.start();
		    }
		    // Starts disabled because no row is selected yet; the selectionChanged branch enables
		    // it later.
		    dataDialog.setButtonEnabled(CANCEL_JOB_BUTTON, false);
		    dataDialog.show();
		}
		catch (Exception e) {
		    GwtDialog.exceptionDialog( getServiceProvider(), e); 
		} 
	    }    
	}
    }
    
    /**
     * Dispatches on the command and source: the table sign-on, the stop button, a selection in the
     * "data" table, any event from "details", and OK.
     */
    public void gtActionPerformed(GtActionEvent e) {
	
	String cmd = e.getCommand();
	
	Debug.println(3, "cmd " +cmd);
	if (e.getCommand().equals("info_signed_on")) {
	    if (e.getSource() instanceof TableGtAttrDisplay) {
		NavigationNode navinode = getSelection();
		// Passes a newly created table to the selected node so that the node can manage it.
		navinode.tableSignedOn((TableGtAttrDisplay)e.getSource());	
	    }
	}
 	else if (e.getSource() instanceof ButtonGtOrnamentDisplay  &&
		 e.getCommand().equals( CANCEL_JOB_BUTTON )) {
	    cancelJobDialog();
	}
	else if(cmd.equals("selectionChanged") && e.getName().equals("data")) {
	    //get the selecteed data
	    GtAttr sel_data = dataDialog.getPanel().getAttr("data", true);
	    boolean isCompletedJob = false;
					    
						
	    try{
		// Only the first selected row is used, read as an attribute list of job columns.
		if (sel_data !=null ) {
		    GtValueList vlst = sel_data.getValueList();
		    GtValue val= vlst.valueAt(0);
		    GtAttrList attributes = val.getAttrListValue();
		    String jobState = (attributes.getSingleValueForAttr("job state")).getStringValue();
                      // A job in state COMPLETED cannot be stopped. For example, selecting such a
                      // row leaves isCompletedJob true and the stop button disabled.
                      if (jobState.equals("COMPLETED")){
                      	isCompletedJob = true;
                      }
						
		    GtAttr attr = attributes.getAttr("job id");
		    // Details are fetched only when the row has a "job id" attribute; otherwise the
		    // details table keeps its current content.
		    if (attr != null ) {	    
			String jobid = (attributes.getSingleValueForAttr("job id")).getStringValue();
			GtObject jobIndicationObj  = getDetailsData(jobid);
			
			if ( jobIndicationObj != null ) {
			    dataDialog.getPanel().setAttr("details", (jobIndicationObj.getAttrList()).getAttr("details"));
			}
			else {
			    //no detail 
			    dataDialog.getPanel().setAttr("details", emptyDetail);
			}
		    }
		
		}
	    } catch (Exception exp) {	
		// When this error appears, isCompletedJob is still false, so the button state below
		// depends only on whether a row is selected.
		GwtDialog.exceptionDialog(null, exp);
	    }
	    
	    TableGtAttrDisplay table = (TableGtAttrDisplay) e.getSource();	
	    // Enabled only when at least one row is selected and that row's job is not completed.
	    boolean enabled = ((table.getSelectedRowCount() != 0) && !isCompletedJob); 
	    
	    dataDialog.setButtonEnabled(CANCEL_JOB_BUTTON, enabled);
	}
	else if (e.getName().equals("details")) {
	    // details table is not selectable, clear the selection
	    TableGtAttrDisplay table = (TableGtAttrDisplay) e.getSource();
	    table.clearSelection(); //clear the selection 
	    
	} 
	else if (cmd.equals(GwtDialog.OK_BUTTON)) { 
	    // Setting dataDialog to null makes updateChanged skip any late poll responses after the
	    // dialog closes.
	    dataDialog=null;
	    try {       
		if (jobHistoryService != null && node !=null) {
		     //stop service 
		    jobHistoryService.stop();
		     //unregister 
		    node.getServiceProvider().unregisterObserver("job_history", node.getServiceProvider().getCurrentServer(), this);
		     //remove poll service 
		    jobHistoryService = null;
		}
	    } catch (Exception exp) {	
		GwtDialog.exceptionDialog(null, exp);
	    }
	    
	    	
	}
    }
    
    /**
     * PollService callback. arg is cast to GtMessageResponse, and each non-empty response replaces
     * the table's contents. displayObject keys the rows by "job id", and nothing happens once the
     * dialog is closed.
     */
    public void updateChanged(String key, Object arg) {
	GtMessageResponse resp = (GtMessageResponse)arg;
	long totalSize = 0L;
	if(resp != null && resp.responseData.size() != 0 &&
	   dataDialog!=null) {
        //there is record, need to update
	    try {    
		GtObjectList disData = new GtObjectList();
		disData = resp.responseData;
		GtObject instanceData = convertGtObjectsToGtObject(disData, "data");
		dataDialog.getPanel().displayObject(instanceData,  "data", "job id");     
	    }
	    catch (Exception exp) {
		GwtDialog.exceptionDialog(null, exp);				
	    }
	}   
    }

 
    /**
     * returns the job indications (timestamp, message string, severity)
     * for the job with id jobid on server, or null if there are none
     */ 
   private GtObject getDetailsData(String jobid) throws Exception{

       // Asks the job daemon for all "job indication" records whose producer jobid matches, and
       // returns their timestamp, message string and severity columns.
       GtObject instanceData = null;
       GtObject query = new GtObject();

       query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
       
       GtAttrList queryAttrs = new GtAttrList();
       queryAttrs.addAttr(new GtAttr("type",
				     new GtValue("job indication")));
       queryAttrs.addAttr(new GtAttr("producer jobid",
				     new GtValue(jobid))); 
       
       query.addAttr(new GtAttr("query_attributes",
				new GtValue(queryAttrs)));
       
       GtAttrList wantedAttrs = new GtAttrList();
       wantedAttrs.addAttr(new GtAttr("timestamp",6));
       wantedAttrs.addAttr(new GtAttr("message string",6));
       wantedAttrs.addAttr(new GtAttr("severity",6));

       query.addAttr(new GtAttr("wanted_attributes",
				new GtValue(wantedAttrs)));       

       GtObjectList res = getServiceProvider().sendMessage("networker/jobd_query_job", query,
							   "networker/jobd_query_job");
      
       if( res != null && res.size()>0 ) {
	   // The list is wrapped as one "details" attribute, in the form the dialog's details table
	   // displays; with no records, null is returned.
	   instanceData = convertGtObjectsToGtObject(res, "details");
       }       
      return instanceData;
    }

    /**
     * Converts a GtObjectList to GtObject with a GtAttr named attrName
     * all object list add to the attribute attrName as its value
     */
    public static GtObject convertGtObjectsToGtObject(GtObjectList objectList, String attrName) {
        // Each object's attribute list becomes one value of attrName. A "timestamp" string is
        // parsed as an int and stored back as a time value in the caller's objects. For example,
        // "120" becomes 120, while a non-numeric string throws NumberFormatException.
        GtObject result = new GtObject();
	GtAttr newAttrs = new GtAttr(attrName);
	GtAttr attr = null;
	
	if( objectList != null ) { 
	    for( int i=0;i< objectList.size();i++) {

		GtAttrList merged = (objectList.objectAt(i)).getAttrList();
		attr = merged.getAttr("timestamp");
		if ( attr != null && attr.getValueList() !=null) {
		    GtValue val = (attr.getValueList()).valueAt(0);
		    String str =  val.getStringValue();
		    long time_val = (new Integer(str)).intValue();
		    val.setTimeValue(time_val);
		}
		newAttrs.addValue(new GtValue(merged));
	    }
	    // An empty list gives an object with no attributes, not null.
	    if (objectList.size() > 0 ) { 
		result.addAttr(newAttrs);
	    }
	}
        return result;
    }

    /**
     * opens a dialog to cancel selected job
     */
    public void cancelJobDialog() {
	GtObject instanceData = null;
	// getCurrentJob returns an empty string when nothing is selected, and then no question is
	// asked.
	String jobId = getCurrentJob();
	
	if( jobId != "" ) {
	    String answer = GwtDialog.questionDialog(getServiceProvider(), I18N.JI18N("Are you sure you want to stop this operation?"));
	    // The job is cancelled only on YES; any other answer closes the question without action.
	    if (answer.equals(GwtDialog.YES_BUTTON)) {
		//Yes, cancel
		try {	    
		    cancelJob( jobId );
		} catch (Exception e ) {
		    GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
	    }
	}
    }  
    /**
     * returns the selected job id
     */
    public String getCurrentJob() {
        String jobID="";
	// The second argument asks the panel for the selected rows of the "data" table, and only the
	// first of them is read.
	GtAttr attr = dataDialog.getPanel().getAttr("data", true);
	if ( attr != null) {
	    GtAttrList al  =((attr.getValueList()).valueAt(0)).getAttrListValue();
	    GtValue found = al.getSingleValueForAttr("job id");
	    if( found != null ) {
		jobID = found.getStringValue();
	    }
	}
	
	return jobID;
    }
    
    /**
     * Sends the cancel request for jobID on serverName and ignores the reply; the table shows the
     * new job state only when the next poll arrives.
     */
    public void cancelJob(String jobID) throws Exception {
	
	GtObject query = new GtObject();
	query.addAttr(new GtAttr("server_name", new GtValue(serverName))); 
	query.addAttr(new GtAttr("job id", new GtValue(jobID)));
	getServiceProvider().sendMessage("networker/jobd_cancel_job", query, 
							    "networker/jobd_cancel_job");
    }
}
