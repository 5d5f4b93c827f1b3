/*
 * Menu actions for stand-alone drives: configure, re-configure and re-scan. Configure reads the
 * first row of the selected node's "table_display" panel attribute, copies it and rewrites its
 * name and type. It then builds a create object through the enclosing devices folder and, once the
 * user confirms, sends it to the server. Re-configure opens a library dialog in reconfigure mode
 * on the node's detail data, and re-scan only declares its menu placement.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DevicesCnfNWDeviceActions {

	/**
	 * Splits "host:path" names, so "sn1:/dev/rmt0" gives group 1 "sn1" and group 2 "/dev/rmt0";
	 * names without a colon, or with whitespace before it, do not match.
	 */
	protected static Pattern s_snodePathRegex =
		Pattern.compile("^(\\S+):(\\S+.*)");


	public static class ConfigureDeviceAction extends DevicesCnfNWCnfAction {
		
		public ConfigureDeviceAction ()	{
			super (
				"Configure drive",
				null, 
				new NamedMenuLocation (
					"Task", 50, 20,
					new NamedMenuLocation ("Stand-alone Device Configuration", 50, 0)
				),
				null,
				new MenuLocation (50, 30)
			);

		}
		
		public void performAction (ActionEvent l_evt)	{

			DevicesNWNavigationNode l_node = (DevicesNWNavigationNode)getSelection ();
			GtAttrList l_nodeData = null;
			GtAttr l_dispTab = l_node.getPanel().getAttr("table_display", true);
			if (l_dispTab != null){
				l_nodeData = l_dispTab.getValueList ().valueAt (0).getAttrListValue ();
			}
			if (l_nodeData == null)	/* Should never happen	*/	{
				return;
			}
			l_nodeData = l_nodeData.makeCopy ();
			DevicesNWDeviceFolder l_devFolder =
				DevicesNWDeviceFolder.findDevicesFolder (l_node);
			String l_serverName = l_node.getServer ();
			String l_devName = l_nodeData.getSingleValueForAttr("name").getStringValue();
			Matcher l_snodePathMatch = s_snodePathRegex.matcher (l_devName);
			// A name without the host:path form is a path on the server itself and is kept as it is.
			String l_finalName = l_devName;
			GtObject l_query = null;
         try
         {
         	// A device on this same server drops its host prefix, so on server "bk1" the name
         	// "bk1:/dev/nst0" becomes "/dev/nst0". A device on another host is prefixed instead,
         	// so "sn2:/dev/nst0" becomes "rd=sn2:/dev/nst0".
         	if (l_snodePathMatch.matches())   {
         		if (DevicesNWUtil.sameServerNames (
         			l_snodePathMatch.group(1), l_serverName))
                     l_finalName = l_snodePathMatch.group(2);
         		else	{
                     l_finalName = new StringBuffer ("rd=").append (
                        l_devName).toString ();
               }
         	}
         	l_nodeData.addAttr(new GtAttr("name", new GtValue(l_finalName)));
         	l_nodeData.addAttr(new GtAttr("type", new GtValue("NSR device")));
         	l_query = l_devFolder.buildDefaultCreateObject (l_nodeData);
		}	catch (Exception l_exc)	{
			// Any failure while naming or building the object ends the action here, before the
			// confirmation question is shown.
			GwtDialog.exceptionDialog (getServiceProvider(), l_exc);
			return;
		}

		l_query.addAttr(new GtAttr("server_name", new GtValue(l_node.getServer())));
		// Only the YES answer sends the create request, and the node is redisplayed only if that
		// request does not throw.
		if ((GwtDialog.questionDialog (l_node.getServiceProvider(),
			I18N.JI18N("Are you sure you want to configure this stand-alone drive?"))).equals (
			GwtDialog.YES_BUTTON))	{
				try	{
					l_node.getServiceProvider().sendMessage
						("networker/create_resource", l_query);
					l_node.displayObject();
				}	catch (Exception l_exc)	{
					GwtDialog.exceptionDialog (
						l_node.getServiceProvider(), l_exc);
				}
		}			
		
		}

	}
	
	/** Re configure drive action
	 */
	public static class ReCnfDeviceAction extends DevicesCnfNWCnfAction {
		
		public ReCnfDeviceAction ()	{
			super (
				"Re-configure drive",
				null, 
				new NamedMenuLocation(
					"Task", 50, 20,
					new NamedMenuLocation("Stand-alone Device Configuration", 50, 1)), 
				null, 				
				new MenuLocation (0, 20));

		}

		public void performAction (ActionEvent l_evt){
			
			NetWorkerResourceNode l_node = 
				(NetWorkerResourceNode) getSelection();			
			
			GtObject l_drvData = l_node.getDetailsInstanceObject();
	        	       			
			// The grandparent node's name is passed as the storage node, and this node's name is
			// passed as both the library name and the reference name. The node's "table_display"
			// values are passed as the drive data.
			ConfigureLibraryDialog l_dlg	=	new ConfigureLibraryDialog(
					l_node.getServiceProvider(),true,l_node.getServer(),
					l_node.getParent().getParent().getNodeName(),
					l_node.getNodeName(),l_node.getNodeName(),
					l_drvData.getAttrList().getAttr("table_display").getValueList(),
					ConfigureDeviceDialog.RECONFIGURE);
			l_dlg.show();
						
		}
	}
	
	/** Re-scan drive action
	 */
	public static class ReScanDeviceAction extends DevicesCnfNWCnfAction {
		
		/**
		 * No performAction override is declared here, so what runs on selection is whatever
		 * DevicesCnfNWCnfAction provides.
		 */
		public ReScanDeviceAction ()	{
			super (
				"Re-scan drive",
				null, 
				new NamedMenuLocation (
					"Task", 50, 20,
					new NamedMenuLocation ("Stand-alone Device Configuration", 40, 0)),									
				null, 
				new MenuLocation (5, 20));
		}
	}	
}
