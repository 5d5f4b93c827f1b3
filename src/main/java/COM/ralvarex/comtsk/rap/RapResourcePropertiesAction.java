package COM.ralvarex.comtsk.rap;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

/**
 * This class shows ResourcePropreties relating to a node
 */
public class RapResourcePropertiesAction extends BasicAction {

    /**
     * Returns true because the action opens an editor dialog instead of acting at once.
     */
    public boolean hasEllipsis() { return true; }
    protected RapResourceNode node;

    /**
     * Default Constructor;
     */
    public RapResourcePropertiesAction() {
        // Position 20 places Properties between New (10) and Delete (30) in the menu, toolbar and
        // popup.
        super("Properties",
              "i_tool_properties_18",
              new NamedMenuLocation("File",
                                    10L,
                                    20L),
              new ToolBarLocation(10L,
                                  20L),
              new MenuLocation(10L,
                               20L));
    }

    /**
     * Constructor.
     * @param name the name of the action
     * @param iconRootName the root name of the icon
     * @param menuLocation the menu location in the menu hierarchy
     * @param toolBarLocation the toolbar location
     * @param popupMenuLocation the popup menu location
     */
    public RapResourcePropertiesAction(String name, String iconRootName,
				NamedMenuLocation menuLocation,
				ToolBarLocation toolBarLocation,
				MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * Perform the action.
     *
     * @param event the action event
     */
    public void performAction(ActionEvent event) {

        // The node is kept in the field so launchResourceEditor can use it.
        node = (RapResourceNode) getSelection();
        if (node == null) return;
        // Nothing opens unless the node can identify a selected resource.
        if (node != null && node.identifySelectedResource()) launchResourceEditor();

    }

    /**
     * Launches the resource editor for editing the selected resource.
     */
    protected void launchResourceEditor() {
        // Construct the listener
        RapResourceNode.ResourceEditorListener resourceUpdateAction =
           new RapResourceNode.ResourceEditorListener(node, false);

        // The listener flag is false and "edit_resource" is used with no initial values, unlike
        // New and Copy, which pass create values.
        node.launchResourceEditor(resourceUpdateAction, "edit_resource", null);
    }

   
   /**
    * This version is used when the selected node is a property,
    *
    */
    public static class RapResourcePropertiesActionFromParent extends RapResourcePropertiesAction { 
        
        /**
         * Perform the action.
         * @param event the action event
         */
        public void performAction(ActionEvent event) {
	    // The selection may be a property node, so the resource node is looked up from it,
	    // possibly in the parent folder.
	    RapResourceNode originalNode = (RapResourceNode) getSelection();
            if (originalNode == null) return;
            // We need to get the RapResourceNode.  This may be the parent
            node = originalNode.identifyNodeInParentFolder();
            // If no resource node is found, no editor opens.
            if (node != null) launchResourceEditor ();	
        }
    } // End class RapResourcePropertiesActionFromParent


}

//End class RapResourcePropertiesAction
