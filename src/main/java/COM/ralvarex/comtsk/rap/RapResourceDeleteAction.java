package COM.ralvarex.comtsk.rap;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * This action deletes a Onc resource.
 */
public class RapResourceDeleteAction extends BasicAction {


    /**
     * Constructor
     */
    public RapResourceDeleteAction() {
        // File menu, toolbar and popup all use position 30, after New (10) and Properties (20).
        super("Delete",
              "i_tool_delete_18",
              new NamedMenuLocation("File",
                                    10L,
                                    30L),
              new ToolBarLocation(10L,
                                  30L),
              new MenuLocation(10L,
                               30L));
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
    public RapResourceDeleteAction (String name, String iconRootName,
                                NamedMenuLocation menuLocation,
                                ToolBarLocation toolBarLocation,
                                MenuLocation popupMenuLocation) {

        super(name, iconRootName, menuLocation, toolBarLocation, popupMenuLocation);
    }


    /**
     * Perform the action.  In this case, displays a dialog to confirm, then deletes
     * the resource
     *
     * @param e the event
     */
    public void performAction(ActionEvent e) {
        RapResourceNode node = (RapResourceNode) getSelection();
        if (node == null || !node.identifySelectedResource()) return;
        delete(node);
    }

    /** Displays a dialog to confirm the delete, then deletes the resource in the given node */
    public void delete(RapResourceNode node) {
	// Assumes the selected name has at least one value. The first value is taken as the resource
	// name.
	String resourceName = node.getNameSelected().getValueList().valueAt(0).getStringValue();
        String typeForDisplay = node.getResourceTypeForDisplay();
        // The type is lower-cased and followed by a space before it goes into the question.
        typeForDisplay = (typeForDisplay != null) ? typeForDisplay.toLowerCase() + ' ' : "";
        Object[] arguments = {typeForDisplay, resourceName}; 	

        // Any answer other than Yes, including closing the dialog, cancels the delete.
        if (!GwtDialog.questionDialog (node.getServiceProvider(), 
                     MessageFormat.format(I18N.JI18N("Are you sure you want to delete {0} {1}?"), arguments))
                     .equals(GwtDialog.YES_BUTTON)) return;
        
	
        // Server, program number and version are sent only when set. Type and the selected resid
        // are always sent.
        GtObject query = new GtObject();
        if (node.getServer() != null) query.addAttr(new GtAttr ("server_name", new GtValue(node.getServer()))); 
	if (node.getRapProgramNumber() != null) query.addAttr(new GtAttr("ONC program number", new GtValue(node.getRapProgramNumber())));
        if (node.getRapProgramVersion() != null) query.addAttr(new GtAttr ("ONC version number", new GtValue(node.getRapProgramVersion())));
        query.addAttr(new GtAttr ("type", new GtValue(node.getResourceType())));
        query.addAttr (node.attrResidSelected);      
        // The 6 here and in getMessage(6) must match, so the optional attributes fit the message
        // sent.
        query.addAttrList(node.getOptionalAttributes(6));

        try {
	    // Refresh and displayObject run only after the send succeeds.
	    node.getServiceProvider().sendMessage(node.getMessage(6), query);
            // only refresh if it's not a folder, or we're showing the contents of a folder
            if (!node.isFolder() || node.allowsChildren()) getSelectionManager().refreshSelection();
            // Remove the display from the property manager
            node.displayObject(); 
	}
	catch (Exception exception) {
            // A failed send skips the refresh, so the display is left as it was.
            GwtDialog.exceptionDialog(node.getServiceProvider(), exception);
        }
    }

    /**
     * This version is used when the selected node is a property,
     *
     */
    public static class RapResourceDeleteActionFromParent extends RapResourceDeleteAction { 

        /**
         * Perform the action.  In this case, displays a dialog to confirm, then deletes
         * the resource in this node's parent (an RapResourceNode)
         *
         * @param event the event
         */
        public void performAction(ActionEvent event) {
            // The selection may be a property node rather than the resource itself.
            RapResourceNode originalNode = (RapResourceNode) getSelection();
            if (originalNode == null) return;

            // We need to get the RapResourceNode.  This may be the parent
            RapResourceNode node = originalNode.identifyNodeInParentFolder();
            // If no resource node can be found from the selection, nothing is deleted.
            if (node == null) return;
            delete(node);

        }
    } // End class RapResourceDeleteActionFromParent


}  // End class RapResourceDeleteAction
