/*
 * Verifies the XML that TreerouteResultsFormatter builds from a 200-slot hop array. emptySlots
 * fills every slot with a default SimpleNetHost, detail rebuilds the exact Detail block expected
 * for one hop at a given round and indentation, and the tests compare whole strings, so field
 * order, tabs and newlines all matter.
 */
package dimes.measurements.treeroute.util;

import static org.junit.Assert.*;

import dimes.measurements.results.SimpleNetHost;
import dimes.util.time.TimeSynchronizationManager;
import org.junit.Test;

public class TreerouteResultsFormatterTest {

  private static SimpleNetHost[] emptySlots() {
    SimpleNetHost[] slots = new SimpleNetHost[200];
    for (int i = 0; i < slots.length; i++)
      slots[i] = new SimpleNetHost();
    return slots;
  }

  /**
   * Inner lines get one more tab than the caller's prefix; packetSendTime goes through
   * TimeSynchronizationManager rather than a literal, so the expected text follows whatever clock
   * offset is in effect.
   */
  private static String detail(String tabs, int round, SimpleNetHost hop) {
    String in = tabs + "\t";
    return tabs + "<Detail>\n"
        + in + "<round>" + round + "</round>\n"
        + in + "<sequence>" + hop.getSequence() + "</sequence>\n"
        + in + "<hopAddress>" + hop.getHopAddress() + "</hopAddress>\n"
        + in + "<hopAddressStr>" + hop.getHopAddressStr() + "</hopAddressStr>\n"
        + in + "<returnTTL>" + hop.packetReturnTTL + "</returnTTL>\n"
        + in + "<packetSendTime>"
        + TimeSynchronizationManager.getOffsettedNanoToMiliTime(hop.packetSendTimeNanos)
        + "</packetSendTime>\n"
        + in + "<packetSendTimeNanos>" + hop.packetSendTimeNanos + "</packetSendTimeNanos>\n"
        + tabs + "</Detail>\n";
  }

  @Test
  public void onlyValidHopsAppearWithRoundAndCallersIndentation() {
    SimpleNetHost[] slots = emptySlots();
    // The expected rounds 0, 2 and 3 equal each slot index divided by 50 (3/50, 120/50, 199/50),
    // and each sequence equals the index modulo 50 (3, 20, 49).
    slots[3] = new SimpleNetHost(3, 0x0A000001L, 61, 1000000000L);
    slots[120] = new SimpleNetHost(20, 0xC0000205L, 240, 2000000000L);
    slots[199] = new SimpleNetHost(49, 0x7F000001L, 64, 3000000000L);

    String expected = detail("\t\t", 0, slots[3]) + detail("\t\t", 2, slots[120])
        + detail("\t\t", 3, slots[199]);
    assertEquals(expected, TreerouteResultsFormatter.toXML(slots, "\t\t"));
  }

  @Test
  public void noValidHopGivesEmptyString() {
    // Default hosts count as invalid, so an all-default array yields no text at all, not even a
    // wrapper element.
    assertEquals("", TreerouteResultsFormatter.toXML(emptySlots(), "\t"));
  }
}
