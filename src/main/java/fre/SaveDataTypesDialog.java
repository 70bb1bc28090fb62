/*
 * Runs a modal dialog in which the user picks which kinds of policy data to include, with one
 * checkbox per PolicyPackage data bit. The constructor builds the layout, then applies three bit
 * masks: allowWhat enables boxes, selectWhat pre-checks them, and displayWhat shows them. Callers
 * call doModal, which blocks until the dialog hides and returns true only after a valid OK. They
 * then read includeWhat for the chosen bits, which are taken from the live checkbox state.
 */
package fre;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The same instance keeps its checkbox state after it is hidden, so includeWhat can be read once
 * doModal has returned.
 */
public class SaveDataTypesDialog extends JDialog
{
	/**
	 * Defaults to all data types being displayed.
	 */
	public SaveDataTypesDialog( JFrame frame, 
			String resPostKey, 
			int allowWhat, 
			int selectWhat,
			String helpPostKey)
	{
		// Passes ALL_DATA_BITS as the display mask, so the display mask hides no checkbox.
		this ( frame, resPostKey, allowWhat, selectWhat, PolicyPackage.ALL_DATA_BITS, helpPostKey );
	}

	public SaveDataTypesDialog( JFrame frame, String resPostKey, 
			int allowWhat, int selectWhat, int displayWhat, String helpPostKey )
	{
		// The true argument makes the dialog modal, which is what lets show() in doModal block
		// until hide() is called.
		super(frame, true);
		try {
			jbInit( resPostKey, allowWhat, selectWhat, displayWhat, helpPostKey );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit( String resPostKey, 
					int allowWhat, 
					int selectWhat, 
					int displayWhat, 
					String helpPostKey ) throws Exception
	{
		// Resource keys are built as resBaseKey + resPostKey + suffix; for example, resPostKey "X"
		// reads "SaveDataTypesDialogXLabel" here and "SaveDataTypesDialogXTitle" for the title.
		JLabel titleLabel = new JLabel( 
				resBundle.getString( resBaseKey + resPostKey + "Label" ) );
		this.setResizable( false );
		this.setTitle( resBundle.getString( resBaseKey + resPostKey + "Title" ) );
		this.setModal(true);
		this.getContentPane().setLayout(new GridBagLayout());

		resBundle.setupButton(firewallRulesCheckbox, "SaveDataTypesDialogFirewallRules");
		resBundle.setupButton(aleDatabaseCheckbox, "SaveDataTypesDialogAleDatabase");
		resBundle.setupButton(zonesCheckbox, "SaveDataTypesDialogZones");
		resBundle.setupButton(idsExclusionsCheckbox, "SaveDataTypesDialogIdsExclusions");
		resBundle.setupButton(clientSettingsCheckbox, "SaveDataTypesDialogClientSettings");
		
		resBundle.setupButton(okButton, "OkButton");
		okButton.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					okButton_actionPerformed(e);
				}
			});

		resBundle.setupButton(cancelButton, "CancelButton");
		cancelButton.addActionListener(
			new java.awt.event.ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelButton_actionPerformed(e);
				}
			});
					
		resBundle.setupButton(helpButton, "HelpButton");
		helpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// helpPostKey is captured from the constructor argument and passed on unchanged
				// each time Help is pressed.
				FreUtils.launchHelpLink(helpPostKey);
			}
		});

		// entering return key also is like activating OK button
		this.getRootPane().setDefaultButton(okButton);

		// if user hits escape key, close the dialog
		this.getRootPane().registerKeyboardAction(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent actionEvent)
				{
					// Hides without setting bResult, so Escape makes doModal return false, just as
					// Cancel does.
					hide();
				}
			}, 
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), 
			JComponent.WHEN_IN_FOCUSED_WINDOW );

		// Rows are title 0, checkboxes 1 to 5 and buttons 7. The title and the firewall checkbox
		// span three columns.
		getContentPane().add(titleLabel, 
			new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 0), 0, 0));

		getContentPane().add(firewallRulesCheckbox, 
			new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0), 0, 0));

		getContentPane().add(aleDatabaseCheckbox, 
			new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0), 0, 0));

		getContentPane().add(zonesCheckbox, 
			new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0), 0, 0));

		getContentPane().add(idsExclusionsCheckbox, 
			new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0), 0, 0));

		getContentPane().add(clientSettingsCheckbox, 
			new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0), 0, 0));

		// The only component with weighty 1.0, so extra height goes to this row and the SOUTH
		// anchor keeps the buttons at the bottom.
		getContentPane().add(buttonPanel, 
			new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.BOTH,
				new Insets(10, 0, 10, 0), 0, 0));
				
		buttonPanel.add(okButton, 
			new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		buttonPanel.add(cancelButton, 
			new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 0), 0, 0));

		buttonPanel.add(helpButton, 
			new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				new Insets(0, 10, 0, 0), 0, 0));

		// data type flags: 1 firewall rules, 2 ALE database, 4 zones,
		// 0x20 IDS exclusions, 0x40 client settings
		firewallRulesCheckbox.setEnabled( (allowWhat & PolicyPackage.RULES_DATA_BIT) != 0 );
		aleDatabaseCheckbox.setEnabled( (allowWhat & PolicyPackage.ALES_DATA_BIT) != 0 );
		zonesCheckbox.setEnabled( (allowWhat & PolicyPackage.ZONES_DATA_BIT) != 0 );
		idsExclusionsCheckbox.setEnabled( (allowWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 );
		clientSettingsCheckbox.setEnabled( (allowWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 );

		// Drops any requested selection that is not allowed. For example, allowing RULES and ZONES
		// while selecting RULES and ALES leaves only RULES checked, and the ALE box starts
		// unchecked and disabled.
		selectWhat&=allowWhat;
		
		firewallRulesCheckbox.setSelected( (selectWhat & PolicyPackage.RULES_DATA_BIT) != 0 );
		aleDatabaseCheckbox.setSelected((selectWhat & PolicyPackage.ALES_DATA_BIT) != 0);
		zonesCheckbox.setSelected( (selectWhat & PolicyPackage.ZONES_DATA_BIT) != 0 );
		idsExclusionsCheckbox.setSelected( (selectWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 );
		clientSettingsCheckbox.setSelected( (selectWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 );
		
		// Visibility is applied separately from enabled and selected state, so a hidden box can
		// still be checked and still counted by includeWhat.
		firewallRulesCheckbox.setVisible( (displayWhat & PolicyPackage.RULES_DATA_BIT) != 0 );
		aleDatabaseCheckbox.setVisible((displayWhat & PolicyPackage.ALES_DATA_BIT) != 0);
		zonesCheckbox.setVisible( (displayWhat & PolicyPackage.ZONES_DATA_BIT) != 0 );
		idsExclusionsCheckbox.setVisible((displayWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0);
		clientSettingsCheckbox.setVisible((displayWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0);

		// The size comes from resource integers instead of pack(), so the window does not adjust
		// to label lengths.
		int dlgWidth = resBundle.getInteger( "SaveDataTypesDialogWidth" );
		int dlgHeight = resBundle.getInteger( "SaveDataTypesDialogHeight" );

		setSize( dlgWidth, dlgHeight );

		// location relative to the owner frame
		this.setLocationRelativeTo(this.getOwner());

		validate();
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		// Requires at least one checked box. Otherwise it shows an error and returns with the
		// dialog still open and bResult unchanged.
		if ( includeWhat() == 0 )
		{
			String msg = resBundle.getString( "SaveDataTypesDialogOneError" );
			JOptionPane.showMessageDialog ( this, msg, 
            		resBundle.getString( "SaveDataTypesDialogOneErrorTitle" ),
            		JOptionPane.ERROR_MESSAGE );
			return;
		}

		// Set before hide(), because hide() releases the blocked show() in doModal, which then
		// reads bResult.
		bResult = true;
		this.hide();
	}
	
	/**
	 * ORs in one bit per checked box. For example, with only rules and zones checked it returns
	 * RULES_DATA_BIT | ZONES_DATA_BIT, and with none checked it returns 0.
	 */
	public int includeWhat()
	{
		int what = 0;

		if ( firewallRulesCheckbox.isSelected() )
			what |= PolicyPackage.RULES_DATA_BIT;
		if ( aleDatabaseCheckbox.isSelected() )
			what |= PolicyPackage.ALES_DATA_BIT;
		if ( zonesCheckbox.isSelected() )
			what |= PolicyPackage.ZONES_DATA_BIT;
		if ( idsExclusionsCheckbox.isSelected() )
			what |= PolicyPackage.IDS_EXCLUSIONS_DATA_BIT;
		if ( clientSettingsCheckbox.isSelected() )
			what |= PolicyPackage.SETTINGS_DATA_BIT;

		return ( what );
	}
	
	void cancelButton_actionPerformed(ActionEvent e)
	{
		this.hide();
	}

	boolean doModal()
	{
		// Blocks here until one of the hide() calls runs, because the dialog is modal.
		show();
		return ( bResult );
	}

	JCheckBox firewallRulesCheckbox = new JCheckBox();
	JCheckBox aleDatabaseCheckbox = new JCheckBox();
	JCheckBox zonesCheckbox = new JCheckBox();
	JCheckBox idsExclusionsCheckbox = new JCheckBox();
	JCheckBox clientSettingsCheckbox = new JCheckBox();

	JPanel buttonPanel = new JPanel(new GridBagLayout());

	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton helpButton = new JButton();

	private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

	/**
	 * Stays false when the dialog is closed by Cancel, Escape or the window frame, since only the
	 * OK path sets it.
	 */
	boolean bResult = false;

	private static final String resBaseKey = "SaveDataTypesDialog";

}
