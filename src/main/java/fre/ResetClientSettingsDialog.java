/*
 * Shows a modal dialog that asks whether client settings should be reset to defaults or keep the
 * user's selection. The constructor builds the layout from resource-bundle text and sizes, then
 * shows the dialog, which blocks until it is hidden. OK stores a result based on the selected
 * radio button. Cancel, Escape and the window close button hide the dialog without storing one, so
 * the result stays CANCEL. Callers read getResult() once the constructor returns.
 */
package fre;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 *
 * Dialog to reset the client side settings. "Reset Defaults" is selected
 * initially. User can indicate to keep existing client settings by
 * selecting "Keep User Selection".
 *
 */
public class ResetClientSettingsDialog extends JDialog
{
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel resetSettingsToLabel = new JLabel();
    JRadioButton defaultsButton = new JRadioButton();
    JRadioButton keepUserSelectionButton = new JRadioButton();
    JPanel jPanel1 = new JPanel();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    JButton helpButton = new JButton();

    /**
     * Exit codes reported by getResult; CANCEL is the starting value, so any way of closing other
     * than OK reports it.
     */
    static final int CANCEL = 0;
    static final int KEEP_USER_SELECTION = 1;
    static final int DEFAULTS = 2;

    private int result = CANCEL; // method exit code
    
    private static final String resBaseKey = "ResetClientSettingsDialog";
    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
    ButtonGroup buttonGroup1 = new ButtonGroup();

    public ResetClientSettingsDialog(JFrame frame)
    {
        // Passing true makes the dialog modal, so setVisible(true) at the end of jbInit returns
        // only after the dialog is hidden, letting the caller read the result straight after
        // construction.
        super(frame, true);
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            // A setup failure, such as a missing resource key or a non-numeric size, is only
            // printed; if it happens before setVisible the dialog never appears and getResult
            // returns CANCEL.
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        resetSettingsToLabel.setText(resBundle.getString(
                "ResetClientSettingsDialogResetLabel"));
        this.getContentPane().setLayout(gridBagLayout1);

        // Labels and mnemonics come from keys built on resBaseKey, for example
        // "ResetClientSettingsDialogDefaults" plus an optional
        // "ResetClientSettingsDialogDefaultsMnemonic".
        resBundle.setupButton(defaultsButton,
                resBaseKey + "Defaults");
        resBundle.setupButton(keepUserSelectionButton,
                resBaseKey + "KeepUser");

        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButton_actionPerformed(e);
            }
        });
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                helpButton_actionPerformed(e);
            }
        });

        resBundle.setupButton(cancelButton, "CancelButton");
        resBundle.setupButton(okButton, "OkButton");
        resBundle.setupButton(helpButton, "HelpButton");

        this.getContentPane().add(resetSettingsToLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 0), 0, 0));
        this.getContentPane().add(defaultsButton,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 20, 0, 0), 0, 0));
        this.getContentPane().add(keepUserSelectionButton,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 20, 0, 0), 0, 0));
        // The button panel spans three columns and is the only cell with vertical weight, so extra
        // height goes to it and the label and radio buttons stay packed at the top.
        this.getContentPane().add(jPanel1,
                new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 10, 10, 10), 0, 0));

        jPanel1.add(okButton, null);
        jPanel1.add(cancelButton, null);
        jPanel1.add(helpButton, null);

        // Grouping makes the two radio buttons mutually exclusive; preselecting the defaults
        // button means pressing OK without a change yields DEFAULTS.
        buttonGroup1.add(defaultsButton);
        buttonGroup1.add(keepUserSelectionButton);
        defaultsButton.setSelected(true);
        
        setTitle(resBundle.getString(resBaseKey + "Title"));
        // A missing key or a non-integer value throws here and ends up in the constructor's catch.
        int dlgWidth = resBundle.getInteger(resBaseKey + "Width");
        int dlgHeight = resBundle.getInteger(resBaseKey + "Height");
        this.setSize(dlgWidth, dlgHeight);
        
        // Pressing Enter anywhere in the dialog triggers OK.
        this.getRootPane().setDefaultButton(okButton);
        
        // Add Cancel action on Esc key
        this.getRootPane().registerKeyboardAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // Escape only hides the dialog, leaving result at CANCEL.
                ResetClientSettingsDialog.this.hide();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Add Cancel action on Alt+F4
        this.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                this_windowClosing(e);
            }
        });

        // Runs after setSize because the placement relative to the owner depends on the dialog's
        // current size.
        this.setLocationRelativeTo(getOwner());
        setResizable(false);
        setModal(true);
        validate();
        // Must stay last: for a modal dialog this call blocks until hide(), so any setup placed
        // after it would run only after the user closes the dialog.
        setVisible(true);
    }

    void this_windowClosing(WindowEvent e)
    {
        hide();
    }

    void okButton_actionPerformed(ActionEvent e)
    {
        // Only OK writes result; the selected radio button picks KEEP_USER_SELECTION or DEFAULTS.
        if(keepUserSelectionButton.isSelected())
            result = KEEP_USER_SELECTION;
        else
            result = DEFAULTS;
            
        hide();
    }


    // Returns one of the exit codes defined above.
    int getResult()
    {
        return result;
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
        hide();
    }

    void helpButton_actionPerformed(ActionEvent e)
    {
        // Help leaves the dialog open, so the user can still make a choice after viewing it.
        FreUtils.launchHelpLink("ResetClientSettings");
    }
}
