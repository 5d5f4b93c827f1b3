package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

/**
 * This class is providing a tree node which represents a library node.  It is
 * made up of a library name, and a folder of children which represent library devices.
 *
 */

public class DevicesCnfNWUncnfdLibraryNode extends DevicesCnfNWLibraryNode
{
    static Class newActionClass;
    static Class configureLibraryActionClass;

    /**
     * Default Constructor
     */
    public DevicesCnfNWUncnfdLibraryNode()
    {
    }

    /**
     * Constructs a <code>DevicesCnfNWUncnfdLibraryNode</code> with the given node name
     * and data.
     * @param nodeName     the name of the node to be displayed in the tree
     * @param nodeType     the type of node that this represents (see the query files for examples)
     * @param nodeData     the GtObject with the data of this node
     * @param rootNode     the root node of this tree
     * @param provider     the service provider (please see a detailed description of this
     *                     in the class documentation for <code>RootNavigationNode</code>)
     */
    public DevicesCnfNWUncnfdLibraryNode(String nodeName, String nodeType, GtObject nodeData,
                                        RootNavigationNode rootNode,
                                        ServiceProvider provider, String serverName)
    {
        // Passes the unconfigured icon and the chat file name to the library base node.
        super(nodeName, nodeType, nodeData, rootNode, provider, serverName, "i_tree_unconfig_16", "nw_devices_all_folders.gstchat");
    }

    /**
     * Build the children for this node
     * @return the children of this node
     *
     */
    public NavigationNode[] buildChildren()
    {
        // Children are stored in childrenCache as well as returned.
        childrenCache =  getLibraryChildren(getLibraryData(), false, getRootNode(), getServiceProvider(), getServer());
        return childrenCache;
    }

    /**
     * Swaps RapResourceNewAction for ConfigureLibraryAction.
     */
    public Class[] getNodeActionClasses()
    {
        Class[] inheritedClasses =  super.getNodeActionClasses();
        // Do not need the new button
        Class[] classes = new Class[inheritedClasses.length];
        int j=0;
        for(int i=0; i<inheritedClasses.length; i++){
            if(!inheritedClasses[i].equals(newActionClass == null?newActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceNewAction"):newActionClass)) {
                classes[j++] = inheritedClasses[i];
            }
        }
        // Add in the configure button
        classes[j++] = configureLibraryActionClass == null?configureLibraryActionClass = loadClass("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ConfigureLibraryAction"):configureLibraryActionClass;
        return classes;
    }

    /**
     * Drives below an unconfigured library are built as DevicesCnfNWUncnfdLibDriveNode, which has
     * its own action set.
     */
    public NetWorkerResourceNode makeLibraryDriveNode(String nodeName, GtObject nodeData,
                                                      RootNavigationNode rootNode,
                                                      ServiceProvider provider, String serverName, GtValueList deviceNames)
    {
        return new DevicesCnfNWUncnfdLibDriveNode(nodeName, nodeData,  rootNode, provider, serverName, deviceNames);
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
}
