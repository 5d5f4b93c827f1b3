package COM.ralvarex.gst;

/**
 * Receives the results of a message sent with GtSession.sendmsg: the response
 * chunks, an RPC error, progress status, the end of the message and server
 * interaction requests.
 */
public interface GtMessageHandler
{
	public void response(GtMessageResponse res);

	public void error(int code);

	/**
	 * @return true to ask the server to cancel the message
	 */
	public boolean status(GtMessageStatus status);

	public void finished();

	/**
	 * Runs a server interaction; the handler sets pushed[0] to the button
	 * pushed and userdata[0] to the data entered.
	 */
	public void interaction(GtObject meta, GtObject params, GtObject initial,
		String[] pushed, GtObject[] userdata);
}
