package NetGraph.graph;

import NetGraph.graph.components.discovery.ComponentDiscoveryDetails;
import NetGraph.utils.Configuration;
import NetGraph.utils.OverFlowException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the graph display library's traceroute graph, not a rebuilt renderer. It keeps the
 * nodes (addresses, with the country, ISP and AS number given for them) and the edges between
 * them, and draws them plainly: nodes on a circle ordered by the relaxing mode, coloured by the
 * colour mode and labelled by the label mode, with a line for each edge.
 */
public class GraphDisplay {

	/** Most nodes the graph holds. */
	public static final int MAX_NODES = 80;

	/** addEdge throws an OverFlowException once fewer nodes than this still fit. */
	public static final int NEAR_FULL = 16;

	static final int RELAX_DEFAULT = 0;
	static final int RELAX_COUNTRY = 1;
	static final int RELAX_ISP = 2;

	static final int LABEL_COUNTRY = 4;
	static final int LABEL_ISP = 5;

	private GraphicContext context;

	/** Addresses of the nodes, in the order they came. */
	private Vector nodes = new Vector();

	/** Address to {country, ISP, AS number}; kept over a soft clear. */
	private Hashtable info = new Hashtable();

	/** Each edge is {from address, to address, ComponentDiscoveryDetails}. */
	private Vector edges = new Vector();

	private int relaxing = RELAX_DEFAULT;
	private int colorDisplay = 0;
	private int labelMode = 3;
	private boolean travelling = false;
	private boolean hidden = false;
	private String center = null;
	private double angle = 0;

	/**
	 * A display that is not interactive drops its context's mouse listeners. The label mode
	 * starts as the configuration's <code>node.label</code> when one is given.
	 */
	public GraphDisplay(GraphicContext aContext, Configuration aConfig, boolean interactive) {
		context = aContext;
		if (aConfig != null) {
			labelMode = aConfig.getInt("node.label", labelMode);
		}
		if (!interactive) {
			context.removeMouseListeners();
		}
	}

	/**
	 * Adds both ends as nodes (a null end is left out) and the edge between them. The length is
	 * for a relaxing layout, which this plain one has not. Throws with the room left once the
	 * graph is near full; a node that does not fit at all is not added.
	 */
	public synchronized void addEdge(InetAddress from, InetAddress to, int length,
			ComponentDiscoveryDetails details) throws OverFlowException {
		String a = from == null ? null : from.getHostAddress();
		String b = to.getHostAddress();
		boolean fits = a == null || addNode(a);
		if (addNode(b) && a != null && fits && !a.equals(b) && !hasEdge(a, b)) {
			edges.add(new Object[] { a, b, details });
		}
		int room = MAX_NODES - nodes.size();
		if (room < NEAR_FULL) {
			throw new OverFlowException(room);
		}
	}

	private boolean addNode(String address) {
		if (nodes.contains(address)) {
			return true;
		}
		if (nodes.size() >= MAX_NODES) {
			return false;
		}
		nodes.add(address);
		return true;
	}

	public synchronized boolean hasEdge(String from, String to) {
		for (int i = 0; i < edges.size(); i++) {
			Object[] edge = (Object[]) edges.get(i);
			if (edge[0].equals(from) && edge[1].equals(to)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops all nodes and edges; what is known of each address stays.
	 */
	public synchronized void softClear() {
		nodes.clear();
		edges.clear();
	}

	public synchronized void updateIPInfo(String address, String country, String ISP, int ASNumber) {
		info.put(address, new String[] { country, ISP, String.valueOf(ASNumber) });
	}

	/**
	 * The label of a node in a label mode: 4 its country, 5 its ISP (and AS number when known),
	 * else its address; the address too while nothing is known of it. Null when no such node.
	 */
	public synchronized String getLabel(String address, int mode) {
		if (!nodes.contains(address)) {
			return null;
		}
		String[] known = (String[]) info.get(address);
		if (known == null) {
			return address;
		}
		if (mode == LABEL_COUNTRY) {
			return known[0];
		}
		if (mode == LABEL_ISP) {
			return Integer.parseInt(known[2]) > 0 ? known[1] + " (AS" + known[2] + ")" : known[1];
		}
		return address;
	}

	public synchronized void startRelaxingByDefault() {
		relaxing = RELAX_DEFAULT;
	}

	public synchronized void startRelaxingByCountry() {
		relaxing = RELAX_COUNTRY;
	}

	public synchronized void startRelaxingByISP() {
		relaxing = RELAX_ISP;
	}

	/**
	 * 1 colours the nodes by country, 2 by ISP, anything else all alike.
	 */
	public synchronized void setColorDisplay(int mode) {
		colorDisplay = mode;
	}

	public synchronized void ChangeLabel(int mode) {
		labelMode = mode;
	}

	/**
	 * Makes the drawing turn slowly once started.
	 */
	public synchronized void travel() {
		travelling = true;
	}

	/**
	 * Starts a daemon thread that asks the context for a repaint ten times a second.
	 */
	public void start() {
		Thread animator = new Thread("GraphDisplay") {
			public void run() {
				for (;;) {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (GraphDisplay.this) {
						if (travelling && !hidden) {
							angle += 0.01;
						}
					}
					context.repaint();
				}
			}
		};
		animator.setDaemon(true);
		animator.start();
	}

	/**
	 * A hidden display draws only its background.
	 */
	public synchronized void setHidden(boolean isHidden) {
		hidden = isHidden;
	}

	/**
	 * Draws the local host's node in the middle from now on.
	 */
	public synchronized void centerLocalhost() {
		try {
			center = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			center = "127.0.0.1";
		}
	}

	public void repaint() {
		context.repaint();
	}

	/**
	 * Fills the clip (the context's size when there is none) and draws the graph in it.
	 */
	public synchronized void paint(Graphics g) {
		Rectangle clip = g.getClipBounds();
		Dimension size = clip != null ? clip.getSize() : context.getSize();
		g.setColor(context.getBackground());
		g.fillRect(0, 0, size.width, size.height);
		if (hidden || nodes.isEmpty()) {
			return;
		}
		Vector order = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			String address = (String) nodes.get(i);
			int at = order.size();
			while (at > 0 && key(address, relaxing).compareTo(key((String) order.get(at - 1), relaxing)) < 0) {
				at--;
			}
			order.add(at, address);
		}
		int cx = size.width / 2;
		int cy = size.height / 2;
		int radius = Math.max(10, Math.min(cx, cy) - 40);
		int onCircle = order.contains(center) ? order.size() - 1 : order.size();
		Hashtable places = new Hashtable();
		int k = 0;
		for (int i = 0; i < order.size(); i++) {
			String address = (String) order.get(i);
			if (address.equals(center)) {
				places.put(address, new Point(cx, cy));
			} else {
				double a = angle + 2 * Math.PI * k++ / onCircle;
				places.put(address, new Point(cx + (int) (radius * Math.cos(a)), cy + (int) (radius * Math.sin(a))));
			}
		}
		g.setColor(Color.darkGray);
		for (int i = 0; i < edges.size(); i++) {
			Object[] edge = (Object[]) edges.get(i);
			Point p = (Point) places.get(edge[0]);
			Point q = (Point) places.get(edge[1]);
			g.drawLine(p.x, p.y, q.x, q.y);
		}
		g.setFont(context.getFont());
		for (int i = 0; i < order.size(); i++) {
			String address = (String) order.get(i);
			Point p = (Point) places.get(address);
			g.setColor(colorDisplay == 1 || colorDisplay == 2
					? Color.getHSBColor((key(address, colorDisplay).hashCode() & 0xff) / 255f, 0.7f, 0.9f)
					: Color.orange);
			g.fillOval(p.x - 5, p.y - 5, 10, 10);
			g.setColor(Color.black);
			g.drawOval(p.x - 5, p.y - 5, 10, 10);
			String label = getLabel(address, labelMode);
			if (label != null) {
				g.drawString(label, p.x + 7, p.y - 3);
			}
		}
	}

	/**
	 * What a node is ordered or coloured by: 1 its country, 2 its ISP, else nothing.
	 */
	private String key(String address, int by) {
		String[] known = (String[]) info.get(address);
		if (by == 0 || known == null) {
			return "";
		}
		return String.valueOf(known[by - 1]);
	}
}
