package dimes;

import dimes.state.KeepAliveTask;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.util.Timer;
import java.util.logging.Logger;

/**
 * The running agent. It is started once and stopped once; between the two it
 * may be paused and resumed. Stopping sets the system property
 * <code>dimes.restart</code>, which the launcher reads to decide whether to
 * launch the agent again. While it lives, a <code>KeepAliveTask</code> runs
 * every <code>init.policies.scheduler.period</code> milliseconds.
 */
public class Agent {

  /** Name of the system property that asks the launcher for a restart. */
  public static final String RESTART_PROPERTY = "dimes.restart";

  public static final String STATE_NEW = "starting";
  public static final String STATE_RUNNING = "running";
  public static final String STATE_PAUSED = "paused";
  public static final String STATE_STOPPED = "stopped";

  /** Period of the keep-alive when the settings give none. */
  public static final long DEFAULT_PERIOD = 30000;

  private String state = STATE_NEW;

  private Timer timer = null;

  private Logger logger;

  public Agent() {
    logger = Loggers.getLogger(getClass());
  }

  /**
   * Starts the agent, unless it was already stopped.
   */
  public synchronized void start() {
    if (state != STATE_NEW) {
      return;
    }
    state = STATE_RUNNING;
    logger.info("Agent started");
    schedule(0);
  }

  /**
   * Runs the periodic work at the period the settings now give.
   */
  public synchronized void reschedule() {
    if (state != STATE_NEW && state != STATE_STOPPED) {
      schedule(getPeriod());
    }
  }

  private void schedule(long delay) {
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer("KeepAlive", true);
    timer.schedule(new KeepAliveTask(this), delay, getPeriod());
  }

  private long getPeriod() {
    try {
      return Long.parseLong(PropertiesBean.getProperty("init.policies.scheduler.period").trim());
    } catch (Exception e) {
      return DEFAULT_PERIOD;
    }
  }

  /**
   * Stops the agent.
   *
   * @param restart whether the launcher should launch the agent again
   */
  public synchronized void stop(boolean restart) {
    System.setProperty(RESTART_PROPERTY, Boolean.toString(restart));
    if (state == STATE_STOPPED) {
      return;
    }
    state = STATE_STOPPED;
    if (timer != null) {
      timer.cancel();
    }
    logger.info("Agent stopped" + (restart ? " for restart" : ""));
    notifyAll();
  }

  /**
   * Pauses a running agent.
   */
  public synchronized void pause() {
    if (state == STATE_RUNNING) {
      state = STATE_PAUSED;
      logger.info("Agent paused");
    }
  }

  /**
   * Resumes a paused agent.
   */
  public synchronized void resume() {
    if (state == STATE_PAUSED) {
      state = STATE_RUNNING;
      logger.info("Agent resumed");
    }
  }

  /**
   * @return one of the STATE_ constants.
   */
  public synchronized String getState() {
    return state;
  }

  /**
   * Blocks until the agent has stopped.
   */
  public synchronized void waitForStop() throws InterruptedException {
    while (state != STATE_STOPPED) {
      wait();
    }
  }
}
