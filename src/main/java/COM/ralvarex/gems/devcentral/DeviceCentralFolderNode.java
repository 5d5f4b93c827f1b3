/*
 * Models the tree folder that groups every server reporting libraries. One unfiltered
 * base/get_libraries query supplies both the child server nodes and the details table.
 * getObjectData sends that query and refills the hosts vector, and both buildChildren and
 * getDetailsInstanceObject call it, so each rebuild or details view issues a fresh query. Because
 * the folder's serverName is null, the inherited refresh and administer actions treat it as the
 * all-servers node. When administering, the server comes from the selected table row through
 * getSelectedServer.
 */
package COM.ralvarex.gems.devcentral;

import COM.ralvarex.gems.GemsProductContext;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.util.Vector;

public class DeviceCentralFolderNode extends DeviceCentralNWServerNode
{
	/**
	 * Filled by buildChildren and returned unchanged; it stays null when no host was found or the
	 * fetch failed.
	 */
	NavigationNode children[];
	Vector hosts;

	public DeviceCentralFolderNode()
	{
		setHelpID(GemsProductContext.HID_DEVICE_CENTRAL_TASK_NW_SERVERS_NODE);
	}
	
	public DeviceCentralFolderNode(String value, 
											 RootNavigationNode rootNode, 
											 ServiceProvider provider)
	{
		super(value, (GtObject)null, rootNode, provider);
		setHelpID(GemsProductContext.HID_DEVICE_CENTRAL_TASK_NW_SERVERS_NODE);
		// A null serverName is what RefreshAction checks to treat this node as the folder, so it
		// asks for confirmation and polls every server instead of one.
		serverName = null;
	}
	
	public boolean allowsChildren()
	{
		return true;
	}
	
	public String getClosedIcon()
	{
		return "i_tree_enterprise_16";
	}
	public NavigationNode[] buildChildren()
	{
		children = null;
		try
		{
			// Called for its side effect of refilling hosts; the returned list is not needed here.
			getObjectData();
			if (hosts != null)
			{
				children = new NavigationNode[hosts.size()];
				for (int i=0; i<hosts.size(); i++)
				{
					String hostName = (String)hosts.elementAt(i);
					GtAttr hostAttr = GtAttr.createSimple("name", hostName);
					GtObject obj = new GtObject();
					obj.addAttr(hostAttr);
					// Each child gets an object holding only a name attribute, and its server name
					// later drives that child's filtered library query.
					children[i] = new DeviceCentralNWServerNode(hostName, obj, getRootNode(), getServiceProvider());
				}
			}
		}
		catch (Exception e)
		{
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		return children;
	}
	public boolean doSortChildren()
	{
		return true;
	}
	public GtObject getDetailsInstanceObject()
	{
		GtObject instance = null;
		GtObjectList res = getObjectData();
		if (res != null)
		{
			instance = Util.convertGtObjectListToGtObject(res, "table_display");
		}
		return instance;
	}
	public GtObject getDetailsMetaInfo() throws Exception
	{
		GtObject query = new GtObject();
      GtObject meta = null;
		query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
		query.addAttr(new GtAttr("name", new GtValue("device_central_folder_details_meta")));
      GtObjectList res = getServiceProvider().sendMessage("psm/fetch", query, "gwtmeta");
      if ( res != null && res.size() > 0 )
      {
         meta = res.objectAt(0);
      }
      return meta;
	}
	public String getDetailsTitle()
	{
		return Rebrand.convert(I18N.JI18N("NetWorker Servers: All Libraries"));
	}
	/**
	 * Sends a library query with no server filter and collects distinct server names in first-seen
	 * order. Example: rows for servers A, B, A give hosts [A, B]. A failed send shows a dialog and
	 * returns null. hosts is null unless at least one row came back.
	 */
	private GtObjectList getObjectData()
	{
		GtObject query = new GtObject();
		GtObjectList res = null;
		try
		{
			res = getServiceProvider().sendMessage("base/get_libraries", query, "base/get_libraries");
		}
		catch (Exception e)
		{
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		hosts = null;
		if (res != null && res.size() > 0)
		{
			hosts = new Vector();
			for (int i=0; i<res.size(); i++)
			{
				GtObject obj = res.objectAt(i);
				String host = obj.getAttrList().findAttr("server_name").getValueList().valueAt(0).getStringValue();
				if (!hosts.contains(host))
					hosts.add(host);
			}
		}
		return res;
	}

	protected String getSelectedServer()
	{
		String name = null;
		// Reads the first value of the panel's table_display attribute as the selected row, so
		// administering from the folder targets that row's server; returns null when there is no
		// row or the row lacks server_name.
		GtAttr attr = getPanel().getAttr("table_display", true);
		if (attr != null)
		{
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			GtValue found = al.getSingleValueForAttr("server_name");
			if (found != null)
				name = found.getStringValue();
		}
		return name;
	}
}
