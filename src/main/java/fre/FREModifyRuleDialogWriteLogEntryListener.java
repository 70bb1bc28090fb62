/*
 * Passes each action event unchanged to the modify-rule dialog's
 * onWriteLogEntryCheck_actionPerformed handler, so the dialog does the work when that control is
 * toggled.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogWriteLogEntryListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogWriteLogEntryListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    dialog.onWriteLogEntryCheck_actionPerformed( e );
  }
}
