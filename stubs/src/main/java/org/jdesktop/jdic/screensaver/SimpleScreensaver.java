package org.jdesktop.jdic.screensaver;

import java.awt.Graphics;

/**
 * Stand-in for the screensaver host's simple screensaver: each frame is drawn by
 * <code>paint</code>, which subclasses override.
 */
public abstract class SimpleScreensaver extends ScreensaverBase {

	protected void renderFrame(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
	}
}
