package COM.ralvarex.networker.devices;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.awt.event.ActionEvent;

/**
 * Specialized "New resource" menu item action to launch the 
 * resource editor for the resource type given at construction.
 */
public class RapResourceNewWithTypeAction extends RapResourceNewAction
{
    protected String type;

    public RapResourceNewWithTypeAction(String type)
    {
        // The defaults are the name "New", the i_tool_new_18 icon, and a place in the File menu.
        super("New", "i_tool_new_18", new NamedMenuLocation("File", 10L, 10L), new ToolBarLocation(10L, 10L), new MenuLocation(10L, 10L));
        this.type = type;
    }

    public RapResourceNewWithTypeAction(String name, String type, String iconRootName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation)
    {
        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
        this.type = type;
    }
    
    /**
     * Creates a new resource node of the configured type under the
     * selected node's server and opens the resource editor for it.
     */
    public void performAction(ActionEvent event)
    {
        // The cast throws ClassCastException if the selection is not a NetWorkerResourceNode.
        NetWorkerResourceNode selectedNode = (NetWorkerResourceNode)getSelection();
        // The new node gets the configured type plus the server, root node and service provider of
        // the selection. It is assigned to the inherited node field before the editor is launched.
        node = new NetWorkerResourceNode(selectedNode.getServer(), type, null, null, null, selectedNode.getRootNode(), selectedNode.getServiceProvider());

        launchResourceEditor(null);
    }
}
