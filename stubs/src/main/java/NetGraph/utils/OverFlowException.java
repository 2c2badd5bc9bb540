package NetGraph.utils;

/**
 * Stand-in for the graph display library's overflow signal: thrown by
 * <code>GraphDisplay.addEdge</code> when the graph is near full. The closeness is the number of
 * nodes that still fit.
 */
public class OverFlowException extends Exception {

	private int overflowClossness;

	public OverFlowException(int closeness) {
		super("graph near full, room for " + closeness + " nodes");
		overflowClossness = closeness;
	}

	public int getOverflowClossness() {
		return overflowClossness;
	}
}
