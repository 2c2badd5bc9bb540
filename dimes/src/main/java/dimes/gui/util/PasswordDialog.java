package dimes.gui.util;

import dimes.gui.properties.PropertiesFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SpringLayout;

/**
 * Asks for the current password (when the user has one) and the new one
 * twice. OK with matching new fields hands over to the properties frame's
 * <code>applyPasswordChange</code>.
 */
public class PasswordDialog extends JDialog {

  private PropertiesFrame frame;

  private JLabel currentLabel = new JLabel("Current Password");
  private JPasswordField currentField = new JPasswordField(15);
  private JPasswordField newField = new JPasswordField(15);
  private JPasswordField confirmField = new JPasswordField(15);

  /** Tells what is wrong with the fields. */
  private JLabel errorLabel = new JLabel(" ");

  private JButton okButton;

  public PasswordDialog(PropertiesFrame aFrame) {
    super(aFrame, "DIMES Password", true);
    frame = aFrame;
    JPanel fields = new JPanel(new SpringLayout());
    fields.add(currentLabel);
    fields.add(currentField);
    fields.add(new JLabel("New Password"));
    fields.add(newField);
    fields.add(new JLabel("Confirm New Password"));
    fields.add(confirmField);
    SpringUtilities.makeCompactGrid(fields, 3, 2, 10, 10, 10, 10);

    okButton = new JButton(new AbstractAction("OK") {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    JButton cancelButton = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent e) {
        hide();
      }
    });
    Box buttons = Box.createHorizontalBox();
    buttons.add(errorLabel);
    buttons.add(Box.createHorizontalGlue());
    buttons.add(okButton);
    buttons.add(cancelButton);
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(okButton);
    setResizable(false);
    pack();
  }

  /**
   * Shows or hides the current password field, which only a user who has a
   * password needs, and clears all fields.
   */
  public void showCurrPswdField(boolean show) {
    currentLabel.setVisible(show);
    currentField.setVisible(show);
    currentField.setText("");
    newField.setText("");
    confirmField.setText("");
    errorLabel.setText(" ");
  }

  /**
   * @return the current password typed, "" when the field is hidden.
   */
  public String getCurrentPassword() {
    return currentField.isVisible() ? new String(currentField.getPassword()) : "";
  }

  public String getNewPassword() {
    return new String(newField.getPassword());
  }

  private void ok() {
    String newPassword = getNewPassword();
    if (newPassword.length() == 0) {
      errorLabel.setText("Please type a new password.");
    } else if (!newPassword.equals(new String(confirmField.getPassword()))) {
      errorLabel.setText("The new passwords do not match.");
    } else {
      errorLabel.setText(" ");
      hide();
      frame.applyPasswordChange();
    }
  }
}
