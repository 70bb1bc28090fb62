/*
 * Forwards each action to the modify-rule dialog's ICMP command list remove handler, and that
 * handler receives null in place of the triggering event.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogIcmpCmdListRemoveListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogIcmpCmdListRemoveListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    dialog.onIcmpCmdListRemoveButton_actionPerformed( null );
  }
}
