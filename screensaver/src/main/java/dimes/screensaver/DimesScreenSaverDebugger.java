/*
 * Runs the screensaver in a plain 500x500 window for testing; closing the window exits the
 * program.
 */
package dimes.screensaver;

import javax.swing.JFrame;

import org.jdesktop.jdic.screensaver.ScreensaverBase;
import org.jdesktop.jdic.screensaver.ScreensaverFrame;

public class DimesScreenSaverDebugger extends ScreensaverFrame {


	public DimesScreenSaverDebugger(ScreensaverBase aScreensaver, String title) {
		super(aScreensaver, title);
	}
	
	public static void main(String[] args) {
		
	
			// Constructing the screensaver already starts its display, effects and client threads.
			DimesScreenSaver screenSaver = new DimesScreenSaver();
			DimesScreenSaverDebugger me = new DimesScreenSaverDebugger(screenSaver, null);
			me.setSize(500,500);
			me.show();
			me.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	
		

	}

	
    

}
