/*
 * Starts the launcher in a child JVM with a starting jar while the server offers a signed update,
 * then drops an unsigned jar whose name sorts last into the jar directory. The test follows the
 * agent's output file to see it relaunch onto the verified update and mark the unsigned jar
 * unsafe. Finally the agent exits on a METAOP exit queued at the server.
 */
package dimes.state;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.Server;

/**
 * Runs the packaged agent through the launcher against the stand-in server,
 * which offers a signed update.
 */
public class SelfUpdateIT {

  /**
   * Polls the whole output file every 100 ms for up to 600 tries, about a minute, and returns the
   * full text once text appears at or after fromIndex. Otherwise the test fails and shows the
   * output.
   */
  private static String waitFor(File output, String text, int fromIndex) throws Exception {
    for (int i = 0; i < 600; i++) {
      String all = new String(Files.readAllBytes(output.toPath()));
      if (all.indexOf(text, fromIndex) >= 0)
        return all;
      Thread.sleep(100);
    }
    fail("no \"" + text + "\" in:\n" + new String(Files.readAllBytes(output.toPath())));
    return null;
  }

  @Test
  public void automaticUpdateIsInstalledAndRelaunchedPastAnUnsafeJar() throws Exception {
    File[] built = new File("target/jars").listFiles();
    // After sorting by name, the last built jar is copied both as the starting jar and as the
    // update.
    Arrays.sort(built);
    File work = Files.createTempDirectory("update").toFile();
    File jarDir = new File(work, "jars");
    File updateDir = new File(work, "data/update");
    jarDir.mkdirs();
    updateDir.mkdirs();
    Files.copy(built[built.length - 1].toPath(), new File(jarDir, "20000101000000.jar").toPath());
    File update = new File(updateDir, "20010101000000.jar");
    Files.copy(built[built.length - 1].toPath(), update.toPath());
    UpdateVerifierTest.sign(update);

    Server server = new Server(0, new File(work, "data"));
    server.start();
    Process agent = null;
    try {
      File props = new File(work, "properties.xml");
      String conf = new String(Files.readAllBytes(new File("../conf/properties.xml").toPath()));
      // Each replace leaves the text unchanged if its target is absent, so these settings depend
      // on the exact text in the shared conf file.
      conf = conf.replace("http://127.0.0.1:8080/", "http://127.0.0.1:" + server.getPort() + "/")
          .replace("<period>30000</period>", "<period>1000</period>")
          .replace("<automaticUpdate>false</automaticUpdate>", "<automaticUpdate>true</automaticUpdate>");
      Files.write(props.toPath(), conf.getBytes());
      File output = new File(work, "agent.out");
      agent = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
          "-cp", new File("../service/target/service.jar").getAbsolutePath(),
          "AgentLauncher", jarDir.getPath(), props.getPath()})
          .directory(work).redirectErrorStream(true).redirectOutput(output).start();

      String seen = waitFor(output, "Agent started", 0);
      // an unsigned jar newer than all: the relaunch must refuse it
      Files.copy(built[built.length - 1].toPath(), new File(jarDir, "29991231235959.jar").toPath());
      seen = waitFor(output, "latest jar is", 0);
      // Searching from the relaunch line makes sure this is the second start, not the first one
      // already found.
      seen = waitFor(output, "Agent started", seen.indexOf("latest jar is"));

      assertTrue(new File(jarDir, "29991231235959.jar.unsafe").exists());
      String[] jars = jarDir.list();
      Arrays.sort(jars);
      // After sorting, the last name is the one marked .unsafe, so the installed update is second
      // from the end.
      String installed = jars[jars.length - 2];
      assertTrue(installed, installed.endsWith(".jar") && installed.compareTo("20010101000000") > 0);
      assertTrue(seen.contains("latest jar is " + new File(jarDir, installed).getAbsolutePath()));
      assertTrue(UpdateVerifier.verify(new File(jarDir, installed)));

      // the relaunched agent is told to exit, and the launcher and its process end
      File metaop = new File(work, "data/metaop");
      metaop.mkdirs();
      Files.write(new File(metaop, "exit").toPath(), "METAOP exit\n".getBytes());
      waitFor(output, "AgentLauncher exiting ...", 0);
      assertTrue("the process outlived the agent", agent.waitFor(5, TimeUnit.SECONDS));
    } finally {
      if (agent != null)
        agent.destroy();
      server.stop();
    }
  }
}
