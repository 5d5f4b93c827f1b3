/*
 * Wraps a GtSession to send messages to a server and deliver the responses in three ways.
 * sendMessage and sendMessageDirect block: each claims the single messageProxy slot, waiting until
 * it is null. Each then sends through a BasicCallbackProxy or an InteractiveCallbackProxy and
 * waits on this connection's monitor until the session calls finished(). It then returns the
 * filtered response objects or hands them to a client callback. The interactive variant also locks
 * the windows, shows a progress dialog with a Cancel button and answers server interaction
 * requests with a dialog. sendMessageAsync uses a fresh CallbackProxy per message, which passes
 * responses to the client callback on the Swing event thread, while all blocking proxies share the
 * outer instance's monitor for waiting and notification.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageHandler;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtMessageStatus;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtSessionHandler;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ServiceProvider.GtMessageCallback;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Main GWT client GST networking class.
 */
public class GwtClientConnection implements GtSessionHandler {
    /**
     * Null after a failed connect or after disconnect; connected() reports exactly this, and the
     * getters below assume it is set.
     */
    private GtSession session;
    /**
     * The one blocking message in flight: non-null while a sendMessage or sendMessageDirect call
     * holds the slot, so later callers poll until getFinalResponses or a cancelled finalState
     * clears it.
     */
    private BasicCallbackProxy messageProxy;
    /**
     * On the event dispatch thread each wait lasts at most this many seconds (3 gives wait(3000)),
     * so a message not finished by then gets a progress dialog.
     */
    private static final int WAIT_SECONDS = 3;
    
    /**
     * Minimum length that the first status text is padded to in getStatusMeta.
     */
    private static final int MESSAGE_LENGTH = 90;

    private static final String GTA_PROGRESS="Progress";
    /**
     * Buttons of every progress dialog: Cancel only.
     */
    private static String[] buttons = {GwtDialog.CANCEL_BUTTON};
    /**
     * Template for progress dialogs, filled by the static block and copied for each dialog in
     * getStatusMeta.
     */
    private static GtObject dialogMeta = new GtObject();
    /**
     * Counts dumpMemory calls across all connections, and only while the debug level is 3 or more.
     */
    private static long messageCount = 0L;

    /**
     * Builds dialogMeta as display_desc, then attribute_display, then components, holding three
     * components: the product image at xPos 0 with height 2, the message at xPos 1 yPos 0, and the
     * progress bar at xPos 1 yPos 1 starting at 0 complete. getStatusMeta and UpdateDialog look
     * these up by the keys msg and GTA_PROGRESS, so renaming them here breaks both.
     */
    static
    {
	GtAttrList display = new GtAttrList();
	GtAttrList components = new GtAttrList();
	GtAttrList clist = new GtAttrList();
	GtAttrList image = new GtAttrList();
	image.addAttr(new GtAttr("xPos", new GtValue((int)0)));
	image.addAttr(new GtAttr("yPos", new GtValue((int)0)));
	image.addAttr(new GtAttr("ornament", new GtValue("Image")));
	image.addAttr(new GtAttr("icon_name", new GtValue("i_logo_console_32")));
	image.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
	image.addAttr(new GtAttr("height", new GtValue(2)));
	GtAttr insets = new GtAttr("insets");
	GtValueList vlInsets = new GtValueList();
	vlInsets.addValue(new GtValue(15));
	vlInsets.addValue(new GtValue(15));
	vlInsets.addValue(new GtValue(5));
	vlInsets.addValue(new GtValue(5));
	insets.addValueList(vlInsets);
	image.addAttr(insets);
	clist.addAttr(new GtAttr("Product Image", new GtValue(image)));

	GtAttrList message = new GtAttrList();
	message.addAttr(new GtAttr("xPos", new GtValue((int)1)));
	message.addAttr(new GtAttr("yPos", new GtValue((int)0)));
	message.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
	message.addAttr(new GtAttr("ornament", new GtValue("Comment")));
	// A single space as placeholder; getStatusMeta replaces it with the padded status text.
	message.addAttr(new GtAttr("text", new GtValue(" ")));
	message.addAttr(new GtAttr("rows", new GtValue(1)));
	insets = new GtAttr("insets");
	vlInsets = new GtValueList();
	vlInsets.addValue(new GtValue(15));
	vlInsets.addValue(new GtValue(5));
	vlInsets.addValue(new GtValue(5));
	vlInsets.addValue(new GtValue(5));
	insets.addValueList(vlInsets);
	message.addAttr(insets);
	clist.addAttr(new GtAttr("msg", new GtValue(message)));

	GtAttrList progress = new GtAttrList();
	progress.addAttr(new GtAttr("xPos", new GtValue((int)1)));
	progress.addAttr(new GtAttr("yPos", new GtValue((int)1)));
	progress.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
	progress.addAttr(new GtAttr("ornament", new GtValue("Progress")));
	progress.addAttr(new GtAttr("complete", new GtValue(0)));
	insets = new GtAttr("insets");
	vlInsets = new GtValueList();
	vlInsets.addValue(new GtValue(5));
	vlInsets.addValue(new GtValue(5));
	vlInsets.addValue(new GtValue(10));
	vlInsets.addValue(new GtValue(5));
	insets.addValueList(vlInsets);
	progress.addAttr(insets);
	clist.addAttr(new GtAttr(GTA_PROGRESS, new GtValue(progress)));


	components.addAttr(new GtAttr("components", new GtValue(clist)));
	display.addAttr(new GtAttr("attribute_display", new GtValue(components)));

	dialogMeta.addAttr(new GtAttr("display_desc", new GtValue(display)));
    }

    /**
     * Creates the session with this as its handler, so lostConnection and serviceDisplay receive
     * its events; nothing connects until connect is called.
     */
    GwtClientConnection(String gstserver, int portnum) {
	session = new GtSession(gstserver, portnum, this);
    }

    /**
     * Returns true only when session.connect returns 0; any other code gives false and keeps the
     * session. An IOException is rethrown with the server name in a localized message, and the
     * session is dropped, so connected() then returns false.
     */
    boolean connect(String username, String password, String domain)
            throws IOException {
        boolean status = false;
        try {
            int connect = session.connect(username, password, domain);
            status = (connect == 0);
        } catch (IOException e) {
            Object[] arguments = { session.getServerName(), e.getMessage() };
            IOException ne = new IOException(MessageFormat.format(I18N
                    .JI18N("Problem contacting server {0}: {1}"), arguments));
            session = null;
            throw ne;
        }
        return status;
    }

    /**
     * Closes and drops the session; afterwards connected() is false and the getters that use
     * session must not be called.
     */
    void disconnect()
    {
	session.disconnect();
	session = null;
    }

    boolean connected()
    {
	return session != null;
    }

    String getServerName()
    {
	return session.getServerName();
    }

    String getUserName()
    {
	return session.getUserName();
    }
	
    /**
     * Does nothing below debug level 3; at 3 or more it dumps memory on every third call, e.g.
     * calls 3, 6 and 9.
     */
    public static void dumpMemory() {
	if (Debug.level < 3) return;
	messageCount++;
	if (messageCount % 3 != 0) return;
	LServiceProvider.dumpMemory();
    }

    /**
     * Blocks until the message finishes, using the progress and interaction dialogs of
     * InteractiveCallbackProxy. provider must be an LServiceProvider, since it is cast for window
     * locking. Returns the filtered response objects, or null when a client callback takes the
     * responses or the user cancelled.
     */
    GtObjectList sendMessage(String messageType, GtObject object,
            String objectType, Vector objectTypes,
            GtMessageCallback callback, ServiceProvider provider)
            throws Exception {

        GtObjectList retval = null;

        // The slot is claimed first, waiting for any earlier blocking message to end, so windows
        // are only locked once this message owns messageProxy.
        initInteractiveProxy(objectType, objectTypes, callback, provider);

        // Lock all windows and show a busy cursor while the message runs.
        ((LServiceProvider) provider).lockAllWindows(true);
        ((LServiceProvider) provider).setBusyCursor(true);
	Util.setConsumeEvents(true);
        // The finally block undoes the event consuming, the window lock and the busy cursor even
        // when sending throws, so a failed send does not leave the UI locked.
        try {
            retval = messageProxy.initiateSendMsg(messageType, object);
        } finally {
	    Util.setConsumeEvents(false);
            ((LServiceProvider) provider).lockAllWindows(false);
            ((LServiceProvider) provider).setBusyCursor(false);
        }
        Debug.println(3, "GwtClientConnection.sendMessage [COMPLETED]");        

	dumpMemory();

        return retval;
    }

    /**
     * Sends without waiting and without taking the messageProxy slot, so it can run while a
     * blocking message is pending. Each call gets its own CallbackProxy, which passes responses to
     * callback on the event thread; returns the session's message id.
     */
    int sendMessageAsync(String messageType, GtObject object, 
        String objectType, Vector objectTypes, GtMessageCallback callback,ServiceProvider provider) {

	CallbackProxy proxy = new CallbackProxy(objectType, objectTypes, callback, provider);

        Debug.println(3, "GwtClientConnection.sendMessageAsync: "+messageType+" args = "+object);
	int msgID = session.sendmsg(messageType, object, 1, proxy);
        Debug.println(3, "GwtClientConnection.sendMessageAsync Message "+msgID+" [COMPLETED]");
	return msgID;
    }

    /**
     * Like sendMessage but with a BasicCallbackProxy: it waits for the final response without
     * dialogs, window locking or busy cursor. The slot is claimed inline the same way
     * initInteractiveProxy claims it.
     */
    GtObjectList sendMessageDirect(String messageType, GtObject object, 
        String objectType, Vector objectTypes, GtMessageCallback callback,ServiceProvider provider) 
	throws Exception {

	GtObjectList retval = null;

	synchronized (this) {
	    while (messageProxy != null) {
		try {
		    // wait releases the monitor; the one-second timeout makes the loop recheck the slot
		    // even if no notifyAll follows the clearing of messageProxy.
		    wait(1000);
		} catch (InterruptedException e) {

		}
	    }

	    messageProxy = new BasicCallbackProxy(objectType, objectTypes, callback, provider);
	}
	// Called outside the monitor; initiateSendMsg takes it again itself.
	retval = messageProxy.initiateSendMsg(messageType, object);

	dumpMemory();

	return retval;
    }

    /**
     * Blocks until no blocking message is in flight, then installs an InteractiveCallbackProxy;
     * being synchronized, two callers cannot both see the slot empty and overwrite each other.
     */
    synchronized void initInteractiveProxy(String objectType, Vector objectTypes, GtMessageCallback callback, ServiceProvider provider) {
	while (messageProxy != null) {
	    try {
		wait(1000);
	    } catch (InterruptedException e) {
	    }
	}

	messageProxy = new InteractiveCallbackProxy(objectType, objectTypes, callback, provider);
    }





    /**
     * Session handler callbacks; both only log.
     */
    public void lostConnection() {
	Debug.println(3, "GwtClientConnection.lostConnection");
    }
    public void serviceDisplay(int priority, String message) {
	Debug.println(3, "GwtClientConnection.serviceDisplay");
    }

    /**
     * Basic callback proxy that waits for the final response of a message.
     */
    class BasicCallbackProxy extends CallbackProxy {
	/**
	 * -1 until the message is sent; InteractiveCallbackProxy relies on that to send only once
	 * across loop passes, and response() uses the id to reject responses for other messages.
	 */
	int currentMsgID = -1;

	BasicCallbackProxy(String objectType, Vector objectTypes, GtMessageCallback clientCallback,ServiceProvider provider) {
	    super(objectType, objectTypes, clientCallback, provider);
	}

	/**
	 * Sends and waits while holding the connection monitor: response() and finished() synchronize
	 * on the same monitor, so they cannot run until wait() releases it, and currentMsgID is set
	 * before any response is checked against it.
	 */
	GtObjectList initiateSendMsg(String messageType, GtObject object)
	    throws Exception {

	    GtObjectList finalResponses = null;

	    this.objectType = objectType;
	    this.objectTypes = objectTypes;

	    synchronized (GwtClientConnection.this) {
		currentMsgID = session.sendmsg(messageType, object,
					       0, this);
		Debug.println(3, "GwtClientConnection.initiateSendMsg: "+messageType+" for " + currentMsgID+" args = "+object);
		try {
		    // Woken by the notifyAll in finished().
		    GwtClientConnection.this.wait();
		} catch (InterruptedException iex) {
		}

		finalResponses = getFinalResponses();
	    }
	    return finalResponses;
	}

	/**
	 * Unlike CallbackProxy.finished it posts nothing to the event thread; it only wakes the sender
	 * in initiateSendMsg, and getFinalResponses posts run() when a client callback needs its final
	 * call.
	 */
	public void finished() {
	    synchronized (GwtClientConnection.this) {
		Debug.println(3, "GwtClientConnection.finished: Setting last response");
		lastResponse = true;
		GwtClientConnection.this.notifyAll();
	    }
	}

	/**
	 * Synchronized on the proxy, like addResponse. For each queued response in arrival order, a
	 * result code other than 1 is passed to Util.errorObjectToException, then the data is filtered
	 * by processMessageResponse and its objects are appended to one list; a message with no data
	 * yields an empty list, not null.
	 */
	synchronized GtObjectList getAllResponses() throws Exception
	{
	    GtObjectList retval = new GtObjectList();

	    for (int i = 0; i < responses.size(); ++i) {
		GtMessageResponse resp = (GtMessageResponse) responses.elementAt(i);
		if (resp.resultCode != 1) {
		    Util.errorObjectToException(resp.errorObject);
		}
		processMessageResponse(resp);
		if (resp.responseData != null && resp.responseData.size() > 0) {
		    for (int j = 0; j < resp.responseData.size(); ++j) {
			GtObject obj = resp.responseData.objectAt(j);
			retval.addObject(obj);
		    }
		}
	    }
	
	    return retval;
	}
	/**
	 * With a client callback, the responses go to it on the event thread, so this returns null and
	 * posts run(), which passes finished() on after them. The finally block frees the connection
	 * for the next sender even if building the result throws.
	 */
	GtObjectList getFinalResponses() throws Exception {
	    GtObjectList fullResponse = null;
	    try {
		if (clientCallback == null) {
		    fullResponse = getAllResponses();
		} else {
		    SwingUtilities.invokeLater(this);
		}
	    } finally {
		messageProxy = null;
	    }
	    return fullResponse;
	}

	/**
	 * Runs on the session's thread. Responses whose id differs from currentMsgID are logged and
	 * dropped. With a client callback each response is queued and posted to the event thread at
	 * once; without one it is only queued for getAllResponses.
	 */
	public void response(GtMessageResponse response) {
	    Debug.println(3, "GwtClientConnection.response id="+response.messageID+" result= "+response.resultCode);

	    synchronized (GwtClientConnection.this) {
		if (response.messageID != currentMsgID) {
		    System.out.println("GWT PANIC: spurios response for message "+ response.messageID);
		    return;
		}

		if (clientCallback != null) {
		    super.response(response);
		} else {
		    addResponse(response);
		}
	    }
	}
    }


    /**
     * Callback proxy that provides the interactive dialogs and
     * progress indicators.
     */
    class InteractiveCallbackProxy extends BasicCallbackProxy implements GtActionListener {
	/**
	 * Set by the Cancel button; returned to the session from status(), and makes finalState
	 * discard the responses.
	 */
	boolean cancled;
	/**
	 * Set by error(); the sending loop then shows an error dialog and exits the process.
	 */
	boolean connectionLost;
	/**
	 * The progress dialog, non-null only while initiateSendMsg shows it.
	 */
	GwtDialog dialog;
	/**
	 * Non-null while a server-requested interaction is pending; the handshake between
	 * interaction() and interactionState() ends by setting it back to null.
	 */
	GwtDialog interactionDialog;
	/**
	 * Latest status from the session, read when the progress dialog is built or updated.
	 */
	GtMessageStatus lastStatus;
	/**
	 * Created on the first status that arrives while a dialog is up, then reused.
	 */
	UpdateDialog dialogUpdate;
	
	InteractiveCallbackProxy(String objectType, Vector objectTypes, GtMessageCallback clientCallback,ServiceProvider provider) {
	    super(objectType, objectTypes, clientCallback, provider);
	}
	
	/**
	 * Loops until the final response: each pass waits, then exits on a lost connection, runs an
	 * interaction, returns the result, or shows the progress dialog. Off the event thread the wait
	 * has no timeout, so a dialog appears only when some notification arrives before finishing.
	 * dialog.show() runs outside the monitor so finished(), status() and error() can update or
	 * close it.
	 */
	GtObjectList initiateSendMsg(String messageType, GtObject object)
	    throws Exception {
	    
	    this.objectType = objectType;
	    this.objectTypes = objectTypes;
	    
	    // The dialog must stay up until we get the final response from the server
	    while (true) {
		synchronized (GwtClientConnection.this) {


		    // Send the message if it has not been sent yet.
		    if (currentMsgID < 0) 
		    {
			currentMsgID = session.sendmsg(messageType, object,
					       0, this);
			Debug.println(3, "GwtClientConnection.initiateSendMsg: "+messageType+" for " + currentMsgID+" args = "+object);
		    }

		    waitState();

		    // The order matters: a lost connection wins over a pending interaction, which wins
		    // over completion.
		    if (connectionLost) {
			shutdown();
		    } else if (interactionDialog != null) {
			interactionState();
			continue;
		    } else if (lastResponse) {
			return finalState();
		    } else {
			GtMessageStatus status = lastStatus;
			dialog = createDialog();
			// Only set if an earlier dialog for this message got a status; it reapplies lastStatus
			// to the new dialog, including disabling Cancel at 100.
			if (dialogUpdate != null) dialogUpdate.run();
		    }
		}

		// Returns once closeDialog, called from finished, error or interaction, disposes the
		// dialog.
		dialog.show();

		// The dialog was closed either at the end or early
		synchronized (GwtClientConnection.this) {
		    dialog = null;

		    if (connectionLost) {
			shutdown();
		    } else if (interactionDialog != null) {
			interactionState();
		    } else if (lastResponse) {
			return finalState();
		    } else {
			// Reached if the dialog closed with no interaction pending, no lost connection and no
			// final response.
			throw new Exception(I18N.JI18N("Illegal State: Status dialog closed in wrong state"));
		    }
		}
	    }
	}	    

	/**
	 * Only called with the monitor held. A timeout or notification ends the wait at once and the
	 * caller decides from the flags what happened; only an interrupt leads to another wait.
	 */
	private void waitState() {
	    while (true) {
		Debug.println(3, "GwtClientConnection.waitState: Waiting for message "+currentMsgID);
		try {
		    // On the event dispatch thread only wait a fixed amount
		    // of time so the thread is not blocked indefinitely.
		    if (SwingUtilities.isEventDispatchThread()) {
			GwtClientConnection.this.wait(WAIT_SECONDS*1000);
		    } else {
			// We are in a worker thread so just wait until notified
			GwtClientConnection.this.wait();
		    }
		    break;
		} catch (InterruptedException e) {
		}
	    }
	}	    

	/**
	 * Called with the monitor held. Shows the interaction dialog, then keeps notifying the thread
	 * blocked in interaction() and waiting until that thread has read the result and cleared
	 * interactionDialog.
	 */
	private void interactionState() {
	    Debug.println(3, "GwtClientConnection.interactionState: Showing interactive dialog "+currentMsgID);
	    interactionDialog.show();

	    while (interactionDialog != null) {
		GwtClientConnection.this.notifyAll();
		Debug.println(3, "GwtClientConnection.interactionState: Notifying interaction "+currentMsgID);
		try {
		    GwtClientConnection.this.wait();
		} catch (InterruptedException e) {
		}
	    }
	}
	
	/**
	 * A cancelled message frees the slot and returns null without reading responses; otherwise
	 * getFinalResponses builds the result and frees it.
	 */
	private GtObjectList finalState() throws Exception {
	    Debug.println(3, "GwtClientConnection.finalState: Completing processing for "+currentMsgID);
	    GtObjectList finalResponses = null;
	    if (cancled) {
		messageProxy = null;
	    } else {
		finalResponses = getFinalResponses();
	    }
	    
	    return finalResponses;
	}

	/**
	 * Overrides the basic version: closeDialog also disposes the progress dialog, so dialog.show()
	 * returns and the loop sees lastResponse.
	 */
	public void finished() {
	    synchronized (GwtClientConnection.this) {
		Debug.println(3, "GwtClientConnection.finished: Setting last response");
		lastResponse = true;
		closeDialog();
	    }
	}
	
	/**
	 * Called by the session with progress; returns cancled, so a Cancel click is reported on the
	 * next status. With no dialog up it only records the status, which getStatusMeta uses when the
	 * dialog is built.
	 */
	public boolean status(GtMessageStatus status) {
	    Debug.println(3, "GwtClientConnection.status: "+status.complete+" for "+status.messageID);
	    synchronized (GwtClientConnection.this) {
		lastStatus = status;
		if (dialog == null) return cancled;
		
		if (dialogUpdate == null) dialogUpdate = new UpdateDialog();
	    }
		// Outside the monitor: the Cancel button's handler on the event thread takes it too.
		try {
		    // Blocks this session thread until the update has run on the event thread; exceptions
		    // from it are ignored.
		    SwingUtilities.invokeAndWait(dialogUpdate);
		} catch (Exception e) {
		}
	    
	    return cancled;
	}

	/**
	 * Runs on the session thread when the server asks for user input. params supplies title,
	 * message, buttons, disabled, destroyers and default, with buttons and destroyers falling back
	 * to okcanButtons. The chosen button and the dialog's object come back through pushed[0] and
	 * userdata[0], so both arrays need at least one element.
	 */
	public void interaction(GtObject meta,GtObject params, GtObject initial,
				String[] pushed,GtObject[] userdata) {
	
	    GtValue val = null;
	    String title = null;

	    val = params.getAttrList().getSingleValueForAttr("title");
	    if (val != null) title = val.getStringValue();

	    val = params.getAttrList().getSingleValueForAttr("message");
	    String message = null;
	    if (val != null) message = val.getStringValue();
	    
	    GtValueList vals = params.getAttrList().getValueListForAttr("buttons");
	    String buttons[] = null;
	    if (vals == null) {
		buttons = GwtDialog.okcanButtons;
	    } else {
		buttons = new String[vals.size()];
		for (int i=0;i<vals.size();i++)
		    buttons[i] = vals.valueAt(i).getStringValue();
	    }

	    vals = params.getAttrList().getValueListForAttr("disabled");
	    String modified[] = null;
	    // Left null when absent, unlike buttons and destroyers.
	    if (vals != null) { 
		modified = new String[vals.size()];
		for (int i=0;i<vals.size();i++)
		    modified[i] = vals.valueAt(i).getStringValue();
	    }

	    vals = params.getAttrList().getValueListForAttr("destroyers");
	    String closed[] = null;
	    if (vals == null) {
		closed = GwtDialog.okcanButtons;
	    } else {
		closed = new String[vals.size()];
		for (int i=0;i<vals.size();i++)
		    closed[i] = vals.valueAt(i).getStringValue();
	    }

	    val = params.getAttrList().getSingleValueForAttr("default");
	    String defaultButton = null;
	    if (val != null) defaultButton = val.getStringValue();

	    // Need to close the status dialog before trying to open
	    // the interactive dialog
	    synchronized (GwtClientConnection.this) {
		// Disposes the progress dialog or, with none, wakes the sender; the sender cannot proceed
		// until wait() below releases the monitor, by which time interactionDialog is set, so it
		// reaches interactionState.
		closeDialog();

		interactionDialog = new GwtDialog((LServiceProvider) provider, title, true, 
				  message, buttons, closed, modified, defaultButton, 
				  null, meta, initial);
		interactionDialog.setSystemDialog();

		// Wait until we get some button push
		Debug.println(3, "GwtClientConnection.interaction: Waiting for end of interaction dialog"+currentMsgID);
		try {
		    // Released when interactionState notifies after the dialog's show() returns.
		    GwtClientConnection.this.wait();
		} catch (InterruptedException e) {
		}
		Debug.println(3, "GwtClientConnection.interaction: Notifying EDS "+currentMsgID);
		
		pushed[0] = interactionDialog.getResult();
		userdata[0] = interactionDialog.getObject(null);

		// Clearing the field and notifying ends the loop in interactionState.
		interactionDialog = null;
		GwtClientConnection.this.notifyAll();
		Debug.println(3, "GwtClientConnection.interaction: Interaction Complete!!!!"+currentMsgID);
	    }
	}
	    
	/**
	 * Logs the code, then marks the connection lost and closes the dialog, so the sending thread
	 * wakes and calls shutdown.
	 */
	public void error(int code) {
	    super.error(code);
	    synchronized (GwtClientConnection.this) {
		Debug.println(3, "GwtClientConnection.error: Closing Connection");
		connectionLost = true;
		closeDialog();
	    }
	}

	/**
	 * Shows a system error dialog and ends the whole process with status 1; it does not return.
	 */
	private void shutdown() {
            GwtDialog.systemErrorDialog((LServiceProvider)provider, new Exception(I18N.JI18N("Lost Connection to Console Server, closing client.")));
	    System.exit(1);
	}
	
	/**
	 * Must run with the connection monitor held, since it may call notifyAll. With no progress
	 * dialog it just wakes the sender; otherwise it polls every 100 ms, still holding the monitor,
	 * until the dialog is visible, then disposes it on the event thread, which ends dialog.show()
	 * in initiateSendMsg.
	 */
	public void closeDialog() {
	    // Captured now because the sender sets the field to null once show() returns.
	    final GwtDialog current = dialog;
	    Runnable disposeDialog = new Runnable() {
		    public void run() {
			Debug.println(3, "GwtClientConnection.closeDialog: Closing Dialog for "+currentMsgID);
			current.dispose();
		    }
		};

	    if (dialog == null) {
		Debug.println(3, "GwtClientConnection.finished: Notify client for "+currentMsgID);
		GwtClientConnection.this.notifyAll();
	    } else
		try {
		    Debug.println(3, "GwtClientConnection.finished: Dispose of dialog for "+currentMsgID);
		    // Be careful because we can get finished called before we
		    // are finished initializing the dialog, so make sure it is
		    // there before we close it.
		    while (dialog.isVisible() == false) {
			Thread.currentThread().sleep(100);
		    }
		    SwingUtilities.invokeLater(disposeDialog);
		} catch (Exception e) {
		}
	}

	    /**
	     * Copies the latest status into the open dialog: complete goes to the progress bar and the
	     * rebranded text to the message. status() runs it on the event thread, and initiateSendMsg
	     * runs it right after creating a dialog. A status with complete 100 makes Cancel
	     * read-only, since only finished() is left to come.
	     */
	    class UpdateDialog implements Runnable {
		public void run() {
		    GwtDialog dialog = InteractiveCallbackProxy.this.dialog;
		    GtMessageStatus st = InteractiveCallbackProxy.this.lastStatus;
		    GtAttrList al = new GtAttrList();
		    al.addAttr(new GtAttr("complete", new GtValue(st.complete)));
		    GtAttr progress = new GtAttr(GTA_PROGRESS, new GtValue(al));
		    dialog.updateMeta(progress);

		    al = new GtAttrList();
		    al.addAttr(new GtAttr("text", new GtValue(Rebrand.convert(st.text))));
		    GtAttr message = new GtAttr("msg", new GtValue(al));
		    dialog.updateMeta(message);

		    if (st.complete == 100) {
			disableCancelButton();
		    }
		}
	    }

	// Routines for setting up status dialogs.
	GtObject getStatusMeta() {
	    // Before any status the dialog starts at 5 percent with a localized starting text;
	    // otherwise the latest status is used.
	    GtObject meta = dialogMeta.makeCopy();
	    int value = 5;
	    String msg = I18N.JI18N("Starting operation...");

	    GtMessageStatus status = lastStatus;
	    if (status != null) {
		value = status.complete;
		msg = status.text;
	    }

	    // Follows the nesting built in the static block down to the components list.
	    GtAttrList al = meta.getAttrList().getSingleValueForAttr("display_desc").getAttrListValue();
	    al = al.getSingleValueForAttr("attribute_display").getAttrListValue();
	    al = al.getSingleValueForAttr("components").getAttrListValue();

	    GtAttrList progress = al.getSingleValueForAttr(GTA_PROGRESS).getAttrListValue();
	    GtAttrList tmp = new GtAttrList();
	    tmp.addAttr(new GtAttr("complete", new GtValue(value)));
	    GtObject.mergeAttrLists(progress, tmp);

	    GtAttrList message = al.getSingleValueForAttr("msg").getAttrListValue();
	    tmp = new GtAttrList();
	    // Pad the message with ' ' chars up to MESSAGE_LENGTH so the
	    // dialog is sized for longer messages that come through later.
	    StringBuffer buf = new StringBuffer(MESSAGE_LENGTH);
	    // Longer messages are not trimmed, only shorter ones extended.
	    buf.append(msg);
	    // Pads short text: a 20-character message gets 70 spaces for 90 in total, while a
	    // 100-character one gets none because the loop bound is negative.
	    for (int i=0;i<MESSAGE_LENGTH-msg.length();i++) {
		buf.append(' ');
	    }
	    tmp.addAttr(new GtAttr("text", new GtValue(buf.toString())));
	    GtObject.mergeAttrLists(message, tmp);

	    return meta;
	}

	/**
	 * Builds the progress dialog from getStatusMeta with only the Cancel button and this proxy as
	 * its action listener, so Cancel clicks reach gtActionPerformed.
	 */
	GwtDialog createDialog() 
	{
	    GtObject meta = getStatusMeta();
	    GwtDialog dialog = new GwtDialog((LServiceProvider) provider,
						I18N.JI18N("Operation in Progress"), 
						true, null, buttons, null, null, 
						null, this, meta);
	    dialog.setSystemDialog();
	    dialog.setDefaultCloseOperation(0);
	    return dialog;
	}

	// disable the cancel button
	void disableCancelButton() {
	    // Sets the Cancel button's flags to ro through a meta update on the current dialog, so the
	    // dialog field must be non-null.
	    GtAttrList al = new GtAttrList();
	    al.addAttr(new GtAttr("flags", new GtValue("ro")));
	    dialog.updateMeta(new GtAttr(GwtDialog.CANCEL_BUTTON, new GtValue(al)));
	}

	// action event
	public void gtActionPerformed(GtActionEvent e) {
	    // Only Cancel clicks from a button ornament count. The dialog stays open; the session
	    // learns of it when status() next returns cancled, and finalState then discards the
	    // result.
	    if (e.getSource() instanceof ButtonGtOrnamentDisplay) {
		String button = e.getCommand();
		if (button.equals(GwtDialog.CANCEL_BUTTON)) {
		    synchronized (GwtClientConnection.this) {
			// Disable the cancel button so that we don't get multiple clicks
			disableCancelButton();
			cancled = true;
		    }
		}
	    }
	}
    }


    /**
     * Callback proxy that queues responses and hands them to the
     * client callback on the event dispatch thread.
     */
    class CallbackProxy implements Runnable, GtMessageHandler {
        /**
         * Receives each response and then finished() on the event thread; run() assumes it is
         * non-null.
         */
        protected GtMessageCallback clientCallback;
        /**
         * Queue filled by session callbacks and drained by run() on the event thread, guarded by
         * this proxy's monitor through addResponse and getResponse.
         */
        protected Vector responses;
        /**
         * Set by finished(); run() calls clientCallback.finished once the queue is empty and then
         * resets it.
         */
        protected boolean lastResponse;
        protected ServiceProvider provider;
	/**
	 * Filters used by processMessageResponse; null means no filter.
	 */
	protected String objectType;
	protected Vector objectTypes;

	CallbackProxy(String objectType, Vector objectTypes, GtMessageCallback clientCallback,ServiceProvider provider) {
	    this.objectType = objectType;
	    this.objectTypes = objectTypes;

	    this.clientCallback = clientCallback;
	    this.provider = provider;
	    responses = new Vector();
	}
	
	/**
	 * Always returns false, so this proxy never reports a cancel.
	 */
	public boolean status(GtMessageStatus status) {
	    return false;
	}
	
	/**
	 * Queues and posts run(); several posted runs may share one queue, and the later ones find it
	 * empty.
	 */
	public void response(GtMessageResponse response) {

	    addResponse(response);
	    SwingUtilities.invokeLater(this);
	}
	
	/**
	 * Posted after the responses it follows, so run() has drained them before calling
	 * clientCallback.finished.
	 */
	public void finished() {
	    lastResponse = true;
	    Debug.println(3, "GwtClientConnection.AsyncCallback finished called");
	
	    SwingUtilities.invokeLater(this);
	}

	/**
	 * Does nothing and leaves pushed and userdata unset.
	 */
	public void interaction(GtObject meta,GtObject params, GtObject initial,
				String[] pushed,GtObject[] userdata) {
	}
	
	public void error(int code) {
	    System.err.println("!!!!Recieved client communication error = "+code);
	}

	/**
	 * Runs on the event thread and drains the queue in order. A RuntimeException or Error from
	 * filtering or the client callback shows a system error dialog when provider is an
	 * LServiceProvider and is otherwise swallowed; either way the loop goes on to the next
	 * response.
	 */
	public void run()
        {
	    GtMessageResponse current;
	    while ((current = getResponse()) != null) {
                try {
                    processMessageResponse(current);

                    Debug.println(3, "GwtClientConnection.AsyncCallback.response id= "+current.messageID+" result= "+current.resultCode+" data= "+current.responseData);

                    clientCallback.response(current);

                } catch (RuntimeException rte) {
                    //
                    // If an exception escapes from the client callback, bring up a system error dialog
                    //
                    if (provider instanceof LServiceProvider)
                    {
                        GwtDialog.systemErrorDialog((LServiceProvider)provider, rte);
                    }
                } catch (Error err) {
                    //
                    // If an error escapes from the client callback, bring up a system error dialog
                    //
                    if (provider instanceof LServiceProvider)
                    {
                        GwtDialog.systemErrorDialog((LServiceProvider)provider, err);
                    }
                }
	    }

            // Only after the queue is empty; the reset stops runs posted by earlier responses from
            // calling finished again.
            if (lastResponse)
            {
                clientCallback.finished();
                lastResponse = false;
            }
	}

        synchronized void addResponse(GtMessageResponse response) {
            responses.addElement(response);
        }

        /**
         * Removes and returns the oldest response, or null when the queue is empty, which ends the
         * loop in run().
         */
        synchronized GtMessageResponse getResponse() {
            GtMessageResponse retval = null;

            if (responses.size() > 0) {
                retval = (GtMessageResponse) responses.elementAt(0);
                responses.removeElementAt(0);
            }
            return retval;
        }

	// Drops response objects that have no attributes or do not match the requested object types.
	void processMessageResponse(GtMessageResponse resp)
        {
            // A response without data is left as it is.
            if (resp.responseData == null)
            {
                return;
            }

            // The index only advances when an object is kept, because removeElementAt shifts the
            // next one into place. E.g. with objectType host and objectTypes null, objects typed
            // host stay, while ones typed user, without object_type or without an attribute list
            // are removed.
            for (int i=0;i<resp.responseData.size();)
            {
                GtObject obj = resp.responseData.objectAt(i);
		GtAttrList al = obj.getAttrList();
		if (al == null) {
		    resp.responseData.removeElementAt(i);
		    continue;
		}

		GtValue val = al.getSingleValueForAttr("object_type");
		if (val != null)
                {
		    if ((objectType == null || objectType.equals(val.getStringValue())) && 
			(objectTypes == null || objectTypes.contains(val.getStringValue()))) {
			i++;
			continue;
		    }
                }
                
		resp.responseData.removeElementAt(i);
            }
	}
    }
}
