/*
 * Runs the handler's interaction call on a thread that the constructor starts. Other threads poll
 * interactionReturned() and then read the pushed string and userdata through getResult(). All
 * shared fields are read and written under this object's lock.
 */
package COM.ralvarex.gst;

/**
 * Runs the message handler's interaction call on its own thread.
 */
class RunInteraction
	extends Thread
{

	private GtObject meta;
	private GtObject params;
	private GtObject initial;
	private String pushed;
	private GtObject userdata;
	private GtMessageHandler handler;
	private boolean returned = false;

	public RunInteraction(
		GtMessageHandler handler,
		GtObject meta,
		GtObject params,
		GtObject initial)
	{
		this.handler = handler;
		this.meta = meta;
		this.params = params;
		this.initial = initial;

		// Started only after all four fields are assigned, so run() sees them.
		start();
	}

	public void run()
	{		
		// One-element arrays act as out parameters for the handler.
		String[] pushed = new String[1];
		GtObject[] userdata = new GtObject[1];
		
		handler.interaction(meta, params, initial, pushed, userdata);
		
		// Results are stored before returned is set. Once interactionReturned() is true,
		// getResult() yields the handler's outputs and not nulls.
		setResult(pushed[0], userdata[0]);

		synchronized (this)
		{
			returned = true;
		}
	}

	private synchronized void setResult(String pushed, GtObject userdata)
	{
		this.pushed = pushed;
		this.userdata = userdata;
    }

	public synchronized void getResult(String[] pushed, GtObject[] userdata)
	{
		pushed[0] = this.pushed;
		userdata[0] = this.userdata;
	}

	public synchronized boolean interactionReturned()
	{
		return returned;
	}

}
