/*
 * Keeps one authenticated RPC session with a GStore server and routes messages and their replies.
 * connect opens the main socket, logs in with a nonce-salted password hash and reads preferences,
 * then opens a second socket that carries server calls into a callback service, and finally starts
 * the outgoing queue thread. sendmsg registers a handler under a fresh id and queues the message;
 * the queue thread sends it, and the invokeHandlerFor methods pass responses, errors, status,
 * completion and interaction requests to that handler. pending is guarded by this object's lock,
 * the queue by its own monitor, and every RPC call by a lock on clnt.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.Auth;
import COM.ralvarex.rpc.AuthLgto;
import COM.ralvarex.rpc.Client;
import COM.ralvarex.rpc.Service;
import COM.ralvarex.rpc.ServiceTransport;
import COM.ralvarex.rpc.SocketTransport;
import COM.ralvarex.rpc.XDRNonce;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.SHA1;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * Manages the connection to a GStore server.
 */
final public class GtSession implements Runnable
{
    public final static int SESSION_ERR_SUCCESS = 0;
    public final static int SESSION_ERR_RPCFAILED = 1;
    public final static int SESSION_ERR_CREDENTIALS = 2;
    public final static int SESSION_ERR_CALLBACK = 3;

    public final static int PRIORITY_INTERACTIVE = 0;
    public final static int PRIORITY_BACKGROUND = 1;

    // Message ID stuff
    private int id = -1;
    private Hashtable pending; // Hashtable: (Integer msgid , GtMessageWrapper)
    private String server;
    private int port;
    private Client clnt;
    private ServiceTransport xprt;
    private Service svc;
    private String user;
    private GtAttrList preferences;
    private GtSessionHandler handler;
    /**
     * Outgoing messages ordered by priority value, lowest first; also the monitor the queue thread
     * waits on.
     */
    private Vector messageQueue;
    private Thread queueThread;
    /**
     * At most one interaction awaits a result: a new interaction request replaces this one.
     */
    private RunInteraction runner = null;

    private final static int HANDLER_RESPONSE = 0;
    private final static int HANDLER_ERROR = 1;
    private final static int HANDLER_STATUS = 2;
    private final static int HANDLER_FINISHED = 3; 
    private final static int HANDLER_INTERACTION = 4;

    public GtSession( String server, GtSessionHandler handler )
    {
	init(server, GtProtocol.GT_CS_PORT, handler);
    }
    public GtSession( String server, int port, GtSessionHandler handler )
    {
	init(server, port, handler);
    }
    public GtSession( URL document, URL code, GtSessionHandler handler )
    {
	this(document, code, GtProtocol.GT_CS_PORT, handler);
    }
    /**
     * Only the code URL's host and a debug argument in the document URL's query are used; a
     * non-numeric debug value makes Integer.parseInt throw NumberFormatException.
     */
    public GtSession( URL document, URL code, int port, GtSessionHandler handler )
    {
	init( code.getHost(), port, handler );
	Hashtable args = getURLArguments(document);
	if (args != null)
	{
	    String value;
	    if ((value = (String) args.get("debug")) != null)
		Debug.level = Integer.parseInt(value);
	}
    }
    private void init( String server, int port,
		       GtSessionHandler handler)
    {
	Debug.println(1, "GtSession.init() called");
	this.server = server;
	this.port = port;
	this.handler = handler;
	pending = new Hashtable();
	messageQueue = new Vector();
    }
    public static Hashtable getURLArguments( URL url )
    {
	String s = url.toString();
	int i = s.indexOf('?');
	Hashtable hash = null;
	if (i > -1)
	{
	    hash = new Hashtable();
	    String args = s.substring(i + 1);
	    StringTokenizer sta = new StringTokenizer( args, "&" );
	    while (sta.hasMoreTokens())
	    {
		String pair = sta.nextToken();
		int j;
		if ((j = pair.indexOf('=')) > 0)
		    hash.put(pair.substring(0, j), pair.substring(j + 1));
	    }
	}
	return hash;
    }
    /**
     * Returns the server with which GtSession is communicating.
     */
    public String getServerName()
    {
	return server;
    }
    public String getUserName()
    {
	return user;
    }
    /**
     * Connect to the server.
     *
     * @param username Username to give to server.
     * @param password Password to give to server.
     * @param domain Domain to give to server.
     */
    public int connect( String username, String password, String domain )
	throws IOException
    {
	int code;

	Debug.println(1, "GtSession.connect: Creating client connection with server \"" +
		      server + "\" on port " + port);
	Socket sock = new Socket(server, port);
	clnt = new Client( sock, GtProtocol.GT_CS_PROG, GtProtocol.GT_CS_VERS1);
	
	SHA1 s = new SHA1();
	s.init();
	s.updateASCII(password);
	s.finish();
	
	// The password is hashed here, and only its digest is passed on to negotiateLogin.
	code = negotiateLogin(username, s.digestBits, domain);
	if (SESSION_ERR_SUCCESS == code)
	{
	    // The callback setup runs only after login because it copies the client's authentication;
	    // the queue thread and user name are set only when both steps succeed, and any failure
	    // closes the main socket.
	    if (setupCallbackService(sock.getLocalPort()))
	    {
		queueThread = new Thread(this, "GST Outgoing Message Queue");
		queueThread.start();
		user = username;
	    } else {
		code = SESSION_ERR_CALLBACK;
	    }
	}
	if (SESSION_ERR_SUCCESS != code)
	    sock.close();
	
	return code;
    }
    /**
     * Calls procedure 0 under an empty AuthLgto to get a nonce, then authenticates with SHA1 of
     * the nonce followed by the password digest. A missing nonce gives SESSION_ERR_CREDENTIALS, a
     * failed nonce call returns its RPC code unchanged, and a failed login restores a plain Auth.
     */
    private int negotiateLogin(String user, byte digest[], String domain)
    {
	Debug.println(1, "GtSession.negotiateLogin: getting nonce and logging in");
	
	AuthLgto auth = new AuthLgto();
	clnt.setAuth(auth);
	
	// procedure 0 returns the login nonce
	XDRNonce nonce = new XDRNonce();
	int code = clnt.call( 0, XDRWrapper.getXDRVoidInstance(), nonce);
	if (0 == code) 
	{
	    if (nonce.getValue() == null)
	    {
		code = SESSION_ERR_CREDENTIALS;
	    } else 	{
		SHA1 s = new SHA1();
		s.init();
		s.update(nonce.getValue());
		s.update(digest);
		s.finish();
		
		clnt.setAuth(new AuthLgto(user, s.toString(), domain));
		code = loginSetPreferences(clnt);
		if (code != SESSION_ERR_SUCCESS)
		    clnt.setAuth( new Auth() );
	    }
	}

	return code;
    }
    /**
     * Uses sendmsg_sync, so clnt must already be set; a missing or empty response is
     * SESSION_ERR_RPCFAILED. Preferences are the first value of the "preferences" attribute on the
     * first response object.
     */
    private int loginSetPreferences(Client clnt)
    {
	Debug.println(1, "GtSession.loginSetPreferences: sending GTM_ACM_LOGIN");

	GtObject XXX = new GtObject();
	GtMessageResponse res;

	if ( (res = sendmsg_sync("acm/login", XXX)) == null || 
	     res.responseData == null || res.responseData.isEmpty() )
	{
	    Debug.println(1, "GtSession.loginSetPreferences: RPC status = " +
			       clnt.getError());
	    return SESSION_ERR_RPCFAILED;
	}
	GtObject obj = (GtObject)res.responseData.firstElement();
	GtAttrList al = obj.getAttrList();
	GtAttr attr = al.getAttr("preferences");
	GtValueList vallist = attr.getValueList();
	if (vallist != null)
	    preferences = vallist.getFirstValue().getAttrListValue();

	return SESSION_ERR_SUCCESS;
    }
    private boolean setupCallbackService( int in_port )
    {
	Debug.println(1, "GtSession.setupCallbackService: setting up the service dispatcher");
	boolean result = false;
	Socket s = null;
	try
	{
	    // A second connection to the same server and port; switch_roles gets the main socket's
	    // local port, and on success this socket becomes the transport for
	    // GtClientCallbackService.
	    s = new Socket(server, port);
	    Client tmp = new Client( s, GtProtocol.GT_CS_PROG, GtProtocol.GT_CS_VERS1 );
	    tmp.setAuth(clnt.getAuth());
	    if (GtClient.switch_roles( in_port, tmp ))
	    {
		tmp = null;
		xprt = new SocketTransport(s);
		svc = new Service();
		svc.registerServiceTransport(xprt);
		GtClientCallbackService callback = new GtClientCallbackService( this );
		svc.registerProgram( GtProtocol.GT_CC_PROG, 
				     GtProtocol.GT_CC_VERS1, callback );

		Thread t = new Thread(svc, "RPC Service Dispatcher Thread");
		t.start();
		// connect waits a further second before success is reported; an interrupt here leaves
		// result false and closes the socket.
		Thread.currentThread().sleep(1000);

		result = true;
	    } else {
		Debug.println(1, "GtSession.setupCallbackService: Couldn't switch roles");
	    }
	} catch (IOException e) {
	    Debug.println(1, "GtSession.setupCallbackService: IOException: " + e.getMessage());
	} catch (InterruptedException ex) {
	    Debug.println(1, "GtSession.setupCallbackService: InterruptedException");
	}
	if (!result && s != null)
	{
	    try { s.close(); } catch (IOException e) {}
	}

	return result;
    }
    /**
     * Requires a successful connect, since queueThread is created only there.
     */
    public void disconnect()
    {
	Debug.println(1, "GtSession.disconnect() called");
	queueThread.stop();
	GtClient.end_session( clnt );
    }
    public GtAttrList getPreferences()
    {
	return preferences;
    }
    /**
     * Ids count up from 0; when id is Integer.MAX_VALUE, id + 1 overflows negative, so id resets
     * to -1 and the next id is 0. Ids still in pending are skipped, but ids from sendmsg_sync are
     * never put there.
     */
    private synchronized int generateID()
    {
	int thisID;

	do
	{
	    /** Check for Integer overflow
             */ 
	    if (id + 1 < 0)
		id = -1;

	    // Increment the id and assign to thisID
	    thisID = ++id;
	} while( pending.get( new Integer(thisID) ) != null );

	return thisID;
    }
    /** Sends a GT message to the server.  The handler object will 
     * be notified via the GtMessageHandler interface.
     *
     * @param type full name of type corresponding to message
     * @param payload data associated with message
     * @param priority priority of message (PRIORITY_INTERACTIVE
     * or PRIORITY_BACKGROUND)
     *
     * @return message id
     */
    public int sendmsg( String type, GtObject payload, 
			int priority, GtMessageHandler handler )
    {
	// The handler is registered before queuing so the queue thread, which may send at once, always
	// finds it.
	int msgid = generateID();
	addMessageHandler(msgid, priority, handler);
	enqueue(new GtMessage(type, msgid, priority, payload));
	return msgid;
    }

    /** Send a message synchronously.  This call blocks until 
     * a response is received from the server.
     */
    public GtMessageResponse sendmsg_sync( String type, GtObject payload )
    {
	GtMessageResponse res;
	Debug.println(1, "GtSession.sendmsg_sync() called");
	int msgid = generateID();
	// No handler is registered, so the response only comes back here; the lock on clnt keeps this
	// call apart from the queue thread's sends.
	GtMessage message = new GtMessage(type, msgid, PRIORITY_INTERACTIVE, payload);
	synchronized ( this.clnt )
	{
	    res = GtClient.sendmsg_sync( message , this.clnt);
	}
	Debug.println(1, "GtSession.sendmsg_sync() message sent");
	return res;
    }
    private synchronized void addMessageHandler( int msgid, int priority, GtMessageHandler handler )
    {
	pending.put(new Integer(msgid), new GtMessageWrapper( handler, priority ));
    }
    private synchronized void removeMessageHandler( int msgid )
    {
	pending.remove(new Integer(msgid));
    }
    private synchronized GtMessageWrapper getMessageWrapper( int msgid )
    {
	return (GtMessageWrapper)pending.get(new Integer(msgid));
    }

    /**
     * Only the status branch yields a value, a Boolean. After any branch, a wrapper reporting the
     * message finished gets handler.finished() and is removed; an error also removes it. A
     * RuntimeException from the handler is printed and swallowed, and the entry then stays in
     * pending.
     */
    private Object invokeHandler( int which, int msgid, Object arg )
    {
	Object res = null;
	GtMessageWrapper wrapper = getMessageWrapper( msgid );
	if (wrapper == null)
	{
	    System.err.println("PANIC: spurious invocation(" + which  + 
			       ") for msgid " + msgid + " with no handler!");
	    return res;
	}

	boolean remove = false;
	try
	{
	    switch( which )
	    {
	    case HANDLER_RESPONSE: 
		wrapper.handler.response((GtMessageResponse )arg);
		wrapper.responseReceived();
		break;
	    case HANDLER_ERROR:
		wrapper.handler.error(((Integer )arg).intValue());
		remove = true;
		break;
	    case HANDLER_STATUS:
		res = new Boolean(wrapper.handler.status((GtMessageStatus)arg));
		break;
	    case HANDLER_FINISHED:
		wrapper.finishedReceived();
		break;
	    case HANDLER_INTERACTION:
		runner = new RunInteraction(wrapper.handler, ((GtObject []) arg)[0],
					    ((GtObject []) arg)[1], ((GtObject []) arg)[2]);
		break;
	    default:
		throw new Error("invokeHandler: switch default reached");
	    }
	    if (wrapper.isFinishedMessage())
	    {
		wrapper.handler.finished();
		remove = true;
	    }
	} catch (RuntimeException e)
	{
	    System.err.println("PANIC: handler exception: " + e.getMessage());
	    e.printStackTrace();
	}

	if (remove)
	    removeMessageHandler(msgid);
	
	return res;
    }
    void invokeHandlerForResponse( int msgid, GtMessageResponse res )
    {
	invokeHandler(HANDLER_RESPONSE, msgid, res);
    }
    void invokeHandlerForError( int msgid, int code )
    {
	invokeHandler(HANDLER_ERROR, msgid, new Integer(code));
    }
    boolean invokeHandlerForStatus( int msgid, GtMessageStatus status )
    {
	// Null means no wrapper was found or the handler threw; it is reported as false.
	Boolean res = (Boolean)invokeHandler(HANDLER_STATUS, msgid, status);
	if (res == null)
	    return false;
	else
	    return ((Boolean)res).booleanValue();
    }
    void invokeHandlerForFinished( int msgid )
    {
	Debug.println(1,"invokeHandlerForFinished called: msgid = " + msgid);
 
	invokeHandler(HANDLER_FINISHED, msgid, null);
    }
    void invokeHandlerForInteraction( int msgid, GtObject meta, GtObject params, GtObject initial )
    {
	GtObject arg[] = new GtObject[3];
	arg[0]=meta; arg[1]=params; arg[2]=initial;
	invokeHandler(HANDLER_INTERACTION, msgid, arg );
    }

    /**
     * Status 1 carries the pushed string and user data and clears runner, so the next poll gives
     * 2; status 0 means the interaction has not returned yet.
     */
    gt_ires_t checkInteraction()
    {
      gt_ires_t res = new gt_ires_t();
      if(runner != null)
      {
          if( runner.interactionReturned() )
          {
              String pushed[] = new String[1];
              GtObject userdata[] = new GtObject[1];
              runner.getResult(pushed, userdata );
              res.status = 1;
              res.pushed = pushed[0];
              res.userdata = userdata[0];
              runner = null;
          }
          else res.status = 0;
      }
      else
          res.status = 2; // no interaction running
      return res;
    }

    public synchronized boolean setLocale(String locale)
    {
	// This method does not have locale support semantics yet.
	return true;
    }

    //
    ///////////////////// MESSAGE PROCESSING CODE: BEGIN /////////////////
    //
    private void enqueue( GtMessage message )
    {
	// Inserts before the first message with a larger priority value, so interactive messages pass
	// background ones and equal priorities stay in arrival order; e.g. priorities [0,1,1] plus a
	// new 0 puts it at index 1.
	synchronized(messageQueue) {
	    int i;
	    for (i=0; i<messageQueue.size(); i++)
	    {
		GtMessage m = (GtMessage)messageQueue.elementAt(i);
		if (message.priority < m.priority)
		    break;
	    }
	    messageQueue.insertElementAt(message, i);
	    messageQueue.notify();
	}
    }
    private GtMessage topqueue()
    {
	GtMessage message;
	// Waits until a message exists, rechecking after each wakeup; an interrupt is printed and the
	// wait goes on, so this never returns null.
	synchronized(messageQueue) {
	    if (messageQueue.size() == 0)
	    {
		boolean go = true;
		while (go)
		{
		    try
		    {
			messageQueue.wait();
			if (messageQueue.size() > 0)
			    go = false;
		    } catch (InterruptedException e) {
			System.err.println("InterruptedException: " + e.getMessage());
		    }
		}
	    }

	    message = (GtMessage)messageQueue.elementAt(0);
	    messageQueue.removeElementAt(0);
	}
	return message;
    }
    private void procqueue()
    {
	GtMessage message = topqueue();
	int msgid = message.msgid;

	Debug.println(1, "GtSession.procqueue: processing msgid " + msgid);
	// Interactive messages are answered synchronously and the response goes to the handler;
	// background ones are only handed to sendmsg_async, so only a send failure is reported here,
	// as SESSION_ERR_RPCFAILED, which also drops the message from pending.
	switch (message.priority)
	{
	case PRIORITY_INTERACTIVE: 
	    GtMessageResponse res;
	    synchronized ( clnt )
	    {
		res = GtClient.sendmsg_sync( message, clnt );
	    }
	    if (res == null) 
	    {
		Debug.println(1, "Client.getError() = " + clnt.getError());
		invokeHandlerForError(msgid, SESSION_ERR_RPCFAILED);
		return;
	    }
	    invokeHandlerForResponse(msgid, res);
	    break;
	case PRIORITY_BACKGROUND: 
	    synchronized ( clnt )
	    {
		boolean success;
		success = GtClient.sendmsg_async( message, clnt );
		if (!success)
		{
		    invokeHandlerForError(msgid, SESSION_ERR_RPCFAILED);
		    return;
		}
	    }
	    break;
	default:
	    throw new Error("procqueue: switch default reached");
	}
    }
    /**
     * Handles one message per pass and blocks in topqueue while the queue is empty; the loop has
     * no exit of its own.
     */
    public void run()
    {
	while(true)
	{
	    procqueue();
	}
    }
}
