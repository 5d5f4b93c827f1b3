package COM.ralvarex.comtsk.rap;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

/**
 * This class is used for copying a Resource
 */

public class RapResourceCopyAction extends BasicAction {

    /**
     * Set on every performAction and read by launchResourceEditor, so launchResourceEditor must
     * only run after performAction has set it.
     */
    protected RapResourceNode node;
    
    /**
     * Default Constructor
     */
    public RapResourceCopyAction() {
	// Edit menu and popup entry only, with no icon and no toolbar button.
	super("Copy",
              null,
              new NamedMenuLocation("Edit",
                                    10L, 
                                    10L), 
              null,
              new MenuLocation(20L, 
                               15L));    
    }

    /**
     * Constructor.
     * @param name the name of the action
     * @param iconRootName the root name of the icon
     * @param menuLocation the menu location in the menu hierarchy
     * @param toolBarLocation the toolbar location
     * @param popupMenuLocation the popup menu location
     */
    public RapResourceCopyAction(String name, String iconRootName,
				NamedMenuLocation menuLocation,
				ToolBarLocation toolBarLocation,
				MenuLocation popupMenuLocation) {
	super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * Perform the action.
     * @param event the action event
     */
    public void performAction(ActionEvent event) {

	// The cast assumes the selection is a RapResourceNode.
	node = (RapResourceNode) getSelection();
        // Nothing happens unless the node can identify a selected resource.
        if (node == null || !node.identifySelectedResource()) return;
        launchResourceEditor();
    }

    /**
     * Launches the resource editor with a copy of the selected resource's attributes.
     */
    protected void launchResourceEditor() {
        // Construct the listener
        RapResourceNode.ResourceEditorListener resourceUpdateAction =  
             new RapResourceNode.ResourceEditorListener(node, true);
                  	
	// Opens the editor in create mode, seeded from makeCopy() of the selected attributes. The
	// listener flag is true as in New; Properties passes false.
	node.launchResourceEditor(resourceUpdateAction, 
                                  "create_resource", 
        			  node.getSelectedResourceAttributes().makeCopy(),
				  true);
    }

   
}
