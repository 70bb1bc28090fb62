package fre;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

//=================
//  Class: ShowAgainMessageDialog
//  Description: This dialog pops up a message and lets the user determine if
//               that message should be shown again.  When the modal dialog
//               closes with the 'show again' checkbox cleared, the setting
//               for the message is turned off.
//=================

class ShowAgainMessageDialog extends JDialog
{
  private JLabel iconLabel = new JLabel();
  private JTextArea messageText = new JTextArea();
  private JCheckBox showAgainCheckBox = new JCheckBox();
  private JButton okButton = new JButton();

  //=================================================================
  //  Function: ShowAgainMessageDialog Constructor
  //  Description: Creates a modal ShowAgainMessageDialog.
  //
  //  Parameters
  //     owner         JFrame      Parent frame for this dialog.
  //     message       Object      Placed in main body of the dialog.
  //     title         Shown in the dialog's window title.
  //     messageType   JOptionPane message type (e.g. - JOptionPane.ERROR_MESSAGE)
  //=================================================================

  private ShowAgainMessageDialog (JFrame owner, Object message, String title, int messageType)
  {
    // The dialog is modal, so setVisible(true) in the static show blocks until Ok or Escape hides
    // it, and only then is the checkbox read.
    super(owner, title, true);
    init(message, messageType);
  }

  private ShowAgainMessageDialog (JDialog owner, Object message, String title, int messageType)
  {
    super(owner, title, true);
    init(message, messageType);
  }

  //=================================================================
  // Function: init
  // Description: Common initialization code for dialog constructors.
  //    message       Object      Placed in main body of the dialog.
  //    messageType   int         JOptionPane message type; any other value
  //                              shows no icon on the dialog.
  //=================================================================

  private void init (Object message, int messageType)
  {
    Icon icon = null;
    // Only the four JOptionPane types get an icon. PLAIN_MESSAGE or any other value leaves the
    // icon null, which moves the message into column 0.
    switch (messageType)
    {
      case JOptionPane.ERROR_MESSAGE:
        icon = (Icon) UIManager.get("OptionPane.errorIcon");
        break;
      case JOptionPane.QUESTION_MESSAGE:
        icon = (Icon) UIManager.get("OptionPane.questionIcon");
        break;
      case JOptionPane.WARNING_MESSAGE:
        icon = (Icon) UIManager.get("OptionPane.warningIcon");
        break;
      case JOptionPane.INFORMATION_MESSAGE:
        icon = (Icon) UIManager.get("OptionPane.informationIcon");
        break;     
      default:
        break;
    }
    // The layout in jbInit decides between one and two columns by testing getIcon() for null, so
    // the icon must be set before jbInit runs.
    if (icon != null)
      iconLabel.setIcon(icon);
    try
    {
      jbInit(message);
    }
    catch(Exception e)
    {
      // Any exception from building the gui, including a null message, is printed here and the
      // constructor still returns a dialog.
      e.printStackTrace();
    }
  }

  //=================================================================
  // Function: jbInit
  // Description: gui initialization for this dialog
  //=================================================================

  private void jbInit (Object message)
    throws Exception
  {
    // Setup basic gui functionality.

    getContentPane().setLayout(new GridBagLayout());
    // A null message throws NullPointerException, which is caught and printed in init.
    messageText.setText(message.toString());
    // Matching the content pane background makes the read-only text area look like a label.
    messageText.setBackground(getContentPane().getBackground());
    messageText.setEditable(false);
    // The key is prefixed with the class base key, giving "ShowAgainMessageDialogShowAgainButton".
    resBundle.setupButton(showAgainCheckBox, resBaseKey + "ShowAgainButton");
    // Starts checked, so pressing Ok or Escape without touching it leaves the setting on. Only
    // clearing the box turns it off.
    showAgainCheckBox.setSelected(true);
    // Uses the shared "OkButton" key with no class prefix.
    resBundle.setupButton(okButton, "OkButton");
    okButton.addActionListener(new ActionListener()
    {public void actionPerformed(ActionEvent e){okButton_actionPerformed(e);}});

    // 'Ok' should be default button.

    getRootPane().setDefaultButton(okButton);

    // Escape key should also close the dialog.

    getRootPane().registerKeyboardAction
    (
      new ActionListener ()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          // Hiding rather than disposing ends the modal wait exactly as Ok does, so the checkbox
          // state is still read after Escape.
          hide();
        }
      },
      KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );

    // Setup dialog layout.  A graphical example:
    // [iconLabel] [messageText     ]
    // [showAgainCheckBox----------]
    // [okButton]

    // Use these default insets everywhere in the layout.

    int insetTop = 10;
    // Each row's top inset and the single left inset are added up below and then added to the
    // preferred size.
    int insetBottom = 10;
    int insetLeft = 10;
    int insetRight = 10;

    int insetWidth = 0;
    int insetHeight = 0;

    // Column 1 leaves column 0 free for the icon. It is reset to 0 when there is no icon.
    int messageTextX = 1;

    // Row 2 spans both columns, so the centred button sits under the icon and the message.
    getContentPane().add(okButton, new GridBagConstraints (0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets (insetTop, insetLeft, insetBottom, insetRight), 0, 0));
    insetHeight += insetTop;

    // If no icon, let messageText take all space.

    if (iconLabel.getIcon() == null)
      messageTextX = 0;
    else
    {
      getContentPane().add(iconLabel, new GridBagConstraints (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets (insetTop, insetLeft, 0, 0), 0, 0));
    }

    // This is the only cell with nonzero weights, so it takes any spare space.
    getContentPane().add(messageText, new GridBagConstraints (messageTextX, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets (insetTop, insetLeft, 0, insetRight), 0, 0));
    insetHeight += insetTop;
    // The totals are 30 for height (three rows at 10) and 10 for width. A preferred size of
    // 300x150 gives a 310x180 dialog.
    insetWidth += insetLeft;

    getContentPane().add(showAgainCheckBox, new GridBagConstraints (0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (insetTop, insetLeft, 0, insetRight), 0, 0));
    insetHeight += insetTop;

    // This must run after all components are added, or the preferred size misses rows.
    Dimension size = getRootPane().getPreferredSize();
    setSize(size.width + insetWidth, size.height + insetHeight);
    setResizable(false);
    // Centring needs the final size, so it comes after setSize.
    setLocationRelativeTo(getOwner());
  }

  //=================================================================
  // Function: okButton_actionPerformed
  // Description: Hides dialog when Ok is pressed.
  //=================================================================

  final void okButton_actionPerformed(ActionEvent e) {
    // Hiding returns control to the blocked setVisible(true) call in the static show.
    hide();
  }

  //=================================================================
  //  Method: showAgain
  //  Description: An accessor method for the 'show again' status according to
  //               the checkbox.
  //
  //  Returns
  //    boolean   True is 'show again' checkbox is selected.
  //=================================================================

  public boolean showAgain()
  {
    // Read after the modal dialog has closed, so this reflects the user's final choice.
    return showAgainCheckBox.isSelected();
  }

  //=================================================================
  //  Method: show
  //  Description: Shows a ShowAgainMessageDialog with a given JFrame owner,
  //               message, title, message type and settings id.  The
  //               idea of a message type came from JOptionPane.  Show is
  //               immediately called after the dialog is created.
  //
  //  Parameters
  //    owner          JFrame   Dialog's parent frame.
  //    settingsId     String   Used to see if this dialog should be shown.
  //    message        Object   Shown in main body of the dialog.
  //    title          String   Shown in the dialog's window title.
  //    messageType  int        JOptionPane message type.
  //=================================================================

  public static void show (JFrame owner, String settingsId, Object message, String title, int messageType)
  {
    // When the setting is already off, no dialog is built at all.
    if (FreSettings.getInstance().getShowAgain(settingsId))
    {
      ShowAgainMessageDialog dlg = new ShowAgainMessageDialog(owner, message, title, messageType);
      show(dlg, settingsId);
    }
  }

  //=================================================================
  //  Method: show
  //  Description: Shows a ShowAgainMessageDialog with a given JDialog owner,
  //               message, title, message type and settings id.  The
  //               idea of a message type came from JOptionPane.  Show is
  //               immediately called after the dialog is created.
  //
  //  Parameters
  //    owner          JDialog  Dialog's parent dialog.
  //    settingsId     String   Used to see if this dialog should be shown.
  //    message        Object   Shown in main body of the dialog.
  //    title          String   Shown in the dialog's window title.
  //    messageType  int        JOptionPane message type.
  //=================================================================

  public static void show (JDialog owner, String settingsId, Object message, String title, int messageType)
  {
    if (FreSettings.getInstance().getShowAgain(settingsId))
    {
      ShowAgainMessageDialog dlg = new ShowAgainMessageDialog(owner, message, title, messageType);
      show(dlg, settingsId);
    }
  }

  //=================================================================
  //  Method: show
  //  Description: Common code for other show method (allows overloading of
  //               ShowAgainMessageDialog's constructor).  First shows dialog,
  //               and when it returns, the settings status for settingsId
  //               is turned off if the 'show again' checkbox was cleared.
  //
  //  Parameters
  //    dlg            ShowAgainMessageDialog  The dialog to show.
  //    settingsId     String   Used to see if this dialog should be shown.
  //=================================================================

  private static void show (ShowAgainMessageDialog dlg, String settingsId)
  {
    // Blocks here until Ok or Escape hides the dialog.
    dlg.setVisible(true); // Modal
    // The setting is written only when the box was cleared, so the stored value here is always
    // false. This dialog never turns a setting back on.
    if (!dlg.showAgain())
      FreSettings.getInstance().setShowAgain(settingsId, dlg.showAgain());
    // The checkbox has been read, so the window's resources are released.
    dlg.dispose();
  }

  /**
   * Field initializers run after super() and before the constructor body, so resBundle is ready
   * when jbInit uses it, even though it is declared last.
   */
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

  private static final String resBaseKey = "ShowAgainMessageDialog";
} // end class ShowAgainMessageDialog
