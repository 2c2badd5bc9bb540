/*
 * Loops forever, sleeping about one second per tick, and draws a number from 0 to 19 to pick one
 * random change to the graph display. Values 3–5 start relaxing by country, default or ISP, 6–7
 * set colour mode 1 or 2, and 9–11 set label mode 3, 4 or 5. Any other value leaves the display
 * alone, so a change happens on about 8 ticks in 20.
 */
package dimes.screensaver.util;

import NetGraph.graph.GraphDisplay;
import NetGraph.utils.Configuration;

import java.util.Random;

public class RandomGraphEffectsThread extends Thread {
	
	private GraphDisplay display;
	private Random rand;
	private Configuration config;

	public RandomGraphEffectsThread(GraphDisplay aDisplay, Configuration aConfig){
		display = aDisplay;
		config = aConfig;
		rand = new Random();
	}
	
	public void run(){
		for (;;){
			try {
				// An interrupt during the sleep is swallowed, so the thread keeps running after
				// it.
				sleep(1000);
			} catch (InterruptedException e) {}
			int action = rand.nextInt(20);
			switch (action) {
			case 3:
				display.startRelaxingByCountry();
				break;
			case 4:
				display.startRelaxingByDefault();
				break;
			case 5:
				display.startRelaxingByISP();
				break;
			case 6:
				display.setColorDisplay(1);
				break;
			case 7:
				display.setColorDisplay(2);
				break;
			case 9:
				// The label mode is written to the configuration and to the display together, so
				// the stored setting matches what is shown.
				config.put("node.label", 3);
				display.ChangeLabel(3);
				break;
			case 10:
				config.put("node.label", 4);
				display.ChangeLabel(4);
				break;
			case 11:
				config.put("node.label", 5);
				display.ChangeLabel(5);
				break;
			}

		}

	}
}
