package dimes.util;

/**
 * A waiter blocks in <code>waitFor()</code> until another thread calls
 * <code>release()</code>. A release with nobody waiting is kept for the next
 * waiter.
 */
public class Lock {

  private boolean released = false;

  /**
   * Blocks until released, then takes the release.
   */
  public synchronized void waitFor() {
    while (!released) {
      try {
        wait();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
    released = false;
  }

  /**
   * Wakes a waiter, or the next one to come.
   */
  public synchronized void release() {
    released = true;
    notifyAll();
  }
}
