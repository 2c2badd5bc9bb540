/*
 * Renders the valid entries of a flat treeroute result array as consecutive Detail XML elements,
 * one per probe, indented by the caller's tab prefix. Invalid slots are skipped, so the result can
 * be an empty string.
 */
package dimes.measurements.treeroute.util;

import dimes.measurements.results.SimpleNetHost;
import dimes.util.time.TimeSynchronizationManager;

public class TreerouteResultsFormatter{
	
	public static final int MAX_ROUNDS = 4;
	public static final int MAX_TTL = 50;
	
	public static String toXML(SimpleNetHost[] resultsArray, String tabs ) {
		String result = "";
		// The array must hold at least MAX_ROUNDS*MAX_TTL (200) entries, laid out round by round:
		// index 123 gives round 123/50 = 2, the third round.
		for (int i=0;i<MAX_ROUNDS*MAX_TTL;i++){
			if (!resultsArray[i].isValid)
				continue;
			result+= tabs+"<Detail>\n";
			// One tab is added for the child elements and stripped again before the closing tag,
			// so tabs returns to the caller's prefix for the next entry.
			tabs+="\t";
			result += tabs+"<round>"+(i/MAX_TTL)+"</round>\n";
			result += tabs+"<sequence>"+resultsArray[i].getSequence()+"</sequence>\n";
			result += tabs+"<hopAddress>"+resultsArray[i].getHopAddress()+"</hopAddress>\n";
			result += tabs+"<hopAddressStr>"+resultsArray[i].getHopAddressStr()+"</hopAddressStr>\n";
			result += tabs+"<returnTTL>"+resultsArray[i].packetReturnTTL+"</returnTTL>\n";
			// Both the offset-corrected millisecond time and the raw nanosecond value are written.
			result += tabs+"<packetSendTime>"+TimeSynchronizationManager.getOffsettedNanoToMiliTime(resultsArray[i].packetSendTimeNanos)+"</packetSendTime>\n";
			result += tabs+"<packetSendTimeNanos>"+resultsArray[i].packetSendTimeNanos+"</packetSendTimeNanos>\n";
			tabs = tabs.substring(1);
			result+= tabs+"</Detail>\n";
		}
		return result;
	}

}
