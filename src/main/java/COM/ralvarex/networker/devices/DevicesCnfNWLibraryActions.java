package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesCnfNWLibraryActions {
	
	/**
	 * This general message is shown for every failure below that has no more specific text.
	 */
	private static String err = I18N.JI18N("Library is not auto-configurable." +
	                          "\n\nPlease use jbconfig to configure the library."); 
	private static String re_config_err =	I18N.JI18N("This library has no serial number."+
											"\nRe-configuration is not supported by the "+
											"GUI.\n\nPlease use jbedit to re-configure this "+
											"library.");
	
	 
	 
	/**
	 * this method performs the requested configuration for one library
	 * 
	 * @param	node	the selected node on in the GUI
	 * @param	action	it is one of CONFIGURE and RECONFIGURE
	 */	
	public static void performConfiguration(
						DevicesNWNavigationNode node,String action){
		
		GtAttrList al = null,showList = null;
		String libraryName = null, sNodeName = null ; 
		String libraryRefName =  null;
		
		// Any node type not listed here must be a DevicesCnfNWLibraryNode, or the cast in the last
		// branch throws.
		if (node instanceof DevicesCnfNWStorageNode ||
				node instanceof DevicesNWLibraryFolder)		{
			GtAttr l_dispTab = node.getPanel().getAttr("table_display", true);			
			al = l_dispTab.getValueList ().valueAt (0).getAttrListValue ();						
		}
		else if (node instanceof DevicesNWLibraryNode)		{
			al = node.getNodeData().getAttrList();
		}else {
			al = ((DevicesCnfNWLibraryNode)node).getLibraryData().getAttrList();				
		}		
		
		// For a new library the queried name comes from "unconfig library reference names" and the
		// reference name from "name". A re-configure uses "name" for both.
		if (action.equals(ConfigureDeviceDialog.CONFIGURE)){
			libraryName = al.getSingleValueForAttr("unconfig library reference names").
								getStringValue();	
			libraryRefName = al.getSingleValueForAttr("name").getStringValue();	
		}
		else { 
			libraryName = al.getSingleValueForAttr("name").getStringValue();
			libraryRefName = libraryName ;
		}				
		//
		// If no library name could be determined 
		// we display err msg an return back
		//
		if(libraryName == null){
			GwtDialog.messageDialog(node.getServiceProvider(),err);						
			return ; 
		}	
				
		//
		// Determine for the selected library its respective storage node
		// 
		sNodeName = node.getStorageNodeNameForObject(libraryRefName,true);
		if (sNodeName == null){
			GwtDialog.messageDialog(node.getServiceProvider(),err);						
			return ; 
		}			
		
		//
		// Query the result of the selected library from the server
		//
		GtObjectList res = null;
		
		// These are the attributes read by isLibraryReady, doesLibraryHasSrlNum and
		// isSiloControlLibrary, so dropping one breaks those checks.
		showList = new GtAttrList();		
		showList.addAttr(new GtAttr("name",new GtValue("string")));		
		showList.addAttr(new GtAttr("enabled",new GtValue("string")));
		showList.addAttr(new GtAttr("ready",new GtValue("string")));
		showList.addAttr(new GtAttr("jukebox serial number",new GtValue("string")));
		showList.addAttr(new GtAttr("STL interface lib",new GtValue("string")));
		
		// Only the unconfigured lookup is limited to the storage node found above.
		if (action.equals(ConfigureDeviceDialog.CONFIGURE))
			res = DevicesCnfNWStorageNode.getUncnfdLibraryByName(libraryName,
					sNodeName,showList,node.getServiceProvider(),node.getServer());
		else 
			res = DevicesCnfNWStorageNode.getCnfdLibraryByName(libraryName,
					showList,node.getServiceProvider(),node.getServer());
		
		if (res == null || res.size() == 0) {
			//
			// If query is without results , we dislpay err - msg an return back to caller
			//
			GwtDialog.messageDialog(node.getServiceProvider(),err);	
			return ;			
		}	
		// When several libraries match, only the first is used.
		GtObject libraryObject = res.objectAt(0);
		// One-element array used as an out parameter for isLibraryReady.
		String errMessage[] = new String[1];
		
		// Readiness is required only for a re-configure.
		if (action.equals(ConfigureDeviceDialog.RECONFIGURE) &&
				!isLibraryReady(libraryObject,libraryName,errMessage)){
			GwtDialog.messageDialog(node.getServiceProvider(),errMessage[0]);						
			return;			
		}		
				
		//
		// if this library has no serial number and is not silo-controlled
		// we just let the user edit the library using jbedit ... 
		//
		if (action.equals(ConfigureDeviceDialog.RECONFIGURE) &&
				!doesLibraryHasSrlNum(libraryObject,libraryName) &&
				!isSiloControlLibrary(libraryObject,libraryName)){
			GwtDialog.messageDialog(node.getServiceProvider(),re_config_err);						
			return;
		}				
		GtValueList driveData = 
			libraryObject.getAttrList().getValueListForAttr("drive_data");
		if( driveData == null || driveData.size() == 0) {
			//
			// This library has no associated drives.. this is an ERROR
			// 
			GwtDialog.messageDialog(node.getServiceProvider(),err);						
			return ;
		}		
		// 
		// create a new configure dialog an display is
		//
		ConfigureLibraryDialog  l_dlg =
					new ConfigureLibraryDialog(node.getServiceProvider(),true,node.getServer(),
														 sNodeName,libraryName,libraryRefName,
														driveData,action);				
		//
		// ok add some meta info so that users won't change those attrs
		//
		al = new GtAttrList();
	    al.addAttr(new GtAttr("flags", new GtValue("ro")));	    
		l_dlg.getPanel().updateMeta(new GtAttr("storage node",new GtValue(al)));
		l_dlg.getPanel().updateMeta(new GtAttr("library_name",new GtValue(al)));
		l_dlg.show();
		
	}	
	/**
	* this method determines whether the library is Ready
	* 
	* @param	library		the library whose status is in question
	* @param	libraryName	the name of the library
	* @param	errorMessage	out param list to take back the error
	* @return 	boolean 	true if the library object is ready else false
	*/		
	public static boolean isLibraryReady(GtObject library,
								String libraryName,String errorMessage[]) {
		
		String ready = library.getAttrList().getSingleValueForAttr("ready").
						getStringValue();
		String enabled = library.getAttrList().getSingleValueForAttr("enabled").
						getStringValue();
		// Messages accumulate. When ready and enabled are both "No", the text holds both
		// sentences.
		String message = "";
		if (ready.equals("No"))					
			message = new StringBuffer().append(I18N.JI18N("Library ")).append(libraryName).
							append(I18N.JI18N(" is not ready.\n")).toString();		
		if (enabled.equals("No"))
			message = new StringBuffer().append(message).append(I18N.JI18N("Library ")).append(libraryName).
					append(I18N.JI18N(" is not enabled.")).toString();
		// If neither value is "No" but the library is still not ready, for example with another
		// value, the general message is used.
		errorMessage[0] = message.length() == 0 ? err : message;
		// Only exact "Yes" in both attributes counts as ready.
		return (ready.equals("Yes") && enabled.equals("Yes")) ? true : false;
	}
	
	/**
	* this method checks if the library has a serial number
	* so that the library can be re-configured
	* 
	* @param	library		the library whose status is in question
	* @param	libraryName	the name of the library
	* @return 	boolean 	true if the library has a serial number else false
	*/			
	public static boolean doesLibraryHasSrlNum(GtObject library,String libraryName) {
		
		GtValue hasNum;
		hasNum = library.getAttrList().getSingleValueForAttr("jukebox serial number");
		// A missing attribute, or the placeholder text, means no serial number.
		if (hasNum != null && 
			!hasNum.getStringValue().equals("No serial number information"))
			return true;
		return false;		
	}

	/**
	* this method checks if the library is silo-controlled
	* so that the library can be re-configured
	* 
	* @param	library		the library whose status is in question
	* @param	libraryName	the name of the library
	* @return 	boolean 	true if the library has an STL interface lib else false
	*/	
	public static boolean isSiloControlLibrary(GtObject library,String libraryName) {
		GtValue hasValue;
		hasValue = library.getAttrList().getSingleValueForAttr("STL interface lib");
		// A missing attribute, or a value equal to the attribute's own name, means the library is
		// not silo-controlled.
		if (hasValue != null && 
			!hasValue.getStringValue().equals("STL interface lib"))
			return true;
		return false;
	}
	
	/**
	 * this is the action class for configuring one library
	 *
	 */
	public static class ConfigureLibraryAction extends DevicesCnfNWCnfAction	{
		
		public ConfigureLibraryAction ()	{
			super (
				"Configure library",
				null, 
				new NamedMenuLocation ("Task", 50, 10,
						new NamedMenuLocation("Library Configuration", 0, 0)),
				null,
				new MenuLocation (50, 20));
		}
		
		public void performAction (ActionEvent l_evt)	{
			
			DevicesNWNavigationNode node = (DevicesNWNavigationNode) getSelection();						
			// The refresh and redisplay also run when performConfiguration returned early after an
			// error message.
			performConfiguration(node,ConfigureDeviceDialog.CONFIGURE);						
			getSelectionManager().refreshSelection();
			node.displayObject();
		}
	}
	
	public static class ReConfigureLibraryAction extends DevicesCnfNWCnfAction	{

		public ReConfigureLibraryAction ()	{
			super (
				"Re-configure library",
				null, 
				new NamedMenuLocation ("Task", 50, 10,
						new NamedMenuLocation("Library Configuration", 0, 1)),
				null, 
				new MenuLocation (50, 10));
		}
		
		public void performAction (ActionEvent l_evt)	{
			
			DevicesNWNavigationNode node = (DevicesNWNavigationNode) getSelection();						
			performConfiguration(node,ConfigureDeviceDialog.RECONFIGURE);
			getSelectionManager().refreshSelection();			
			node.displayObject();
		}
	}
	
	/**
	 * this is the action class for re-scanning a library
	 *
	 */
	public static class ReScanSLibraryAction extends DevicesCnfNWCnfAction	{

		public ReScanSLibraryAction ()	{
			super (
				"Re-scan library",
				null, 
				new NamedMenuLocation (
					"Task", 50, 10,
					new NamedMenuLocation ("Library Configuration", 50, 0)),				
				null,				
				new MenuLocation (5, 20));
		}				
	}
	public static class VerifyLibraryAction extends DevicesCnfNWCnfAction
	{
		public VerifyLibraryAction ()	{
			super (
				"Verify library devices",
				null,
				new NamedMenuLocation (
					"Task", 50, 10,
					new NamedMenuLocation ("Library Configuration", 50, 1)),					
				null, 
				new MenuLocation (5, 30));			
		}		
	}	
}
