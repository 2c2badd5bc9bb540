/*
 * Gives GraphDisplay a drawing environment with no on-screen component: the full screen size,
 * off-screen RGB images, a fixed font and a fixed blue-grey background. The repaint, tooltip,
 * mouse, init and save hooks do nothing.
 */
package dimes.screensaver;

import NetGraph.graph.GraphicContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class ScreenSaverGrpahicalContext implements GraphicContext {

	Font defaultFont =new Font("Comic Sans MS",Font.PLAIN,12);
	FontMetrics defaultFontMetrics;
	final static Color  DISPLAY_COLOR = new Color(130,150,190);
	
	
	
	public ScreenSaverGrpahicalContext()
	{
		// Font metrics come from a 1x1 image's graphics, since there is no component to ask.
		BufferedImage image = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
		defaultFontMetrics = image.getGraphics().getFontMetrics(defaultFont);
	}
	
	public void removeMouseListeners() {

	}


	public Dimension getSize() {
		
	// Reports the whole screen size, regardless of the window the saver draws into.
	return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public void repaint() {

	}
	
	public Image createImage(int width,int height)
	{
		return new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
	}

	
	public Font getFont()
	{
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

	public void saveGraph() {

	}


}
