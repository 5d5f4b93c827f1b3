package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

/**
 * A node under ConfigNWServerNode that represents
 * a collection of user group resources.
 */
public class ConfigNWUserGroupNode extends NetWorkerResourceNode {
    /**
     * Set by getDetailsInstanceObject. Until that has run, detailsActionsToEnable sees null and
     * offers no actions.
     */
    private GtObject instanceData = null; // to determine if we show any actions

    // the rap new action class that we need for the Details panel.

    static Class rapResourceNewActionClass;

    /**
     * Default constructor.
     */
    public ConfigNWUserGroupNode() {
        super();
    }

    /**
     * Construct a node to represent the list of user group resources.
     *
     * @param server the server name
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWUserGroupNode(
        String server,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        super(
            server,
            "NSR usergroup",	// type of object
            "User Groups",		// node name
            "i_tree_usergrp_16",
            "nw_config_usergroup.gstchat",
            root,
            provider
        );
    }

    /**
     * Construct a node to represent a collection of resources.
     *
     * @param server the server name
     * @param resourceType the name of the resource type that's being represented by the collection
     * @param nodeName the name of the resource collection
     * @param iconName the name of the icon to use for the node
     * @param otdName the name of the GST actions to use for the details panel.
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWUserGroupNode(
        String server,
        String resourceType, String nodeName,
        String iconName, String otdName,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        super(server, resourceType, nodeName, iconName, otdName, root, provider);
    }

    /**
     * Return the list of actions that are to be displayed as choices on the Details panel.
     *
     * No actions are offered when there is no instance data.
     *
     * @return list of actions to display.
     */
    public BasicAction[] detailsActionsToEnable() {
        // A missing object or a missing attribute list means there is nothing to act on, so no
        // actions are offered.
        if (instanceData == null || instanceData.getAttrList() == null) {
            return null;	// nothing to do on this node for the details panel
        }

        return super.detailsActionsToEnable();
    }

    /**
     * Return the instance object to display.
     *
     * Also disable the new action when there is no instance data.
     *
     * @return the instance object
     */
    public GtObject getDetailsInstanceObject() {
        // The latest result is kept so that detailsActionsToEnable can check it later.
        instanceData = super.getDetailsInstanceObject();

        // The new action is disabled here and nothing in this class enables it again.
        if (instanceData == null || instanceData.getAttrList() == null) {
            // no instance data, so disable the new action.

            getRootNode().getNodeActionForNode(getClass(),
                rapResourceNewActionClass == null
                             ?
                (rapResourceNewActionClass =
                    classForName("COM.ralvarex.comtsk.rap.RapResourceNewAction"))
                             :
                rapResourceNewActionClass
            ).setEnabled(false);
        }

        return instanceData;
    }

    /**
     * Redisplay the object when a command is cancelled.
     */
    protected void processCancelCommand() {
        // The object is shown again after a cancelled command, so the panel reflects the stored
        // data.
        displayObject();
    }

    /**
     * Suppress the fatal RAP error 12 instead of reporting it.
     */
    protected Exception processException(Exception e) {

        // Only a fatal RAP error with code 12 is suppressed by returning null. Every other
        // exception is returned unchanged to be reported.
        if (e instanceof GtException) {
            if (((GtException)e).isError(GtException.GT_FATAL,
                                         GtException.GT_RC_ERRTYPE_RAP, 12)) {
                return null;
            }
        }

        return e;
    }

    /**
     * Resolve the class name without propagating an exception so
     * we can avoid dealing with it everywhere.
     *
     * @return the Class object for the specified class name
     */
    static Class classForName(String className) {
        // The checked exception becomes an Error, so getDetailsInstanceObject needs no throws
        // clause.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
