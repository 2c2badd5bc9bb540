package dimes.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Names and moves the agent's incoming files. A slot is a new file in the
 * folder <code>incoming</code> of the working directory, named by its creation
 * time and ending <code>.in.tmp</code>.
 */
public class FileHandlerBean {

  /** Folder of incoming files, in the working directory. */
  public static final String INCOMING_DIR = "incoming";

  private static int counter = 0;

  /**
   * @return a new, empty file in the incoming folder.
   * @throws IOException when it cannot be created
   */
  public File getIncomingFileSlot() throws IOException {
    File dir = new File(INCOMING_DIR);
    dir.mkdirs();
    String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    File slot;
    synchronized (FileHandlerBean.class) {
      do {
        slot = new File(dir, time + (counter++) + ".in.tmp");
      } while (!slot.createNewFile());
    }
    return slot;
  }

  /**
   * Drops the <code>.tmp</code> extension.
   */
  public File turnToActive(File aFile) {
    String name = aFile.getName();
    if (!name.endsWith(".tmp")) {
      return aFile;
    }
    return rename(aFile, name.substring(0, name.length() - ".tmp".length()));
  }

  /**
   * Drops the last extension.
   */
  public File removeExtension(File aFile) {
    String name = aFile.getName();
    int dot = name.lastIndexOf('.');
    if (dot < 0) {
      return aFile;
    }
    return rename(aFile, name.substring(0, dot));
  }

  /**
   * Appends an extension such as <code>.jar</code>.
   */
  public File addExtension(File aFile, String anExtension) {
    return rename(aFile, aFile.getName() + anExtension);
  }

  /**
   * Disposes of a file once it has been used.
   *
   * @param delete whether to delete it
   */
  public void handleAfterUsage(File aFile, boolean delete) {
    if (delete) {
      aFile.delete();
    }
  }

  private File rename(File aFile, String aName) {
    File renamed = new File(aFile.getParentFile(), aName);
    if (aFile.renameTo(renamed)) {
      return renamed;
    }
    return aFile;
  }
}
