package NetGraph.graph.components.discovery;

/**
 * Stand-in for the graph display library's record of how an edge was discovered: the script,
 * experiment, operation, protocol and priority of the measurement.
 */
public class ComponentDiscoveryDetails {

	private String script;
	private String experiment;
	private String operation;
	private String protocol;
	private String priority;

	public ComponentDiscoveryDetails(String aScript, String anExperiment, String anOperation,
			String aProtocol, String aPriority) {
		script = aScript;
		experiment = anExperiment;
		operation = anOperation;
		protocol = aProtocol;
		priority = aPriority;
	}

	public String toString() {
		return operation + " " + protocol + " " + script + "/" + experiment + " " + priority;
	}
}
