/*
 * Folder node in the device tree that lists a server's storage nodes. buildChildren turns each row
 * of the "table_display" value list in the details instance object into a DevicesCnfNWStorageNode
 * child. The static helpers find this folder from any node below a server and query every "NSR
 * Storage Node" resource using the folder's showList. Action classes are loaded by name on first
 * use and cached in static fields that all instances share.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;

public class DevicesCnfNWStorageNodeFolder extends DevicesNWNavigationNode
{
    /**
     * Each of these caches starts null and holds the Class returned by loadClass after first use,
     * so each class name is resolved only once.
     */
    static Class changeSelectionClass;
    static Class propertiesActionClass;
    static Class deleteActionClass;
    static Class copyActionClass;

    /** 
     * Default Constructor
     */
    public DevicesCnfNWStorageNodeFolder() 
    { 
    }

     /** 
     * Constructs a <code>DevicesCnfNWStorageNodeFolder</code> for the current server.
     * @param rootNode   the root node of this tree
     * @param provider   the service provider (please see a detailed description of this
     *                   in the class documetation for <code>RootNavigationNode</code>)
     */
    public DevicesCnfNWStorageNodeFolder(RootNavigationNode rootNode, ServiceProvider provider)
    {
        super(provider.getCurrentServer(), "NSR Storage Node", "Storage Nodes",
              "i_tree_snfldr_16", null, rootNode, provider);
    }
    
    public boolean isFolder()
    {
        return true;
    }
    
    public void displayObject()
    {
        super.displayObject();
        refresh();
    }
    

    public boolean allowsChildren()
    {
        return true;
    }

    public NavigationNode[] buildChildren()
    {
        NavigationNode children[] = null;
        
        // Meta info is loaded before the instance data when it is missing. Any failure is
        // swallowed, so a broken load ends at the null checks below.
        if (getResourceMeta() == null) {
            try {
                getDetailsMetaInfo();
            }
            catch (Exception e) {}
        }
        
        GtObject inst = getDetailsInstanceObject();
        // With no instance data this returns null, not an empty array.
        if (inst == null || inst.getAttrList() == null)
            return children;

        GtValueList storageNodeList = inst.getAttrList().getValueListForAttr("table_display");
        int sNodeCount = storageNodeList.size();

        // Zero rows also yield null children.
        if (sNodeCount == 0)
            return children;

        children = new NavigationNode[sNodeCount];
        for (int i=0; i<sNodeCount; i++) {
            // create the name (dup of the label)
            GtAttrList sal = storageNodeList.valueAt(i).getAttrListValue();
            // The child's tree label comes from the row's "name" attribute.
            String storageNodeName = sal.getSingleValueForAttr("name").getStringValue();

            // create node attrList
            GtObject storageNode = new GtObject();
            // Each child gets a new GtObject that wraps the row list returned by makeCopy.
            storageNode.addAttrList(sal.makeCopy());

            // create node and add to children
            children[i] =  new DevicesCnfNWStorageNode(storageNodeName, getServer(), storageNode, getRootNode(), getServiceProvider());
        }
        
        return children;
    }

    public static GtObjectList getAllStorageNodes(RapResourceNode node) throws Exception
    {
        DevicesCnfNWStorageNodeFolder snFolder = findStorageNodeFolder(node);
        // Reusing the folder's showList makes the query return the same attributes that the folder
        // displays.
        return getAllStorageNodes(node, snFolder.showList);
    }

    public static GtObjectList getAllStorageNodes(RapResourceNode node, GtAttrList showList) throws Exception
    {
        // A null attribute list means no filter, so every storage node resource on the server is
        // returned.
        GtObjectList res = node.performRapQuery("NSR Storage Node", null, "networker/query_resources", showList);
        return res;
    }

    public static DevicesCnfNWStorageNodeFolder findStorageNodeFolder(NavigationNode node)
    {
        NavigationNode currentNode = null;

        currentNode = node;
        // The node passed in must sit somewhere below a DevicesNWServerNode.
        while (!(currentNode instanceof DevicesNWServerNode))
            currentNode = currentNode.getParent();
        
        NavigationNode [] children = currentNode.getChildren();
        // assumed position of Storage Node Folder below the Server, so index into children.
        return (DevicesCnfNWStorageNodeFolder)children[2];
    }

    public Class[] getDetailsActionClasses()
    {
        Class[] inheritedClasses = super.getDetailsActionClasses();
        // Grows the inherited array by one slot. For example, three inherited classes give an
        // array of four, with ChangeSelection at index 3.
        Class[] classes = new Class[inheritedClasses.length + 1];
        System.arraycopy(inheritedClasses, 0, classes, 0, inheritedClasses.length);

        classes[inheritedClasses.length] = changeSelectionClass ==  null ? changeSelectionClass = loadClass("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection") : changeSelectionClass; 
        return classes;
    }
    
    /**
     * This operation is called when the selection has changed.
     */
    public void handleSelection(GtValueList selection)
    {
        super.handleSelection(selection);
 
        BasicAction actions[] = new BasicAction[3];
        // A null or empty selection gets only the base class handling, and no actions are enabled
        // here.
        if ((selection == null) || (selection.size() == 0)) {
            return;
        }

        actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), (propertiesActionClass ==  null ? propertiesActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction") : propertiesActionClass)); 
        actions[1] = getRootNode().getDetailsActionForNode(this.getClass(), (deleteActionClass ==  null ? deleteActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceDeleteAction") : deleteActionClass)); 
        actions[2] = getRootNode().getDetailsActionForNode(this.getClass(), (copyActionClass ==  null ? copyActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceCopyAction") : copyActionClass)); 
        // Enables properties, delete and copy for this node class once something is selected.
        enableDisableActionList(true, actions);        
    }
    
    public Class getDefaultDetailsActionClass()
    {
        // Shares the cached ChangeSelection class with getDetailsActionClasses.
        return changeSelectionClass ==  null ? changeSelectionClass = loadClass("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection") : changeSelectionClass;
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            // Turns the checked exception into an Error, so callers need no try block.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
