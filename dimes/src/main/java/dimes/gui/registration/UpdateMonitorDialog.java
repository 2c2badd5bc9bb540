package dimes.gui.registration;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows that an update is in progress, then the messages telling what failed
 * and what was changed. Its close button hands back to the parent frame.
 */
public class UpdateMonitorDialog extends JDialog {

  private static final String PROGRESS_TEXT = "Updating your details, please wait...";

  private UpdateDetailsParentFrame parent;

  private JTextArea messageArea;

  private JProgressBar progressBar;

  private JButton closeButton;

  /**
   * @param aParent the frame the update belongs to; it owns the dialog when it is a frame.
   */
  public UpdateMonitorDialog(UpdateDetailsParentFrame aParent) {
    super(aParent instanceof Frame ? (Frame) aParent : null, "DIMES Update", false);
    parent = aParent;
    messageArea = new JTextArea();
    messageArea.setEditable(false);
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    progressBar = new JProgressBar();
    closeButton = new JButton(new AbstractAction("Close") {
      public void actionPerformed(ActionEvent e) {
        parent.allowExitUpdateFrame();
      }
    });
    JPanel south = new JPanel(new BorderLayout());
    south.add(progressBar, BorderLayout.CENTER);
    south.add(closeButton, BorderLayout.EAST);
    getContentPane().add(new JScrollPane(messageArea), BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        if (closeButton.isEnabled()) {
          closeButton.doClick();
        }
      }
    });
    setSize(420, 260);
    resetMessage();
  }

  /**
   * Ends the progress and shows the messages (strings) of both vectors.
   */
  public void showMessages(Vector errorMessages, Vector successMessages) {
    StringBuffer text = new StringBuffer();
    if (errorMessages.size() > 0) {
      text.append("Errors:\n");
      for (int i = 0; i < errorMessages.size(); i++) {
        text.append(errorMessages.get(i)).append("\n");
      }
      text.append("\n");
    }
    if (successMessages.size() > 0) {
      text.append("Changes:\n");
      for (int i = 0; i < successMessages.size(); i++) {
        text.append(successMessages.get(i)).append("\n");
      }
    }
    if (text.length() == 0) {
      text.append("Nothing was changed.");
    }
    messageArea.setText(text.toString());
    progressBar.setIndeterminate(false);
    closeButton.setEnabled(true);
  }

  /**
   * Back to showing progress, for the next update.
   */
  public void resetMessage() {
    messageArea.setText(PROGRESS_TEXT);
    progressBar.setIndeterminate(true);
    closeButton.setEnabled(false);
  }
}
