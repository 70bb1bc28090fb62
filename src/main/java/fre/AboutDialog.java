package fre;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The "About" dialog box. Shows the copyright lines and the version
 * string of this executable.
 *
 */

public class AboutDialog extends JDialog {

  /** The resource base key in ResourceBundle.properties. */
  private static final String resBaseKey = "AboutDialog";

  /**
   * Constructor.
   * @param owner The owner frame of this dialog.
   * @param versionStr The version string of this executable.
   */
  public AboutDialog(JFrame owner, String versionStr) {
    // The title is left empty here and set from the resource bundle on the next lines; the true
    // flag makes the dialog modal.
    super(owner, "", true);

    ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

    setTitle(resBundle.getString(resBaseKey + "Title"));

    // The version pattern comes from the resources, and argument 0 of msgArgs receives versionStr
    // when the pattern is formatted below.
    MessageFormat msgFmtVerLine =
      new MessageFormat(resBundle.getString(resBaseKey + "TextVerLine"));

    Object[] msgArgs = new Object[1];

    msgArgs[0] = versionStr;

    Container contentPane = getContentPane();

    JPanel copyrightPanel = new JPanel();

    Box copyrightBox = new Box(BoxLayout.Y_AXIS);

    JLabel copyrightLabelLine1 = new JLabel(
                resBundle.getString(resBaseKey + "TextLine1"));

    JLabel copyrightLabelLine2 = new JLabel(
                resBundle.getString(resBaseKey + "TextLine2"));

    JLabel copyrightLabelVerLine = new JLabel(
                msgFmtVerLine.format(msgArgs));

    // The first label's current font is the fallback handed to getFont, so all three labels end up
    // sharing a single font.
    Font labelDefaultFont = copyrightLabelLine1.getFont();

    Font labelFont = resBundle.getFont(resBaseKey, labelDefaultFont);
    copyrightLabelLine1.setFont(labelFont);
    copyrightLabelLine2.setFont(labelFont);
    copyrightLabelVerLine.setFont(labelFont);

    copyrightBox.add(copyrightLabelLine1);
    copyrightBox.add(copyrightLabelLine2);
    copyrightBox.add(Box.createVerticalStrut(
                resBundle.getInteger(resBaseKey + "TextStrutSize")));
    copyrightBox.add(copyrightLabelVerLine);

    copyrightPanel.add(copyrightBox);
    // The content pane of a JDialog uses BorderLayout by default, so adding without a constraint
    // puts the panel in the centre.
    contentPane.add(copyrightPanel);

    JPanel panelOk = new JPanel();

    JButton ok = new JButton();
    resBundle.setupButton(ok, "OkButton");

    ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        setVisible(false);
      }
    });

    panelOk.add(ok);
    contentPane.add(panelOk, BorderLayout.SOUTH);

    // Pressing Enter activates OK.
    getRootPane().setDefaultButton(ok);

    // Escape hides the dialog exactly as OK does.
    getRootPane().registerKeyboardAction(
      new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          setVisible(false);
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);

    setSize(resBundle.getInteger(resBaseKey + "Width"),
        resBundle.getInteger(resBaseKey + "Height"));
    setLocationRelativeTo(owner);
    setResizable(false);
    setModal(true);
    // This must stay the last step because showing a modal dialog blocks until it is hidden.
    setVisible(true);
  }
}
