package dimes.treeroute.util;

import dimes.measurements.results.SimpleNetHost;
import dimes.util.time.TimeSynchronizationManager;

/**
 * Class that gathers some useful methods for formatting the results
 * of Treeroute measurements.
 * 
 */
public class TreerouteResultsFormatter {

	public static final int MAX_TTL = 50;

	/**
	 * Results are stored round by round, with MAX_TTL slots per round.
	 */
	public static final int MAX_ROUNDS = 4;
	
	/**
	 * Creates the XML string for the measurement result
	 * @param resultsArray The array of results to be transformed 
	 * to XML
	 * @param intendation The intendation of the nodes description 
	 * in XML
	 * @return The string representation of measurement results 
	 * in XML-compliant formatting
	 */
	public static String toXML(
			SimpleNetHost[] resultsArray,
			String intendation){
		// Returned empty when no entry is valid.
		String resultStr = "";
		// The array needs at least MAX_ROUNDS * MAX_TTL (200) non-null entries. The slot index
		// divided by MAX_TTL gives the round, so index 120 is round 2.
		for (int sequence=0; sequence < MAX_ROUNDS * MAX_TTL; sequence++){
			if (resultsArray[sequence].isValid){
				resultStr += intendation + "<Detail>\n";
				intendation += "\t";
				resultStr += intendation + "<round>" + (sequence / MAX_TTL)
				+ "</round>\n"
				+ intendation + "<sequence>" + resultsArray[sequence].getSequence() 
				+ "</sequence>\n"
				+ intendation + "<hopAddress>" + resultsArray[sequence].getHopAddress() 
				+ "</hopAddress>\n"
				+ intendation + "<hopAddressStr>" + resultsArray[sequence].getHopAddressStr() 
				+ "</hopAddressStr>\n"
				+ intendation + "<returnTTL>" + resultsArray[sequence].packetReturnTTL
				+ "</returnTTL>\n"
				+ intendation + "<packetSendTime>" 
				+ TimeSynchronizationManager.getOffsettedNanoToMiliTime(resultsArray[sequence].packetSendTimeNanos)
				+ "</packetSendTime>\n"
				+ intendation + "<packetSendTimeNanos>" 
				+ resultsArray[sequence].packetSendTimeNanos
				+ "</packetSendTimeNanos>\n";
				// Drops the tab added above, so the closing tag and the next entry return to the
				// caller's indentation.
				intendation = intendation.substring(1);
				resultStr += intendation + "</Detail>\n";
			}
		}
		return resultStr;
	}
	
	
}
