/*
 * Checks which log records ResultsFileHandler writes to its results file and when it moves to a
 * new file. Each test attaches the handler to its own logger and reads the current file through
 * currFile.
 */
package dimes.util.logging;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.Test;

public class ResultsFileHandlerTest {

  /**
   * Builds a Result record; padding sets the length of its Data, so tests can control the record
   * size.
   */
  private static String result(String command, String role, int padding) {
    StringBuffer pad = new StringBuffer();
    for (int i = 0; i < padding; i++)
      pad.append('x');
    return "<Result><CommandType>" + command + "</CommandType><Role>" + role + "</Role><Data>"
        + pad + "</Data></Result>";
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()));
  }

  private static Logger logger(String name, ResultsFileHandler handler) {
    Logger logger = Logger.getLogger(name);
    // Keeps records from reaching parent handlers, so they go only to the handler under test.
    logger.setUseParentHandlers(false);
    logger.addHandler(handler);
    return logger;
  }

  @Test
  public void writesResultsButNotTreerouteClientsNorNonXml() throws Exception {
    ResultsFileHandler handler = new ResultsFileHandler(Files.createTempDirectory("results").toString(), "results");
    Logger logger = logger("test.results.write", handler);

    logger.info(result("PING", "NONE", 0));
    // Of the two TREEROUTE records, only the SERVER one must be kept.
    logger.info(result("TREEROUTE", "CLIENT", 0));
    logger.info(result("TREEROUTE", "SERVER", 0));
    logger.info("not xml <");

    String text = read(handler.currFile);
    assertTrue(text.contains("<CommandType>PING</CommandType>"));
    assertTrue(text.contains("<Role>SERVER</Role>"));
    assertFalse(text.contains("CLIENT"));
    assertFalse(text.contains("not xml"));
    handler.close();
  }

  @Test
  public void rotatesBeforeRecordThatWouldPassTheLimit() throws Exception {
    ResultsFileHandler handler = new ResultsFileHandler(Files.createTempDirectory("results").toString(), "results");
    Logger logger = logger("test.results.rotate", handler);

    // The first record, about 200000 characters, fits in one file. Adding the 100000-character
    // record would pass the limit, so the handler must open a new file before writing it.
    logger.info(result("PING", "NONE", 200000));
    File first = handler.currFile;
    logger.info(result("TRACE", "NONE", 100000));
    File second = handler.currFile;

    assertFalse(first.equals(second));
    assertTrue(read(first).contains("PING"));
    assertFalse(read(first).contains("TRACE"));
    assertTrue(read(second).contains("TRACE"));
    handler.close();
  }
}
