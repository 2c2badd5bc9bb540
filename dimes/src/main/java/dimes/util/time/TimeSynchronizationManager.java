package dimes.util.time;

/**
 * Turns System.nanoTime() readings into wall-clock time, corrected by the
 * offset between this machine's clock and the reference clock.
 */
public class TimeSynchronizationManager {

	private static final long baseMillis = System.currentTimeMillis();

	private static final long baseNanos = System.nanoTime();

	/**
	 * Milliseconds to add to this machine's clock to get the reference time;
	 * 0 until a synchronization sets it.
	 */
	private static long offset = 0;

	/**
	 * The wall-clock time in milliseconds at which System.nanoTime() read
	 * <code>nanos</code>, plus the clock offset.
	 */
	public static long getOffsettedNanoToMiliTime(long nanos) {
		return baseMillis + (nanos - baseNanos) / 1000000 + offset;
	}
}
