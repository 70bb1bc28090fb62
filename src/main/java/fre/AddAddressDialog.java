/*
 * Lets the user enter or edit one address of four kinds: a single host, a domain name, a network
 * address with mask, or a first-to-last range. Radio buttons pick the kind, and each button
 * switches a CardLayout to the card holding that kind's fields. The constructor stores the address
 * to edit (or null) and calls jbInit, which builds the layout, prefills the card matching the
 * address type and shows the dialog modally, so construction returns only after the dialog closes.
 * OK validates the active card, replaces addr with a new object and sets bOK. Callers then read
 * getResult and getAddressObj.
 */
package fre;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetAddress;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * The dialog that lets you add or edit a single address, domain name,
 * network address or address range.
 *
 */

public class AddAddressDialog extends JDialog {
  /** True if and only if the user has just clicked OK. */
  boolean bOK;

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JRadioButton singleAddressButton = new JRadioButton();
  JRadioButton domainNameButton = new JRadioButton();
  JRadioButton networkAddressButton = new JRadioButton();
  JRadioButton addressRangeButton = new JRadioButton();
  JPanel addAddressBottomPanel = new JPanel();
  /**
   * The group makes the four kind buttons mutually exclusive.
   */
  ButtonGroup addressButtonGroup = new ButtonGroup();
  /**
   * Cards are registered under the names "single address", "domain name", "network address" and
   * "address range", and the same strings must be used in every show call.
   */
  CardLayout cardLayout1 = new CardLayout();
  JPanel addSingleAddrPanel = new JPanel();
  JPanel addNetworkAddrPanel = new JPanel();
  JPanel addNetworkRangePanel = new JPanel();
  JPanel addDomainNamePanel = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JTextField singleAddressField = new JTextField();
  JPanel jPanel1 = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel jLabel2 = new JLabel();
  JTextField networkAddressField = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField networkMaskField = new JTextField();
  JPanel jPanel2 = new JPanel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JLabel jLabel4 = new JLabel();
  JTextField firstAddressField = new JTextField();
  JLabel jLabel5 = new JLabel();
  JTextField lastAddressField = new JTextField();
  JPanel jPanel3 = new JPanel();
  JLabel jLabel6 = new JLabel();
  JTextField domainNameField = new JTextField();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JButton okButton = new JButton();
  JButton cancelButton = new JButton();
  JButton helpButton = new JButton();

  /**
   * The dialog's current IpAddressBase object, if called to edit
   * an existing address, or null if called to add a new address.
   */
  private IpAddressBase addr;

  /** The parent window of the dialog. */
  private Window owner;

  /** The base key into resources dialog data. */
  private static final String resBaseKey = "AddAddressDialog";

  /** The resource bundle object for this dialog. */
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

  /** Constructor for a frame owner. */
  public AddAddressDialog(IpAddressBase addr, JFrame owner, String resPostKey) {
    // The true flag makes the dialog modal.
    super(owner, true);
    this.addr = addr;
    this.owner = owner;

    // Any exception thrown while the dialog is built is printed, and the constructor still returns
    // normally.
    try {
      jbInit(resPostKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Constructor for a dialog owner. */
  public AddAddressDialog(IpAddressBase addr, Dialog owner, String resPostKey) {
    super(owner, true);
    this.addr = addr;
    this.owner = owner;

    try {
      jbInit(resPostKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Performs GUI componenet initialization.
   */
  private void jbInit(final String resPostKey) throws Exception {

    getContentPane().setLayout(gridBagLayout1);
    resBundle.setupButton(singleAddressButton, "AddAddressDialogSingleAddress");
    singleAddressButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        singleAddressButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(domainNameButton, "AddAddressDialogDomainName");
    domainNameButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        domainNameButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(networkAddressButton, "AddAddressDialogNetworkAddress");
    networkAddressButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        networkAddressButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(addressRangeButton, "AddAddressDialogAddressRange");
    addressRangeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addressRangeButton_actionPerformed(e);
      }
    });
    networkMaskField.setToolTipText("");
    resBundle.setupButton(okButton, "OkButton");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(cancelButton, "CancelButton");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButton_actionPerformed(e);
      }
    });
    resBundle.setupButton(helpButton, "HelpButton");
    helpButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The help link is chosen by resPostKey, which is the same suffix used for the title key.
        FreUtils.launchHelpLink(resPostKey);
      }
    });
    addressButtonGroup.add(singleAddressButton);
    addressButtonGroup.add(domainNameButton);
    addressButtonGroup.add(networkAddressButton);
    addressButtonGroup.add(addressRangeButton);
    // The bottom panel stacks the four cards, and only one of them is visible at a time.
    addAddressBottomPanel.setLayout(cardLayout1);
    addSingleAddrPanel.setLayout(gridBagLayout2);
    jLabel1.setText(resBundle.getString("AddAddressDialogAddress"));

    addNetworkAddrPanel.setLayout(gridBagLayout3);
    jLabel2.setText(resBundle.getString("AddAddressDialogAddress"));
    jLabel3.setText(resBundle.getString("AddAddressDialogNetworkMask"));

    addNetworkRangePanel.setLayout(gridBagLayout4);
    jLabel4.setText(resBundle.getString("AddAddressDialogFirstAddress"));
    jLabel5.setText(resBundle.getString("AddAddressDialogLastAddress"));

    addDomainNamePanel.setLayout(gridBagLayout5);
    jLabel6.setText(resBundle.getString("AddAddressDialogDomainNameLabel"));
    getContentPane().add(singleAddressButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
    getContentPane().add(domainNameButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    getContentPane().add(networkAddressButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    getContentPane().add(addressRangeButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
    // The card panel spans rows 4 to 7 across four columns with full weight, so it absorbs extra
    // height. The kind buttons sit in rows 0 to 3, and the OK/Cancel/Help bar sits in row 8.
    getContentPane().add(addAddressBottomPanel, new GridBagConstraints(0, 4, 4, 4, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    getContentPane().add(jPanel5, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
    jPanel5.add(okButton, null);
    jPanel5.add(cancelButton, null);
    jPanel5.add(helpButton, null);
    addAddressBottomPanel.add(addSingleAddrPanel, "single address");
    addAddressBottomPanel.add(addDomainNamePanel, "domain name");
    addAddressBottomPanel.add(addNetworkAddrPanel, "network address");
    addAddressBottomPanel.add(addNetworkRangePanel, "address range");
    addNetworkRangePanel.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
    addNetworkRangePanel.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    addNetworkRangePanel.add(lastAddressField, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    // jPanel3 is an empty filler with full weight that pushes the range fields to the top of their
    // card. jPanel1, jPanel2 and jPanel4 do the same in the other cards.
    addNetworkRangePanel.add(jPanel3, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 4, 4));
    addNetworkRangePanel.add(firstAddressField, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    addNetworkAddrPanel.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
    addNetworkAddrPanel.add(networkAddressField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 4, 0));
    addNetworkAddrPanel.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    addNetworkAddrPanel.add(networkMaskField, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    addNetworkAddrPanel.add(jPanel2, new GridBagConstraints(0, 4, 4, 4, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    addSingleAddrPanel.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 35, 0));
    addSingleAddrPanel.add(singleAddressField, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    addSingleAddrPanel.add(jPanel1, new GridBagConstraints(1, 2, 1, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    addDomainNamePanel.add(jLabel6, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 35, 0));
    addDomainNamePanel.add(domainNameField, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    addDomainNamePanel.add(jPanel4, new GridBagConstraints(1, 2, 1, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // The title key joins the base, the caller's suffix and "Title"; for example, a suffix of
    // "Add" gives "AddAddressDialogAddTitle".
    setTitle(resBundle.getString(resBaseKey + resPostKey + "Title"));

    setResizable(false);

    // All four kinds share one fixed size, because the dialog is not resizable.
    int dialogWidth = resBundle.getInteger(resBaseKey + "Width");
    int dialogHeight = resBundle.getInteger(resBaseKey + "Height");

    setSize(dialogWidth, dialogHeight);
    setLocationRelativeTo(owner);

    getRootPane().setDefaultButton(okButton);

    // Escape hides the dialog without touching bOK, so the caller sees it as a cancel.
    getRootPane().registerKeyboardAction(
      new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          hide();
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);

    validate();

    // With no address given, the dialog opens in add mode on the single-address card with every
    // field empty.
    if (addr == null) {
      singleAddressButton.setSelected(true);
      cardLayout1.show(addAddressBottomPanel, "single address");
    } else {
      // Each case selects the matching button, fills the fields from addr and shows its card. A
      // type matching no case selects no button, and CardLayout then shows the first card added
      // (single address); OK would then fall through to the range branch, because no earlier
      // button is selected.
      switch (addr.getType()) {
        case IpAddressBase.IPADDRTYPE_HOST:
            singleAddressButton.setSelected(true);
            singleAddressField.setText(addr.toString());
            cardLayout1.show(addAddressBottomPanel, "single address");
            break;
        case IpAddressBase.IPADDRTYPE_RANGE:
            addressRangeButton.setSelected(true);
            // The casts rely on each type constant being reported only by the matching subclass.
            firstAddressField.setText(IpAddress.toString(((IpAddressRange)addr).getFirstAddress()));
            lastAddressField.setText(IpAddress.toString(((IpAddressRange)addr).getLastAddress()));
            cardLayout1.show(addAddressBottomPanel, "address range");
            break;
        case IpAddressBase.IPADDRTYPE_NETWORK:
            networkAddressButton.setSelected(true);
            networkAddressField.setText(IpAddress.toString(((IpMaskedAddress)addr).getAddress()));
            networkMaskField.setText(IpAddress.toString(((IpMaskedAddress)addr).getMask()));
            cardLayout1.show(addAddressBottomPanel, "network address");
            break;
        case IpAddressBase.IPADDRTYPE_DOMAIN:
            domainNameButton.setSelected(true);
            domainNameField.setText(addr.toString());
            cardLayout1.show(addAddressBottomPanel, "domain name");
            break;
      }
    }

    // bOK must be cleared before setVisible, because the modal call blocks here until the dialog
    // is hidden.
    bOK = false;
    setVisible(true);
  }

  void singleAddressButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(addAddressBottomPanel, "single address");
    singleAddressField.requestFocus();
  }

  void domainNameButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(addAddressBottomPanel, "domain name");
    domainNameField.requestFocus();
  }

  void networkAddressButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(addAddressBottomPanel, "network address");
    networkAddressField.requestFocus();
  }

  void addressRangeButton_actionPerformed(ActionEvent e) {
    cardLayout1.show(addAddressBottomPanel, "address range");
    firstAddressField.requestFocus();
  }

  /**
   * Validates a text field contents as an IP address.
   *
   * @param field The text field to validate.
   *
   * @return Returns the integer representation of its contents
   * if the field is a valid IP address, or throws an exception if not.
   *
   * @exception Exception Thrown if the field does not contain a valid
   * IP address.
   */
  int validateIpAddressField(JTextField field) throws Exception {
    // The text is trimmed before parsing, so surrounding spaces are accepted.
    try {
      return IpAddress.parse(field.getText().trim());
    } catch (Exception err) {
      JOptionPane.showMessageDialog(this,
                resBundle.getString("ValidateIPMsg"),
                resBundle.getString("ValidateIPMsgTitle"),
                JOptionPane.ERROR_MESSAGE);

      field.requestFocus();
      // The same exception is rethrown after the error box and the refocus, so the caller's catch
      // simply returns and the dialog stays open.
      throw(err);
    }
  }

  /**
   * Performs all validation upon the user's current field contents,
   * and if OK sets bOK to true, and closes the dialog.
   */
  void okButton_actionPerformed(ActionEvent e) {
    // The buttons are tested in order, and the final else handles the range kind as well as the
    // case where no button is selected.
    if (singleAddressButton.isSelected()) {
      try {
        int nAddr = validateIpAddressField(singleAddressField);
        addr = new IpAddress(nAddr);
      } catch (Exception err) {
        return;
      }
    } else if (domainNameButton.isSelected()) {
      String domainName = domainNameField.getText().trim();
      // "localhost" in any letter case is stored as the loopback IpAddress rather than as a domain
      // name, which skips domain validation and the DNS lookup.
      if (domainName.equalsIgnoreCase("localhost")) {
        addr = new IpAddress("127.0.0.1");
      } else {
        if (!IpDomainName.isValidDomain(domainName)) {
          JOptionPane.showMessageDialog(this,
                  resBundle.getString("ValidateIPDomainNameMsg"),
                  resBundle.getString("ValidateIPMsgTitle"),
                  JOptionPane.ERROR_MESSAGE);
          domainNameField.requestFocus();
          return;
        }
        try {
          // The lookup only decides whether a warning is shown; its result is discarded.
          InetAddress.getByName(domainName);
        } catch (Exception except) {
          // An unresolvable name only produces a warning that the user can suppress under the key
          // "IpDomainNameNoDnsEntry", and the name is still accepted below.
          ShowAgainMessageDialog.show(this,
                    "IpDomainNameNoDnsEntry",
                    resBundle.getString
                        ("ValidateIPDomainNameNoDnsEntryMsg"),
                    resBundle.getString("ValidateIPMsgTitle"),
                    JOptionPane.WARNING_MESSAGE);
        }
        addr = new IpDomainName(domainName);
      }
    } else if (networkAddressButton.isSelected()) {
      try {
        int nAddr = validateIpAddressField(networkAddressField);
        // The mask is parsed only if the address parsed successfully, so the first bad field gets
        // the focus and ends the attempt.
        int nMask = validateIpAddressField(networkMaskField);
        addr = new IpMaskedAddress(nAddr, nMask);
      } catch (Exception err) {
        return;
      }
    } else {
      try {
        int nFirstAddr = validateIpAddressField(firstAddressField);
        int nLastAddr = validateIpAddressField(lastAddressField);

        // Any compare result of zero or more is refused, so the first address must order strictly
        // before the last.
        if (IpAddress.compare(nFirstAddr, nLastAddr) >= 0) {
          JOptionPane.showMessageDialog(this,
                  resBundle.getString("ValidateIPRangeMsg"),
                  resBundle.getString("ValidateIPMsgTitle"),
                  JOptionPane.ERROR_MESSAGE);

          firstAddressField.requestFocus();
          return;
        }

        // addr is assigned only after both fields parse and the order check passes, so a failed
        // attempt leaves the previous value in place.
        addr = new IpAddressRange(nFirstAddr, nLastAddr);
      } catch (Exception err) {
        return;
      }
    }

    // This is reached only after one of the branches above has assigned a new addr.
    bOK = true;
    hide();
  }

  /**
   * This method is called immediately after the user closes
   * this dialog box, and tells the caller what the user did.
   *
   * @return Returns true if the user clicked OK, or false if not.
   */
  public boolean getResult() {
    // This is false after Cancel, Escape or closing the window, and also when no OK attempt passed
    // validation.
    return bOK;
  }

  /**
   * Returns the resulting IpAddressBase object representing the
   * essentials of what the user effectively entered here, in case
   * the user clicked OK.
   *
   * @return Returns the IpAddressBase object representing the
   * final value of this user's input.
   */
  public IpAddressBase getAddressObj() {
    // After a cancel, this returns whatever was passed to the constructor, which is null in add
    // mode.
    return addr;
  }

  /** Cancels the dialog. */
  void cancelButton_actionPerformed(ActionEvent e) {
    // Hides the dialog without setting bOK, so getResult reports false.
    hide();
  }
}
