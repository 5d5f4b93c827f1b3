package COM.ralvarex.gwt.api;

import java.util.Vector;

/**
 * A Product Context is used to define named actions that can be used by
 * ProductFrame as well as other objects.
 */

public interface ProductContext {

    /**
     * Called when the product needs to start up, but has not yet been displayed.
     */
    public void startUp() throws Exception;

    /**
     * Called when the product gets deactivated and probably being destroyed.
     */
    public void shutDown() throws Exception;

    /**
     * Sets the service provider for this context.
     * 
     * @param provider the provider to use.
     */
    public void setServiceProvider(ServiceProvider provider);

    /**
     * Get all actions that this product generated.  These can be default
     * task actions, file actions, output actions, etc.  All actions that
     * should be available within this particular task should be present.
     * 
     * @return the list of actions to use.
     */
    public BasicAction[] getActions();

    /**
     * Gets any extra menu names that should be used as windows in any
     * Window menu.
     * 
     * @return the system menu names to display.
     */
    public String[] getExtraWindowMenuNames();

    /**
     * Adds any extra default actions to any menus or toolbars that
     * already exist in the application.
     * 
     * @param extraActions the menus with their current actions in
     *  them.  This should be added to as necessary.
     */
    public void addExtraDefaultActions(Vector extraActions);

}
