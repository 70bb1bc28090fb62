/*
 * Swing panel that edits a loaded rule set in three tabs: system-wide rules, per-application rules
 * and trojan rules. Each rule table has two columns, an Active checkbox and the rule formatted by
 * formatRule, and each row holds the live FwRule, so add, edit, delete, move and checkbox changes
 * are applied to the FWRules lists and to the table model in the same step. The application table
 * keeps each FwApplication as extended row data; selecting an application fills the rule table
 * below it from that application's rule list, and the access column's combo box can replace those
 * rules with a single allow or reject rule. Changes set a shared dirty flag, and setRules reloads
 * every table from a new rule set. updateControls is rerun after selection and content changes so
 * that each button's enabled state follows the current selections.
 */
package fre;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * This panel is designed for editing the applications, application rules, system
 * wide rules, and Trojan horse rules of a security access settings file.
 */

public class RulesPanel extends JPanel
{

  /**
   * Creates and initializes a new Rules Panel
   * @param freApplet The applet whose main frame owns the dialogs.
   * @param fwRules  If the panel is initialized with rules then display the
   *                 rules.  fwRules can be null.
   * @param groupComboBoxModel A combo box model for selecting a group.
   */
  public RulesPanel(FreApplet freApplet, FWRules fwRules, DefaultComboBoxModel groupComboBoxModel)
  {
    // fwRules may be null; refreshRuleLists then leaves every table empty and updateControls
    // disables the three add buttons until setRules supplies a rule set.
    this.fwRules = fwRules;
    this.freApplet = freApplet;
    this.groupComboBoxModel = groupComboBoxModel;
    setLayout(gridBagLayout1);
    // The tabbed pane fills row 1 across three grid columns with weight 1.0 both ways, so it takes
    // all spare space; the tabs are added in the order system-wide, application, trojan.
    add(rulesSubPane,   new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(30, 10, 10, 10), 0, 0));
    rulesSubPane.add(sysWideRulesPanel, resBundle.getString("RulesPanelSystemWideRulesPanel"));
    rulesSubPane.add(applicationRulesPanel, resBundle.getString("RulesPanelApplicationRulesPanel"));
    rulesSubPane.add(trojanRulesPanel, resBundle.getString("RulesPanelTrojanHorseRulesPanel"));

    // Setup application table

    String[] applicationColumnNames = new String[2];
    applicationColumnNames[0] = resBundle.getString("RulesPanelAppRulesPanelAppTableCol0Name");
    applicationColumnNames[1] = resBundle.getString("RulesPanelAppRulesPanelAppTableCol1Name");

    // The application table is the only sortable table here, which is why its row lookups go
    // through getRow before getExtendedRowData and why sortApplicationTableMaintainSelection
    // exists.
    applicationTableModel.enableSorting(applicationTable);
    applicationTableModel.setDataVector(applicationDataTable, applicationColumnNames);

    // Column 0 (the application name) is read-only; column 1 (the access type) stays editable
    // through the combo box cell editor set up below.
    applicationTableModel.setColReadOnly(0);

    // Setup strings for the column widths
    for (int colNum = 0; colNum < applicationColumnNames.length; colNum++)
    {
      TableColumn column = applicationTable.getColumnModel().getColumn(colNum);
      // The resource key is built from the column number, e.g. column 1 gives
      // RulesPanelAppRulesPanelAppTableCol1.
      String resName = "RulesPanelAppRulesPanelAppTableCol";
      switch (colNum)
      {
        case 0:
          resName += "0";
          break;

        case 1:
          resName += "1";
          break;
      }
      resBundle.setupTableColumnWidth(column, resName);
    }

    // Single selection lets every application handler work on the one row returned by
    // getSelectedRow.
    applicationTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    applicationTable.getTableHeader().setReorderingAllowed(false);
    applicationTable.getColumnModel().setColumnMargin(7);
    MouseAdapter mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        applicationTable_mousePressed( e );
      }
    };
    applicationTable.addMouseListener( mouseAdapter );

    TableColumn accessColumn = applicationTable.getColumnModel().getColumn(1);
    // The combo box gets the same strings getAccessString returns for the table cells, index 0 up
    // to NumAccessStrings - 1, so the editor's choice can be compared with the cell text by equals
    // in internetAccessComboBox_itemStateChanged.
    for (int val = 0; val < ApplicationTableModel.NumAccessStrings; val++)
    {
      internetAccessComboBox.addItem(applicationTableModel.getAccessString(val));

    }
    // The item listener reacts as soon as a new access choice is picked, while the cell is still
    // being edited, which lets the handler cancel the edit instead of committing it.
    internetAccessComboBox.addItemListener
      (
      new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          internetAccessComboBox_itemStateChanged(e);
        }
      }
      );
    // The editor is kept in a field because the access and delete handlers call cancelCellEditing
    // on it.
    internetAccessCellEditor = new DefaultCellEditor(internetAccessComboBox);
    accessColumn.setCellEditor(internetAccessCellEditor);

    applicationTable.setShowVerticalLines(false);

    // Set application rules table

    TableModelListener tmListener = new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        applicationRulesTable_tableModelChanged(e);
      }
    };
    ListSelectionListener lsListener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        applicationRulesTable_listSelectionValueChanged(e);
      }
    };

    mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        applicationRulesTable_mousePressed(e);
      }
    };
    setupRulesTable(applicationRulesTable, tmListener, lsListener, mouseAdapter);
    // Delete is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so it fires while focus is in this
    // table or one of its editors; the handler is called with a null event, which it does not
    // read.
    applicationRulesTable.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        deleteApplicationRuleButton_actionPerformed(null);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // The trojan rules table gets the same three kinds of listeners, routed to its own handlers.
    tmListener = new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        trojanRulesTable_tableModelChanged(e);
      }
    };
    lsListener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        trojanRulesTable_listSelectionValueChanged(e);
      }
    };
    mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        trojanRulesTable_mousePressed(e);
      }
    };
    setupRulesTable(trojanRulesTable, tmListener, lsListener, mouseAdapter);
    trojanRulesTable.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        deleteTrojanRuleButton_actionPerformed(null);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Rows are made a quarter taller with integer arithmetic that multiplies first, e.g. 16
    // becomes 20 and 17 becomes 21.
    applicationTable.setRowHeight(applicationTable.getRowHeight() * 5 / 4);

    // Selection on the application table drives the rule table below it; the listener ignores
    // adjusting events and rebuilds the rule list when the selection settles.
    ListSelectionModel rowSM = applicationTable.getSelectionModel();
    rowSM.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        applicationTable_listSelectionValueChanged(e);
      }
    });
    // Delete on the application table removes the whole application after a confirmation, while
    // Delete in the rule table below removes only the selected rules.
    applicationTable.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        deleteApplicationButton_actionPerformed(null);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    applicationRulesPanel.setLayout(gridBagLayout2);

    applicationTableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    // The horizontal scroll bar is turned off so the multi-line rule text wraps to the table width
    // rather than scrolling sideways.
    applicationRulesTableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    applicationRulesTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JLabel applicationRulesLabel = new JLabel();
    applicationRulesLabel.setText(resBundle.getString("RulesPanelAppRulesPanelRulesTableLabel"));
    resBundle.setupButton(addApplicationButton,
      "RulesPanelAppAdd");
    resBundle.setupButton(modifyApplicationButton,
      "RulesPanelAppEdit");
    resBundle.setupButton(deleteApplicationButton,
      "RulesPanelAppDelete");
    resBundle.setupButton(addApplicationRuleButton,
      "RulesPanelAdd");
    resBundle.setupButton(modifyApplicationRuleButton,
      "RulesPanelEdit");
    resBundle.setupButton(deleteApplicationRuleButton,
      "RulesPanelDelete");
    resBundle.setupButton(moveUpApplicationRuleButton,
      "RulesPanelUp");
    resBundle.setupButton(moveDownApplicationRuleButton,
      "RulesPanelDown");
    resBundle.setupButton(helpApplicationRuleButton,
      "HelpButton");
    applicationRulesButtonPanel.setLayout(flowLayout1);

    // The application table and the rule table each get weighty 0.5, so they share the vertical
    // space equally while the button rows keep their preferred height.
    applicationRulesPanel.add(applicationTableScrollPane,
      new GridBagConstraints(0, 0, 5, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
    applicationRulesPanel.add(applicationsButtonPanel,
      new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
    applicationRulesPanel.add(applicationRulesLabel,
      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0));
    applicationRulesPanel.add(applicationRulesTableScrollPane,
      new GridBagConstraints(0, 3, 4, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
    applicationRulesPanel.add(applicationRulesButtonPanel,
      new GridBagConstraints(0, 4, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
    // applicationRulesButtonPanel uses a FlowLayout, which ignores these GridBagConstraints, so
    // the buttons appear in the order they are added.
    applicationRulesButtonPanel.add(addApplicationRuleButton,
      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationRulesButtonPanel.add(modifyApplicationRuleButton,
      new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationRulesButtonPanel.add(deleteApplicationRuleButton,
      new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationRulesButtonPanel.add(moveUpApplicationRuleButton,
      new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationRulesButtonPanel.add(moveDownApplicationRuleButton,
      new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationRulesButtonPanel.add(helpApplicationRuleButton,
      new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    applicationsButtonPanel.setLayout(new FlowLayout());
    applicationsButtonPanel.add(addApplicationButton);
    applicationsButtonPanel.add(modifyApplicationButton);
    applicationsButtonPanel.add(deleteApplicationButton);
    // The system-wide tab is a label, a table that takes all spare space, and a row of buttons
    // below it.
    sysWideRulesPanel.setLayout(sysWideRulesGridBagLayout);
    JLabel sysWideRulesPanelLabel = new JLabel();
    sysWideRulesPanelLabel.setText(resBundle.getString("RulesPanelSystemWideRulesPanelRulesLabel"));
    sysWideRuleButtonPanel.setLayout(sysWideRuleButtonPanelFlowLayout);
    resBundle.setupButton(addSysWideRuleButton,
      "RulesPanelAdd");
    resBundle.setupButton(modifySysWideRuleButton,
      "RulesPanelEdit");
    resBundle.setupButton(deleteSysWideRuleButton,
      "RulesPanelDelete");
    resBundle.setupButton(moveUpSysWideRuleButton,
      "RulesPanelUp");
    resBundle.setupButton(moveDownSysWideRuleButton,
      "RulesPanelDown");
    resBundle.setupButton(helpSysWideRuleButton,
      "HelpButton");
    sysWideRulesTableScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    sysWideRulesPanel.add(sysWideRulesPanelLabel,
      new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 22, 0));
    // The table spans five grid columns and three grid rows with weight 1.0 both ways, so it grows
    // with the tab while the label and button row stay fixed.
    sysWideRulesPanel.add(sysWideRulesTableScrollPane,
      new GridBagConstraints(0, 1, 5, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
    sysWideRulesPanel.add(sysWideRuleButtonPanel,
      new GridBagConstraints(0, 4, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    sysWideRuleButtonPanel.add(addSysWideRuleButton, null);
    sysWideRuleButtonPanel.add(modifySysWideRuleButton, null);
    sysWideRuleButtonPanel.add(deleteSysWideRuleButton, null);
    sysWideRuleButtonPanel.add(moveUpSysWideRuleButton, null);
    sysWideRuleButtonPanel.add(moveDownSysWideRuleButton, null);
    sysWideRuleButtonPanel.add(helpSysWideRuleButton, null);

    // The system-wide rules table gets the same listener set as the other rule tables, routed to
    // its own handlers.
    tmListener = new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        sysWideRulesTable_tableModelChanged(e);
      }
    };
    lsListener = new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        sysWideRulesTable_listSelectionValueChanged(e);
      }
    };
    mouseAdapter = new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        sysWideRulesTable_mousePressed(e);
      }
    };
    setupRulesTable(sysWideRulesTable, tmListener, lsListener, mouseAdapter);
    // Delete in the system-wide table goes through the same handler as the Delete button, which
    // first checks that a rule set is loaded.
    sysWideRulesTable.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent actionEvent)
      {
        deleteSysWideRuleButton_actionPerformed(null);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // The trojan tab repeats the layout of the system-wide tab with its own table, label and
    // buttons.
    trojanRulesPanel.setLayout(trojanRulesGridBagLayout);
    JLabel trojanRulesPanelLabel = new JLabel();
    trojanRulesPanelLabel.setText(resBundle.getString("RulesPanelTrojanRulesPanelRulesLabel"));
    trojanRuleButtonPanel.setLayout(trojanRuleButtonPanelFlowLayout);

    resBundle.setupButton(addTrojanRuleButton,
      "RulesPanelAdd");
    resBundle.setupButton(modifyTrojanRuleButton,
      "RulesPanelEdit");
    resBundle.setupButton(deleteTrojanRuleButton,
      "RulesPanelDelete");
    resBundle.setupButton(moveUpTrojanRuleButton,
      "RulesPanelUp");
    resBundle.setupButton(moveDownTrojanRuleButton,
      "RulesPanelDown");
    resBundle.setupButton(helpTrojanRuleButton,
      "HelpButton");
    trojanRulesPanelScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    trojanRulesPanel.add(trojanRulesPanelLabel,
      new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 22, 0));
    trojanRulesPanel.add(trojanRulesPanelScrollPane,
      new GridBagConstraints(0, 1, 5, 3, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
    trojanRulesPanel.add(trojanRuleButtonPanel,
      new GridBagConstraints(0, 4, 5, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    trojanRuleButtonPanel.add(addTrojanRuleButton, null);
    trojanRuleButtonPanel.add(modifyTrojanRuleButton, null);
    trojanRuleButtonPanel.add(deleteTrojanRuleButton, null);
    trojanRuleButtonPanel.add(moveUpTrojanRuleButton, null);
    trojanRuleButtonPanel.add(moveDownTrojanRuleButton, null);
    trojanRuleButtonPanel.add(helpTrojanRuleButton, null);

    // Application rules action Handlers
    modifyApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modifyApplicationRuleButton_actionPerformed(e);
      }
    });
    addApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addApplicationRuleButton_actionPerformed(e);
      }
    });
    deleteApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteApplicationRuleButton_actionPerformed(e);
      }
    });
    moveUpApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveUpApplicationRuleButton_actionPerformed(e);
      }
    });
    moveDownApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveDownApplicationRuleButton_actionPerformed(e);
      }
    });
    helpApplicationRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Each help button opens a help topic by its key: AppRules, SysWideRules or TrojanRules.
        FreUtils.launchHelpLink("AppRules");
      }
    });

    // Application action handler
    addApplicationButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addApplicationButton_actionPerformed(e);
      }
    });
    modifyApplicationButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modifyApplicationButton_actionPerformed(e);
      }
    });
    deleteApplicationButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteApplicationButton_actionPerformed(e);
      }
    });

    // System wide rules action handler
    modifySysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modifySysWideRuleButton_actionPerformed(e);
      }
    });
    addSysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addSysWideRuleButton_actionPerformed(e);
      }
    });
    deleteSysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteSysWideRuleButton_actionPerformed(e);
      }
    });
    moveUpSysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveUpSysWideRuleButton_actionPerformed(e);
      }
    });
    moveDownSysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveDownSysWideRuleButton_actionPerformed(e);
      }
    });
    helpSysWideRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        FreUtils.launchHelpLink("SysWideRules");
      }
    });

    // Trojan rules action Handler
    modifyTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        modifyTrojanRuleButton_actionPerformed(e);
      }
    });
    addTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addTrojanRuleButton_actionPerformed(e);
      }
    });
    deleteTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteTrojanRuleButton_actionPerformed(e);
      }
    });
    moveUpTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveUpTrojanRuleButton_actionPerformed(e);
      }
    });
    moveDownTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveDownTrojanRuleButton_actionPerformed(e);
      }
    });
    helpTrojanRuleButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        FreUtils.launchHelpLink("TrojanRules");
      }
    });

    // refreshRuleLists marks the panel dirty, so the flag is cleared after it and the panel
    // starts clean.
    refreshRuleLists();
    clearDirtyBit();
    // The panel opens on the system-wide tab, the first tab added.
    rulesSubPane.setSelectedComponent(sysWideRulesPanel);
  }

  /**
   * Builds the display text of a rule by filling an eight-slot argument array for the
   * RulesPanelRuleDisplayFormat message: description, action index, protocol index, direction
   * index, port text, ICMP text, address count and address text. Ports and ICMP commands are each
   * first formatted through their own nested message format. It is static and is called from
   * RuleListObj.toString, so the text is rebuilt each time a cell is rendered and reflects later
   * edits to the rule.
   */
  static String formatRule(RuleBase rule)
  {
    ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

    // Slots 1 to 3 hold small integers passed to the display format, which selects the matching
    // text from them; a code that matches no case leaves its slot null.
    Object msgArgs[] = new Object[8];
    MessageFormat msgFmt = new MessageFormat(resBundle.getString("RulesPanelRuleDisplayFormat"));

    //get the description string
    msgArgs[0] = rule.getDescription();

    //get the action string
    switch (rule.getAction())
    {
      case RuleBase.RULE_REJECT:
        // Action codes map to indices 0, 1 and 2 for reject, allow and monitor.
        msgArgs[1] = new Integer(0);
        break;
      case RuleBase.RULE_ALLOW:
        msgArgs[1] = new Integer(1);
        break;
      case RuleBase.RULE_MONITOR:
        msgArgs[1] = new Integer(2);
        break;
    }

    //get the protocol string
    switch (rule.getProtocol())
    {
      // Protocol codes map in reverse order of the cases: IP 3, ICMP 2, TCP 1, UDP 0.
      case Protocols.IPPROTO_IP:
        msgArgs[2] = new Integer(3);
        break;
      case Protocols.IPPROTO_ICMP:
        msgArgs[2] = new Integer(2);
        break;
      case Protocols.IPPROTO_TCP:
        msgArgs[2] = new Integer(1);
        break;
      case Protocols.IPPROTO_UDP:
        msgArgs[2] = new Integer(0);
        break;
    }

    //get the direction string
    switch (rule.getDirection())
    {
      // Direction codes map to inbound 0, outbound 1, either 2.
      case RuleBase.OUTBOUND_DIRECTION:
        msgArgs[3] = new Integer(1);
        break;
      case RuleBase.INBOUND_DIRECTION:
        msgArgs[3] = new Integer(0);
        break;
      case RuleBase.EITHER_DIRECTION:
        msgArgs[3] = new Integer(2);
        break;
    }

    // The counts record how many port numbers each side shows; a range counts as 2 so that it
    // chooses the plural text like a list of two or more ports.
    StringBuffer strLocalService = new StringBuffer(64);
    int localPortCnt = 0;
    int remotePortCnt = 0;

    if (rule.getServiceType(RuleBase.ADDR_LOCAL) == RuleBase.SERVICETYPE_RANGE)
    {
      // A range is written as first, separator, last, e.g. 1000, separator, 2000, and adds 2 to
      // the count.
      strLocalService.append(Integer.toString(rule.getServiceRangeFirst(RuleBase.ADDR_LOCAL)));
      strLocalService.append(resBundle.getQuotedString("RulesPanelRuleDisplayPortRangeSeparator"));
      strLocalService.append(Integer.toString(rule.getServiceRangeLast(RuleBase.ADDR_LOCAL)));
      localPortCnt += 2;
    }
    else if (rule.getServiceType(RuleBase.ADDR_LOCAL) == RuleBase.SERVICETYPE_LIST)
    {
      Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_LOCAL);
      // The separator starts empty and is set after the first port, so separators appear only
      // between ports: ports 80 and 443 give 80, separator, 443 and a count of 2.
      String strSeparator = "";
      while (enumService.hasMoreElements())
      {
        Integer port = (Integer) enumService.nextElement();
        strLocalService.append(strSeparator);
        strSeparator = resBundle.getQuotedString("RulesPanelRuleDisplayPortListSeparator");
        strLocalService.append(port.toString());
        localPortCnt++;
      }
    }

    // The remote side is built the same way as the local side; any other service type leaves both
    // the text and the count empty.
    StringBuffer strRemoteService = new StringBuffer(64);

    if (rule.getServiceType(RuleBase.ADDR_REMOTE) == RuleBase.SERVICETYPE_RANGE)
    {
      strRemoteService.append(Integer.toString(rule.getServiceRangeFirst(RuleBase.ADDR_REMOTE)));
      strRemoteService.append(resBundle.getQuotedString("RulesPanelRuleDisplayPortRangeSeparator"));
      strRemoteService.append(Integer.toString(rule.getServiceRangeLast(RuleBase.ADDR_REMOTE)));
      remotePortCnt += 2;
    }
    else if (rule.getServiceType(RuleBase.ADDR_REMOTE) == RuleBase.SERVICETYPE_LIST)
    {
      Enumeration enumService = rule.getServiceListElements(RuleBase.ADDR_REMOTE);
      String strSeparator = "";
      while (enumService.hasMoreElements())
      {
        Integer port = (Integer) enumService.nextElement();
        strRemoteService.append(strSeparator);
        strSeparator = resBundle.getQuotedString("RulesPanelRuleDisplayPortListSeparator");
        strRemoteService.append(port.toString());
        remotePortCnt++;
      }
    }

    // Bit flags selecting which port text variant the format shows
    Object msgChoiceArgs[] = new Object[3];
    // Bit 0x01 means remote ports exist, 0x02 local ports exist, 0x04 more than one remote port,
    // 0x08 more than one local port. Example: remote range 1000 to 2000 (count 2) and a single
    // local port 80 give 0x01 | 0x04 | 0x02 = 7.
    int portFlags = 0;
    if (strRemoteService.length() > 0)
      portFlags |= 0x01;
    if (strLocalService.length() > 0)
      portFlags |= 0x02;
    if (strRemoteService.length() > 0 && remotePortCnt > 1)
      portFlags |= 0x04;
    if (strLocalService.length() > 0 && localPortCnt > 1)
      portFlags |= 0x08;
    msgChoiceArgs[0] = new Integer(portFlags);
    msgChoiceArgs[1] = strRemoteService;
    msgChoiceArgs[2] = strLocalService;

    String msgFmtStr = resBundle.getString("RulesPanelRuleDisplayPortsFormat");
    // Slot 4 receives the port text produced by the nested ports format from the flag value and
    // both port strings.
    msgArgs[4] = new MessageFormat(msgFmtStr).format(msgChoiceArgs);

    // Only an FwRule carries ICMP commands, and they count only while its protocol is ICMP (a rule
    // changed to another protocol keeps them). Other rules get empty text in slot 5.
    if (!(rule instanceof FwRule) || rule.getProtocol() != Protocols.IPPROTO_ICMP)
    {
      msgArgs[5] = "";
    }
    else
    {
      // ICMP commands follow the port pattern: a range writes first, separator, last and counts 2,
      // a list is joined with separators and counts each entry, and any other type leaves the text
      // empty with count 0.
      FwRule fwRule = (FwRule) rule;
      Object msgChoiceArgs1[] = new Object[2];
      int cmdCnt = 0;
      StringBuffer strCmds = new StringBuffer(128);
      if (fwRule.getIcmpCmdType() == FwRule.ICMPCMDTYPE_RANGE)
      {
        strCmds.append(Integer.toString(fwRule.getIcmpCmdRangeFirst()));
        strCmds.append(resBundle.getQuotedString("RulesPanelRuleDisplayIcmpCommandsRangeSeparator"));
        strCmds.append(Integer.toString(fwRule.getIcmpCmdRangeLast()));
        cmdCnt += 2;
      }
      else if (fwRule.getIcmpCmdType() == FwRule.ICMPCMDTYPE_LIST)
      {
        Enumeration enumCmds = fwRule.getIcmpCmdListElements();
        String strSeparator = "";
        while (enumCmds.hasMoreElements())
        {
          Integer cmd = (Integer) enumCmds.nextElement();
          strCmds.append(strSeparator);
          strSeparator = resBundle.getQuotedString("RulesPanelRuleDisplayIcmpCommandsListSeparator");
          strCmds.append(cmd.toString());
          cmdCnt++;
        }
      }

      // The count goes to the nested format so it can choose the text for none, one or several
      // commands.
      msgChoiceArgs1[0] = new Integer(cmdCnt);
      msgChoiceArgs1[1] = strCmds;

      String msgFmtStr1 = resBundle.getString("RulesPanelRuleDisplayIcmpCommandsFormat");
      msgArgs[5] = new MessageFormat(msgFmtStr1).format(msgChoiceArgs1);
    }

    // Slot 6 holds the address count and slot 7 the address text; an FwRule may have several
    // remote addresses, whereas any other rule has at most one address or domain name.
    int addrCnt = 0;
    StringBuffer strBufAddr = new StringBuffer(128);
    if (rule instanceof FwRule)
    {
      FwRule fwRule = (FwRule) rule;
      Enumeration ipAddressesElements =
        fwRule.getIpAddressesElements(RuleBase.ADDR_REMOTE);
      String strSeparator = "";
      String strTempSeparator = resBundle.getQuotedString("RulesPanelRuleDisplayAddrListSeparator");
      // A null enumeration is treated like an empty one, leaving the count 0 and the text empty.
      while (ipAddressesElements != null && ipAddressesElements.hasMoreElements())
      {
        IpAddressBase addr = (IpAddressBase) ipAddressesElements.nextElement();
        strBufAddr.append(strSeparator).append(addr.toString());
        strSeparator = strTempSeparator;
        addrCnt++;
      }
    }
    else
    {
      // Any rule that is not an FwRule is cast to AleRule; another RuleBase subtype would throw
      // ClassCastException here.
      AleRule aleRule = (AleRule) rule;
      IpAddress ipAddr = aleRule.getIpAddress(RuleBase.ADDR_REMOTE);
      if (ipAddr != null)
      {
        strBufAddr.append(ipAddr);
        // The count is set to 1 rather than incremented, so it is 1 whenever an address or a
        // domain name is present.
        addrCnt = 1;
      }
      IpDomainName ipDomainName = aleRule.getIpDomainName();
      if (ipDomainName != null)
      {
        strBufAddr.append(ipDomainName.get());
        addrCnt = 1;
      }
    }
    msgArgs[6] = new Integer(addrCnt);
    msgArgs[7] = strBufAddr.toString();

    // All eight slots are combined by the top-level display format into the single string the rule
    // column shows.
    return msgFmt.format(msgArgs);
  }

  /**
   * Rebuilds the application rule table from the selected application: it is emptied first, then
   * refilled from that application's rule list with one Active/rule row per rule, and the buttons
   * are refreshed; with no selection or no rows it stays empty.
   */
  void applicationTable_SelectionChanged()
  {
    applicationRulesTableModel.setRowCount(0);
    ListSelectionModel lsm = applicationTable.getSelectionModel();
    if (!(lsm.isSelectionEmpty()) && applicationTable.getRowCount() > 0)
    {
      // With single selection the minimum index is the selected row; it is a view index, so getRow
      // converts it before the application is fetched.
      int selectedRow = lsm.getMinSelectionIndex();
      FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedRow));
      RuleList rules = app.getRuleList();
      Enumeration enumeration = rules.elements();
      while (enumeration != null && enumeration.hasMoreElements())
      {
        FwRule rule = (FwRule) enumeration.nextElement();
        Vector data = new Vector(2);
        data.add(new Boolean(rule.isInUse()));
        data.add(new RuleListObj(rule));
        // Each row wraps the live FwRule, so later checkbox or dialog edits act on the
        // application's own rule object.
        applicationRulesTableModel.addRow(data);
      }
    }
    updateControls();
  }

  final void applicationRulesTable_listSelectionValueChanged(ListSelectionEvent e)
  {
    updateControls();
  }

  /**
   * Double-clicks in column 0 are left to the checkbox; a double-click in any other column opens
   * the edit dialog for the selected rule.
   */
  final void applicationRulesTable_mousePressed(MouseEvent event)
  {
    if (event.getClickCount() > 1)
    {
      Point p = event.getPoint();
      int col = applicationRulesTable.columnAtPoint(p);

      if (col != 0)
        modifyApplicationRuleButton_actionPerformed(null);
    }
  }

  /**
   * Events fired while the selection is still being dragged are skipped, so the rule table is
   * rebuilt once per final selection.
   */
  final void applicationTable_listSelectionValueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }
    applicationTable_SelectionChanged();
  }

  final void applicationTable_mousePressed(MouseEvent event)
  {
    if (event.getClickCount() > 1)
    {
      Point p = event.getPoint();
      int col = applicationTable.columnAtPoint(p);

      // Column 1 holds the access combo box, so a double-click there is left to the editor;
      // elsewhere it opens the application dialog.
      if (col != 1)
        modifyApplicationButton_actionPerformed(null);
    }
  }

  /**
   * Opens the edit dialog on the selected rule in place; it expects a selected rule and a selected
   * application, which the enabled buttons and the double-click path provide. On OK the
   * application's access type is recalculated, because an edited rule may change it, and the
   * access column is rewritten.
   */
  final void modifyApplicationRuleButton_actionPerformed(ActionEvent e)
  {
    int row = applicationRulesTable.getSelectedRow();
    RuleListObj ruleListObj =
      (RuleListObj) applicationRulesTableModel.getValueAt(row, 1);

    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(ruleListObj.rule, freApplet.mainFrame, false, FREModifyRuleDialog.RULETYPE_APP, "EditAppRule");
    if (dlg.getResult())
    {
      int appRow = applicationTable.getSelectedRow();
      FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(appRow));
      app.getAccess().update();
      applicationTable.setValueAt(getApplicationAccessString(app.getAccess()), appRow, 1);

      // Setting the same RuleListObj again makes the model fire an update, so the row is redrawn
      // with the edited rule's new text; because the event is for column 1, the table model
      // listener ignores it.
      applicationRulesTableModel.setValueAt(ruleListObj, row, 1);
      bDirty = true;
    }
  }

  /**
   * Replaces the rule set and reloads every table; the reload marks the panel dirty, so a caller
   * loading unchanged data must call clearDirtyBit afterwards.
   */
  public void setRules(FWRules fwRules)
  {
    this.fwRules = fwRules;
    refreshRuleLists();
  }

  /**
   * The application rule table is not counted because its rows belong to an application that is
   * already counted.
   */
  public boolean hasData()
  {
    return sysWideRulesTableModel.getRowCount() +
      applicationTableModel.getRowCount() +
      trojanRulesTableModel.getRowCount() > 0;
  }

  /**
   * This method resets the data in the panel.
   */
  public void clear()
  {
    // Only the tables are emptied; fwRules itself is kept, so the add buttons stay enabled if a
    // rule set is loaded.
    sysWideRulesTableModel.setRowCount(0);
    trojanRulesTableModel.setRowCount(0);
    applicationTableModel.setRowCount(0);
    applicationRulesTableModel.setRowCount(0);
    bDirty = true;
    updateControls();
  }

  /**
   * Maps the application's access state to the string shown in the access column, checking block,
   * then permit, then custom; a state that is none of these raises InternalError.
   */
  private String getApplicationAccessString(FwApplication.AccessType access)
  {
    if (access.isBlock())
      return applicationTableModel.getAccessString(ApplicationTableModel.AccessBlock);
    else if (access.isPermit())
      return applicationTableModel.getAccessString(ApplicationTableModel.AccessPermit);
    else if (access.isCustom())
      return applicationTableModel.getAccessString(ApplicationTableModel.AccessCustom);
    else
      throw new InternalError("Unknown AccessType.");
  }

  /**
   * Reloads all tables from fwRules: it marks the panel dirty, empties the four table models, and
   * then refills the system-wide, trojan and application tables in that order. The application
   * rule table stays empty until an application is selected.
   */
  private void refreshRuleLists()
  {
    bDirty = true;
    sysWideRulesTableModel.setRowCount(0);
    trojanRulesTableModel.setRowCount(0);
    applicationTableModel.setRowCount(0);
    applicationRulesTableModel.setRowCount(0);

    // A pending access edit is cancelled so the open combo box does not commit a value into rows
    // that were just removed.
    if (applicationTable.getCellEditor() != null)
      applicationTable.getCellEditor().cancelCellEditing();

    // With no rules loaded, all tables stay empty and nothing can be added.
    if (fwRules == null)
    {
      updateControls();
      return;
    }

    Enumeration enumeration = fwRules.getSysWideRuleList().elements();
    while (enumeration != null && enumeration.hasMoreElements())
    {
      FwRule rule = (FwRule) enumeration.nextElement();
      Vector data = new Vector(2);
      data.add(new Boolean(rule.isInUse()));
      data.add(new RuleListObj(rule));
      sysWideRulesTableModel.addRow(data);
    }

    enumeration = fwRules.getTrojanRuleList().elements();
    while (enumeration != null && enumeration.hasMoreElements())
    {
      FwRule rule = (FwRule) enumeration.nextElement();
      Vector data = new Vector(2);
      data.add(new Boolean(rule.isInUse()));
      data.add(new RuleListObj(rule));
      trojanRulesTableModel.addRow(data);
    }

    // Each application row shows its description (empty text when it is null) and its access
    // string, and the FwApplication is attached as extended data of the row just added, index
    // getRowCount() - 1.
    enumeration = fwRules.enumApplications();
    while (enumeration != null && enumeration.hasMoreElements())
    {
      FwApplication app = (FwApplication) enumeration.nextElement();
      String[] rowData = new String[2];
      rowData[0] = (app.getDescription() == null) ? "" : app.getDescription();
      rowData[1] = getApplicationAccessString(app.getAccess());
      applicationTableModel.addRow(rowData);
      applicationTableModel.setExtendedRowData(applicationTableModel.getRowCount() - 1, app);
    }

    // After the reload the table is sorted by the current sort column, or by the saved one if it
    // has never been sorted.
    sortApplicationTableMaintainSelection();
    updateControls();
  }

  /**
   * Creates a rule for the selected application, taking the application's name from column 0 of
   * the selected row as its description, with defaults of category 0, allow, TCP and outbound. The
   * rule is added only if the dialog returns OK, after which the access column is recomputed
   * because the new rule may change the access type.
   */
  final void addApplicationRuleButton_actionPerformed(ActionEvent e)
  {
    int selectedAppIdx = applicationTable.getSelectedRow();

    FwRule rule = new FwRule();
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedAppIdx));
    rule.setDescription((String) applicationTable.getValueAt(selectedAppIdx, 0));
    rule.setCategory(0);
    rule.setAction(RuleBase.RULE_ALLOW);
    rule.setProtocol(Protocols.IPPROTO_TCP);
    rule.setDirection(RuleBase.OUTBOUND_DIRECTION);

    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(rule, freApplet.mainFrame, true, FREModifyRuleDialog.RULETYPE_APP, "AddAppRule");

    if (dlg.getResult())
    {
      addRule(applicationRulesTable, app.getRuleList(), rule);
      app.getAccess().update();
      applicationTable.setValueAt(getApplicationAccessString(app.getAccess()), selectedAppIdx, 1);
    }
  }

  /**
   * Opens the edit dialog on the selected system-wide rule, changes it in place on OK, and resets
   * the cell so the row redraws with the new text.
   */
  final void modifySysWideRuleButton_actionPerformed(ActionEvent e)
  {
    int idx = sysWideRulesTable.getSelectedRow();
    RuleListObj ruleListObj =
      (RuleListObj) sysWideRulesTableModel.getValueAt(idx, 1);

    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(ruleListObj.rule, freApplet.mainFrame, false, FREModifyRuleDialog.RULETYPE_SYSTEM, "EditSysWideRule");
    if (dlg.getResult())
    {
      sysWideRulesTableModel.setValueAt(ruleListObj, idx, 1);
      bDirty = true;
    }
  }

  final void sysWideRulesTable_listSelectionValueChanged(ListSelectionEvent e)
  {
    updateControls();
  }

  /**
   * Handles checkbox edits in column 0 only; row inserts fire events for all columns
   * (TableModelEvent.ALL_COLUMNS, -1) and updates to column 1 fire for that column, so both return
   * here.
   */
  final void sysWideRulesTable_tableModelChanged(TableModelEvent event)
  {
    if (event.getColumn() != 0)
      return;

    int row = event.getFirstRow();
    boolean bActive = ((Boolean) sysWideRulesTableModel.getValueAt(row, 0)).booleanValue();
    RuleListObj ruleObj = (RuleListObj) sysWideRulesTableModel.getValueAt(row, 1);
    // The rule is changed and the panel marked dirty only when the checkbox value differs from the
    // rule's current in-use flag.
    if (bActive != ruleObj.rule.isInUse())
    {
      ruleObj.rule.setInUse(bActive);
      bDirty = true;
    }
  }

  final void sysWideRulesTable_mousePressed(MouseEvent event)
  {
    if (event.getClickCount() > 1)
    {
      Point p = event.getPoint();
      int col = sysWideRulesTable.columnAtPoint(p);

      if (col != 0)
        modifySysWideRuleButton_actionPerformed(null);
    }
  }

  /**
   * The new rule starts with category 257 and allow, TCP, outbound; it is added to the system-wide
   * list only when the dialog returns OK.
   */
  final void addSysWideRuleButton_actionPerformed(ActionEvent e)
  {
    FwRule rule = new FwRule();
    rule.setCategory(257);
    rule.setAction(RuleBase.RULE_ALLOW);
    rule.setProtocol(Protocols.IPPROTO_TCP);
    rule.setDirection(RuleBase.OUTBOUND_DIRECTION);

    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(rule, freApplet.mainFrame, true, FREModifyRuleDialog.RULETYPE_SYSTEM, "AddSysWideRule");
    if (dlg.getResult())
      addRule(sysWideRulesTable, fwRules.getSysWideRuleList(), rule);
  }

  final void deleteSysWideRuleButton_actionPerformed(ActionEvent e)
  {
    // The guard matters because the Delete key binding calls this handler directly, even when no
    // rule set is loaded and the button is disabled.
    if (fwRules != null)
      deleteSelectedRules(sysWideRulesTable, fwRules.getSysWideRuleList());
  }

  /**
   * Moving needs a selection that is not at the top or bottom of the table; updateControls enables
   * the buttons only then.
   */
  final void moveUpSysWideRuleButton_actionPerformed(ActionEvent e)
  {
    moveUpSelectedRules(sysWideRulesTable, fwRules.getSysWideRuleList());
  }

  final void moveDownSysWideRuleButton_actionPerformed(ActionEvent e)
  {
    moveDownSelectedRules(sysWideRulesTable, fwRules.getSysWideRuleList());
  }

  /**
   * Opens the edit dialog on the selected trojan rule and, on OK, resets the cell so the row
   * redraws and marks the panel dirty.
   */
  final void modifyTrojanRuleButton_actionPerformed(ActionEvent e)
  {
    int row = trojanRulesTable.getSelectedRow();
    RuleListObj ruleListObj =
      (RuleListObj) trojanRulesTableModel.getValueAt(row, 1);

    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(ruleListObj.rule, freApplet.mainFrame, false, FREModifyRuleDialog.RULETYPE_TROJAN, "EditTrojanRule");
    if (dlg.getResult())
    {
      trojanRulesTableModel.setValueAt(ruleListObj, row, 1);
      bDirty = true;
    }
  }

  /**
   * The same column 0 filter as the other rule tables: only checkbox edits change the rule's
   * in-use flag.
   */
  final void trojanRulesTable_tableModelChanged(TableModelEvent event)
  {
    if (event.getColumn() != 0)
      return;

    int row = event.getFirstRow();
    boolean bActive = ((Boolean) trojanRulesTableModel.getValueAt(row, 0)).booleanValue();
    RuleListObj ruleObj = (RuleListObj) trojanRulesTableModel.getValueAt(row, 1);
    if (bActive != ruleObj.rule.isInUse())
    {
      ruleObj.rule.setInUse(bActive);
      bDirty = true;
    }
  }

  final void trojanRulesTable_listSelectionValueChanged(ListSelectionEvent e)
  {
    updateControls();
  }

  final void trojanRulesTable_mousePressed(MouseEvent event)
  {
    if (event.getClickCount() > 1)
    {
      Point p = event.getPoint();
      int col = trojanRulesTable.columnAtPoint(p);

      if (col != 0)
        modifyTrojanRuleButton_actionPerformed(null);
    }
  }

  /**
   * Trojan rules start with category 258, allow, TCP, outbound, logging 7 and fixed details,
   * lookup and summary keys; the rule is added only when the dialog returns OK.
   */
  final void addTrojanRuleButton_actionPerformed(ActionEvent e)
  {
    FwRule rule = new FwRule();
    rule.setCategory(258);
    rule.setAction(RuleBase.RULE_ALLOW);
    rule.setProtocol(Protocols.IPPROTO_TCP);
    rule.setDirection(RuleBase.OUTBOUND_DIRECTION);
    rule.setLogging(7);
    rule.setDetailsKey("RAT");
    rule.setLookupKey("UserDefined");
    rule.setSummaryKey("UserDefined");
    FREModifyRuleDialog dlg =
      new FREModifyRuleDialog(rule, freApplet.mainFrame, true, FREModifyRuleDialog.RULETYPE_TROJAN, "AddTrojanRule");

    if (dlg.getResult())
    {
      addRule(trojanRulesTable, fwRules.getTrojanRuleList(), rule);
    }
  }

  final void deleteTrojanRuleButton_actionPerformed(ActionEvent e)
  {
    // As with the system-wide list, the null check covers the Delete key path when no rule set is
    // loaded.
    if (fwRules != null)
      deleteSelectedRules(trojanRulesTable, fwRules.getTrojanRuleList());
  }

  final void moveUpTrojanRuleButton_actionPerformed(ActionEvent e)
  {
    moveUpSelectedRules(trojanRulesTable, fwRules.getTrojanRuleList());
  }

  final void moveDownTrojanRuleButton_actionPerformed(ActionEvent e)
  {
    moveDownSelectedRules(trojanRulesTable, fwRules.getTrojanRuleList());
  }

  /**
   * Keeps each application rule's in-use flag in step with its checkbox, marking the panel dirty
   * only on a real change.
   */
  final void applicationRulesTable_tableModelChanged(TableModelEvent event)
  {
    if (event.getColumn() != 0)
      return;

    int row = event.getFirstRow();
    boolean bActive = ((Boolean) applicationRulesTableModel.getValueAt(row, 0)).booleanValue();
    RuleListObj ruleObj =
      (RuleListObj) applicationRulesTableModel.getValueAt(row, 1);
    if (bActive != ruleObj.rule.isInUse())
    {
      ruleObj.rule.setInUse(bActive);
      bDirty = true;
    }
  }

  final void deleteApplicationRuleButton_actionPerformed(ActionEvent e)
  {
    // Any open access edit is cancelled first, so the combo box does not commit a value against
    // rules that are about to change.
    if (applicationTable.getCellEditor() != null)
      applicationTable.getCellEditor().cancelCellEditing();

    int selectedAppRow = applicationTable.getSelectedRow();
    // With no application selected there is no rule list to delete from; this also covers the
    // Delete key path.
    if (selectedAppRow < 0)
    {
      return;
    }
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedAppRow));
    deleteSelectedRules(applicationRulesTable, app.getRuleList());
    // Deleting rules can change the application's access type, so it is recalculated and written
    // back to the access column.
    app.getAccess().update();
    applicationTable.setValueAt(getApplicationAccessString(app.getAccess()), selectedAppRow, 1);
  }

  final void moveUpApplicationRuleButton_actionPerformed(ActionEvent e)
  {
    // The selected application's rule list is moved together with the rule table so that list
    // order and row order stay the same.
    int selectedAppIdx = applicationTable.getSelectedRow();
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedAppIdx));
    moveUpSelectedRules(applicationRulesTable, app.getRuleList());
  }

  final void moveDownApplicationRuleButton_actionPerformed(ActionEvent e)
  {
    int selectedAppIdx = applicationTable.getSelectedRow();
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedAppIdx));
    moveDownSelectedRules(applicationRulesTable, app.getRuleList());
  }

  /**
   * Adds an application through the dialog; on cancel nothing changes. On OK the application is
   * added to fwRules, appended as a new row showing the custom access string, selected and
   * scrolled into view, and then the table is re-sorted, which keeps it selected at its sorted
   * place.
   */
  final void addApplicationButton_actionPerformed(ActionEvent e)
  {
    FwApplication app = new FwApplication();

    AddApplicationDialog dlg =
      new AddApplicationDialog(freApplet.mainFrame, true, app);
    if (!dlg.getResult())
      return;

    fwRules.addApplication(app);
    String[] rowData = new String[2];
    rowData[0] = (app.getDescription() == null) ? "" : app.getDescription();
    rowData[1] = applicationTableModel.getAccessString(ApplicationTableModel.AccessCustom);
    applicationTableModel.addRow(rowData);
    int row = applicationTableModel.getRowCount() - 1;
    applicationTableModel.setExtendedRowData(row, app);
    // Selecting the new row before sorting lets sortApplicationTableMaintainSelection find it by
    // identity and reselect it after the sort.
    applicationTable.setRowSelectionInterval(row, row);
    Rectangle rect = applicationTable.getCellRect(row, 0, true);
    applicationTable.scrollRectToVisible(rect);
    sortApplicationTableMaintainSelection();
    bDirty = true;
  }

  /**
   * Edits the selected application in the dialog; on OK the name column is updated and the table
   * re-sorted, since the new name can change the row's sorted position.
   */
  final void modifyApplicationButton_actionPerformed(ActionEvent e)
  {
    int row = applicationTable.getSelectedRow();
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(row));
    AddApplicationDialog dlg =
      new AddApplicationDialog(freApplet.mainFrame, false, app);
    if (dlg.getResult())
    {
      applicationTableModel.setValueAt(app.getDescription(), row, 0);
      sortApplicationTableMaintainSelection();
      bDirty = true;
    }
  }

  final void deleteApplicationButton_actionPerformed(ActionEvent e)
  {
    // Editing of the access cell is cancelled before the row is removed, so no value is written to
    // the row after it is gone.
    internetAccessCellEditor.cancelCellEditing();

    int selectedRow = applicationTable.getSelectedRow();
    if (selectedRow < 0)
    {
      return;
    }
    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(selectedRow));
    String strMsg = resBundle.getString("RulesPanelConfirmDeleteApplication");
    String strConfirmation = resBundle.getString("RulesPanelConfirmation");
    // Any answer other than Yes, including closing the dialog, leaves the application in place.
    if (JOptionPane.showConfirmDialog(this, strMsg, strConfirmation, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
    {
      return;
    }

    // The application is removed from the rule set first and then its row from the model, and the
    // rule table below is emptied because it showed the removed application's rules.
    fwRules.removeApplication(app);

    applicationTableModel.removeRow(applicationTableModel.getRow(selectedRow));
    applicationRulesTableModel.setRowCount(0);
    sortApplicationTableMaintainSelection();

    // The same position stays selected, or the new last row if the last row was removed: deleting
    // index 4 of 5 leaves 4 rows, so min(4, 3) selects index 3; an emptied table selects nothing.
    int row = Math.min(selectedRow, applicationTableModel.getRowCount() - 1);
    if (row >= 0)
    {
      applicationTable.setRowSelectionInterval(row, row);
    }
    updateControls();
    bDirty = true;
  }

  /**
   * Handles a new access choice picked in the combo box editor. Custom cannot be chosen here;
   * leaving Custom while rules exist needs confirmation; otherwise the application's rules are
   * replaced by one rule that allows or rejects all IP traffic in either direction, and the rule
   * table is rebuilt.
   */
  final void internetAccessComboBox_itemStateChanged(ItemEvent e)
  {
    // Changing the choice fires a DESELECTED event for the old item and a SELECTED event for the
    // new one; only the second is handled.
    if (e.getStateChange() == ItemEvent.DESELECTED)
      return;

    String strSelection = (String) internetAccessComboBox.getSelectedItem();
    // The edited row, not the selected one: JTable sets up the editor, which fires this event,
    // before it moves the selection, and then the editing row is not yet set.
    int row = applicationTable.getEditingRow();
    // Without an editing row the event does not come from editing a cell, so nothing is changed.
    if (row == -1)
      return;

    String strPrevValue = (String) applicationTable.getValueAt(row, 1);
    // Choosing the value the cell already holds, such as when the editor is first loaded with the
    // current value, changes nothing.
    if (strSelection.equals(strPrevValue))
      return;

    // Custom access is set up by adding rules, not by picking it here
    if (applicationTableModel.getAccessType(strSelection) == ApplicationTableModel.AccessCustom)
    {
      String strMsg = resBundle.getString("RulesPanelCustomAccessTypeInformation");
      String strTitle = resBundle.getString("RulesPanelCustomAccessTypeInformationTitle");
      JOptionPane.showMessageDialog(this, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
      internetAccessCellEditor.cancelCellEditing();
      return;
    }

    // If the previous choice was Custom and the user has selected either Block or Permit then
    // we prompt the user to delete the rules associated with the Custom access type.
    if (applicationTableModel.getAccessType(strPrevValue) == ApplicationTableModel.AccessCustom && applicationRulesTableModel.getRowCount() > 0)
    {
      // Confirm the deleting of the rules.
      String strMsg = resBundle.getString("RulesPanelConfirmDeleteRules");
      String strConfirmation = resBundle.getString("RulesPanelConfirmation");
      if (JOptionPane.showConfirmDialog(this, strMsg, strConfirmation, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      {
        // Cancelling the edit puts the cell back to its previous access value and leaves the rules
        // untouched.
        internetAccessCellEditor.cancelCellEditing();
        return;
      }
    }

    FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(row));
    // Every rule of the application is removed before the single replacement rule is added.
    app.getRuleList().clear();

    switch (applicationTableModel.getAccessType(strSelection))
    {
      case ApplicationTableModel.AccessPermit:
      {
        FwRule rule = new FwRule();
        rule.setDescription((String) applicationTable.getValueAt(row, 0));
        rule.setCategory(0);
        rule.setAction(RuleBase.RULE_ALLOW);
        rule.setProtocol(Protocols.IPPROTO_IP);
        rule.setDirection(RuleBase.EITHER_DIRECTION);
        app.getRuleList().add(rule);
        app.getAccess().update();
        break;
      }
      case ApplicationTableModel.AccessBlock:
      {
        FwRule rule = new FwRule();
        rule.setDescription((String) applicationTable.getValueAt(row, 0));
        rule.setCategory(0);
        rule.setAction(RuleBase.RULE_REJECT);
        rule.setProtocol(Protocols.IPPROTO_IP);
        rule.setDirection(RuleBase.EITHER_DIRECTION);
        app.getRuleList().add(rule);
        app.getAccess().update();
        break;
      }
      default:
        // Custom was handled before the switch, so only permit and block are expected here; any
        // other type raises InternalError.
        throw new InternalError("Unknown AccessType.");
    }
    // Update the rules table
    applicationTable_SelectionChanged();
    // The access state is recalculated from the new one-rule list; the cell editor then commits
    // the chosen string into column 1.
    app.getAccess().update();
    bDirty = true;
  }

  /**
   * Adds the passed rule to the passed rule list and appends it to the rule
   * table, selecting the new row.
   */
  private void addRule(JTable table, RuleList ruleList, FwRule rule)
  {
    // Adds the rule to the list and appends a row for it in the same step, so row order matches
    // list order; the new last row is selected and scrolled into view.
    ExtendedTableModel tableModel = (ExtendedTableModel) table.getModel();

    ruleList.add(rule);
    Vector data = new Vector(2);
    data.add(new Boolean(rule.isInUse()));
    data.add(new RuleListObj(rule));
    tableModel.addRow(data);
    int newRow = tableModel.getRowCount() - 1;
    table.setRowSelectionInterval(newRow, newRow);

    Rectangle rect = table.getCellRect(newRow, 0, true);
    table.scrollRectToVisible(rect);
    bDirty = true;
    updateControls();
  }

  /**
   * Deletes the rules selected in the rule table and in the associated rule list.
   */
  private boolean deleteSelectedRules(JTable table, RuleList ruleList)
  {
    // Deletes the selected rows and their rules after a Yes answer, then selects the row now at
    // the first deleted position, or the new last row.
    int[] rows = table.getSelectedRows();
    String resTextKey = resBaseKey;

    if (rows.length == 0)
      return false;
    // One selected row uses the key RulesPanelVerifyRuleDelete, more than one
    // RulesPanelVerifyRulesDelete.
    if (rows.length == 1)
      resTextKey += "VerifyRuleDelete";
    else
      resTextKey += "VerifyRulesDelete";
    String strMsg = resBundle.getString(resTextKey);
    String strTitle = resBundle.getString("RulesPanelVerifyRuleDeleteTitle");
    if (JOptionPane.showConfirmDialog(this, strMsg, strTitle, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return false;

    ExtendedTableModel tableModel = (ExtendedTableModel) table.getModel();

    // Marker for rows to remove once all selected rules are taken out of the list
    Object deleteMe = new Object();

    // Each selected row is tagged with the marker rather than removed at once, because removing a
    // row would shift the indices of the later selected rows.
    for (int xx = 0; xx < rows.length; xx++)
    {
      RuleListObj ruleListObj =
        (RuleListObj) tableModel.getValueAt(rows[xx], 1);
      ruleList.remove(ruleListObj.rule);
      tableModel.setExtendedRowData(rows[xx], deleteMe);
    }

    int row = 0;
    // One pass removes every tagged row; the index advances only when a row is kept, so the row
    // that moves into a removed slot is checked too.
    while (row < tableModel.getRowCount())
    {
      if (tableModel.getExtendedRowData(row) == deleteMe)
        tableModel.removeRow(row);
      else
        ++row;
    }

    // The first deleted position stays selected where a row still exists: deleting rows 1 and 3 of
    // 5 leaves 3 rows and selects min(1, 2) = 1.
    int newRow = Math.min(rows[0], tableModel.getRowCount() - 1);
    table.getSelectionModel().setSelectionInterval(newRow, newRow);
    Rectangle rect = table.getCellRect(newRow, 0, true);
    table.scrollRectToVisible(rect);
    bDirty = true;
    updateControls();
    return true;
  }

  /**
   * Moves each selected rule down one place in both the rule list and the table; it expects at
   * least one selected row and the last selected row above the bottom, as updateControls ensures.
   */
  private void moveDownSelectedRules(JTable table, RuleList ruleList)
  {
    ExtendedTableModel tableModel = (ExtendedTableModel) table.getModel();
    int[] rows = table.getSelectedRows();

    // The old selection is cleared so the loop can select each moved row at its new index.
    table.getSelectionModel().removeSelectionInterval(rows[0], rows[rows.length - 1]);
    // Rows are handled from the bottom up so a moved row never lands on a selected row that has
    // not been moved yet: with rows 2 and 3 selected, 3 moves to 4 first and then 2 to 3, leaving
    // 3 and 4 selected.
    for (int i = rows.length - 1; i >= 0; i--)
    {
      int row = rows[i];
      RuleListObj ruleListObj =
        (RuleListObj) tableModel.getValueAt(row, 1);
      // The rule list is moved by the same single step as the table row, keeping their order the
      // same.
      ruleList.moveDown(ruleListObj.rule);
      // Move rule down
      tableModel.moveRow(row, row, row + 1);
      table.addRowSelectionInterval(row + 1, row + 1);
    }

    // The view scrolls to the new position of the last moved row.
    Rectangle rect = table.getCellRect(rows[rows.length - 1] + 1, 0, true);
    table.scrollRectToVisible(rect);
    bDirty = true;
  }

  /**
   * Moves each selected rule up one place in both the list and the table; it needs the first
   * selected row to be below the top, which updateControls ensures.
   */
  private void moveUpSelectedRules(JTable table, RuleList ruleList)
  {
    ExtendedTableModel tableModel = (ExtendedTableModel) table.getModel();
    int[] rows = table.getSelectedRows();

    table.getSelectionModel().removeSelectionInterval(rows[0], rows[rows.length - 1]);
    // Rows are handled from the top down so each one moves into a place already freed: with rows 2
    // and 3 selected, 2 moves to 1 first and then 3 to 2.
    for (int i = 0; i < rows.length; i++)
    {
      int row = rows[i];
      RuleListObj ruleListObj =
        (RuleListObj) tableModel.getValueAt(row, 1);
      ruleList.moveUp(ruleListObj.rule);
      // Move rule up 1
      tableModel.moveRow(row, row, row - 1);
      table.getSelectionModel().addSelectionInterval(row - 1, row - 1);
    }

    // The view scrolls to the new position of the first moved row.
    Rectangle rect = table.getCellRect(rows[0] - 1, 0, true);
    table.scrollRectToVisible(rect);
    bDirty = true;
  }

  /**
   * Sets the enabled state of every button from the loaded rule set and the current selections; it
   * is called after selection and content changes.
   */
  private void updateControls()
  {
    boolean multiSelected = false;

    // Nothing can be added while no rules are loaded.
    addApplicationButton.setEnabled(fwRules != null);
    addSysWideRuleButton.setEnabled(fwRules != null);
    addTrojanRuleButton.setEnabled(fwRules != null);

    // Application table
    boolean enable = applicationTable.getSelectedRow() >= 0;

    modifyApplicationButton.setEnabled(enable);
    deleteApplicationButton.setEnabled(enable);
    // A new application rule needs a selected application to attach it to.
    addApplicationRuleButton.setEnabled(enable);

    // Application rule table
    enable = applicationRulesTable.getSelectedRowCount() > 0;
    multiSelected = applicationRulesTable.getSelectedRowCount() > 1;
    int[] rows = applicationRulesTable.getSelectedRows();
    // Editing takes exactly one selected rule; delete works on any non-empty selection.
    modifyApplicationRuleButton.setEnabled(enable && !multiSelected);
    deleteApplicationRuleButton.setEnabled(enable);
    // The && short-circuits when nothing is selected, so rows[0] is never read from an empty
    // array. Up needs the first selected row below row 0; down needs the last selected row above
    // the bottom row.
    moveUpApplicationRuleButton.setEnabled(enable && rows[0] >= 1);
    moveDownApplicationRuleButton.setEnabled(enable &&
      rows[rows.length - 1] < applicationRulesTableModel.getRowCount() - 1);

    // System wide rules
    enable = sysWideRulesTable.getSelectedRowCount() > 0;
    multiSelected = sysWideRulesTable.getSelectedRowCount() > 1;
    rows = sysWideRulesTable.getSelectedRows();
    modifySysWideRuleButton.setEnabled(enable && !multiSelected);
    deleteSysWideRuleButton.setEnabled(enable);
    moveUpSysWideRuleButton.setEnabled(enable && rows[0] >= 1);
    // Same rules as for application rules: edit needs one row, delete any row, and up or down need
    // room above the first or below the last selected row.
    moveDownSysWideRuleButton.setEnabled(enable && rows[rows.length - 1] < sysWideRulesTableModel.getRowCount() - 1);

    // Trojan horse rules
    enable = trojanRulesTable.getSelectedRowCount() > 0;
    multiSelected = trojanRulesTable.getSelectedRowCount() > 1;
    rows = trojanRulesTable.getSelectedRows();
    modifyTrojanRuleButton.setEnabled(enable && !multiSelected);
    deleteTrojanRuleButton.setEnabled(enable);
    moveUpTrojanRuleButton.setEnabled(enable && rows[0] >= 1);
    // The trojan buttons follow the same selection rules as the other two rule tables.
    moveDownTrojanRuleButton.setEnabled(enable &&
      rows[rows.length - 1] < trojanRulesTableModel.getRowCount() - 1);
  }

  /**
   * Rule table cell value that wraps a rule and displays it formatted.
   */
  class RuleListObj
  {
    /**
     * Wraps the rule object itself, so changes made through the dialog or checkbox show up in the
     * row.
     */
    public RuleListObj(FwRule rule)
    {
      this.rule = rule;
    }

    public String toString()
    {
      // The text is formatted afresh on each call, so the cell shows the rule's current state when
      // it is redrawn.
      return formatRule(rule);
    }

    public final FwRule rule;
  }

  /**
   * Re-sorts the application table while keeping the same application, and its rule row, selected.
   * The application is found again by object identity after the sort.
   */
  private void sortApplicationTableMaintainSelection()
  {
    // We would like to maintain the original selection through the sort
    int appRow = applicationTable.getSelectedRow();
    FwApplication app = null;
    int ruleRow = -1;

    // The application object is kept, not its row number, because sorting changes row positions.
    if (appRow >= 0)
    {
      app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(appRow));
      ruleRow = applicationRulesTable.getSelectedRow();
    }

    int sortColumn = applicationTableModel.getSortColumn();
    // A sort column of -1 means the table has not been sorted yet, so the column and direction
    // saved in the settings are used.
    if (sortColumn == -1)
    {
      // The table has not been sorted
      applicationTableModel.sortByColumn(freSettings.getLastAppRuleSortColumn(),
        freSettings.getLastAppRuleSortAscending());
    }
    else
    {
      applicationTableModel.sortByColumn(sortColumn, applicationTableModel.getSortAscending());
    }

    if (appRow >= 0)
    {
      appRow = -1;
      // The loop stops at the first row whose attached application is the same object that was
      // selected before the sort.
      for (int row = 0; appRow == -1 && row < applicationTableModel.getRowCount(); row++)
      {
        if (applicationTableModel.getExtendedRowData(applicationTableModel.getRow(row)) == app)
          appRow = row;
      }
      if (appRow != -1)
      {
        applicationTable.setRowSelectionInterval(appRow, appRow);
        Rectangle rect = applicationTable.getCellRect(appRow, 0, true);
        applicationTable.scrollRectToVisible(rect);
        // Reselecting the application can rebuild the rule table through the selection listener,
        // so the rule row is selected again afterwards.
        if (ruleRow != -1)
        {
          applicationRulesTable.getSelectionModel().setSelectionInterval(ruleRow, ruleRow);
          rect = applicationRulesTable.getCellRect(ruleRow, 0, true);
          applicationRulesTable.scrollRectToVisible(rect);
        }
      }
    }
  }

  /**
   * Gives a rule table its two columns, a read-only rule column, the multi-line renderer and its
   * listeners; any null listener is skipped. Column widths come from resource keys.
   */
  private void setupRulesTable(JTable table, TableModelListener tmListener,
    ListSelectionListener lsListener,
    MouseAdapter mouseAdapter)
  {
    ExtendedTableModel model = (ExtendedTableModel) table.getModel();

    Vector columnNames = new Vector(2);
    columnNames.add(resBundle.getString("RulesPanelActiveColumn"));
    columnNames.add(resBundle.getString("RulesPanelRuleColumn"));
    model.setDataVector(new Vector(), columnNames);

    // Column 1 is read-only, so only the Active checkbox in column 0 can be edited in place; rules
    // are changed through the dialog.
    model.setColReadOnly(1);

    table.setShowVerticalLines(false);
    table.setBorder(BorderFactory.createLoweredBevelBorder());
    // The multi-line renderer shows the formatted rule text in the rule column.
    table.getColumnModel().getColumn(1).setCellRenderer(new MultiLineTableCellRenderer());
    table.getTableHeader().setReorderingAllowed(false);

    if (tmListener != null)
      model.addTableModelListener(tmListener);
    if (lsListener != null)
    {
      table.getSelectionModel().addListSelectionListener(lsListener);
    }
    if (mouseAdapter != null)
      table.addMouseListener(mouseAdapter);

    // Setup strings for the column widths
    for (int colNum = 0; colNum < 2; colNum++)
    {
      // The width keys are RulesPanelActiveColumn and RulesPanelRuleColumn, the same keys used for
      // the header text above.
      TableColumn column = table.getColumnModel().getColumn(colNum);
      String resName = resBaseKey;
      switch (colNum)
      {
        case 0:
          resName += "ActiveColumn";
          break;
        case 1:
          resName += "RuleColumn";
          break;
      }
      resBundle.setupTableColumnWidth(column, resName);
    }
  }

  /**
   * Saves the application table's sort column and direction; sortApplicationTableMaintainSelection
   * falls back to these values while the table has not been sorted.
   */
  public void saveReadWriteSettings()
  {
    freSettings.setLastAppRuleSortColumn(applicationTableModel.getSortColumn());
    freSettings.setLastAppRuleSortAscending(applicationTableModel.getSortAscending());
  }

  /**
   * Before a save, asks about each application that has no rules. Yes goes on to the next
   * application; No or Cancel opens the application tab, selects that row and returns false to
   * stop the save. Closing the dialog returns CLOSED_OPTION, which matches neither, so the check
   * goes on.
   */
  public boolean validateSave()
  {
    for (int row = 0; row < applicationTableModel.getRowCount(); row ++)
    {
      FwApplication app = (FwApplication) applicationTableModel.getExtendedRowData(applicationTableModel.getRow(row));
      if (app.getRuleList().size() == 0 && app != null)
      {
        MessageFormat msgFmt = new MessageFormat(resBundle.getString("SaveAppRuleMissingWarning"));
        Object msgArgs[] = { app.getDescription() };
        int result = JOptionPane.showConfirmDialog(this, msgFmt.format(msgArgs),
          resBundle.getString("SaveAppRuleMissingWarningTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (result == JOptionPane.NO_OPTION || result == JOptionPane.CANCEL_OPTION)
        {
          // jump to the rule panel
          rulesSubPane.setSelectedComponent(applicationRulesPanel);
          applicationTable.requestFocus();
          // The row selected here is the position in the table, which also rebuilds the rule table
          // for that application.
          applicationTable.getSelectionModel().setSelectionInterval(row, row);
          return false;
        }
      }
    }
    return true;
  }

  public void clearDirtyBit()
  {
    // The constructor calls this after its first load, and callers can call it after a successful
    // save.
    bDirty = false;
  }

  public boolean isDirty()
  {
    return bDirty;
  }

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JTabbedPane rulesSubPane = new JTabbedPane();
  JPanel sysWideRulesPanel = new JPanel();
  JPanel applicationRulesPanel = new JPanel();
  JPanel trojanRulesPanel = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  /**
   * Empty starting data for the application table; its column names are set in the constructor.
   */
  Object[][] applicationDataTable = new Object[0][];
  ApplicationTableModel applicationTableModel = new ApplicationTableModel();
  /**
   * The application table is built on the sortable model; rows in it are view rows that getRow
   * converts before looking up the attached application.
   */
  JTabDefocusTable applicationTable = new JTabDefocusTable(applicationTableModel);
  JScrollPane applicationTableScrollPane = new JScrollPaneEx(applicationTable);
  /**
   * Holds the rules of the selected application only; it is rebuilt whenever the application
   * selection changes.
   */
  ExtendedTableModel applicationRulesTableModel = new ExtendedTableModel();
  DynamicRowHeightTable applicationRulesTable = new DynamicRowHeightTable(applicationRulesTableModel);
  JScrollPane applicationRulesTableScrollPane = new JScrollPaneEx(applicationRulesTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  JButton addApplicationRuleButton = new JButton();
  JButton modifyApplicationRuleButton = new JButton();
  JButton deleteApplicationRuleButton = new JButton();
  JButton moveUpApplicationRuleButton = new JButton();
  JButton moveDownApplicationRuleButton = new JButton();
  JButton helpApplicationRuleButton = new JButton();
  JPanel applicationRulesButtonPanel = new JPanel();
  JButton addApplicationButton = new JButton();
  JButton modifyApplicationButton = new JButton();
  JButton deleteApplicationButton = new JButton();
  JPanel applicationsButtonPanel = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JComboBox internetAccessComboBox = new JComboBox();
  /**
   * Created in the constructor once the combo box is filled, then shared by the access column and
   * the handlers that cancel editing.
   */
  DefaultCellEditor internetAccessCellEditor = null;
  GridBagLayout sysWideRulesGridBagLayout = new GridBagLayout();
  ExtendedTableModel sysWideRulesTableModel = new ExtendedTableModel();
  DynamicRowHeightTable sysWideRulesTable = new DynamicRowHeightTable(sysWideRulesTableModel);
  JScrollPane sysWideRulesTableScrollPane = new JScrollPaneEx(sysWideRulesTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  JPanel sysWideRuleButtonPanel = new JPanel();
  FlowLayout sysWideRuleButtonPanelFlowLayout = new FlowLayout();
  JButton addSysWideRuleButton = new JButton();
  JButton modifySysWideRuleButton = new JButton();
  JButton deleteSysWideRuleButton = new JButton();
  JButton moveUpSysWideRuleButton = new JButton();
  JButton moveDownSysWideRuleButton = new JButton();
  JButton helpSysWideRuleButton = new JButton();
  GridBagLayout trojanRulesGridBagLayout = new GridBagLayout();
  ExtendedTableModel trojanRulesTableModel = new ExtendedTableModel();
  DynamicRowHeightTable trojanRulesTable = new DynamicRowHeightTable(trojanRulesTableModel);
  JScrollPane trojanRulesPanelScrollPane = new JScrollPaneEx(trojanRulesTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  JPanel trojanRuleButtonPanel = new JPanel();
  FlowLayout trojanRuleButtonPanelFlowLayout = new FlowLayout();
  JButton addTrojanRuleButton = new JButton();
  JButton modifyTrojanRuleButton = new JButton();
  JButton deleteTrojanRuleButton = new JButton();
  JButton moveUpTrojanRuleButton = new JButton();
  JButton moveDownTrojanRuleButton = new JButton();
  JButton helpTrojanRuleButton = new JButton();

  /**
   * The rule set being edited; it may be null, in which case the tables stay empty and the add
   * buttons are disabled.
   */
  FWRules fwRules;
  FreApplet freApplet;
  DefaultComboBoxModel groupComboBoxModel;
  /**
   * Set by every change made through the panel and by each reload; cleared only by clearDirtyBit.
   */
  private boolean bDirty;
  private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

  /**
   * Prefix for resource keys built in this class, such as RulesPanelVerifyRuleDelete and
   * RulesPanelActiveColumn.
   */
  private static final String resBaseKey = "RulesPanel";
  /**
   * Shared settings that hold the last application table sort column and direction.
   */
  private static FreSettings freSettings = FreSettings.getInstance();
}
