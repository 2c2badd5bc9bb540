package org.jdesktop.jdic.screensaver;

import java.awt.Graphics;

/**
 * Stand-in for the screensaver host's base class: what a host (here only
 * <code>ScreensaverFrame</code>) loads and asks to draw a frame.
 */
public abstract class ScreensaverBase {

	/**
	 * Draws one frame of the screensaver.
	 */
	protected abstract void renderFrame(Graphics g);
}
