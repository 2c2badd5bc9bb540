package dimes;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the service example on the packaged agent jar, in its own JVM so that
 * the launcher loads the agent from the jar alone.
 */
public class AgentLauncherIT {

  @Test
  public void serviceStartRunsLastJarAndStopEndsIt() throws Exception {
    File[] built = new File("target/jars").listFiles();
    Arrays.sort(built);
    File jarDir = Files.createTempDirectory("jars").toFile();
    // not a jar: the launch fails if the launcher picks it
    Files.write(new File(jarDir, "10000101000000.jar").toPath(), new byte[] {1, 2, 3});
    Files.copy(built[built.length - 1].toPath(), new File(jarDir, "29991231235959.jar").toPath());
    File props = File.createTempFile("properties", ".xml");
    Files.copy(new File("../conf/properties.xml").toPath(), props.toPath(), StandardCopyOption.REPLACE_EXISTING);
    File output = File.createTempFile("service", ".out");

    Process host = new ProcessBuilder(new String[] {
        System.getProperty("java.home") + "/bin/java", "-cp", "../service/target/service.jar",
        "../examples/ServiceHost.java", jarDir.getPath(), props.getPath()})
        .redirectErrorStream(true).redirectOutput(output).start();
    assertTrue(host.waitFor(60, TimeUnit.SECONDS));
    String text = new String(Files.readAllBytes(output.toPath()));

    assertTrue(text, text.contains("Agent started"));
    assertTrue(text, text.contains("Agent stopped"));
    assertTrue(text, text.contains("AgentLauncher exiting ..."));
    assertFalse(text, text.contains("ClassNotFoundException"));
  }
}
