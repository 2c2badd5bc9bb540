/*
 * Pins down how TreerouteCapability turns four probe results into client and server roles,
 * explanation messages and properties entries. The constructor takes the flags in the order noted
 * below; the role checks and explain read them, and reportToPropertiesFile writes derived values
 * through PropertiesBean, which the last test reloads from disk to verify.
 */
package dimes.measurements.treeroute.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import dimes.util.properties.PropertiesBean;
import org.junit.Test;

public class TreerouteCapabilityTest {

  // Arguments: ntpFailed, machineUnderNAT, hasPublicIP, spoofingEnabled.

  @Test
  public void clientNeedsNtpAndSpoofingServerNeedsNtpAndPublicIP() {
    // Under NAT with no public IP but with NTP and spoofing, only the client role holds; role 202
    // follows the client flag and 101 the server flag.
    TreerouteCapability natNoPublicIP = new TreerouteCapability(false, true, false, true);
    assertTrue(natNoPublicIP.isClientEnabled());
    assertFalse(natNoPublicIP.isServerEnabled());
    assertTrue(natNoPublicIP.isEnabled(202));
    assertFalse(natNoPublicIP.isEnabled(101));

    // With a public IP and no NAT but no spoofing, only the server role holds.
    TreerouteCapability noSpoofing = new TreerouteCapability(false, false, true, false);
    assertFalse(noSpoofing.isClientEnabled());
    assertTrue(noSpoofing.isServerEnabled());
    assertFalse(noSpoofing.isEnabled(202));
    assertTrue(noSpoofing.isEnabled(101));

    // An NTP failure disables both roles even though the other three flags are favourable.
    TreerouteCapability ntpFailed = new TreerouteCapability(true, false, true, true);
    assertFalse(ntpFailed.isClientEnabled());
    assertFalse(ntpFailed.isServerEnabled());
    // Any other role is reported as enabled.
    assertTrue(ntpFailed.isEnabled(7));
  }

  @Test
  public void explainListsEachProblemAndOneSpoofingMessage() {
    // No problem at all gives an empty vector.
    assertTrue(new TreerouteCapability(false, false, true, true).explain().isEmpty());

    // All four problems are listed in the order NTP, NAT, public IP, spoofing; since the machine
    // is under NAT, the spoofing message blames NAT instead of the ISP.
    Vector all = new TreerouteCapability(true, true, false, false).explain();
    assertEquals(4, all.size());
    assertTrue(((String) all.get(0)).startsWith("Ntp Synchronization via UDP Failed"));
    assertEquals("Machine is Under NAT.", all.get(1));
    assertTrue(((String) all.get(2)).startsWith("Could not detect Public IP"));
    assertEquals("Spoofing IPs is not enabled on your machine. Your machine is under NAT.", all.get(3));

    // Not under NAT with spoofing off, the single message blames the ISP.
    Vector blocked = new TreerouteCapability(false, false, true, false).explain();
    assertEquals(1, blocked.size());
    assertEquals("Spoofing IPs is not enabled on your machine. Your ISP probably blocks Spoofed Packets.",
        blocked.get(0));
  }

  @Test
  public void reportWritesTheFiveKeys() throws Exception {
    File file = File.createTempFile("props", ".xml");
    file.deleteOnExit();
    FileWriter writer = new FileWriter(file);
    // The file starts with NTP false, so reading "true" afterwards proves it was overwritten.
    writer.write("<properties><init><policies><measurements><treeroute><NTP>false</NTP>"
        + "</treeroute></measurements></policies></init></properties>");
    writer.close();
    PropertiesBean.init(file.getPath());

    new TreerouteCapability(false, true, false, true).reportToPropertiesFile();

    // Reinitialising forces the values to come from the file rather than memory.
    PropertiesBean.init(file.getPath());
    String prefix = "init.policies.measurements.treeroute.";
    // With ntpFailed false, NTP is written as "true", so the key records success, not failure; the
    // role keys match the first case of the first test.
    assertEquals("true", PropertiesBean.getProperty(prefix + "NTP"));
    assertEquals("true", PropertiesBean.getProperty(prefix + "NAT"));
    assertEquals("true", PropertiesBean.getProperty(prefix + "Spoofer"));
    assertEquals("true", PropertiesBean.getProperty(prefix + "ClientEnabled"));
    assertEquals("false", PropertiesBean.getProperty(prefix + "ServerEnabled"));
  }
}
