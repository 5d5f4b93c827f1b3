/*
 * Serves as the abstract base for nodes that query proxy resources belonging to one named host.
 * Each query carries the server name, the ONC program number and version, and the host as
 * "client", plus "query_attributes" naming the resource type. The query is sent as message ID 1,
 * which maps to "networker/proxy_query_resources". getResourceInstanceObject returns the first
 * matching object. getDetailsInstanceObject folds all results into one object and stores it as
 * node data. Subclasses supply getSupportError and getDisplayName; processMeta injects the display
 * name into the loaded meta info.
 */
package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

/**
 *  ConfigNWHostChildBase is a super class of both credential authorization support as well as the
 *  local agent configuration support.  This used so the local agent can be aware of which host/group
 *  it belongs to.
 *
 *  Note:  The  actual task support is on the leaf  nodes, this class has all
 *         message query strings, etc.  NetWorkerResourceNode has a slew of virtual methods and getters/setters
 *         that are over ridden so specific setting may be passed to the gst control files
 **/

public abstract class ConfigNWHostChildBase extends NetWorkerResourceNode {

    /**
     * Returned by getRapProgramNumber and getRapProgramVersion and sent as "ONC program number"
     * and "ONC version number". A subclass can change them by overriding the getters.
     */
    private static final String NSREXEC_PROGRAM_NUMBER  = "390113";
    private static final String NSREXEC_PROGRAM_VERSION = "1";
    /**
     * The host name is also passed to the superclass as the node name and is sent as the "client"
     * attribute. The no-argument constructor leaves it null, in which case the queries omit
     * "client".
     */
    private String m_name = null;
    public abstract String getSupportError();     // Support error if we do not support this
    /**
     * Used by processMeta as the "display_name" of the object display.
     */
    public abstract String getDisplayName();      // Name to show up in name tab

    public ConfigNWHostChildBase() {}

    public ConfigNWHostChildBase(String server, String type, String name,
				 String icon, String gstFile, RootNavigationNode root, ServiceProvider provider) {
	super( server, type, name, icon, gstFile, root, provider );
	m_name = name;
    }


    public String
    getHostName() {
	// ConfigNWHostLeaf uses this to build sibling nodes for the same host.
	return m_name;
    }

    public GtObject
    getResourceInstanceObject(String rapType, GtAttrList showList) {
	GtObject instanceData = null;
	GtObject query = new GtObject();
	if (getServer() != null) {
	    query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
	}
	if (getRapProgramNumber() != null) {
	    query.addAttr(new GtAttr("ONC program number", new GtValue(getRapProgramNumber())));
	}
	if (getRapProgramVersion() != null) {
	    query.addAttr(new GtAttr("ONC version number", new GtValue(getRapProgramVersion())));
	}
	if (m_name != null) {
	   query.addAttr(new GtAttr("client", new GtValue(m_name)));
	}
	GtAttrList queryAttrs = new GtAttrList();
	// When a resource is selected, its resource identifier attribute narrows the query to that
	// resource.
	if (getNameSelected() != null) {
	    queryAttrs.addAttr(getResidSelected());
	}
	// The type comes from the argument rather than from getResourceType, so callers can query any
	// resource type for this host.
	queryAttrs.addAttr(new GtAttr("type", new GtValue(rapType)));

	query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));


	String message = getMessage(1);
	try {
	    GtObjectList res = getServiceProvider().sendMessage(message, query, message);
	    // A null or empty result leaves the method returning null.
	    if ((res != null) && (res.size() > 0)) {
		instanceData = res.objectAt(0);
	    }
	}
	catch (Exception e) {
	    // Errors are passed through processException before being shown, and the method then
	    // returns null.
	    Exception e1 = processException(e);
	    GwtDialog.exceptionDialog(getServiceProvider(), e1);
	}
	return instanceData;
    }

    public GtObject
    getDetailsInstanceObject() {
	GtObject instanceData = null;
	GtObject query = new GtObject();
	// Unlike getResourceInstanceObject, this adds the server name without checking it for null.
	query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
	if (getRapProgramNumber() != null) {
	    query.addAttr(new GtAttr("ONC program number", new GtValue(getRapProgramNumber())));
	}
	if (getRapProgramVersion() != null) {
	    query.addAttr(new GtAttr("ONC version number", new GtValue(getRapProgramVersion())));
	}
	if (m_name != null) {
	   query.addAttr(new GtAttr("client", new GtValue(m_name)));
	}
	// The only query attribute is the node's own resource type, so every resource of that type for
	// this host is returned.
	query.addAttr(new GtAttr("query_attributes", new GtValue(new GtAttr("type", new GtValue(getResourceType())))));

	String message = getMessage(1);
	try {
	    GtObjectList res = getServiceProvider().sendMessage(message, query, message);
	    if ((res != null) && (res.size() > 0)) {
		// Merges all results into one object under "table_display", which is where
		// ConfigNWHostLocalAgentNode.identifySelectedResource reads its rows.
		instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
	    }
	}
	catch (Exception e) {
	    Exception e1 = processException(e);
	    GwtDialog.exceptionDialog(getServiceProvider(), e1);
	}
        // Runs even after a failure, so the node data is then set to null.
        setNodeData(instanceData);
	return instanceData;
    }

    public GtObject
    getDetailsMetaInfo() throws Exception {
	// Also stored in the inherited meta field, so later callers checking getResourceMeta find it
	// loaded.
	meta = retreiveResourceMeta( false, getResourceType(), 3, null );
	return meta;
    }

    public String
    getMessage(int messageID) {
	String message = null;
	// IDs 1 and 3 to 6 map to proxy message names. ID 2 returns null without a dialog.
	switch (messageID) {
	    case 1:
		message = "networker/proxy_query_resources";
		break;
	    case 2:
		// Unimplemented
		break;
	    case 3:
		message = "networker/proxy_get_resource_info";
		break;
	    case 4:
		message = "networker/proxy_create_resource";
		break;
	    case 5:
		message = "networker/proxy_update_resource";
		break;
	    case 6:
		message = "networker/proxy_delete_resource";
		break;

	    default:
		// Any unknown ID shows an error dialog and returns null; it does not throw.
		GwtDialog.exceptionDialog(getServiceProvider(),
					  new IllegalStateException(I18N.JI18N("Wrong message ID")));
		break;
	}
	return message;
    }

    protected String
    getRapProgramNumber() {
	return NSREXEC_PROGRAM_NUMBER;
    }

    protected String
    getRapProgramVersion() {
	return NSREXEC_PROGRAM_VERSION;
    }

    protected GtAttrList
    getOptionalAttributes(int messageID) {
	GtAttrList attrs = new GtAttrList();
	// The message ID is ignored, so every create and update carries the host as "client".
	attrs.addAttr(new GtAttr("client", new GtValue(m_name)));
	return attrs;
    }

    protected GtAttrList
    getIntialCreateAttrs() {
	return getOptionalAttributes(1);
    }

    protected void
    processMeta(GtObject metaObj) throws Exception {
	// Edits the meta object in place, adding an "object_display" entry under its "display_desc"
	// attribute list.
	GtAttrList attrs = metaObj.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
	GtAttrList disp = new GtAttrList();
	disp.addAttr(new GtAttr("display_name", new GtValue(getDisplayName())));
	attrs.addAttr(new GtAttr("object_display", new GtValue(disp)));
    }

}
