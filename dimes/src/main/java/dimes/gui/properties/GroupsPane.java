/*
 * Builds a properties panel where the user types or picks a group name, chooses to create or join
 * it, and sees whether they own or belong to the stored group. create builds every component and
 * must run before init, setGroupStatus or any getter, since they all use the fields it fills. init
 * loads the combo box from GroupGetter and the stored "group" and "groupOwner" properties and
 * picks the status label. checkFieldValidity, propertiesChanged and getChangedProperties then
 * compare the chosen, trimmed name with the stored "group" property; getChangedProperties also
 * writes the action and name into an UpdateDetailsStatus.
 */
package dimes.gui.properties;

import dimes.gui.util.GroupGetter;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.ResourceManager;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * A panel to show and change the user's group.
 */

public class GroupsPane extends JPanel {

  private Logger logger;
  private GroupGetter groupGetter;

  /**
   * Used both as the text of the title label and as the title of the border around the group pane.
   */
  final static String NAME = "Groups";
  private BorderLayout layout;
  private final JLabel titleLabel = new JLabel(NAME);
  private JPanel containingPane;
  private JPanel groupPane;
  private Box
          groupJoinBox,
          groupButtonsBox;

  private ButtonGroup groupButtons;
  private JRadioButton createGroupButton;
  private final String createGroupText = "Create Group";
  private JRadioButton joinGroupButton;
  private final String joinGroupText = "Join Group";

  private JComboBox groupField;
  private Box groupOwnerBox;

  private JCheckBox groupOwnerCheckBox;
  private ImageIcon groupOwnerIcon;
  private ImageIcon groupMemberIcon;

  private final String groupOwnerText = "Group Owner";
  private final String groupMemberText = "Group Member";
  private JLabel groupOwnerLabel;
  private JLabel groupMemberLabel;
  private JLabel groupNonMemberLabel;
  private JLabel groupStatusLabel;

  private BoxLayout
          containingPaneLayout,
          groupPaneLayout;

  private SoftBevelBorder titleBorder;
  private TitledBorder groupBorder;

  /**
   * The logger and groupGetter are set first because init and the property methods use them; the
   * panels must exist before setColors, setAlignment and setBorders, which change them.
   */
  void create() {
    logger = Loggers.getLogger(getClass());
    groupGetter = new GroupGetter();
    layout = new BorderLayout();
    this.setLayout(layout);
    createTitle();
    createPanels();
    this.add(titleLabel, BorderLayout.NORTH);
    this.add(containingPane, BorderLayout.CENTER);
    setColors();
    setAlignment();
    setBorders();
  }

  private void createTitle() {
    titleLabel.setFont(PropertiesFrame.TITLE_FONT);
  }

  /**
   * sets the panels
   */
  private void createPanels() {
    containingPane = new JPanel();
    containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
    containingPane.setLayout(containingPaneLayout);
    createGroupPane();
    containingPane.add(groupPane);
    // glue takes up the remaining space below the group pane
    containingPane.add(Box.createGlue());
  }

  /**
   * Creates group pane.
   */

  private void createGroupPane() {
    groupPane = new JPanel();
    groupPaneLayout = new BoxLayout(groupPane, BoxLayout.Y_AXIS);
    groupPane.setLayout(groupPaneLayout);
    createGroupJoinBox();
    createGroupOwnerBox();
    groupPane.add(groupJoinBox);
    // Keeps a fixed vertical gap between the join row and the status row.
    groupPane.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
    groupPane.add(groupOwnerBox);
  }

  /**
   * Creates the group join panel.
   */

  private void createGroupJoinBox() {
    groupJoinBox = Box.createHorizontalBox();
    groupButtonsBox = Box.createVerticalBox();
    createGroupButton = new JRadioButton(createGroupText);
    // Create is selected by default; the ButtonGroup below lets only one of the two buttons be
    // selected at a time.
    createGroupButton.setSelected(true);
    joinGroupButton = new JRadioButton(joinGroupText);
    groupButtons = new ButtonGroup();
    groupButtons.add(createGroupButton);
    groupButtons.add(joinGroupButton);
    groupButtonsBox.add(createGroupButton);
    groupButtonsBox.add(joinGroupButton);
    groupField = new JComboBox();
    // Editable so the user can type a group name that is not in the list.
    groupField.setEditable(true);
    // fixes the size of the combo box
    groupField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    groupField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
    groupJoinBox.add(groupButtonsBox);
    groupJoinBox.add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
    groupJoinBox.add(groupField);
    groupJoinBox.add(Box.createHorizontalGlue());
  }

  /**
   * Creates group owner icons and group member icons.
   */
  private void createGroupOwnerBox() {
    groupOwnerBox = Box.createHorizontalBox();
    groupOwnerIcon = new ImageIcon(ResourceManager.class.getClassLoader().getResource(ResourceManager.HAND_GIF_RSRC));
    groupMemberIcon = new ImageIcon(ResourceManager.class.getClassLoader().getResource(ResourceManager.PACMAN_GIF_RSRC));
    groupOwnerLabel = new JLabel(groupOwnerText, groupOwnerIcon, SwingConstants.LEFT);
    groupMemberLabel = new JLabel(groupMemberText, groupMemberIcon, SwingConstants.LEFT);
    groupNonMemberLabel = new JLabel();
    // The member label is shown until init works out the real status from the stored properties.
    setGroupStatus(GroupStatus.MEMBER);
  }

  private void setColors() {
    this.setOpaque(false);
    titleLabel.setOpaque(true);
    containingPane.setOpaque(false);
    groupPane.setOpaque(false);
    groupJoinBox.setOpaque(false);
    groupButtonsBox.setOpaque(false);
    createGroupButton.setOpaque(false);
    joinGroupButton.setOpaque(false);
    groupOwnerBox.setOpaque(false);
    titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
    titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
    // In an editable combo box the typed text sits in the editor component, so that component is
    // the one coloured.
    JComponent comboEditor = (JComponent) groupField.getEditor().getEditorComponent();
    comboEditor.setBackground(PropertiesFrame.TEXT_BACKGROUND);
    comboEditor.setForeground(PropertiesFrame.TEXT_FOREGROUND);
  }

  private void setBorders() {
    titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
    titleLabel.setBorder(titleBorder);
    groupBorder = new TitledBorder(NAME);
    groupBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
    groupPane.setBorder(groupBorder);
  }

  private void setAlignment() {
    groupPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    groupJoinBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    groupOwnerBox.setAlignmentX(Component.LEFT_ALIGNMENT);
  }

  /**
   * Any value other than MEMBER or OWNER, NOP among them, shows the empty label. The box is
   * emptied before the new label is added, so only one status label is in it.
   */
  void setGroupStatus(int groupStatus) {
    switch (groupStatus) {
      case GroupStatus.MEMBER:
        groupStatusLabel = groupMemberLabel;
        break;
      case GroupStatus.OWNER:
        groupStatusLabel = groupOwnerLabel;
        break;
      default:
        groupStatusLabel = groupNonMemberLabel;
        break;
    }
    groupOwnerBox.removeAll();
    groupOwnerBox.add(groupStatusLabel);
    groupOwnerBox.add(Box.createHorizontalGlue());
  }

  void init() {
    createGroupButton.setSelected(true);
    // Stays "" when the "group" property is missing or fails isValidValue.
    String theGroup = "";
    try {
      String aGroup = PropertiesBean.getProperty("group");
      if (PropertiesBean.isValidValue(aGroup)) {
        theGroup = aGroup;
      }
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.fine(e.toString());
    }
    Vector groups = getGroups();
    // The list is cleared only when GroupGetter returns groups; with none, the items from earlier
    // calls stay.
    if (groups.size() > 0) {
      groupField.removeAllItems();
    }
    // A stored group kept from an earlier init counts as added, so it is not added twice.
    boolean addedChosen = ((DefaultComboBoxModel) groupField.getModel()).getIndexOf(theGroup) >= 0;
    for (int i = 0; i < groups.size(); i++) {
      Object aGroup = groups.get(i);
      groupField.addItem(aGroup);
      if (aGroup.equals(theGroup)) {
        addedChosen = true;
      }
    }
    // Example: groups {"a","b"} with stored "c" gives items a, b, c with c selected; with stored
    // "a", nothing extra is added.
    if (!addedChosen) {
      groupField.addItem(theGroup);
    }
    groupField.setSelectedItem(theGroup);
    // strongly assumes that the user is either an owner or a member
    // so if the owner property is false we set to member
    int groupStatus = GroupStatus.NOP;
    boolean owner;
    try {
      String ownerTxt =
              PropertiesBean.getProperty("groupOwner");
      if (PropertiesBean.isValidValue(ownerTxt)) {
        owner = Boolean.valueOf(ownerTxt).booleanValue();
      } else {
        owner = false;
      }
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.fine(e.toString());
      owner = false;
    }
    // With no stored group the status is NOP, whatever groupOwner says.
    if (!PropertiesBean.isValidValue(theGroup) || theGroup.equals("")) { // if no group
      groupStatus = GroupStatus.NOP;
    } else if (owner) {
      groupStatus = GroupStatus.OWNER;
    } else {
      groupStatus = GroupStatus.MEMBER;
    }
    if (groupStatus == GroupStatus.OWNER) {
      setGroupStatus(GroupStatus.OWNER);
    } else if (groupStatus == GroupStatus.MEMBER) {
      setGroupStatus(GroupStatus.MEMBER);
    } else {
      setGroupStatus(GroupStatus.NOP);
    }
  }

  /**
   * Returns the known groups.
   */
  private Vector getGroups() {
    return (groupGetter.getGroups());
  }

  /**
   * Returna nempty string if chosen group is syntactically valid,
   * otherwise returns a default alert.
   */

  String checkFieldValidity() {
    // Example: a chosen name that fails isValidValue gives " is not a valid group name." after
    // that name; a valid one gives "".
    String groupName = ((String) groupField.getSelectedItem()).trim();
    if (!PropertiesBean.isValidValue(groupName)) {
      return groupName + " is not a valid group name.";
    }
    return ("");
  }

  /**
   * Returns true if the chosen group differs from the stored one
   * 
   */

  boolean propertiesChanged() {
    // is set to true only if the chosen group has changed
    boolean changed = false;
    String group = "*no-group*";
    try {
      // When the property is missing the method returns false at once, so the "*no-group*" value
      // is never compared here.
      group = PropertiesBean.getProperty("group");
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.warning(e.getMessage());
      return false;
    }
    // if neither create nor join is selected, nothing has changed
    if (!createGroupButton.isSelected() && !joinGroupButton.isSelected()) {
      return false;
    }
    // An empty chosen name never counts as a change here, unlike getChangedProperties, where it
    // turns into a delete. Example: stored "a", chosen "b" gives true; chosen "" gives false.
    if ((getGroup().length() > 0) && !group.equals(
            getGroup())) {
      changed = true;
    }
    return (changed);
  }

  /**
   * Puts data in no-key-associated fields including:
   *   -- group action
   *   -- selected group name
   * returns true if the chosen group changed
   */

  boolean getChangedProperties(UpdateDetailsStatus updateDetails) {

    // is set to true only if the chosen group has changed
    boolean changed = false;
    // If the property is missing, "*no-group*" stays, so any chosen name, even an empty one,
    // counts as changed below.
    String group = "*no-group*";
    try {
      group = PropertiesBean.getProperty("group");
    } catch (PropertiesBean.NoSuchPropertyException e) {
      logger.warning(e.getMessage());
    }
    String groupAction;
    // Surrounding spaces are dropped, as when validating.
    String chosenGroupName = getGroup();

    // The value from getGroupAction is then set again from the buttons; join wins when both checks
    // pass.
    groupAction = getGroupAction();
    if (createGroupButton.isSelected()) {

      groupAction = GroupAction.CREATE;
    }
    if (joinGroupButton.isSelected()) {
      groupAction = GroupAction.JOIN;
    }

    // Group name is not the current setting
    if (!group.equals(chosenGroupName)) {
      // Example: stored "a" with chosen "" fills updateDetails with DELETE and an empty name;
      // stored "a" with chosen "b" and Join selected fills JOIN and "b". With no change,
      // updateDetails is left as it was.
      changed = true;
      // an empty group name deletes the group
      if (chosenGroupName.trim().length() == 0) {
        groupAction = GroupAction.DELETE;
      }
      updateDetails.groupAction = groupAction;
      updateDetails.groupName = chosenGroupName;
    }

    return (changed);
  }

  String getGroupAction() {
    // Stays NOP only when neither radio button is selected.
    String groupAction =
            GroupAction.NOP; // set for either create or join
    if (joinGroupButton.isSelected()) {
      groupAction = GroupAction.JOIN;
    } else if (createGroupButton.isSelected()) {
      groupAction = GroupAction.CREATE;
    }
    return (groupAction);
  }

  String getGroup() {
    // The selected item is cast to String and trimmed, so "  a " and "a" count as the same group
    // in the comparisons above.
    return ((String) groupField.getSelectedItem()).trim();
  }

  /**
   * Enumerated group status values
   */
  static class GroupStatus {
    /**
     * Matched by the switch in setGroupStatus; any other value there shows the empty label.
     */
    static final int NOP = 0;
    static final int MEMBER = 1;
    static final int OWNER = 2;
  }

  // Enumerated group action values
  static class GroupAction {
    /**
     * These strings are what getChangedProperties stores in updateDetails.groupAction.
     */
    static final String NOP = "nop";
    static final String CREATE = "create";
    static final String JOIN = "join";
    static final String DELETE = "delete";
  }
}
