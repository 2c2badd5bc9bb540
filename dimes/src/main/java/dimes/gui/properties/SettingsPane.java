package dimes.gui.properties;

import dimes.measurements.MeasureableNetworkInterface;
import dimes.state.user.UpdateDetailsStatus;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import snoozesoft.systray4j.CheckableMenuItem;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuListener;

/**
 * The "Settings" pane of the Configuration window. It holds the check boxes for debug mode, launching on startup,
 * showing the splash screen and automatic update, and a selector for the default network interface. The check boxes
 * are kept in sync with the corresponding {@link CheckableMenuItem}s of the systray menu.
 */
public class SettingsPane extends JPanel{

	/** The PropertiesFrame which has a reference to us. */
	private PropertiesFrame controller;

	/** The logger that will be used by this pane for logging. */
	private Logger logger;

	private static final Boolean FALSE = null;

	/** The name of this pane. */
	final static String NAME = "Settings";
	/** The {@link BorderLayout} used for this pane. */
	private BorderLayout layout;

	/** The title of this pane. */
	private final JLabel titleLabel;
	/** The pane that contains the properties for this pane. */
	private JPanel containingPane;
	/** The {@link Box} that contains the checkboxes for controlling the settings of this component. */
	private Box checkBoxesVerticalBox;
	/**
	 * Wraps the vertical box together with horizontal glue so the check boxes stay at the left
	 * edge. The titled border goes on this box.
	 */
	private Box checkBoxesHorizontalBox;

	/** The {@link JCheckBox} that controls the debug mode of DIMES. */
	private JCheckBox debugCheckBox;
	/** The text associated with this checkbox. */
	private final String debugText = "Run in debug mode";
	/**
	 * The action associated with this checkbox. This action is performed when the checkbox is clicked and notifies the
	 * corresponding {@link CheckableMenuItem} accordingly.
	 */
	private CheckBoxesAction debugAction;

	/** The {@link JCheckBox} that controls whether DIMES is launched on startup. */
	private JCheckBox startupCheckBox;
	/** The text of this checkbox. */
	private final String startupText = "Launch agent on startup";

	/** The {@link JCheckBox} that controls whether a splash screen is shown on startup. */
	private JCheckBox splashCheckBox;
	/** The text of this checkbox. */
	private final String splashText = "Show splash screen when starting";
	/**
	 * The action associated with this checkbox. This action is performed when the checkbox is clicked and notifies the
	 * corresponding {@link CheckableMenuItem} accordingly.
	 */
	private CheckBoxesAction splashAction;

	/** The {@link JCheckBox} that enables auto update functionality. */
	private JCheckBox automaticUpdateCheckBox;
	/** The label of this checkbox. */
	private final String automaticUpdateLabel = "Automatic update";

	/** The action associated with this checkbox. */
	private CheckBoxesAction autoAction;

	/**********************************************/
	/*Network Interaces panel*/
	/**********************************************/
	private final String defaultNetworkInterfaceLabel = "Default Network Interface";

	/** The {@link BoxLayout} used for the container pane. */
    private BoxLayout containingPaneLayout;
    /** The {@link SoftBevelBorder} of the title label. */
    private SoftBevelBorder titleBorder;
    /** The {@link TitledBorder} of the pane which contains the check boxes. */
    private TitledBorder checkBoxesPaneBorder;

    /**
     * Create a new instance of settings pane.
     * 
     * @param aController The frame that controls everything.
     */
    SettingsPane(final PropertiesFrame aController){
        // Every other component is built in create(). create() must run before init(),
        // propertiesChanged() or apply(), since those use fields that are null until then.
        titleLabel = new JLabel("Settings");
        controller = aController;
    }

	/**
	 * Create this pane.
	 * 
	 * @param aDebugItem The menu item for controlling the debug mode.
	 * @param aSplashItem The menu item for displaying a splash screen on startup.
	 */
	void create(final CheckableMenuItem aDebugItem, final CheckableMenuItem aSplashItem) {
		// CheckBoxesAction logs through this field, so it must be set before any systray event can
		// reach the actions registered in createPanels.
		logger = Loggers.getLogger(getClass());

		// Layout
		layout = new BorderLayout();
		setLayout(layout);

		createTitle();
		// createPanels must run before containingPane is added below. The color, alignment and
		// border steps after it also touch components created there.
		createPanels(aDebugItem, aSplashItem);

		add(titleLabel, BorderLayout.NORTH);
		add(containingPane, BorderLayout.CENTER);

		setColors();
		setAlignment();
		setBorders();
	}

	private void createTitle() {
		titleLabel.setFont(PropertiesFrame.TITLE_FONT);
	}

	private void createPanels(final CheckableMenuItem aDebugItem, final CheckableMenuItem aSplashItem) {
		containingPane = new JPanel();
		containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
		containingPane.setLayout(containingPaneLayout);

		createCheckBoxesPane(aDebugItem, aSplashItem);
        // This builds networkInterfacePane, which is added just below, so it must run first.
        createNetworkInterfacesPanel();
		
        containingPane.add(checkBoxesHorizontalBox);
		containingPane.add(networkInterfacePane);
		containingPane.add(Box.createRigidArea(new Dimension(0, 40)));
        containingPane.add(Box.createGlue());
	}

    private JPanel networkInterfacePane;
    private BoxLayout networkInterfaceLayout;
    TitledBorder networkInterfacesBorder;
    private JComboBox networkInterfacesCombobox;
    private JButton refreshButton;
    private RefreshNetworkInterfacesAction refreshNetworkIntfAction;

	private void createNetworkInterfacesPanel() {
        networkInterfacePane = new JPanel();

        networkInterfacePane.setLayout(new BoxLayout(networkInterfacePane, BoxLayout.PAGE_AXIS));

        networkInterfacesCombobox = new JComboBox();
        networkInterfacesCombobox.setPreferredSize(new Dimension(200, 30));

		refreshButton = new JButton("Refresh Interfaces List");

		refreshButton.setPreferredSize(new Dimension(200, 30));
        refreshNetworkIntfAction = new RefreshNetworkInterfacesAction(this, "Refresh Interfaces List");
		refreshButton.setAction(refreshNetworkIntfAction);

        networkInterfacePane.setOpaque(false);

        networkInterfacePane.add(networkInterfacesCombobox);
        networkInterfacePane.add(Box.createRigidArea(new Dimension(0, 10)));
        networkInterfacePane.add(refreshButton);
        networkInterfacePane.add(Box.createRigidArea(new Dimension(0, 130)));

        networkInterfacesBorder = new TitledBorder("Network Interfaces");
        networkInterfacesBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);

        networkInterfacePane.setBorder(new CompoundBorder(networkInterfacesBorder, new EmptyBorder(10,10,10,10)));

        // The combo box action is installed only after the first fill, so the addItem and
        // setSelectedItem calls here do not fire it. Later refreshes happen with the action
        // installed and do fire it.
        refreshNetworkInterfaces();

        networkInterfacesCombobox.setAction(new NetwrokInterfacesPickupAction(this));
    }

    /**
     * Rebuilds the combo box from scratch and reselects the interface named by
     * "init.networkInterface". A pick the user has not applied yet is replaced by the stored one.
     */
    private void refreshNetworkInterfaces() {
        String defaultInterfaceName;
        try{
            defaultInterfaceName = PropertiesBean.getProperty("init.networkInterface");
        }
        catch(PropertiesBean.NoSuchPropertyException e){
            // When the property is absent, this name is only used for matching against device
            // names below.
            defaultInterfaceName = "default";
        }
        networkInterfacesCombobox.removeAllItems();

        //The default network interface item.
        networkInterfacesCombobox.addItem(MeasureableNetworkInterface.getDefultNetworkInterface());
        // The default entry is added and selected first. This keeps a selection even when
        // discovery fails or no device name matches, because apply() and propertiesChanged()
        // dereference getSelectedItem().
        networkInterfacesCombobox.setSelectedItem(MeasureableNetworkInterface.getDefultNetworkInterface());

        try {
            NetworkInterface intf;
            MeasureableNetworkInterface item;
            Enumeration interfaces = NetworkInterface
                                     .getNetworkInterfaces();

            while(interfaces.hasMoreElements()){
                intf = (NetworkInterface)interfaces.nextElement();
                item = new MeasureableNetworkInterface(intf);
                networkInterfacesCombobox.addItem(item);
                // Matching is by device name only. If several interfaces share the stored name,
                // the last one listed stays selected.
                if(item.getDeviceName().equals(defaultInterfaceName)){
                    networkInterfacesCombobox.setSelectedItem(item);
                }
            }

        } catch (SocketException e) {
            // Only the default entry remains in the list in this case.
            Loggers.getLogger().warning("Could not Discover Network interfaces. Using default settings.");
        }
    }

	private void createCheckBoxesPane(final CheckableMenuItem aDebugItem, final CheckableMenuItem aSplashItem) {
        checkBoxesVerticalBox = Box.createVerticalBox();
        checkBoxesHorizontalBox = Box.createHorizontalBox();

        debugCheckBox = new JCheckBox();
        startupCheckBox = new JCheckBox(startupText);
        // The user cannot toggle this box. It still shows "init.policies.startup" and is compared
        // and written back like the others.
        startupCheckBox.setEnabled(false);
        splashCheckBox = new JCheckBox();
        automaticUpdateCheckBox = new JCheckBox();

        // Create actions.
        debugAction = new CheckBoxesAction(this, debugCheckBox, aDebugItem);
        // CheckBoxesAction's constructor calls setAction on the check box, which resets the check
        // box text from the action's name. The setText calls below must therefore come after both
        // actions are built, or the debug and splash boxes lose their labels.
        splashAction = new CheckBoxesAction(this, splashCheckBox, aSplashItem);

        // Set text
        debugCheckBox.setText(debugText);
        splashCheckBox.setText(splashText);
        automaticUpdateCheckBox.setText(automaticUpdateLabel);

        // Build the pane of the checkboxes.
        checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        checkBoxesVerticalBox.add(debugCheckBox);
        checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        checkBoxesVerticalBox.add(automaticUpdateCheckBox);
        checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        checkBoxesVerticalBox.add(startupCheckBox);
        checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        checkBoxesVerticalBox.add(splashCheckBox);
        checkBoxesVerticalBox.add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));

        checkBoxesHorizontalBox.add(checkBoxesVerticalBox);
        // The glue takes up the spare width, keeping the vertical box at its preferred width on
        // the left.
        checkBoxesHorizontalBox.add(Box.createHorizontalGlue());
    }

	/**
	 * Set the colors for the components of this pane.
	 */
	private void setColors()
	{
		setOpaque(false);
		// Only the title label is opaque, so its background color shows. The other components are
		// transparent and let the parent's background through.
		titleLabel.setOpaque(true);
		containingPane.setOpaque(false);
		checkBoxesVerticalBox.setOpaque(false);
		debugCheckBox.setOpaque(false);
		startupCheckBox.setOpaque(false);
		splashCheckBox.setOpaque(false);
		automaticUpdateCheckBox.setOpaque(false);
		// Set colors of title label
		titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
		titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);
	}

	/**
	 * Set the borders of the components of this pane.
	 */
	private void setBorders() {
		// Create the border of the title label.
		titleBorder = new SoftBevelBorder(BevelBorder.LOWERED);
		titleLabel.setBorder(titleBorder);

		// Set the titled border of the check boxes box.
		checkBoxesPaneBorder = BorderFactory.createTitledBorder(NAME);
		checkBoxesPaneBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
		checkBoxesHorizontalBox.setBorder(checkBoxesPaneBorder);
	}

	/**
	 * Set the alignment of the components of this pane.
	 */
	private void setAlignment() {
		// A vertical BoxLayout lines children up by alignmentX. All four boxes must share
		// LEFT_ALIGNMENT or they are offset from one another.
		debugCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		startupCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		splashCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		automaticUpdateCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * Initialize this pane.
	 */
	void init() {
		// Get the state and policies:
		boolean automaticUpdate = true; // Enabled by default
		try {
			String automaticUpdateTxt = PropertiesBean.getProperty("init.policies.automaticUpdate");
			if (PropertiesBean.isValidValue(automaticUpdateTxt)) {
				automaticUpdate = Boolean.valueOf(automaticUpdateTxt).booleanValue();
			}
			else {
				automaticUpdate = true;
			}
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			logger.fine(e.toString());
			automaticUpdate = true;
		}
		automaticUpdateCheckBox.setSelected(automaticUpdate);

		boolean show;
		try {
			// A missing property, or one isValidValue rejects, shows the splash box checked. Any
			// other text except case-insensitive "true" leaves it unchecked.
			String showTxt = PropertiesBean.getProperty("init.policies.gui.showSplash");
			if (PropertiesBean.isValidValue(showTxt)) {
				show = Boolean.valueOf(showTxt).booleanValue();
			} else {
				show = true;
			}
		} catch (PropertiesBean.NoSuchPropertyException e) {
			logger.fine(e.toString());
			show = true;
		}
		splashCheckBox.setSelected(show);

		// Other states:
		boolean debug;
		try {
			// A missing property leaves debug mode unchecked, as does any text other than
			// case-insensitive "true".
			debug = Boolean.valueOf(PropertiesBean.getProperty("state.debug")).booleanValue();
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			logger.fine(e.toString());
			debug = false;
		}
		debugCheckBox.setSelected(debug);

		boolean startup;
		try {
			// A missing property leaves the startup box unchecked.
			startup = Boolean.valueOf(PropertiesBean.getProperty("init.policies.startup")).booleanValue();
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			logger.fine(e.toString());
			startup = false;
		}
		startupCheckBox.setSelected(startup);

		boolean autoupdate;
		try {
			autoupdate =
				Boolean.valueOf(PropertiesBean.getProperty("init.policies.automaticUpdate")).booleanValue();
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			logger.fine(e.toString());
			// Enabled by default, as read above.
			autoupdate = true;
		}
		automaticUpdateCheckBox.setSelected(autoupdate);
	}

	/**
	 * Check if the properties this pane controls is valid.
	 * 
	 * @return String A string indicating the invalidity of this pane's properties if any invalid property is found.
	 */
	String checkFieldValidity() {
		return "";
	}

	/**
	 * Check if the property this pane controls is changed compared to the live values in PropertiesBean.
	 * 
	 * @return boolean True if the properties controlled by this pane are changed, false otherwise.
	 */
	boolean propertiesChanged() {
		String debug = "";
		String startup = "";
		String splash = "";
		String autoupdate = "";
		String defaultNetworkInterface = "";
		try {
			debug = PropertiesBean.getProperty("state.debug");
			startup = PropertiesBean.getProperty("init.policies.startup");
			splash = PropertiesBean.getProperty("init.policies.gui.showSplash");
			autoupdate = PropertiesBean.getProperty("init.policies.automaticUpdate");
			defaultNetworkInterface = PropertiesBean.getProperty("init.networkInterface");
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			// If any one of the five properties is missing, the pane counts as changed.
			logger.warning(e.toString());
			return true;
		}

		// Stored values are compared as exact strings against Boolean.toString. A stored "True"
		// shows as checked in init(), but it differs from "true", so this reports a change even
		// though nothing was touched.
		if (!debug.equals(Boolean.toString(debugAction.getState()))) {
			return true;
		}

		if (!startup.equals(Boolean.toString(startupCheckBox.isSelected()))) {
			return true;
		}

		if (!splash.equals(Boolean.toString(splashAction.getState()))) {
			return true;
		}

		if (!autoupdate.equals(Boolean.toString(automaticUpdateCheckBox.isSelected()))) {
			return true;
		}

        // The cast holds because only MeasureableNetworkInterface items are ever added to the
        // combo box. A selection is always present after refreshNetworkInterfaces().
        if(!defaultNetworkInterface.equals(((MeasureableNetworkInterface)networkInterfacesCombobox.getSelectedItem()).getDeviceName())){
            return true;
        }


        return false;
	}

	/**
	 * Apply the scanned properties to PropertiesBean.
	 * 
	 * @param aSuccMsgs The messages explaining which property is set successfully.
	 * @param aFailMsgs The messages explaining which property is failed to set.
	 */
	void apply(final Vector aSuccMsgs, final Vector aFailMsgs) {
		// All values are read from the widgets before any property is written.
		String debug = Boolean.toString(debugAction.getState());
		String splash = Boolean.toString(splashAction.getState());
		String startup = Boolean.toString(startupCheckBox.isSelected());
		String autoupdate = Boolean.toString(automaticUpdateCheckBox.isSelected());
        String defaultNetworkInterface = ((MeasureableNetworkInterface)networkInterfacesCombobox.getSelectedItem()).getDeviceName();
		// Each property gets its own try block, so a failure on one still lets the others be
		// written. A property is written, and a success message added, only when its value differs
		// from the stored one. A missing property ends up in aFailMsgs and is not set.
		try {
			if (!debug.equals(PropertiesBean.getProperty("state.debug"))) {
				PropertiesBean.setProperty("state.debug", debug);

				aSuccMsgs.add(Messages.getChangeSuccessMsg(debugText, debug));
			}
		}
		catch (Exception e) {
			logger.warning(e.toString());
			aFailMsgs.add(Messages.getChangeFailureMsg(debugText, debug, e.toString()));
		}

		try {
			if (!splash.equals(PropertiesBean.getProperty("init.policies.gui.showSplash"))) {
				PropertiesBean.setProperty("init.policies.gui.showSplash", splash);

				aSuccMsgs.add(Messages.getChangeSuccessMsg(splashText, splash));
			}
		}
		catch (Exception e) {
			logger.warning(e.toString());
			aFailMsgs.add(Messages.getChangeFailureMsg(splashText, splash, e.toString()));
		}

		try {
			if (!startup.equals(PropertiesBean.getProperty("init.policies.startup"))) {
				PropertiesBean.setProperty("init.policies.startup", startup);

				aSuccMsgs.add(Messages.getChangeSuccessMsg(startupText, startup));
			}
		}
		catch (Exception e) {
			logger.warning(e.toString());
			aFailMsgs.add(Messages.getChangeFailureMsg(startupText, startup, e.toString()));
		}

		try {
			if (!autoupdate.equals(PropertiesBean.getProperty("init.policies.automaticUpdate"))) {
                PropertiesBean.setProperty("init.policies.automaticUpdate", autoupdate);

                aSuccMsgs.add(Messages.getChangeSuccessMsg(automaticUpdateLabel, autoupdate));
            }
        }
		catch (Exception e) {
			logger.warning(e.toString());
			aFailMsgs.add(Messages.getChangeFailureMsg(automaticUpdateLabel, autoupdate, e.toString()));
		}

		try {
			if (!defaultNetworkInterface.equals(PropertiesBean.getProperty("init.networkInterface"))) {
                PropertiesBean.setProperty("init.networkInterface", defaultNetworkInterface);

                aSuccMsgs.add(Messages.getChangeSuccessMsg(defaultNetworkInterfaceLabel, defaultNetworkInterface));
            }
        }
		catch (Exception e) {
            e.printStackTrace();
			logger.warning(e.toString());
			aFailMsgs.add(Messages.getChangeFailureMsg(defaultNetworkInterfaceLabel, defaultNetworkInterface, e.toString()));
		}
	}

	/**
	 * Check whether the automatic update setting differs from the value in PropertiesBean and, if so, record the new
	 * value in the given details.
	 * 
	 * @param updateDetails The details that receive the changed automatic update value.
	 * @return boolean True if the automatic update setting was changed, false otherwise.
	 */
	boolean getAutoChangedProperty(final UpdateDetailsStatus updateDetails) {
		// updateDetails is touched only when the value differs. A missing property leaves it
		// untouched and returns false.
		boolean changed = false;
		String autoupdate = Boolean.toString(automaticUpdateCheckBox.isSelected());

		try {
			if (!autoupdate.equals(PropertiesBean.getProperty("init.policies.automaticUpdate"))) {
				changed = true;
				updateDetails.autoUpdate = autoupdate;
			}
		}
		catch (PropertiesBean.NoSuchPropertyException e) {
			logger.warning(e.getMessage());
		}
		return changed;
	}

	/**
	 * Delegate debug mode changes from user interface to {@link PropertiesFrame} object.
	 * 
	 * @param aState The value to be assigned to the debug mode.
	 */
	private void debugMode(final boolean aState) {
		controller.debugMode(aState);
	}

	/**
	 * An Action which is performed when the check buttons are clicked. This Action also observes a corresponding
	 * {@link CheckableMenuItem} and updates its own button to the state of the {@link CheckableMenuItem} when a
	 * {@link SysTrayMenuEvent} is received for that item.
	 */
	private static class CheckBoxesAction extends AbstractAction implements SysTrayMenuListener {
		/** The {@link JCheckBox} associated with this action. */
		private final JCheckBox checkBox;
		/**
		 * The {@link CheckableMenuItem}, of which events are received by this Action and its checkbox updated
		 * accordingly.
		 */
		private final CheckableMenuItem checkableMenuItem;
		final SettingsPane settingsPane;

		public CheckBoxesAction(SettingsPane pane, final JCheckBox aCheckbox, final CheckableMenuItem aCheckableMenuItem) {
			settingsPane = pane;
			checkBox = aCheckbox;
			checkableMenuItem = aCheckableMenuItem;
			// This action becomes the check box's action listener. With a null menu item, clicks
			// are not mirrored to the systray.
			checkBox.setAction(this);
			if (checkableMenuItem != null) {
				checkableMenuItem.addSysTrayMenuListener(this);
			}
		}

		/**
		 * Get the state of the associated check box.
		 * 
		 * @return boolean True if the associated check box is checked, false otherwise.
		 */
		public boolean getState() {
			return checkBox.isSelected();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent aEvent) {
			// Only clicks on our own check box are forwarded to the menu item.
			if (aEvent.getSource().equals(checkBox)) {
				if (checkableMenuItem != null) {
					checkableMenuItem.setState(checkBox.isSelected());
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see snoozesoft.systray4j.SysTrayMenuListener#menuItemSelected(snoozesoft.systray4j.SysTrayMenuEvent)
		 */
		public void menuItemSelected(final SysTrayMenuEvent aEvent) {
			try {
				if (aEvent.getSource().equals(checkableMenuItem)) {
					boolean state = checkableMenuItem.getState();

					// JCheckBox.setSelected fires item and change events but no ActionEvent, so
					// this does not re-enter actionPerformed or push the state back to the menu
					// item.
					checkBox.setSelected(state);

					// A systray change is written to PropertiesBean at once, without waiting for
					// apply(). The action command picks the property. Any other command only
					// updates the check box.
					if (aEvent.getActionCommand().equals("showSplash")) {
						PropertiesBean.setProperty("init.policies.gui.showSplash", Boolean.toString(state));
					}
					else if (aEvent.getActionCommand().equals("debugMode")) {
						PropertiesBean.setProperty("state.debug", Boolean.toString(state));

                        // Delegate the debug mode changes from user interface to PropertiesFrame
                        settingsPane.debugMode(state);
                    }
                    else if(aEvent.getActionCommand().equals("autoUpdate")) {
                        PropertiesBean.setProperty("init.policies.automaticUpdate", Boolean.toString(state));
                    }
                }
            }
            catch (IOException e) {
                settingsPane.logger.warning(e.toString());
            }
        }

		/*
		 * (non-Javadoc)
		 * 
		 * @see snoozesoft.systray4j.SysTrayMenuListener#iconLeftClicked(snoozesoft.systray4j.SysTrayMenuEvent)
		 */
		public void iconLeftClicked(final SysTrayMenuEvent aEvent) {
			// Nothing to do
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see snoozesoft.systray4j.SysTrayMenuListener#iconLeftDoubleClicked(snoozesoft.systray4j.SysTrayMenuEvent)
		 */
		public void iconLeftDoubleClicked(final SysTrayMenuEvent aEvent) {
            // Nothing to do
        }
    }
    /**
     * Bound to the refresh button. Each click rebuilds the interface list and reselects the stored
     * interface.
     */
    private static class RefreshNetworkInterfacesAction extends AbstractAction{
        final SettingsPane settingsPane;

        public RefreshNetworkInterfacesAction(SettingsPane pane, String actionText) {
            super(actionText);
            settingsPane = pane;
        }

        public void actionPerformed(ActionEvent event){
            settingsPane.refreshNetworkInterfaces();
        }
    }

    private static class NetwrokInterfacesPickupAction extends AbstractAction{
        final SettingsPane settingsPane;

        public NetwrokInterfacesPickupAction(SettingsPane pane) {
            settingsPane = pane;
        }

        public void actionPerformed(ActionEvent event){
            JComboBox selectedCombo = (JComboBox)event.getSource();
            
            MeasureableNetworkInterface selectedInterface = (MeasureableNetworkInterface)selectedCombo.getSelectedItem();

        }
    }
}
