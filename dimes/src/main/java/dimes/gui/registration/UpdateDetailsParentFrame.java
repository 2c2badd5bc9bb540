package dimes.gui.registration;

import dimes.state.user.UpdateDetailsStatus;

/**
 * A window that sends user details to the server and shows the answer in an
 * {@link UpdateMonitorDialog}.
 */
public interface UpdateDetailsParentFrame {

  /**
   * Receives the outcome of an update once the server has answered.
   */
  void returnUpdateState(UpdateDetailsStatus updateStat);

  /**
   * Writes what the server accepted to the properties file.
   *
   * @return whether the file was written.
   */
  boolean writeUpdatedDetails(UpdateDetailsStatus updateStat);

  /**
   * Called when the user closes the update monitor.
   */
  void allowExitUpdateFrame();
}
