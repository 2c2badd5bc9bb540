package dimes.util.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Writes log messages, one a line, to a file in a directory. On
 * <code>rotate()</code> the current file is closed, announced in the log as
 * finished, and the next file is opened.
 */
public class RotatingAnnouncingFileHandler extends StreamHandler {

  /** The file being written. */
  protected File currFile;

  private File dir;

  private String suffix;

  private int counter = 0;

  /**
   * @param aDir The directory that logs will be stored in.
   * @param aSuffix The name of the log, ending each file's name.
   * @throws IOException when the directory or file cannot be made
   */
  public RotatingAnnouncingFileHandler(String aDir, String aSuffix) throws IOException {
    dir = new File(aDir);
    suffix = aSuffix;
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create log directory " + dir.getAbsolutePath());
    }
    setFormatter(new Formatter() {
      public String format(LogRecord record) {
        return record.getMessage() + System.getProperty("line.separator");
      }
    });
    openNext();
  }

  /**
   * Writes the record and flushes it to the file.
   */
  public synchronized void publish(LogRecord record) {
    super.publish(record);
    flush();
  }

  /**
   * Closes the current file, announces it and opens the next one.
   */
  protected synchronized void rotate() {
    File finished = currFile;
    try {
      openNext();
    } catch (IOException e) {
      Loggers.getLogger(getClass()).warning("Cannot open next log file: " + e.getMessage());
      return;
    }
    Loggers.getLogger(getClass()).info("Finished log file " + finished.getAbsolutePath());
  }

  private void openNext() throws IOException {
    String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    currFile = new File(dir, time + "_" + (counter++) + "." + suffix);
    // setOutputStream flushes and closes the previous file
    setOutputStream(new FileOutputStream(currFile));
  }
}
