package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.networker.NetWorkerServerNode;

import java.util.Vector;

/**
 * A node under ConfigNWRootNode that represents a
 * NetWorker server.
 */
public class ConfigNWServerNode extends NetWorkerServerNode {
    // the action class for launching the NetWorker Client Wizard
    static Class launchNWWizClass;

    /**
     * Default constructor.
     */
    public ConfigNWServerNode() {
        super();
    }

    /**
     * Construct a node to represent a NetWorker server.
     *
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWServerNode(RootNavigationNode root, ServiceProvider provider) {
        super(root, provider);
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
     * The child nodes represent the resource types that we want to administer
     * for this server.  Only the types that the underlying server supports are used
     * to build the set.  The child nodes provide more detail relative to resource type.
     *
     * Some types, such as devices and jukeboxes, are not shown.
     *
     * @return an array of child nodes
     */
    public NavigationNode[] buildChildren() {
        // Stays null when the server reports no supported types at all.
        NavigationNode[] children = null;
        Vector typeNodes = new Vector();
        GtValueList vlSupportedTypes = getSupportedTypes();

        if (vlSupportedTypes != null) {
            // The Local Hosts folder is added whenever the type list exists, even if it is empty.
            // It is not itself a type reported by the server.
            typeNodes.addElement(new ConfigNWHostNode(getServer(), getRootNode(), getServiceProvider()));
            for (int i = 0, typeCount = vlSupportedTypes.size(); i < typeCount; i++) {
                // Type names are matched exactly and case-sensitively, e.g. "NSR Storage Node"
                // with capitals.
                String type = vlSupportedTypes.valueAt(i).getStringValue();

                // These types never get a node here. Storage node names still appear, listed under
                // Local Hosts.
                if (type.equals("NSR device") || type.equals("NSR jukebox") || type.equals("NSR label")
                        || type.equals("NSR mount request") || type.equals("NSR")
                        || type.equals("NSR operation status") || type.equals("NSR pool")
                        || type.equals("NSR Storage Node") || type.equals("NSR unconfigured library")) {
                    // these types get no node here
                } else if (type.equals("NSR archive request")) {
                    // Known types get a fixed display name, icon and details file; the types below
                    // with their own class build these in their constructors.
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR archive request",
                            "Archive Requests",
                            "i_tree_arrequest_16",
                            "nw_config_archivereq.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR client")) {
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR client",
                            "Clients",
                            "i_tree_client_16",
                            "nw_config_clients.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR directive")) {
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR directive",
                            "Directives",
                            "i_tree_directive_16",
                            "nw_config_directives.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR group")) {
                    // Groups, licenses, notifications, schedules and user groups use subclasses
                    // that add their own behaviour.
                    typeNodes.addElement(new ConfigNWGroupNode(getServer(), getRootNode(), getServiceProvider()));
                } else if (type.equals("NSR license")) {
                    typeNodes.addElement(new ConfigNWLicenseNode(getServer(), getRootNode(), getServiceProvider()));
                } else if (type.equals("NSR notification")) {
                    typeNodes.addElement(new ConfigNWNotificationNode(getServer(), getRootNode(), getServiceProvider()));
                } else if (type.equals("NSR policy")) {
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR policy",
                            "Policies",
                            "i_tree_timepol_16",
                            "nw_config_policies.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR schedule")) {
                    typeNodes.addElement(new ConfigNWScheduleNode(getServer(), getRootNode(), getServiceProvider()));
                } else if (type.equals("NSR Snapshot Policy")) {
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR Snapshot Policy",
                            "Snapshot Policies",
                            "i_tree_snappol_16",
                            "nw_config_snappolicy.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR stage")) {
                    typeNodes.addElement(
                        new NetWorkerResourceNode(
                            getServer(),
                            "NSR stage",
                            "Staging",
                            "i_tree_stage_16",
                            "nw_config_staging.gstchat",
                            getRootNode(),
                            getServiceProvider()
                        )
                    );
                } else if (type.equals("NSR usergroup")) {
                    typeNodes.addElement(new ConfigNWUserGroupNode(getServer(), getRootNode(), getServiceProvider()));
                } else {
                    // Any type not listed above gets a generic node named after the type itself,
                    // with no icon or details file.
                    typeNodes.addElement(new NetWorkerResourceNode(getServer(), type, type, null, null, getRootNode(), getServiceProvider()));
                }
            }
        }

        // Returns null rather than an empty array when there are no child nodes.
        if (typeNodes.size() > 0) {
            children = new NavigationNode[typeNodes.size()];
            typeNodes.copyInto(children);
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
        // Sorting by name keeps the order independent of the server's type order and of Local
        // Hosts being added first.
        return true;
    }

    /**
     * Return the list of subtask actions to add onto the specified subtask menu.
     *
     * @return the list
     */
    public Class[] getSubtaskActionClasses() {
        // Only one subtask action is offered, the client wizard launch.
        Class[] classes = new Class[1];

        // The nested class is named with "$" because Class.forName expects the binary name.
        classes[0] = launchNWWizClass == null
                     ?
            (launchNWWizClass =
                classForName("COM.ralvarex.networker.config.ConfigNWLaunchActions$ConfigNWLaunchNWWiz"))
                     :
            launchNWWizClass;

        return classes;
    }

    /**
     * Resolve the class name without propagating an exception so
     * we can avoid dealing with it everywhere.
     *
     * @return the Class object for the specified class name
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The checked exception becomes an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
