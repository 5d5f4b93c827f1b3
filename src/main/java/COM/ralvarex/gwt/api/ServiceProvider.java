package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GLayeredPane;

import java.util.Locale;
import java.util.Vector;

/**
 * The point of contact between a mapping for a given tree and the servers
 * that are exporting data to the tree.
 */

public interface ServiceProvider {

    /**
     * Allows all users of the ServiceProvider to map from the
     * server to find the correct ServiceProvider.
     */
    public static final String GWT_BEGIN_URL = "gwt://";
    /**
     * The GST_ names share one prefix and the GWT_ name another; both are plain public constants
     * for callers of this interface.
     */
    public static final String GST_LOCALHOST = "localhost";

    //
    // These define the various preference areas that may be present.
    //
    public static final int PRODUCT_PREFERENCE = 0;
    /**
     * The three preference areas are the category values passed to getUserPref, setUserPref and
     * userPrefExists.
     */
    public static final int FRAMEWORK_PREFERENCE = 1;
    public static final int SERVICE_PREFERENCE = 2;

    // Constants defined for values used by the Error Dialogs.
    public static final String SERVER_NAME = "server name";
    /**
     * SERVER_NAME and UNAVAILABLE_SERVERS are the keys used for values given to the error dialogs.
     */
    public static final String UNAVAILABLE_SERVERS = "unavailable servers";

    /**
     * Sends the given message.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @throws Exception thrown if there is an error with sending data.
     */
    public void sendMessage(String messageName, GtObject message) throws Exception;

    /**
     * Sends the given message to the specified server.  Information is returned
     * from the single remote server.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverName the name of the server to use.
     * @throws Exception thrown if there is an error with sending data.
     */
    public GtObjectList sendMessage(String messageName, GtObject message, String serverName) throws Exception;

    /**
     * Sends the given message to the specified servers.  Information is returned
     * from the remote servers.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverNames the names of the servers to use.
     * @throws Exception thrown if there is an error with sending data.
     */
    public GtObjectList sendMessage(String messageName, GtObject message, Vector serverNames) throws Exception;

    /**
     * Sends the given message to the specified server, returning the results
     * to the callback.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverName the name of the server to use.
     * @param callback the callback to receive the results.
     * @throws Exception thrown if there is an error with sending data.
     */
    public void sendMessage(String messageName, GtObject message, String serverName, GtMessageCallback callback)
            throws Exception;

    /**
     * Sends the given message to the specified servers, returning the results
     * to the callback.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverName the names of the servers to use.
     * @param callback the callback to receive the results.
     * @throws Exception thrown if there is an error with sending data.
     */
    public void sendMessage(String messageName, GtObject message, Vector serverName, GtMessageCallback callback)
            throws Exception;

    /**
     * Sends the given message asynchronously to the specified server.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverName the name of the server to use.
     * @param callback the callback to receive the results.
     * @throws Exception thrown if there is an error with sending data.
     */
    public int sendMessageAsync(String messageName, GtObject message, String serverName, GtMessageCallback callback)
            throws Exception;

    /**
     * Sends the given message asynchronously to muliple servers with a callback function.
     * Information is returned to the callback from multiple servers.
     * 
     * @param messageName the name of the message to send.
     * @param message the message to send.
     * @param serverNames the names of the servers to use.
     * @param callback the GtMessageCallback interface to get the results from the queries.
     * @throws Exception thrown if there is an error with sending data.
     */
    public int sendMessageAsync(String messageName, GtObject message, Vector serverNames, GtMessageCallback callback)
            throws Exception;

    /**
     * Get the information for a given property name.
     *
     * @param propertyName the name of the property to get.
     */
    public Object getProperty(String propertyName);

    /**
     * Sets the requested property to the given value.
     *
     * @param propertyName the name of the property to set.
     * @param value the value to store.
     */
    public void setProperty(String propertyName, Object value);

    /**
     * Gets the current server name.
     * 
     * @return the server name.
     */
    public String getCurrentServer();

    /**
     * Gets the current user.
     * 
     * @return the user identifier for the current session.
     */
    public String getCurrentUser();

    /**
     * Gets the original locale.
     * 
     * @return the original locale setting.
     */
    public Locale getOriginalLocale();

    /**
     * Allows the user to get the preferences from the given key in the given category.
     *
     * @param category the category to select.
     * @param prefName the user pref to select.
     * @return the preference value that is requested.
     */
    public GtValueList getUserPref(int category, String prefName);

    /**
     * Sets the User Preferences for the given category and the given name.
     *
     * @param category the category to select.
     * @param prefName the user pref to select.
     * @param value the value taken on as the user pref.
     */
    public void setUserPref(int category, String prefName, GtValueList value);

    /**
     * Determines if a preference exists for the user.  This allows a default to be set for the user.
     * 
     * @param category the category of user pref.
     * @param prefName the name of the pref to look up.
     * @return true if it exists; false otherwise.
     */
    public boolean userPrefExists(int category, String prefName);

    /**
     * Spawn a new Application Window.
     * 
     * @param classname the classname of the class that will be executed.
     * @param appName the unique, caller-specified name for the application.
     * @param args the initial arguments for the application.
     */
    public void spawnApplicationWindow(String classname, String appName, String args);

    /**
     * Spawn a new Help window.
     */
    public void spawnHelpWindow();

    /**
     * Spawn a new System Application Window. Allows the user to spawn a native
     * application window by providing the full program call and arguments.
     * 
     * @param args the command to start the native application.
     */
    public void spawnNativeApplicationWindow(String args);

    /**
     * Lets the application register as a managed application if needed.
     * 
     * @param status true if the application should be managed.
     */
    public void setManagedApplicationState(boolean status);

    /**
     * Sets the cursor to a busy cursor, or back to a non-busy cursor.
     * 
     * @param busy true if it should be a busy cursor; false otherwise.
     */
    public void setBusyCursor(boolean busy);

    /**
     * Notifies that the given field of the given object has changed.
     * 
     * @param object the object that has changed.
     * @param field the field that has changed.
     * @param data the object data to use for this notification.
     */
    public void notifyChanged(String object, String field, Object data);

    /**
     * Registers an observer for the given field of the given object.
     * 
     * @param object the object to observe.
     * @param field the field to observe.
     * @param observer the observer to register.
     */
    public void registerObserver(String object, String field, ChangeObserver observer);

    /**
	 * Requests that the observer be informed of the value of the given
	 * attribute.
	 * 
	 * @param objectName the object to observe.
	 * @param attributeName the attribute to observe.
	 * @param observer the observer to inform.
	 */
    public void notifyOnRequest(String objectName, String attributeName, ChangeObserver observer);

    /**
     * Registers a subject for the given object/attribute pair.
     * 
     * @param objectName the object name.
     * @param attributeName the attribute name.
     * @param subject the subject to register.
     */
    public void registerSubject(String objectName, String attributeName, ChangeSubject subject);

    /**
     * This unregisters the observer for the object/attribute pair
     * passed in.
     * 
     * @param object the object name to check.
     * @param attribute the attribute to check.
     * @param observer the ChangeObsever to unregister
     */
    public void unregisterObserver(String object, String attribute, ChangeObserver observer);

    /**
     * Removes all ChangeObservers with that object/attribute pair.
     * 
     * @param object the object name to check.
     * @param attribute the attribute to check.
     */
    public void unregisterAllObservers(String object, String attribute);

    /**
     * Removes the subject registered for the object/attribute pair.
     * 
     * @param object the object name.
     * @param attribute the attribute name.
     */
    public void unregisterSubject(String object, String attribute);

    /**
     * Returns the port number for the database being used.
     * 
     * @return the port number to use for database queries.
     */
    public int getDBPortNumber();

    /**
     * Tells the GUI to update the information that it has.
     */
    public void updateListeners();

    /**
     * Shows the help ID on the screen.
     * 
     * @param ID the help ID to show.
     */
    public void showHelpID(String ID);

    /**
     * Gets the current Help ID name for the given product.
     * 
     * @return the Help ID name.
     */
    public String getTaskHelpIDName();

    /**
     * Sets the HelpID mapping information.
     * 
     * @param idMap the mapping info to use for this task.
     */
    public void setIDMap(String[] idMap);

    /**
     * Gets the layered pane of the current window, where drag images are
     * drawn.
     * 
     * @return the layered pane.
     */
    public GLayeredPane getLayeredPane();

    /**
	 * The GtMessageResponse handler interface used for 
	 * asynchronous message sending. Must be implemented
	 * in the class that will handle gst message responses.
	 */
    public interface GtMessageCallback {
        /**
         * The async and callback sendMessage variants pass their replies through response.
         */
        public void response(GtMessageResponse response);

        /**
         * finished is the second callback of the interface, separate from response.
         */
        public void finished();
    }

}
