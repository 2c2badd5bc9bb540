/*
 * Feeds the screensaver fake traceroute results until interrupted. Each round builds an
 * OperationResult XML string with a loopback first hop and 0 to 16 random IPv4 hops. Each hop is
 * labelled with text picked from fixed country and ISP lists. The string goes to publish, so it
 * follows the same parsing and drawing path as real results. publish calls addTrace, whose per-hop
 * pauses set the pace; cancel interrupts the thread to end the loop.
 */
package dimes.screensaver;

import NetGraph.utils.Configuration;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class RandomGraphTraceMaker extends Thread{

private Random rand;
protected boolean pause=false;
protected boolean stop= false;
private DimesScreenSaver myGraph;


public RandomGraphTraceMaker(DimesScreenSaver aGraph, Configuration aConfig)
{
	myGraph = aGraph;
	rand = new Random();
}




/**
 * Keeps the low 32 bits of v as four big-endian bytes; for example, 0x0A000001 gives {10, 0, 0,
 * 1}.
 */
private byte[] getIntToByteArray(long v) {        
    int i = 0;
    final byte[] b = new byte[4];
    for (int shift = 24; shift >= 0; shift -= 8) {
        b[i++] = (byte) ((v >> shift) & 0xFF);
    }
    return b;
   
}

private InetAddress getRandomIP()
{
	long randomInt = rand.nextLong();  
	byte[] byteArray = getIntToByteArray(randomInt);
	try{ return InetAddress.getByAddress(byteArray);}
	catch (UnknownHostException e) {
		try {
			return InetAddress.getByName("127.0.0.1");
		} catch (UnknownHostException e1) {
			return null;
		}
	}
}

/**
 * Picks an element uniformly; the array must not be empty.
 */
private String getRandomString(String[] array)
{
	int randInt = rand.nextInt(array.length);
	return array[randInt];  
}



public void run()
{
	String[] scriptsList = {"Script1","Script2","Script3","Script4","Script5"};
	String[] expList = {"Exp1","Exp2","Exp3","Exp4","Exp5"};
	String[] opList = {"TRACEROTE","PING"};
	String[] proList = {"ICMP","TCP","UDP"};
	String[] priList = {"User_Priority","DIMES_Priority"};
	
	String[] countries = {"join the journey", "Map The Internet","Distributed internet measurements","Low CPU usage", "www.mapproject.example", "participate in the DIMES Monopoly.","search for our firefox extension"};
	String[] ispNames = {"NetDimes", "support@www.mapproject.example", "TheDimes","Dimes","Distributed internet measurements","visit us!","www.mapproject.example","search for our firefox extension"};
	
	
	// An interrupt that lands in addTrace's sleep is restored there, so this check still sees it
	// after publish returns.
	while(!isInterrupted())
	{
		String resultPublish = "";
		String script = getRandomString(scriptsList);
		String experiment = getRandomString(expList);
		String operation = "TRACEROUTE";
		String protocol = getRandomString(proList);
		String priority = getRandomString(priList);
		
		resultPublish+= "<OperationResult>\n";
		resultPublish+= "<ExID>" + experiment + "</ExID>\n";
		resultPublish+= "<ScriptID>" + script + "</ScriptID>\n";
		resultPublish+= "<Priority>NORMAL</Priority>\n";
		resultPublish+= "<CommandType>" + operation + "</CommandType>\n";
		resultPublish+= "<Protocol>" + protocol + "</Protocol>\n";
		resultPublish+= "<RawDetails>\n";
		// publishResults drops this loopback hop, but with an OperationResult root publish adds
		// the local host as the trace start anyway.
		resultPublish+= "\t<Detail>\n\t<sequence>"+1+"</sequence>\n" +
						"\t<hopAddressStr>"+"127.0.0.1"+"</hopAddressStr>\n" +
						"\t<hopNameStr>"+"localhost"+"</hopNameStr>\n" +
						"\t<hopAddress>"+"127.0.0.1"+"</hopAddress>\n" +
						"\t<country>"+"WWW"+"</country>\n" +
						"\t<ISPName>"+"DimesScreenSaver"+"</ISPName>\n" +
						"\t</Detail>\n";
		
		
		// Rounding gives 0 to 16 hops, with 0 and 16 half as likely as the rest; for example, 0.97
		// * 16 = 15.52 rounds to 16.
		long traceLength = Math.round(Math.random()*16);
		for (int i = 0; i < traceLength; i++) {
			InetAddress address = getRandomIP();
			String ip=address.getHostAddress();
			// Using the dotted address as the host name lets getByName parse it as a literal
			// rather than look it up.
			String hostName = ip;
			String country = getRandomString(countries); 
			String ISPName = getRandomString(ispNames);
			
			resultPublish+= "\t<Detail>\n\t<sequence>"+(i+2)+"</sequence>\n" +
							"\t<hopAddressStr>"+ip+"</hopAddressStr>\n" +
							"\t<hopNameStr>"+hostName+"</hopNameStr>\n" +
							"\t<hopAddress>"+ip+"</hopAddress>\n" +
							"\t<country>"+country+"</country>\n" +
							"\t<ISPName>"+ISPName+"</ISPName>\n" +
							"\t</Detail>\n";
		}
		resultPublish+= "</RawDetails>\n";
		resultPublish+= "</OperationResult>\n";	
		
		myGraph.publish(resultPublish);
	}
}




private Color randomColor() {
	
	int red = rand.nextInt(200)+50;
	int green= rand.nextInt(200)+50;
	int blue= rand.nextInt(200)+50;
	
	return new Color(red,green,blue);
}


public void cancel()
{
	this.interrupt();
}


}
