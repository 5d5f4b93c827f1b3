package COM.ralvarex.gems.events;

import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;

/**
 ** It is the starting point for building the navigation hierarchies.
 */
public class ManagedEventsRootNode extends RootNavigationNode {
    /**
     * Cached on first use by getAllNodeClasses.
     */
    static Class leafNodeClass;

    public ManagedEventsRootNode() {
    }

    // You must implement this method:
    public NavigationNode[] buildChildren() {
        // The tree has exactly one child, the managed events leaf.
        NavigationNode[] children = new NavigationNode[1];
        ManagedEventsLeafNode node;

        node = new ManagedEventsLeafNode("Managed Events",
                this, getServiceProvider());
        children[0] = node;

        return children;
    }

    //
    // Declare all of the possible classes that can be the current node.
    //
    public Class[] getAllNodeClasses() {
        // The leaf class is the only one listed, so no other node class can be current.
        Class[] classes = new Class[1];
        if (leafNodeClass == null)
            leafNodeClass = classForName("COM.ralvarex.gems.events.ManagedEventsLeafNode");
        classes[0] = leafNodeClass;
        return classes;
    }

    //
    // static utility to get a class
    //
    static Class classForName(String name) {
        // A missing class is reported as NoClassDefFoundError rather than a checked exception.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
