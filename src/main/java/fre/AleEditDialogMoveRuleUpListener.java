/*
 * Relays each action event unchanged to the owning dialog's move-rule-up handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogMoveRuleUpListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMoveRuleUpListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.moveRuleUpButton_actionPerformed(e);
  }
}
