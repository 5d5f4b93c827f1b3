package COM.ralvarex.comtsk.rap;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;

import java.awt.event.ActionEvent;

/**
 * This class gets the user to start creating a new Rap Resource, by launching the resource editor.
 *
 */



public class RapResourceNewAction extends BasicAction {    
    /**
     * Overwritten on every performAction, so a node given through setNode only lasts until the
     * next action.
     */
    protected RapResourceNode node;

    /**
     * Default Constructor
     */
    public RapResourceNewAction() {
        // Position 10 everywhere puts New first, ahead of Properties (20) and Delete (30).
        super("New",
              "i_tool_new_18",
              new NamedMenuLocation("File",
                                    10L,
                                    10L),
              new ToolBarLocation(10L,
                                  10L),
              new MenuLocation(10L,
                               10L));
    }

    /**
     * Constructor.
     *
     * @param name the name of the action
     * @param iconRootName the root name of the icon
     * @param menuLocation the menu location in the menu hierarchy
     * @param toolBarLocation the toolbar location
     * @param popupMenuLocation the popup menu location
     */
    public RapResourceNewAction ( String name,
                                  String iconRootName,
                                  NamedMenuLocation menuLocation,
                                  ToolBarLocation toolBarLocation,
                                  MenuLocation popupMenuLocation) {

        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * Sets the node.
     * @param n the node
     */
    public void setNode(RapResourceNode n) {
	node = n;
    }

    /**
     * Launches the resource editor with the node's initial create attributes.
     *
     * @param event the action event
     */
    public void performAction(ActionEvent event) {
        // No selected resource is required here, because creating does not depend on an existing
        // one.
        node = (RapResourceNode) getSelection();
        if (node == null) return;
        // Starts the editor from the node's initial create attributes rather than from a selected
        // resource.
        launchResourceEditor(node.getIntialCreateAttrs()); 
    }

    /**
     * Launches the resource editor for creating a resource.
     *
     * @param initialValues the attributes initially to put into the dialog
     */
    protected void launchResourceEditor(GtAttrList initialValues) {

        // Construct the listener
        RapResourceNode.ResourceEditorListener resourceUpdateAction =
            new RapResourceNode.ResourceEditorListener(node, true);

        // Uses the three-argument launch. Copy uses the four-argument form with true.
        node.launchResourceEditor(resourceUpdateAction, "create_resource", initialValues);
    }

   
}
