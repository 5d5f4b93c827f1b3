/*
 * Collects the archive-request actions and helpers for the Activities view. The static predicates
 * decide from a status string which operations are available. The schedule action opens a dialog
 * and acts as that dialog's listener, so gtActionPerformed reuses the node, server name and dialog
 * that performAction stored. The disable action and displayArchiveReqOperationsDialog ask the user
 * to confirm, then send a "networker/start_archivereq_operation" request with an operation code.
 * The remaining helpers load details metadata and data, and write details text to a file the user
 * picks.
 */
package COM.ralvarex.networker.activities;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JFileChooser;

/**
 * Archive request related actions for the Activities composite.
 */

public class ActivitiesNWArchiveReqActions 
{
	
	/**
	 * Localized label, resolved once when the class loads.
	 */
	public static final String SAVE_BUTTON = I18N.JI18N("Save");

	/**
	 * Accepts every status, including null, since the argument is never read.
	 */
	public static boolean archivereqCanBeStarted(String status) 
	{
		// Run Archive Request
		return true;
	}
	public static boolean archivereqCanBeScheduled(String status) 
	{
		return true;
	}

	
	/**
	 * True only for the exact, case-sensitive status "Running". The status must not be null, or
	 * equals throws.
	 */
	public static boolean archivereqCanBeStopped(String status) 
	{
		// Stop Archive Request
		if (status.equals("Running")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for the exact status "Scheduled". A null status throws.
	 */
	public static boolean archivereqCanBeDisabled(String status) 
	{
		// Disable Archive Request
		if (status.equals("Scheduled")) {
			return true;
		} else { 
			return false;
		}
        	
	}
	
	/**
	 * Both the menu action and the listener for the dialog it opens. The fields carry state from
	 * performAction over to gtActionPerformed.
	 */
	public static class ActivitiesNWArchiveReqScheduleAction extends BasicAction implements GtActionListener 
	{
		/**
		 * Selection captured in performAction and read again when OK is pressed.
		 */
		private ActivitiesNWServerNode node;
		private String serverName = null;
		private GtObject metaInfo = null;
		private GwtDialog dialog = null;
		/**
		 * Only read by getDialogInstanceData. While null, the dialog starts with no preset data.
		 */
		private String timestr = null;

		public ActivitiesNWArchiveReqScheduleAction() 
		{
			super(
			        I18N.JI18N("Schedule Archive"), // value of Action.NAME
			        "i_tool_schedule_18", // value of Action.SMALL_ICON
				new NamedMenuLocation("Task", 1, 0), // top level menu
				new ToolBarLocation(130, 1),
				new MenuLocation(2, 0));
		}

		/**
		 * Gets the selected archive request's name and the server name from the node, loads the
		 * schedule dialog metadata from that server, and shows a non-modal OK/Cancel dialog titled
		 * with the request name.
		 */
		public void performAction(ActionEvent ev) 
		{
			GtObject instanceData = null;
        
			node = (ActivitiesNWServerNode) getSelection();
        
			if (node != null) {
			        String archivereq;
            
			        GtValue value = node.getSelectedArchiveReqAttr("name");
			        serverName = node.getText();
            
			        // The dialog opens only when both the server name and a selected request name
			        // exist; otherwise the action quietly does nothing.
			        if (serverName != null && value != null) {
				        archivereq = value.getStringValue();
				        // Sets the provider before getServiceProvider() is used below for the
				        // metadata and the dialog.
				        setServiceProvider(node.getServiceProvider());
				}
                
			        else {
				        return;
				}

				try {
				        metaInfo = NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_activities_archivereq_schedule.gstchat");
				        instanceData = getDialogInstanceData();
                    
				        // With a request named "nightly", the title becomes "Schedule nightly".
				        Object[] arguements = { archivereq };
				        dialog = new GwtDialog(getServiceProvider(), MessageFormat.format(I18N.JI18N("Schedule {0}"),
				        arguements), false, null, GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, null, GwtDialog.OK_BUTTON, this, metaInfo, instanceData);
				        dialog.show();
				    } catch (Exception ex) {
				        // Failure to load metadata or build the dialog is shown to the user, and
				        // no dialog opens.
				        GwtDialog.exceptionDialog(getServiceProvider(), ex);
				        ex.printStackTrace();
				        return;
				    }
			    }
		    }

		/**
		 * Builds the dialog's starting values, adding a "data" attribute only when timestr is set.
		 */
		private GtObject getDialogInstanceData() 
		{
			GtObject instanceData = new GtObject();
			
			if(timestr != null) {
				instanceData.addAttr(new GtAttr("data", new GtValue(timestr)));
			}
			
			return instanceData;
		}
        
		/**
		 * Handles the dialog buttons. OK sends the schedule request, and Cancel just drops the
		 * stored dialog.
		 */
		public void gtActionPerformed(GtActionEvent event) 
		{
			GtObject query;
			GtAttr attr;
            
			if (event.getCommand().equals(GwtDialog.OK_BUTTON)) {				
					
				try {
					// Reads the time the user entered in the dialog panel's "data" attribute.
					GtValueList vl = (dialog.getPanel().getAttr("data",true)).getValueList();
					query = new GtObject();
					String archivereq = null;
					// Reads the name from the node again, so the request uses whatever is selected
					// when OK is pressed.
					GtValue  value = node.getSelectedArchiveReqAttr("name");
                    			
					if(value != null ) {
						archivereq=value.getStringValue();
					}
					
					query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
					query.addAttr(new GtAttr("name", new GtValue(archivereq)));
					// Uses operation code 4 on the same endpoint that the disable path calls with
					// code 3.
					query.addAttr(new GtAttr("operation", new GtValue(4)));
					attr = new GtAttr("start_time", 6);
	
					// Only the first entered value is sent. If nothing was entered, start_time
					// goes out with no value.
					if (vl != null && vl.size()>0) {
						String s = vl.valueAt(0).getStringValue();
						attr.addValue(new GtValue(s));
					}
		
					query.addAttr(attr);
					getServiceProvider().sendMessage("networker/start_archivereq_operation", query);

					// Refreshes the node's display after the request is sent.
					node.displayObject();
					dialog = null;
				} catch (Exception ex) {
				    GwtDialog.exceptionDialog(getServiceProvider(), ex);
				    // On failure the error is shown and the event is cancelled instead of being
				    // treated as a completed OK.
				    event.cancelEvent();
				}
			} else if (event.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
				dialog = null;
			}
		}
	}


	/**
	 * Menu and toolbar action that disables the selected archive request after confirmation, using
	 * operation code 3.
	 */
	public static class ActivitiesNWDisableArchiveReqAction extends BasicAction 
	{
		ActivitiesNWServerNode node;

		public ActivitiesNWDisableArchiveReqAction() 
		{
			super(I18N.JI18N("Disable Archive"),  // value of Action.NAME
					"i_tool_disable_18",  // value of Action.SMALL_ICON
					new NamedMenuLocation("Task", 1, 1), 
					new ToolBarLocation(130, 2), 
					new MenuLocation(2, 1));
			setEnabled(true);
		}


    	public void performAction(ActionEvent e) 
	{
        	node = (ActivitiesNWServerNode) getSelection();
        		
		if (node != null) {
		    /*  Display the dialog.
		    */    		
			displayArchiveReqOperationsDialog(node, I18N.JI18N("Are you sure you want to disable archive request "), 3);
		}
    	}
 
 
	}

 	
	/*  Display the dialog.
	*/    			
	public static void displayArchiveReqOperationsDialog(ActivitiesNWServerNode node, String  message, int op)
	{
		// Builds a request from the selected name and the server, then sends it only if the user
		// answers Yes.
		GtAttr			attr;
		GtObject		gtObj;
		String 			resp;
		String 			archivereq = null;

	   gtObj = new GtObject();

	    if (node != null) {
			GtValue value = node.getSelectedArchiveReqAttr("name");

			if(value != null) {
				archivereq = value.getStringValue();
				// The name and "?" are appended to the prompt. For example, "Are you sure you want
				// to disable archive request " becomes "...request nightly?". With no name, the
				// prompt stays as passed in.
				if (archivereq  != null)
				message = message + archivereq + "?";
			}

			attr = new GtAttr("server_name", new GtValue(node.getText()));
			gtObj.addAttr(attr);

			attr = new GtAttr("name", new GtValue(archivereq));
			gtObj.addAttr(attr);

			attr = new GtAttr("operation", new GtValue(op));
			gtObj.addAttr(attr);
			
			// Cancelling or answering No sends nothing.
			resp = GwtDialog.questionDialog(node.getServiceProvider(), message);

			if (resp.equals(GwtDialog.YES_BUTTON)) {
				try {
					node.getServiceProvider().sendMessage("networker/start_archivereq_operation", gtObj);
				} catch (Exception ex) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
			}
		}
	}

	/**
	 * Loads the details layout from the node's server. Errors go to the caller.
	 */
	public static GtObject getArchiveReqDetailsMeta(ActivitiesNWServerNode node) throws Exception 
	{
		return NetWorkerUtil.getMeta(node.getServiceProvider(), node.getText(), "nw_activities_archivereq_details.gstchat");
	}
	
	/**
	 * Returns the first details object for the selected archive request. It returns null when
	 * nothing is selected, when the reply is empty, or after an error has been shown in a dialog.
	 */
	public static GtObject getArchiveReqDetailsData(ActivitiesNWServerNode node) 
	{
		GtObject query;
		GtObject data = null;
		GtObjectList res = null;


		GtValue selected = node.getSelectedArchiveReqAttr("name");
		if (selected == null) {
			return null;
		} 
		try {
			query = new GtObject();

			query.addAttr(new GtAttr("server_name", new GtValue(node.getText())));

			query.addAttr(new GtAttr("name", selected));

			// Asks the server to include the log as text in the reply.
			query.addAttr(new GtAttr("log_in_text", new GtValue(true)));

			res = node.getServiceProvider().sendMessage("networker/get_archivereq_details", query, "networker/get_archivereq_details");

			if (res != null && res.size() > 0) {
			        data  = res.objectAt(0);
			}
		} catch (Exception ex) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
		}
		return data;
	}

	//	writes the text to a file chosen by the user
        public static void saveArcReqDetails(String arcreqText)
        {
        String txtExtension = "txt";
        JFileChooser fileChooser = new JFileChooser();
        // The chooser has no parent component. Any result other than approve, such as cancel or an
        // error, writes nothing.
        int returnVal = fileChooser.showSaveDialog(null);
        if(returnVal != JFileChooser.APPROVE_OPTION) {
             return;
        }

        File file = fileChooser.getSelectedFile();
        FileOutputStream fileStream = null;
        try {
                                                                                                                                                                                                                     
		fileStream = new FileOutputStream(file) ;
                BufferedOutputStream fos = new BufferedOutputStream(fileStream);
                // The text is encoded with the platform default charset, and an existing file is
                // overwritten.
                fos.write(arcreqText.getBytes());
                fos.flush();
                fos.close();
                fileStream.close();
                                                                                                                                                                                                                     
        } catch (IOException e) {
           // Write errors are only printed to the stack trace; the user sees no dialog.
           e.printStackTrace();
        } finally {
           if (fileStream != null) {
               try {
                   fileStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        }
        }
	
	
}
