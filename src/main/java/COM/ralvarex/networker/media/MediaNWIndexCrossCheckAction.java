/*
 * Asks the user to confirm and then has the server start a cross-check of the index of the client
 * selected on an index node. performAction takes the server name from the selected
 * MediaNWIndexNode and the client name from its selected "table_display" row, then hands both to
 * crossCheck. crossCheck sends them as one request.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

public class MediaNWIndexCrossCheckAction extends BasicAction {

    private MediaNWIndexNode node;
    private String clientName   = null;
    private String serverName   = null;
    private boolean fileIndex            = true;
    private boolean read_only            = false;
    private GwtDialog dialog = null;

    public MediaNWIndexCrossCheckAction() {
        super(
            "Cross Check Index", 
            "index_client_cross_check", 
            new NamedMenuLocation("Task", 2L, 1L), 
            null, 
            new MenuLocation(0L, 2L)
            );
    }
    
    /**
     * Asks for confirmation, then starts the cross check operation
     */
    public void performAction(ActionEvent event) {
        GtObject instanceData = null;

        // The cast relies on the selection being a MediaNWIndexNode, which lists this action among
        // its details actions.
        node = (MediaNWIndexNode) getSelection();
        if (node != null) {
            serverName = MediaNWIndexNode.getServerName(node);
            // Null when no table row is selected or the row has no "client_name"; in that case no
            // question is asked and nothing is sent.
            clientName = MediaNWIndexNode.getClientNameFromSelClient(node);

            if (clientName != null) {
                // Must come before crossCheck, which sends through getServiceProvider().
                setServiceProvider(node.getServiceProvider());
                Object[] arguments = new Object[] { clientName };
                // The client name fills the {0} slot of the localized text; only the YES answer
                // starts the cross check.
                if (GwtDialog.questionDialog(
                    node.getServiceProvider(),
                    MessageFormat.format(I18N.JI18N("Cross-checking may take considerable time. \nWould you like to cross-check index for client {0} ?"), arguments)
                    ).equals(GwtDialog.YES_BUTTON)) {
                    try {
                        crossCheck(
                            serverName, 
                            clientName) ;
                    } catch (Exception e) {
                        // A failure while sending is shown to the user instead of leaving this
                        // method.
                        GwtDialog.exceptionDialog(node.getServiceProvider(), e);
                    }
                }
            }
        }
    } // performAction()

    /**
     * The reply list is not read, so this only starts the operation; errors reach the caller as
     * exceptions.
     */
    public void crossCheck(String serverName, String clientName) 
        throws Exception {
        GtObject query = new GtObject();
            query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
            query.addAttr(new GtAttr("client_name", new GtValue(clientName)));
            // Operation 1: cross check
            query.addAttr(new GtAttr("operation", new GtValue(1)));
            getServiceProvider().sendMessage(
                "networker/start_index_operation", 
                query, 
                "networker/start_index_operation"
                );
    }

}
