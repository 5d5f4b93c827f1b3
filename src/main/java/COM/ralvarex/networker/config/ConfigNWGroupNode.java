package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

/**
   ConfigNWGroupNode gets displayed in the navigation tree area.
   It is dynamic and will populate its children (groups)

   @see		COM.ralvarex.gwt.api.RootNavigationNode
   @see		COM.ralvarex.gwt.api.ServiceProvider
*/
public
class ConfigNWGroupNode extends NetWorkerResourceNode {

    /***********
    * PUBLIC *
    ***********/

    public
    ConfigNWGroupNode() {
    }

    public
    ConfigNWGroupNode(String name, RootNavigationNode root,
			       ServiceProvider provider) {
	// Tree node listing the groups on one server; buildChildren turns each one into a
	// ConfigNWGroupLeaf.
	super(name, "NSR group", "Groups", "i_tree_group_16", "nw_config_groups.gstchat", root, provider);
    }

    public boolean
    allowsChildren() { return true; }

    public NavigationNode[]
    buildChildren() {

	NavigationNode[] children = null;
	// RAP meta info must be loaded for this query to work properly.
	if (getResourceMeta() == null) {
	    // If loading the meta info fails, the instance query below still runs.
	    try {
		getDetailsMetaInfo();
	    } catch (Exception e) {

	    }
	}
	GtObject instanceData = getDetailsInstanceObject();
	// Returns null, not an empty array, when there is no instance data or no "table_display" list.
	if ((instanceData != null) && (instanceData.getAttrList() != null)) {
	    // To handle this meta info, we use the "table_display" directory
	    GtValueList groupList = instanceData.getAttrList().getValueListForAttr("table_display");
	    if (groupList != null) {  // null when there are no groups
		int groupCount = groupList.size();
		children = new NavigationNode[groupCount];
		// Loop through all the group's found, create a ConfigNWGroupLeaf
		// node for them all
		for (int i=0; i<groupCount; i++) {
		    GtValue group = groupList.valueAt(i);
		    GtAttrList attrl = group.getAttrListValue();
		    // Grab the Group Name
		    String groupName = attrl.getSingleValueForAttr("name").getStringValue();
		    // Every leaf gets this node's server, root and provider.
		    children[i] = new ConfigNWGroupLeaf(getServer(), groupName, getRootNode(), getServiceProvider());
		}
	    }
	    return children;
	}
	return children;
    }

    public boolean
    doSortChildren() { return true; }

    public GtObjectList
    getGroups() {
	// Stays null when the send throws; the error is shown in a dialog instead.
	GtObjectList res = null;
	GtObject query = new GtObject();
	query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
	GtAttrList queryAttrs = new GtAttrList();
	queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR group")));
	// Only group resources are queried, and only their "name" attribute is requested.
	query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
	GtAttrList wantedAttrs = new GtAttrList();
	wantedAttrs.addAttr(new GtAttr("name"));
	query.addAttr(new GtAttr("wanted_attributes", new GtValue(wantedAttrs)));
	String message = getMessage(1);
	try {
	    res = getServiceProvider().sendMessage(message, query, message);
	} catch ( Exception e ) {
	    GwtDialog.exceptionDialog( getServiceProvider(), e );
	}
	return res;
    }
}
