/*
 * Holds the results of four environment checks and turns them into treeroute role decisions,
 * user-facing explanations and stored properties. The flags are fixed at construction, so each
 * method reads the same four values. reportToPropertiesFile calls isClientEnabled and
 * isServerEnabled, so the stored decisions match what the role checks return.
 */
package dimes.measurements.treeroute.util;

import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.io.IOException;
import java.util.Vector;

public class TreerouteCapability {
	
	private final boolean hasPublicIP;
	private final boolean machineUnderNAT;
	private final boolean ntpFailed;
	private final boolean spoofingEnabled;
	
	public TreerouteCapability(boolean ntpFailed, boolean machineUnderNAT, boolean hasPublicIP, boolean spoofingEnabled){
		this.ntpFailed = ntpFailed;
		this.machineUnderNAT = machineUnderNAT;
		this.hasPublicIP = hasPublicIP;
		this.spoofingEnabled = spoofingEnabled;
	}
	
	/**
	 * The client role needs working NTP and spoofing; NAT and public IP play no part here.
	 */
	public boolean isClientEnabled(){
		if (ntpFailed || !spoofingEnabled)
			return false;
		return true;
	}
	

	/**
	 * The server role needs a detected public IP and working NTP; spoofing and NAT are ignored.
	 */
	public boolean isServerEnabled(){
		if (hasPublicIP && !ntpFailed)
			return true;
		return false;
	}
	
	public boolean isEnabled(int role){
		// 202 is the client role, 101 the server role
		if (role == 202)
			return isClientEnabled();
		if (role == 101)
			return isServerEnabled();
		// Any role other than 202 or 101 is printed to stderr and then treated as enabled.
		System.err.println("Invalid Treeroute operation role :" + role);
		return true;
	}

	/**
	 * a human-readable explanation of the problems encountered and their respective consequences 
	 */
	public Vector explain(){
		Vector vec = new Vector();
		if (ntpFailed)
			vec.add("Ntp Synchronization via UDP Failed. UDP is probably disabled in your Firewall.");
		if (machineUnderNAT)
			vec.add("Machine is Under NAT.");
		if (!hasPublicIP)
			vec.add("Could not detect Public IP. Try reconnecting to the internet and restarting the agent.");
		// When spoofing is off, exactly one spoofing message is added, worded by NAT state;
		// nothing is added when spoofing is on.
		if (!spoofingEnabled && !machineUnderNAT)
			vec.add("Spoofing IPs is not enabled on your machine. Your ISP probably blocks Spoofed Packets.");	
		else if (!spoofingEnabled && machineUnderNAT)
			vec.add("Spoofing IPs is not enabled on your machine. Your machine is under NAT.");	
			
		return vec;
	}
	
	public void reportToPropertiesFile(){
		try{
			// NTP is stored inverted, so true means synchronization worked; an IOException from
			// any set skips the remaining ones and is only logged.
			PropertiesBean.setProperty("init.policies.measurements.treeroute.NTP",String.valueOf(!ntpFailed));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.NAT",String.valueOf(machineUnderNAT));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.Spoofer",String.valueOf(spoofingEnabled));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.ClientEnabled",String.valueOf(isClientEnabled()));
			PropertiesBean.setProperty("init.policies.measurements.treeroute.ServerEnabled",String.valueOf(isServerEnabled()));
		}catch(IOException e){
			Loggers.getLogger().warning("Error while reporting Treeroute capability :" + e.getMessage());	
		}
	}
}
