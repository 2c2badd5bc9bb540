package NetGraph.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

/**
 * Stand-in for the graph display library's drawing surface: what a <code>GraphDisplay</code> asks
 * of the component (or off-screen context) it draws for.
 */
public interface GraphicContext {

	void removeMouseListeners();

	Dimension getSize();

	void repaint();

	Image createImage(int width, int height);

	Font getFont();

	Color getBackground();

	FontMetrics getFontMetrics();

	void setToolTipText(String string);

	void jbInit();

	void saveGraph();
}
