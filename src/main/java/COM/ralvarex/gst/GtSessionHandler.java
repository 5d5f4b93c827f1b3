package COM.ralvarex.gst;

/**
 * Receives session-wide notifications of a GtSession.
 */
public interface GtSessionHandler
{
	public void lostConnection();

	public void serviceDisplay(int priority, String message);
}
