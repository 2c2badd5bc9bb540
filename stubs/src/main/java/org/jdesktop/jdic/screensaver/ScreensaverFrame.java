package org.jdesktop.jdic.screensaver;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Stand-in for the screensaver host's window: it shows a screensaver in a frame, drawing a new
 * frame of it ten times a second into an image the size of the window.
 */
public class ScreensaverFrame extends JFrame {

	private ScreensaverBase screensaver;

	public ScreensaverFrame(ScreensaverBase aScreensaver, String title) {
		super(title);
		screensaver = aScreensaver;
		setContentPane(new JPanel() {
			protected void paintComponent(Graphics g) {
				if (getWidth() <= 0 || getHeight() <= 0) {
					return;
				}
				BufferedImage frame = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics fg = frame.getGraphics();
				fg.setClip(0, 0, getWidth(), getHeight());
				screensaver.renderFrame(fg);
				fg.dispose();
				g.drawImage(frame, 0, 0, null);
			}
		});
		new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getContentPane().repaint();
			}
		}).start();
	}
}
