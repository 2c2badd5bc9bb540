package dimes.state.user;

import java.util.Vector;

/**
 * The user and group details of one update: what the properties panes ask to
 * change, then what the server accepted, with the messages to show. A field
 * left null is not changed.
 */
public class UpdateDetailsStatus {

  /** Whether the update was canceled, in which case nothing is written. */
  public boolean updateCanceled = false;

  /** Messages (strings) telling what failed. */
  public Vector errorMessages = new Vector();

  /** Messages (strings) telling what was changed. */
  public Vector successMessages = new Vector();

  /** The new email address. */
  public String email = null;

  /** The group action: "create", "join", "delete" or "nop". */
  public String groupAction = null;

  /** The group to create or join; "" leaves the group. */
  public String groupName = null;

  /** "true" when the user owns the group, "false" when only a member. */
  public String groupOwner = null;

  /** The automatic update setting, "true" or "false". */
  public String autoUpdate = null;

  /** Not null when the user has a password on the server. */
  public String hasPassword = null;
}
