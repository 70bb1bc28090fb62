/*
 * Shows a modal dialog that asks for one port number and accepts it only if it lies between a
 * caller-given minimum and 65535. The constructor stores the range settings, then builds the
 * layout and shows the dialog, so it returns only after the dialog is hidden. The caller then
 * reads getResult and getService. OK, or Enter, runs validInput, which shows an error and keeps
 * the dialog open on a bad value. Cancel, Escape and closing the window only hide it, leaving the
 * result false.
 */
package fre;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AddServiceDialog extends JDialog
{
    private JLabel serviceLabel = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private WholeNumberField serviceField =
	new WholeNumberField(5);
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton helpButton = new JButton();
    /**
     * Set to true only by an accepted OK; every other way of closing leaves it false, and
     * getService then returns an empty string.
     */
    private boolean bResult = false;
    private int minPort;
    private String strErrRangeMsgTitle;
    /**
     * MessageFormat pattern whose {0} argument receives minPort when the entered value is out of
     * range.
     */
    private String strErrRangeMsg;

    public AddServiceDialog(JFrame frame,
			    int minPort,
			    String resPostKey,
			    String strErrRangeMsgTitle,
			    String strErrRangeMsg)
    {
	super(frame, true);

	// These must be assigned before jbInit, because jbInit ends by showing the modal dialog and
	// validInput reads them while it is open.
	this.minPort = minPort;
	this.strErrRangeMsgTitle = strErrRangeMsgTitle;
	this.strErrRangeMsg = strErrRangeMsg;

	try
	{
	    jbInit(resPostKey);
	}
	catch(Exception e)
	{
	    // A setup failure is only printed; the constructor still returns and getResult stays
	    // false.
	    e.printStackTrace();
	}
    }

    // Component initialization
    private void jbInit(String resPostKey) throws Exception
    {
	getContentPane().setLayout(gridBagLayout1);
	// The key joins the base name, the caller's suffix and PortNum; with suffix Tcp it is
	// AddServiceDialogTcpPortNum.
	serviceLabel
	    .setText(
		resBundle.getString(
		    resBaseKey + resPostKey + "PortNum"
		    ));
	serviceField
	    .addActionListener(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			serviceField_actionPerformed(e);
		    }
		});
	resBundle.setupButton(cancelButton, "CancelButton");
	cancelButton
	    .addActionListener(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			cancelButton_actionPerformed(e);
		    }
		});
	resBundle.setupButton(okButton, "OkButton");
	okButton
	    .addActionListener(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			okButton_actionPerformed(e);
		    }
		});
	resBundle.setupButton(helpButton, "HelpButton");
	helpButton
	    .addActionListener(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
			FreUtils.launchHelpLink("AddService");
		    }
		});
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(okButton, null);
	buttonPanel.add(cancelButton, null);
	buttonPanel.add(helpButton, null);
	// Enter anywhere in the dialog presses OK, so it also goes through the range check.
	getRootPane().setDefaultButton(okButton);
	getRootPane()
	    .registerKeyboardAction(
		new ActionListener()
		{
		    public void actionPerformed(ActionEvent actionEvent)
		    {
			// Escape hides the dialog without validating or setting bResult, the same as Cancel.
			hide();
		    }
		},
		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		JComponent.WHEN_IN_FOCUSED_WINDOW);
	addWindowListener(
	    new WindowAdapter()
	    {
		public void windowClosing(WindowEvent e)
		{
		    this_windowClosing(e);
		}
	    });

	setResizable(false);
	setModal(true);
	setTitle(resBundle.getString(resBaseKey + resPostKey + "Title"));
	//setup the dialog contents
	getContentPane().add(
	    serviceLabel,
	    new GridBagConstraints(
		0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
		new Insets(10, 10, 0, 0), 0, 0));
	getContentPane().add(
	    serviceField,
	    new GridBagConstraints(
		0, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,
		new Insets(5, 10, 5, 10), 0, 0));
	getContentPane().add(
	    buttonPanel,
	    new GridBagConstraints(
		0, 2, 1, 1, 1.0, 0.0,
		GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 5, 10), 0, 0));

	// set the dialog size and location
	int dlgWidth = resBundle.getInteger("AddServiceDialogWidth");
	int dlgHeight = resBundle.getInteger("AddServiceDialogHeight");
	setSize(dlgWidth, dlgHeight);
	setLocationRelativeTo(getOwner());
	validate();
	// Showing a modal dialog blocks here until hide is called, so the constructor finishes only
	// after the user closes the dialog.
	setVisible(true);
    }

    public boolean getResult()
    {
	return bResult;
    }

    public String getService()
    {
	return bResult  ?  serviceField.getText()   :  "" ;
    }

    void serviceField_actionPerformed(ActionEvent e)
    {
	// Enter in the field takes exactly the OK path, including validation.
	okButton_actionPerformed(e);
    }

    void cancelButton_actionPerformed(ActionEvent e)
    {
	hide();
    }

    void okButton_actionPerformed(ActionEvent e)
    {
	if (!validInput())
	    return;
	// Stores the checked value back into the field before the result is marked accepted, so
	// getService reads the value that passed validInput.
	serviceField.setValue(serviceField.getValue());
	bResult = true;
	hide();
    }

    void this_windowClosing(WindowEvent e)
    {
	hide();
    }

    private boolean  validInput()
    {
	// The range is inclusive. With minPort 1024, both 1024 and 65535 pass, while 80 or 65536 show
	// the error with 1024 filled into the message.
	int portNumber = serviceField.getValue();

	// Values over 16 bits are never allowed for a port number.
	if  (  portNumber < minPort ||
               portNumber > 0xffff
  	    )
	{
	    MessageFormat  msgFmt = new MessageFormat(strErrRangeMsg);
	    Object  msgArgs[] = { new Integer(minPort) };
	    JOptionPane.showMessageDialog(
		this,
		msgFmt.format(msgArgs),
		strErrRangeMsgTitle,
		JOptionPane.ERROR_MESSAGE);
	    // Returning false leaves the dialog open so the user can correct the number.
	    return false;
	}

	return true;
    }

    /**
     * Field initializers run before the constructor body, so resBundle is ready when jbInit runs
     * even though it is declared last.
     */
    private ResourceBundleHelper  resBundle =
	ResourceBundleHelper.getInstance();

    private static final String  resBaseKey = "AddServiceDialog";

}
