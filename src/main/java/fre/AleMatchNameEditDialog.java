/*
 * Shows a modal prompt for editing a match name and reports whether the user confirmed it. The
 * main constructor builds the layout, fills the text field and calls show(), which for a modal
 * dialog blocks until the dialog is hidden, so once the constructor returns the caller reads
 * getResult() and getName(). OK sets the result flag before hiding; Cancel and Escape only hide,
 * leaving it false. Labels, button texts and size come from the shared resource bundle helper.
 */
package fre;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class AleMatchNameEditDialog extends JDialog
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel matchLabel = new JLabel();
  JTextField matchNameField = new JTextField();
  JPanel jPanel1 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton helpButton = new JButton();
  /**
   * Stays false unless OK was pressed; read through getResult() after the modal show() returns.
   */
  boolean bResult = false;

  public AleMatchNameEditDialog(JFrame owner, String name)
  {
    super(owner, true);
    try {
      // A failure while building is only printed and the constructor still returns normally.
      jbInit(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit(String name) throws Exception {
    matchLabel.setText(resBundle.getString("AleMatchNameEditDialogMatch"));
    getContentPane().setLayout(gridBagLayout1);
    jPanel1.setLayout(flowLayout1);
    resBundle.setupButton(okButton, "OkButton");
    okButton.addActionListener(new OkListener(this));

    resBundle.setupButton(cancelButton, "CancelButton");
    cancelButton.addActionListener(new CancelListener(this));

    resBundle.setupButton(helpButton, "HelpButton");
    helpButton.addActionListener(new HelpListener());
    // Enter in the focused window fires OK through the default button.
    getRootPane().setDefaultButton(okButton);
    // Escape closes the dialog
    getRootPane().registerKeyboardAction(new HideListener(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    setTitle(resBundle.getString("AleMatchNameEditDialogTitle"));
    getContentPane().add(matchLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

    // Only the text field gets horizontal weight, so extra width widens it while the label keeps
    // its size; the button panel below spans both columns.
    getContentPane().add(matchNameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 0, 0));

    getContentPane().add(jPanel1, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

    jPanel1.add(okButton, null);
    jPanel1.add(cancelButton, null);
    jPanel1.add(helpButton, null);
    // Seeded with the caller's name before showing; getName() later returns the edited text.
    matchNameField.setText(name);
    setSize(resBundle.getInteger("AleMatchNameEditDialogWidth"), resBundle.getInteger("AleMatchNameEditDialogHeight"));

    // Placed after setSize so centring uses the final size.
    setLocationRelativeTo(getOwner());
    // Blocks here until OK, Cancel or Escape hides the modal dialog.
    show();
  }
  void okButton_actionPerformed(ActionEvent e) {
    bResult = true;
    hide();
  }
  void cancelButton_actionPerformed(ActionEvent e) {
    hide();
  }
  public boolean getResult() {
    return bResult;
  }
  /**
   * Overrides Component.getName to return the edited match name trimmed, e.g. "  foo " becomes
   * "foo".
   */
  public String getName() {
    return matchNameField.getText().trim();
  }

  /**
   * Creates an ownerless dialog whose only setup is making it non-resizable; nothing is laid out
   * or shown.
   */
  public AleMatchNameEditDialog()
  {
    try
    {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit()
    throws Exception
  {
    setResizable(false);
  }

  /**
   * Instance initializers run in source order before any constructor body, so this is set before
   * jbInit uses it despite being declared below.
   */
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

  private static final String resBaseKey = "AleMatchNameEditDialog";

  static class OkListener
    implements ActionListener
  {
    private final AleMatchNameEditDialog dialog;
    OkListener(AleMatchNameEditDialog dialog)
    {
      this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent e) {
      dialog.okButton_actionPerformed(e);
    }
  }

  static class CancelListener
    implements ActionListener
  {
    private final AleMatchNameEditDialog dialog;

    CancelListener(AleMatchNameEditDialog dialog)
    {
      this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent e) {
      dialog.cancelButton_actionPerformed(e);
    }
  }

  /**
   * Opens the fixed "EditAleMatchName" help topic and so needs no dialog reference.
   */
  static class HelpListener
    implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      FreUtils.launchHelpLink("EditAleMatchName");
    }
  }

  static class HideListener
    implements ActionListener
  {
    private final AleMatchNameEditDialog dialog;
    HideListener(AleMatchNameEditDialog dialog)
    {
      this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent actionEvent) {
      dialog.hide();
    }
  }
}
