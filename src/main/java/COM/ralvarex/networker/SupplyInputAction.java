package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
 * Toolbar action that answers a pending NetWorker prompt. It starts disabled, and setup supplies
 * the prompt and the request it answers.
 */
public class SupplyInputAction extends BasicAction {

    String m_prompt = null;
    GtObject m_request = null;
    ServiceProvider m_provider = null;

    private static final String NAME = I18N.JI18N("Supply Input");

    /**
     *  Constructor.
     *  @param location the toolbar location to place the action (or null).
     */
    public SupplyInputAction(ToolBarLocation location) {
	super(NAME, "i_prod_uinput_18", null, location, null);
        setEnabled(false);
        putValue(SMALL_ICON, Util.getButtonImageIcon(getClass(), "ai_prod_uinput_18", ".gif", 1, 0));
    }


    /**
     *  Supplies the request and the service provider as well
     *  as specify the prompt to display.
     *  @param prompt the question to display to the user asking for iput.
     *  @param request the request object.
     *  @param provider the service provider for this server.
     */
    public void setup(String prompt, GtObject request, ServiceProvider provider) {
        m_prompt = prompt;
        m_request = request;
        m_provider = provider;
    }
 
    /**
     *  Displays the user prompt, gathers the response (if any), and restarts
     *  the request.
     */
    public void performAction(ActionEvent event)
    {
	if (m_prompt != null) {

	    String op = null;
	    String resp = GwtDialog.questionDialog( m_provider, m_prompt);
	    // Any answer other than Yes or No, such as closing the dialog, sends nothing.
	    if (resp.equals(GwtDialog.YES_BUTTON)) {
                op = "prompt_yes";
	    } else if (resp.equals(GwtDialog.NO_BUTTON)) {
                op = "prompt_no";
            }

	    if (op  != null) {
                // The answer is added to the caller's own request object, which is then sent
                // again.
                m_request.addAttr(new GtAttr("operation", new GtValue(op)));
                try {
		    m_provider.sendMessage( "networker/start_nsr_opstat_operation", 
			m_request);
		} catch (Exception e) {
		    GwtDialog.exceptionDialog( m_provider, e);
		}
	    } 
	    // Clearing the fields makes the action do nothing until setup is called again, so each
	    // prompt is answered at most once.
	    setup(null, null, null);
        }
    }

}
