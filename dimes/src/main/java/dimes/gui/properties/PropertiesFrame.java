package dimes.gui.properties;

import dimes.gui.AgentFrame;
import dimes.gui.registration.UpdateDetailsParentFrame;
import dimes.gui.registration.UpdateMonitorDialog;
import dimes.gui.util.GuiUtils;
import dimes.gui.util.PasswordDialog;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.ResourceManager;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 *
 * Main properties frame of the agent GUI.  This frame allows users to modify
 * their DIMES properties.
 *
 */
public class PropertiesFrame extends JFrame implements UpdateDetailsParentFrame{
	
	/**
	 * The Agent's controller frame.
	 */
	private AgentFrame controller;

	private Logger logger;
	
	/**
	 * The properties frame's title.
	 */
	private static final String title = "DIMES Agent Properties";
	
	private JPanel mainPane;
	private JPanel cardsPane;
	private GeneralPane generalPane;
	private GroupsPane groupsPane;
	private NetworkPane networkPane;
	private SettingsPane settingsPane;
	private JToolBar controlToolBar;
	private JToggleButton generalButton;
	private JToggleButton groupsButton;
	private JToggleButton networkButton;
	private JToggleButton settingsButton;
	private ImageIcon generalIcon;
	private ImageIcon groupsIcon;
	private ImageIcon networkIcon;
	private ImageIcon settingsIcon;
	private ChangeCardAction changeCardAction;
	private Box applyBox;
	private JButton passwordButton;
	private JButton okButton;
	private JButton cancelButton;
	
	private PasswordAction pswAction;
	private OkAction okAction;
	private CancelAction cancelAction;
	
	private UpdateMonitorDialog updateDialog = null;
	private boolean canHide = true;
	private PasswordDialog pswdDialog = null;
	
	private BorderLayout thisLayout;
	private BorderLayout mainLayout;
	private CardLayout cardsPaneLayout;
	private BoxLayout networkLayout ;
	
	private Border cardsPaneBorder;
	private Border controlBorder;
	private Border applyBorder;
	
	/** The default background color of the properties frame. */
	public static final Color FRAME_BACKGROUND = new Color(122, 150, 223);
	/** The default text area background color. */
	public static final Color TEXT_BACKGROUND = new Color(255, 255, 225);
	/** The default text area text color. */
	public static final Color TEXT_FOREGROUND = new Color(20, 40, 140);
	/** The default border title text color. */
	public static final Color BORDER_TITLE_FOREGROUND = Color.LIGHT_GRAY;
	/** The default title background color. */
	public static final Color TITLE_BACKGROUND = new Color(230, 240, 250);
	/** The default title text color. */
	public static final Color TITLE_FOREGROUND = new Color(20, 40, 140);
	/** The default title font. */
	public static final Font TITLE_FONT = new Font("Sans-serif MS", Font.BOLD ,14);
	/**
	 * The default dimension of a text field.
	 */
	public static final Dimension TEXT_FIELD_DIMENSION = new Dimension(180, 25);
	/** The width of the horizontal separator between left-to-right components in a BoxLayout. */
	public static final Dimension HORIZONTAL_SEPARATOR_DIMENSION = new Dimension(10, 0);
	/** The height of the vertical separator between components in a BoxLayout. */
	public static final Dimension VERTICAL_SEPARATOR_DIMENSION = new Dimension(0, 10);
	
	public static String RESOURCES_DIR;
	
	
	/**
	 * Creates a new <code>{@link PropertiesFrame}</code> with the
	 * given controller and icon image.
	 * 
	 * @param aController the frame controller frame.
	 * @param iconImage the icon image for this properties frame.
	 */
	public PropertiesFrame(AgentFrame aController, Image iconImage){
		// Any failure while building the dialogs or the GUI ends the whole process with status -1,
		// so the frame is never left half built.
		super(title);
		controller = aController;
		logger = Loggers.getLogger(getClass());
		setIconImage(iconImage);
		// The frame is hidden on close, not disposed, so the same instance and its field values
		// are reused the next time it is shown.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setResizable(false);
		
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		
		try {
			updateDialog = new UpdateMonitorDialog(this);
			GuiUtils.centerFrame(updateDialog);
			// The password dialog must exist before initGUI, because initProperties reaches
			// hasPassword, which calls pswdDialog.showCurrPswdField.
			pswdDialog = new PasswordDialog(this);
			initGUI();
		} catch(Exception ex) {
			ex.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Disposes the two owned dialogs before the frame itself, so they are not left behind as
	 * separate windows.
	 */
	public void dispose() {
		if(updateDialog != null) {
			updateDialog.dispose();
		}
		if(pswdDialog != null) {
			pswdDialog.dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Initializes the graphical user interface.
	 */
	private void initGUI(){
		
		thisLayout = new BorderLayout();
		getContentPane().setLayout(thisLayout);
		
		// Icons are loaded first because createControlToolBar assigns them to the buttons.
		initIcons();
		
		// The main pane must be built before the tool bar: the ChangeCardAction constructor calls
		// reset, which shows a card on cardsPane through cardsPaneLayout.
		createMainPane();
		
		createControlToolBar();
		
		getContentPane().add(mainPane, BorderLayout.CENTER);
		getContentPane().add(controlToolBar, BorderLayout.WEST);
		
		setColors();
		
		setBorders();
		
		//initialize data
		initProperties();
	}
	
	/**
	 * Creates the swing components for the main pane manager.
	 */
	private void createMainPane(){
		mainPane = new JPanel();
		
		mainLayout = new BorderLayout();
		mainPane.setLayout(mainLayout);
		
		cardsPane = new JPanel();
		
		cardsPaneLayout = new CardLayout();
		cardsPane.setLayout(cardsPaneLayout);
		
		//create the four cards of the card layout
		createGeneralPane();
		createGroupsPane();
		createNetworkPane();
		createSettingsPane();
	
		// These card names must match the toggle button texts exactly, because ChangeCardAction
		// picks the card by the clicked button's text.
		cardsPane.add(generalPane, "General");
		cardsPane.add(groupsPane, "Groups");
		cardsPane.add(networkPane, "Network");
		cardsPane.add(settingsPane, "Settings");
		
		// Shows General explicitly, because the reset from the ChangeCardAction constructor runs
		// before the buttons have text.
		cardsPaneLayout.show(cardsPane, "General");
		
		//create the apply box
		createApplyBox();
		
		mainPane.add(cardsPane, BorderLayout.CENTER);
		mainPane.add(applyBox, BorderLayout.SOUTH);
	}
	
	private void initMainPane(){
		generalPane.init();
		groupsPane.init();
		networkPane.init();
		settingsPane.init();
	}
	
	private void createGeneralPane(){
		generalPane = new GeneralPane();
		generalPane.create();
	}
	
	private void createGroupsPane(){
		groupsPane = new GroupsPane();
		groupsPane.create();
	}

	private void createNetworkPane(){
		networkPane = new NetworkPane(this);
		networkPane.create();
	}
	
	private void createSettingsPane(){
		settingsPane = new SettingsPane(this);
		// The settings pane receives the controller's debug and splash tray items.
		settingsPane.create(controller.getDebugSysTrayItem(), 
				controller.getSplashSysTrayItem());
	}
	
	/**
	 * Creates the swing components for the control tool bar.
	 */
	private void createControlToolBar(){
		
		controlToolBar = new JToolBar(JToolBar.VERTICAL);
		controlToolBar.setFloatable(false);
		
		generalButton = new JToggleButton();
		groupsButton = new JToggleButton();
		networkButton = new JToggleButton();
		settingsButton = new JToggleButton();
		
		// General starts selected, to match the card shown in createMainPane and the default given
		// to ChangeCardAction.
		generalButton.setSelected(true);
		
		// A single action is shared by all four buttons, and it tracks which one is selected. The
		// buttons are not in a ButtonGroup.
		changeCardAction = new ChangeCardAction(this, generalButton);
		
		generalButton.setAction(changeCardAction);
		groupsButton.setAction(changeCardAction);
		networkButton.setAction(changeCardAction);
		settingsButton.setAction(changeCardAction);
		
		// Each text doubles as the card name looked up in cardsPane.
		generalButton.setText("General");
		groupsButton.setText("Groups");
		networkButton.setText("Network");
		settingsButton.setText("Settings");
		
		generalButton.setIcon(generalIcon);
		groupsButton.setIcon(groupsIcon);
		networkButton.setIcon(networkIcon);
		settingsButton.setIcon(settingsIcon);
		
		generalButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		groupsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		networkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		settingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		generalButton.setHorizontalTextPosition(SwingConstants.CENTER);
		groupsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		networkButton.setHorizontalTextPosition(SwingConstants.CENTER);
		settingsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		
		controlToolBar.add(generalButton);
		controlToolBar.addSeparator();
		controlToolBar.add(groupsButton);
		controlToolBar.addSeparator();
		controlToolBar.add(networkButton);
		controlToolBar.addSeparator();
		controlToolBar.add(settingsButton);
	}
	
	/**
	 * Initializes the icons.
	 */
	private void initIcons(){
		networkIcon = new ImageIcon(getClass().getClassLoader().getResource(ResourceManager.NETWORK_GIF_RSRC));
		generalIcon = new ImageIcon(getClass().getClassLoader().getResource(ResourceManager.FOLDER_DOCUMENTS_GIF_RSRC));
		groupsIcon = new ImageIcon(getClass().getClassLoader().getResource(ResourceManager.FAV_GIF_RSRC));
		settingsIcon = new ImageIcon(getClass().getClassLoader().getResource(ResourceManager.EXEC_GIF_RSRC));
		
	}
	
	/**
	 * Creates the swing components for the apply box.
	 */
	private void createApplyBox(){
		applyBox = Box.createHorizontalBox();
		
		passwordButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		// Pressing Enter in the frame triggers OK.
		getRootPane().setDefaultButton(okButton);
		
		pswAction = new PasswordAction(this);
		// This frame is passed both as the owner whose fields the action reads and as the frame
		// that is handed to the controller in applyDetails.
		okAction = new OkAction(this, this, "OK");
		cancelAction = new CancelAction(this, "Cancel");
		
		passwordButton.setAction(pswAction);
		okButton.setAction(okAction);
		cancelButton.setAction(cancelAction);
		
		applyBox.add(passwordButton);
		applyBox.add(Box.createGlue());
		applyBox.add(okButton);  
		applyBox.add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
		applyBox.add(cancelButton);
	}
	
	private void setColors(){
		
		//set frame background color.
		getContentPane().setBackground(FRAME_BACKGROUND);
		
		mainPane.setOpaque(false);
		
		cardsPane.setOpaque(false);
		
		controlToolBar.setOpaque(true);
		controlToolBar.setBackground(TEXT_BACKGROUND);
		
		generalButton.setOpaque(true);
		groupsButton.setOpaque(true); 
		networkButton.setOpaque(true);
		settingsButton.setOpaque(true);

		
		generalButton.setBackground(FRAME_BACKGROUND);
		groupsButton.setBackground(FRAME_BACKGROUND);
		networkButton.setBackground(FRAME_BACKGROUND);
		settingsButton.setBackground(FRAME_BACKGROUND);
	
		//set apply box colors
		applyBox.setOpaque(true);
		applyBox.setBackground(FRAME_BACKGROUND);
		
		passwordButton.setBackground(TEXT_BACKGROUND);
		okButton.setBackground(TEXT_BACKGROUND);
		cancelButton.setBackground(TEXT_BACKGROUND);
	}
	
	private void setBorders(){
		cardsPaneBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		cardsPane.setBorder(cardsPaneBorder);
		
		controlBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		controlToolBar.setBorder(controlBorder);
		
		applyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		applyBox.setBorder(applyBorder);
	}
	
	/**
	 * Initializes the frame properties by importing the corresponding values
	 * that were read from a properties file.
	 */
	public void initProperties(){
		// Reloads every pane from the stored values, which drops any unsaved edits, then returns
		// the selection to the General card.
		initMainPane();
		initPassword();
		changeCardAction.reset();
	}

	
	private void initPassword() {
		String hasPwdStr;
		boolean hasPsw = false;
		try {
			// A missing property, or a value that isValidValue rejects, leaves hasPsw false, so
			// the button offers "Create Password".
			hasPwdStr = PropertiesBean.getProperty("state.hasPswd");
			if(PropertiesBean.isValidValue(hasPwdStr)) {
				hasPsw = (new Boolean(hasPwdStr)).booleanValue();
			}
		} catch(PropertiesBean.NoSuchPropertyException e1) {
			logger.fine(e1.toString());
		}
		hasPassword(hasPsw);
	}
	
	/**
	 * Calls the controller to change the network measurements execution rate.
	 */
	void changeMeasurementRate(){

		controller.changeMeasurementRate();
	}
	
	/**
	 * Calls the controller to check whether blocked protocols property option from 
	 * the networks tab was changed.
	 */
	public boolean blockedProtocolsWereChecked(){

		return controller.blockedProtocolsWereChecked();
	}
	
	/**
	 * Calls the controller to execute procedures to respond to checked
	 * blocked protocols property option from the networks tab.
	 */
	void checkBlockedProtocols(){
		
		controller.checkBlockedProtocols();
	}
	
	/**
	 * Checks if the fields are valid.
	 * 
	 * @return an empty string if the fields are valid, otherwise the error messages of the panes.
	 */
	private String checkFieldValidity(){
		String generalResponse = generalPane.checkFieldValidity();
		String groupsResponse = groupsPane.checkFieldValidity();
		String networkResponse = networkPane.checkFieldValidity();
		String settingsResponse = settingsPane.checkFieldValidity();
		// String.valueOf and append turn a null response into the text "null", so a null counts as
		// an error message. If all four responses are "", the result is "".
		if((
				(new StringBuffer(String.valueOf(generalResponse))).append(groupsResponse).append(networkResponse).append(settingsResponse).toString()).equals("")){
			return "";
		} else {
			// Messages are joined by newlines. With only the network pane failing with "bad port",
			// the result is "\n\nbad port\n".
			return (new StringBuffer(String.valueOf(generalResponse))
						.append("\n")
							.append(groupsResponse)
								.append("\n")
									.append(networkResponse)
										.append("\n")
											.append(settingsResponse)
					).toString();
		}
	}
	
	/**
	 * Checks if the general tab has changed.
	 * return true if the general tab has changed, or it returns false.
	 */
	private boolean userPropertiesChanged(){
		return generalPane.propertiesChanged();
	}
	
	/**
	 * Checks if the groups tab has changed.
	 * return true if the groups tab has changed, or it returns false.
	 */
	private boolean groupPropertiesChanged(){
		return groupsPane.propertiesChanged();
	}
	
	/**
	 * Sets the state of the button that displays the ability to create
	 * or change password.
	 */
	public void hasPassword(boolean has){
		if(!has){
			passwordButton.setText("Create Password");
		} else {
			passwordButton.setText("Change Password");
		}
		
		pswdDialog.showCurrPswdField(has);
	}
	
	void debugMode(boolean debug){
		controller.debugMode(debug);
	}

	/**
	 * Updates the properties frame after an update request has been executed
	 * from the controller config class.  Sets the properties and shows an UpdateMonitorDialog
	 * with the errorMessages contained in the updateStat if the updateStat was not canceled,
	 * otherwise it just allows the update monitor to be closed
	 * 
	 * @see dimes.gui.registration.UpdateDetailsParentFrame#returnUpdateState(UpdateDetailsStatus)
	 */
	public void returnUpdateState(UpdateDetailsStatus updateStat) {
		// On a canceled update nothing is written. The monitor is only closed, and the frame is
		// hidden if canHide allows it.
		if(!updateStat.updateCanceled) {

			boolean updateDetailsToFile = controller.writeUpdatedDetails(updateStat);
			
			if(!updateDetailsToFile) {
				// A failed write is added to errorMessages before they are shown, so it also makes
				// canHide false below.
				updateStat.errorMessages.add("Couldn't update properties File.\nPlease check properties.xml");
			}
			updateDialog.showMessages(updateStat.errorMessages, updateStat.successMessages);
			// Display the stored values in the fields
			initProperties();
			
			// The password button state follows whether the update status carries a password, not
			// the stored property read by initProperties.
			hasPassword(updateStat.hasPassword != null);			

			//if there are no errors the user can close the dialog
			if(updateStat.errorMessages.size() == 0) {
				canHide = true;
			} else { 
				//otherwise it must fix the errors and try again
				canHide = false;
			}
			
			
			
		} else {
			allowExitUpdateFrame();
		}	
	}

	/**
	 * Writes the updateStat details using the controller and returns the
	 * success state.
	 * 
	 * @see dimes.gui.registration.UpdateDetailsParentFrame#writeUpdatedDetails(UpdateDetailsStatus)
	 */
	public boolean writeUpdatedDetails(UpdateDetailsStatus updateStat) {
		return controller.writeUpdatedDetails(updateStat);
	}
	

	/**
	 * Allows the update monitor dialog to be closed (usually when there are no errors)
	 */
	public void allowExitUpdateFrame() {
		// The monitor is always hidden and cleared. The frame itself is hidden only when the last
		// update left no errors or was canceled.
		updateDialog.hide();
		updateDialog.resetMessage();
		if(canHide)
			hide();
	}
	
	
	/**
	 * Retrieves the password field values from the password dialog and
	 * applies them using the controller. 
	 */
	public void applyPasswordChange() {
		// The monitor is shown before the controller call and is passed to it together with both
		// password values.
		GuiUtils.centerFrame(updateDialog);
		updateDialog.show();
		controller.applyPasswordChange(this, updateDialog, pswdDialog.getCurrentPassword(), pswdDialog.getNewPassword());
	}
	
	/**
	 * Swing actions for the properties frame.
	 */
	
	/**
	 * Handles user clicks on the card toggle buttons.
	 *
	 */
	private static class ChangeCardAction extends AbstractAction{
		private JToggleButton defaultSelected;
		private JToggleButton currSelected;
		final PropertiesFrame owner;

		/**
		 * Creates a new <code>{@link ChangeCardAction}</code>
		 *
		 */
		public ChangeCardAction(PropertiesFrame owner, JToggleButton aDefaultSelected){
			this.owner = owner;
			defaultSelected = aDefaultSelected;
			reset();
		}
		
		/**
		 * Handles an action.
		 * 
		 * @param e an action event.
		 */
		public void actionPerformed(ActionEvent e){
			JToggleButton src = (JToggleButton)e.getSource();
			
			// The buttons are not grouped, so the previously selected one has to be deselected
			// here.
			if(currSelected != src){
				currSelected.setSelected(false);
			}
			// A click on the button already selected unselects it, so it is selected again.
			src.setSelected(true);
			currSelected = src;
			
			owner.cardsPaneLayout.show(owner.cardsPane, src.getText());
		}
		
		/**
		 * Resets the selection to the default card.
		 */
		public void reset(){
			// currSelected is null on the first call, made from the constructor.
			if (currSelected != defaultSelected && currSelected != null)
				currSelected.setSelected(false);
			currSelected = defaultSelected;
			defaultSelected.setSelected(true);
			// During construction the default button has no text yet, so this show matches no
			// card, and the card shown in createMainPane stays.
			owner.cardsPaneLayout.show(owner.cardsPane, defaultSelected.getText());
		}
	
	}
	
	/**
	 * Handles a user's clicks on OK button.
	 *
	 */
	private static class OkAction extends AbstractAction {
		
		//the frame that receives the update result
		PropertiesFrame frame;
		final PropertiesFrame owner;

		/**
		 * Creates a new <code>{@link OkAction}</code>
		 * @param text the name of the action.
		 */
		public OkAction(PropertiesFrame owner, PropertiesFrame aFrame, String text){
			super(text);
			this.owner = owner;
			frame = aFrame;
		}
		
		/**
		 * Handles an action.
		 * 
		 * @param e an action event.
		 */
		public void actionPerformed(ActionEvent e){
			owner.logger.finer("ok button was pushed.");
			
			try{
				String validityMsg = owner.checkFieldValidity();
				// When any pane reports an error, the messages are shown and all fields are
				// reloaded from stored values, which discards the user's edits.
				if(validityMsg != ""){
	   				JOptionPane.showMessageDialog(GuiUtils.getMainFrame(), validityMsg, "DIMES Error" , JOptionPane.ERROR_MESSAGE);
	   				owner.initProperties();
					return;
				}
		
				//handle user details information update
				
				UpdateDetailsStatus updateDetails = new UpdateDetailsStatus();
				
				boolean autoUpdateChanged = false;
				// Receives updateDetails, and its result is one of the three conditions that send
				// the details to the controller.
				autoUpdateChanged = owner.settingsPane.getAutoChangedProperty(updateDetails);
				
				Vector succMsgs = new Vector();
				Vector failMsgs = new Vector();

				// Change flags are read before apply is called. Settings and network changes are
				// applied here, and their messages are collected for the update monitor.
				boolean settingsChanged = owner.settingsPane.propertiesChanged();
				boolean networkChanged = owner.networkPane.propertiesChanged();
				
				if(settingsChanged){
					owner.settingsPane.apply(succMsgs, failMsgs);
				}
				if(networkChanged){
					owner.networkPane.apply(succMsgs, failMsgs);
				}
					
				boolean generalChanged = false;
				boolean groupsChanged = false;
				
				generalChanged = owner.generalPane.getChangedProperties(updateDetails);
				groupsChanged = owner.groupsPane.getChangedProperties(updateDetails);

				
				// General, groups or auto-update changes send updateDetails to the controller,
				// together with the messages gathered from settings and network.
				if(generalChanged || groupsChanged || autoUpdateChanged) {
					GuiUtils.centerFrame(owner.updateDialog);
					owner.updateDialog.show();
					owner.controller.applyDetails(frame, owner.updateDialog, updateDetails, succMsgs, failMsgs);
					
				} else {
					if(settingsChanged || networkChanged){
						GuiUtils.centerFrame(owner.updateDialog);
						owner.updateDialog.show();
						// Only local settings or network changes were made, so no details object
						// is sent, just the collected messages.
						owner.controller.applyDetails(frame, owner.updateDialog, null, succMsgs, failMsgs);
					} else { // nothing changed...
						// Nothing changed, so this behaves like Cancel: the fields are reloaded
						// and the frame is hidden.
						owner.cancelButton.doClick();
					}
				}

				
			} catch (Exception e2){
				// Any exception is reported as a warning, and the frame stays open with the user's
				// current edits.
				String msg = (new StringBuffer("Property changes could not be applied: ")).append(e2.toString()).toString();
				JOptionPane.showMessageDialog(GuiUtils.getMainFrame(), msg, "DIMES Warning" , JOptionPane.WARNING_MESSAGE);
			}
			
		}
	}
	
	/**
	 * Handles a user's clicks on cancel button.
	 *
	 */
	private static class CancelAction extends AbstractAction {

		final PropertiesFrame owner;

		/**
		 * Creates a new <code>{@link CancelAction}</code>
		 * @param text the name of the action.
		 */
		public CancelAction(PropertiesFrame owner, String text){
			super(text);
			this.owner = owner;
		}
		
		/**
		 * Handles an action.
		 * 
		 * @param e an action event.
		 */
		public void actionPerformed(ActionEvent e){
			owner.initProperties();
			// Resets canHide so that a later allowExitUpdateFrame can hide the frame again after
			// an update that failed.
			owner.canHide = true;
			owner.hide();
		}
		
	}
	
	/**
	 * Handles a user's clicks on Password button.  Shows the password dialog.
	 *
	 */
	private static class PasswordAction extends AbstractAction{

		final PropertiesFrame owner;

		/**
		 * Creates a new <code>{@link PasswordAction}</code>
		 *
		 */
		public PasswordAction(PropertiesFrame owner){
			super("Password");
			this.owner = owner;
		}
		
		/**
		 * Handles an action.
		 * 
		 * @param e an action event.
		 */
		public void actionPerformed(ActionEvent e){
			GuiUtils.centerFrame(owner.pswdDialog);
			owner.pswdDialog.show();
		}
		
	}
	

	

	
}
