package COM.ralvarex.networker.config;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerRootNode;
import COM.ralvarex.networker.NetWorkerServerNode;

/**
 * NetWorker plug-in for managing a NetWorker server on the configuration task.
 */
public class ConfigNWRootNode extends NetWorkerRootNode {

    // we're scanning for the node types that we support

    static Class netWorkerResourceNodeClass;
    /**
     * Each class is resolved on first use and kept in a static field shared by all instances.
     */
    static Class configNWGroupNodeClass;
    static Class configNWGroupLeafClass;
    static Class configNWLicenseNodeClass;
    static Class configNWScheduleNodeClass;
    static Class configNWUserGroupNodeClass;
    static Class configNWNotificationNodeClass;
    static Class configNWServerNodeClass;
    static Class configNWHostNodeClass;
    static Class configNWHostLeafClass;

    /**
     * Return the node classes that this plug-in supports.
     *
     * @return An array of types that this plug-in supports.
     */
    public Class[] getAllNodeClasses() {
        // The array size must equal the number of slots filled below. A new node type needs both a
        // larger size and a new slot, or the array throws or ends with a null entry.
        Class[] classes = new Class[10];

        // The assignment inside the conditional caches the class, so Class.forName runs only the
        // first time.
        classes[0] = netWorkerResourceNodeClass == null ?
            (netWorkerResourceNodeClass = classForName("COM.ralvarex.networker.NetWorkerResourceNode")) :
             netWorkerResourceNodeClass;
        classes[1] = configNWGroupNodeClass == null ?
            (configNWGroupNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWGroupNode")) :
             configNWGroupNodeClass;
        classes[2] = configNWGroupLeafClass == null ?
            (configNWGroupLeafClass = classForName("COM.ralvarex.networker.config.ConfigNWGroupLeaf")) :
             configNWGroupLeafClass;
        classes[3] = configNWLicenseNodeClass == null ?
            (configNWLicenseNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWLicenseNode")) :
             configNWLicenseNodeClass;
        classes[4] = configNWScheduleNodeClass == null ?
            (configNWScheduleNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWScheduleNode")) :
             configNWScheduleNodeClass;
        classes[5] = configNWUserGroupNodeClass == null ?
            (configNWUserGroupNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWUserGroupNode")) :
             configNWUserGroupNodeClass;
        classes[6] = configNWNotificationNodeClass == null ?
            (configNWNotificationNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWNotificationNode")) :
             configNWNotificationNodeClass;
        classes[7] = configNWServerNodeClass == null ?
            (configNWServerNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWServerNode")) :
             configNWServerNodeClass;
        classes[8] = configNWHostNodeClass == null ?
            (configNWHostNodeClass = classForName("COM.ralvarex.networker.config.ConfigNWHostNode")) :
             configNWHostNodeClass;
        classes[9] = configNWHostLeafClass == null ?
            (configNWHostLeafClass = classForName("COM.ralvarex.networker.config.ConfigNWHostLeaf")) :
             configNWHostLeafClass;


        return classes;
    }

    /**
     * Return a node that represents the NetWorker server.
     *
     * @param provider the service provider to use for the node.
     *
     * @return a NetWorker server node (ConfigNWServerNode)
     */
    public NetWorkerServerNode makeServerNode(ServiceProvider provider) {
        // The server node is the config-specific subclass, which builds the child type nodes for
        // this task.
        return new ConfigNWServerNode(this, provider);
    }

    /**
     * Resolve the class name without propagating an exception so
     * we can avoid dealing with it everywhere.
     *
     * @return the Class object for the specified class name
     */
    static Class classForName(String className) {
        // The checked ClassNotFoundException becomes an Error, so getAllNodeClasses needs no
        // throws clause but a missing class still fails at once.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
