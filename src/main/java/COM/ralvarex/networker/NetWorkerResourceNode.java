/*
 * Adapts the generic resource node to NetWorker. It maps the node's numeric message IDs to
 * NetWorker server message names and gives readable labels for the server's resource type strings.
 * It also answers whether the server is keystone by asking the shared utility through this node's
 * service provider. Construction simply forwards all arguments to the parent node.
 */
package COM.ralvarex.networker;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

public class NetWorkerResourceNode
	extends RapResourceNode
{
	public NetWorkerResourceNode() {}

	public
	NetWorkerResourceNode(
		String serverName,
		String resourceType,
		String name,
		String iconName,
		String otdName,
		RootNavigationNode rootNode,
		ServiceProvider provider
	)
	{
		super(
			serverName,
			resourceType,
			name,
			iconName,
			otdName,
			rootNode,
			provider
		);
	}

	public String
	getMessage(
		int messageID
	)
	{
		// IDs 2 and 3 both map to networker/get_resource_info. Any ID outside 1 to 6 shows an
		// error dialog and leaves message null, so callers get null rather than an exception.
		String message = null;
		// map the node's message IDs to NetWorker server messages
		switch (messageID) {
			
			case 1:
				message = "networker/query_resources";
				break;

			case 2:
				message = "networker/get_resource_info";
				break;

			case 3:
				message = "networker/get_resource_info";
				break;

			case 4:
				message = "networker/create_resource";
				break;

			case 5:
				message = "networker/update_resource";
				break;

			case 6:
				message = "networker/delete_resource";
				break;

			default:
				GwtDialog.exceptionDialog(
					getServiceProvider(),
					new IllegalStateException(I18N.JI18N("Wrong message ID"))
				);
				break;
		}
		
		return message;
	}
	
	protected String
	getRapProgramNumber()
	{
		return null;
	}

	protected String
	getRapProgramVersion()
	{
		return null;
	}

	protected String
	getResourceTypeForDisplay()
	{
		String type;
		
		// Matching is exact and case-sensitive. For example, "NSR Client" does not match "NSR
		// client", so the method returns null, as it does for any unlisted type.
		type = getResourceType();
		if (type.equals("NSR archive request"))
			return "Archive Request";
         	else if (type.equals("NSR client"))
         		return "Client";
         	else if (type.equals("NSR device"))
			return "Device";
		else if (type.equals("NSR directive"))
			return "Directive";
         	else if (type.equals("NSR group"))
         		return "Group";
         	else if (type.equals("NSR jukebox"))
         		return "Library";
        	else if (type.equals("NSR label"))
         		return "Label Template";
		else if (type.equals("NSR license"))
			return "Registration";
         	else if (type.equals("NSR notification"))
         		return "Notification";
         	else if (type.equals("NSR"))
			return Rebrand.convert("NetWorker Server");
         	else if (type.equals("NSR pool"))
         		return "Media Pool";
         	else if (type.equals("NSR policy"))
         		return "Policy";
         	else if (type.equals("NSR Snapshot Policy"))
         		return "Snapshot Policy";
         	else if (type.equals("NSR schedule"))
         		return "Schedule";
		else if (type.equals("NSR stage"))
			return "Staging";
		else if (type.equals("NSR usergroup"))
			return "User Group";
		else if (type.equals("NSR Storage Node"))
			return "storage node";
		else if (type.equals("NSR peer information"))
			return "Certificate";
		else
			return null;
	}


	public boolean
	isKeystone(
	)
	{
		// The answer is computed from this node's service provider rather than from any state the
		// node holds.
		return NetWorkerUtil.isKeystone(getServiceProvider());
	}
}
