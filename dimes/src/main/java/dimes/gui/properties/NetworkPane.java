package dimes.gui.properties;

import dimes.gui.util.SpringUtilities;
import dimes.gui.util.SwingWorker;
import dimes.measurements.Protocol;
import dimes.util.ResourceManager;
import dimes.util.logging.Loggers;
import dimes.util.properties.PropertiesBean;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * "Network" pane of the properties frame.
 *
 * @note There is a degree of hard-coding in this class in order to display the contents
 * of this pane.  The design is kept simple, but this implies some extra work
 * if new protocols are added to the system.
 */
public class NetworkPane extends JPanel {

    /* A reference to the logger of this class. */
    private Logger logger;

    /* The pane's name. */
    static final String NAME = "Network";

    /* The parent frame of this pane. */
    private PropertiesFrame controller;

    /* Simple BorderLayout. */
    private BorderLayout layout;

    /* Simple title label. */
    private final JLabel titleLabel = new JLabel("Network");


    /* Lowest-level container for this pane's elements. */
    private JPanel containingPane;

    /* This pane holds information about proxy. */
    private JPanel proxyPane;

    /* This box will hold the check box that specifies if a proxy should be used. */
    private Box useProxyBox;

    /* A JCheckBox is added to useProxyBox if DIMES has to use a proxy in order to
     * contact the server. */
    private JCheckBox useProxyCheckBox;

    /* An action attached to useProxyCheckBox.  Used for enabling/disabling live proxy
     * fields. */
    private UseProxyAction useProxyAction;

    /* The text for useProxyAction. */
    private final String useProxyText = "Use proxy to connect to DIMES server";

    /* This pane will hold the proxy name and port fields. */
    private JPanel proxyDetailsPane;

    /* The label for the proxy name field. */
    private final JLabel proxyNameLabel = new JLabel("Proxy Name");

    /* The proxy name field. */
    private JTextField proxyNameField;

    /* The label for the proxy port field. */
    private final JLabel proxyPortLabel = new JLabel("Proxy Port");

    /* the proxy port field.  the field should only receive integer values. */
    private JTextField proxyPortField;


    /* This pane will hold the sliders "measurementRateSlider" and
     * "fileTransferRateSlider". */
    private JPanel ratesPane;

    /* A label for the measurement rate slider. */
    private final JLabel measurementRateLabel =
            new JLabel("Delay Between Measurements (sec)");

    /* The measurement rate slider.  This slider sets the number of seconds (stored in
     * milliseconds) between consecutive measurement executions. */
    private JSlider measurementRateSlider;

    /* A label for the file transfer slider. */
    private final JLabel fileTransferRateLabel =
            new JLabel("File Transfer Rate (K/sec)");

    /* This slider sets the file transfer rate in kilobytes per second. */
    private JSlider fileTransferRateSlider;

    /* Default protocol and blocked protocol information go against the general layout
     * schema used so far: the containing panes are boxes instead of simple JPanels. */


    /* The box for displaying the default protocol. */
    private Box protocolBox;

    /* A label for the default protocol buttons. */
    private final JLabel defaultProtocolLabel =
            new JLabel("Default Protocol Used for Measurements");

    /* The vertical box for text and button panes. */
    private Box defaultProtocolBox;

    /* A horizontal box for the protocol buttons. */
    private Box protocolButtonsBox;

    /* The group for the UDP and ICMP buttons. */
    private ButtonGroup protoButtonGroup;

    /* UDP and ICMP buttons */
    private JRadioButton udpRadioButton, icmpRadioButton;

    /* Explain the protocol boxes. */
    private final JLabel defaultExplainLabel =
            new JLabel("Here you can select the default protocol.");

    /* This is the main box with information about blocked protocols. */
    private Box blockedProtocolsBox;

    /* Label for the blocked protocol checks. */
    private JLabel blockedProtocolsLabel = new JLabel("Blocked Status: ");

    /* A horizontal box with protocol icons. */
    private Box blockedIconsBox;

    /* Concrete (blocked/non-blocked) labels for the protocols that will be
     * added/removed to/from the blockedIconsBox. */
    private JLabel udpBlockedLabel, udpNonblockedLabel, icmpBlockedLabel,
            icmpNonblockedLabel;

    /* Actual icons. */
    private ImageIcon blockedIcon, nonblockedIcon;

    /* A button which calls the action below for checking the protocols (want to know
     * the status). */
    private JToggleButton checkBlockedButton;

    /* The action of the above button. */
    private CheckBlockedProtocolsAction checkBlockedAction;


    /* Layout of the main containing pane. */
    private BoxLayout containingPaneLayout;

    /* Layout of the proxyPane. */
    private BoxLayout proxyPaneLayout;

    /* Constraints for the proxyDetailsPane. */
    private SpringLayout proxyDetailsPaneLayout;

    /* Layout of the ratesPane. */
    private SpringLayout ratesPaneLayout;

    /* Layout of the protocolPane. */
    private BoxLayout protocolPaneLayout;

    /* The default title border for this pane. */
    private SoftBevelBorder titleBorder;

    /* Borders for the pane containment structure (only the structural borders). */
    private TitledBorder proxyBorder, ratesBorder, protocolBorder;


    /**
     * Sets-up the alignment of the added elements.
     */
    private void setAlignment() {
        proxyPane.setAlignmentX(LEFT_ALIGNMENT);
        useProxyBox.setAlignmentX(LEFT_ALIGNMENT);
        proxyDetailsPane.setAlignmentX(LEFT_ALIGNMENT);

        ratesPane.setAlignmentX(LEFT_ALIGNMENT);

        protocolBox.setAlignmentX(LEFT_ALIGNMENT);
        defaultProtocolLabel.setAlignmentX(LEFT_ALIGNMENT);
        defaultProtocolBox.setAlignmentX(LEFT_ALIGNMENT);
        protocolButtonsBox.setAlignmentX(LEFT_ALIGNMENT);
        blockedProtocolsBox.setAlignmentX(LEFT_ALIGNMENT);
        // Inside the vertical blocked-status box, the label, icons and button are centred, while
        // the other boxes line up on the left.
        blockedProtocolsLabel.setAlignmentX(CENTER_ALIGNMENT);
        blockedIconsBox.setAlignmentX(CENTER_ALIGNMENT);
        checkBlockedButton.setAlignmentX(CENTER_ALIGNMENT);

    }

    /* Lowest and highest limits for the file transfer rate (K/sec). */
    private final int MIN_TRANSFER_RATE = 1, MAX_TRANSFER_RATE = 51;

    /* Initial value for the file transfer rate slider. */
    private int INIT_TRANSFER_RATE = 4;

    /* Lowest and highest limits for the measurement delay.  The delays are in seconds. */
    private final int MIN_MEASUREMENT_DELAY = 15, MAX_MEASUREMENT_DELAY = 315;

    /* Initial value for the delay between measurements. */
    private int INIT_MEASUREMENT_DELAY = 30;


    /**
     * Public constructor.
     *
     * @param controllerFrame the parent properties frame.
     */
    public NetworkPane(PropertiesFrame controllerFrame) {
        // Only the parent frame is stored here; the components are built later by create().
        controller = controllerFrame;
    }

    /**
     * Creates the necessary components of this pane.
     */
    void create() {

        // The logger and all components come into being here, so create() must run before init(),
        // apply() and propertiesChanged().
        logger = Loggers.getLogger(getClass());

        layout = new BorderLayout();
        setLayout(layout);
        createTitle();
        createPanels();
        add(titleLabel, BorderLayout.NORTH);
        add(containingPane, BorderLayout.CENTER);
        setColors();
        setBorders();
        setAlignment();
    }

    /**
     * Creates the title label.
     */
    private void createTitle() {
        titleLabel.setFont(PropertiesFrame.TITLE_FONT);
    }

    /**
     * Creates the various panels.
     */
    private void createPanels() {
        containingPane = new JPanel();
        containingPaneLayout = new BoxLayout(containingPane, BoxLayout.Y_AXIS);
        containingPane.setLayout(containingPaneLayout);

        // The icons are loaded before the protocol pane because the blocked and non-blocked labels
        // take them when they are built.
        initIcons();
        createProxyPane();
        createRatesPane();
        createProtocolPane();

        containingPane.add(proxyPane);
        containingPane.add(ratesPane);
        containingPane.add(protocolBox);

    }

    /**
     * Creates the pane with proxy information.
     */
    private void createProxyPane() {
        proxyPane = new JPanel();
        proxyPaneLayout = new BoxLayout(proxyPane, BoxLayout.Y_AXIS);
        proxyPane.setLayout(proxyPaneLayout);

        useProxyBox = Box.createHorizontalBox();
        useProxyCheckBox = new JCheckBox();
        useProxyBox.add(useProxyCheckBox);

        proxyDetailsPane = new JPanel();
        proxyDetailsPaneLayout = new SpringLayout();
        proxyDetailsPane.setLayout(proxyDetailsPaneLayout);

        proxyNameField = new JTextField();
        proxyPortField = new JTextField();

        // The action must be created after the proxy fields and labels exist, because its
        // constructor disables them right away.
        useProxyAction = new UseProxyAction(this, useProxyText);
        useProxyCheckBox.setAction(useProxyAction);

        proxyNameField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
        proxyNameField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
        proxyPortField.setPreferredSize(PropertiesFrame.TEXT_FIELD_DIMENSION);
        proxyPortField.setMaximumSize(PropertiesFrame.TEXT_FIELD_DIMENSION);

        proxyDetailsPane.add(proxyNameLabel);
        proxyDetailsPane.add(proxyNameField);
        proxyDetailsPane.add(proxyPortLabel);
        proxyDetailsPane.add(proxyPortField);

        // The compact grid needs exactly rows times cols children, here four. They are added row
        // by row as label, field, label, field.
        SpringUtilities.makeCompactGrid(proxyDetailsPane,
                2, 2,  //rows, cols
                25, 25,        //initX, initY
                20, 20);       //xPad, yPad

        proxyPane.add(useProxyBox);
        proxyPane.add(proxyDetailsPane);
        proxyPane.add(Box.createGlue());
    }

    /**
     * Creates the pane with transfer rates.
     */
    private void createRatesPane() {
        ratesPane = new JPanel();
        ratesPaneLayout = new SpringLayout();
        ratesPane.setLayout(ratesPaneLayout);

        measurementRateSlider =
                new JSlider(JSlider.HORIZONTAL, MIN_MEASUREMENT_DELAY,
                        MAX_MEASUREMENT_DELAY, INIT_MEASUREMENT_DELAY);
        measurementRateLabel.setLabelFor(measurementRateSlider);

        fileTransferRateSlider =
                new JSlider(JSlider.HORIZONTAL, MIN_TRANSFER_RATE,
                        MAX_TRANSFER_RATE,
                        INIT_TRANSFER_RATE);
        fileTransferRateLabel.setLabelFor(fileTransferRateSlider);

        // Ticks start at the minimum, so major labels fall on 15, 75, 135, 195, 255 and 315. The
        // last one lands exactly on the maximum.
        measurementRateSlider.setMajorTickSpacing(60);
        measurementRateSlider.setMinorTickSpacing(10);
        measurementRateSlider.setPaintTicks(true);
        measurementRateSlider.setPaintLabels(true);

        // The major labels read 1, 11, 21, 31, 41 and 51, again ending on the maximum.
        fileTransferRateSlider.setMajorTickSpacing(10);
        fileTransferRateSlider.setMinorTickSpacing(1);
        fileTransferRateSlider.setPaintTicks(true);
        fileTransferRateSlider.setPaintLabels(true);

        ratesPane.add(measurementRateLabel);
        ratesPane.add(measurementRateSlider);
        ratesPane.add(fileTransferRateLabel);
        ratesPane.add(fileTransferRateSlider);

        // The same four-child rule holds: label then slider for each row.
        SpringUtilities.makeCompactGrid(ratesPane,
                2, 2,  //rows, cols
                25, 25,        //initX, initY
                20, 20);       //xPad, yPad
    }

    /**
     * Creates the pane that will show the default network protocol.
     */
    private void createProtocolPane() {
        protocolBox = Box.createHorizontalBox();
        defaultProtocolBox = Box.createVerticalBox();
        protocolButtonsBox = Box.createHorizontalBox();

        // Create UDP/ICMP buttons (protocol ids: 2 = UDP, 1 = ICMP).
        protoButtonGroup = new ButtonGroup();

        udpRadioButton = new JRadioButton(Protocol.getName(2));
        icmpRadioButton = new JRadioButton(Protocol.getName(1));

        // Putting both buttons in one group keeps at most one protocol selected.
        protoButtonGroup.add(udpRadioButton);
        protoButtonGroup.add(icmpRadioButton);
        protocolButtonsBox.add(udpRadioButton);
        protocolButtonsBox.add(icmpRadioButton);

        defaultProtocolBox.add(defaultProtocolLabel);
        defaultProtocolBox
                .add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        defaultProtocolBox.add(protocolButtonsBox);
        defaultProtocolBox.add(defaultExplainLabel);

        blockedProtocolsBox = Box.createVerticalBox();
        checkBlockedButton = new JToggleButton();
        checkBlockedAction = new CheckBlockedProtocolsAction(this);
        checkBlockedButton.setAction(checkBlockedAction);

        blockedIconsBox = Box.createHorizontalBox();

        udpBlockedLabel =
                new JLabel(Protocol.getName(2), blockedIcon,
                        SwingConstants.LEFT);
        udpNonblockedLabel =
                new JLabel(Protocol.getName(2), nonblockedIcon,
                        SwingConstants.LEFT);

        icmpBlockedLabel =
                new JLabel(Protocol.getName(1), blockedIcon,
                        SwingConstants.LEFT);
        icmpNonblockedLabel =
                new JLabel(Protocol.getName(1), nonblockedIcon,
                        SwingConstants.LEFT);

        blockedProtocolsBox.add(blockedProtocolsLabel);
        blockedProtocolsBox
                .add(Box.createRigidArea(PropertiesFrame.VERTICAL_SEPARATOR_DIMENSION));
        blockedProtocolsBox.add(blockedIconsBox);
        blockedProtocolsBox.add(checkBlockedButton);

        // Rigid areas at both ends keep a fixed margin, and the glue between the two boxes pushes
        // the blocked-status box to the right.
        protocolBox.add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
        protocolBox.add(defaultProtocolBox);
        protocolBox.add(Box.createHorizontalGlue());
        protocolBox.add(blockedProtocolsBox);
        protocolBox.add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
    }

    /**
     * Sets background and foreground colors.
     */
    private void setColors() {
        // Panes are transparent so the frame's background shows through. Only the title label
        // paints its own background.
        setOpaque(false);

        titleLabel.setOpaque(true);
        containingPane.setOpaque(false);
        proxyPane.setOpaque(false);

        proxyDetailsPane.setOpaque(false);

        useProxyBox.setOpaque(false);
        proxyDetailsPane.setOpaque(false);

        ratesPane.setOpaque(false);

        protocolBox.setOpaque(false);

        defaultProtocolBox.setOpaque(false);

        blockedProtocolsBox.setOpaque(false);

        titleLabel.setBackground(PropertiesFrame.TITLE_BACKGROUND);
        titleLabel.setForeground(PropertiesFrame.TITLE_FOREGROUND);

        proxyNameField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
        proxyPortField.setBackground(PropertiesFrame.TEXT_BACKGROUND);
        proxyNameField.setForeground(PropertiesFrame.TEXT_FOREGROUND);
        proxyPortField.setForeground(PropertiesFrame.TEXT_FOREGROUND);

        fileTransferRateSlider.setBackground(PropertiesFrame.TEXT_BACKGROUND);
        measurementRateSlider.setBackground(PropertiesFrame.TEXT_BACKGROUND);

    }

    /**
     * Sets the internal borders.
     */
    private void setBorders() {
        titleBorder = new SoftBevelBorder(SoftBevelBorder.LOWERED);
        titleLabel.setBorder(titleBorder);

        proxyBorder = new TitledBorder("Connection");
        proxyBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
        proxyPane.setBorder(proxyBorder);

        ratesBorder = new TitledBorder("Rates");
        ratesBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
        ratesPane.setBorder(ratesBorder);

        protocolBorder = new TitledBorder("Protocol");
        protocolBorder.setTitleColor(PropertiesFrame.BORDER_TITLE_FOREGROUND);
        protocolBox.setBorder(protocolBorder);
        blockedProtocolsBox.setBorder(BorderFactory.createEtchedBorder());
    }


    /**
     * Initializes the param values from the configuration.  Missing parameters are
     * logged and default values are used instead.
     */
    void init() {
        // Set proxy and check fields related to it.
        boolean useProxy = false;
        String proxyName = "", proxyPort = "";
        try {
            // Boolean.valueOf gives true only for "true" in any case; any other text, or null,
            // gives false.
            useProxy = Boolean.valueOf(PropertiesBean.getProperty("init.policies.comm.useProxy"));
            proxyName = PropertiesBean.getProperty("init.policies.comm.proxyHost");
            // A stored host or port that PropertiesBean does not accept as a value shows as an
            // empty field.
            if (!PropertiesBean.isValidValue(proxyName)) {
                proxyName = "";
            }
            proxyPort = PropertiesBean.getProperty("init.policies.comm.proxyPort");
            if (!PropertiesBean.isValidValue(proxyPort)) {
                proxyPort = "";
            }
        } catch (PropertiesBean.NoSuchPropertyException e) {
            // We can assume "false" as default value.
            // When the user decides to use proxy, then the appropriate proxy information
            // will be collected later.
            logger.fine(e.toString());
        }

        // Inits proxy checkbox and fields.
        useProxyCheckBox.setSelected(useProxy);

        proxyNameLabel.setEnabled(useProxy);
        proxyNameField.setEnabled(useProxy);
        proxyNameField.setText(proxyName);

        proxyPortLabel.setEnabled(useProxy);
        proxyPortField.setEnabled(useProxy);
        proxyPortField.setText(proxyPort);

        // check the delay between measurements
        int measurementDelaySecs = 30;
        try {
            String delayStr = PropertiesBean.getProperty("init.policies.scheduler.period");
            // The period is stored in milliseconds and the slider works in seconds. Integer
            // division truncates, so 30500 becomes 30. A value that is not a number or lies outside
            // 15..315 seconds is ignored and the slider stays at 30.
            int delaySecs = Integer.parseInt(delayStr) / 1000;

            if (delaySecs >= MIN_MEASUREMENT_DELAY && delaySecs <= MAX_MEASUREMENT_DELAY) {
                measurementDelaySecs = delaySecs;
            }
        } catch (PropertiesBean.NoSuchPropertyException e) {
            logger.fine(e.toString());
        } catch (NumberFormatException e) {
            logger.fine(e.toString());
        }

        // The initial values are replaced by what was loaded, falling back to 30 seconds and 4
        // K/sec.
        INIT_MEASUREMENT_DELAY = measurementDelaySecs;
        measurementRateSlider.setValue(INIT_MEASUREMENT_DELAY);

        // Check for proper rate.
        int fileTransferRate = 4;
        try {
            String rateStr = PropertiesBean.getProperty("init.policies.fileTransfer.rate");
            int rate = Integer.parseInt(rateStr);
            if (rate >= MIN_TRANSFER_RATE && rate <= MAX_TRANSFER_RATE) {
                fileTransferRate = rate;
            }
        } catch (PropertiesBean.NoSuchPropertyException e) {
            logger.fine(e.toString());
        } catch (NumberFormatException e) {
            logger.fine(e.toString());
        }

        // A stored rate that is not a number or lies outside 1..51 is ignored and the slider
        // stays at 4.
        INIT_TRANSFER_RATE = fileTransferRate;
        fileTransferRateSlider.setValue(INIT_TRANSFER_RATE);

        // Init blocked protocols.
        initBlockedProtocols();

        // Select the protocol for default use.
        initDefaultProtocols();

        // No available protocol test -> perform test -> notify action.
        if (!controller.blockedProtocolsWereChecked()) {
            // Clicking selects the toggle button, which runs CheckBlockedProtocolsAction and
            // starts a BlockingChecker, just as a user click would.
            checkBlockedButton.doClick();
        }
    }


    /**
     * Selects the default protocol.
     */
    private void initDefaultProtocols() {
        int proto = Protocol.getDefault();
        // A default protocol id other than 2 or 1 leaves both radio buttons unselected.
        switch (proto) {
            case 2:
                udpRadioButton.doClick();
                break;
            case 1:
                icmpRadioButton.doClick();
                break;
        }
    }

    /**
     * Reads the blocked status of the protocols from the properties and shows it in the
     * panel.
     */
    private void initBlockedProtocols() {
        boolean udpBlocked = false;
        try {
            String udpBlockedStr =
                    PropertiesBean.getProperty("init.policies.measurements.protocol.UDP.blocked");
            // A blocked flag that is not a valid value leaves the protocol shown as not blocked.
            if (PropertiesBean.isValidValue(udpBlockedStr)) {
                udpBlocked = Boolean.valueOf(udpBlockedStr);
            }
        } catch (PropertiesBean.NoSuchPropertyException e) {
            logger.warning(e.toString());
        }

        boolean icmpBlocked = false;
        try {
            String icmpBlockedStr =
                    PropertiesBean.getProperty("init.policies.measurements.protocol.ICMP.blocked");
            if (PropertiesBean.isValidValue(icmpBlockedStr)) {
                icmpBlocked = Boolean.valueOf(icmpBlockedStr);
            }
        } catch (PropertiesBean.NoSuchPropertyException e) {
            logger.warning(e.toString());
        }

        // The same label instances are reused on every call, so the box is emptied first to keep
        // repeated checks from piling up labels. Only one label per protocol is present at a time.
        blockedIconsBox.removeAll();

        blockedIconsBox
                .add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
        if (udpBlocked) {
            blockedIconsBox.add(udpBlockedLabel);
        } else {
            blockedIconsBox.add(udpNonblockedLabel);
        }

        blockedIconsBox
                .add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));
        if (icmpBlocked) {
            blockedIconsBox.add(icmpBlockedLabel);
        } else {
            blockedIconsBox.add(icmpNonblockedLabel);
        }

        blockedIconsBox
                .add(Box.createRigidArea(PropertiesFrame.HORIZONTAL_SEPARATOR_DIMENSION));

        // Children were replaced, so the box is laid out again and redrawn to show the new icons.
        blockedIconsBox.repaint();
        blockedIconsBox.revalidate();
    }

    /**
     * Sets-up the info icons
     */
    private void initIcons() {
        blockedIcon = new ImageIcon(getClass()
                .getClassLoader()
                .getResource(ResourceManager.BLOCKED_ICON_RSRC));

        nonblockedIcon = new ImageIcon(getClass()
                .getClassLoader()
                .getResource(ResourceManager.NON_BLOCKED_ICON_RSRC));
    }

    /**
     * Checks if the various operations performed can be validly applied by the next
     * "apply" call.  If at least one of the properties is found to be problematic, a
     * message is to be displayed from the parent properties frame.
     *
     * @return an error message, or "" if no error occurred.
     */
    String checkFieldValidity() {
        boolean useProxy = useProxyCheckBox.isSelected();
        if (useProxy) {
            String proxyName = proxyNameField.getText();
            String proxyPort = proxyPortField.getText();
            // A name or port made only of spaces counts as empty. With the proxy off, the fields
            // are not looked at.
            if ((proxyName.trim().length() == 0) || (proxyPort.trim().length() == 0)) {
                return "If you choose to use proxy, both proxy fields are necessary.";
            }
        }
        return "";
    }

    /**
     * Gets the info of this pane and stores it in the properties.  Only the altered
     * values are applied.
     *
     * @param succMsgs receives a message for every successfully changed property
     * @param failMsgs receives a message for every property that failed to change
     */
    void apply(Vector succMsgs, Vector failMsgs) {

        // Get current values from input fields.
        String proxyName = "", proxyPort = "";
        boolean useProxy = useProxyCheckBox.isSelected();
        if (useProxy) {
            // With the proxy off, name and port stay "" and are compared with the stored values as
            // such, so any stored host and port are overwritten with empty strings.
            proxyName = proxyNameField.getText();
            proxyPort = proxyPortField.getText();
        }

        int measurementRate = measurementRateSlider.getValue();
        int fileTrasferRate = fileTransferRateSlider.getValue();

        // Try to apply values that are different than what has been recorded, keeping
        // track of the successful and failed updates so they can be reported to the user.
        try {
            // This is a plain string comparison, so a stored "TRUE" differs from "true" and gets
            // rewritten as "true".
            if (!String.valueOf(useProxy)
                    .equals(PropertiesBean.getProperty("init.policies.comm.useProxy"))) {
                PropertiesBean.setProperty("init.policies.comm.useProxy", Boolean.toString(
                        useProxy));
                succMsgs.add(Messages.getChangeSuccessMsg(useProxyText,
                        String.valueOf(useProxy)));
            }
        } catch (Exception e) {
            logger.warning(e.toString());
            failMsgs.add(Messages.getChangeFailureMsg(useProxyText,
                    String.valueOf(useProxy), e.toString()));
        }

        try {
            if (!proxyName
                    .equals(PropertiesBean.getProperty("init.policies.comm.proxyHost"))) {
                PropertiesBean.setProperty("init.policies.comm.proxyHost", proxyName);
                succMsgs.add(Messages.getChangeSuccessMsg(proxyNameLabel.getText(),
                        proxyName));
            }
        } catch (Exception e) {
            logger.warning(e.toString());
            failMsgs.add(Messages.getChangeFailureMsg(proxyNameLabel.getText(), proxyName,
                    e.toString()));
        }

        try {
            if (!proxyPort
                    .equals(PropertiesBean.getProperty("init.policies.comm.proxyPort"))) {
                PropertiesBean.setProperty("init.policies.comm.proxyPort", proxyPort);
                succMsgs.add(Messages.getChangeSuccessMsg(proxyPortLabel.getText(),
                        proxyPort));
            }
        } catch (Exception e) {
            logger.warning(e.toString());
            failMsgs.add(Messages.getChangeFailureMsg(proxyPortLabel.getText(), proxyPort,
                    e.toString()));
        }

        try {
            String delayStr = PropertiesBean.getProperty("init.policies.scheduler.period");
            int delaySecs = -1;
            try {
                delaySecs = Integer.parseInt(delayStr) / 1000;
            } catch (NumberFormatException e) {
                // A stored period that is not a number differs from any slider value.
            }
            // This compares in truncated seconds, so a stored 30500 and a slider at 30 count as
            // equal here and nothing is written.
            if (measurementRate != delaySecs) {
                // The range test is on the slider value, so a stored period outside 15..315
                // seconds is replaced by the one chosen.
                if (measurementRate < MIN_MEASUREMENT_DELAY ||
                        measurementRate > MAX_MEASUREMENT_DELAY) {
                    throw new Exception("value is not allowed");
                }
                PropertiesBean
                        .setProperty("init.policies.scheduler.period",
                                String.valueOf(measurementRate * 1000));
                controller.changeMeasurementRate();
                succMsgs.add(Messages.getChangeSuccessMsg(measurementRateLabel.getText(),
                        String.valueOf(measurementRate)));
            }
        } catch (Exception e) {
            logger.warning(e.toString());
            failMsgs.add(Messages.getChangeFailureMsg(measurementRateLabel.getText(),
                    String.valueOf(measurementRate), e.toString()));
        }

        try {
            String rateStr = PropertiesBean.getProperty("init.policies.fileTransfer.rate");
            int rate = -1;
            try {
                rate = Integer.parseInt(rateStr);
            } catch (NumberFormatException e) {
                // A stored rate that is not a number differs from any slider value.
            }
            if (fileTrasferRate != rate) {
                // As with the period, the slider value must lie in 1..51 for the new rate to be
                // written.
                if (fileTrasferRate < MIN_TRANSFER_RATE || fileTrasferRate > MAX_TRANSFER_RATE) {
                    throw new Exception("value is not allowed");
                }
                PropertiesBean.setProperty("init.policies.fileTransfer.rate",
                        String.valueOf(fileTrasferRate));
                succMsgs.add(Messages.getChangeSuccessMsg(fileTransferRateLabel.getText(),
                        String.valueOf(fileTrasferRate)));
            }
        } catch (Exception e) {
            logger.warning(e.toString());
            failMsgs.add(
                    Messages.getChangeFailureMsg(fileTransferRateLabel.getText(),
                            String.valueOf(fileTrasferRate), e.toString()));
        }

        // The name of the stored default is compared with the button text. Both come from
        // Protocol.getName, so they match when the stored protocol is the one selected.
        String defaultProtocol = Protocol.getName(Protocol.getDefault());
        String selectedProtocol = "";
        if (udpRadioButton.isSelected()) {
            selectedProtocol = udpRadioButton.getText();
        } else if (icmpRadioButton.isSelected()) {
            selectedProtocol = icmpRadioButton.getText();
        }

        // If neither radio button is selected, selectedProtocol stays "" and, since it differs
        // from the default name, "" is what gets written.
        if (!defaultProtocol.equals(selectedProtocol)) {
            try {
                PropertiesBean.setProperty("init.policies.measurements.protocol.default",
                        selectedProtocol);
                succMsgs.add(Messages.getChangeSuccessMsg(defaultProtocolLabel.getText(),
                        selectedProtocol));
            } catch (IOException e1) {
                logger.warning(e1.toString());
                failMsgs.add(
                        Messages.getChangeFailureMsg(defaultProtocolLabel.getText(),
                        selectedProtocol, e1.toString()));
            }
        }
    }


    /**
     * Checks if the props have changed since they have last been synchronized with the
     * registry.
     */
    boolean propertiesChanged() {
        // Try to fill in from the registry first.
        String useProxy = "", proxyName = "", proxyPort = "", measurementRate = "",
                fileTransferRate = "", defaultProtocol = "";
        try {
            useProxy = PropertiesBean.getProperty("init.policies.comm.useProxy");
            proxyName = PropertiesBean.getProperty("init.policies.comm.proxyHost");
            proxyPort = PropertiesBean.getProperty("init.policies.comm.proxyPort");
            measurementRate = PropertiesBean.getProperty("init.policies.scheduler.period");
            fileTransferRate =
                    PropertiesBean.getProperty("init.policies.fileTransfer.rate");
            // A missing default protocol is not an error here; only NoSuchPropertyException ends
            // the comparison.
            defaultProtocol = Protocol.getName(Protocol.getDefault());
        } catch (PropertiesBean.NoSuchPropertyException e) {
            // Something is wrong with the registry.
            // For now returning "changed"
            logger.warning(e.toString());
            // If any property is missing, the pane reports a change rather than guessing.
            return true;
        }

        if (!useProxy.equals(Boolean.toString(useProxyCheckBox.isSelected()))) {
            return true;
        }
        // Proxy name and port only count as changed while the checkbox is selected. With it
        // cleared, edits to the disabled fields are ignored here.
        if (useProxyCheckBox.isSelected()) {
            if (!proxyName.equals(proxyNameField.getText())) {
                return true;
            }
            if (!proxyPort.equals(proxyPortField.getText())) {
                return true;
            }
        }
        // This compares as strings in milliseconds. A stored "30500" shows as 30 on the slider,
        // which gives "30000", so the pane counts as changed even if the user touched nothing.
        if (!measurementRate
                .equals(Integer.toString(measurementRateSlider.getValue() * 1000))) {
            return true;
        }
        if (!fileTransferRate
                .equals(Integer.toString(fileTransferRateSlider.getValue()))) {
            return true;
        }

        String selectedProtocol = "";
        if (udpRadioButton.isSelected()) {
            selectedProtocol = udpRadioButton.getText();
        } else if (icmpRadioButton.isSelected()) {
            selectedProtocol = icmpRadioButton.getText();
        }

        if (!defaultProtocol.equals(selectedProtocol)) {
            return true;
        }

        return false;
    }


    /**
     * Enables/disables the proxy fields according to the proxy check box.
     */
    private static class UseProxyAction extends AbstractAction {

        final NetworkPane networkPane;

        public UseProxyAction(NetworkPane pane, String text) {
            super(text);
            networkPane = pane;
            // The proxy fields start disabled. init() then enables them to match the stored
            // useProxy value.
            enable(false);
        }

        public void actionPerformed(ActionEvent e) {
            // The cast assumes this action is only ever set on a JCheckBox.
            JCheckBox src = (JCheckBox) e.getSource();
            boolean isSelected = src.isSelected();
            enable(isSelected);
        }

        private void enable(boolean enabled) {
            networkPane.proxyNameField.setEnabled(enabled);
            networkPane.proxyPortField.setEnabled(enabled);
            networkPane.proxyNameLabel.setEnabled(enabled);
            networkPane.proxyPortLabel.setEnabled(enabled);
        }
    }

    /**
     * Launches the blocking checker when the corresponding action is performed.
     */
    private static class CheckBlockedProtocolsAction extends AbstractAction {

        static final String UNSELECTED_TEXT = "Check blocking";

        static final String SELECTED_TEXT = "Checking...";

        final NetworkPane networkPane;

        public CheckBlockedProtocolsAction(NetworkPane pane) {
            super(UNSELECTED_TEXT);
            networkPane = pane;
        }

        public void actionPerformed(ActionEvent e) {
            // The cast assumes this action is only ever set on a JToggleButton.
            JToggleButton button = (JToggleButton) e.getSource();
            // A toggle button fires its action on both selecting and unselecting clicks. Only the
            // selecting click starts a check; the unselecting click is the one BlockingChecker
            // makes at the end of its job.
            if (!button.isSelected()) {
                return;
            }

            // The check runs in a Swing worker so the "checking" text can be shown.
            BlockingChecker checker = new BlockingChecker(networkPane);
            checker.start();
        }

    }

    /**
     * A Swing worker for testing if the available protocols are blocked.
     */
    private static class BlockingChecker extends SwingWorker {

        final NetworkPane networkPane;

        private BlockingChecker(NetworkPane pane) {
            networkPane = pane;
        }

        /**
         * Job for this worker.
         */
        public Object construct() {
            // Only the controller's check runs on this thread; the components are changed on the
            // event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    networkPane.checkBlockedButton
                            .setText(
                            CheckBlockedProtocolsAction.SELECTED_TEXT);

                    // A wait cursor is shown while the controller's check runs, and the default
                    // cursor is set back once it returns.
                    Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
                    networkPane.setCursor(hourglassCursor);
                }
            });

            networkPane.controller.checkBlockedProtocols();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Default protocol and blocked status are read again after the controller's
                    // check, so the radio buttons and icons show what is stored once the check is
                    // done.
                    networkPane.initDefaultProtocols();
                    networkPane.initBlockedProtocols();

                    Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
                    networkPane.setCursor(normalCursor);

                    networkPane.checkBlockedButton
                            .setText(
                            CheckBlockedProtocolsAction.UNSELECTED_TEXT);
                    // Unselects the toggle button again.
                    networkPane.checkBlockedButton.doClick();
                }
            });
            return null;
        }
    }
}
