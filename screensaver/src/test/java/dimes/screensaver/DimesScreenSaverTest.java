/*
 * Tests DimesScreenSaver by feeding it traceroute results through publish and addTrace, then
 * reading the graph straight from its display. Each test uses a QuietScreenSaver, so only the fed
 * data is drawn. The operation method writes results as OperationResult XML. The checks use
 * hasEdge and getLabel, where label mode 4 is country and 5 is ISP.
 */
package dimes.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import NetGraph.graph.GraphDisplay;
import NetGraph.graph.components.discovery.ComponentDiscoveryDetails;
import NetGraph.utils.OverFlowException;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

public class DimesScreenSaverTest {

	/** The screensaver without random traces, so only what a test feeds reaches the display. */
	static class QuietScreenSaver extends DimesScreenSaver {
		public void startRandomThread() {
		}
	}

	/**
	 * Reads the screensaver's field named display by reflection. setAccessible lets the read work
	 * whatever the field's access, and renaming the field makes getDeclaredField throw
	 * NoSuchFieldException.
	 */
	static GraphDisplay display(DimesScreenSaver screenSaver) throws Exception {
		Field field = DimesScreenSaver.class.getDeclaredField("display");
		field.setAccessible(true);
		return (GraphDisplay) field.get(screenSaver);
	}

	/** An OperationResult of a traceroute through the hops; hop i is in country Ci with ISP Ii. */
	static String operation(String[] hops) {
		StringBuffer xml = new StringBuffer("<OperationResult><ExID>E</ExID><ScriptID>S</ScriptID>"
				+ "<Priority>NORMAL</Priority><CommandType>TRACEROUTE</CommandType><Protocol>ICMP</Protocol><RawDetails>");
		for (int i = 0; i < hops.length; i++) {
			// A null hop gets address 0, while the string fields below get the text "null" from
			// concatenation.
			String address = hops[i] == null ? "0" : hops[i];
			// The sequence counts from 1, but country and ISP use the array index, so in {"a",
			// null, "b"} hop "b" is sequence 3 with country C2 and ISP I2.
			xml.append("<Detail><sequence>" + (i + 1) + "</sequence><hopAddressStr>" + hops[i]
					+ "</hopAddressStr><hopNameStr>" + hops[i] + "</hopNameStr><hopAddress>" + address
					+ "</hopAddress><country>C" + i + "</country><ISPName>I" + i + "</ISPName></Detail>");
		}
		return xml.append("</RawDetails></OperationResult>").toString();
	}

	@Test
	public void publishPutsHopsIntoTheDisplayAndUpdatesTheirInfo() throws Exception {
		DimesScreenSaver screenSaver = new QuietScreenSaver();
		GraphDisplay display = display(screenSaver);

		// Batched results start from their first hop; an unanswered hop ("null", address 0) is skipped.
		screenSaver.publish("<Results>" + operation(new String[] { "192.0.2.1", null, "192.0.2.2", "192.0.2.3" })
				+ operation(new String[] { "198.51.100.1", "198.51.100.2" }) + "</Results>");
		// The null hop between them is dropped, so its neighbours are joined directly.
		assertTrue(display.hasEdge("192.0.2.1", "192.0.2.2"));
		assertTrue(display.hasEdge("192.0.2.2", "192.0.2.3"));
		assertTrue(display.hasEdge("198.51.100.1", "198.51.100.2"));
		// No edge links the last hop of one batched result to the first hop of the next.
		assertFalse(display.hasEdge("192.0.2.3", "198.51.100.1"));
		String localHost = InetAddress.getLocalHost().getHostAddress();
		assertFalse(display.hasEdge(localHost, "192.0.2.1"));
		assertEquals("C2", display.getLabel("192.0.2.2", 4));

		// A bare result starts from the local host; its own 127.0.0.1 hop is skipped.
		screenSaver.publish(operation(new String[] { "127.0.0.1", "203.0.113.1", "203.0.113.2" }));
		// The local host is joined to the first hop after the skipped 127.0.0.1.
		assertTrue(display.hasEdge(localHost, "203.0.113.1"));
		assertTrue(display.hasEdge("203.0.113.1", "203.0.113.2"));
		assertEquals("I2", display.getLabel("203.0.113.2", 5));

		screenSaver.publish("<answer-for-IP-request><IP address=\"192.0.2.2\" ASNumber=\"65001\" Country=\"IL\""
				+ " ISP=\"NetOne\"/><IP address=\"192.0.2.3\" ASNumber=\"none\" Country=\"FR\" ISP=\"NetTwo\"/>"
				+ "</answer-for-IP-request>");
		assertEquals("IL", display.getLabel("192.0.2.2", 4));
		// getLabel appends an AS number above zero, giving "NetOne (AS65001)". For ASNumber "none"
		// the label is the ISP alone, so no positive AS number is stored.
		assertEquals("NetOne (AS65001)", display.getLabel("192.0.2.2", 5));
		assertEquals("NetTwo", display.getLabel("192.0.2.3", 5));
	}

	@Test
	public void aBatchedResultWithOnlySkippedHopsLeavesTheNextDrawn() throws Exception {
		DimesScreenSaver screenSaver = new QuietScreenSaver();
		screenSaver.publish("<Results>" + operation(new String[] { "127.0.0.1", null })
				+ operation(new String[] { "192.0.2.7", "192.0.2.8" }) + "</Results>");
		assertTrue(display(screenSaver).hasEdge("192.0.2.7", "192.0.2.8"));
	}

	@Test
	public void randomTraceMakersStopWhenCancelled() throws Exception {
		DimesScreenSaver screenSaver = new QuietScreenSaver();
		// The unqualified name resolves to this test's own package, so two different
		// RandomGraphTraceMaker classes are checked, each given a null second argument.
		Thread[] makers = { new dimes.screensaver.util.RandomGraphTraceMaker(screenSaver, null),
				new RandomGraphTraceMaker(screenSaver, null) };
		for (int i = 0; i < makers.length; i++) {
			makers[i].start();
		}
		Thread.sleep(500);
		((dimes.screensaver.util.RandomGraphTraceMaker) makers[0]).cancel();
		((RandomGraphTraceMaker) makers[1]).cancel();
		for (int i = 0; i < makers.length; i++) {
			// The bounded join turns a maker that ignores cancel into a failed assertion instead
			// of a hung test.
			makers[i].join(5000);
			assertFalse(makers[i].isAlive());
		}
	}

	@Test
	public void overflowSoftClearsTheGraphAndIsRethrownAfterTheLoop() throws Exception {
		DimesScreenSaver screenSaver = new QuietScreenSaver();
		GraphDisplay display = display(screenSaver);
		InetAddress hub = InetAddress.getByName("10.9.0.1");
		ComponentDiscoveryDetails details = new ComponentDiscoveryDetails("S", "E", "Traceroute", "ICMP", "NORMAL");
		// Fill the graph up to just short of near full.
		for (int i = 2; i < GraphDisplay.MAX_NODES - GraphDisplay.NEAR_FULL + 1; i++) {
			display.addEdge(hub, InetAddress.getByName("10.9.0." + i), 55, details);
		}
		Vector hops = new Vector();
		for (int i = 1; i <= 3; i++) {
			hops.add(InetAddress.getByName("10.8.0." + i));
		}
		try {
			// The first new hop makes 65 nodes, room 15, so the display throws, and the test
			// expects that exception to leave addTrace.
			screenSaver.addTrace(hops, "E", "S", "ICMP", "NORMAL", false);
			fail("overflow not rethrown");
		} catch (OverFlowException expected) {
		}
		// A null label means the hub is no longer a node, so the graph was soft cleared.
		assertNull(display.getLabel("10.9.0.1", 3));
		assertFalse(display.hasEdge("10.9.0.1", "10.9.0.2"));
		// The later hops of the trace are not drawn after the clear either.
		assertFalse(display.hasEdge("10.8.0.2", "10.8.0.3"));
	}
}
