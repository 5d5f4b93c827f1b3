package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.util.I18N;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A node under ConfigNWServerNode that represents
 * a collection of host names.
 */
public class ConfigNWHostNode extends NetWorkerResourceNode {
    // since there are no actions attached to the Local Hosts
    // folder node, we set the meta-data info locally.

    /**
     * Default constructor.
     */
    public ConfigNWHostNode() {
        super();
    }

    /**
     * Construct a node to represent the Local Hosts folder.
     *
     * @param server the server name
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWHostNode(
        String server,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        super(
            server,
            "NSRLA",		// type of object
            "Local Hosts",	// node name
            "i_tree_localhost_16",
            "nw_config_hosts.gstchat",
            root,
            provider
        );
    }


    /**
     * Return the meta-data for the details panel.
     * Since this node never changes, we just build it once
     * and reuse it when requested later.
     *
     * @return meta-data for displaying the details panel.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        // Built on the first call only; every later call returns the same meta object, so a caller
        // that changes it changes it for all later callers.
        if (meta == null) {
            GtAttrList message = new GtAttrList();
            message.addAttr(new GtAttr("xPos", new GtValue(0)));
            message.addAttr(new GtAttr("yPos", new GtValue(0)));
            message.addAttr(new GtAttr("ornament", new GtValue("Comment")));
            message.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
            message.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("Select a host to see its certificates or edit its port ranges and local agent configuration.")))); // single message

            GtAttrList components = new GtAttrList();
            components.addAttr(new GtAttr("msg", new GtValue(message)));
            GtAttrList attrDisplay = new GtAttrList();
            attrDisplay.addAttr(new GtAttr("components", new GtValue(components)));

            GtAttrList displayDesc = new GtAttrList();
            displayDesc.addAttr(new GtAttr("attribute_display", new GtValue(attrDisplay)));

            meta = new GtObject();
            meta.addAttr(new GtAttr("display_desc", new GtValue(displayDesc)));
        }

        return meta;
    }

    /**
     * Return true if this node allows children.
     *
     * @return always return true
     */
    public boolean allowsChildren() {
        return true;
    }

    /**
     * Build a set of child nodes for this node.
     *
     * This is the list of all hosts
     *
     * @return an array of child nodes
     */
    public NavigationNode[] buildChildren() {
        // Stays null when no host names come back, which includes a failed query, since getNames
        // then returns an empty set.
        NavigationNode[] children = null;
        Set names = getNames();
        if (names.size() > 0) {
            String server = getServer();
            RootNavigationNode root = getRootNode();
            ServiceProvider provider = getServiceProvider();
            int i = 0;
            // One leaf per distinct name. The array index follows the HashSet's unspecified order,
            // which is fine because doSortChildren asks for sorting by name.
            children = new NavigationNode[names.size()];
            for (Iterator iter = names.iterator(); iter.hasNext(); i++) {
                children[i] = new ConfigNWHostLeaf(
                    server, (String)iter.next(),
                    root, provider
                );
            }
        }
        return children;
    }

    /**
     * Return true if children of this node should be sorted.
     *
     * The children are sorted according to node's name.
     *
     * @return always return true
     */
    public boolean doSortChildren() {
        return true;
    }

    /**
     * Get the names of all clients and storage nodes.
     *
     * The names are returned as a Set of Java Strings.
     *
     * @return the set of host names
     */
    private Set getNames() {
        // A HashSet keeps each name once, so a host that is both a client and a storage node still
        // gets a single leaf.
        Set names = new HashSet();

        // build query object
        GtAttr types = new GtAttr("type");
        // Both resource types go into one query as two values of the same "type" attribute.
        types.addValue(new GtValue("NSR client"));
        types.addValue(new GtValue("NSR Storage Node"));

        GtObject query = new GtObject();
        query.addAttr(new GtAttr("server_name", new GtValue(getServer())));
        query.addAttr(new GtAttr("query_attributes", new GtValue(types)));
        // Only the name is requested, since nothing else is read from the results.
        query.addAttr(new GtAttr("wanted_attributes", new GtValue(new GtAttr("name"))));

        // The same message string is passed as both the first and the third argument of
        // sendMessage.
        String msg = getMessage(1);
        try {
            GtObjectList res = getServiceProvider().sendMessage(msg, query, msg);
            if (res != null) {
                for (int i = 0, size = res.size(); i < size; i++) {
                    GtObject obj = res.objectAt(i);
                    GtAttrList attrs = obj.getAttrList();
                    GtValue name = attrs.getSingleValueForAttr("name");
                    // Results without a name attribute are skipped, not turned into an empty leaf.
                    if (name != null) {
                        names.add(name.getStringValue());
                    }
                }
            }
        }
        catch (Exception e) {
            // On failure the error is shown in a dialog, and whatever names were collected before
            // it, possibly none, are still returned.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return names;
    }

    /**
     * Returning null means no node actions are attached to this folder.
     */
    public Class[] getNodeActionClasses() {
        // Since there are no actions on the "Local Hosts" folder,
        // there's no need for us to scan for any.
        return null;
    }
}
