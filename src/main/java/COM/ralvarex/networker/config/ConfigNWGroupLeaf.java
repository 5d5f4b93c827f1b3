/*
 * Represents one NSR group as a tree node whose resource type is "NSR client", and adds a task
 * that removes the selected client from that group. The group name comes from the constructor, and
 * getGroup feeds it both into the create attributes and into the removal request. The action class
 * lists extend the superclass lists. Classes are resolved by name on the first request and then
 * cached in static fields.
 */
package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.awt.event.ActionEvent;

public
class ConfigNWGroupLeaf extends NetWorkerResourceNode {

    private String groupName;

    public ConfigNWGroupLeaf() {

    }

    public ConfigNWGroupLeaf(String server, RootNavigationNode rootNode,
			     ServiceProvider provider) {
	super(server, "NSR client", "Clients", "i_tree_group_16",
	      "nw_config_clients.gstchat", rootNode, provider);
    }

    public ConfigNWGroupLeaf(String server, String name,
			     RootNavigationNode rootNode,
			     ServiceProvider provider) {
	super(server, "NSR client", name, "i_tree_group_16",
	      "nw_config_clients.gstchat", rootNode, provider);
	// Only this constructor records the group name that getGroup, getOptionalAttributes and
	// RemoveFromGroup read.
	this.groupName = name;
    }

    public
    Class[] getDetailsActionClasses()
    {
	// The superclass actions come first and keep their positions. For example, if the superclass
	// returns 3 classes, the array has length 4 and RemoveFromGroup sits at index 3.
	Class[] tmp = super.getDetailsActionClasses();
	Class[] classes = new Class[tmp.length + 1];
	System.arraycopy(tmp, 0, classes, 0, tmp.length);
	classes[tmp.length] = removeFromGroupClass != null ? removeFromGroupClass :
	    (removeFromGroupClass = classForName("COM.ralvarex.networker.config.ConfigNWGroupLeaf$RemoveFromGroup"));
        return classes;
    }

    public String
    getGroup()
    {
	return groupName;
    }

    public Class[]
    getNodeActionClasses()
    {
	// Appends two RAP actions after the inherited ones, so a superclass list of length n grows to
	// n + 2.
	Class sclasses[] = 	super.getNodeActionClasses();
	Class classes[] = new Class[sclasses.length + 2];
	System.arraycopy(sclasses, 0, classes, 0, sclasses.length);
	classes[sclasses.length] = rapPropertiesFromParentClass != null ? rapPropertiesFromParentClass :
	    (rapPropertiesFromParentClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction$RapResourcePropertiesActionFromParent"));
	classes[sclasses.length + 1] = rapDeleteFromParentClass != null ? rapDeleteFromParentClass :
	    (rapDeleteFromParentClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction$RapResourceDeleteActionFromParent"));
	return classes;
    }

    protected GtAttrList
    getOptionalAttributes(int messageID)
    {
	GtAttrList queryAttributes = new GtAttrList();
	// Only message ID 1 carries the group attribute; any other ID gets an empty list.
	if (messageID == 1) {
	    queryAttributes.addAttr(new GtAttr("group", new GtValue(getGroup())));
	}
	return queryAttributes;
    }

    protected GtAttrList
    getIntialCreateAttrs()
    {
	// Creating a resource from this node sends ID 1, so the new client is created with its group
	// set to this node's group.
	return getOptionalAttributes(1);
    }

    public String
    getPreferencesKey()
    {
	// A fixed key shared with the other client views rather than one derived from the class name.
	return "NetWorkerResourceNode/Clients";
    }

    public static class RemoveFromGroup extends BasicAction {
	public
	RemoveFromGroup() {
	    // Sits in the "Task" menu at position 30, 10, both as a named location and as a plain menu
	    // location.
	    super("Remove from Group", null, new NamedMenuLocation("Task", 30, 10 ),
		 null, new MenuLocation(30, 10));
	}

	public void
	performAction(ActionEvent e)
	{
	    // The selection must be a ConfigNWHostLeaf; no selection means nothing is sent.
	    ConfigNWGroupLeaf node = (ConfigNWGroupLeaf) getSelection();
	    if (node != null) {
		// This fills the selected resource identifier that is read a few lines below, so the
		// request is skipped when no resource can be identified.
		if (node.identifySelectedResource()) {
		    GtObject query = new GtObject();
		    // The server name is optional here, while type, resource identifier and group are
		    // always sent.
		    if (node.getServer() != null) {
			query.addAttr(new GtAttr("server_name", new GtValue(node.getServer())));
		    }
                    query.addAttr(new GtAttr("type", new GtValue(node.getResourceType())));
		    query.addAttr(node.getResidSelected());
		    query.addAttr(new GtAttr("group", new GtValue(node.getGroup())));
		    try {
			node.getServiceProvider().sendMessage("networker/remove_client_from_group", query);
			// Redisplays the node after a successful removal. Any failure from sending or
			// redisplaying is shown in an exception dialog instead.
			node.displayObject();
		    } catch (Exception exception) {
			GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
		    }
		}
	    }
	}
    }

    // Cached action classes, loaded on first use
    static Class removeFromGroupClass;
    static Class rapPropertiesFromParentClass;
    static Class rapDeleteFromParentClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the action-list
     * getters declare no checked exception.
     */
    static
    Class
    classForName(String className)
    {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
