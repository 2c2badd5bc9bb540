/*
 * Runs KeepAliveTask twice against a local Server. The first keep-alive picks up a queued METAOP
 * line that sets a property, and the second gets an ACK and leaves the agent as it was.
 */
package dimes.state;

import static org.junit.Assert.*;

import dimes.Agent;
import dimes.util.properties.PropertiesBean;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.Server;

public class KeepAliveTaskTest {

  @Test
  public void queuedMetaopSetsPropertyThenAckChangesNothing() throws Exception {
    File data = Files.createTempDirectory("server").toFile();
    File metaop = new File(data, "metaop");
    metaop.mkdirs();
    Files.write(new File(metaop, "1").toPath(), "METAOP set init.policies.fileTransfer.rate 7\n".getBytes());
    // Port 0 lets the server take any free port. getPort then gives the port chosen, which goes
    // into serverURL.
    Server server = new Server(0, data);
    server.start();
    try {
      File props = File.createTempFile("properties", ".xml");
      props.deleteOnExit();
      Files.write(props.toPath(), ("<properties><init><policies><comm><serverURL>http://127.0.0.1:"
          + server.getPort() + "/</serverURL></comm><fileTransfer><rate>4</rate></fileTransfer>"
          + "</policies></init></properties>").getBytes());
      PropertiesBean.init(props.getPath());
      Agent agent = new Agent();
      KeepAliveTask task = new KeepAliveTask(agent);

      task.run();
      assertEquals("7", PropertiesBean.getProperty("init.policies.fileTransfer.rate"));
      // The queued metaop file is consumed, so the directory is empty afterwards.
      assertEquals(0, metaop.list().length);

      // the next keep-alive is answered ACK and changes nothing
      task.run();
      assertEquals(Agent.STATE_NEW, agent.getState());
    } finally {
      server.stop();
    }
  }
}
