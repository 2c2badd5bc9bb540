/*
 * Checks that Protocol reads the default measurement protocol from the properties file and maps it
 * to an id whose name round-trips. load writes a minimal temporary document nesting the given XML
 * under init.policies.measurements and reinitialises PropertiesBean, so each call replaces the
 * previous configuration.
 */
package dimes.measurements;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import dimes.util.properties.PropertiesBean;
import org.junit.Test;

public class ProtocolTest {

  private static void load(String protocolXml) throws Exception {
    File file = File.createTempFile("props", ".xml");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    writer.write("<properties><init><policies><measurements>" + protocolXml
        + "</measurements></policies></init></properties>");
    writer.close();
    PropertiesBean.init(file.getPath());
  }

  @Test
  public void defaultIsTheIdOfTheStoredName() throws Exception {
    load("<protocol><default>UDP</default></protocol>");
    // Per these checks, UDP maps to id 2 and ICMP to id 1.
    assertEquals(2, Protocol.getDefault());
    assertEquals("UDP", Protocol.getName(Protocol.getDefault()));

    load("<protocol><default>ICMP</default></protocol>");
    assertEquals(1, Protocol.getDefault());
    assertEquals("ICMP", Protocol.getName(Protocol.getDefault()));

    // An empty fragment leaves no protocol element, so the default must be neither known id.
    load("");
    int missing = Protocol.getDefault();
    assertTrue(missing != 1 && missing != 2);
    // The pane compares this name with the selected button's text, "" when none is.
    assertFalse("".equals(Protocol.getName(missing)));
  }
}
