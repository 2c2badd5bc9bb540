package dimes.util.logging;

import java.io.IOException;
import java.util.logging.LogRecord;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Handles logging of result records given as XML messages.
 * Treeroute results reported in the client role are not written to file.
 * When the current file would grow beyond the size limit, the file is
 * rotated before the record is written.
 */
public class ResultsFileHandler extends RotatingAnnouncingFileHandler {
 
  /**
   * Constructor builds the filehandler and sets the naming scheme.
   *
   * @param aDir The directory that logs will be stored in.
   * @param aSuffix The name of the log.
   * @throws IOException
   * @throws SecurityException
   */
  public ResultsFileHandler(String aDir, String aSuffix) throws IOException, SecurityException {
    super(aDir, aSuffix);
  }

  /**
   * Publishes the log record to the file. The file is rotated if too long.
   * @param log
   */
  public synchronized void publish(LogRecord log) {
    if (!isLoggable(log))
      return;

    Document logDoc = null;

    /**
     * make a document out of the logging message
     */
    String msg = log.getMessage();
    try {
      // A message that is not well-formed XML is dropped and never reaches the file.
      logDoc = DocumentHelper.parseText(msg);
    } catch (DocumentException ex)  {
      System.out.println("error parsing " +msg+ "");
      ex.printStackTrace();
      return;
    }

    /**
     * read the command type and role out of the document
     */
    Element logRoot = logDoc.getRootElement();

    String command = logRoot.elementTextTrim("CommandType");

    // A missing CommandType or Role element gives null, which never matches, so such records are
    // written.
    if ("TREEROUTE".equalsIgnoreCase(command)) {
      String role = logRoot.elementTextTrim("Role");
      if ("CLIENT".equalsIgnoreCase(role)) {
        System.out.println("Not logging Treeroute Client results into file : Logged in server");
        return;
      }
    }

    // The size check counts the formatted text encoded in the platform default charset, not the
    // raw message.
    int logLength = getFormatter().format(log).getBytes().length;

    // Rotation happens before writing, so the check counts the incoming record. A record that
    // alone exceeds 250000 bytes is still written after rotating.
    if (currFile.length() + logLength > 250000L) {
      rotate();
    }
    super.publish(log);
  }
}
