/*
 * Stand-in for the mail client's lotus.domino.NotesThread (not here): a thread may use the
 * mail client's objects between sinitThread() and the stermThread() that pairs with it. It counts
 * the calls per thread; NotesPlatform hands out a session only on a thread that stands initialized.
 */
package lotus.domino;

public class NotesThread
{
	private static final ThreadLocal<int[]> inits = ThreadLocal.withInitial(() -> new int[1]);

	public static void sinitThread()
	{
		inits.get()[0]++;
	}

	public static void stermThread()
	{
		inits.get()[0]--;
	}

	/** True between a sinitThread() and its stermThread(). */
	public static boolean isInitialized()
	{
		return inits.get()[0] > 0;
	}
}
