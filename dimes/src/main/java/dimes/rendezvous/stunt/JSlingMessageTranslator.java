/*
 * Converts JSling signaling messages, their acknowledgements and errors, receive requests and
 * socket addresses to hand-built XML text, and parses that text back into objects. The overloaded
 * transform methods write one root element per kind of object, and the private toXML and toXml
 * helpers render nested fields, writing the literal text null for absent values. invert parses the
 * text with dom4j, picks a builder by root element name and rebuilds the object through the
 * fromXML helpers, which read the text null back as null. The two directions must stay in step:
 * every element name and enum spelling written on one side is matched exactly on the other.
 */
package dimes.rendezvous.stunt;

import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;

import net.nutss.SignalingMessage;
import net.nutss.signaling.JSlingAckMessage;
import net.nutss.signaling.JSlingErrorMessage;
import net.nutss.signaling.JSlingMessage;
import net.nutss.signaling.JSlingMessage.Response;
import net.nutss.signaling.JSlingMessage.Type;
import net.nutss.signaling.ReceiveMessage;
import net.nutss.stunt.STUNTMessage;
import net.nutss.stunt.STUNTMessage.Stage;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Holds no state; every method is static, so it can be called from any thread without setup.
 */
public class JSlingMessageTranslator {

	

	/**
	 * A null message becomes the root element null, which invert turns back into null. Any other
	 * argument is cast to JSlingMessage, so a different SignalingMessage subtype fails with
	 * ClassCastException, not MessageTranslationException.
	 */
	public static String transform(SignalingMessage jslingMessage) throws MessageTranslationException{
		if (jslingMessage == null){
			return "<null/>" ;
		}
		JSlingMessage message = (JSlingMessage) jslingMessage;
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingMessage>\n");
		buffer.append("\t<Type>");
		buffer.append(toXML(message.type));
		buffer.append("</Type>\n");
		buffer.append("\t<Response>");
		buffer.append(toXML(message.response));
		buffer.append("</Response>\n");
		buffer.append("\t<Source>");
		buffer.append(toXML(message.source));
		buffer.append("</Source>\n");
		buffer.append("\t<Dest>"); 
		buffer.append(toXML(message.destination));
		buffer.append("</Dest>\n");
		buffer.append("\t<id>");
		// The id is written as decimal text and read back with Integer.parseInt in
		// jslingMessagefromXML.
		buffer.append(message.id);
		buffer.append("</id>\n");
		buffer.append("\t<Payload>\n");
		buffer.append(toXML(message.payload));
		buffer.append("\t</Payload>\n");
		buffer.append("</JSlingMessage>\n");		
		return buffer.toString();
	}

	/**
	 * Only the path of localAddress is written, so receiveMessagefromXML rebuilds a URI without
	 * scheme or host.
	 */
	public static String transform(ReceiveMessage message){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<ReceiveMessage>\n");
		buffer.append(new  StringBuffer("\t<uri>").append(message.localAddress.getPath()).append("</uri>\n").toString());
		buffer.append("</ReceiveMessage>\n");
		return buffer.toString();
	}
	
	/**
	 * The acknowledgement carries no fields; invert recreates it with the no-argument constructor.
	 */
	public static String transform(JSlingAckMessage message){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingAckMessage>\n");
		buffer.append("</JSlingAckMessage>\n");
		return buffer.toString();
	}
	public static String transform(JSlingErrorMessage message){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<JSlingErrorMessage>\n");
		buffer.append("\t<cause>");
		// A null cause is appended as the text null and read back as that text, not as a null
		// reference.
		buffer.append(message.cause);
		buffer.append("</cause>\n");
		buffer.append("</JSlingErrorMessage>\n");
		return buffer.toString();
	}
	/**
	 * A null address leaves the text null inside the root and no SocketAddress child, so
	 * receiveInetSocketAddressFromXML returns null.
	 */
	public static String transform(InetSocketAddress message){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<InetSocketAddress>\n");
		buffer.append(toXml(message));
		buffer.append("</InetSocketAddress>\n");
		return buffer.toString();	
	}
	/**
	 * ReceiveMessage is tested before SignalingMessage so that, should it also be one, it still
	 * gets its own form; a null argument matches no test and throws.
	 */
	public static String transform(Object obj) throws MessageTranslationException{
		if (obj instanceof ReceiveMessage){
			return transform((ReceiveMessage) obj);
		}
		if (obj instanceof SignalingMessage) {
			return transform((SignalingMessage)obj);
		}
		if (obj instanceof JSlingAckMessage) {
			return transform((JSlingAckMessage)obj);
		}
		if (obj instanceof JSlingErrorMessage) {
			return transform((JSlingErrorMessage)obj);
		}
		if (obj instanceof InetSocketAddress) {
			return transform((InetSocketAddress)obj);
		}
		
		throw new MessageTranslationException("Unknown object type.");
	}
	private static String toXml(InetSocketAddress pred) {
		if (pred == null){
			return "null";
		}
		// getHostAddress writes a numeric address, so reading it back needs no name lookup.
		return new StringBuffer("\t\t\t\t<SocketAddress>\n\t\t\t\t<ip>").append(pred.getAddress().getHostAddress()).append("</ip>\n").
		append("\t\t\t\t<port>").append(pred.getPort()).append("</port>\n").
		append("\t\t\t\t</SocketAddress>\n").toString();
	}
	
	/**
	 * returns the XML representation for the Stage.
	 * For example STUNT_ACCEPT;
	 */
	private static String toXml(STUNTMessage.Stage stage) {
		if (stage == null){
			return "null";
		}
		// Codes outside the six listed, such as 0 or 7, are written as null and stageFromXML reads
		// them back as null.
		switch(stage.getEnumeration()){
		case 2:
			return "STUNT_ACCEPT";
		case 1:
			return "STUNT_INVITE";
		case 3:
			return "STUNT_ESTABLISHED";
		case 6:
			return "STUNT_SWAP";
		case 5:
			return "STUNT_ABORT";
		case 4:
			return  "STUNT_CALLBACK";
		}
		return "null";
	}

	private static String toXML(URI uri) {
		if (uri == null){
			return "null";
		}
		// Scheme, host, port and query are dropped; only the path survives a round trip.
		return uri.getPath();
		
	}
	private static String toXML(JSlingMessage.Response response){
		if ( response == null){
			return "null";
		}
		// Only codes 1 and 2 have names; any other code is written as null and read back as null.
		switch (response.getEnumeration()){
		case 1 :
			return "JSLING_ERROR";
			
		case 2:
			return "JSLING_SUCCESS";
		}
		return "null";
	}
	

	private static String toXML(JSlingMessage.Type type) {
		
		if (type == null){
			return "null";
		}
		// Codes 1 to 3 map to the names that typeFromXML accepts; others become null.
		switch(type.getEnumeration()){
		case 3: return "JSLING_FORWARD";
		case 1: return "JSLING_REGISTER";
		case 2: return "JSLING_ROUTE";
		}
		return "null";
		
	}
	public static Object invert(String xmlJSlingMessage) throws MessageTranslationException {
		return invert(new  StringReader(xmlJSlingMessage));
	}
	/**
	 * Errors from parsing and from the builders, such as a bad URI or a non-numeric id or port,
	 * are printed and rethrown carrying only their message.
	 */
	public static Object invert(Reader reader) throws MessageTranslationException{
		
		Document doc = null;
		try {
			SAXReader saxReader = new SAXReader();
			// messages never need external entities
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc =  saxReader.read(reader);
			Element rootElement = doc.getRootElement();
			// Matches the form written by transform for a null message.
			if ("null".equals(rootElement.getName())){
				return null;
			}
			if ("JSlingMessage".equals(rootElement.getName())){
				return jslingMessagefromXML(rootElement);
			}
			if ("ReceiveMessage".equals(rootElement.getName())){
				return receiveMessagefromXML(rootElement);
			}
			if ("JSlingAckMessage".equals(rootElement.getName())){
				return new JSlingAckMessage();
			}
			if ("JSlingErrorMessage".equals(rootElement.getName())){
				return receiveJSlingErrorMessagefromXML(rootElement);
			}
			if ("InetSocketAddress".equals(rootElement.getName())){
				return receiveInetSocketAddressFromXML(rootElement);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MessageTranslationException(e.getMessage());
		}
		// Reached only for a well-formed document whose root name matches none of the checks, so
		// the error text includes that document.
		throw new MessageTranslationException(new StringBuffer("Couldn't parse Message String :\n ").append(doc == null ? "" : doc.asXML()).toString());
	}

	private static Object receiveInetSocketAddressFromXML(
			Element rootElement) {
		return InetSocketAddressFromXML(rootElement.element("SocketAddress"));
	}

	private static JSlingErrorMessage receiveJSlingErrorMessagefromXML(
			Element rootElement) {
		String cause = rootElement.elementText("cause");
		JSlingErrorMessage errorMessage = new JSlingErrorMessage(cause);
		return errorMessage;
	}

	private static ReceiveMessage receiveMessagefromXML(
			Element rootElement) throws URISyntaxException {
		// The text null is first parsed as a relative URI and then discarded.
		URI uri = new URI(rootElement.elementText("uri"));
		if (rootElement.elementText("uri").equals("null")){
			uri = null;
		}
		ReceiveMessage result = new ReceiveMessage(uri);
		return result;
	}

	private static SignalingMessage jslingMessagefromXML(
			Element rootElement) throws URISyntaxException {
		// getText returns only the element's direct text, so this matches a message element
		// holding just null, not one with child elements.
		if ("null".equals(rootElement.getText())){
			return null;
		}
		// Only the URI path is written, so the scheme, host and query are lost on a round trip.
		// The text "null" reads back as null.
		URI source = "null".equals(rootElement.elementText("Source")) ? null : new URI(rootElement.elementText("Source"));
		URI dest = "null".equals(rootElement.elementText("Dest")) ? null : new URI(rootElement.elementText("Dest"));
		// If the Payload element is missing, payloadFromXML gets null and the resulting exception
		// reaches the caller of invert as MessageTranslationException.
		Object payload = payloadFromXML(rootElement.element("Payload"));
		JSlingMessage result = new JSlingMessage(source,dest,payload);
		result.type = typeFromXML(rootElement.elementText("Type"));
		result.response = responseFromXML(rootElement.elementText("Response"));
		// A missing id element passes null to parseInt, which throws NumberFormatException.
		result.id = Integer.parseInt(rootElement.elementText("id"));
		return result;
	}

	/**
	 * Unknown names give null, just like the text null.
	 */
	private static Response responseFromXML(String string) {
		if ("null".equals(string)){
			return null;
		}
		if ("JSLING_ERROR".equals(string)){
			return Response.JSLING_ERROR;
		}
		if ("JSLING_SUCCESS".equals(string)){
			return Response.JSLING_SUCCESS;
		}
		return null;
	}

	private static Type typeFromXML(String string) {
		if ("null".equals(string)){
			return null;
		}
		if ("JSLING_FORWARD".equals(string)){
			return Type.JSLING_FORWARD;
		}
		if ("JSLING_REGISTER".equals(string)){
			return Type.JSLING_REGISTER;
		}
		if ("JSLING_ROUTE".equals(string)){
			return Type.JSLING_ROUTE;
		}
		return null;
	}

	/**
	 * Accepts exactly the six names produced by toXml for a Stage.
	 */
	private static Stage stageFromXML(String string) {
		if ("null".equals(string)){
			return null;
		}
		if ("STUNT_ABORT".equals(string)){
			return Stage.STUNT_ABORT;
		}
		if ("STUNT_ACCEPT".equals(string)){
			return Stage.STUNT_ACCEPT;
		}
		if ("STUNT_CALLBACK".equals(string)){
			return Stage.STUNT_CALLBACK;
		}
		if ("STUNT_ESTABLISHED".equals(string)){
			return Stage.STUNT_ESTABLISHED;
		}
		if ("STUNT_INVITE".equals(string)){
			return Stage.STUNT_INVITE;
		}
		if ("STUNT_SWAP".equals(string)){
			return Stage.STUNT_SWAP;
		}
		return null;	
	}

	private static String toXML(Object payload) throws MessageTranslationException{
		if ( payload == null){
			return "null";
		}
		// Only the first two entries are written, and each must be an InetSocketAddress; an array
		// with fewer than two entries throws ArrayIndexOutOfBoundsException here.
		if (payload instanceof SocketAddress[]){
			SocketAddress[] responders = (SocketAddress[]) payload;
			String xmlPayload = "";
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t<SocketAddressArray>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t<SocketAddress1>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t\t<ip>").append(((InetSocketAddress) responders[0]).getAddress().getHostAddress()).append("</ip>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t\t<port>").append(((InetSocketAddress) responders[0]).getPort()).append("</port>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t</SocketAddress1>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t<SocketAddress2>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t\t<ip>").append(((InetSocketAddress) responders[1]).getAddress().getHostAddress()).append("</ip>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t\t<port>").append(((InetSocketAddress) responders[1]).getPort()).append("</port>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t</SocketAddress2>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t</SocketAddressArray>\n").toString();
			return xmlPayload;
		}
		if (payload instanceof STUNTMessage){
			STUNTMessage stuntMessage = (STUNTMessage) payload;
			String xmlPayload = "";
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t<STUNTMessage>\n").toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t\t<Stage>").append(toXml(stuntMessage.stage)).append("</Stage>\n").toString();
			// A null pred is written as the text null with no SocketAddress element, which
			// InetSocketAddressFromXML reads as null.
			xmlPayload = new StringBuffer(xmlPayload).append(toXml((InetSocketAddress) stuntMessage.pred)).toString();
			xmlPayload = new StringBuffer(xmlPayload).append("\t\t</STUNTMessage>\n").toString();
			return xmlPayload;
		}
		// Payloads that are neither an address array nor a STUNTMessage cannot be serialized.
		throw new MessageTranslationException(new StringBuffer("Couldn't parse payload :").append(payload).toString());
	}
	
	/**
	 * A payload with neither known child element yields null.
	 */
	private static Object payloadFromXML(Element payloadElement) {
		if ("null".equals(payloadElement.getText())){
			return null;
		}
		if (payloadElement.element("SocketAddressArray") != null){
			Element socket1 = payloadElement.element("SocketAddressArray").element("SocketAddress1");
			InetSocketAddress address1 = InetSocketAddressFromXML(socket1);
			Element socket2 = payloadElement.element("SocketAddressArray").element("SocketAddress2");
			InetSocketAddress address2 = InetSocketAddressFromXML(socket2);
			// Rebuilt as an InetSocketAddress array, which is still a SocketAddress array, so
			// toXML can write it again.
			InetSocketAddress[] responders = new InetSocketAddress[2];
			responders[0] = address1;
			responders[1] = address2;
			return responders;
		}
		if (payloadElement.element("STUNTMessage") != null) {
			// Only stage and pred are restored; any other field keeps the value set by the
			// no-argument constructor.
			STUNTMessage result = new STUNTMessage();
			result.stage = stageFromXML(payloadElement.element("STUNTMessage").elementText("Stage"));
			result.pred = InetSocketAddressFromXML(payloadElement.element("STUNTMessage").element("SocketAddress"));
			return result;
		}
		return null;
		
	}

	private static InetSocketAddress InetSocketAddressFromXML(
			Element socketElement) {
		// A missing element is treated the same as one holding the text null.
		if (socketElement == null || "null".equals(socketElement.getText()))	{
			return null;
		}
		// The InetSocketAddress constructor rejects ports outside 0 to 65535 with
		// IllegalArgumentException, and a missing port element makes parseInt throw.
		return new InetSocketAddress( socketElement.elementText("ip"), Integer.parseInt(socketElement.elementText("port")));
		
	}
	
}
