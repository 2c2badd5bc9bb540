package dimes.gui.util;

/**
 * Runs a job off the event thread: <code>start()</code> calls
 * <code>construct()</code> on a new worker thread.
 */
public abstract class SwingWorker {

  /**
   * The job; runs on the worker thread.
   *
   * @return the job's result.
   */
  public abstract Object construct();

  /**
   * Starts the job on a new daemon thread.
   */
  public void start() {
    Thread thread = new Thread(new Runnable() {
      public void run() {
        construct();
      }
    }, getClass().getName());
    thread.setDaemon(true);
    thread.start();
  }
}
