/*
 * Represents one server in the device tree and shows its libraries as a details table fetched with
 * a server_name-filtered base/get_libraries query. The node actions (refresh, choose columns) and
 * the administer-library details action are registered by class. Each Class is looked up once by
 * name and cached in a static field. The administer action builds a request for the administration
 * tool from getSelectedServer and getSelectedLibrary. The refresh action asks the server side to
 * poll library info and then redisplays the table. The folder subclass reuses all of this with a
 * null serverName, which both actions read as all servers.
 */
package COM.ralvarex.gems.devcentral;

import COM.ralvarex.gems.GemsProductContext;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

public class DeviceCentralNWServerNode extends NavigationNode
{
   protected BasicGtAction[] gtActions;
	/**
	 * Null for the default constructor and for the folder subclass; the actions use null to mean
	 * all servers.
	 */
	protected String serverName = null;

   public DeviceCentralNWServerNode()
   {
      setHelpID(GemsProductContext.HID_DEVICE_CENTRAL_TASK_NW_SERVER_NODE);
   }

   public DeviceCentralNWServerNode(String value,GtObject nodeData,RootNavigationNode rootNode,ServiceProvider provider)
   {
      super(value,nodeData,rootNode,provider);
      setHelpID(GemsProductContext.HID_DEVICE_CENTRAL_TASK_NW_SERVER_NODE);
		serverName = value;
      // One details action for the table; the default constructor leaves this array null.
      gtActions = new BasicGtAction[1];
      gtActions[0] = new DefaultTableGtAction(this);
   }

   public String getClosedIcon()
   {
      return "i_tree_host_16";
   }

   public BasicGtAction[] getDetailsGtActions()
   {
      return gtActions;
   }
   
   // Action classes
   static Class administerLibraryActionClass;
   /**
    * Caches the Class on first use so later calls skip the reflective lookup; a missing class
    * surfaces as NoClassDefFoundError from classForName.
    */
   public Class getDefaultDetailsActionClass()
   { 
      return (administerLibraryActionClass == null) ? 
             (administerLibraryActionClass = classForName("COM.ralvarex.gems.devcentral.DeviceCentralNWServerNode$AdministerLibraryAction")) :
             administerLibraryActionClass;
   }
   public Class[] getDetailsActionClasses()
   {
      Class classes[] = new Class[1];
      classes[0] =  (administerLibraryActionClass == null) ? 
			(administerLibraryActionClass = classForName("COM.ralvarex.gems.devcentral.DeviceCentralNWServerNode$AdministerLibraryAction")) :
			administerLibraryActionClass;
      return classes;
   }
   
   public GtObject getDetailsInstanceObject()
	{
		GtObject instance = null;
		GtObject query = new GtObject();
		GtObjectList res = null;
		try
		{
	   	query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
			res = getServiceProvider().sendMessage("base/get_libraries", query, "base/get_libraries");
		}
		catch (Exception e)
		{
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		if (res != null)
		{
			// The whole result list is packed into one object under table_display, the same
			// attribute name getSelectedLibrary reads back from the panel.
			instance = Util.convertGtObjectListToGtObject(res, "table_display");
		}
		
		return instance;
	}
	
	public GtObject getDetailsMetaInfo() throws Exception
	{
      GtObject query = new GtObject();
      GtObject meta = null;
      query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
      query.addAttr(new GtAttr("name", new GtValue("device_central_server_details_meta")));
      GtObjectList res = getServiceProvider().sendMessage("psm/fetch", query, "gwtmeta");
      if ( res != null && res.size() > 0 )
      {
         meta = res.objectAt(0);
      }
      return meta;
	}
	
	public String getDetailsTitle()
	{
		// Example: a node labelled alpha gets the title "alpha: Libraries".
		Object args[] = {this.getText()};
		return MessageFormat.format(I18N.JI18N("{0}: Libraries"), args);
	}

	public Class[] getNodeActionClasses()
   {
      Class classes[] = new Class[2];
      classes[0] = (refreshActionClass == null)     ? 
                   (refreshActionClass = classForName("COM.ralvarex.gems.devcentral.DeviceCentralNWServerNode$RefreshAction")) :
                   refreshActionClass;
      classes[1] = (chooseColumnsActionClass == null) ? 
                   (chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) :
                   chooseColumnsActionClass;
      return classes;
   }
   
   public String getOpenIcon()
   {
      return getClosedIcon();
   }

	protected String getSelectedLibrary()
	{
		String name = null;
		GtAttr attr = getPanel().getAttr("table_display", true);
		if (attr != null)
		{
			// Takes the first value of the panel's table_display attribute as the selected row;
			// returns null with no row or no library_name, and the administer action then opens
			// the server's Libraries path without a library.
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			GtValue found = al.getSingleValueForAttr("library_name");
			if (found != null)
				name = found.getStringValue();
		}
		return name;
	}
	protected String getServerName()
	{
		return serverName;
	}
	protected String getSelectedServer()
	{
		 // we know our server without hitting the table
		 return serverName;
	}
	
	// to assign table property into ChooseColumnsAction
	public void tableSignedOn(TableGtAttrDisplay table)
	{
		// Fetches the choose-columns action instance the root keeps for this node's runtime class,
		// so folder and server nodes each hand it their own table.
		TableGtAttrDisplay.ChooseColumnsAction action = 
			(TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(this.getClass(), 
			(chooseColumnsActionClass == null) ? 
				(chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) :
				chooseColumnsActionClass);
		action.setTable(table);		
	}
	
   // action classes
   private static Class refreshActionClass;
	private static Class chooseColumnsActionClass;

	public static class AdministerLibraryAction extends BasicAction
	{

		public AdministerLibraryAction()
      {
         super(I18N.JI18N("Administer Library"), 
               null,
               new NamedMenuLocation("Task",10,10),
               null,
               new MenuLocation(0,0));
      }

		public boolean hasEllipsis()
		{
			return true;
		}

      public void performAction(ActionEvent e)
      {
         try
			{
				// The selection is expected to be a server or folder node; anything else fails the
				// cast and the catch shows the error.
				DeviceCentralNWServerNode node = (DeviceCentralNWServerNode)this.getSelection();
         	if(node == null)
            	return;
				String server = node.getSelectedServer();
				Vector errServers = (Vector)node.getServiceProvider().getProperty("unavailable servers");
				Object args[] = {"NetWorker", server};
				// Unavailable servers are stored as product name plus server name with no
				// separator, so server alpha is matched as NetWorkeralpha; any answer other than
				// Yes aborts.
				if (errServers != null && errServers.size() > 0 && errServers.contains("NetWorker" + server))
				{
					String resp = GwtDialog.questionDialog(node.getServiceProvider(), 
						MessageFormat.format(I18N.JI18N("{0} server {1} is not available. Would you like to attempt to connect to it anyway?"), args));
					if (!resp.equals(GwtDialog.YES_BUTTON))
						return;
				}
				// The request targets the Devices task with a path of /server/Libraries, extended
				// by the selected library when one is chosen, e.g. /alpha/Libraries/L1.
				String tempstr = null;
				tempstr = "gwt://localhost?product=nwadmin";
				tempstr += ("&server=" + server);
				tempstr += "&task=Devices";
				tempstr += ("&path=/" + server + "/Libraries");
				String libName = node.getSelectedLibrary();
				if (libName != null)
					tempstr += ("/" + libName);
				node.getServiceProvider().spawnApplicationWindow(server + Rebrand.convert(" - NetWorker Administration"), "i_logo_nw_20", tempstr);

      	}
			catch (Exception ex)
			{
            GwtDialog.exceptionDialog(this.getServiceProvider(), ex);
			}
			
      }
   }

   public static class RefreshAction extends BasicAction
   {
      public RefreshAction()
      {
         super("Refresh",null,new NamedMenuLocation("View",30,10),null,new MenuLocation(0,0));
      }
      public void performAction(ActionEvent e)
      {
         DeviceCentralNWServerNode node = (DeviceCentralNWServerNode)this.getSelection();
			String serverName = node.getServerName();
			String resp = GwtDialog.YES_BUTTON;
			// Only the all-servers refresh asks for confirmation; a single server proceeds as if
			// Yes had been chosen.
			if (serverName == null) // means we clicked on parent node
			{
				resp = GwtDialog.questionDialog(node.getServiceProvider(), Rebrand.convert(I18N.JI18N("Refreshing library data for all NetWorker servers may take considerable time.\nWould you like to start the operation?")));
			}
			if (resp.equals(GwtDialog.YES_BUTTON))
			{
				GtObject query = new GtObject();
				GtObjectList res = null;
				try
				{
					// if no server name then refresh on all servers
					if (node.getServerName() != null)
				   	query.addAttr(new GtAttr("server_name", new GtValue(node.getServerName())));
					res = node.getServiceProvider().sendMessage("base/poll_library_info", query, "base/poll_library_info");
				}
				catch (Exception ex)
				{
					// A failed poll only shows a dialog; the table below is still redrawn from a
					// fresh query.
					GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
				}
				// The folder node additionally calls refresh before its table is redisplayed.
				if (node.getServerName() == null)
					node.refresh();
				// Redisplays with a newly fetched instance object under table_display, keyed by
				// id.
				node.displayObject(node.getDetailsInstanceObject(), "table_display", "id");
			}
		}
   }



	/**
	 * Converts the checked ClassNotFoundException into an unchecked error so the lazy caching
	 * expressions can call this inline.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
