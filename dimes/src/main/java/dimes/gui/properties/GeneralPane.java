package dimes.gui.properties;

import dimes.gui.util.SpringUtilities;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * A panel to show the user's name and change the user's email.
 */

public class GeneralPane extends JPanel {

  private Logger logger;

  final static String NAME = "General";
  private BorderLayout layout;
  private final JLabel titleLabel = new JLabel(NAME);
  private JPanel containingPane;
  private JPanel userPane;

  private final JLabel userNameLabel = new JLabel("User Name");
  private JTextField userNameField;
  private final JLabel emailLabel = new JLabel("Email");
  private JTextField emailField;

  private BoxLayout containingPaneLayout;

  private SoftBevelBorder titleBorder;
  private TitledBorder userBorder;

  /**
   * create must run before init or any other method, since every component field is null until
   * then.
   */
  void create() {
    logger = Loggers.getLogger(getClass());
    layout = new BorderLayout();
    this.setLayout(layout);
    titleLabel.setFont(PropertiesFrame.TITLE_FONT);
    createPanels();
    this.add(titleLabel, BorderLayout.NORTH);
    this.add(containingPane, BorderLayout.CENTER);
    setColors();
    setBorders();
  }

  private void createPanels() {
    containingPane = new JPanel();
    containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
    containingPane.setLayout(containingPaneLayout);
    userPane = new JPanel(new SpringLayout());
    userNameField = new JTextField();
    // The user name is only shown; it is given at registration.
    userNameField.setEditable(false);
    emailField = new JTextField();
    // fixes the size of the fields
    userNameField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    userNameField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    emailField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    emailField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    userPane.add(userNameLabel);
    userPane.add(userNameField);
    userPane.add(emailLabel);
    userPane.add(emailField);
    SpringUtilities.makeCompactGrid(userPane,
            2, 2,  //rows, cols
            25, 25,        //initX, initY
            20, 20);       //xPad, yPad
    userPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    containingPane.add(userPane);
    containingPane.add(Box.createGlue());
  }

  private void setColors() {
    this.setOpaque(false);
    titleLabel.setOpaque(true);
    containingPane.setOpaque(false);
    userPane.setOpaque(false);
    titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
    titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
    emailField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
    emailField.setForeground(PropertiesFrame.TEXT_FOREGROUND);
  }

  private void setBorders() {
    titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    titleLabel.setBorder(titleBorder);
    userBorder = new TitledBorder("User");
    userBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
    userPane.setBorder(userBorder);
  }

  void init() {
    userNameField.setText(getStored("userName"));
    emailField.setText(getStored("email"));
  }

  /**
   * @return the stored value of key, "" when it is missing or invalid.
   */
  private String getStored(String key) {
    try {
      String value = PropertiesBean.getProperty(key);
      if (PropertiesBean.isValidValue(value)) {
        return value;
      }
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.fine(e.toString());
    }
    return "";
  }

  /**
   * Returns an empty string if the email is syntactically valid,
   * otherwise returns a default alert.
   */
  String checkFieldValidity() {
    String email = emailField.getText().trim();
    if (!PropertiesBean.isValidValue(email)
            || (email.length() > 0 && email.indexOf('@') < 1)) {
      return email + " is not a valid email address.";
    }
    return ("");
  }

  /**
   * Returns true if the email differs from the stored one.
   */
  boolean propertiesChanged() {
    return !getStored("email").equals(emailField.getText().trim());
  }

  /**
   * Puts the changed email in updateDetails.
   * returns true if the email changed
   */
  boolean getChangedProperties(UpdateDetailsStatus updateDetails) {
    if (!propertiesChanged()) {
      return false;
    }
    updateDetails.email = emailField.getText().trim();
    return true;
  }
}
