/*
 * Shows HTML text in a transparent text pane: jbInit builds the pane with a greeting, and
 * refreshPanelText later replaces the whole content, then revalidates and repaints the pane and
 * the panel.
 */
package dimes.gui;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public class StatisticsPanel extends JPanel {

  private JTextPane textPane;

  //Component initialization
  public void jbInit() {
    textPane = new JTextPane();
    textPane.setOpaque(false);
    add(textPane);
    textPane.setContentType("text/html");
    textPane.setText("<html><body>Hello ! "+"</body></html>");
  }

  /**
   * jbInit must run first, since textPane is created there and is null before.
   */
  public void refreshPanelText(String text)
  {
    textPane.setContentType("text/html");
    textPane.setText(text);
    textPane.repaint();
    textPane.validate();	
    this.validate();
    this.repaint();
    System.out.println("done.");
  }
  
  
}
