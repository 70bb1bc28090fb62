/*
 * Shows a modal dialog for the given AleMatch, offering one radio button per kind of match
 * criterion (file version, version data, required digest, optional digest, file size), and lets
 * the user pick exactly one kind to add. Each kind that the match's criteria already contain is
 * disabled, the two digest kinds share one limit, and the first kind still enabled is preselected.
 * The constructor blocks until the dialog is hidden; the caller then checks getResult and asks the
 * selector methods which kind was chosen.
 */
package fre;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * "This class represents the modal dialog for adding a criterion to an application program
 * match."
 */

public class AddMatchCriterionDialog extends JDialog {
    JRadioButton fileVersionButton = new JRadioButton();
    JRadioButton versionDataButton = new JRadioButton();
    JRadioButton requiredDigestButton = new JRadioButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JRadioButton optionalDigestButton = new JRadioButton();
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    /**
     * Taken from the match in the constructor and only read, to count the existing criteria of
     * each kind.
     */
    AleMatch.Criteria criteria;
    /**
     * Set only by OK; Cancel and Escape leave it false.
     */
    boolean bResult = false;
    JRadioButton fileSizeButton = new JRadioButton();

    /**
    * Load match criteria.
    * @param rootFrame the frame calling dialog.
    * @param match the match whose criteria are used.
    */
    public AddMatchCriterionDialog(Frame rootFrame, AleMatch match) {
        // Modal, so the show call at the end of jbInit blocks this constructor until the dialog is
        // hidden.
        super(rootFrame, true);

        this.criteria = match.getCriteria();
        // A failure while building is only printed; the constructor returns with bResult still
        // false.
        try  {
            jbInit();
        } catch(Exception exc) {
            exc.printStackTrace();
        }
    }

    /** 
     * Initialize dialog components.
     */
    private void jbInit() throws Exception  {
        resBundle.setupButton(fileVersionButton, "AddMatchCriterionDialogFileVersion");
        resBundle.setupButton(versionDataButton, "AddMatchCriterionDialogVersionData");
        resBundle.setupButton(requiredDigestButton, "AddMatchCriterionDialogRequiredDigest");
        resBundle.setupButton(optionalDigestButton, "AddMatchCriterionDialogOptionalDigest");
        resBundle.setupButton(fileSizeButton, "AddMatchCriterionDialogFileSize");

        getContentPane().setLayout(gridBagLayout1);
        jPanel2.setLayout(gridBagLayout2);

        resBundle.setupButton(okButton, "OkButton");
		
        int numCriteria =
		criteria.numFileVersions() +
		criteria.numVersionDatas() +
		criteria.numDigests(AleMatch.DIGESTTYPE_REQUIRED) +
		criteria.numDigests(AleMatch.DIGESTTYPE_OPTIONAL) +
		criteria.numFileSizes();

        // Limit to one of each kind of criterion
        // criteria set button to disabled if that kind already exists

        fileVersionButton.setEnabled(criteria.numFileVersions() == 0);
        versionDataButton.setEnabled(criteria.numVersionDatas() == 0);

        fileSizeButton.setEnabled(criteria.numFileSizes() == 0);
        
        // Only allow one digest criterion of either kind
        boolean bDigestEnabled = 
        	criteria.numDigests(AleMatch.DIGESTTYPE_REQUIRED) == 0 &&
        	criteria.numDigests(AleMatch.DIGESTTYPE_OPTIONAL) == 0;
        
        // Both digest buttons share one flag. For example, a match holding one optional digest
        // disables required and optional alike.
        requiredDigestButton.setEnabled(bDigestEnabled);
        optionalDigestButton.setEnabled(bDigestEnabled);
        

        // Preselect the first enabled kind in this order; if every kind already exists, no button
        // is selected and each selector method returns false even after OK.
        if  (fileVersionButton.isEnabled()) {
            fileVersionButton.setSelected(true);
        } else if (versionDataButton.isEnabled()) {
            versionDataButton.setSelected(true);
        } else if (requiredDigestButton.isEnabled()) {
            requiredDigestButton.setSelected(true);
        } else if (optionalDigestButton.isEnabled()) {
            optionalDigestButton.setSelected(true);
        } else if (fileSizeButton.isEnabled()) {
            fileSizeButton.setSelected(true);
        }

         okButton.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        } );

        resBundle.setupButton(cancelButton, "CancelButton");
        cancelButton.addActionListener(new  java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        } );
        
        resBundle.setupButton(helpButton, "HelpButton");
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FreUtils.launchHelpLink("AleMatchCriteria");
			}
		});

        jPanel1.setLayout(flowLayout1);

        setModal(true);
        setResizable(false);
        setTitle(resBundle.getString("AddMatchCriterionDialogTitle"));
        getRootPane().setDefaultButton(okButton);  // activated when user presses <Enter>
        // Escape hides the dialog without setting bResult, so it counts as a cancel.
        getRootPane().registerKeyboardAction(new  ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                hide();
            }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        // Options stack in rows 0 to 4 of the etched panel; the file version button spans two
        // columns, the rest one each.
        jPanel2.add(fileVersionButton,  new GridBagConstraints(0,0,2,1,1.0,0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new  Insets(2,10,0,0),0,0));
        jPanel2.add(versionDataButton,  new GridBagConstraints(0,1,1,1,1.0,0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new  Insets(0,10,0,0),0,0));
        jPanel2.add(requiredDigestButton,  new GridBagConstraints(0,2,1,1,1.0,0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new  Insets(0,10,0,0),0,0));
        jPanel2.add(optionalDigestButton,  new GridBagConstraints(0,3,1,1,1.0,0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new  Insets(0,10,0,0),0,0));
        jPanel2.add(fileSizeButton,  new GridBagConstraints(0,4,1,1,1.0,0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,new  Insets(0,10,0,0),0,0));

        // The option panel at row 0 has both weights set and takes all extra space, while the
        // button row sits below it at row 5.
        getContentPane().add(jPanel1,  new GridBagConstraints(0,5,1,1,1.0,0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,new  Insets(0,0,0,0),0,0));
        getContentPane().add(jPanel2,  new GridBagConstraints(0,0,1,1,1.0,1.0,
            GridBagConstraints.SOUTH, GridBagConstraints.BOTH,new  Insets(10,10,10,10),0,0));
        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(helpButton, null);

        // The group is filled after the preselection; at most one button was selected, so that
        // choice stays, and later clicks keep exactly one selected.
        buttonGroup1.add(fileVersionButton);
        buttonGroup1.add(fileSizeButton);
        buttonGroup1.add(optionalDigestButton);
        buttonGroup1.add(requiredDigestButton);
        buttonGroup1.add(versionDataButton);

        // A fixed size from the resource bundle, since setResizable(false) stops the user from
        // changing it.
        setSize(resBundle.getInteger("AddMatchCriterionDialogWidth"), resBundle.getInteger("AddMatchCriterionDialogHeight"));
        setLocationRelativeTo(getOwner());
        show();
    }

    /** 
     * Called when OK button pushed.
     */
    void okButton_actionPerformed(ActionEvent e) {
        // No checks are needed here, because disabled buttons cannot be chosen and the
        // preselection only picks enabled ones.
        bResult = true;
        hide();
    }

    /** 
     * Called when cancel button pushed.
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        hide();
    }

    /** 
     * Get result.
     *
     * @return true if dialog successfully executed.
     */
    public boolean getResult() {
        return bResult;
    }

    /** 
     * Determine if file version button selected.
     *
     * @return true if file version selected.
     */

    public boolean fileVersionSelected()  {
        // Read after the constructor returns; the buttons keep their state once the dialog is
        // hidden.
        return fileVersionButton.isSelected();
    }

    /** 
     * Determine if file size selected.
     *
     * @return true if file size selected.
     */
    public boolean fileSizeSelected() {
        return fileSizeButton.isSelected();
    }

    /**
    * Determine if file date selected.
    * @return always false; file date is not offered.
    */
    public boolean fileDateSelected() {
        return false;
    }

    /** 
     * Determine if optional digest selected.
     *
     * @return true if optional digest selected.
     */
    public boolean optionalDigestSelected() {
        return optionalDigestButton.isSelected();
    }

    /** 
     * Determine if required digest selected.
     *
     * @return true if digest selected.
     */
    public boolean requiredDigestSelected() {
        return requiredDigestButton.isSelected();
    }

    /** 
     * Determine if version data selected.
     *
     * @return true if version data selected.
     */
    public boolean versionDataSelected() {
        return versionDataButton.isSelected();
    }

    private static final String resBaseKey = "AddMatchCriterionDialog";
    /**
     * Declared last, but instance field initializers run before the constructor body, so this is
     * set before jbInit uses it.
     */
    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
}
