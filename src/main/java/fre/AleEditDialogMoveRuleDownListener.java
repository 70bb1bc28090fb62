/*
 * Relays each action event unchanged to the owning dialog's move-rule-down handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogMoveRuleDownListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMoveRuleDownListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.moveRuleDownButton_actionPerformed(e);
  }
}
