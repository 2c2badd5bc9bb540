/*
 * Supplies the graph library's GraphicContext for a screen saver with no visible component. Its
 * size is the full screen, images are off-screen RGB buffers, the background is one fixed colour
 * and font metrics come from a 1x1 image. The mouse, tooltip, repaint, init and save methods do
 * nothing.
 */
package dimes.screensaver.util;

import NetGraph.graph.GraphicContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class ScreenSaverGrpahicalContext implements GraphicContext {

	Font defaultFont = new Font("Comic Sans MS", Font.PLAIN, 12);
	FontMetrics defaultFontMetrics;

	static final Color DISPLAY_COLOR = new Color(130, 150, 190);

	public ScreenSaverGrpahicalContext() {
		// Font metrics need a Graphics object; a 1x1 off-screen image provides one without any
		// window on screen.
		BufferedImage image = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
		defaultFontMetrics = image.getGraphics().getFontMetrics(defaultFont);

	}

	public void removeMouseListeners() {
	}

	public Dimension getSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public void repaint() {
	}

	public Image createImage(int width, int height) {
		// Width and height must be positive, or the BufferedImage constructor throws
		// IllegalArgumentException.
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	public Font getFont() {
		return defaultFont;
	}

	public Color getBackground() {
		return DISPLAY_COLOR;
	}

	public FontMetrics getFontMetrics() {
		return defaultFontMetrics;
	}

	public void setToolTipText(String string) {
	}
	
	public void jbInit() {
	}

	public void saveGraph(){
		
	}
}
