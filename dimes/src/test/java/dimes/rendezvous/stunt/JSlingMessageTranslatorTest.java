/*
 * Checks that JSlingMessageTranslator turns signalling objects into text and back without losing
 * fields. roundTrip runs transform and then invert, and each test compares what comes back with
 * what went in. Unknown input must raise MessageTranslationException in either direction.
 */
package dimes.rendezvous.stunt;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.URI;

import net.nutss.SignalingMessage;
import net.nutss.signaling.JSlingAckMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.JSlingMessage.Response;
import net.nutss.signaling.JSlingMessage.Type;
import net.nutss.signaling.ReceiveMessage;
import net.nutss.stunt.STUNTMessage;
import net.nutss.stunt.STUNTMessage.Stage;

import org.junit.Test;

public class JSlingMessageTranslatorTest {
	private static final InetSocketAddress ONE = new InetSocketAddress("127.0.0.1", 4321);
	private static final InetSocketAddress TWO = new InetSocketAddress("10.0.0.2", 80);

	private static Object roundTrip(Object message) throws MessageTranslationException {
		return JSlingMessageTranslator.invert(JSlingMessageTranslator.transform(message));
	}

	@Test
	public void jslingMessageKeepsItsFieldsAndBothPayloadKinds() throws Exception {
		Stage[] stages = {Stage.STUNT_INVITE, Stage.STUNT_ACCEPT, Stage.STUNT_ESTABLISHED,
				Stage.STUNT_CALLBACK, Stage.STUNT_ABORT, Stage.STUNT_SWAP};
		Type[] types = {Type.JSLING_REGISTER, Type.JSLING_ROUTE, Type.JSLING_FORWARD};
		Response[] responses = {Response.JSLING_ERROR, Response.JSLING_SUCCESS};
		// Each of the six stages is tried once, with types cycling by i % 3 and responses by i %
		// 2, so every type and response appears. For example, i = 4 gives JSLING_ROUTE,
		// JSLING_ERROR and id 74.
		for (int i = 0; i < stages.length; i++) {
			STUNTMessage stunt = new STUNTMessage();
			stunt.stage = stages[i];
			stunt.pred = ONE;
			JSlingMessage message = new JSlingMessage(new URI("100@peers.example"), new URI("101@peers.example"), stunt);
			message.type = types[i % 3];
			message.response = responses[i % 2];
			message.id = 70 + i;
			JSlingMessage back = (JSlingMessage) roundTrip(message);
			// assertSame holds only if the enum constants come back as the same instances.
			assertSame(types[i % 3], back.type);
			assertSame(responses[i % 2], back.response);
			assertEquals(70 + i, back.id);
			// These URIs have no scheme, so getPath returns the whole string.
			assertEquals("100@peers.example", back.source.getPath());
			assertEquals("101@peers.example", back.destination.getPath());
			assertSame(stages[i], ((STUNTMessage) back.payload).stage);
			assertEquals(ONE, ((STUNTMessage) back.payload).pred);
		}
		// The second payload kind is an address array. Type and response are left unset here, so
		// they must come back null rather than defaulted.
		JSlingMessage message = new JSlingMessage(new URI("a"), new URI("b"), new InetSocketAddress[] {ONE, TWO});
		JSlingMessage back = (JSlingMessage) roundTrip(message);
		assertNull(back.type);
		assertNull(back.response);
		assertArrayEquals(new InetSocketAddress[] {ONE, TWO}, (Object[]) back.payload);
	}

	@Test
	public void nullAckErrorAddressAndReceiveMessagesComeBack() throws Exception {
		// A null message is written as the empty element null and read back as null.
		assertEquals("<null/>", JSlingMessageTranslator.transform((SignalingMessage) null));
		assertNull(JSlingMessageTranslator.invert("<null/>"));
		assertTrue(roundTrip(new JSlingAckMessage()) instanceof JSlingAckMessage);
		assertEquals("Unknown destination", ((JSlingErrorMessage) roundTrip(new JSlingErrorMessage("Unknown destination"))).cause);
		assertEquals(TWO, roundTrip(TWO));
		assertEquals("101@peers.example", ((ReceiveMessage) roundTrip(new ReceiveMessage(new URI("101@peers.example")))).localAddress.getPath());
	}

	@Test
	public void unknownRootAndUnknownObjectThrow() {
		try {
			JSlingMessageTranslator.invert("<Other/>");
			fail("unknown root");
		} catch (MessageTranslationException e) {
			// The message must name the unknown root element.
			assertTrue(e.getMessage().contains("Other"));
		}
		try {
			// A StringBuffer is not a kind the translator knows, so transform must throw.
			JSlingMessageTranslator.transform(new StringBuffer("text"));
			fail("unknown object");
		} catch (MessageTranslationException e) {
			// expected
		}
	}
}
