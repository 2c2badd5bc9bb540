/*
 * Once a second, picks a random number from 0 to 19. For 8 of those values it switches the
 * display's relaxing mode, colour mode or node label, so about 40% of ticks change something. It
 * runs forever and ignores interrupts.
 */
package dimes.screensaver;

import NetGraph.graph.GraphDisplay;
import NetGraph.utils.Configuration;

import java.util.Random;

public class RandomGraphEffectsThread extends Thread{

private GraphDisplay display;
private Configuration config;
private Random rand;


public RandomGraphEffectsThread(GraphDisplay aDisplay, Configuration aConfig)
{
	display =aDisplay;
	config = aConfig;
	rand = new Random();
}

public void run()
{
	while(true)
	{
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		int action = rand.nextInt(20);
		switch(action)
		{
		
			case 3: display.startRelaxingByCountry();
					break;
			case 4: display.startRelaxingByDefault();
					break;
			case 5: display.startRelaxingByISP();
					break;
			case 6: display.setColorDisplay(1);
					break;
			case 7: display.setColorDisplay(2);
					break;
			// The label goes into the shared Configuration as well as the display, so both agree.
			case 9: config.put("node.label",3);
					display.ChangeLabel(3);
					break;
			case 10: config.put("node.label",4);
					display.ChangeLabel(4);
					break;
			case 11: config.put("node.label",5);
					display.ChangeLabel(5);
					break;
		}

	}
}
	

}
