/*
 * Modal Swing dialog that loads one firewall rule into form controls, lets the user edit it,
 * checks the input and then writes it back into the same rule object when OK is pressed. jbInit
 * builds the top fields and three tabs (services or ICMP commands, addresses, logging), fills them
 * from the rule, and then blocks in setVisible until the dialog is hidden.
 * onOkButton_actionPerformed runs validInput and then copies every control into the rule, and the
 * caller reads getResult to learn whether that happened. Small adapter classes pass each Swing
 * event to a handler method, and updateControls keeps button enablement in step with list
 * selections.
 */
package fre;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * The rule passed in is edited in place, and only onOkButton_actionPerformed calls its setters.
 * Cancel, Escape or the window close box therefore leave it untouched and getResult false.
 */
public class FREModifyRuleDialog extends JDialog {
	/**
	 * ruleType selects the variant behaviour. APP keeps ICMP out of the protocol list. SYSTEM adds
	 * the https checkbox, which maps to a rule category. TROJAN compares the rule before and after
	 * OK and relabels a changed rule as user defined.
	 */
	public static final int RULETYPE_APP = 1;
	public static final int RULETYPE_SYSTEM = 2;
	public static final int RULETYPE_TROJAN = 3;

	/**
	 * The dialog is modal and jbInit ends with setVisible(true), so this constructor returns only
	 * after the dialog has been hidden by OK, Cancel, Escape or the close box; callers then ask
	 * getResult. An exception thrown during setup is printed and swallowed here. If it comes
	 * before setVisible, the dialog is never shown and getResult stays false.
	 */
	public FREModifyRuleDialog(RuleBase rule, JFrame frame, boolean bAdd, int ruleType, String strHelpPostKey) {
		super(frame, true);
		owner = frame;
		this.ruleType = ruleType;
		try {
			jbInit(rule, bAdd, strHelpPostKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the form in a fixed order: top fields, buttons, tab pane, logging tab, address tab
	 * (one layout for AleRule, another for FwRule), service tab and ICMP tab. It then loads the
	 * rule's values, binds Enter and Escape, calls updateControls, clears bDialogInitializing and
	 * shows the dialog. Listeners are attached before the values are loaded, so loading can fire
	 * them, and that is why the initializing flag exists.
	 */
	private void jbInit(RuleBase rule, boolean bAdd, String strHelpPostKey) throws Exception {
		setTitle(resBundle.getString(resBaseKey + (bAdd ? "AddTitle" : "EditTitle")));
		
		// A size saved by the last OK or Cancel takes precedence over the resource defaults, so
		// the dialog reopens at the size the user last left it.
		Dimension size = freSettings.getLastModifyRuleDialogSize(); 
		if (size == null) size = new Dimension(resBundle.getInteger("ModifyRuleDialogWidth"), resBundle.getInteger("ModifyRuleDialogHeight"));
		setSize(size);
		setLocationRelativeTo(getOwner());
		// Closing from the title bar is not left to Swing. The WindowAdapter added near the end of
		// jbInit hides the dialog instead. That path skips the size save and leaves bResult false.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new FREModifyRuleDialogWindowListener(this));
		validate();
		this.rule = rule;

		panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		getContentPane().add("Center", panel);
		EmptyBorder labelBorder = new EmptyBorder(new Insets(0, 0, 0, 10));
		Dimension editFieldDim = new Dimension(150, 20);
		// One GridBagConstraints object is reused for every add below. Only the fields assigned
		// just before an add change; every other field keeps what the previous add left, such as
		// insets, gridwidth, fill or anchor. Moving or reordering a block can therefore change how
		// later components are placed.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;

		JLabel label = new JLabel(resBundle.getString(resBaseKey + "Description"));
		label.setBorder(labelBorder);
		panel.add(label, c);
		descriptionField.setPreferredSize(editFieldDim);
		// The input fields span columns 1 to 3. This leaves column 4 free for the OK, Cancel and
		// Help panel, which is added later to the right of the first three rows.
		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(descriptionField, c);

		label = new JLabel(resBundle.getString(resBaseKey + "Action"));
		label.setBorder(labelBorder);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, c);
		actionCombo.setPreferredSize(editFieldDim);
		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Items are added in the order of the rule's action values, so the combo index equals
		// action minus one, both when loading and when saving. The listener is attached only after
		// the three items exist, so filling the combo does not reach
		// onActionCombo_actionPerformed.
		actionCombo.addItem(resBundle.getString(resBaseKey + "ActionBlock"));
		actionCombo.addItem(resBundle.getString(resBaseKey + "ActionPermit"));
		actionCombo.addItem(resBundle.getString(resBaseKey + "ActionMonitor"));
		panel.add(actionCombo, c);
		actionCombo.addActionListener(new FREModifyRuleDialog_actionCombo_actionAdapter(this));

		label = new JLabel(resBundle.getString(resBaseKey + "Direction"));
		label.setBorder(labelBorder);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, c);
		directionCombo.setPreferredSize(editFieldDim);
		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Direction uses the same mapping as action. The combo index is the rule's direction minus
		// one, so the out, in and both items correspond to stored values 1, 2 and 3.
		directionCombo.addItem(resBundle.getString(resBaseKey + "DirOut"));
		directionCombo.addItem(resBundle.getString(resBaseKey + "DirIn"));
		directionCombo.addItem(resBundle.getString(resBaseKey + "DirBoth"));
		panel.add(directionCombo, c);

		label = new JLabel(resBundle.getString(resBaseKey + "Protocol"));
		label.setBorder(labelBorder);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(label, c);
		protocolCombo.setPreferredSize(editFieldDim);
		c.gridx = 1;
		c.gridy = 3;
		c.weightx = 1.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Every pass of this loop must call nextElement exactly once. The non-APP branch calls it
		// directly, and the APP branch calls it through protocolName. For every rule type except
		// APP, the protocol names go in unfiltered.
		for (Enumeration enumeration = Protocols.enumNames(); enumeration.hasMoreElements(); ) {
			if (ruleType != FREModifyRuleDialog.RULETYPE_APP) {
				protocolCombo.addItem(enumeration.nextElement());
				continue;
			}
			// application rules never offer ICMP (protocol 1)
			String protocolName = (String) enumeration.nextElement();
			if (Protocols.getNumberFromName(protocolName) != Protocols.IPPROTO_ICMP)
			{
				protocolCombo.addItem(protocolName);
			}
		}
		panel.add(protocolCombo, c);

		// minPort is the lowest accepted port or ICMP command number: 1 normally, and 0 while ICMP
		// is selected. It is set here from the rule before the protocol listener exists, and
		// onProtocolCombo_actionPerformed keeps it in step after that.
		if (rule.getProtocol() == Protocols.IPPROTO_ICMP) {
			minPort = 0;
		}

		// The listener is registered after the items are filled in, so population does not trigger
		// it. The setSelectedItem call made later, when the rule's protocol is loaded, is what
		// first brings minPort, the https box and the ICMP tab into line with the rule.
		protocolCombo.addActionListener(new FREModifyRuleDialog_protocolCombo_actionAdapter(this));

		// entertain special https security rules
		if(ruleType == RULETYPE_SYSTEM){
			// For system rules the checkbox sits in row 4 under the protocol combo. That row stays
			// empty for other rule types, and the tab pane below begins at row 5 in both cases.
			resBundle.setupButton(httpsRuleCheckbox, resBaseKey + "HttpsSecureRuleButton");
			c.gridx = 1;
			c.gridy = 4;
			c.weightx = 0.0;
			c.gridwidth = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			panel.add(httpsRuleCheckbox, c);
		}

		// add buttons
		JButton okButton = new JButton();
		resBundle.setupButton(okButton, "OkButton");
		JButton cancelButton = new JButton();
		resBundle.setupButton(cancelButton, "CancelButton");
		JButton helpButton = new JButton();
		resBundle.setupButton(helpButton, "HelpButton");
		JPanel okCancelPanel = new JPanel(new GridBagLayout());
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		okCancelPanel.add(okButton, c);
		// OK runs validation and saving. Cancel only remembers the size and hides the dialog. Help
		// receives only the help key and needs no dialog reference.
		okButton.addActionListener(new FREModifyRuleDialog_onOk_actionAdapter(this));
		c.gridy = 2;
		okCancelPanel.add(cancelButton, c);
		cancelButton.addActionListener(new FREModifyRuleDialog_onCancel_actionAdapter(this));
		c.gridy = 3;
		okCancelPanel.add(helpButton, c);
		helpButton.addActionListener(new FREModifyRuleDialog_onHelp_actionAdapter(strHelpPostKey));
		// The button panel goes in column 4 and spans rows 0 to 2 (gridheight 3), beside the
		// description, action and direction rows. Centre anchoring and BOTH fill keep the three
		// stacked buttons the same width.
		c.insets = new Insets(0, 6, 0, 6);
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 4;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.gridheight = 3;
		c.fill = GridBagConstraints.BOTH;
		panel.add(okCancelPanel, c);

		tabbedPane = new JTabbedPane(SwingConstants.TOP);
		// JTabbedPane.add(Component) takes the tab title from the component's name. These setName
		// calls therefore supply the localized tab labels, including the one for the ICMP panel
		// when it is inserted later.
		servicePanel.setName(resBundle.getString(resBaseKey + "ServicePane"));
		icmpCmdPanel.setName(resBundle.getString(resBaseKey + "IcmpCommandPane"));
		addressPanel.setName(resBundle.getString(resBaseKey + "AddressPane"));
		loggingPanel.setName(resBundle.getString(resBaseKey + "LoggingPane"));
		// Only three tabs are added here. The ICMP panel takes the service panel's place at index
		// 0 only when ICMP becomes the selected protocol.
		tabbedPane.add(servicePanel);
		tabbedPane.add(addressPanel);
		tabbedPane.add(loggingPanel);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 5;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// The tab pane starts at row 5, spans seven columns and has weighty 1, so it takes all the
		// extra height when the dialog is resized.
		c.gridheight = 5;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		panel.add(tabbedPane, c);

		loggingPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		loggingPanel.setLayout(new GridBagLayout());
		
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		loggingPanel.add(writeLogEntryCheck, c);
		resBundle.setupButton(writeLogEntryCheck, "ModifyRuleDialogWriteLogEntryCheck");
		writeLogEntryCheck.addActionListener(new FREModifyRuleDialog_writeLogEntryCheck_actionAdapter(this));
		// The checkbox shows only the LOG_ENABLED bit. The alert-tracker and security-alert bits
		// are read into their own checkboxes below.
		writeLogEntryCheck.setSelected((rule.getLogging() & RuleBase.LOG_ENABLED) != 0);
		
		// An AleRule gets only the write-log checkbox. The threshold field and the alert-tracker
		// and security-alert checkboxes are built only for other rules, and updateControls and
		// validInput skip the threshold field for AleRule to match.
		if(!(rule instanceof AleRule)){
			c.insets =  new Insets(0, 25, 0, 0);
			c.gridy = 1;
			c.gridx = 0;
			c.gridwidth = 1;
			
			label = new JLabel();
			label.setText(resBundle.getString(resBaseKey + "LogEventAfter"));
			loggingPanel.add(label, c);
	        
			c.insets =  new Insets(0, 5, 0, 0);
			c.gridx = 1;
			
			Dimension numEventMatchesFieldDim = new Dimension(30, 20);
			numEventMatchesField.setPreferredSize(numEventMatchesFieldDim);
			numEventMatchesField.setMinimumSize(numEventMatchesFieldDim);
			loggingPanel.add(numEventMatchesField, c);
			numEventMatchesField.setValue(rule.getLoggingThreshold());
	        
			c.gridx = 2;
	
			label = new JLabel();
			label.setText(resBundle.getString(resBaseKey + "LogMatches"));
			loggingPanel.add(label, c);
	
			resBundle.setupButton(showAlertTrackerCheck, "ModifyRuleDialogShowAlertTrackerCheck");
			c.insets =  new Insets(0, 6, 0, 6);
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 2;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			loggingPanel.add(showAlertTrackerCheck, c);
			showAlertTrackerCheck.setSelected((rule.getLogging() & RuleBase.LOG_ALERT_TRACKER) != 0);
	
			resBundle.setupButton(createSecurityAlertCheck, "ModifyRuleDialogCreateSecurityAlertCheck");
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 3;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			loggingPanel.add(createSecurityAlertCheck, c);
			// The security-alert checkbox needs both bits. If only LOG_DASHBOARD or only
			// LOG_DIALOG is set, the masked value is not equal to the mask and the box loads
			// unchecked. When it is checked, saving sets both bits together.
			int secAlertMask = RuleBase.LOG_DASHBOARD | RuleBase.LOG_DIALOG;
			createSecurityAlertCheck.setSelected( (rule.getLogging() & secAlertMask) == secAlertMask);
		}
		
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 3;
		c.gridheight = 6;
		c.gridwidth = 3;
		// An empty panel with weight 1 in both directions takes up the spare space, so the logging
		// controls stay packed at the top left of the tab.
		loggingPanel.add(new JPanel(), c);
	
		// The address tab has two layouts. An AleRule is edited as a single remote IP or domain
		// name and a single local IP, each chosen with radio buttons and entered in a text field.
		// A FwRule is edited as an address list per side, in a card panel that switches between a
		// list editor and an empty 'any address' card.
		if(rule instanceof AleRule){
			resBundle.setupButton(remoteIpAleAddressButton, resBaseKey + "RemoteIpAddressButton");
			resBundle.setupButton(remoteAleDomainNameButton, resBaseKey + "RemoteDomainNameButton");
			resBundle.setupButton(remoteAnyAleAddressButton, resBaseKey + "RemoteAnyAddressButton");
			resBundle.setupButton(localIpAleAddressButton, resBaseKey + "LocalIpAddressButton");
			resBundle.setupButton(localAnyAleAddressButton, resBaseKey + "LocalAnyAddressButton");

			JPanel remoteAddressPanelFillerPanel = new JPanel();
			JPanel localAddressPanelFillerPanel = new JPanel();
			ButtonGroup remoteAddressButtonGroup = new ButtonGroup();
			ButtonGroup localAddressButtonGroup = new ButtonGroup();

			addressPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
			addressPanel.setLayout(new GridBagLayout());
			TitledBorder remoteAddressBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "RemoteAddressBorder"));
			JPanel remoteAddressPanel = new JPanel(new GridBagLayout());
			remoteAddressPanel.setBorder(remoteAddressBorder);
			TitledBorder localAddressBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "LocalAddressBorder"));
			JPanel localAddressPanel = new JPanel(new GridBagLayout());
			localAddressPanel.setBorder(localAddressBorder);

			c.insets = new Insets(0, 2, 0, 2);
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 10;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.BOTH;
			// The remote panel sits in columns 0 and 1 and the local panel in columns 2 and 3,
			// each with weightx 0.5, so the two bordered panels share the width evenly.
			addressPanel.add(localAddressPanel, new GridBagConstraints(2, 0, 2, 2, 0.5, 1.0,
																	   GridBagConstraints.CENTER,
															   GridBagConstraints.BOTH,
																	   new Insets(0, 0, 0, 0),
																	   0,
																	   0));
			// Within each side the rows are: 'any' button (row 0), IP button (row 1), domain
			// button on the remote side only (row 2), text field (row 3), and a filler with
			// weighty 1 (row 4) that keeps the controls at the top.
			localAddressPanel.add(localIpAleAddressButton,
								  new GridBagConstraints(0,
															1,
															1,
															1,
															1.0,
															0.0,
															GridBagConstraints.NORTHWEST,
															GridBagConstraints.HORIZONTAL,
															new Insets(0, 10, 0, 0),
															0,
															0));
                 
            localAddressPanel.add(localAleAddressField,
                 new GridBagConstraints(0,
                                        3,
                                        1,
                                        1,
                                        1.0,
                                        0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(10, 10, 0, 10),
                                        0,
                                        0));
            localAddressPanel.add(localAddressPanelFillerPanel,
                 new GridBagConstraints(0,
                                        4,
                                        1,
                                        1,
                                        1.0,
                                        1.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0),
                                        0,
                                        0));
            localAddressPanel.add(localAnyAleAddressButton,
                                  new GridBagConstraints(0,
                                                         0,
                                                         1,
                                                         1,
                                                         1.0,
                                                         0.0,
                                                         GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 10, 0, 0),
                                                         0,
                                                         0));
            addressPanel.add(remoteAddressPanel,
                        new GridBagConstraints(0,
                                               0,
                                               2,
                                               2,
                                               0.5,
                                               1.0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(0,0,0,0),
                                               0,
                                               0));
            remoteAddressPanel.add(remoteIpAleAddressButton,
            			   new GridBagConstraints(0,
	                                                  1,
	                                                  1,
	                                                  1,
	                                                  1.0,
	                                                  0.0,
	                                                  GridBagConstraints.NORTHWEST,
	                                                  GridBagConstraints.HORIZONTAL,
	                                                  new Insets(0, 10, 0, 0),
	                                                  0,
	                                                  0));
            remoteAddressPanel.add(remoteAleDomainNameButton,
        			   new GridBagConstraints(0,
        	                                   2,
        	                                   1,
        	                                   1,
        	                                   1.0,
        	                                   0.0,
        	                                   GridBagConstraints.CENTER,
        	                                   GridBagConstraints.HORIZONTAL,
        	                                   new Insets(0, 10, 0, 0),
        	                                   0,
        	                                   0));                 
            remoteAddressPanel.add(remoteAleAddressField,
                            new GridBagConstraints(0,
                                                   3,
                                                   1,
                                                   1,
                                                   1.0,
                                                   0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(10, 10, 0, 10),
                                                   0,
                                                   0));	                 
            remoteAddressPanel.add(remoteAnyAleAddressButton,
                            new GridBagConstraints(0,
                                                   0,
                                                   1,
                                                   1,
                                                   1.0,
                                                   0.0,
                                                   GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 10, 0, 0),
                                                   0,
                                                   0));
            remoteAddressPanel.add(remoteAddressPanelFillerPanel,
                            new GridBagConstraints(0,
                                                   4,
                                                   1,
                                                   1,
                                                   1.0,
                                                   1.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0),
                                                   0,
                                                   0));
            // The button groups make the choices exclusive: remote any, IP or domain, and local
            // any or IP. The groups are local variables, so the choice is read back later through
            // each button's isSelected.
            remoteAddressButtonGroup.add(remoteAnyAleAddressButton);
            remoteAddressButtonGroup.add(remoteAleDomainNameButton);
            remoteAddressButtonGroup.add(remoteIpAleAddressButton);
            localAddressButtonGroup.add(localAnyAleAddressButton);
            localAddressButtonGroup.add(localIpAleAddressButton);
            // These handlers only show or hide the text fields. The rule changes only when OK is
            // pressed.
            remoteAnyAleAddressButton.addActionListener(new FREModifyRuleDialog_remoteAnyAleAddressButton_actionAdapter(this));
            remoteIpAleAddressButton.addActionListener(new FREModifyRuleDialog_remoteIpAleAddressButton_actionAdapter(this));
            remoteAleDomainNameButton.addActionListener(new FREModifyRuleDialog_remoteAleDomainNameButton_actionAdapter(this));
            localAnyAleAddressButton.addActionListener(new FREModifyRuleDialog_localAnyAleAddressButton_actionAdapter(this));
            localIpAleAddressButton.addActionListener(new FREModifyRuleDialog_localIpAleAddressButton_actionAdapter(this));
		} else {
			// Every rule that is not an AleRule is cast to FwRule here, so callers must pass one
			// of those two kinds.
			FwRule fwrule = (FwRule)rule;
			addressPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
			addressPanel.setLayout(new GridBagLayout());
			TitledBorder remoteAddressBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "RemoteAddressBorder"));
			JPanel remoteAddressPanel = new JPanel(new GridBagLayout());
			remoteAddressPanel.setBorder(remoteAddressBorder);
			TitledBorder localAddressBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "LocalAddressBorder"));
			JPanel localAddressPanel = new JPanel(new GridBagLayout());
			localAddressPanel.setBorder(localAddressBorder);

			c.insets = new Insets(0, 2, 0, 2);
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 10;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.BOTH;
			addressPanel.add(remoteAddressPanel, c);
			c.gridx = 4;
			addressPanel.add(localAddressPanel, c);

			// REMOTE
			resBundle.setupButton(remoteAnyAddressButton, resBaseKey + "RemoteAnyAddressButton");
			remoteAnyAddressButton.addActionListener(new FREModifyRuleDialog_remoteAnyAddressButton_actionAdapter(this));
			resBundle.setupButton(remoteAddressListButton, resBaseKey + "RemoteAddressListButton");
			// The list button starts selected when the rule already has addresses on that side. A
			// side with no addresses gets its 'any' button selected later in jbInit, after the
			// list models are filled.
			remoteAddressListButton.setSelected(fwrule.getIpAddressesSize(RuleBase.ADDR_REMOTE) > 0);
			remoteAddressListButton.addActionListener(new FREModifyRuleDialog_remoteAddressListButton_actionAdapter(this));

			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			remoteAddressPanel.add(remoteAnyAddressButton, c);
			c.gridy = 1;
			remoteAddressPanel.add(remoteAddressListButton, c);
			remoteAddressButtonGroup.add(remoteAnyAddressButton);
			remoteAddressButtonGroup.add(remoteAddressListButton);
			
			// LOCAL
			resBundle.setupButton(localAnyAddressButton, resBaseKey + "LocalAnyAddressButton");
			localAnyAddressButton.addActionListener(new FREModifyRuleDialog_localAnyAddressButton_actionAdapter(this));
			resBundle.setupButton(localAddressListButton, resBaseKey + "LocalAddressListButton");
			localAddressListButton.setSelected(fwrule.getIpAddressesSize(RuleBase.ADDR_LOCAL) > 0);
			localAddressListButton.addActionListener(new FREModifyRuleDialog_localAddressListButton_actionAdapter(this));

			c.weightx = 1.0;
			c.weighty = 0.0;
			c.gridy = 0;
			c.gridx = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			localAddressPanel.add(localAnyAddressButton, c);
			c.gridy = 1;
			localAddressPanel.add(localAddressListButton, c);
			localAddressButtonGroup.add(localAnyAddressButton);
			localAddressButtonGroup.add(localAddressListButton);

			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridy = 5;
			c.gridx = 0;
			c.gridheight = 4;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.BOTH;
			remoteAddressPanel.add(remoteAddressBottomPanel, c);

			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridy = 5;
			c.gridx = 0;
			c.gridheight = 4;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.BOTH;
			localAddressPanel.add(localAddressBottomPanel, c);
			JPanel localAddressListPanel = new JPanel(new GridBagLayout());
			JPanel localAnyAddressPanel = new JPanel(new GridBagLayout());
			// CardLayout shows the first card added until show is called, so 'address list' is the
			// default card. jbInit switches a side to 'any address' only when that side has no
			// addresses.
			localAddressBottomPanel.add(localAddressListPanel, "address list");
			localAddressBottomPanel.add(localAnyAddressPanel, "any address");

			JPanel remoteAddressListPanel = new JPanel(new GridBagLayout());
			JPanel remoteAnyAddressPanel = new JPanel(new GridBagLayout());

			remoteAddressBottomPanel.add(remoteAddressListPanel, "address list");
			remoteAddressBottomPanel.add(remoteAnyAddressPanel, "any address");

			// Address List
			localAddressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			ListSelectionModel lsm = localAddressList.getSelectionModel();
			lsm.addListSelectionListener(new FREModifyRuleDialog_localAddressList_listSelectionAdapter(this));
			// A double click in the list opens the edit dialog for the selected address, through
			// localAddressList_mousePressed.
			localAddressList.addMouseListener(new FREModifyRuleDialog_localAddressList_mouseAdapter(this));
			JScrollPane localAddressListScrollPane = new JScrollPaneEx(localAddressList, 20, 30);
			localAddressListScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.BOTH;
			localAddressListPanel.add(localAddressListScrollPane, c);
			JPanel localAddressListButtonPanel = new JPanel();
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			localAddressListPanel.add(localAddressListButtonPanel, c);

			resBundle.setupButton(localAddressListAddButton, "ModifyRuleDialogLocalAddressListAddButton");
			localAddressListAddButton.addActionListener(new FREModifyRuleDialog_localAddressListAddButton_actionAdapter(this));
			localAddressListButtonPanel.add(localAddressListAddButton);

			resBundle.setupButton(localAddressListEditButton, "ModifyRuleDialogLocalAddressListEditButton");
			localAddressListEditButton.addActionListener(new FREModifyRuleDialog_localAddressListEditButton_actionAdapter(this));
			localAddressListButtonPanel.add(localAddressListEditButton);

			resBundle.setupButton(localAddressListDeleteButton, "ModifyRuleDialogLocalAddressListDeleteButton");
			localAddressListDeleteButton.addActionListener(new FREModifyRuleDialog_localAddressListDeleteButton_actionAdapter(this));
			// The Delete key runs the same handler as the Delete button while focus is in the list
			// or one of its descendants.
			localAddressList.registerKeyboardAction(new FREModifyRuleDialog_localAddressListDeleteButton_actionAdapter(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			localAddressListButtonPanel.add(localAddressListDeleteButton);

			remoteAddressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lsm = remoteAddressList.getSelectionModel();
			lsm.addListSelectionListener(new FREModifyRuleDialog_remoteAddressList_listSelectionAdapter(this));
			// The remote list is wired the same way as the local one: a selection listener for
			// button enablement, a double click to edit, and the Delete key to remove.
			remoteAddressList.addMouseListener(new FREModifyRuleDialog_remoteAddressList_mouseAdapter(this));
			JScrollPane remoteAddressListScrollPane = new JScrollPaneEx(remoteAddressList, 20, 30);
			remoteAddressListScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());

			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.BOTH;
			remoteAddressListPanel.add(remoteAddressListScrollPane, c);
			JPanel remoteAddressListButtonPanel = new JPanel();
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridy = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			remoteAddressListPanel.add(remoteAddressListButtonPanel, c);

			resBundle.setupButton(remoteAddressListAddButton, "ModifyRuleDialogRemoteAddressListAddButton");
			remoteAddressListAddButton.addActionListener(new FREModifyRuleDialog_remoteAddressListAddButton_actionAdapter(this));
			remoteAddressListButtonPanel.add(remoteAddressListAddButton);

			resBundle.setupButton(remoteAddressListEditButton, "ModifyRuleDialogRemoteAddressListEditButton");
			remoteAddressListEditButton.addActionListener(new FREModifyRuleDialog_remoteAddressListEditButton_actionAdapter(this));
			remoteAddressListButtonPanel.add(remoteAddressListEditButton);

			resBundle.setupButton(remoteAddressListDeleteButton, "ModifyRuleDialogRemoteAddressListDeleteButton");
			remoteAddressListDeleteButton.addActionListener(new FREModifyRuleDialog_remoteAddressListDeleteButton_actionAdapter(this));
			remoteAddressList.registerKeyboardAction(new FREModifyRuleDialog_remoteAddressListDeleteButton_actionAdapter(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			remoteAddressListButtonPanel.add(remoteAddressListDeleteButton);

			remoteAddressList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			lsm = remoteAddressList.getSelectionModel();
			lsm.addListSelectionListener(new FREModifyRuleDialog_remoteAddressList_listSelectionAdapter(this));
		}

		// Service tab: each side has four exclusive choices (single port, range, list, any) above
		// a card panel. The card names used when the cards are added must match the strings passed
		// to show in the loading switch and in the button handlers, because CardLayout ignores a
		// name it does not know.
		servicePanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		servicePanel.setLayout(new GridBagLayout());

		JPanel remoteServicePanel = new JPanel(new GridBagLayout());
		TitledBorder remoteServiceBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "RemoteServiceBorder"));
		remoteServicePanel.setBorder(remoteServiceBorder);
		TitledBorder localServiceBorder = new TitledBorder(new EtchedBorder(), resBundle.getString(resBaseKey + "LocalServiceBorder"));
		JPanel localServicePanel = new JPanel(new GridBagLayout());
		localServicePanel.setBorder(localServiceBorder);

		c.insets = new Insets(0, 2, 0, 2);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 10;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		servicePanel.add(remoteServicePanel, c);
		c.gridx = 4;
		servicePanel.add(localServicePanel, c);

		resBundle.setupButton(remoteSingleServiceButton, "ModifyRuleDialogRemoteSingleServiceButton");
		remoteSingleServiceButton.addActionListener(new FREModifyRuleDialog_remoteSingleServiceButton_actionAdapter(this));
		resBundle.setupButton(remoteServiceRangeButton, "ModifyRuleDialogRemoteServiceRangeButton");
		remoteServiceRangeButton.addActionListener(new FREModifyRuleDialog_remoteServiceRangeButton_actionAdapter(this));
		resBundle.setupButton(remoteListOfServicesButton, "ModifyRuleDialogRemoteListOfServicesButton");
		remoteListOfServicesButton.addActionListener(new FREModifyRuleDialog_remoteListOfServicesButton_actionAdapter(this));
		resBundle.setupButton(remoteAnyServiceButton, "ModifyRuleDialogRemoteAnyServiceButton");
		remoteAnyServiceButton.addActionListener(new FREModifyRuleDialog_remoteAnyServiceButton_actionAdapter(this));
		resBundle.setupButton(localSingleServiceButton, "ModifyRuleDialogLocalSingleServiceButton");
		localSingleServiceButton.addActionListener(new FREModifyRuleDialog_localSingleServiceButton_actionAdapter(this));
		resBundle.setupButton(localServiceRangeButton, "ModifyRuleDialogLocalServiceRangeButton");
		localServiceRangeButton.addActionListener(new FREModifyRuleDialog_localServiceRangeButton_actionAdapter(this));
		resBundle.setupButton(localListOfServicesButton, "ModifyRuleDialogLocalListOfServicesButton");
		localListOfServicesButton.addActionListener(new FREModifyRuleDialog_localListOfServicesButton_actionAdapter(this));
		resBundle.setupButton(localAnyServiceButton, "ModifyRuleDialogLocalAnyServiceButton");
		localAnyServiceButton.addActionListener(new FREModifyRuleDialog_localAnyServiceButton_actionAdapter(this));

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Radio buttons fill rows 0 to 3 with no vertical weight. The card panel in row 4 gets
		// weighty 1, so only the card area grows when the dialog is resized.
		remoteServicePanel.add(remoteSingleServiceButton, c);
		c.gridy = 1;
		remoteServicePanel.add(remoteServiceRangeButton, c);
		c.gridy = 2;
		remoteServicePanel.add(remoteListOfServicesButton, c);
		c.gridy = 3;
		remoteServicePanel.add(remoteAnyServiceButton, c);

		remoteServiceButtonGroup.add(remoteSingleServiceButton);
		remoteServiceButtonGroup.add(remoteServiceRangeButton);
		remoteServiceButtonGroup.add(remoteListOfServicesButton);
		remoteServiceButtonGroup.add(remoteAnyServiceButton);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 4;
		c.gridx = 0;
		c.gridheight = 4;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		remoteServicePanel.add(remoteServiceBottomPanel, c);

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		localServicePanel.add(localSingleServiceButton, c);
		c.gridy = 1;
		localServicePanel.add(localServiceRangeButton, c);
		c.gridy = 2;
		localServicePanel.add(localListOfServicesButton, c);
		c.gridy = 3;
		localServicePanel.add(localAnyServiceButton, c);

		localServiceButtonGroup.add(localSingleServiceButton);
		localServiceButtonGroup.add(localServiceRangeButton);
		localServiceButtonGroup.add(localListOfServicesButton);
		localServiceButtonGroup.add(localAnyServiceButton);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 4;
		c.gridx = 0;
		c.gridheight = 4;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		localServicePanel.add(localServiceBottomPanel, c);

		// add panels to inner card panel
		JPanel localSingleServicePanel = new JPanel(new GridBagLayout());
		JPanel localServiceRangePanel = new JPanel(new GridBagLayout());
		JPanel localListOfServicesPanel = new JPanel(new GridBagLayout());
		JPanel localAnyServicePanel = new JPanel(new GridBagLayout());


		localServiceBottomPanel.add(localSingleServicePanel, "single service");
		localServiceBottomPanel.add(localServiceRangePanel, "service range");
		localServiceBottomPanel.add(localListOfServicesPanel, "list of services");
		localServiceBottomPanel.add(localAnyServicePanel, "any service");

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// All four cards share one constraints setup. Each card has its own GridBagLayout, so
		// setting gridy back to 0 starts a new column of label and field for the range card.
		localSingleServicePanel.add(new JLabel(resBundle.getString(resBaseKey + "SingleService")), c);
		c.gridy = 1;
		localSingleServicePanel.add(localServicePort, c);
		c.gridy = 0;
		localServiceRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "FirstPort")), c);
		c.gridy = 1;
		localServiceRangePanel.add(localServiceRangeFirstPort, c);
		c.gridy = 2;
		localServiceRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "LastPort")), c);
		c.gridy = 3;
		localServiceRangePanel.add(localServiceRangeLastPort, c);

		JScrollPane localServiceListScrollPane = new JScrollPaneEx(localServiceListBox);
		localServiceListScrollPane.setBorder(new EtchedBorder());
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 3;
		c.gridwidth = 3;
		c.insets = new Insets(2, 2, 4, 2);
		localListOfServicesPanel.add(localServiceListScrollPane, c);

		localServiceListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel lsm = localServiceListBox.getSelectionModel();

		lsm.addListSelectionListener(new FREModifyRuleDialog_localServiceList_listSelectionAdapter(this));
		resBundle.setupButton(localServiceListAddButton, "ModifyRuleDialogLocalAddService");
		resBundle.setupButton(localServiceListRemoveButton, "ModifyRuleDialogLocalRemoveService");

		c.insets = new Insets(0, 2, 0, 2);
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		localListOfServicesPanel.add(localServiceListAddButton, c);
		c.gridx = 2;
		localListOfServicesPanel.add(localServiceListRemoveButton, c);
		// This starts the local side on the list card. The service-type switch further down
		// replaces it with the card that matches the rule.
		localServiceCardLayout.show(localServiceBottomPanel, "list of services");

		localServiceListAddButton.addActionListener(new FREModifyRuleDialog_localServiceListAddButton_actionAdapter(this));
		localServiceListRemoveButton.addActionListener(new FREModifyRuleDialog_localServiceListRemoveButton_actionAdapter(this));
		// The Delete key on the local service list runs the same removal as its Remove button.
		localServiceListBox.registerKeyboardAction(new FREModifyRuleDialog_localServiceListRemoveButton_actionAdapter(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// add panels to inner card panel
		JPanel remoteSingleServicePanel = new JPanel(new GridBagLayout());
		JPanel remoteServiceRangePanel = new JPanel(new GridBagLayout());
		JPanel remoteListOfServicesPanel = new JPanel(new GridBagLayout());
		JPanel remoteAnyServicePanel = new JPanel(new GridBagLayout());

		remoteServiceBottomPanel.add(remoteSingleServicePanel, "single service");
		remoteServiceBottomPanel.add(remoteServiceRangePanel, "service range");
		remoteServiceBottomPanel.add(remoteListOfServicesPanel, "list of services");
		remoteServiceBottomPanel.add(remoteAnyServicePanel, "any service");

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		remoteSingleServicePanel.add(new JLabel(resBundle.getString(resBaseKey + "SingleService")), c);
		c.gridy = 1;
		remoteSingleServicePanel.add(remoteServicePort, c);
		c.gridy = 0;
		remoteServiceRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "FirstPort")), c);
		c.gridy = 1;
		remoteServiceRangePanel.add(remoteServiceRangeFirstPort, c);
		c.gridy = 2;
		remoteServiceRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "LastPort")), c);
		c.gridy = 3;
		remoteServiceRangePanel.add(remoteServiceRangeLastPort, c);

		JScrollPane remoteServiceListScrollPane = new JScrollPaneEx(remoteServiceListBox);
		remoteServiceListScrollPane.setBorder(new EtchedBorder());
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 3;
		c.gridwidth = 3;
		c.insets = new Insets(2, 2, 4, 2);
		remoteListOfServicesPanel.add(remoteServiceListScrollPane, c);

		remoteServiceListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lsm = remoteServiceListBox.getSelectionModel();

		lsm.addListSelectionListener(new FREModifyRuleDialog_remoteServiceList_listSelectionAdapter(this));
		resBundle.setupButton(remoteServiceListAddButton, "ModifyRuleDialogRemoteAddService");
		resBundle.setupButton(remoteServiceListRemoveButton, "ModifyRuleDialogRemoteRemoveService");

		c.insets = new Insets(0, 2, 0, 2);
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		remoteListOfServicesPanel.add(remoteServiceListAddButton, c);
		c.gridx = 2;
		remoteListOfServicesPanel.add(remoteServiceListRemoveButton, c);

		remoteServiceListAddButton.addActionListener(new FREModifyRuleDialog_remoteServiceListAddButton_actionAdapter(this));
		remoteServiceListRemoveButton.addActionListener(new FREModifyRuleDialog_remoteServiceListRemoveButton_actionAdapter(this));
		remoteServiceListBox.registerKeyboardAction(new FREModifyRuleDialog_remoteServiceListRemoveButton_actionAdapter(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Loads the local service setting. A LIST with exactly one port is shown as 'single
		// service', and any other LIST size, including empty, as a list of strings. For example,
		// ports [80] put 80 in the single field, while [80, 443] adds '80' and '443' to the list.
		// Every branch ends in break, so LIST never runs on into RANGE.
		switch (rule.getServiceType(RuleBase.ADDR_LOCAL)) {
			case RuleBase.SERVICETYPE_ANY:
				localAnyServiceButton.setSelected(true);
				localServiceCardLayout.show(localServiceBottomPanel, "any service");
				break;
			case RuleBase.SERVICETYPE_LIST:
				if (rule.getServiceListSize(RuleBase.ADDR_LOCAL) == 1) {
					localSingleServiceButton.setSelected(true);
					Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_LOCAL);
					Integer port = (Integer) enumService.nextElement();
					localServicePort.setText(port.toString());
					localServiceCardLayout.show(localServiceBottomPanel, "single service");
					break;
				}
				else {
					localListOfServicesButton.setSelected(true);
					Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_LOCAL);
					while (enumService.hasMoreElements()) {
						Integer port = (Integer) enumService.nextElement();
						localServiceListModel.addElement(port.toString());
					}
					localServiceCardLayout.show(localServiceBottomPanel, "list of services");
					break;
				}
			case RuleBase.SERVICETYPE_RANGE:
				localServiceRangeButton.setSelected(true);
				// The range ends go into the two fields as decimal text and are parsed back with
				// Integer.parseInt when OK is pressed.
				localServiceRangeFirstPort.setText(Integer.toString(rule.getServiceRangeFirst(RuleBase.ADDR_LOCAL)));
				localServiceRangeLastPort.setText(Integer.toString(rule.getServiceRangeLast(RuleBase.ADDR_LOCAL)));
				localServiceCardLayout.show(localServiceBottomPanel, "service range");
				break;
		}

		// The remote side uses the same mapping as the local side: ANY, LIST of one, LIST of
		// several or none, and RANGE, each selecting its radio button and card.
		switch (rule.getServiceType(RuleBase.ADDR_REMOTE)) {
			case RuleBase.SERVICETYPE_ANY:
				remoteAnyServiceButton.setSelected(true);
				remoteServiceCardLayout.show(remoteServiceBottomPanel, "any service");
				break;
			case RuleBase.SERVICETYPE_LIST:
				if (rule.getServiceListSize(RuleBase.ADDR_REMOTE) == 1) {
					remoteSingleServiceButton.setSelected(true);
					Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_REMOTE);
					Integer port = (Integer) enumService.nextElement();
					remoteServicePort.setText(port.toString());
					remoteServiceCardLayout.show(remoteServiceBottomPanel, "single service");
					break;
				}
				else {
					remoteListOfServicesButton.setSelected(true);
					Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_REMOTE);
					while (enumService.hasMoreElements()) {
						Integer port = (Integer) enumService.nextElement();
						remoteServiceListModel.addElement(port.toString());
					}
					remoteServiceCardLayout.show(remoteServiceBottomPanel, "list of services");
					break;
				}
			case RuleBase.SERVICETYPE_RANGE:
				remoteServiceRangeButton.setSelected(true);
				remoteServiceRangeFirstPort.setText(Integer.toString(rule.getServiceRangeFirst(RuleBase.ADDR_REMOTE)));
				remoteServiceRangeLastPort.setText(Integer.toString(rule.getServiceRangeLast(RuleBase.ADDR_REMOTE)));
				remoteServiceCardLayout.show(remoteServiceBottomPanel, "service range");
				break;
		}

		//********** ICMP COMMAND PANEL **********
		icmpCmdPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		icmpCmdPanel.setLayout(new GridBagLayout());

		resBundle.setupButton(icmpCmdSingleButton, "ModifyRuleDialogSingleIcmpCmdButton");
		icmpCmdSingleButton.addActionListener(new FREModifyRuleDialog_icmpCmdSingleButton_actionAdapter(this));
		resBundle.setupButton(icmpCmdRangeButton, "ModifyRuleDialogIcmpCmdRangeButton");
		icmpCmdRangeButton.addActionListener(new FREModifyRuleDialog_icmpCmdRangeButton_actionAdapter(this));
		resBundle.setupButton(icmpCmdListButton, "ModifyRuleDialogListOfIcmpCmdsButton");
		icmpCmdListButton.addActionListener(new FREModifyRuleDialog_icmpCmdListButton_actionAdapter(this));
		resBundle.setupButton(anyIcmpCmdButton, "ModifyRuleDialogAnyIcmpCmdButton");
		anyIcmpCmdButton.addActionListener(new FREModifyRuleDialog_anyIcmpCmdButton_actionAdapter(this));

		c.insets = new Insets(0, 2, 0, 2);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		icmpCmdPanel.add(icmpCmdSingleButton, c);
		c.gridy = 1;
		icmpCmdPanel.add(icmpCmdRangeButton, c);
		c.gridy = 2;
		icmpCmdPanel.add(icmpCmdListButton, c);
		c.gridy = 3;
		icmpCmdPanel.add(anyIcmpCmdButton, c);

		icmpCmdButtonGroup.add(icmpCmdSingleButton);
		icmpCmdButtonGroup.add(icmpCmdRangeButton);
		icmpCmdButtonGroup.add(icmpCmdListButton);
		icmpCmdButtonGroup.add(anyIcmpCmdButton);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridy = 4;
		c.gridx = 0;
		c.gridheight = 4;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		icmpCmdPanel.add(icmpCmdBottomPanel, c);

		// add panels to inner card panel
		JPanel singleIcmpCmdPanel = new JPanel(new GridBagLayout());
		JPanel icmpCmdRangePanel = new JPanel(new GridBagLayout());
		JPanel listOfIcmpCmdsPanel = new JPanel(new GridBagLayout());
		JPanel anyIcmpCmdPanel = new JPanel(new GridBagLayout());

		// The ICMP card names differ from the service ones, and show calls must use these exact
		// strings.
		icmpCmdBottomPanel.add(singleIcmpCmdPanel, "single IcmpCmd");
		icmpCmdBottomPanel.add(icmpCmdRangePanel, "IcmpCmd range");
		icmpCmdBottomPanel.add(listOfIcmpCmdsPanel, "list of IcmpCmds");
		icmpCmdBottomPanel.add(anyIcmpCmdPanel, "any IcmpCmd");

		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridy = 0;
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		singleIcmpCmdPanel.add(new JLabel(resBundle.getString(resBaseKey + "SingleIcmpCmd")), c);
		c.gridy = 1;
		singleIcmpCmdPanel.add(icmpCmdField, c);
		c.gridy = 0;
		icmpCmdRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "FirstIcmpCmd")), c);
		c.gridy = 1;
		icmpCmdRangePanel.add(icmpCmdRangeFirstField, c);
		c.gridy = 2;
		icmpCmdRangePanel.add(new JLabel(resBundle.getString(resBaseKey + "LastIcmpCmd")), c);
		c.gridy = 3;
		icmpCmdRangePanel.add(icmpCmdRangeLastField, c);

		JScrollPane icmpCmdListScrollPane = new JScrollPaneEx(icmpCmdListBox);
		icmpCmdListScrollPane.setBorder(new EtchedBorder());
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 3;
		c.gridwidth = 3;
		c.insets = new Insets(2, 2, 4, 2);
		listOfIcmpCmdsPanel.add(icmpCmdListScrollPane, c);

		icmpCmdListBox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lsm = icmpCmdListBox.getSelectionModel();

		lsm.addListSelectionListener(new FREModifyRuleDialog_icmpCmdList_listSelectionAdapter(this));
		resBundle.setupButton(icmpCmdListAddButton, "ModifyRuleDialogAddIcmpCmd");
		resBundle.setupButton(icmpCmdListRemoveButton, "ModifyRuleDialogRemoveIcmpCmd");

		c.insets = new Insets(0, 2, 0, 2);
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		listOfIcmpCmdsPanel.add(icmpCmdListAddButton, c);
		c.gridx = 2;
		listOfIcmpCmdsPanel.add(icmpCmdListRemoveButton, c);

		icmpCmdListAddButton.addActionListener(new FREModifyRuleDialog_icmpCmdListAddButton_actionAdapter(this));
		icmpCmdListRemoveButton.addActionListener(new FREModifyRuleDialog_icmpCmdListRemoveButton_actionAdapter(this));
		// The Delete key removes the selected ICMP command, just like the Remove button.
		icmpCmdListBox.registerKeyboardAction(new FREModifyRuleDialog_icmpCmdListRemoveButton_actionAdapter(this), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// ICMP settings are read only from a FwRule. For an AleRule the ICMP controls stay empty
		// with no choice selected. As with services, a LIST of one command appears as single and
		// any other LIST as a list.
		if (rule instanceof FwRule) {
			FwRule fwRule = (FwRule) rule;
			switch (fwRule.getIcmpCmdType()) {
				case FwRule.ICMPCMDTYPE_ANY:
					anyIcmpCmdButton.setSelected(true);
					icmpCmdCardLayout.show(icmpCmdBottomPanel, "any IcmpCmd");
					break;
				case FwRule.ICMPCMDTYPE_LIST:
					if (fwRule.getIcmpCmdListSize() == 1) {
						icmpCmdSingleButton.setSelected(true);
						Enumeration enumCmd = fwRule.getIcmpCmdListElements();
						Integer cmd = (Integer) enumCmd.nextElement();
						icmpCmdField.setText(cmd.toString());
						icmpCmdCardLayout.show(icmpCmdBottomPanel, "single IcmpCmd");
						break;
					}
					else {
						icmpCmdListButton.setSelected(true);
						Enumeration enumCmd = fwRule.getIcmpCmdListElements();
						while (enumCmd.hasMoreElements()) {
							Integer cmd = (Integer) enumCmd.nextElement();
							icmpCmdListModel.addElement(cmd.toString());
						}
						icmpCmdCardLayout.show(icmpCmdBottomPanel, "list of IcmpCmds");
						break;
					}
				case FwRule.ICMPCMDTYPE_RANGE:
					icmpCmdRangeButton.setSelected(true);
					icmpCmdRangeFirstField.setText(Integer.toString(fwRule.getIcmpCmdRangeFirst()));
					icmpCmdRangeLastField.setText(Integer.toString(fwRule.getIcmpCmdRangeLast()));
					icmpCmdCardLayout.show(icmpCmdBottomPanel, "IcmpCmd range");
					break;
			}

		}

		descriptionField.setText(rule.getDescription());
		// Setting the caret to 0 makes a long description show from its start, not its end.
		descriptionField.setCaretPosition(0);
		// For example, action 2 selects index 1, which is the second item added, ActionPermit.
		// This may fire the combo's action event, but bDialogInitializing is still true, so
		// onActionCombo_actionPerformed returns at once and does not force write-log on for a
		// monitor rule being loaded.
		actionCombo.setSelectedIndex(rule.getAction() - 1);
		directionCombo.setSelectedIndex(rule.getDirection() - 1);
		// setSelectedItem fires the protocol combo's action event. onProtocolCombo_actionPerformed
		// then sets minPort, the https checkbox state and the ICMP or service tab to match the
		// loaded protocol.
		protocolCombo.setSelectedItem(Protocols.getNameFromNumber(rule.getProtocol()));

		if(ruleType == RULETYPE_SYSTEM){
			// The https box is checked only when the category is 262. Any other category loads it
			// unchecked.
			httpsRuleCheckbox.setSelected(rule.getCategory() == 262);
		}

		// This listener is what actually closes the window. The default close operation does
		// nothing, and FREModifyRuleDialogWindowListener has empty bodies. Hiding returns control
		// to the constructor's caller with bResult still false and no size saved.
		WindowListener wndCloser = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				e.getWindow().setVisible(false);
			}
		};
		this.addWindowListener(wndCloser);

		// FwRule addresses: a null or empty enumeration selects 'any' and shows that card.
		// Otherwise every entry is placed in the list model as an address object, not as text, and
		// onOkButton_actionPerformed casts it back to IpAddressBase.
		if (rule instanceof FwRule) {
			FwRule fwrule = (FwRule) rule;
			Enumeration enumeration = fwrule.getIpAddressesElements(RuleBase.ADDR_REMOTE);
			if ((enumeration == null) || !enumeration.hasMoreElements()) {
				remoteAnyAddressButton.setSelected(true);
				remoteAddressCardLayout.show(remoteAddressBottomPanel, "any address");
			}
			else {
				while ((enumeration != null) && enumeration.hasMoreElements()) {
					remoteAddressListModel.addElement(enumeration.nextElement());
				}
			}
			enumeration = fwrule.getIpAddressesElements(RuleBase.ADDR_LOCAL);
			if ((enumeration == null) || !enumeration.hasMoreElements()) {
				localAnyAddressButton.setSelected(true);
				localAddressCardLayout.show(localAddressBottomPanel, "any address");
			}
			else {
				while ((enumeration != null) && enumeration.hasMoreElements()) {
					localAddressListModel.addElement(enumeration.nextElement());
				}
			}
		} else {
			AleRule aleRule = (AleRule)rule;
			
			// For the remote side of an AleRule, an IP address takes precedence over a domain
			// name, and both use the same text field. With neither set, the 'any' button is chosen
			// and the field is hidden.
			if(aleRule.getIpAddress(RuleBase.ADDR_REMOTE) != null){
				remoteIpAleAddressButton.setSelected(true);
				remoteAleAddressField.setText(aleRule.getIpAddress(RuleBase.ADDR_REMOTE).toString());
			} else if (aleRule.getIpDomainName() != null){
				remoteAleDomainNameButton.setSelected(true);
				remoteAleAddressField.setText(aleRule.getIpDomainName().toString());
			} else {
				remoteAnyAleAddressButton.setSelected(true);
				remoteAleAddressField.setVisible(false);
			}
			
			if(aleRule.getIpAddress(RuleBase.ADDR_LOCAL) != null){
				localIpAleAddressButton.setSelected(true);
				localAleAddressField.setText(aleRule.getIpAddress(RuleBase.ADDR_LOCAL).toString());
			} else {
				localAnyAleAddressButton.setSelected(true);
				localAleAddressField.setVisible(false);			
			}			
		}
		
		// Set default (outlined) button and escape behavior 
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(
				new ActionListener(){
					public void actionPerformed(ActionEvent evt){ 
						onCancelButton_actionPerformed(evt);
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// updateControls runs once before the flag is cleared. setVisible(true) then blocks,
		// because the dialog is modal, until a handler hides it.
		updateControls();
		bDialogInitializing = false;
		setVisible(true);
	}

	/**
	 * Nothing is written if validInput fails, so a rejected OK leaves both the rule and the dialog
	 * open and unchanged. On success, the controls are copied into the rule in this order: general
	 * fields, category, services or ICMP commands, addresses, logging. The size is then saved,
	 * bResult set, and trojan rules checked for changes before the dialog is hidden.
	 */
	final void onOkButton_actionPerformed(ActionEvent event) {
		if (!validInput()) {
			return;
		}

		FwRule oldRule = null;
		// Trojan rules are cloned before any setter runs, so trojanRuleChanged can compare the
		// edited rule with its earlier state. The cast means a trojan rule must be a FwRule.
		if(ruleType == RULETYPE_TROJAN){
			oldRule = (FwRule) rule.clone();
		}
		rule.setDescription(descriptionField.getText().trim());
		// This is the inverse of the load mapping. For example, index 2 (ActionMonitor) stores
		// action 3.
		rule.setAction(actionCombo.getSelectedIndex() + 1);
		rule.setDirection(directionCombo.getSelectedIndex() + 1);
		rule.setProtocol(Protocols.getNumberFromName((String)protocolCombo.getSelectedItem()));

		// System rules store category 262 when the https box is checked and 257 when it is not,
		// replacing whatever category the rule held.
		if(ruleType == RULETYPE_SYSTEM)
			rule.setCategory(httpsRuleCheckbox.isSelected() ? 262 : 257);

		// Only a FwRule with ICMP selected takes this branch. Both service sides are set to 'any',
		// since ports do not apply, and the ICMP choice is saved. Any other rule or protocol saves
		// the two service choices instead.
		if ((rule instanceof FwRule) && (rule.getProtocol() == Protocols.IPPROTO_ICMP)) {
			FwRule fwRule = (FwRule) rule;
            rule.setServiceType(RuleBase.ADDR_REMOTE, RuleBase.SERVICETYPE_ANY);
			rule.setServiceType(RuleBase.ADDR_LOCAL, RuleBase.SERVICETYPE_ANY);
			if (anyIcmpCmdButton.isSelected()) {
				fwRule.setIcmpCmdType(FwRule.ICMPCMDTYPE_ANY);
			}
			else if (icmpCmdRangeButton.isSelected()) {
				fwRule.setIcmpCmdType(FwRule.ICMPCMDTYPE_RANGE);
				fwRule.setIcmpCmdRange(Integer.parseInt(icmpCmdRangeFirstField.getText()), Integer.parseInt(icmpCmdRangeLastField.getText()));
			}
			else {
				// This branch covers both the single and the list button. The command list is
				// cleared and refilled with either the one field value or every list entry, so a
				// single command is stored as a one-item list.
				fwRule.setIcmpCmdType(FwRule.ICMPCMDTYPE_LIST);
				fwRule.clearIcmpCmds();
				if (icmpCmdSingleButton.isSelected()) {
					fwRule.addIcmpCmd(Integer.parseInt(icmpCmdField.getText()));
				}
				else {
					for (Enumeration e = icmpCmdListModel.elements(); e.hasMoreElements(); ) {
						fwRule.addIcmpCmd(Integer.parseInt((String) e.nextElement()));
					}
				}
			}
		}
		else {
			if (localAnyServiceButton.isSelected()) {
				rule.setServiceType(RuleBase.ADDR_LOCAL, RuleBase.SERVICETYPE_ANY);
			}
			else if (localServiceRangeButton.isSelected()) {
				rule.setServiceType(RuleBase.ADDR_LOCAL, RuleBase.SERVICETYPE_RANGE);
				rule.setServiceRange(RuleBase.ADDR_LOCAL, Integer.parseInt(localServiceRangeFirstPort.getText()), Integer.parseInt(localServiceRangeLastPort.getText()));
			}
			else {
                // As with ICMP, this branch serves both single and list. Example: single port 8080
                // stores the list [8080], and the list ['80', '443'] stores [80, 443] in display
                // order.
                rule.setServiceType(RuleBase.ADDR_LOCAL, RuleBase.SERVICETYPE_LIST);
				rule.clearServices(RuleBase.ADDR_LOCAL);
				if (localSingleServiceButton.isSelected()) {
					rule.addService(RuleBase.ADDR_LOCAL, Integer.parseInt(localServicePort.getText()));
				}
				else {
					for (Enumeration e = localServiceListModel.elements(); e.hasMoreElements(); ) {
						rule.addService(RuleBase.ADDR_LOCAL, Integer.parseInt((String) e.nextElement()));
					}
				}
			}

			if (remoteAnyServiceButton.isSelected()) {
				rule.setServiceType(RuleBase.ADDR_REMOTE, RuleBase.SERVICETYPE_ANY);
			}
			else if (remoteServiceRangeButton.isSelected()) {
				rule.setServiceType(RuleBase.ADDR_REMOTE, RuleBase.SERVICETYPE_RANGE);
				rule.setServiceRange(RuleBase.ADDR_REMOTE, Integer.parseInt(remoteServiceRangeFirstPort.getText()), Integer.parseInt(remoteServiceRangeLastPort.getText()));
			}
			else {
				rule.setServiceType(RuleBase.ADDR_REMOTE, RuleBase.SERVICETYPE_LIST);
				rule.clearServices(RuleBase.ADDR_REMOTE);
				if (remoteSingleServiceButton.isSelected()) {
					rule.addService(RuleBase.ADDR_REMOTE, Integer.parseInt(remoteServicePort.getText()));
				}
				else {
					for (Enumeration e = remoteServiceListModel.elements(); e.hasMoreElements(); ) {
						rule.addService(RuleBase.ADDR_REMOTE, Integer.parseInt((String) e.nextElement()));
					}
				}
			}
		}

		if(rule instanceof FwRule) {
			FwRule fwrule = (FwRule) rule;

			// Both sides are cleared first and refilled only when the list button is selected.
			// Choosing 'any' is therefore saved as an empty address list, the same form the
			// loading code reads back as 'any'.
			fwrule.clearIpAddresses(RuleBase.ADDR_LOCAL);
			fwrule.clearIpAddresses(RuleBase.ADDR_REMOTE);
			if (localAddressListButton.isSelected()) {
				for (Enumeration enumeration = localAddressListModel.elements(); enumeration.hasMoreElements(); ) {
					fwrule.addIpAddress(RuleBase.ADDR_LOCAL, (IpAddressBase) enumeration.nextElement());
				}
			}

			if (remoteAddressListButton.isSelected()) {
				for (Enumeration enumeration = remoteAddressListModel.elements(); enumeration.hasMoreElements(); ) {
					fwrule.addIpAddress(RuleBase.ADDR_REMOTE, (IpAddressBase) enumeration.nextElement());
				}
			}
		} else {
			AleRule aleRule = (AleRule) rule;
			
			// An AleRule's remote side keeps at most one of IP address or domain name. Each branch
			// nulls the other field so a stale value cannot remain, and 'any' nulls both.
			if(remoteAnyAleAddressButton.isSelected()){
				aleRule.setIpAddress(RuleBase.ADDR_REMOTE, null);
				aleRule.setIpDomainName(null);
			} else if (remoteIpAleAddressButton.isSelected()) {
				aleRule.setIpDomainName(null);
				aleRule.setIpAddress(RuleBase.ADDR_REMOTE, new IpAddress(remoteAleAddressField.getText().trim()));
			} else if (remoteAleDomainNameButton.isSelected()) {
				String name = remoteAleAddressField.getText().trim();
				if(name.equalsIgnoreCase("localhost")) {
					// Don't put "localhost" into domain name
					aleRule.setIpDomainName(null);
					aleRule.setIpAddress(RuleBase.ADDR_REMOTE, new IpAddress("127.0.0.1"));
				}
				else {
					IpDomainName ipDomainName = new IpDomainName(name);
					aleRule.setIpAddress(RuleBase.ADDR_REMOTE, null);
					aleRule.setIpDomainName(ipDomainName);
					// The lookup only checks whether the name resolves at this moment. If it
					// fails, a warning is shown through ShowAgainMessageDialog, but the domain
					// rule is still saved.
					try {
						InetAddress.getByName(name);
					} catch (Exception except) {
						ShowAgainMessageDialog.show(this, 
								"IpDomainNameNoDnsEntry",
								resBundle.getString("ValidateAleIPDomainNameNoDnsEntryMsg"), 
								resBundle.getString("ValidateIPMsgTitle"), 
								JOptionPane.WARNING_MESSAGE);
					}
				}
			} 
			
			if(localAnyAleAddressButton.isSelected()){
				aleRule.setIpAddress(RuleBase.ADDR_LOCAL, null);
			} else if (localIpAleAddressButton.isSelected()) {
				aleRule.setIpAddress(RuleBase.ADDR_LOCAL, new IpAddress(localAleAddressField.getText().trim()));
			} 
		}
		
		// Logging is rebuilt from scratch: it is cleared to 0 with threshold 1, then a bit is ORed
		// in for each checked box. Example: write-log and alert tracker checked with 5 in the
		// field gives LOG_ENABLED | LOG_ALERT_TRACKER and threshold 5. With write-log unchecked,
		// the threshold stays 1 whatever the field shows.
		rule.setLogging(0);
		rule.setLoggingThreshold(1);
		if (writeLogEntryCheck.isSelected()) {
			rule.setLogging(rule.getLogging() | RuleBase.LOG_ENABLED);
			rule.setLoggingThreshold(numEventMatchesField.getValue());
		}
		
		if(createSecurityAlertCheck.isSelected()) {
			rule.setLogging(rule.getLogging() | RuleBase.LOG_DASHBOARD | RuleBase.LOG_DIALOG);
		}
		
		if (showAlertTrackerCheck.isSelected()){
			rule.setLogging(rule.getLogging() | RuleBase.LOG_ALERT_TRACKER);
		} 
		
		// The size is saved here and in Cancel, so the next dialog opens at the size this one had.
		freSettings.setLastModifyRuleDialogSize(getSize());
		bResult = true;

		// A trojan rule that differs after editing gets the lookup and summary keys UserDefined
		// and the details key RAT. An unchanged trojan rule keeps its keys.
		if(ruleType == RULETYPE_TROJAN && trojanRuleChanged((FwRule)rule, oldRule)){
			((FwRule)rule).setLookupKey("UserDefined");
			((FwRule)rule).setSummaryKey("UserDefined");
			((FwRule)rule).setDetailsKey("RAT");
		}

		setVisible(false);
	}

	/**
	 * True only after OK has passed validation and written the rule. Cancel, Escape and the close
	 * box all leave it false.
	 */
	public boolean getResult() {
		return bResult;
	}
	
	/*----------------------------------------------------------------------------------------------------------
	 * This method checks to see if a trojan has been modifid to determine wthether the rule needs to be
	 * marked 'user defined'
	 */
	private boolean trojanRuleChanged(FwRule rule, FwRule oldRule){
		// Compares direction, protocol, description (ignoring case), and services and addresses on
		// both sides. Action, category and logging are not compared, so changing only those keeps
		// the trojan's original keys. The || chain stops at the first difference found.
		return (   rule.direction != oldRule.direction
				|| rule.protocol != oldRule.protocol
				|| !rule.description.equalsIgnoreCase(oldRule.description)
				|| trojanServicesChanged(RuleBase.ADDR_LOCAL, rule, oldRule)
				|| trojanServicesChanged(RuleBase.ADDR_REMOTE, rule, oldRule)
				|| trojanAddressesChanged(RuleBase.ADDR_LOCAL, rule, oldRule)
				|| trojanAddressesChanged(RuleBase.ADDR_REMOTE, rule, oldRule));
	}

	/**
	 * Services count as changed when the type differs. For RANGE, either bound differing counts.
	 * For LIST, a size difference or a different port at any position counts, so order matters:
	 * [80, 443] against [443, 80] differs at index 0. Equal ANY types, or any other type, count as
	 * unchanged.
	 */
	private boolean trojanServicesChanged(int location, FwRule rule, FwRule oldRule){
		if(oldRule.getServiceType(location) != rule.getServiceType(location))
			return true;
		
		if(rule.getServiceType(location) == RuleBase.SERVICETYPE_RANGE){
			return oldRule.getServiceRangeFirst(location) != rule.getServiceRangeFirst(location)
				|| oldRule.getServiceRangeLast(location) != rule.getServiceRangeLast(location);
		} else if(rule.getServiceType(location) == RuleBase.SERVICETYPE_LIST){
			Vector v1 = oldRule.getServiceList(location);
			Vector v2 = rule.getServiceList(location);
			
			if(v1.size() != v2.size()){
				return true;
			}
			for(int i = 0; i < v1.size(); i++){
				if(((Integer)v1.elementAt(i)).intValue() != ((Integer)v2.elementAt(i)).intValue()) 
					return true;
			}
			return false;
		} else return false;
	}

	/**
	 * After the size check, addresses are compared position by position, so the same addresses in
	 * another order count as changed. Equal sizes mean e2 has an element for every step through
	 * e1. A size of zero returns early without reading either enumeration.
	 */
	private boolean trojanAddressesChanged(int location, FwRule rule, FwRule oldRule){
		if(rule.getIpAddressesSize(location) != oldRule.getIpAddressesSize(location))
			return true;
		if(rule.getIpAddressesSize(location) == 0) return false;
		
		Enumeration e1 = rule.getIpAddressesElements(location);
		Enumeration e2 = oldRule.getIpAddressesElements(location);
		
		while(e1.hasMoreElements()){
			IpAddressBase a1 = (IpAddressBase)e1.nextElement();
			IpAddressBase a2 = (IpAddressBase)e2.nextElement();
			
			if(a1.getType() != a2.getType()) return true;
			
			// Each pair must have the same type. Hosts compare get(), networks compare address and
			// mask, ranges compare both ends, and domains compare names ignoring case. A type not
			// listed in the switch is treated as equal.
			switch(a1.getType()){
				case IpAddressBase.IPADDRTYPE_HOST:
					IpAddress h1 = (IpAddress)a1;
					IpAddress h2 = (IpAddress)a2;
					if(h1.get() != h2.get())
						return true;
					break;
					
				case IpAddressBase.IPADDRTYPE_NETWORK:
					IpMaskedAddress m1 = (IpMaskedAddress)a1;
					IpMaskedAddress m2 = (IpMaskedAddress)a2;
					if(m1.getAddress() != m2.getAddress() 
							|| m1.getMask() != m2.getMask()) 
						return true;
					break;
					
				case IpAddressBase.IPADDRTYPE_RANGE:
					IpAddressRange r1 = (IpAddressRange)a1;
					IpAddressRange r2 = (IpAddressRange)a2;
					if(r1.getFirstAddress() != r2.getFirstAddress() || r1.getLastAddress() != r2.getLastAddress())
						return true;
					break;
					
				case IpAddressBase.IPADDRTYPE_DOMAIN:
					IpDomainName d1 = (IpDomainName)a1;
					IpDomainName d2 = (IpDomainName)a2;
					if(!d1.get().equalsIgnoreCase(d2.get())) 
						return true;
					break;
			}			
		}
		return false;
	}

	final void onCancelButton_actionPerformed(ActionEvent e) {
		// Leaves the rule untouched and bResult false. Only the dialog size is remembered.
		freSettings.setLastModifyRuleDialogSize(getSize());
		setVisible(false);
	}

	final void onActionCombo_actionPerformed(ActionEvent e) {
		// Choosing the monitor action forces the write-log checkbox on and enables the threshold
		// field. Choosing another action never clears it. The label is compared with the same
		// resource key used when the item was added, ModifyRuleDialog plus ActionMonitor. The flag
		// check keeps this from running while the rule is being loaded.
		if (bDialogInitializing) return;
		String name = (String)actionCombo.getSelectedItem();
		String monitor = resBundle.getString("ModifyRuleDialogActionMonitor");
		if(monitor.equals(name)){
			writeLogEntryCheck.setSelected(true);
			updateControls();
		}
	}

	final void onProtocolCombo_actionPerformed(ActionEvent e) {
		// Switches between port mode and ICMP-command mode. The getComponentAt(0) checks make each
		// swap happen at most once, so repeated events for the same protocol leave the tabs alone.
		// ICMP also clears and disables the https box; switching back enables it again but leaves
		// it unchecked. minPort changes with the mode and governs all later validation and add
		// dialogs.
		String protoName = (String)protocolCombo.getSelectedItem();
		int protoNum = Protocols.getNumberFromName(protoName);
		if (protoNum == Protocols.IPPROTO_ICMP) {
			minPort = 0;
			httpsRuleCheckbox.setSelected(false);
			httpsRuleCheckbox.setEnabled(false);
			if (tabbedPane.getComponentAt(0) == servicePanel) {
				tabbedPane.add(icmpCmdPanel, 0);
				tabbedPane.remove(servicePanel);
			}
		}
		else {
			minPort = 1;
			httpsRuleCheckbox.setEnabled(true);
			if (tabbedPane.getComponentAt(0) == icmpCmdPanel) {
				tabbedPane.add(servicePanel, 0);
				tabbedPane.remove(icmpCmdPanel);
			}
		}
	}

	final void onRemoteSingleServiceButton_actionPerformed(ActionEvent e) {
		// Each radio handler switches the card only when its own button is selected, and moves
		// focus to the first input on that card. The rule itself changes only when OK is pressed.
		if (remoteSingleServiceButton.isSelected()) {
			remoteServiceCardLayout.show(remoteServiceBottomPanel, "single service");
			remoteServicePort.requestFocus();
		}
	}

	final void onRemoteServiceRangeButton_actionPerformed(ActionEvent e) {
		if (remoteServiceRangeButton.isSelected()) {
			remoteServiceCardLayout.show(remoteServiceBottomPanel, "service range");
			remoteServiceRangeFirstPort.requestFocus();
		}
	}

	final void onRemoteListOfServicesButton_actionPerformed(ActionEvent e) {
		if (remoteListOfServicesButton.isSelected()) {
			remoteServiceCardLayout.show(remoteServiceBottomPanel, "list of services");
			remoteServiceListAddButton.requestFocus();
		}
	}

	final void onRemoteAnyServiceButton_actionPerformed(ActionEvent e) {
		if (remoteAnyServiceButton.isSelected()) {
			remoteServiceCardLayout.show(remoteServiceBottomPanel, "any service");
		}
	}

	final void remoteServiceList_listSelectionValueChanged(ListSelectionEvent e) {
		// A selection change only refreshes which buttons are enabled.
		updateControls();
	}

	final void onLocalSingleServiceButton_actionPerformed(ActionEvent e) {
		if (localSingleServiceButton.isSelected()) {
			localServiceCardLayout.show(localServiceBottomPanel, "single service");
			localServicePort.requestFocus();
		}
	}

	final void onLocalServiceRangeButton_actionPerformed(ActionEvent e) {
		if (localServiceRangeButton.isSelected()) {
			localServiceCardLayout.show(localServiceBottomPanel, "service range");
			localServiceRangeFirstPort.requestFocus();
		}
	}

	final void onLocalListOfServicesButton_actionPerformed(ActionEvent e) {
		if (localListOfServicesButton.isSelected()) {
			localServiceCardLayout.show(localServiceBottomPanel, "list of services");
			localServiceListAddButton.requestFocus();
		}
	}

	final void onLocalAnyServiceButton_actionPerformed(ActionEvent e) {
		if (localAnyServiceButton.isSelected()) {
			localServiceCardLayout.show(localServiceBottomPanel, "any service");
		}
	}

	final void localServiceList_listSelectionValueChanged(ListSelectionEvent e) {
		updateControls();
	}

	final void onIcmpCmdSingleButton_actionPerformed(ActionEvent e) {
		// The ICMP radio handlers follow the same pattern as the service ones, using the ICMP card
		// names.
		if (icmpCmdSingleButton.isSelected()) {
			icmpCmdCardLayout.show(icmpCmdBottomPanel, "single IcmpCmd");
			icmpCmdField.requestFocus();
		}
	}

	final void onIcmpCmdRangeButton_actionPerformed(ActionEvent e) {
		if (icmpCmdRangeButton.isSelected()) {
			icmpCmdCardLayout.show(icmpCmdBottomPanel, "IcmpCmd range");
			icmpCmdRangeFirstField.requestFocus();
		}
	}

	final void onIcmpCmdListButton_actionPerformed(ActionEvent e) {
		if (icmpCmdListButton.isSelected()) {
			icmpCmdCardLayout.show(icmpCmdBottomPanel, "list of IcmpCmds");
			icmpCmdListAddButton.requestFocus();
		}
	}

	final void onAnyIcmpCmdButton_actionPerformed(ActionEvent e) {
		if (anyIcmpCmdButton.isSelected()) {
			icmpCmdCardLayout.show(icmpCmdBottomPanel, "any IcmpCmd");
		}
	}

	final void icmpCmdList_listSelectionValueChanged(ListSelectionEvent e) {
		updateControls();
	}

	final void onWriteLogEntryCheck_actionPerformed(ActionEvent e) {
		// Toggling write-log enables or disables the threshold field through updateControls. The
		// field's value is kept either way.
		updateControls();
	}

	final void onRemoteAddressListButton_actionPerformed(ActionEvent e) {
		// The address radio handlers only switch cards. Addresses stay in the list model even
		// while 'any' is shown, but they are saved only if the list button is selected at OK.
		if (remoteAddressListButton.isSelected()) {
			remoteAddressCardLayout.show(remoteAddressBottomPanel, "address list");
			remoteAddressListAddButton.requestFocus();
		}
	}

	final void onRemoteAnyAddressButton_actionPerformed(ActionEvent e) {
		if (remoteAnyAddressButton.isSelected()) {
			remoteAddressCardLayout.show(remoteAddressBottomPanel, "any address");
		}
	}

	final void onLocalAddressListButton_actionPerformed(ActionEvent e) {
		if (localAddressListButton.isSelected()) {
			localAddressCardLayout.show(localAddressBottomPanel, "address list");
			localAddressListAddButton.requestFocus();
		}
	}

	final void onLocalAnyAddressButton_actionPerformed(ActionEvent e) {
		if (localAnyAddressButton.isSelected()) {
			localAddressCardLayout.show(localAddressBottomPanel, "any address");
		}
	}

	final void onLocalServiceListAddButton_actionPerformed(ActionEvent e) {
		// Passes the current minPort to AddServiceDialog, so its lower bound follows the protocol.
		// The returned string is added only if the list does not already hold the same text, and
		// either way the matching row is selected and scrolled into view. Example: adding '80'
		// when '80' is already listed just selects that row.
		AddServiceDialog dlg = new AddServiceDialog(owner, minPort, "", resBundle.getString("ValidatePortErrorTitle"), resBundle.getString("ValidatePortError1"));
		if (dlg.getResult()) {
			String strNewItem = dlg.getService();
			if (!localServiceListModel.contains(strNewItem)) {
				localServiceListModel.addElement(strNewItem);
			}
			int row = localServiceListModel.indexOf(strNewItem);
			if (row != -1) {
				localServiceListBox.setSelectedIndex(row);
				localServiceListBox.ensureIndexIsVisible(row);
			}
			updateControls();
		}
	}

	final void onLocalServiceListRemoveButton_actionPerformed(ActionEvent e) {
		// Removes the selected row, then selects the row now at the same position, or the last row
		// if the removed one was last. With three rows, removing index 2 selects index 1. Removing
		// the only row gives index -1, so nothing is selected, and updateControls then disables
		// Remove.
		int idx = localServiceListBox.getSelectedIndex();
		if (idx < 0) return;
		localServiceListModel.remove(idx);
		idx = Math.min(idx, localServiceListModel.getSize()-1);
		localServiceListBox.setSelectedIndex(idx);
		localServiceListBox.ensureIndexIsVisible(idx);
		updateControls();
	}

	final void onRemoteServiceListAddButton_actionPerformed(ActionEvent e) {
		// Same add logic as the local list, using the remote list model and list box.
		AddServiceDialog dlg = new AddServiceDialog(owner, minPort, "", resBundle.getString("ValidatePortErrorTitle"), resBundle.getString("ValidatePortError1"));
		if (dlg.getResult()) {
			String strNewItem = dlg.getService();
			if (!remoteServiceListModel.contains(strNewItem)) {
				remoteServiceListModel.addElement(strNewItem);
			}
			int row = remoteServiceListModel.indexOf(strNewItem);
			if (row != -1) {
				remoteServiceListBox.setSelectedIndex(row);
				remoteServiceListBox.ensureIndexIsVisible(row);
			}
			updateControls();
		}
	}

	final void onRemoteServiceListRemoveButton_actionPerformed(ActionEvent e) {
		int idx = remoteServiceListBox.getSelectedIndex();
		if (idx < 0) return;
		remoteServiceListModel.remove(idx);
		idx = Math.min(idx, remoteServiceListModel.getSize()-1);
		remoteServiceListBox.setSelectedIndex(idx);
		remoteServiceListBox.ensureIndexIsVisible(idx);
		updateControls();
	}

	final void onIcmpCmdListAddButton_actionPerformed(ActionEvent e) {
		// Uses the same AddServiceDialog as ports, with IcmpCmd as the extra argument and the ICMP
		// error texts. The ICMP tab is shown only while ICMP is selected, so minPort is 0 here.
		AddServiceDialog dlg = new AddServiceDialog(owner, minPort, "IcmpCmd", resBundle.getString("ValidateIcmpCmdErrorTitle"), resBundle.getString("ValidateIcmpCmdError1"));
		if (dlg.getResult()) {
			String strNewItem = dlg.getService();
			if (!icmpCmdListModel.contains(strNewItem)) {
				icmpCmdListModel.addElement(strNewItem);
			}
			int row = icmpCmdListModel.indexOf(strNewItem);
			if (row != -1) {
				icmpCmdListBox.setSelectedIndex(row);
				icmpCmdListBox.ensureIndexIsVisible(row);
			}
			updateControls();
		}
	}

	final void onIcmpCmdListRemoveButton_actionPerformed(ActionEvent e) {
		// Same removal and reselection rule as the service lists.
		int idx = icmpCmdListBox.getSelectedIndex();
		if (idx < 0) return;
		icmpCmdListModel.remove(idx);
		idx = Math.min(idx, icmpCmdListModel.getSize()-1);
		icmpCmdListBox.setSelectedIndex(idx);
		icmpCmdListBox.ensureIndexIsVisible(idx);
		updateControls();
	}

	final void onRemoteAddressListAddButton_actionPerformed(ActionEvent e) {
		// Passing null asks AddAddressDialog for a new address. The returned object is added only
		// when the model has no equal entry, using IpAddressBase equality, and the matching row is
		// then selected and scrolled to.
		AddAddressDialog dlg = new AddAddressDialog(null, this, "RuleAddComputer");
		if (!dlg.getResult()) {
			return;
		}
		if (!remoteAddressListModel.contains(dlg.getAddressObj())) {
			remoteAddressListModel.addElement(dlg.getAddressObj());
		}
		int row = remoteAddressListModel.indexOf(dlg.getAddressObj());
		if (row != -1) {
			remoteAddressList.setSelectedIndex(row);
			remoteAddressList.ensureIndexIsVisible(row);
		}
		updateControls();
	}

	final void onRemoteAddressListEditButton_actionPerformed(ActionEvent e) {
		// The address object is replaced in place at the same index. The selection does not
		// change, so no updateControls call follows.
		int idx = remoteAddressList.getSelectedIndex();
		if (idx < 0) return;
		IpAddressBase addr = (IpAddressBase) remoteAddressListModel.get(idx);
		AddAddressDialog dlg = new AddAddressDialog(addr, this, "RuleEditComputer");
		if (!dlg.getResult()) {
			return;
		}
		remoteAddressListModel.set(idx, dlg.getAddressObj());
	}

	final void onRemoteAddressListDeleteButton_actionPerformed(ActionEvent e) {
		// Uses removeElementAt with the same reselection rule as the service lists. Example:
		// deleting index 0 of two rows selects the new index 0.
		int idx = remoteAddressList.getSelectedIndex();
		if (idx < 0) return;
		remoteAddressListModel.removeElementAt(idx);
		idx = Math.min(idx, remoteAddressListModel.getSize() - 1);
		remoteAddressList.setSelectedIndex(idx);
		remoteAddressList.ensureIndexIsVisible(idx);
		updateControls();
	}

	final void onLocalAddressListAddButton_actionPerformed(ActionEvent e) {
		// Same as the remote add, with the adapter resource key, and the result goes into the
		// local model.
		AddAddressDialog dlg = new AddAddressDialog(null, this, "RuleAddAdapter");
		if (!dlg.getResult()) {
			return;
		}
		if (!localAddressListModel.contains(dlg.getAddressObj())) {
			localAddressListModel.addElement(dlg.getAddressObj());
		}
		int row = localAddressListModel.indexOf(dlg.getAddressObj());
		if (row != -1) {
			localAddressList.setSelectedIndex(row);
			localAddressList.ensureIndexIsVisible(row);
		}
		updateControls();
	}

	final void onLocalAddressListEditButton_actionPerformed(ActionEvent e) {
		int idx = localAddressList.getSelectedIndex();
		if (idx < 0) return;
		IpAddressBase addr = (IpAddressBase) localAddressListModel.get(idx);
		AddAddressDialog dlg = new AddAddressDialog(addr, this, "RuleEditAdapter");
		if (!dlg.getResult()) {
			return;
		}
		localAddressListModel.set(idx, dlg.getAddressObj());
	}

	final void onLocalAddressListDeleteButton_actionPerformed(ActionEvent e) {
		int idx = localAddressList.getSelectedIndex();
		if (idx < 0) return;
		localAddressListModel.removeElementAt(idx);
		idx = Math.min(idx, localAddressListModel.getSize() - 1);
		localAddressList.setSelectedIndex(idx);
		localAddressList.ensureIndexIsVisible(idx);
		updateControls();
	}

	final void localAddressList_listSelectionValueChanged(ListSelectionEvent e) {
		updateControls();
	}

	final void localAddressList_mousePressed(MouseEvent event) {
		// A click count above 1 is treated as Edit. The event passed on is null, and the edit
		// handler does not read it.
		if (event.getClickCount() > 1) {
			onLocalAddressListEditButton_actionPerformed(null);
		}
	}

	final void remoteAddressList_listSelectionValueChanged(ListSelectionEvent e) {
		updateControls();
	}

	final void remoteAddressList_mousePressed(MouseEvent event) {
		if (event.getClickCount() > 1) {
			onRemoteAddressListEditButton_actionPerformed(null);
		}
	}

	private void updateControls() {
		// Sets only enabled states, derived from current state. The threshold field follows
		// write-log (skipped for AleRule, where the field is never added). Remove follows each
		// service and ICMP list selection, and Edit and Delete follow each address list selection.
		// Handlers call it after any change that could affect these.
		if(!(rule instanceof AleRule)){
			numEventMatchesField.setEnabled(writeLogEntryCheck.isSelected());
		}
		
		boolean bSelected = localServiceListBox.getSelectedIndex() >= 0;
		localServiceListRemoveButton.setEnabled(bSelected);

        bSelected = remoteServiceListBox.getSelectedIndex() >= 0;
		remoteServiceListRemoveButton.setEnabled(bSelected);

        bSelected = icmpCmdListBox.getSelectedIndex() >= 0;
		icmpCmdListRemoveButton.setEnabled(bSelected);
	 	
		bSelected = localAddressList.getSelectedIndex() >= 0;
		localAddressListEditButton.setEnabled(bSelected);
		localAddressListDeleteButton.setEnabled(bSelected);

		bSelected = remoteAddressList.getSelectedIndex() >= 0;
		remoteAddressListEditButton.setEnabled(bSelected);
		remoteAddressListDeleteButton.setEnabled(bSelected);
	}

	private int validateIpAddressField(JTextField field) throws Exception {
		// The parsed address is returned, but callers use it only as a check. On a parse failure
		// this method shows the IP error, focuses the field and rethrows, so the caller's catch
		// only has to switch tabs and return false.
		try {
			return IpAddress.parse(field.getText());
		}
		catch (Exception err) {
			JOptionPane.showMessageDialog(this, resBundle.getString("ValidateIPMsg"), resBundle.getString("ValidateIPMsgTitle"), JOptionPane.ERROR_MESSAGE);
			field.requestFocus();
			throw err;
		}
	}

	private boolean validInput() {
		// Checks run in a fixed order and stop at the first failure. The offending control gets
		// focus, its tab comes forward and an error is shown. The order is: description,
		// addresses, ports or ICMP commands depending on the protocol, then the logging threshold.
		// The trimmed text is written back to the field, so a name made only of spaces fails as
		// empty.
		descriptionField.setText(descriptionField.getText().trim());
		if (descriptionField.getText().length() == 0) {
			descriptionField.requestFocus();
			JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey + "ValidateNameMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (rule instanceof FwRule) {
			// A list choice with no entries is rejected, because saving would produce an empty
			// address list, which loads back as 'any'.
			if (remoteAddressListButton.isSelected() && (remoteAddressListModel.size() == 0)) {
				remoteAddressListAddButton.requestFocus();
				tabbedPane.setSelectedComponent(addressPanel);
				JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey + "ValidateRemoteAddressListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (localAddressListButton.isSelected() && (localAddressListModel.size() == 0)) {
				localAddressListAddButton.requestFocus();
				tabbedPane.setSelectedComponent(addressPanel);
				JOptionPane.showMessageDialog(this, resBundle.getString(resBaseKey + "ValidateLocalAddressListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			try{
				// IP text must parse through IpAddress.parse, and domain text must pass
				// IpDomainName.isValidDomain. 'any' needs no check. The local side is checked
				// separately after the remote side.
				if(remoteIpAleAddressButton.isSelected()) {
					validateIpAddressField(remoteAleAddressField);
				}
				else if(remoteAleDomainNameButton.isSelected()){
					String domainName = remoteAleAddressField.getText().trim();
					if (!IpDomainName.isValidDomain(domainName)){
						JOptionPane.showMessageDialog(this, resBundle.getString("ValidateIPDomainNameMsg"), resBundle.getString("ValidateIPMsgTitle"), JOptionPane.ERROR_MESSAGE);
						tabbedPane.setSelectedComponent(addressPanel);
						remoteAleAddressField.requestFocus();
						return false;
					}
				}
			} catch (Exception err) {
				remoteAleAddressField.requestFocus();
				tabbedPane.setSelectedComponent(addressPanel);				
				return false;
			}
				
			try {
				if(localIpAleAddressButton.isSelected()) {
					validateIpAddressField(localAleAddressField);
				}
			} catch (Exception err) {
				localAleAddressField.requestFocus();
				tabbedPane.setSelectedComponent(addressPanel);				
				return false;
			}
		}

		String protoName = (String)protocolCombo.getSelectedItem();
		int protoNum = Protocols.getNumberFromName(protoName);
		if (protoNum == Protocols.IPPROTO_ICMP) {
			if (icmpCmdListButton.isSelected() && (icmpCmdListModel.size() == 0)) {
				icmpCmdListAddButton.requestFocus();
				tabbedPane.setSelectedComponent(icmpCmdPanel);
				JOptionPane.showMessageDialog(this, resBundle.getString("ModifyRuleDialogValidateIcmpCmdListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The two arrays are parallel: a field is checked only when the radio button at the
			// same index is selected. The range button appears twice so that both ends are
			// checked. Values must lie in minPort..65535, which is 0..65535 here, and an empty
			// field is rejected explicitly.
			final WholeNumberField[] cmdFields = {
				icmpCmdField, 
				icmpCmdRangeFirstField, 
				icmpCmdRangeLastField
			};
			final JRadioButton[] selectedCmdMethod = {
				icmpCmdSingleButton, 
				icmpCmdRangeButton, 
				icmpCmdRangeButton
			};
			for (int xx = 0; xx < cmdFields.length; ++xx) {
				if (selectedCmdMethod[xx].isSelected()) {
					WholeNumberField curField = cmdFields[xx];
					final int cmdNumber = curField.getValue();
					if (curField.getText().length() == 0 || cmdNumber < minPort
							|| cmdNumber > 65535) {
						curField.requestFocus();
						tabbedPane.setSelectedComponent(icmpCmdPanel);
						showIcmpCmdError();
						return false;
					}
				}
			}

			// The range must be strictly ascending. Example: first 3 and last 3 is rejected, and
			// so is first 8 and last 3.
			if (icmpCmdRangeButton.isSelected()) {
				if (!validIcmpCmdRangeInput(icmpCmdRangeFirstField, icmpCmdRangeLastField)) {
					return false;
				}
			}

			if (icmpCmdListButton.isSelected()) {
				if (icmpCmdListModel.size() == 0) {
					icmpCmdListAddButton.requestFocus();
					tabbedPane.setSelectedComponent(icmpCmdPanel);
					JOptionPane.showMessageDialog(this, resBundle.getString("ModifyRuleDialogValidateIcmpCmdListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					if (!validIcmpCmdList(icmpCmdListBox, icmpCmdListRemoveButton)) {
						return false;
					}
				}
			}
		}
		else {
			// Both sides use the same parallel-array scheme: three fields per side, with each
			// range button listed twice. Ports must lie in minPort..65535, which is 1..65535 when
			// ICMP is not selected. Example: a single remote port of 0 fails and brings the
			// services tab forward.
			final WholeNumberField[] portFields = {
				remoteServicePort, 
				remoteServiceRangeFirstPort, 
				remoteServiceRangeLastPort, 
				localServicePort, 
				localServiceRangeFirstPort, 
				localServiceRangeLastPort, 
			};
			final JRadioButton[] selectedPortMethod = {
				remoteSingleServiceButton, 
				remoteServiceRangeButton, 
				remoteServiceRangeButton,
				localSingleServiceButton, 
				localServiceRangeButton, 
				localServiceRangeButton
			};
			for (int xx = 0; xx < portFields.length; ++xx) {
				if (selectedPortMethod[xx].isSelected()) {
					WholeNumberField curField = portFields[xx];
					final int portNumber = curField.getValue();
					if (portNumber < minPort || portNumber > 65535) {
						curField.requestFocus();
						tabbedPane.setSelectedComponent(servicePanel);
						showPortError();
						return false;
					}
				}
			}

			// The range checks come after the per-field checks, so both ends are already known to
			// be in range when first and last are compared.
			if (remoteServiceRangeButton.isSelected()) {
				if (!validServiceRangeInput(remoteServiceRangeFirstPort, remoteServiceRangeLastPort)) {
					return false;
				}
			}
			
			if (localServiceRangeButton.isSelected()) {
				if (!validServiceRangeInput(localServiceRangeFirstPort, localServiceRangeLastPort)) {
					return false;
				}
			}

			// An empty list is an error. Otherwise validServiceList range-checks every entry and
			// selects the first one that is out of range.
			if (remoteListOfServicesButton.isSelected()) {
				if (remoteServiceListModel.size() == 0) {
					remoteServiceListAddButton.requestFocus();
					tabbedPane.setSelectedComponent(servicePanel);
					JOptionPane.showMessageDialog(this, resBundle.getString("ModifyRuleDialogValidateRemoteServiceListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					if (!validServiceList(remoteServiceListBox, remoteServiceListRemoveButton)) {
						return false;
					}
				}
			}

			if (localListOfServicesButton.isSelected()) {
				if (localServiceListModel.size() == 0) {
					localServiceListAddButton.requestFocus();
					tabbedPane.setSelectedComponent(servicePanel);
					JOptionPane.showMessageDialog(this, resBundle.getString("ModifyRuleDialogValidateLocalServiceListMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				else {
					if (!validServiceList(localServiceListBox, localServiceListRemoveButton)) {
						return false;
					}
				}
			}
		}

		if(!(rule instanceof AleRule)){
			// The threshold must be at least 1 when logging is on. It is not checked for AleRule,
			// where the field is not shown.
			if (writeLogEntryCheck.isSelected() && numEventMatchesField.getValue() <= 0) {
				numEventMatchesField.requestFocus();
				tabbedPane.setSelectedComponent(loggingPanel);
				JOptionPane.showMessageDialog(this, resBundle.getString("ModifyRuleDialogValidateEventMatchesMsg"), resBundle.getString(resBaseKey + "Validation"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	/**
	 * Entries are decimal strings, put there by Integer.toString when loading or by the add
	 * dialog. A parse failure is raised as InternalError, not as a user error. The first entry
	 * outside minPort..65535 is selected and scrolled to, and focus goes to errFocusTo, the list's
	 * Remove button.
	 */
	private boolean validServiceList(JList list, Component errFocusTo) {
		ListModel model = list.getModel();
		int numServices = model.getSize();
		for (int xx = 0; xx < numServices; ++xx) {
			final String portString = (String) model.getElementAt(xx);
			int portNumber = 0;
			try {
				portNumber = Integer.parseInt(portString);
			} catch (Exception e) {
				throw new InternalError("Integer.parseInt() failed.");
			}
			if (portNumber < minPort || portNumber > 65535) {
				list.setSelectedIndex(xx);
				list.ensureIndexIsVisible(xx);
				errFocusTo.requestFocus();
				tabbedPane.setSelectedComponent(servicePanel);
				showPortError();
				return false;
			}
		}
		return true;
	}

	private void showPortError() {
		// The localized message is formatted with minPort as argument {0}, so the lower bound
		// shown matches the one enforced: 1 for ports.
		final MessageFormat msgFmt = new MessageFormat(resBundle.getString("ValidatePortError1"));
		final Object[] msgArgs = {new Integer(minPort) };
		JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs), resBundle.getString("ValidatePortErrorTitle"), JOptionPane.ERROR_MESSAGE);   
	}

	private boolean validServiceRangeInput(WholeNumberField firstField, WholeNumberField lastField) {
		// The range must be strictly ascending. Example: 1000 to 999 and 1000 to 1000 are both
		// rejected, while 1000 to 1001 passes.
		int firstPort = firstField.getValue();
		int lastPort = lastField.getValue();
		if (firstPort >= lastPort) {
			firstField.requestFocus();
			tabbedPane.setSelectedComponent(servicePanel);
			JOptionPane.showMessageDialog(this, resBundle.getString("ValidatePortRangeError"), resBundle.getString("ValidatePortErrorTitle"), JOptionPane.ERROR_MESSAGE);   
			return false;
		}
		return true;
	}

	private boolean validIcmpCmdList(JList list, Component errFocusTo) {
		// Same scan as validServiceList, for ICMP commands. It brings the ICMP tab forward and
		// shows the ICMP error instead.
		ListModel model = list.getModel();
		int numCmds = model.getSize();
		for (int xx = 0; xx < numCmds; ++xx) {
			final String cmdString = (String) model.getElementAt(xx);
			int cmdNumber = 0;
			try {
				cmdNumber = Integer.parseInt(cmdString);
			} catch (Exception e) {
				throw new InternalError("Integer.parseInt() failed.");
			}
			if (cmdNumber < minPort || cmdNumber > 65535) {
				list.setSelectedIndex(xx);
				list.ensureIndexIsVisible(xx);
				errFocusTo.requestFocus();
				tabbedPane.setSelectedComponent(icmpCmdPanel);
				showIcmpCmdError();
				return false;
			}
		}
		return true;
	}

	private void showIcmpCmdError() {
		// Shows the ICMP lower bound, minPort, as argument {0}. That is 0 while ICMP is selected.
		final MessageFormat msgFmt = new MessageFormat(resBundle.getString("ValidateIcmpCmdError1"));
		final Object[] msgArgs = {new Integer(minPort) };
		JOptionPane.showMessageDialog(this, msgFmt.format(msgArgs), resBundle.getString("ValidateIcmpCmdErrorTitle"), JOptionPane.ERROR_MESSAGE);   
	}

	private boolean validIcmpCmdRangeInput(WholeNumberField firstField, WholeNumberField lastField) {
		// Like validServiceRangeInput, but it shows the ICMP range error and switches to the ICMP
		// tab.
		int first = firstField.getValue();
		int last = lastField.getValue();
		if (first >= last) {
			firstField.requestFocus();
			tabbedPane.setSelectedComponent(icmpCmdPanel);
			JOptionPane.showMessageDialog(this, resBundle.getString("ValidateIcmpCmdRangeError"), resBundle.getString("ValidateIcmpCmdErrorTitle"), JOptionPane.ERROR_MESSAGE);   
			return false;
		}
		return true;
	}

	final void onRemoteAnyAleAddressButton_actionPerformed(ActionEvent e) {
		// Hiding the field keeps its text. Saving ignores the text whenever 'any' is selected.
		remoteAleAddressField.setVisible(false);
	}

	final void onRemoteAleDomainNameButton_actionPerformed(ActionEvent e) {
		// invalidate and validate make the address panel lay out again at once, so the newly shown
		// field has its space before it takes focus.
		remoteAleAddressField.setVisible(true);
		addressPanel.invalidate();
		addressPanel.validate();
		remoteAleAddressField.requestFocus();
	}

	final void onRemoteIpAleAddressButton_actionPerformed(ActionEvent e) {
		remoteAleAddressField.setVisible(true);
		addressPanel.invalidate();
		addressPanel.validate();
		remoteAleAddressField.requestFocus();
	}

	final void onLocalAnyAleAddressButton_actionPerformed(ActionEvent e) {
		// Same as the remote 'any' handler: the local text is kept but not saved while 'any' is
		// selected.
		localAleAddressField.setVisible(false);
	}

	final void onLocalIpAleAddressButton_actionPerformed(ActionEvent e) {
		localAleAddressField.setVisible(true);
		addressPanel.invalidate();
		addressPanel.validate();
		localAleAddressField.requestFocus();
	}

	/**
	 * The rule being edited. Its setters are called only from onOkButton_actionPerformed, and
	 * trojan handling compares it with a clone taken just before.
	 */
	private RuleBase rule;
	private JPanel panel = new JPanel(new GridBagLayout());
	private JTextField descriptionField = new JTextField();
	private JComboBox actionCombo = new JComboBox();
	private JComboBox directionCombo = new JComboBox();
	private JComboBox protocolCombo = new JComboBox();
	/**
	 * Created for every dialog but added to the form only for system rules.
	 * onProtocolCombo_actionPerformed still toggles it for other rule types.
	 */
	private JCheckBox httpsRuleCheckbox = new JCheckBox();

	/**
	 * servicePanel and icmpCmdPanel take turns as tab 0. validInput brings tabs forward by these
	 * references, so they must stay the same objects.
	 */
	private JPanel servicePanel = new JPanel();
	private JPanel icmpCmdPanel = new JPanel();
	private JPanel addressPanel = new JPanel();
	private JPanel loggingPanel = new JPanel();

	private ButtonGroup remoteServiceButtonGroup = new ButtonGroup();
	private JRadioButton remoteSingleServiceButton = new JRadioButton();
	private JRadioButton remoteServiceRangeButton = new JRadioButton();
	private JRadioButton remoteListOfServicesButton = new JRadioButton();
	private JRadioButton remoteAnyServiceButton = new JRadioButton();

	private ButtonGroup localServiceButtonGroup = new ButtonGroup();
	private JRadioButton localSingleServiceButton = new JRadioButton();
	private JRadioButton localServiceRangeButton = new JRadioButton();
	private JRadioButton localListOfServicesButton = new JRadioButton();
	private JRadioButton localAnyServiceButton = new JRadioButton();

	/**
	 * Each CardLayout is paired with the panel it manages, and show must be given that same panel.
	 */
	private CardLayout remoteServiceCardLayout = new CardLayout();
	private JPanel remoteServiceBottomPanel = new JPanel(remoteServiceCardLayout);

	private CardLayout localServiceCardLayout = new CardLayout();
	private JPanel localServiceBottomPanel = new JPanel(localServiceCardLayout);

	private WholeNumberField localServiceRangeFirstPort = new WholeNumberField(5);
	private WholeNumberField localServiceRangeLastPort = new WholeNumberField(5);
	private WholeNumberField localServicePort = new WholeNumberField(5);
	private WholeNumberField remoteServicePort = new WholeNumberField(5);
	private WholeNumberField remoteServiceRangeFirstPort = new WholeNumberField(5);
	private WholeNumberField remoteServiceRangeLastPort = new WholeNumberField(5);
	/**
	 * The service and ICMP list models hold numbers as decimal strings. These are parsed back with
	 * Integer.parseInt on OK and during validation.
	 */
	private DefaultListModel remoteServiceListModel = new DefaultListModel();
	private JList remoteServiceListBox = new JList(remoteServiceListModel);
	private JButton remoteServiceListAddButton = new JButton();
	private JButton remoteServiceListRemoveButton = new JButton();
	private DefaultListModel localServiceListModel = new DefaultListModel();
	private JList localServiceListBox = new JList(localServiceListModel);
	private JButton localServiceListAddButton = new JButton();
	private JButton localServiceListRemoveButton = new JButton();

	private ButtonGroup icmpCmdButtonGroup = new ButtonGroup();
	private JRadioButton icmpCmdSingleButton = new JRadioButton();
	private JRadioButton icmpCmdRangeButton = new JRadioButton();
	private JRadioButton icmpCmdListButton = new JRadioButton();
	private JRadioButton anyIcmpCmdButton = new JRadioButton();

	private CardLayout icmpCmdCardLayout = new CardLayout();
	private JPanel icmpCmdBottomPanel = new JPanel(icmpCmdCardLayout);

	private WholeNumberField icmpCmdField = new WholeNumberField(5);
	private WholeNumberField icmpCmdRangeFirstField = new WholeNumberField(5);
	private WholeNumberField icmpCmdRangeLastField = new WholeNumberField(5);
	private DefaultListModel icmpCmdListModel = new DefaultListModel();
	private JList icmpCmdListBox = new JList(icmpCmdListModel);
	private JButton icmpCmdListAddButton = new JButton();
	private JButton icmpCmdListRemoveButton = new JButton();

	private ButtonGroup localAddressButtonGroup = new ButtonGroup();
	private JRadioButton localAddressListButton = new JRadioButton();
	private JRadioButton localAnyAddressButton = new JRadioButton();
	/**
	 * The address list models hold IpAddressBase objects, not text. Adding and editing use object
	 * equality for the duplicate check.
	 */
	private DefaultListModel localAddressListModel = new DefaultListModel();
	private JList localAddressList = new JList(localAddressListModel);
	private JButton localAddressListAddButton = new JButton();
	private JButton localAddressListEditButton = new JButton();
	private JButton localAddressListDeleteButton = new JButton();

	private ButtonGroup remoteAddressButtonGroup = new ButtonGroup();
	private JRadioButton remoteAddressListButton = new JRadioButton();
	private JRadioButton remoteAnyAddressButton = new JRadioButton();
	private DefaultListModel remoteAddressListModel = new DefaultListModel();
	private JList remoteAddressList = new JList(remoteAddressListModel);
	private JButton remoteAddressListAddButton = new JButton();
	private JButton remoteAddressListEditButton = new JButton();
	private JButton remoteAddressListDeleteButton = new JButton();

	private CardLayout remoteAddressCardLayout = new CardLayout();
	private JPanel remoteAddressBottomPanel = new JPanel(remoteAddressCardLayout);

	private CardLayout localAddressCardLayout = new CardLayout();
	private JPanel localAddressBottomPanel = new JPanel(localAddressCardLayout);

	private JRadioButton remoteAnyAleAddressButton = new JRadioButton();
	private JRadioButton remoteIpAleAddressButton = new JRadioButton();
	private JRadioButton remoteAleDomainNameButton = new JRadioButton();
    private JRadioButton localAnyAleAddressButton = new JRadioButton();
	private JRadioButton localIpAleAddressButton = new JRadioButton();
	
	private JTextField remoteAleAddressField = new JTextField();
    private JTextField localAleAddressField = new JTextField();

	private JCheckBox writeLogEntryCheck = new JCheckBox();
	private WholeNumberField numEventMatchesField = new WholeNumberField(0,6);
	private JCheckBox showAlertTrackerCheck = new JCheckBox();
	private JCheckBox createSecurityAlertCheck = new JCheckBox();
	/**
	 * Set to true only at the end of a successful OK, and read through getResult.
	 */
	private boolean bResult = false;
    private int ruleType;
	private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

	private JTabbedPane tabbedPane = null;
	private JFrame owner;
	/**
	 * The lowest accepted port or ICMP command: 1 for ports and 0 for ICMP. It is set when loading
	 * and by onProtocolCombo_actionPerformed.
	 */
	private int minPort = 1;
	/**
	 * onActionCombo_actionPerformed returns at once while this is set, so loading the rule's
	 * action cannot change the logging checkbox.
	 */
	private boolean bDialogInitializing = true; // 'true' while dialog is initializing
	/**
	 * Shared settings object that carries the last dialog size from one dialog instance to the
	 * next.
	 */
	static FreSettings freSettings = FreSettings.getInstance();
	/**
	 * Prefix for most resource keys. Example: resBaseKey + "AddTitle" gives the key
	 * ModifyRuleDialogAddTitle.
	 */
	private static final String resBaseKey = "ModifyRuleDialog";
}

/**
 * Each adapter class below holds the dialog and passes one Swing event to one package-private
 * handler on it. The handler methods are package-private so these same-package adapters can call
 * them.
 */
class FREModifyRuleDialog_onCancel_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_onCancel_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onCancelButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_onOk_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_onOk_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onOkButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_actionCombo_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_actionCombo_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onActionCombo_actionPerformed(e);
	}
}

/**
 * Holds only the help key given to the constructor and hands it to CBJampHandlerInterface. It
 * needs no reference to the dialog.
 */
class FREModifyRuleDialog_onHelp_actionAdapter implements java.awt.event.ActionListener {   
	String strHelpPostKey;

	FREModifyRuleDialog_onHelp_actionAdapter( String strHelpPostKey ) {   
		this.strHelpPostKey = strHelpPostKey;
	}  

	public void actionPerformed( ActionEvent e ) {    
		CBJampHandlerInterface.actionPerformed( strHelpPostKey );    
	}  
}

class FREModifyRuleDialog_remoteSingleServiceButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteSingleServiceButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteSingleServiceButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteServiceRangeButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteServiceRangeButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteServiceRangeButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteListOfServicesButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteListOfServicesButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteListOfServicesButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAnyServiceButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAnyServiceButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAnyServiceButton_actionPerformed(e);
	}
}

/**
 * Selection adapters fire for every change in list selection. Each handler just calls
 * updateControls.
 */
class FREModifyRuleDialog_remoteServiceList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteServiceList_listSelectionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.remoteServiceList_listSelectionValueChanged(e);
	}
}

class FREModifyRuleDialog_localSingleServiceButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localSingleServiceButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalSingleServiceButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localServiceRangeButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localServiceRangeButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalServiceRangeButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localListOfServicesButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localListOfServicesButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalListOfServicesButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAnyServiceButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAnyServiceButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAnyServiceButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localServiceList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localServiceList_listSelectionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.localServiceList_listSelectionValueChanged(e);
	}
}

/**
 * Registered on the ICMP radio buttons. The handler switches cards only when the button is
 * selected.
 */
class FREModifyRuleDialog_icmpCmdSingleButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdSingleButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onIcmpCmdSingleButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_icmpCmdRangeButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdRangeButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onIcmpCmdRangeButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_icmpCmdListButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdListButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onIcmpCmdListButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_anyIcmpCmdButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_anyIcmpCmdButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onAnyIcmpCmdButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_icmpCmdList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdList_listSelectionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.icmpCmdList_listSelectionValueChanged(e);
	}
}

class FREModifyRuleDialog_localAddressList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressList_listSelectionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.localAddressList_listSelectionValueChanged(e);
	}
}

class FREModifyRuleDialog_remoteAddressList_listSelectionAdapter implements javax.swing.event.ListSelectionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressList_listSelectionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e) {
		adaptee.remoteAddressList_listSelectionValueChanged(e);
	}
}

/**
 * Extends MouseAdapter, so only mousePressed is overridden. The handler detects double clicks from
 * the click count.
 */
class FREModifyRuleDialog_remoteAddressList_mouseAdapter extends java.awt.event.MouseAdapter {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressList_mouseAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent event) {
		adaptee.remoteAddressList_mousePressed(event);
	}
}

class FREModifyRuleDialog_localAddressList_mouseAdapter extends java.awt.event.MouseAdapter {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressList_mouseAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void mousePressed(MouseEvent event) {
		adaptee.localAddressList_mousePressed(event);
	}
}

/**
 * Instances are also registered for the Delete key on the local address list, so a keypress and a
 * button click run the same handler.
 */
class FREModifyRuleDialog_localAddressListDeleteButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressListDeleteButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAddressListDeleteButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAddressListEditButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressListEditButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAddressListEditButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAddressListAddButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressListAddButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAddressListAddButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAddressListDeleteButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressListDeleteButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAddressListDeleteButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAddressListEditButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressListEditButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAddressListEditButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAddressListAddButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressListAddButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAddressListAddButton_actionPerformed(e);
	}
}

/**
 * Registered on the remote list radio button. It shows the list card and moves focus to its Add
 * button.
 */
class FREModifyRuleDialog_remoteAddressListButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAddressListButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAddressListButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAnyAddressButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAnyAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAnyAddressButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAddressListButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAddressListButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAddressListButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAnyAddressButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAnyAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAnyAddressButton_actionPerformed(e);
	}
}

/**
 * Wired to the local service Add button. The duplicate check and row selection happen in the
 * handler.
 */
class FREModifyRuleDialog_localServiceListAddButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localServiceListAddButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalServiceListAddButton_actionPerformed(e);
	}
}

/**
 * Used for both the Remove button and the Delete key binding on the local service list.
 */
class FREModifyRuleDialog_localServiceListRemoveButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localServiceListRemoveButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalServiceListRemoveButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteServiceListAddButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteServiceListAddButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteServiceListAddButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteServiceListRemoveButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteServiceListRemoveButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteServiceListRemoveButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_icmpCmdListAddButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdListAddButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onIcmpCmdListAddButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_icmpCmdListRemoveButton_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_icmpCmdListRemoveButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onIcmpCmdListRemoveButton_actionPerformed(e);
	}
}

/**
 * Forwards write-log toggles, which change only whether the threshold field is enabled.
 */
class FREModifyRuleDialog_writeLogEntryCheck_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_writeLogEntryCheck_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onWriteLogEntryCheck_actionPerformed(e);
	}
}

/**
 * The Ale adapters keep the dialog reference private, unlike the adapters above. Otherwise they
 * forward in the same way.
 */
class FREModifyRuleDialog_remoteAnyAleAddressButton_actionAdapter implements java.awt.event.ActionListener {
	private FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAnyAleAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAnyAleAddressButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteAleDomainNameButton_actionAdapter implements java.awt.event.ActionListener {
	private FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteAleDomainNameButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteAleDomainNameButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_remoteIpAleAddressButton_actionAdapter implements java.awt.event.ActionListener {
	private FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_remoteIpAleAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onRemoteIpAleAddressButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localAnyAleAddressButton_actionAdapter implements java.awt.event.ActionListener {
	private FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localAnyAleAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalAnyAleAddressButton_actionPerformed(e);
	}
}

class FREModifyRuleDialog_localIpAleAddressButton_actionAdapter implements java.awt.event.ActionListener {
	private FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_localIpAleAddressButton_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onLocalIpAleAddressButton_actionPerformed(e);
	}
}

/**
 * Forwards protocol changes, including the one fired when jbInit loads the rule's protocol.
 */
class FREModifyRuleDialog_protocolCombo_actionAdapter implements java.awt.event.ActionListener {
	FREModifyRuleDialog adaptee;

	FREModifyRuleDialog_protocolCombo_actionAdapter(FREModifyRuleDialog adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.onProtocolCombo_actionPerformed(e);
	}
}

/**
 * Registered first in jbInit. Every callback is empty, so it reacts to nothing; closing is handled
 * by the separate WindowAdapter that hides the dialog.
 */
class FREModifyRuleDialogWindowListener extends WindowAdapter {

	private FREModifyRuleDialog dlg = null;

	FREModifyRuleDialogWindowListener(FREModifyRuleDialog dlg) {
		this.dlg = dlg;
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
