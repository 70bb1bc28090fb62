/*
 * Modal dialog that edits a clone of an Ale: its file name, its description, an ordered list of
 * named matches with their criteria, and the admin and user rules each match uses. The constructor
 * relinks rules so that a rule shared by several matches stays one object, wraps each match in a
 * MatchListObj holding one entry per known rule, then shows itself and blocks until hidden.
 * Selecting a match refills the criteria and rules tables from its wrapper, and the handlers edit
 * those wrappers and the match criteria. OK validates, rebuilds each match's admin and user lists
 * from the in-use entries and copies the result into the caller's Ale; callers read getResult and
 * getAle afterwards.
 */
package fre;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class AleEditDialog extends JDialog
{
   /**
    * One rule's standing in one match: the shared AleRule, the type shown in the rules table, and
    * whether this match uses it. Each match's wrapper keeps an entry for every rule the dialog
    * knows, so unchecking a rule keeps it listed and lets it be checked again later without losing
    * it.
    */
   class MatchRuleListObj
   {
      MatchRuleListObj()
      {
      }

      MatchRuleListObj( AleRule rule, int type, boolean inUse )
      {
         this.rule  = rule;
         this.type  = type;
         this.inUse = inUse;
      }

      /**
       * The same AleRule object is referenced from entries in several MatchListObj instances, and
       * the lookups in this class compare by reference, so this must stay the shared object and
       * not a copy.
       */
      public AleRule rule = null;
      // 1 = admin rule, 2 = user rule
      public int     type = AleMatch.RULETYPE_ADMIN;
      /**
       * False shows the rule unchecked for this match, and okButton_actionPerformed then leaves it
       * out of the match's rule lists.
       */
      public boolean inUse = false;
   }


   /**
    * Pairs a working AleMatch with the dialog's per-rule entries for it. The match list model
    * holds these objects, and toString supplies both the text the list shows and the name that the
    * uniqueness checks compare.
    */
   class MatchListObj
   {
      AleMatch                  match;
      /**
       * The order of entries here is the order of rows in the rules table and, on OK, the order in
       * which in-use rules are written back to the match's admin and user lists.
       */
      public Vector<MatchRuleListObj> rules = new Vector<MatchRuleListObj>();

      /**
       * Linear scan that compares with ==, not equals, so only the very rule object counts as a
       * hit. Returns the first entry for that object, or null when this match has no entry for it.
       */
      public MatchRuleListObj findMatchRuleListObj( AleRule aleRule )
      {
         MatchRuleListObj mrl;
         Enumeration e = rules.elements();
         while( e.hasMoreElements() )
         {
            mrl = (MatchRuleListObj)e.nextElement();
            if( mrl.rule == aleRule )
            {
               return( mrl );
            }
         }
         return( null );
      }

      public MatchListObj( AleMatch match )
      {
         this.match = match;
      }

      /**
       * Gives the list its row text; a null match shows as an empty string instead of throwing,
       * and otherwise the match's display name is used, which findMatchListEntry also compares.
       */
      public String toString()
      {
         if(match == null)
         {
            return("");
         }

         return( match.getDisplayName() );
      }
   }


   JSplitPane      jSplitPane1 = new JSplitPane();
   JPanel          jPanel1 = new JPanel();
   GridBagLayout   gridBagLayout1 = new GridBagLayout();
   JLabel          fileNameLabel = new JLabel();
   JTextField      fileNameField = new JTextField();
   JLabel          descriptionLabel = new JLabel();
   JTextField      descriptionField = new JTextField();
   JSplitPane      jSplitPane2 = new JSplitPane();
   JPanel          matchesPanel = new JPanel();
   GridBagLayout   gridBagLayout2 = new GridBagLayout();
   JLabel          matchesLabel = new JLabel();
   DefaultListModel<MatchListObj>  matchListModel = new DefaultListModel<MatchListObj>();
   JList<MatchListObj> matchList = new JList<MatchListObj>( matchListModel );
   /**
    * Match names are shown through the list model; each element is a MatchListObj, and the
    * selected one drives both tables.
    */
   JScrollPane     matchScrollPane = new JScrollPaneEx( matchList );
   JPanel          matchesButtonPanel = new JPanel();
   JButton         addMatchButton = new JButton();
   FlowLayout      flowLayout1 = new FlowLayout();
   JButton         deleteMatchButton = new JButton();
   JButton         moveMatchUpButton = new JButton();
   JButton         moveMatchDownButton = new JButton();
   JPanel          criteriaPanel = new JPanel();
   GridBagLayout   gridBagLayout3 = new GridBagLayout();
   JLabel          criteriaLabel = new JLabel();
   /**
    * Column 0 of each criteria row holds a criterion kind label from the resource bundle, and the
    * edit and delete handlers use that label as the key to decide which kind of criterion a row
    * stands for.
    */
   ExtendedTableModel criteriaTableModel = new ExtendedTableModel();
   JTabDefocusTable    criteriaTable = new JTabDefocusTable( criteriaTableModel );
   Object[][]      criteriaDataTable = new Object[ 0 ][];
   JScrollPane     criteriaScrollPane = new JScrollPaneEx( criteriaTable );
   JPanel          criteriaButtonPanel = new JPanel();
   JButton         deleteCriterionButton = new JButton();
   JButton         editCriterionButton = new JButton();
   JPanel          rulesPanel = new JPanel();
   GridBagLayout   gridBagLayout4 = new GridBagLayout();
   JLabel          rulesLabel = new JLabel();
   /**
    * Each row of this model carries its MatchRuleListObj as extended row data, set in refreshTable
    * and addRuleButton_actionPerformed, so handlers get from a selected row back to the entry it
    * shows.
    */
   ExtendedTableModel rulesTableModel = new ExtendedTableModel();
   DynamicRowHeightTable rulesTable = new DynamicRowHeightTable( rulesTableModel );
   Object[][]      rulesDataTable = new Object[ 0 ][];
   JScrollPane     rulesScrollPane = new JScrollPaneEx( rulesTable );
   JPanel          rulesButtonPanel = new JPanel();
   JButton         addRuleButton = new JButton();
   FlowLayout      flowLayout2 = new FlowLayout();
   JButton         editRuleButton = new JButton();
   JButton         deleteRuleButton = new JButton();
   JButton         moveRuleUpButton = new JButton();
   JButton         moveRuleDownButton = new JButton();
   TitledBorder    titledBorder1;
   JButton         cancelButton = new JButton();
   JButton         okButton = new JButton();
   JButton         helpButton = new JButton();
   /**
    * Set while the rules table is filled from code so that rulesTableModel_tableChanged returns at
    * once and does not treat those model events as user edits.
    */
   boolean         inRefreshTable = false;
   /**
    * The working copy that all edits go to; getAle returns it.
    */
   Ale             ale;
   /**
    * The caller's object. It supplies the rule identities during setup and is written only in
    * okButton_actionPerformed, so Cancel leaves it unchanged.
    */
   Ale             savedAle;
   JButton addCriterionButton = new JButton();
   /**
    * Stays false unless OK passes validation; Cancel, Escape and a failed setup all leave it
    * false.
    */
   boolean bResult = false;
   /**
    * Only chooses between the edit and add titles.
    */
   boolean bEdit = true;
   JButton editMatchButton = new JButton();

   /**
    * The modal show happens at the end of jbInit, so this constructor returns only after the
    * dialog is hidden; by then getResult and getAle hold the outcome. An exception during setup is
    * printed and the constructor returns with the result still false.
    */
   public AleEditDialog( Frame owner, Ale ale, boolean bEdit )
   {
      super( owner, true );
      // Edits go to this clone; the two passes in jbInit then replace each rule in the clone's
      // lists by one shared clone per distinct saved rule.
      this.ale = (Ale)ale.clone();
      this.savedAle = ale;
      this.bEdit = bEdit;
      try
      {
         jbInit();
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   /**
    * Builds the widgets, layout, table columns and listeners, relinks the rules, fills the match
    * list and selects the first match, and only then calls setVisible. The show must come last
    * because a modal show blocks until the dialog is hidden, and anything placed after it would
    * run only after the user has finished.
    */
   private void jbInit() throws Exception
   {
      titledBorder1 = new TitledBorder("");
      jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPane1.setBorder(null);
      jSplitPane1.setDividerSize(3);
      // Sizes and divider positions come from resource bundle keys, so layout can change without
      // code changes.
      jSplitPane1.setLastDividerLocation(resBundle.getInteger("AleEditDialogVerticalSplitLocation"));
      // A resize weight of 0.4 gives the top part, with the name fields and match and criteria
      // panes, 40 percent of any extra height and the rules pane the other 60 percent.
      jSplitPane1.setResizeWeight(0.4);
      jPanel1.setLayout(gridBagLayout1);
      fileNameLabel.setText(resBundle.getString("AleEditDialogFileName") );
      descriptionLabel.setText(resBundle.getString("AleEditDialogDescription") );
      matchesPanel.setLayout(gridBagLayout2);
      matchesLabel.setText(resBundle.getString("AleEditDialogMatches") );
      resBundle.setSize(addMatchButton, "AleEditDialogAddMatch");
      resBundle.setupButton(addMatchButton, "AleEditDialogAddMatch");
      addMatchButton.addActionListener(new AleEditDialog_addMatchButton_actionAdapter(this));
      matchesButtonPanel.setLayout(flowLayout1);
      resBundle.setSize(deleteMatchButton, "AleEditDialogDeleteMatch");
      resBundle.setupButton(deleteMatchButton, "AleEditDialogDeleteMatch");
      deleteMatchButton.addActionListener(new AleEditDialog_deleteMatchButton_actionAdapter(this));
      // Delete pressed while the match list or a child of it has focus runs the same handler as
      // the delete match button, with a null event; the handler does not read the event.
      matchList.registerKeyboardAction(
         new AleEditDialog_matchList_keyAdapter(this),
         KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ),
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
      resBundle.setSize(moveMatchUpButton, "AleEditDialogMoveMatchUp");
      resBundle.setupButton(moveMatchUpButton, "AleEditDialogMoveMatchUp");
      moveMatchUpButton.addActionListener(new AleEditDialog_moveMatchUpButton_actionAdapter(this));
      resBundle.setSize(moveMatchDownButton, "AleEditDialogMoveMatchDown");
      resBundle.setupButton(moveMatchDownButton, "AleEditDialogMoveMatchDown");
      moveMatchDownButton.addActionListener(new AleEditDialog_moveMatchDownButton_actionAdapter(this));
      criteriaPanel.setLayout(gridBagLayout3);
      criteriaLabel.setText( resBundle.getString("AleEditDialogCriteria") );
      resBundle.setSize(deleteCriterionButton, "AleEditDialogDeleteCriteria");
      resBundle.setupButton(deleteCriterionButton, "AleEditDialogDeleteCriteria");
      deleteCriterionButton.addActionListener(new AleEditDialog_deleteCriterionButton_actionAdapter(this));
      // Delete in the criteria table goes to deleteCriterionButton_actionPerformed, which works
      // from the selected row whether or not the delete button is enabled.
      criteriaTable.registerKeyboardAction(
         new AleEditDialog_criteriaTable_keyAdapter(this),
         KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ),
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
      resBundle.setSize(editCriterionButton, "AleEditDialogEditCriteria");
      resBundle.setupButton(editCriterionButton, "AleEditDialogEditCriteria");
      editCriterionButton.addActionListener(new AleEditDialog_editCriterionButton_actionAdapter(this));
      matchScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
      criteriaScrollPane.getViewport().setBackground(Color.white);
      criteriaScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
      criteriaTable.setToolTipText("");
      rulesPanel.setLayout(gridBagLayout4);
      rulesLabel.setText( resBundle.getString("AleEditDialogRules") );
      resBundle.setupButton(addRuleButton, "AleEditDialogAddRule");
      addRuleButton.addActionListener(new AleEditDialog_addRuleButton_actionAdapter(this));
      rulesScrollPane.getViewport().setBackground(Color.white);
      rulesScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
      rulesScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      rulesTable.setMinimumSize(new Dimension(0, 40));
      rulesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      rulesTable.getTableHeader().setReorderingAllowed(false);
      criteriaButtonPanel.setLayout(flowLayout2);
      resBundle.setupButton(editRuleButton, "AleEditDialogEditRule");
      editRuleButton.addActionListener(new AleEditDialog_editRuleButton_actionAdapter(this));
      resBundle.setupButton(deleteRuleButton, "AleEditDialogDeleteRule");
      deleteRuleButton.addActionListener(new AleEditDialog_deleteRuleButton_actionAdapter(this));
      // Delete in the rules table removes the selected rule from every match, as the delete rule
      // button does.
      rulesTable.registerKeyboardAction(
         new AleEditDialog_rulesTable_keyAdapter(this),
         KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ),
         JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
      resBundle.setupButton(moveRuleUpButton, "AleEditDialogMoveUpRule");
      moveRuleUpButton.addActionListener(new AleEditDialog_moveRuleUpButton_actionAdapter(this));
      resBundle.setupButton(moveRuleDownButton, "AleEditDialogMoveDownRule");
      moveRuleDownButton.addActionListener(new AleEditDialog_moveRuleDownButton_actionAdapter(this));
      jSplitPane2.setBorder(null);
      jSplitPane2.setDividerSize(3);
      this.setModal(true);
      if( bEdit == true )
      {
         this.setTitle( resBundle.getString("AleEditDialogTitleEdit"));
      }
      else
      {
         this.setTitle( resBundle.getString("AleEditDialogTitleAdd"));
      }
      resBundle.setSize(cancelButton, "AleEditDialogOch");
      resBundle.setupButton(cancelButton, "CancelButton");
      cancelButton.addActionListener(new AleEditDialog_cancelButton_actionAdapter(this));
      resBundle.setSize(okButton, "AleEditDialogOch");
      resBundle.setupButton(okButton, "OkButton");
      okButton.addActionListener(new AleEditDialog_okButton_actionAdapter(this));
      resBundle.setSize(helpButton, "AleEditDialogOch");
      resBundle.setupButton(helpButton, "HelpButton");
      helpButton.addActionListener(new AleEditDialogHelpListener(this));
      // Enter in any field triggers OK, which runs the full validation first.
      getRootPane().setDefaultButton(okButton);
      // Escape anywhere in the window takes the Cancel path, so the caller's Ale stays untouched.
      getRootPane().registerKeyboardAction(
         new AleEditDialog_keyAdapter(this),
         KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
         JComponent.WHEN_IN_FOCUSED_WINDOW );
      resBundle.setSize(matchesPanel, "AleEditDialogMatchesPanel");
      resBundle.setSize(rulesPanel, "AleEditDialogRulesPanel");
      resBundle.setSize(addCriterionButton, "AleEditDialogAddCriteria");
      resBundle.setupButton(addCriterionButton, "AleEditDialogAddCriteria");
      addCriterionButton.addActionListener(new AleEditDialog_addCriterionButton_actionAdapter(this));
      resBundle.setupButton(editMatchButton, "AleEditDialogEditMatch");
      editMatchButton.addActionListener(new AleEditDialog_editMatchButton_actionAdapter(this));
      this.getContentPane().add(jSplitPane1, BorderLayout.CENTER);
      jSplitPane1.add(jPanel1, JSplitPane.TOP);
      jPanel1.add(fileNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(13, 10, 8, 0), 0, 0));
      jPanel1.add(fileNameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 0), 0, 0));
      jPanel1.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 10, 28, 0), 0, 0));
      jPanel1.add(descriptionField, new GridBagConstraints(1, 1, 1, 2, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 28, 0), 0, 0));
      // The inner split pane spans five grid columns and takes all extra width and height of the
      // top panel, because its weights are 1.0 in both directions.
      jPanel1.add(jSplitPane2, new GridBagConstraints(0, 3, 5, 3, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      jSplitPane2.add(matchesPanel, JSplitPane.LEFT);
      matchesPanel.add(matchesLabel, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 11, 0, 0), 0, 0));
      matchesPanel.add(matchScrollPane, new GridBagConstraints(0, 1, 4, 2, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 8), 0, 0));
      matchesPanel.add(matchesButtonPanel, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 36));
      matchesButtonPanel.add(addMatchButton, null);
      matchesButtonPanel.add(editMatchButton, null);
      matchesButtonPanel.add(deleteMatchButton, null);
      matchesButtonPanel.add(moveMatchUpButton, null);
      matchesButtonPanel.add(moveMatchDownButton, null);
      jSplitPane2.add(criteriaPanel, JSplitPane.RIGHT);
      criteriaPanel.add(criteriaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 0), 0, 0));
      criteriaPanel.add(criteriaScrollPane, new GridBagConstraints(0, 1, 4, 3, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 8, 2, 10), 0, 0));
      criteriaPanel.add(criteriaButtonPanel, new GridBagConstraints(0, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 10), 0, 36));
      criteriaButtonPanel.add(addCriterionButton, null);
      criteriaButtonPanel.add(editCriterionButton, null);
      criteriaButtonPanel.add(deleteCriterionButton, null);
      jPanel1.add(okButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 10, -1000, 10), 0, 0));
      jPanel1.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(4, 0, 0, 10), 0, 0));
      jPanel1.add(helpButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 10), 0, 0));
      jSplitPane1.add(rulesPanel, JSplitPane.BOTTOM);
      rulesPanel.add(rulesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 11, 0, 0), 0, 0));
      rulesPanel.add(rulesButtonPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 5, 0), 0, 0));
      rulesButtonPanel.add(addRuleButton, null);
      rulesButtonPanel.add(editRuleButton, null);
      rulesButtonPanel.add(deleteRuleButton, null);
      rulesButtonPanel.add(moveRuleUpButton, null);
      rulesButtonPanel.add(moveRuleDownButton, null);
      rulesPanel.add(rulesScrollPane, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 10, 7, 6), 0, 0));
      jSplitPane1.setDividerLocation(resBundle.getInteger("AleEditDialogSplitPane1DivLocation"));
      jSplitPane2.setDividerLocation(resBundle.getInteger("AleEditDialogSplitPane2DivLocation"));

      // Two columns: the criterion kind label and the joined list of that kind's values. Both are
      // read-only; values are changed only through the per-kind dialogs opened by the edit and add
      // buttons.
      String[] criteriaColumnNames =
      {
         resBundle.getString("AleEditDialogCriteriaCol0Name"),
         resBundle.getString("AleEditDialogCriteriaCol1Name")
      };

      criteriaTableModel.setDataVector( criteriaDataTable, criteriaColumnNames );
      criteriaTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      // Integer arithmetic raises the default row height by a quarter; for example a height of 16
      // becomes 16 * 5 / 4 = 20.
      criteriaTable.setRowHeight( criteriaTable.getRowHeight() * 5 / 4 );
      criteriaTable.setShowVerticalLines(false);
      criteriaTable.getTableHeader().setReorderingAllowed(false);
      criteriaTableModel.setColReadOnly( 0 );
      criteriaTableModel.setColReadOnly( 1 );

      for( int colNum = 0; colNum < criteriaColumnNames.length; colNum++ )
      {
         TableColumn column = criteriaTable.getColumnModel().getColumn( colNum );
         // Width keys are built from the column index, giving AleEditDialogCriteriaCol0 and
         // AleEditDialogCriteriaCol1.
         String resName = "AleEditDialogCriteriaCol".concat( String.valueOf( colNum ) );
         resBundle.setupTableColumnWidth( column, resName );
      }

      ListSelectionModel rowSM = criteriaTable.getSelectionModel();
      rowSM.addListSelectionListener( new AleEditDialogCriteriaSelectionListener( this ) );

      criteriaTable.addMouseListener( new AleEditDialogCriteriaMouseListener( this ) );

      // Three columns: a Boolean for whether the selected match uses the rule, the rule type label
      // chosen through a combo box, and the formatted rule text, which is read-only and rendered
      // on several lines.
      String[] rulesColumnNames =
      {
         resBundle.getString("AleEditDialogRulesCol0Name"),
         resBundle.getString("AleEditDialogRulesCol1Name"),
         resBundle.getString("AleEditDialogRulesCol2Name")
      };

      rulesTableModel.setDataVector( rulesDataTable, rulesColumnNames );
      rulesTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      rulesTable.setShowVerticalLines(false);
      rulesTable.getColumnModel().getColumn(2).setCellRenderer( new MultiLineTableCellRenderer() );
      rulesTableModel.setColReadOnly( 2 );
      // The combo items are the same two strings refreshTable writes into column 1 and
      // rulesTableModel_tableChanged compares against, so a choice in the editor maps straight
      // back to admin or user.
      JComboBox ruleTypeCombo = new JComboBox();
      ruleTypeCombo.addItem( resBundle.getString("AleEditDialogRulesAdmin") );
      ruleTypeCombo.addItem( resBundle.getString("AleEditDialogRulesUser") );
      TableColumn ruleTypeColumn = rulesTable.getColumnModel().getColumn( 1 );
      ruleTypeColumn.setCellEditor( new DefaultCellEditor( ruleTypeCombo ) );

      for( int colNum = 0; colNum < rulesColumnNames.length; colNum++ )
      {
         TableColumn column = rulesTable.getColumnModel().getColumn( colNum );
         String resName = "AleEditDialogRulesCol".concat( String.valueOf( colNum ) );
         resBundle.setupTableColumnWidth( column, resName );
      }

      rowSM = rulesTable.getSelectionModel();
      rowSM.addListSelectionListener( new AleEditDialogRulesSelectionListener( this ) );

      rulesTable.addMouseListener( new AleEditDialogRulesMouseListener( this ) );

      matchList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      rowSM = matchList.getSelectionModel();
      rowSM.addListSelectionListener( new AleEditDialogMatchSelectionListener( this ) );

      matchList.addMouseListener( new AleEditDialogMatchMouseListener( this ) );

      // Edits of the in-use check and the type combo reach the entries only through this listener.
      rulesTableModel.addTableModelListener( new AleEditDialogRulesTableModelListener( this ) );

      this.setSize( resBundle.getInteger("AleEditDialogWidth"), resBundle.getInteger("AleEditDialogHeight") );

      this.setLocationRelativeTo(getOwner());

      /*
       * We need to make sure that each rule appearing in the list of matches has
       * only one instance for each rule so that when a rule is used in more than
       * one match, removed or changed in one match, it will change in all matches.
       */

      AleMatch       match;
      AleRule        aleRule;
      RuleList       ruleList;
      // Maps each rule of the caller's Ale to its single clone for the working copy.
      Hashtable ruleCloneHash = new Hashtable();

      // Pass one maps every distinct rule in savedAle's matches, admin, user and neither lists
      // alike, to a single clone. A rule shared by several matches is cloned once, so after pass
      // two those matches again share one object, and an edit made through any of them shows in
      // all.
      for( int i = 0; i < savedAle.numMatches(); i++ )
      {
         match = savedAle.getMatch( i );

         // rule type 1 = admin, 2 = user, 3 = neither
         for( int ruleType = AleMatch.RULETYPE_ADMIN; ruleType <= AleMatch.RULETYPE_NEITHER; ruleType++ )
         {
            ruleList = match.getRules( ruleType );
            Enumeration e = ruleList.elements();

            while( e.hasMoreElements() )
            {
               aleRule = (AleRule) e.nextElement();
               if( ruleCloneHash.get( aleRule ) == null )
               {
                  // A rule met again in another match or list is not cloned a second time, which
                  // is what keeps shared rules shared.
                  ruleCloneHash.put( aleRule, aleRule.clone() );
               }
            }
         }
      }

      AleRule        clonedRule;
      // Pass two fills each working match's own rule lists, in the saved match's order, with the
      // clone from ruleCloneHash of each rule of the saved match at the same index. Because
      // ale.getMatch(i) is paired with savedAle.getMatch(i), both must list the same matches in
      // the same order.
      for( int i = 0; i < ale.numMatches(); i++ )
      {
         match = ale.getMatch( i );

         for( int ruleType = AleMatch.RULETYPE_ADMIN; ruleType <= AleMatch.RULETYPE_NEITHER; ruleType++ )
         {
            ruleList = match.getRules( ruleType );

            for( int j = 0; j < ruleList.size(); j++ )
            {
               aleRule = (AleRule)savedAle.getMatch( i ).getRules( ruleType ).elementAt( j );
               clonedRule = (AleRule) ruleCloneHash.get( aleRule );
               // Replaces the element in place, so the clone's list keeps the saved order and its
               // length.
               ruleList.setElementAt( clonedRule, j );
            }
         }
      }


      fileNameField.setText( ale.getFileName() );
      descriptionField.setText( ale.getDescription() );
      descriptionField.setCaretPosition( 0 );

      // Distinct admin and user rules in the order first met across the matches; indexOf compares
      // with equals. Every match later gets an entry for each of these rules.
      Vector<AleRule> ruleVector = new Vector<AleRule>();
      Object[] rowData = new Object[3];

      inRefreshTable = true;

      for( int i = 0; i < ale.numMatches(); i++ )
      {
         match = ale.getMatch( i );

         // Rules in the neither list are not collected or shown here. OK clears and refills only
         // the admin and user lists, so the neither lists keep what the relinking passes put
         // there.
         for( int ruleType = AleMatch.RULETYPE_ADMIN; ruleType <= AleMatch.RULETYPE_USER; ruleType++ )
         {
            ruleList = match.getRules( ruleType );
            Enumeration e = ruleList.elements();

            while( e.hasMoreElements() )
            {
               aleRule = (AleRule) e.nextElement();
               if( ruleVector.indexOf( aleRule ) < 0 )
               {
                  ruleVector.add( aleRule );
               }
            }
         }
      }

      // Trace with match A using r1 as admin and r2 as user, and match B using r3 as admin and r2
      // as user: ruleVector is r1, r2, r3. A's entries become r1 admin in use, r2 user in use, r3
      // user not in use; B's become r3 admin in use, r2 user in use, r1 user not in use.
      for( int i = 0; i < ale.numMatches(); i++ )
      {
         match = ale.getMatch( i );
         MatchListObj matchListObj = new MatchListObj( match );
         matchListModel.addElement( matchListObj );

         for( int ruleType = AleMatch.RULETYPE_ADMIN; ruleType <= AleMatch.RULETYPE_USER; ruleType++ )
         {
            ruleList = match.getRules( ruleType );
            Enumeration e = ruleList.elements();

            while( e.hasMoreElements() )
            {
               aleRule = (AleRule) e.nextElement();
               MatchRuleListObj matchRuleListObj = new MatchRuleListObj( aleRule, ruleType, true );
               matchListObj.rules.add( matchRuleListObj );
            }
         }

         Enumeration e2 = ruleVector.elements();

         while( e2.hasMoreElements() )
         {
            aleRule = (AleRule) e2.nextElement();

            if( matchListObj.findMatchRuleListObj( aleRule ) == null )
            {
               // A rule the match does not use gets an entry typed as user and unchecked, so every
               // match shows every known rule.
               MatchRuleListObj matchRuleListObj = new MatchRuleListObj( aleRule, AleMatch.RULETYPE_USER, false );
               matchListObj.rules.add( matchRuleListObj );
            }
         }
      }

      inRefreshTable = false;

      // Selecting the first match fires the list selection listener, which fills the criteria and
      // rules tables; with no matches both tables stay empty.
      if( matchListModel.getSize() > 0 )
      {
         matchList.setSelectedIndex( 0 );
      }

      updateControls();

      // Blocks here because the dialog is modal; the OK and Cancel handlers hide it, which lets
      // the constructor return.
      this.setVisible(true);
   }

   void criteriaTable_listSelectionValueChanged( ListSelectionEvent e )
   {
      updateControls();
   }

   /**
    * A double click opens the edit dialog for the selected row, which the first click of the
    * double click has already selected.
    */
   final void criteriaTable_mousePressed( MouseEvent event )
   {
      if( event.getClickCount() > 1 )
      {
         Point p = event.getPoint();
         int col = criteriaTable.columnAtPoint( p );
         int row = criteriaTable.rowAtPoint( p );

         editCriterionButton_actionPerformed( null );
      }
   }

   /**
    * Enables buttons from the current selections. The move handlers index without bounds checks,
    * so these conditions are their preconditions: move up needs row > 0, move down needs a
    * following row, and moving a rule also needs a selected match, whose entries it reorders. With
    * 3 matches, index 2 disables move down because 2 + 1 < 3 fails.
    */
   void updateControls()
   {
      boolean bCriteriaSelected = false;

      // The any-version row is a placeholder standing for no criteria, so it can be neither edited
      // nor deleted and keeps both buttons disabled.
      int row = criteriaTable.getSelectedRow();
      if( row >= 0 )
      {
         String strCriteria = (String)criteriaTable.getValueAt( row, 0 );

         if( strCriteria.equalsIgnoreCase( resBundle.getString("AleEditDialogAnyVersion") ) == false )
         {
            bCriteriaSelected = true;
         }
      }

      deleteCriterionButton.setEnabled( bCriteriaSelected );
      editCriterionButton.setEnabled( bCriteriaSelected );

      // Adding criteria or rules needs a selected match, because both write into that match.
      row = matchList.getSelectedIndex();
      addCriterionButton.setEnabled( row >= 0 );
      addRuleButton.setEnabled( row >= 0 );

      deleteMatchButton.setEnabled( row >= 0 );
      editMatchButton.setEnabled( row >= 0 );
      moveMatchUpButton.setEnabled( row > 0 );
      moveMatchDownButton.setEnabled( row >= 0 && row + 1 < matchListModel.getSize() );

      boolean bMatchSelected = row >= 0;
      row = rulesTable.getSelectedRow();

      editRuleButton.setEnabled( row >= 0 );
      deleteRuleButton.setEnabled( row >= 0 );
      moveRuleUpButton.setEnabled( bMatchSelected && row > 0 );
      moveRuleDownButton.setEnabled( bMatchSelected && row >= 0 && row < rulesTable.getRowCount() - 1);
   }

   /**
    * Rebuilds the criteria table from the newly selected match, one row per criterion kind that
    * has values, then the rules table from the match's entries, and finally refreshes the buttons.
    */
   void matchList_listSelectionValueChanged( ListSelectionEvent e )
   {
      // Ensure table cell editing is canceled before match is changed.
      if( rulesTable.getCellEditor() != null )
      {
         rulesTable.getCellEditor().cancelCellEditing();
      }

      // The rows are cleared before the null check, so with no selected match the criteria table
      // is left empty while the rules table keeps its rows.
      criteriaTableModel.setRowCount( 0 );

      MatchListObj matchListObj = matchList.getSelectedValue();
      if( matchListObj == null )
      {
         updateControls();
         return;
      }

      Object[] rowData = new Object[2];
      AleMatch.Criteria criteria = matchListObj.match.getCriteria();
      Iterator           itor;

      itor = criteria.getFileVersionsIterator();
      String strFileVersion = "";
      // The same separator joins the values of every kind shown here.
      String strListSeparator = resBundle.getQuotedString("AleEditDialogListSeparator");
      if( itor.hasNext() == true )
      {
         // The separator is appended only when another item follows, and the row is added after
         // the last one; with items a, b and c and separator s the cell reads a s b s c.
         for(;;)
         {
            AleMatch.FileVersionBase fileVersion = (AleMatch.FileVersionBase) itor.next();
            strFileVersion = strFileVersion.concat( fileVersion.toString() );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogFileVersion");
               rowData[1] = strFileVersion;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strFileVersion = strFileVersion.concat( strListSeparator );
         }
      }

      itor = criteria.getVersionDatasIterator();
      String strVersionData = "";
      if( itor.hasNext() == true)
      {
         String strValueSeparator = resBundle.getQuotedString("AleEditDialogVersionDataNameValueSeparator");
         for(;;)
         {
            AleMatch.VersionData versionData = (AleMatch.VersionData) itor.next();
            // Each version data item shows as resource name, name-value separator, then value, and
            // items are joined with the list separator.
            strVersionData = strVersionData.concat( String.valueOf( new StringBuffer().append( versionData.getResourceName() ).append( strValueSeparator ).append( versionData.getValue() ) ) );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogVersionData");
               rowData[1] = strVersionData;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strVersionData = strVersionData.concat( strListSeparator );
         }
      }

      // digest type 5 = required, 6 = optional
      itor = criteria.getDigestIterator( AleMatch.DIGESTTYPE_REQUIRED );
      String strDigests = "";
      if( itor.hasNext() == true )
      {
         for(;;)
         {
            strDigests = strDigests.concat( (String) itor.next() );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogRequiredDigest");
               rowData[1] = strDigests;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strDigests = strDigests.concat( strListSeparator );
         }
      }

      itor = criteria.getDigestIterator( AleMatch.DIGESTTYPE_OPTIONAL );
      strDigests = "";
      if( itor.hasNext() == true )
      {
         for(;;)
         {
            strDigests = strDigests.concat( (String) itor.next() );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogOptionalDigest");
               rowData[1] = strDigests;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strDigests = strDigests.concat( strListSeparator );
         }
      }

      itor = criteria.getFileDatesIterator();
      String strFileDates = "";
      if( itor.hasNext() == true )
      {
         for(;;)
         {
            AleMatch.FileDateBase fileDate = (AleMatch.FileDateBase) itor.next();

            strFileDates = strFileDates.concat( fileDate.toString() );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogFileDate");
               rowData[1] = strFileDates;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strFileDates = strFileDates.concat( strListSeparator );
         }
      }

      itor = criteria.getFileSizesIterator();
      String strFileSizes = "";
      if( itor.hasNext() == true )
      {
         for(;;)
         {
            AleMatch.FileSizeBase fileSize = (AleMatch.FileSizeBase) itor.next();

            strFileSizes = strFileSizes.concat( fileSize.toString() );

            if( itor.hasNext() == false )
            {
               rowData[0] = resBundle.getString("AleEditDialogFileSize");
               rowData[1] = strFileSizes;
               criteriaTableModel.addRow( rowData );
               break;
            }
            strFileSizes = strFileSizes.concat( strListSeparator );
         }
      }

      // With no criteria at all one placeholder row is shown, which updateControls recognises by
      // its label.
      if( criteriaTableModel.getRowCount() == 0 )
      {
         rowData[0] = resBundle.getString("AleEditDialogAnyVersion");
         rowData[1] = resBundle.getString("AleEditDialogAnyVersionValue");
         criteriaTableModel.addRow( rowData );
      }

      refreshTable( matchListObj );
      updateControls();
   }

   /**
    * A double click on a selected match opens the rename dialog; without a selection nothing
    * happens.
    */
   final void matchList_mousePressed( MouseEvent event )
   {
      if( event.getClickCount() > 1 && matchList.getSelectedIndex() >= 0 )
      {
         editMatchButton_actionPerformed( null );
      }
   }

   /**
    * Clears and refills the rules table from one match's entries in order, storing each entry as
    * the row's extended data, so row index and entry index agree for the moved rule handlers.
    */
   void refreshTable( MatchListObj matchListObj )
   {
      inRefreshTable = true;

      rulesTableModel.setRowCount( 0 );

      MatchRuleListObj mrl;
      Object[] rowData = new Object[3];

      Enumeration e = matchListObj.rules.elements();
      while( e.hasMoreElements() )
      {
         mrl = (MatchRuleListObj) e.nextElement();
         // The Boolean in column 0 mirrors the entry's inUse flag; it is written back only through
         // rulesTableModel_tableChanged.
         rowData[0] = new Boolean( mrl.inUse );
         // Any type other than admin is shown as user.
         if( mrl.type == AleMatch.RULETYPE_ADMIN )
         {
            rowData[1] = resBundle.getString("AleEditDialogRulesAdmin");
         }
         else
         {
            rowData[1] = resBundle.getString("AleEditDialogRulesUser");
         }
         // Column 2 shows the shared rule's text, so editing a rule changes this text in every
         // match's view.
         rowData[2] = RulesPanel.formatRule( mrl.rule );

         rulesTableModel.addRow( rowData );
         rulesTableModel.setExtendedRowData( rulesTableModel.getRowCount() - 1, mrl );
      }

      inRefreshTable = false;
   }

   void rulesTable_listSelectionValueChanged( ListSelectionEvent e )
   {
      updateControls();
   }

   /**
    * Only a double click on the rule text column opens the rule editor; clicks on the check and
    * type columns are left to the table.
    */
   final void rulesTable_mousePressed( MouseEvent event )
   {
      if( event.getClickCount() > 1 )
      {
         Point p = event.getPoint();
         int col = rulesTable.columnAtPoint( p );
         int row = rulesTable.rowAtPoint( p );

         if( col == 2 )
         {
            editRuleButton_actionPerformed( null );
         }
      }
   }

   /**
    * Copies a user edit of one rules table row back into its entry. It reads both the check and
    * the type columns from the row, so the same code serves either edit; INSERT and DELETE events
    * fall through to the default case.
    */
   public void rulesTableModel_tableChanged( TableModelEvent e )
   {
      if( inRefreshTable == true )
      {
         return;
      }

      int eventType = e.getType();

      switch( eventType )
      {
         case TableModelEvent.UPDATE:
         {
            // Only the first changed row is handled, which covers single-cell edits. The column 2
            // update from editRuleButton_actionPerformed also arrives here, and it rewrites the
            // same check and type values.
            int               row = e.getFirstRow();
            Boolean bTmpRuleInUse = (Boolean)rulesTable.getValueAt( row, 0 );
            MatchRuleListObj  mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
            String            strType;
            int               newType = AleMatch.RULETYPE_USER;
            boolean           bChangeAllMatches = false;

            MatchListObj matchListObj = matchList.getSelectedValue();

            // Checking a rule while no match is selected is refused and the box is reset. The
            // reset fires another UPDATE event carrying false, which passes this check.
            if( bTmpRuleInUse.booleanValue() == true && matchListObj == null )
            {
               JOptionPane.showMessageDialog( this,
                     resBundle.getString("AleEditDialogValidateRuleNoMatch"),
                     resBundle.getString("AleEditDialogValidateTitle"),
                     JOptionPane.ERROR_MESSAGE );

               rulesTableModel.setValueAt( new Boolean( false ), row, 0 );
               return;
            }

            mrl.inUse = bTmpRuleInUse.booleanValue();

            strType = (String)rulesTable.getValueAt( row, 1 );
            // Anything other than the admin label counts as a user rule.
            if( strType.equalsIgnoreCase( resBundle.getString("AleEditDialogRulesAdmin") ) == true )
            {
               newType = AleMatch.RULETYPE_ADMIN;
            }

            // The question is asked only when the type really changed and there is more than one
            // match. For example, with three matches, changing rule r to admin in the selected one
            // and answering Yes sets r's entry to admin in all three, whether or not they use r.
            if( newType != mrl.type && matchListModel.size() > 1 )
            {
               MessageFormat msgFmt = new MessageFormat( resBundle.getString("AleEditDialogApplyRuleTypeChangeToAllMatches") );
               Object[] msgArgs = { strType };

               int option = JOptionPane.showConfirmDialog(
                  this,
                  msgFmt.format( msgArgs ),
                  resBundle.getString("AleEditDialogApplyRuleTypeChangeToAllMatchesTitle"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE );

               bChangeAllMatches =  (option == JOptionPane.YES_OPTION);
            }

            // The selected match's entry takes the new type even when the user answers No.
            mrl.type = newType;

            if( bChangeAllMatches == true )
            {
               MatchListObj      curMlo;
               MatchRuleListObj  foundMrl;
               for( int matchIdx = 0; matchIdx < matchListModel.size(); matchIdx++ )
               {
                  curMlo = matchListModel.getElementAt( matchIdx );
                  foundMrl = curMlo.findMatchRuleListObj( mrl.rule );
                  if( foundMrl != null )
                  {
                     foundMrl.type = newType;
                  }
               }
            }
         } break;

         default: break;
      }
   }

   /**
    * True only after OK passed validation and copied the edits into the caller's Ale.
    */
   public boolean getResult()
   {
      return bResult;
   }

   /**
    * Returns the working copy, whose state OK has also copied into the caller's object.
    */
   public Ale getAle()
   {
      return ale;
   }

   /**
    * Validates, writes the name and description, then rebuilds the working Ale's match list in
    * list order. This is how added, deleted, renamed and reordered matches reach the Ale, before
    * the whole state is copied to the caller's object.
    */
   void okButton_actionPerformed(ActionEvent e)
   {
      if( validInput() == false )
      {
         return;
      }

      try
      {
         // validInput has just checked this same trimmed text with getNormalizedFileName, so this
         // path treats MultiFileNameException as impossible and ends in an InternalError.
         ale.setFileName( fileNameField.getText().trim() );
      }
      catch( Ale.MultiFileNameException except )
      {
         except.printStackTrace();
         throw new InternalError( "Ale.MultiFileNameException occured. It never should occur here." );
      }
      ale.setDescription( descriptionField.getText().trim() );
      // Clearing and re-adding in list order applies the user's order of matches and drops deleted
      // ones.
      ale.clearMatches();

      MatchListObj      matchListObj;
      MatchRuleListObj  mrl;
      RuleList          adminRuleList;
      RuleList          userRuleList;

      Enumeration e1, e2;
      e1 = matchListModel.elements();
      while( e1.hasMoreElements() )
      {
         matchListObj = (MatchListObj)e1.nextElement();
         ale.addMatch( matchListObj.match );

         // The lists are emptied and refilled from the in-use entries in entry order. Admin-typed
         // entries go to the admin list and every other type goes to the user list.
         adminRuleList = matchListObj.match.getRules( AleMatch.RULETYPE_ADMIN );
         userRuleList = matchListObj.match.getRules( AleMatch.RULETYPE_USER );
         adminRuleList.removeAllElements();
         userRuleList.removeAllElements();

         e2 = matchListObj.rules.elements();
         while( e2.hasMoreElements() )
         {
            mrl = (MatchRuleListObj) e2.nextElement();
            if( mrl.inUse == true )
            {
               if( mrl.type == AleMatch.RULETYPE_ADMIN )
               {
                  adminRuleList.add( mrl.rule );
               }
               else
               {
                  userRuleList.add( mrl.rule );
               }
            }
          }
      }

      // The caller's object receives the edited state only here, after validation, so a cancelled
      // dialog leaves it untouched.
      savedAle.shallowCopy( ale );

      bResult = true;
      // Hiding ends the modal show started in jbInit, so the constructor returns.
      this.hide();
   }

   void cancelButton_actionPerformed(ActionEvent e)
   {
      this.hide();
   }

   /**
    * Compares names ignoring case, so app-0 and APP-0 count as the same match name. Returns false
    * for an empty list.
    */
   boolean findMatchListEntry( String strEntry )
   {
      MatchListObj   matchListObj;

      Enumeration e = matchListModel.elements();
      while( e.hasMoreElements() == true )
      {
         matchListObj = (MatchListObj)e.nextElement();

         if( strEntry.equalsIgnoreCase( matchListObj.toString() ) == true )
         {
            return( true );
         }
      }

      return( false );
   }

   /**
    * The first match needs a file name, because its name is built from the file's base name. Later
    * matches take the part of the first match's name before its first hyphen as base; then the
    * lowest free number from 0 up is appended.
    */
   void addMatchButton_actionPerformed(ActionEvent e)
   {
      if( matchListModel.getSize() == 0 && fileNameField.getText().trim().length() == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateAddMatchFileName"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         fileNameField.requestFocus();
         return;
      }

      int idx = -1;
      String strMatchBase;
      if( matchListModel.getSize() > 0 )
      {
         // Only the first match's name is cut at a hyphen, and only when the hyphen is not its
         // first character; a name from the file field is used whole.
         strMatchBase = matchListModel.getElementAt(0).toString();
         idx = strMatchBase.indexOf( "-" );
      }
      else
      {
         strMatchBase = Ale.getBaseFileName( fileNameField.getText().trim() );
      }

      int cnt = -1;
      if( idx > 0 )
      {
         strMatchBase = strMatchBase.substring( 0, idx );
      }

      String strMatch;
      // Trace with existing names app-0 and app-2 and base app: app-0 is taken, app-1 is free, so
      // the new match is named app-1.
      do
      {
         cnt++;
         strMatch = String.valueOf( new StringBuffer().append( strMatchBase ).append( "-" ).append( Integer.toString( cnt ) ) );
      } while( findMatchListEntry( strMatch ) == true );

      AleMatch aleMatch = new AleMatch();
      aleMatch.setDisplayName( strMatch );
      MatchListObj matchListObj = new MatchListObj( aleMatch );
      matchListModel.addElement( matchListObj );
      matchListObj.rules = new Vector<MatchRuleListObj>();

      MatchRuleListObj mrl, foundMrl;
      MatchListObj   curMlo;
      // The rules table still shows the previously selected match, so the new match gets one
      // in-use entry for each rule listed there. When no match was selected before, the table may
      // still hold rows kept from deleted matches.
      for( int ruleIdx = 0; ruleIdx < rulesTableModel.getRowCount(); ruleIdx++ )
      {
         mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( ruleIdx );
         int ruleType = AleMatch.RULETYPE_ADMIN;

         // The scan stops at the first match listing the rule as a user rule; for example, a rule
         // that is admin in match 0 and user in match 1 comes out as user, and a rule found in no
         // other match stays admin.
         for( int matchIdx = 0; ruleType == AleMatch.RULETYPE_ADMIN && matchIdx < matchListModel.size(); matchIdx++ )
         {
            curMlo = matchListModel.getElementAt( matchIdx );
            foundMrl = curMlo.findMatchRuleListObj( mrl.rule );
            if( foundMrl != null )
            {
               ruleType = foundMrl.type;
            }
         }
         matchListObj.rules.add
            ( new MatchRuleListObj( mrl.rule, ruleType, true ) );
      }

      // Selecting the new match refills both tables from its entries.
      matchList.setSelectedIndex( matchListModel.size() - 1 );
      matchList.ensureIndexIsVisible( matchListModel.size() - 1 );
      updateControls();
   }

   /**
    * Removes the selected match. When it was the last one, the criteria table is cleared and all
    * rule rows are unchecked but kept, so a later add match can copy them. Otherwise the same
    * index stays selected, or the last one if the end was removed.
    */
   void deleteMatchButton_actionPerformed(ActionEvent e)
   {
      MatchListObj   matchListObj = matchList.getSelectedValue();
      int idx = matchList.getSelectedIndex();

      if( idx < 0 )
      {
         return;
      }

      matchListModel.remove( idx );
      // With no matches left, the selection listener has already cleared the criteria table but
      // left the rule rows in place.
      if( matchListModel.size() == 0 )
      {
         criteriaTableModel.setRowCount( 0 );
         int numRules = rulesTableModel.getRowCount();
         Boolean disabled = new Boolean( false );
         for( int xx = 0; xx < numRules; xx++ )
         {
            // These updates pass through rulesTableModel_tableChanged and set the deleted match's
            // entries to unused; no match is selected now, so no error is shown.
            rulesTableModel.setValueAt( disabled, xx, 0 );
         }
      }
      else
      {
         // For example, deleting index 2 of three matches leaves two, so min(2, 1) selects index
         // 1.
         int newIdx = Math.min( idx, matchListModel.size() - 1 );
         matchList.setSelectedIndex( newIdx );
         matchList.ensureIndexIsVisible( newIdx );
      }
      updateControls();
   }

   /**
    * Swaps the selected match with the one above and moves the selection along with it.
    * updateControls enables this only for index 1 and up.
    */
   void moveMatchUpButton_actionPerformed(ActionEvent e)
   {
      int            idx = matchList.getSelectedIndex();
      MatchListObj   m1 = matchListModel.getElementAt( idx );
      MatchListObj   m2 = matchListModel.getElementAt( idx - 1 );

      matchListModel.set( idx, m2 );
      matchListModel.set( idx - 1, m1 );

      // Changing the selection fires the list selection listener, which refills both tables for
      // the moved match.
      matchList.setSelectedIndex( idx - 1 );
      matchList.ensureIndexIsVisible( idx - 1 );
   }

   /**
    * Swaps the selected match with the one below; updateControls enables this only when a
    * following match exists.
    */
   void moveMatchDownButton_actionPerformed(ActionEvent e)
   {
      int            idx = matchList.getSelectedIndex();
      MatchListObj   m1 = matchListModel.getElementAt( idx );
      MatchListObj   m2 = matchListModel.getElementAt( idx + 1 );

      matchListModel.set( idx, m2 );
      matchListModel.set( idx + 1, m1 );

      matchList.setSelectedIndex( idx + 1 );
      matchList.ensureIndexIsVisible( idx + 1 );
   }

   /**
    * The kind label in column 0 of the selected row picks the sub-dialog, which gets the match's
    * current values for that kind. On OK the kind is cleared in the match and refilled from the
    * dialog. If the dialog returns nothing, the row is removed, which drops that criterion.
    */
   void editCriterionButton_actionPerformed(ActionEvent e)
   {
      int            row = criteriaTable.getSelectedRow();
      MatchListObj   matchListObj = matchList.getSelectedValue();
      String         strType = (String)criteriaTableModel.getValueAt( row, 0 );
      String         strListSeparator = resBundle.getQuotedString("AleEditDialogListSeparator");

      // Labels are compared exactly, so they must equal the strings
      // matchList_listSelectionValueChanged and addCriterionButton_actionPerformed wrote into the
      // table.
      if( strType.equals( resBundle.getString("AleEditDialogFileVersion")) == true )
      {
         Vector<Object> v = new Vector<Object>();
         Iterator itor = matchListObj.match.getCriteria().getFileVersionsIterator();

         while( itor.hasNext() == true )
         {
            v.add( itor.next() );
         }

         AleFileVersionMatchDialog dlg = new AleFileVersionMatchDialog( (JFrame)this.getOwner(), v, true );
         // The sub-dialog's result is read right after it is constructed; on a false result both
         // the match and the row are left as they were.
         if( dlg.getResult() == true )
         {
            matchListObj.match.getCriteria().clearFileVersions();
            Enumeration   e2 = dlg.enumFileVersions();

            if( e2.hasMoreElements() == true )
            {
               String strFileVersion = "";
               for(;;)
               {
                  AleMatch.FileVersionBase fileVersion = (AleMatch.FileVersionBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileVersion( fileVersion );
                  strFileVersion = strFileVersion.concat( fileVersion.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     criteriaTableModel.setValueAt( strFileVersion, row, 1 );
                     break;
                  }
                  strFileVersion = strFileVersion.concat( strListSeparator );
               }
            }
            else
            {
               criteriaTableModel.removeRow( row );
            }
         }
      }

      else if( strType.equals( resBundle.getString("AleEditDialogVersionData")) == true )
      {
         Vector<Object> v = new Vector<Object>();
         Iterator itor = matchListObj.match.getCriteria().getVersionDatasIterator();

         while( itor.hasNext() == true )
         {
            v.add( itor.next() );
         }

         AleVersionDataMatchDialog dlg = new AleVersionDataMatchDialog( (JFrame)this.getOwner(), v, true );
         if( dlg.getResult() == true )
         {
            matchListObj.match.getCriteria().clearVersionDatas();
            Enumeration   e2 = dlg.enumVersionData();

            if( e2.hasMoreElements() == true )
            {
               String strVersionData = "";
               String strValueSeparator = resBundle.getQuotedString("AleEditDialogVersionDataNameValueSeparator");
               for(;;)
               {
                  AleMatch.VersionData versionData = (AleMatch.VersionData) e2.nextElement();
                  matchListObj.match.getCriteria().addVersionData( versionData );
                  strVersionData = strVersionData.concat( String.valueOf( new StringBuffer().append( versionData.getResourceName() ).append( strValueSeparator ).append( versionData.getValue() ) ) );

                  if( e2.hasMoreElements() == false )
                  {
                     criteriaTableModel.setValueAt( strVersionData, row, 1 );
                     break;
                  }
                  strVersionData = strVersionData.concat( strListSeparator );
               }
            }
            else
            {
               criteriaTableModel.removeRow( row );
            }
         }
      }

      else if( strType.equals( resBundle.getString("AleEditDialogRequiredDigest")) == true ||
               strType.equals( resBundle.getString("AleEditDialogOptionalDigest")) == true )
      {
         // Both digest kinds share this branch; the label decides which digest list is edited.
         int digestType;

         if( strType.equalsIgnoreCase( resBundle.getString("AleEditDialogRequiredDigest") ) == true )
         {
            digestType = AleMatch.DIGESTTYPE_REQUIRED;
         }
         else
         {
            digestType = AleMatch.DIGESTTYPE_OPTIONAL;
         }

         // Digests are tied to the file name, so an empty or invalid name stops here before the
         // digest dialog opens.
         String requiredFileName = fileNameField.getText().trim();
         if( requiredFileName.length() == 0 )
         {
            String msg;
            if( digestType == AleMatch.DIGESTTYPE_REQUIRED )
            {
               msg = resBundle.getString("AleEditDialogValidateEditReqDigestFileName");
            }
            else
            {
               msg = resBundle.getString("AleEditDialogValidateEditOptDigestFileName");
            }

            JOptionPane.showMessageDialog( this,
                  msg,
                  resBundle.getString("AleEditDialogValidateTitle"),
                  JOptionPane.ERROR_MESSAGE );

            fileNameField.requestFocus();
            return;
         }
         if( validFileName() == false )
         {
            return;
         }

         Vector v = new Vector<Object>();
         Iterator itor = matchListObj.match.getCriteria().getDigestIterator( digestType );
         while( itor.hasNext() == true )
         {
            v.add( itor.next() );
         }

         AleDigestMatchDialog dlg = null;
         try
         {
            // The digest dialog gets the match's current digests, the maximum digest count and the
            // file name to check against.
            dlg = new AleDigestMatchDialog(
               (JFrame)this.getOwner(),
               v,
               matchListObj.match.getCriteria().getMaxDigests(),
               requiredFileName,
               true );
         }
         catch( Ale.MultiFileNameException except )
         {
            except.printStackTrace();
            throw new InternalError( "Ale.MultiFileNameException occured. It never should occur here." );
         }

         if( dlg.getResult() == true )
         {
            Enumeration e2 = dlg.enumDigests();

            // The list is cleared before the new digests are added. The dialog was given
            // getMaxDigests, so the re-added digests are expected to fit, and both add exceptions
            // end in an InternalError.
            matchListObj.match.getCriteria().clearDigests( digestType );

            if( e2.hasMoreElements() == true )
            {
               String strDigests = "";
               for(;;)
               {
                  String strDigest = (String)e2.nextElement();
                  strDigests = strDigests.concat( strDigest );
                  try
                  {
                     matchListObj.match.getCriteria().addDigest( digestType, strDigest );
                  }
                  catch( AleMatch.IllegalDigestException except )
                  {
                     except.printStackTrace();
                     throw new InternalError( "AleMatch.IllegalDigestException should not occur here." );
                  }
                  catch( AleMatch.TooManyDigestsException except )
                  {
                     except.printStackTrace();
                     throw new InternalError( "AleMatch.TooManyDigestsException should not occur here." );
                  }

                  if( e2.hasMoreElements() == false)
                  {
                     criteriaTableModel.setValueAt( strDigests, row, 1 );
                     break;
                  }
                  strDigests = strDigests.concat( strListSeparator );
               }
            }
            else
            {
               criteriaTableModel.removeRow( row );
            }
         }
      }

      else if( strType.equals( resBundle.getString("AleEditDialogFileDate")) == true )
      {
         Vector<Object> v = new Vector<Object>();
         Iterator itor = matchListObj.match.getCriteria().getFileDatesIterator();

         while( itor.hasNext() == true )
         {
            v.add( itor.next() );
         }

         AleFileDateMatchDialog dlg = new AleFileDateMatchDialog( (JFrame)this.getOwner(), v, true );
         if( dlg.getResult() == true )
         {
            matchListObj.match.getCriteria().clearFileDates();
            Enumeration   e2 = dlg.enumDates();

            if( e2.hasMoreElements() == true )
            {
               String strFileDates = "";
               for(;;)
               {
                  AleMatch.FileDateBase fileDate = (AleMatch.FileDateBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileDate( fileDate );
                  strFileDates = strFileDates.concat( fileDate.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     criteriaTableModel.setValueAt( strFileDates, row, 1 );
                     break;
                  }
                  strFileDates = strFileDates.concat( strListSeparator );
               }
            }
            else
            {
               criteriaTableModel.removeRow( row );
            }
         }
      }

      else if( strType.equals( resBundle.getString("AleEditDialogFileSize")) == true )
      {
         Vector<Object> v = new Vector<Object>();
         Iterator itor = matchListObj.match.getCriteria().getFileSizesIterator();

         while( itor.hasNext() == true )
         {
            v.add( itor.next() );
         }

         AleFileSizeMatchDialog dlg = new AleFileSizeMatchDialog( (JFrame)this.getOwner(), v, true );
         if( dlg.getResult() == true )
         {
            matchListObj.match.getCriteria().clearFileSizes();
            Enumeration   e2 = dlg.enumSizes();

            if( e2.hasMoreElements() == true )
            {
               String strFileSizes = "";
               for(;;)
               {
                  AleMatch.FileSizeBase fileSize = (AleMatch.FileSizeBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileSize( fileSize );
                  strFileSizes = strFileSizes.concat( fileSize.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     criteriaTableModel.setValueAt( strFileSizes, row, 1 );
                     break;
                  }
                  strFileSizes = strFileSizes.concat( strListSeparator );
               }
            }
            else
            {
               criteriaTableModel.removeRow( row );
            }
         }
      }
   }

   /**
    * Clears the criterion kind named by the selected row in the match, removes the row and selects
    * the row now at that place. An emptied table gets the any-version placeholder back. The
    * placeholder row itself matches no kind, so only its table row is replaced.
    */
   void deleteCriterionButton_actionPerformed(ActionEvent e)
   {
      int row = criteriaTable.getSelectedRow();
      if( row < 0 )
      {
         return;
      }

      MatchListObj   matchListObj = matchList.getSelectedValue();
      String         strType = (String)criteriaTableModel.getValueAt( row, 0 );

      if( strType.equals( resBundle.getString("AleEditDialogFileVersion")) == true )
      {
         matchListObj.match.getCriteria().clearFileVersions();
      }
      else if( strType.equals( resBundle.getString("AleEditDialogVersionData")) == true )
      {
         matchListObj.match.getCriteria().clearVersionDatas();
      }
      else if( strType.equals( resBundle.getString("AleEditDialogRequiredDigest")) == true )
      {
         matchListObj.match.getCriteria().clearDigests( AleMatch.DIGESTTYPE_REQUIRED );
      }
      else if( strType.equals( resBundle.getString("AleEditDialogOptionalDigest")) == true )
      {
         matchListObj.match.getCriteria().clearDigests( AleMatch.DIGESTTYPE_OPTIONAL );
      }
      else if( strType.equals( resBundle.getString("AleEditDialogFileDate")) == true )
      {
         matchListObj.match.getCriteria().clearFileDates();
      }
      else if( strType.equals( resBundle.getString("AleEditDialogFileSize")) == true )
      {
         matchListObj.match.getCriteria().clearFileSizes();
      }

      criteriaTableModel.removeRow( row );
      // For example, deleting row 2 of three rows leaves two and selects row 1; deleting the only
      // row gives min(0, -1) = -1 before the placeholder is added back.
      row = Math.min( row, criteriaTableModel.getRowCount() - 1 );
      criteriaTable.getSelectionModel().setSelectionInterval( row, row );
      Rectangle rect = criteriaTable.getCellRect(row, 0, true);
      criteriaTable.scrollRectToVisible(rect);

      if( criteriaTableModel.getRowCount() == 0 )
      {
         Object[] rowData = new Object[2];
         rowData[0] = resBundle.getString("AleEditDialogAnyVersion");
         rowData[1] = resBundle.getString("AleEditDialogAnyVersionValue");
         criteriaTableModel.addRow( rowData );
      }
      updateControls();
   }

   /**
    * First asks which kind of criterion to add, then opens that kind's dialog with an empty list.
    * The returned values are added to the match and shown as one new row, and nothing is added
    * when the dialog returns no values.
    */
   void addCriterionButton_actionPerformed(ActionEvent e)
   {
      MatchListObj   matchListObj = matchList.getSelectedValue();
      AddMatchCriterionDialog dlg = new AddMatchCriterionDialog( (JFrame)this.getOwner(), matchListObj.match );
      if( dlg.getResult() == false )
      {
         return;
      }

      String strListSeparator = resBundle.getQuotedString("AleEditDialogListSeparator");

      if( dlg.fileDateSelected() == true )
      {
         Vector  v = new Vector<Object>();
         AleFileDateMatchDialog dlg2= new AleFileDateMatchDialog( (JFrame)this.getOwner(), v, false );
         if( dlg2.getResult() == true )
         {
            // File dates and file sizes are cleared before adding, while file versions and version
            // data below are added to what the match already holds.
            matchListObj.match.getCriteria().clearFileDates();

            Enumeration e2 = dlg2.enumDates();
            if( e2.hasMoreElements() == true )
            {
               String strFileDates = "";
               for(;;)
               {
                  AleMatch.FileDateBase fileDate = (AleMatch.FileDateBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileDate( fileDate );
                  strFileDates = strFileDates.concat( fileDate.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     break;
                  }
                  strFileDates = strFileDates.concat( strListSeparator );
               }

               Object[] rowData = new Object[2];
               rowData[0] = resBundle.getString("AleEditDialogFileDate");
               rowData[1] = strFileDates;

               criteriaTableModel.addRow( rowData );
            }
         }
      }

      else if( dlg.fileSizeSelected() == true )
      {
         Vector  v = new Vector<Object>();
         AleFileSizeMatchDialog dlg2 = new AleFileSizeMatchDialog( (JFrame)this.getOwner(), v, false );
         if( dlg2.getResult() == true )
         {
            matchListObj.match.getCriteria().clearFileSizes();

            Enumeration e2 = dlg2.enumSizes();
            if( e2.hasMoreElements() == true )
            {
               String strFileSizes = "";
               for(;;)
               {
                  AleMatch.FileSizeBase fileSize = (AleMatch.FileSizeBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileSize( fileSize );
                  strFileSizes = strFileSizes.concat( fileSize.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     break;
                  }
                  strFileSizes =  strFileSizes.concat( strListSeparator );
               }

               Object[] rowData = new Object[2];
               rowData[0] = resBundle.getString("AleEditDialogFileSize");
               rowData[1] = strFileSizes;

               criteriaTableModel.addRow( rowData );
            }
         }
      }

      else if( dlg.fileVersionSelected() == true )
      {
         Vector  v = new Vector<Object>();
         AleFileVersionMatchDialog dlg2 = new AleFileVersionMatchDialog( (JFrame)this.getOwner(), v, false );
         if( dlg2.getResult() == true )
         {
            Enumeration e2 = dlg2.enumFileVersions();
            if( e2.hasMoreElements() == true )
            {
               String strFileVersion = "";
               for(;;)
               {
                  AleMatch.FileVersionBase fileVersion = (AleMatch.FileVersionBase) e2.nextElement();
                  matchListObj.match.getCriteria().addFileVersion( fileVersion );
                  strFileVersion = strFileVersion.concat( fileVersion.toString() );

                  if( e2.hasMoreElements() == false )
                  {
                     break;
                  }
                  strFileVersion = strFileVersion.concat( strListSeparator );
               }

               Object[] rowData = new Object[2];
               rowData[0] = resBundle.getString("AleEditDialogFileVersion");
               rowData[1] = strFileVersion;

               criteriaTableModel.addRow( rowData );
            }
         }
      }

      else if( dlg.versionDataSelected() == true )
      {
         Vector           v = new Vector<Object>();
         AleVersionDataMatchDialog dlg2 = new AleVersionDataMatchDialog( (JFrame)this.getOwner(), v, false );
         if( dlg2.getResult() == true )
         {
            Enumeration e2 = dlg2.enumVersionData();
            if( e2.hasMoreElements() == true )
            {
               String strVersionData = "";
               String strValueSeparator = resBundle.getQuotedString("AleEditDialogVersionDataNameValueSeparator");
               for(;;)
               {
                  AleMatch.VersionData versionData = (AleMatch.VersionData) e2.nextElement();

                  strVersionData = strVersionData.concat( String.valueOf( new StringBuffer().append( versionData.getResourceName() ).append( strValueSeparator ).append( versionData.getValue() ) ) );
                  matchListObj.match.getCriteria().addVersionData( versionData );
                  if( e2.hasMoreElements() == false )
                  {
                     break;
                  }
                  strVersionData = strVersionData.concat( strListSeparator );
               }

               Object[] rowData = new Object[2];
               rowData[0] = resBundle.getString("AleEditDialogVersionData");
               rowData[1] = strVersionData;

               criteriaTableModel.addRow( rowData );
            }
         }
      }

      else if( dlg.optionalDigestSelected() == true || dlg.requiredDigestSelected() == true )
      {
         int digestType;
         if( dlg.requiredDigestSelected() == true )
         {
            digestType = AleMatch.DIGESTTYPE_REQUIRED;
         }
         else
         {
            digestType = AleMatch.DIGESTTYPE_OPTIONAL;
         }

         // Digests need a valid file name first, as in the edit path.
         String requiredFileName = fileNameField.getText().trim();
         if( requiredFileName.length() == 0 )
         {
            String msg;
            if( digestType == AleMatch.DIGESTTYPE_REQUIRED )
            {
               msg = resBundle.getString("AleEditDialogValidateAddReqDigestFileName");
            }
            else
            {
               msg = resBundle.getString("AleEditDialogValidateAddOptDigestFileName");
            }

            JOptionPane.showMessageDialog( this,
                  msg,
                  resBundle.getString("AleEditDialogValidateTitle"),
                  JOptionPane.ERROR_MESSAGE );

            fileNameField.requestFocus();
            return;
         }
         if( validFileName() == false )
         {
            return;
         }

         Vector v = new Vector<Object>();
         AleDigestMatchDialog dlg2 = null;
         try
         {
            dlg2 = new AleDigestMatchDialog(
               (JFrame)this.getOwner(),
               v,
               matchListObj.match.getCriteria().getMaxDigests(),
               requiredFileName,
               false );
         }
         catch( Ale.MultiFileNameException except )
         {
            except.printStackTrace();
            throw new InternalError( "Ale.MultiFileNameException occured. It never should occur here." );
         }

         if( dlg2.getResult() == true )
         {
            Enumeration e2 = dlg2.enumDigests();
            if( e2.hasMoreElements() == true )
            {
               String strDigests = "";
               for(;;)
               {
                  String strDigest = (String)e2.nextElement();
                  strDigests = strDigests.concat( strDigest );

                  try
                  {
                     matchListObj.match.getCriteria().addDigest( digestType, strDigest );
                  }
                  catch( AleMatch.IllegalDigestException except )
                  {
                     except.printStackTrace();
                     throw new InternalError( "AleMatch.IllegalDigestException should not occur here." );
                  }
                  catch( AleMatch.TooManyDigestsException except )
                  {
                     except.printStackTrace();
                     throw new InternalError( "AleMatch.TooManyDigestsException should not occur here." );
                  }

                  if( e2.hasMoreElements() == false )
                  {
                     break;
                  }
                  strDigests = strDigests.concat( strListSeparator );
               }

               Object[] rowData = new Object[2];

               if( digestType == AleMatch.DIGESTTYPE_REQUIRED )
               {
                  rowData[0] = resBundle.getString("AleEditDialogRequiredDigest");
               }
               else
               {
                  rowData[0] = resBundle.getString("AleEditDialogOptionalDigest");
               }

               rowData[1] = strDigests;

               criteriaTableModel.addRow( rowData );
            }
         }
      }

      // Once a real criterion row exists, the any-version placeholder at row 0 is removed; for
      // example a placeholder plus one new row gives two rows, so row 0 goes.
      if( criteriaTableModel.getRowCount() > 1 )
      {
         String strCriteria = (String)criteriaTable.getValueAt( 0, 0 );
         if( strCriteria.equals( resBundle.getString("AleEditDialogAnyVersion") ) == true )
         {
            criteriaTableModel.removeRow( 0 );
         }
      }
   }

   /**
    * Asks for a new name until the user cancels, enters the same name, or enters a non-empty name
    * that no other match has ignoring case. The rejected name is offered again in the next prompt.
    */
   void editMatchButton_actionPerformed(ActionEvent e)
   {
      MatchListObj   matchListObj = matchList.getSelectedValue();
      AleMatchNameEditDialog dlg;
      String strMatch = matchListObj.toString();

      for(;;)
      {
         dlg = new AleMatchNameEditDialog( (JFrame)this.getOwner(), strMatch );
         if( dlg.getResult() == false )
         {
            return;
         }

         strMatch = dlg.getName();

         if( strMatch.length() == 0 )
         {
            JOptionPane.showMessageDialog( this,
                  resBundle.getString("AleEditDialogValidateMatchName"),
                  resBundle.getString("AleEditDialogValidateTitle"),
                  JOptionPane.ERROR_MESSAGE );
            continue;
         }

         // An unchanged name needs no update and no uniqueness check.
         if( strMatch.equals( matchListObj.toString() ) == true )
         {
            return;
         }
         // A change of letter case only is no clash, since the name found is the match's own.
         if( strMatch.equalsIgnoreCase( matchListObj.toString() ) == true || findMatchListEntry( strMatch ) == false )
         {
            matchListObj.match.setDisplayName( strMatch );
            // Setting the same object again fires a change event, so the list repaints the new
            // name.
            matchListModel.setElementAt( matchListObj, matchList.getSelectedIndex() );
            return;
         }

         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateMatchNameUnique"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );
      }
   }

   /**
    * A new rule takes its description from the Ale's description field, so that field must be
    * filled first. After the rule dialog's OK every match gets an entry for the rule, typed as
    * user; only the selected match gets a table row.
    */
   void addRuleButton_actionPerformed(ActionEvent e)
   {
      AleRule rule = new AleRule();
      if( descriptionField.getText().trim().length() == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateAddRuleDescription"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         descriptionField.requestFocus();
         return;
      }
      rule.setDescription( descriptionField.getText().trim() );
      // Fixed starting values for the new rule before the rule dialog opens.
      rule.setCategory( 0 );
      rule.setAction( 2 );
      rule.setProtocol( 6 );
      rule.setDirection( 1 );
      FREModifyRuleDialog dlg = new FREModifyRuleDialog( rule, (JFrame)this.getOwner(), true, FREModifyRuleDialog.RULETYPE_APP, "AddAleRule" );
      if( dlg.getResult() == true )
      {
         // With one match there is no question, and the rule is used only by the selected match.
         int option = JOptionPane.NO_OPTION;
         if( matchListModel.size() > 1 )
         {
            option = JOptionPane.showConfirmDialog(
              this,
              resBundle.getString("AleEditDialogAddRuleForAllMatches"),
              resBundle.getString("AleEditDialogAddRuleForAllMatchesTitle"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE );
         }

         for( int i = 0; i < matchListModel.size(); i++ )
         {
            // For example, with three matches, match 1 selected and the answer No, the rule is in
            // use in match 1 only and unchecked in matches 0 and 2; Yes checks it in all three.
            boolean ruleInUse = (( i == matchList.getSelectedIndex() ) || (option == JOptionPane.YES_OPTION));
            MatchRuleListObj mrl = new MatchRuleListObj( rule, AleMatch.RULETYPE_USER, ruleInUse );
            MatchListObj matchListObj = matchListModel.elementAt( i );
            matchListObj.rules.add( mrl );

            if( i == matchList.getSelectedIndex() )
            {
               Object[] rowData = new Object[3];
               rowData[0] = new Boolean( mrl.inUse );
               if( mrl.type == AleMatch.RULETYPE_ADMIN )
               {
                  rowData[1] = resBundle.getString("AleEditDialogRulesAdmin");
               }
               else
               {
                  rowData[1] = resBundle.getString("AleEditDialogRulesUser");
               }
               rowData[2] = RulesPanel.formatRule( mrl.rule );

               // The row is added with inRefreshTable false, but INSERT events fall through the
               // listener's default case.
               rulesTableModel.addRow( rowData );
               rulesTableModel.setExtendedRowData( rulesTableModel.getRowCount() - 1, mrl );

               int newRow = rulesTable.getRowCount() - 1;
               rulesTable.getSelectionModel().setSelectionInterval( newRow, newRow );
               Rectangle rect = rulesTable.getCellRect(newRow, 0, true);
               rulesTable.scrollRectToVisible(rect);
            }
         }
         updateControls();
      }
   }

   /**
    * The rule dialog edits the shared rule object itself, so the change shows in every match using
    * it; the text cell is then rewritten from the rule.
    */
   void editRuleButton_actionPerformed(ActionEvent e)
   {
      int row = rulesTable.getSelectedRow();
      MatchRuleListObj mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
      FREModifyRuleDialog dlg = new FREModifyRuleDialog( mrl.rule, (JFrame)this.getOwner(), false, FREModifyRuleDialog.RULETYPE_APP, "EditAleRule" );
      rulesTable.setValueAt( RulesPanel.formatRule( mrl.rule ), row, 2 );
   }

   /**
    * Removes the selected row and the rule's entry from every match, since entries in all matches
    * point to the same rule object. The row now at that place is selected.
    */
   void deleteRuleButton_actionPerformed(ActionEvent e)
   {
      int row = rulesTable.getSelectedRow();
      if( row < 0 )
      {
         return;
      }

      MatchRuleListObj  mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
      AleRule rule = mrl.rule;

      rulesTableModel.removeRow( row );

      MatchListObj      matchListObj;

      Enumeration e2 = matchListModel.elements();
      while( e2.hasMoreElements() == true )
      {
         matchListObj = (MatchListObj)e2.nextElement();

         mrl = matchListObj.findMatchRuleListObj( rule );
         // When a match has no entry for the rule, the lookup gives null and the list is left
         // unchanged, provided it holds no null element.
         matchListObj.rules.remove( mrl );
      }

      // As in criterion deletion, removing the last of n rows selects row n - 2.
      row = Math.min( row, rulesTableModel.getRowCount() - 1 );
      rulesTable.getSelectionModel().setSelectionInterval( row, row );
      Rectangle rect = rulesTable.getCellRect(row, 0, true);
      rulesTable.scrollRectToVisible(rect);
      updateControls();
   }

   /**
    * Swaps the selected rule's entry with the one above in the selected match only, then moves the
    * table row to match. Other matches keep their own order, and OK writes each match's rules in
    * its own entry order.
    */
   void moveRuleUpButton_actionPerformed(ActionEvent e)
   {
      int               row = rulesTable.getSelectedRow();
      MatchListObj      matchListObj = matchList.getSelectedValue();
      MatchRuleListObj  mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
      AleRule rule = mrl.rule;
      // Entries and rows share an order because refreshTable builds rows from entries, so this
      // index equals the row.
      int i = matchListObj.rules.indexOf( mrl );

      MatchRuleListObj mrl2 = matchListObj.rules.elementAt( i - 1 );
      matchListObj.rules.setElementAt( mrl, i - 1 );
      matchListObj.rules.setElementAt( mrl2, i );
      rulesTableModel.moveRow( row, row, row - 1 );

      ListSelectionModel lsm = rulesTable.getSelectionModel();
      lsm.setSelectionInterval( row - 1, row - 1 );
      Rectangle rect = rulesTable.getCellRect(row - 1, 0, true);
      rulesTable.scrollRectToVisible(rect);
   }

   /**
    * Mirror of the move up handler, swapping with the following entry and row.
    */
   void moveRuleDownButton_actionPerformed(ActionEvent e)
   {
      int               row = rulesTable.getSelectedRow();
      MatchListObj      matchListObj = matchList.getSelectedValue();
      MatchRuleListObj  mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
      AleRule rule = mrl.rule;
      int i = matchListObj.rules.indexOf( mrl );

      MatchRuleListObj mrl2 = matchListObj.rules.elementAt( i + 1 );
      matchListObj.rules.setElementAt( mrl, i + 1 );
      matchListObj.rules.setElementAt( mrl2, i );
      rulesTableModel.moveRow( row, row, row + 1 );

      ListSelectionModel lsm = rulesTable.getSelectionModel();
      lsm.setSelectionInterval( row + 1, row + 1 );
      Rectangle rect = rulesTable.getCellRect(row + 1, 0, true);
      rulesTable.scrollRectToVisible(rect);
   }

   /**
    * Checks in order the file name, the description, at least one match and at least one rule row.
    * Then each rule shown must be in use in some match; for an unused rule the user is asked, and
    * only Yes continues. The first failing check focuses its field and returns false.
    */
   private boolean validInput()
   {
      if( validFileName() == false )
      {
         return( false );
      }
      if( descriptionField.getText().trim().length() == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateDescription"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         descriptionField.requestFocus();
         return( false );
      }
      if( matchListModel.size() == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateNumMatches"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         addMatchButton.requestFocus();
         return( false );
      }
      int numRules = rulesTableModel.getRowCount();
      if( numRules == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateNumRules"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         addRuleButton.requestFocus();
         return( false );
      }

      MatchRuleListObj     matchRuleListObj;
      MatchListObj         matchListObj;
      boolean              inUse;

      for( int row = 0; row < numRules; row++ )
      {
         MatchRuleListObj mrl = (MatchRuleListObj) rulesTableModel.getExtendedRowData( row );
         inUse = false;
         Enumeration matchEnum = matchListModel.elements();
         // The scans stop at the first in-use entry for the rule; for example, a rule used only in
         // match 2 of three is found there, and no warning is shown.
         while( matchEnum.hasMoreElements() == true && inUse == false )
         {
            matchListObj = (MatchListObj) matchEnum.nextElement();
            Enumeration rulesEnum = matchListObj.rules.elements();
            while( rulesEnum.hasMoreElements() == true && inUse == false )
            {
               matchRuleListObj = (MatchRuleListObj) rulesEnum.nextElement();
               if( mrl.rule == matchRuleListObj.rule )
               {
                  inUse = matchRuleListObj.inUse;
               }
            }
         }
         if( inUse == false )
         {
            rulesTable.getSelectionModel().setSelectionInterval( row, row );
            rulesTable.requestFocus();
            Rectangle rect = rulesTable.getCellRect(row, 0, true);
            rulesTable.scrollRectToVisible(rect);

            MessageFormat msgFmt = new MessageFormat( resBundle.getString("AleEditDialogValidateRules") );
            Object[] msgArgs = { mrl.rule.getDescription() };
            int result = JOptionPane.showConfirmDialog(
               this,
               msgFmt.format( msgArgs ),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.YES_NO_CANCEL_OPTION,
               JOptionPane.WARNING_MESSAGE );

            // Closing the question box returns CLOSED_OPTION, which is neither No nor Cancel, so
            // it continues like Yes.
            if( result == JOptionPane.NO_OPTION || result == JOptionPane.CANCEL_OPTION )
            {
               return( false );
            }
         }
      }

      return( true );
   }

   /**
    * The name must be non-empty and must not make getNormalizedFileName throw
    * MultiFileNameException. The normalized name is discarded, because only the check matters
    * here.
    */
   private boolean validFileName()
   {
      if( fileNameField.getText().trim().length() == 0 )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateFileName"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );
         fileNameField.requestFocus();
         return( false );
      }

      try
      {
         Ale.getNormalizedFileName( fileNameField.getText().trim() );
         return( true );
      }
      catch( Ale.MultiFileNameException e )
      {
         JOptionPane.showMessageDialog( this,
               resBundle.getString("AleEditDialogValidateMultiFileName"),
               resBundle.getString("AleEditDialogValidateTitle"),
               JOptionPane.ERROR_MESSAGE );

         fileNameField.requestFocus();
         return( false );
      }
   }

   /**
    * Field initializers run after super returns and before the constructor body, so this helper is
    * ready when jbInit uses it.
    */
   private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
   private static final String resBaseKey="AleEditDialog";
}

/**
 * Forwards add match clicks to the dialog. The adapter classes below all forward in the same way,
 * holding the dialog as adaptee.
 */
class AleEditDialog_addMatchButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_addMatchButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.addMatchButton_actionPerformed(e);
   }
}
class AleEditDialog_deleteMatchButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_deleteMatchButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteMatchButton_actionPerformed(e);
   }
}

class AleEditDialog_moveMatchUpButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_moveMatchUpButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.moveMatchUpButton_actionPerformed(e);
   }
}

class AleEditDialog_moveMatchDownButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_moveMatchDownButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.moveMatchDownButton_actionPerformed(e);
   }
}

class AleEditDialog_deleteCriterionButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_deleteCriterionButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteCriterionButton_actionPerformed(e);
   }
}

class AleEditDialog_editCriterionButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_editCriterionButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.editCriterionButton_actionPerformed(e);
   }
}

class AleEditDialog_addRuleButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_addRuleButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.addRuleButton_actionPerformed(e);
   }
}

class AleEditDialog_editRuleButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_editRuleButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.editRuleButton_actionPerformed(e);
   }
}

class AleEditDialog_cancelButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_cancelButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.cancelButton_actionPerformed(e);
   }
}

class AleEditDialog_okButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_okButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.okButton_actionPerformed(e);
   }
}

/**
 * Bound to the Delete key on the match list; it calls the delete handler with a null event, which
 * the handler does not read.
 */
class AleEditDialog_matchList_keyAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_matchList_keyAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteMatchButton_actionPerformed( null );
   }
}

/**
 * Bound to the Delete key on the criteria table; it calls the delete criterion handler with a null
 * event.
 */
class AleEditDialog_criteriaTable_keyAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_criteriaTable_keyAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteCriterionButton_actionPerformed( null );
   }
}

/**
 * Bound to the Delete key on the rules table; the rule is removed from every match.
 */
class AleEditDialog_rulesTable_keyAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_rulesTable_keyAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteRuleButton_actionPerformed( null );
   }
}

class AleEditDialog_helpButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_helpButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      // help goes here.
   }
}

/**
 * Bound to Escape for the whole window; it takes the Cancel path, which only hides the dialog.
 */
class AleEditDialog_keyAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_keyAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.cancelButton_actionPerformed( null );
   }
}

class AleEditDialog_moveRuleUpButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_moveRuleUpButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.moveRuleUpButton_actionPerformed(e);
   }
}

class AleEditDialog_moveRuleDownButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_moveRuleDownButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.moveRuleDownButton_actionPerformed(e);
   }
}

class AleEditDialog_deleteRuleButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_deleteRuleButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.deleteRuleButton_actionPerformed(e);
   }
}

class AleEditDialog_addCriterionButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_addCriterionButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.addCriterionButton_actionPerformed(e);
   }
}

class AleEditDialog_editMatchButton_actionAdapter implements java.awt.event.ActionListener
{
   AleEditDialog adaptee;

   AleEditDialog_editMatchButton_actionAdapter(AleEditDialog adaptee)
   {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e)
   {
      adaptee.editMatchButton_actionPerformed(e);
   }
}
