/*
 * Roots the device tree with a single folder node that lists all servers, and reports both node
 * classes to the framework.
 */
package COM.ralvarex.gems.devcentral;

import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.util.Rebrand;

public class DeviceCentralRootNode extends RootNavigationNode
{

	static Class folderNodeClass;
	static Class nwServerNodeClass;

	public NavigationNode[] buildChildren()
	{
		// Always one slot; if the folder constructor throws, a dialog is shown and the slot stays
		// null.
		NavigationNode children[] = new NavigationNode[1];
		try
		{
			DeviceCentralFolderNode	folder = new DeviceCentralFolderNode(Rebrand.convert("NetWorker Servers"), this, getServiceProvider());
			children[0] = folder;
		}
		catch (Exception e)
		{
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		return children;
	}
	
	public Class[] getAllNodeClasses()
	{
		// Each Class is looked up by name once and cached in its static field.
		Class classes[] = new Class[2];
		classes[0] = (folderNodeClass == null) ?
						 (folderNodeClass = classForName("COM.ralvarex.gems.devcentral.DeviceCentralFolderNode")) :
						 folderNodeClass;
		classes[1] = (nwServerNodeClass == null) ?
						 (nwServerNodeClass = classForName("COM.ralvarex.gems.devcentral.DeviceCentralNWServerNode")) :
						 nwServerNodeClass;
		return classes;				
	}

	public boolean allowsChildren()
	{
		return true;
	}


	/**
	 * ClassNotFoundException becomes NoClassDefFoundError so the lookups can sit inside
	 * expressions.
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
