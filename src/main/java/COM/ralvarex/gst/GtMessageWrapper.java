package COM.ralvarex.gst;

/**
 * A pending message's handler and what has arrived for it so far. An
 * interactive message is finished by its (synchronous) response, a
 * background message by the server's finished callback.
 */
final class GtMessageWrapper
{
	final GtMessageHandler handler;
	final int priority;
	private boolean gotResponse;
	private boolean gotFinished;

	GtMessageWrapper(GtMessageHandler handler, int priority)
	{
		this.handler = handler;
		this.priority = priority;
	}

	void responseReceived()
	{
		gotResponse = true;
	}

	void finishedReceived()
	{
		gotFinished = true;
	}

	boolean isFinishedMessage()
	{
		return priority == GtSession.PRIORITY_INTERACTIVE ? gotResponse : gotFinished;
	}
}
