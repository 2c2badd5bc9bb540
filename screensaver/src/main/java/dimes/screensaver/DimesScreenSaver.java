/*
 * Shows network traces as a live graph. The constructor builds a GraphDisplay over a screen-sized
 * graphical context and starts it. It also starts a thread of random visual effects and a client
 * thread that feeds this object messages. Each message goes to publish, which parses it as XML
 * and, by root element, either updates per-address country, ISP and AS data or turns traceroute
 * hops into InetAddress values for addTrace. addTrace draws edges between consecutive hops under
 * the object's lock, so the client and a random trace maker can both call it. The Configuration is
 * handed to the effects thread, which changes its node.label entry, and to each random trace
 * maker.
 */
package dimes.screensaver;

import NetGraph.graph.GraphDisplay;
import NetGraph.graph.components.discovery.ComponentDiscoveryDetails;
import NetGraph.utils.Configuration;
import NetGraph.utils.OverFlowException;

import java.awt.Graphics;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jdesktop.jdic.screensaver.SimpleScreensaver;
import org.xml.sax.SAXException;

public class DimesScreenSaver extends SimpleScreensaver {

	/**
	 * Owns the graph; painting, traces and per-address info updates all go through it.
	 */
	private GraphDisplay display;
	
	/**
	 * Most recent random trace maker; replaced on every startRandomThread call and null until the
	 * first.
	 */
	private dimes.screensaver.util.RandomGraphTraceMaker thread;

	private Configuration config;

	public DimesScreenSaver()  {
		dimes.screensaver.util.ScreenSaverGrpahicalContext context = new dimes.screensaver.util.ScreenSaverGrpahicalContext();
		display = new GraphDisplay(context, null, false);
		config = new Configuration();
		// Starts in label mode 3, one of the three modes (3, 4, 5) the effects thread later picks
		// among.
		config.put("node.label",3);
		display.travel();
		display.start();
		dimes.screensaver.util.RandomGraphEffectsThread effectsThread = new dimes.screensaver.util.RandomGraphEffectsThread(display, config);
		effectsThread.start();
		// The client runs on its own thread and calls publish for each message, or starts random
		// traces when no server answers.
		dimes.screensaver.util.DisplayClient client = new dimes.screensaver.util.DisplayClient(this);
		client.start();
	}

	public void paint(Graphics g) {
		display.paint(g);
	}
	

	/**
	 * Synchronized, so traces from the client and from a random thread never interleave their
	 * edges. Edges join consecutive hops, which must be InetAddress values. When the local host is
	 * excluded, the first hop becomes the start, and empty hops add nothing. On an overflow
	 * the loop keeps going, the graph is soft-cleared at the end, and the last exception is
	 * rethrown.
	 */
	public synchronized void addTrace(java.util.Vector hops, String expName,String scriptName,String protocol,String priority, boolean includeLocalHost)
	throws OverFlowException
	{
		java.net.InetAddress oldIP = null, newIP = null;
		OverFlowException ex = null;
		// Index of the first hop that ends an edge: 0 when the local host is the source, 1 when
		// hop 0 is.
		int startConutFrom = 0;
		
		if(includeLocalHost)
		{
			try {
				oldIP = InetAddress.getLocalHost();
			} catch (UnknownHostException e1) {
				// If the loopback lookup also fails, oldIP stays null and the first edge is added
				// with a null source.
				try {
					oldIP = InetAddress.getByName("127.0.0.1");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		}
		else if(!hops.isEmpty())
		{
			startConutFrom=1;
			oldIP =(InetAddress) hops.get(0);
		}
		boolean headingAnOverFlow=false;
		// Example: excluding the local host with hops [A,B,C] gives edges A-B and B-C; including
		// it gives local-A, A-B and B-C.
		for (int i = startConutFrom; i < hops.size(); i++) {
			newIP =(InetAddress) hops.get(i);
			try {
				ComponentDiscoveryDetails details = new ComponentDiscoveryDetails(scriptName,expName,"Traceroute",protocol,priority);
				display.addEdge(oldIP,newIP,55,details);
			} catch (OverFlowException e2) {
				// Clears at once only when the reported closeness is below the hops still to add;
				// with 10 hops at i=4, 6 remain, so closeness 3 clears now while 6 or more waits
				// for the clear after the loop.
				if(e2.getOverflowClossness()< (hops.size()-i))
				{
					display.softClear();
				}
				headingAnOverFlow=true;
				ex =e2;
				
			}
			// Advanced even after a failed edge, so the next edge starts from this hop and the
			// chain stays unbroken.
			oldIP = newIP;
			// short pause between hops
			try {
				// The lock is held across these pauses, so a trace of n hops keeps other callers
				// waiting for about n tenths of a second.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// keeps the interrupt, so the caller's thread can still see that it was asked to stop
				Thread.currentThread().interrupt();
			}
		
		}
		if(headingAnOverFlow)
		{
			display.softClear();
		}
		if(ex!= null)
		{
			throw ex;
		
		}
	
	}

	/**
	 * Each child of the root carries address, ASNumber, Country and ISP attributes, which are
	 * printed and passed to updateIPInfo.
	 */
	private void publishASInfo(Document ipsDoc) {
		List ipsList = ipsDoc.getRootElement().elements();
		for (Iterator j = ipsList.iterator();j.hasNext();) {
			Element elem = (Element) j.next();
			System.out.println(elem.attributeValue("address"));
			System.out.println(elem.attributeValue("ASNumber"));
			System.out.println(elem.attributeValue("Country"));
			System.out.println(elem.attributeValue("ISP"));
			int asNumber = -1;
			// A missing or non-numeric ASNumber makes parseInt throw, leaving -1.
			try {
				asNumber = Integer.parseInt(elem.attributeValue("ASNumber"));
			} catch (Exception numberFormatEx) {
				asNumber = -1;
			}
			display.updateIPInfo(elem.attributeValue("address"), elem.attributeValue("Country"),elem.attributeValue("ISP"), asNumber);
		}
	}

	/**
	 * Only a TRACEROUTE command, in any case, is handled: the first pass builds the hop list and
	 * draws the trace, the second copies each detail's country and ISP onto its address string
	 * with AS number 0.
	 */
	private void publishResults(Element operationResult,boolean includeLocalHost) {
		String command = operationResult.elementTextTrim("CommandType");
		System.out.println("command is:" + command);
		if (command.compareToIgnoreCase("TRACEROUTE") == 0) {

			Vector IPs = new Vector();
			Element detailsRoot = operationResult.element("RawDetails");
			List details = detailsRoot.elements();
	
			for (int index = 0; index < details.size(); index++) {
				try {
					String addr = ((Element) details.get(index)).elementText("hopAddress");
					String anIP= ((Element) details.get(index)).elementText("hopAddressStr");
					// Drops loopback hops, hops recorded as the text null and hops with address 0;
					// a missing address field throws, and the catch drops that hop too.
					if(anIP.equals("null") || anIP.equals("127.0.0.1")|| addr.trim().equalsIgnoreCase("0"))
					{
						continue;
					}
					String name= ((Element) details.get(index)).elementText("hopNameStr");
					// The host name, not the address string, is resolved, so a name that does not
					// resolve drops the hop through the catch.
					InetAddress address = InetAddress.getByName(name);
					IPs.add(address);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			IPs.trimToSize();
			try {
				// Overflow can be ignored here because addTrace has already soft-cleared the graph
				// before rethrowing.
				addTrace(IPs,operationResult.elementText("ExID"),operationResult.elementText("ScriptID"),operationResult.elementText("Protocol"),operationResult.elementText("Priority"), includeLocalHost);
			} catch (OverFlowException e) {
				
			}
			// This pass also covers hops skipped above, so loopback or unresolved entries still
			// get country and ISP when both are present.
			for (int index = 0; index < details.size(); index++) {
				String anIP= ((Element) details.get(index)).elementText("hopAddressStr");
				String country= ((Element) details.get(index)).elementText("country");
				String ISPName= ((Element) details.get(index)).elementText("ISPName");
				System.out.println("country="+ country);
				System.out.println("ISPName="+ ISPName);
				if(country!= null && ISPName != null)
				{
					display.updateIPInfo(anIP, country, ISPName,0);
					System.out.println("updated "+anIP+" with "+country+ "/"+ISPName);

				}
			}
			
		}
	}

	public void publish(String msg) {
		System.out.println("Publisihng :"+msg);
		Document resultsDoc = null;
		SAXReader reader = new SAXReader();
		try {
			// Rejects any DOCTYPE, so parsing a message never loads a DTD or external entities.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// parser does not support the feature; keep its defaults
		}
		try {
			resultsDoc = reader.read(new StringReader(msg));
		} catch (DocumentException ex) {
			System.err.println("error parsing "+msg);
			ex.printStackTrace();
			return;
		}
		Element rootElem = resultsDoc.getRootElement();
		if (rootElem.getName().equals("answer-for-IP-request")) {
			publishASInfo(resultsDoc);
		}
		else if (rootElem.getName().equals("Results"))
		{
			// Each OperationResult inside Results is drawn without the local host, so its own
			// first hop becomes the start.
			List operationResults = rootElem.elements("OperationResult");
			for (Iterator i = operationResults.iterator(); i.hasNext();) {
				Element operationElement = (Element) i.next();
				publishResults(operationElement,false);
			}
		}
		else  // One operation result only
		{
			// A bare OperationResult root, as the random graph trace maker sends, starts its trace
			// at the local host.
			publishResults(rootElem,true);
		}
		
	}

		public void startRandomThread()
		{
			// Each call makes and starts a new maker and keeps only that one, so stopRandomThread
			// reaches only the most recent.
			thread = new dimes.screensaver.util.RandomGraphTraceMaker(this, config);
			thread.start();
		}

		public void stopRandomThread()
		{
			thread.cancel();
		}

	 

}
