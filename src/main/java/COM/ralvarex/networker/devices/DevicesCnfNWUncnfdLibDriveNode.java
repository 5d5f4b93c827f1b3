package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

/**
 * This class is providing a tree node which represents an unconfigured drive
 * of a library.
 *
 */

public class DevicesCnfNWUncnfdLibDriveNode extends DevicesCnfNWUncnfdDriveNode
{
    /**
     * Resolved on first use and cached; this class keeps its own loadClass and statics.
     */
    static Class newActionClass;
    static Class scanServerActionClass;
    static Class configureServerActionClass;

    /**
     * Default Constructor
     */
    public DevicesCnfNWUncnfdLibDriveNode()
    {
    }

    /**
     * Constructs a <code>DevicesCnfNWUncnfdLibDriveNode</code> with the given node name
     * and data.
     * @param nodeName     the name of the node to be displayed in the tree
     * @param nodeData     the GtObject with the data of this node
     * @param rootNode     the root node of this tree
     * @param provider     the service provider (please see a detailed description of this
     *                     in the class documentation for <code>RootNavigationNode</code>)
     */
    public DevicesCnfNWUncnfdLibDriveNode(String nodeName, GtObject nodeData,
                                        RootNavigationNode rootNode,
                                        ServiceProvider provider, String serverName, GtValueList devices)
    {
        super(nodeName, nodeData, rootNode, provider, serverName, devices);
    }

    /**
     * Drops RapResourceNewAction from the inherited node actions. The result is one shorter, so
     * the inherited list must hold that class exactly once; four inherited classes give three.
     */
    public Class[] getNodeActionClasses()
    {
        Class[] inheritedClasses =  super.getNodeActionClasses();
        // Do not need the new button
        Class[] classes = new Class[inheritedClasses.length - 1];
        int j=0;
        for(int i=0; i<inheritedClasses.length; i++){
            if(!inheritedClasses[i].equals(newActionClass == null?newActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceNewAction"):newActionClass)) {
                classes[j++] = inheritedClasses[i];
            }
        }
        return classes;
    }

    /**
     * Replaces the inherited details actions entirely with scan server and configure server.
     */
    public Class[] getDetailsActionClasses()
    {
        Class[] classes = new Class[2];
        classes[0] = scanServerActionClass == null?scanServerActionClass = loadClass("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction"): scanServerActionClass;
        classes[1] = configureServerActionClass == null?configureServerActionClass = loadClass("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction"):configureServerActionClass;
        return classes;
    }

    /**
     * The actions enabled are the same two classes as getDetailsActionClasses, looked up for this
     * node's class.
     */
    public BasicAction[] detailsActionsToEnable()
    {
        BasicAction [] actions =  new BasicAction[2];
        actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), (scanServerActionClass ==  null ? scanServerActionClass = loadClass("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction") : scanServerActionClass)); 
        actions[1] = getRootNode().getDetailsActionForNode(this.getClass(), (configureServerActionClass ==  null ? configureServerActionClass = loadClass("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction") : configureServerActionClass)); 
        return actions;
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
    
}
