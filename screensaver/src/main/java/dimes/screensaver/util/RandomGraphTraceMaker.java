/*
 * Generates fake traceroute results as OperationResult XML strings and hands each one to the
 * screen saver's publish method, looping until the thread is interrupted. Each result starts with
 * a fixed localhost hop, followed by 0 to 16 hops with random IPv4 addresses. The country and ISP
 * fields of those hops are filled with phrases drawn from fixed text lists. cancel sets the
 * interrupt flag, which the loop checks before it builds each result.
 */
package dimes.screensaver.util;

import NetGraph.utils.Configuration;

import dimes.screensaver.DimesScreenSaver;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class RandomGraphTraceMaker extends Thread {

	protected boolean pause = false;

	protected boolean stop = false;

	private Random rand;

	private DimesScreenSaver myGraph;

	public RandomGraphTraceMaker(DimesScreenSaver aGraph, Configuration aConfig) {
		myGraph = aGraph;
		rand = new Random();
	}

	/**
	 * Keeps only the low 32 bits of v, big-endian: shifts of 24, 16, 8 and 0 turn 0x0A000001 into
	 * {10, 0, 0, 1}, and higher bits are dropped.
	 */
	private byte[] getIntToByteArray(long v) {

		byte[] b = new byte[4];
		for (int i = 0, shift = 24; i < 4; i++, shift -= 8) {
			b[i] = (byte) (0xFF & (v >> shift));
		}
		return b;

	}

	/**
	 * The low 32 bits of a random long become the address, so any IPv4 address can come out,
	 * reserved ranges included; getByAddress throws only for an illegal array length, which four
	 * bytes is not.
	 */
	private InetAddress getRandomIP() {

		long randomInt = rand.nextLong();

		byte[] byteArray = getIntToByteArray(randomInt);
		try {
			
		 return InetAddress.getByAddress(byteArray);
		} catch (UnknownHostException e) {
			try {
				return InetAddress.getByName("127.0.0.1");
			} catch (UnknownHostException e1) {
				return null;
			}
		}
	}

	private String getRandomString(String[] array) {
		// The array must be non-empty, since nextInt throws IllegalArgumentException for a bound
		// of zero.
		int randInt = rand.nextInt(array.length);
		return array[randInt];
	}

	/**
	 * Builds fake traceroute results until interrupted and publishes each one as OperationResult
	 * XML.
	 */
	public void run() {

		String[] scriptsList = { "Script1", "Script2", "Script3", "Script4",
				"Script5" };
		String[] expList = { "Exp1", "Exp2", "Exp3", "Exp4", "Exp5" };
		String[] opList = { "TRACEROTE", "PING" };
		String[] proList = { "ICMP", "TCP", "UDP" };
		String[] priList = { "User_Priority", "DIMES_Priority" };
		
		// These phrases, not real country names, appear as the country of every random hop.
		String[] countries = { 
			"join the journey",
			"Map The Internet",
			"Distributed internet measurements",
			"Low CPU usage",
			"www.project.example",
			"participate in the DIMES Monopoly.",
			"search for our firefox extension" };
		
		// Likewise, these phrases appear as the ISP name of every random hop.
		String[] ispNames = { 
			"NetDimes",
			"support@www.project.example",
			"TheDimes",
			"Dimes",
			"Distributed internet measurements",
			"visit us!", 
			"www.project.example",
			"search for our firefox extension" };		

		while (!isInterrupted()) {

			String resultPublish = "";

			String script = getRandomString(scriptsList);
			String experiment = getRandomString(expList);
			String operation = "TRACEROUTE";
			String protocol = getRandomString(proList);
			String priority = getRandomString(priList);

			resultPublish += "<OperationResult>\n";
			resultPublish += "<ExID>" + experiment + "</ExID>\n";
			resultPublish += "<ScriptID>" + script + "</ScriptID>\n";
			resultPublish += "<Priority>NORMAL</Priority>\n";
			resultPublish += "<CommandType>" + operation + "</CommandType>\n";
			resultPublish += "<Protocol>" + protocol + "</Protocol>\n";
			resultPublish += "<RawDetails>\n";

			// first hop is always the local machine
			resultPublish += "\t<Detail>\n";
			resultPublish += "\t<sequence>1</sequence>\n\t";
			resultPublish += "<hopAddressStr>127.0.0.1</hopAddressStr>\n";
			resultPublish += "\t<hopNameStr>localhost</hopNameStr>\n";
			resultPublish += "\t<hopAddress>127.0.0.1</hopAddress>\n";
			resultPublish += "\t<country>WWW</country>\n";
			resultPublish += "\t<ISPName>DimesScreenSaver</ISPName>\n\t";
			resultPublish += "</Detail>\n";

			// Rounding random()*16 gives 0 to 16 extra hops, with 0 and 16 half as likely as the
			// rest; for example 0.5 rounds to 8 hops.
			long traceLength = Math.round(Math.random() * 16);

			for (int i = 0; i < traceLength; i++) {
				InetAddress address = getRandomIP();
				String ip = address.getHostAddress();
				// No reverse lookup is done; the host name is the address text itself.
				String hostName = ip;
				String country = getRandomString(countries);
				String ISPName = getRandomString(ispNames);
				resultPublish += "\t<Detail>\n\t";
				// Sequence numbers start at 2 because the localhost hop above takes 1.
				resultPublish += "<sequence>" + (i + 2) + "</sequence>\n";
				resultPublish += "\t<hopAddressStr>" + ip
						+ "</hopAddressStr>\n";
				resultPublish += "\t<hopNameStr>" + hostName
						+ "</hopNameStr>\n";
				resultPublish += "\t<hopAddress>" + ip + "</hopAddress>\n";
				resultPublish += "\t<country>" + country + "</country>\n";
				resultPublish += "\t<ISPName>" + ISPName + "</ISPName>\n";
				resultPublish += "\t</Detail>\n";

			}

			resultPublish += "</RawDetails>\n";
			resultPublish += "</OperationResult>\n";
			myGraph.publish(resultPublish);

		}

	}

	private Color randomColor() {
		// Each channel falls in 50 to 249, keeping colours away from pure black and full
		// intensity.
		int red = rand.nextInt(200) + 50;
		int green = rand.nextInt(200) + 50;
		int blue = rand.nextInt(200) + 50;
		return new Color(red, green, blue);
	}
	
	/**
	 * Sets the interrupt flag, so the run loop stops at its next check, after the result in
	 * progress has been published.
	 */
	public void cancel(){
		this.interrupt();
	}



}
