/*
 * Gathers the class-path names of the agent's image resources as constants, each built by
 * prefixing a file name with the shared resources folder.
 */
package dimes.util;

/**
 * Names the agent's class-path resources (images).
 */
public class ResourceManager {

  /** Folder of the resources on the class path. */
  public static final String RESOURCES_DIR = "resources/";

  /**
   * Each name is RESOURCES_DIR plus a file name, here "resources/dimesicon.ico", so moving the
   * folder needs a change to RESOURCES_DIR alone.
   */
  public static final String DIMESICON_ICO_RSRC = RESOURCES_DIR + "dimesicon.ico";
  public static final String NETWORK_GIF_RSRC = RESOURCES_DIR + "network.gif";
  public static final String FOLDER_DOCUMENTS_GIF_RSRC = RESOURCES_DIR + "folder_documents.gif";
  public static final String FAV_GIF_RSRC = RESOURCES_DIR + "fav.gif";
  public static final String EXEC_GIF_RSRC = RESOURCES_DIR + "exec.gif";
  public static final String HAND_GIF_RSRC = RESOURCES_DIR + "hand.gif";
  public static final String PACMAN_GIF_RSRC = RESOURCES_DIR + "pacman.gif";
  public static final String BLOCKED_ICON_RSRC = RESOURCES_DIR + "blocked.gif";
  public static final String NON_BLOCKED_ICON_RSRC = RESOURCES_DIR + "non_blocked.gif";
}
