/*
 * Asks native code whether this machine can send packets with a forged source address, and lets
 * that code log through the measurement console logger. getInstance hands out one lazily created
 * instance. spoofingEnabled pairs the machine IP from PublicIPInquirer with a fixed remote address
 * for the native check, and main loads the libraries and properties before running one check.
 */
package dimes.measurements.treeroute.util;

import dimes.util.logging.Loggers;
import dimes.util.logging.NativeLogger;
import dimes.util.properties.PropertiesBean;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpoofingInquirer implements NativeLogger {
	private Logger logger = Loggers.getMeasurementConsoleLogger(); 
	private static SpoofingInquirer instance;
	
	private native boolean detectSpoofingCapability(String localIP, String remoteIP);
	
	private SpoofingInquirer(){}
	
	public static SpoofingInquirer getInstance(){
		if (instance == null)
			instance = new SpoofingInquirer();
		return instance;
	}
	
	public boolean spoofingEnabled(){
		String localIP = PublicIPInquirer.queryMachineIP();
		String remoteIP = "203.0.113.22";
		return detectSpoofingCapability(localIP, remoteIP);
	}

	public void log(String logLevelString, String logMessage) {
		// Level.parse accepts level names or numeric values and throws IllegalArgumentException
		// for anything else; "Native" goes in as the record's single parameter.
		logger.log(Level.parse(logLevelString), logMessage, "Native");
	}
	
	public static void main(String args[]) throws IOException{
		if (args.length < 2){
			System.err.println("Usage : SpoofingInquirer <properties.xml> <resources-dir>");
			return;
		}
		// The libraries are loaded before the native call because a native method called before
		// its library is loaded throws UnsatisfiedLinkError; the paths are joined with a backslash
		// separator.
		System.load(args[1] + "\\MTR.dll");
		System.load(args[1] + "\\CommunicationDetector.dll");
		System.load(args[1] + "\\treeroute.dll");
		PropertiesBean.init(args[0]);
		getInstance().spoofingEnabled();
	}
}
