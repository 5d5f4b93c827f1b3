package COM.ralvarex.networker.config;

import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.networker.NetWorkerResourceNode;

/**
 * A node under ConfigNWServerNode that represents
 * a collection of license resources.
 */
public class ConfigNWLicenseNode extends NetWorkerResourceNode {

    // the rap action classes that we need for the Details panel.

    static Class rapResourceNewActionClass;
    /**
     * These classes are looked up on first use and cached in static fields shared by every
     * instance. Two threads that both miss the cache each call Class.forName and store the same
     * Class.
     */
    static Class rapResourcePropertiesActionClass;
    static Class rapResourceDeleteActionClass;

    /**
     * Default constructor.
     */
    public ConfigNWLicenseNode() {
        super();
    }

    /**
     * Construct a node to represent the list of license resources for this server.
     *
     * @param server the server name
     * @param root the root node
     * @param provider the service provider
     */
    public ConfigNWLicenseNode(String server, RootNavigationNode root, ServiceProvider provider) {
        super(
            server,
            "NSR license",		// type of object
            "Registrations",	// node name
            "i_tree_registrations_16",
            "nw_config_registration.gstchat",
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
    public ConfigNWLicenseNode(
        String server,
        String resourceType, String nodeName,
        String iconName, String otdName,
        RootNavigationNode root,
        ServiceProvider provider)
    {
        // Passes every argument through unchanged, for callers that supply their own type, name,
        // icon and details file.
        super(server, resourceType, nodeName, iconName, otdName, root, provider);
    }

    /**
     * Return the new, properties and delete action classes
     * for the Details panel.
     */
    public Class[] getDetailsActionClasses() {
        // The order is new, properties, delete, matching the slots filled below.
        Class[] classes = new Class[3];
        // The assignment inside the conditional fills the cache, so forName runs only while the
        // field is still null.
        classes[0] = rapResourceNewActionClass
                      == null ?
            (rapResourceNewActionClass =
                classForName("COM.ralvarex.comtsk.rap.RapResourceNewAction"))
                      :
            rapResourceNewActionClass;
        classes[1] = rapResourcePropertiesActionClass
                      == null ?
            (rapResourcePropertiesActionClass =
                classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction"))
                      :
            rapResourcePropertiesActionClass;
        classes[2] = rapResourceDeleteActionClass
                      == null ?
            (rapResourceDeleteActionClass =
                classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction"))
                      :
            rapResourceDeleteActionClass;

        return classes;
    }

    /**
     * Resolve the class name without propagating an exception so
     * we can avoid dealing with it everywhere.
     *
     * @return the Class object for the specified class name
     */
    static Class classForName(String className) {
        // The checked ClassNotFoundException is wrapped in an Error. Callers need no throws
        // clause, and a missing class still stops the caller instead of giving a null entry.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
