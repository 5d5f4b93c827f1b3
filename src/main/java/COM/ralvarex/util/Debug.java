package COM.ralvarex.util;

/**
 * This class implements simple level-based dynamic debugging facility.
 */
public final class Debug
{
	public static final boolean debug = false;
	// When debug is true, level >= 0 turns on debugging for all levels.
	public static int level = 0;

	public static final void println(int msgLevel, String s) {
		// debug is a compile-time false constant, so nothing prints. When it is on, level -10
		// shows only level-10 messages.
		if (debug) {
			if (   level >= 0
				|| (level < 0 && msgLevel == -level)
			) {
				System.err.println(s);
			}
		}
	}

	public static final void print(int msgLevel, String s) {
		if (debug) {
			if (   level >= 0
				|| (level < 0 && msgLevel == -level)
			) {
				System.err.print(s);
			}
		}
	}

	public static final void println(Object o) {
		if (debug) {
			System.err.println(o);
			if (o instanceof Throwable)
				((Throwable) o).printStackTrace();
		}
	}
}
