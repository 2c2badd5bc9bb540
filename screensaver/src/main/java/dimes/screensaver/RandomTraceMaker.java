/*
 * Every 8 seconds, unless pause is set, builds a vector of 0 to 16 random addresses. It hands the
 * vector straight to addTrace with the local host as the start and ignores overflow. An interrupt
 * during the wait sets stop and ends the loop, which is how cancel ends the thread.
 */
package dimes.screensaver;

import NetGraph.utils.Configuration;
import NetGraph.utils.OverFlowException;

import java.awt.Color;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Vector;

public class RandomTraceMaker extends Thread{

private Random rand;
protected boolean pause=false;
protected boolean stop= false;
private DimesScreenSaver myGraph;


public RandomTraceMaker(DimesScreenSaver aGraph, Configuration aConfig)
{
	myGraph = aGraph;
	rand = new Random();
}


/**
 * Same big-endian packing of the low 32 bits as in the graph trace maker.
 */
public byte[] getIntToByteArray(long v) {        
    int i = 0;
    final byte[] b = new byte[4];
    for (int shift = 24; shift >= 0; shift -= 8) {
        b[i++] = (byte) ((v >> shift) & 0xFF);
    }
    return b;
   
}

InetAddress getRandomIP()
{
	long randomInt = Integer.MAX_VALUE+  rand.nextInt(1024);  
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


public void run()
{
	String[] scriptsList = {"Script1","Script2","Script3","Script4","Script5"};
	String[] expList = {"Exp1","Exp2","Exp3","Exp4","Exp5"};
	String[] opList = {"TRACEROTE","PING"};
	String[] proList = {"ICMP","TCP","UDP"};
	String[] priList = {"User_Priority","DIMES_Priority"};
	
	while(true)
	{
		if(!pause)
		{
	    long traceLength = Math.round(Math.random()*16);
	    Vector hops = new Vector(); 
		for (int i = 0; i < traceLength; i++) {
							
				InetAddress randomAddress = getRandomIP();
				System.out.println("adding to trace:"+randomAddress);
				hops.add(i,randomAddress );
		}
		System.out.println("adding trace in length:"+hops.size());
		try {
			myGraph.addTrace(hops,scriptsList[rand.nextInt(5)],expList[rand.nextInt(5)],proList[rand.nextInt(3)],priList[rand.nextInt(2)],true);
		} catch (OverFlowException e) {
			
		}
		}
		// If addTrace restored an interrupt, this sleep throws at once, so a cancel during a trace
		// still stops the loop.
		try {
			Thread.sleep(8000);
		} catch (InterruptedException e1) {
			stop =true;
			e1.printStackTrace();
		}
		
		if(stop)
		{
			break;
		}
		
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
