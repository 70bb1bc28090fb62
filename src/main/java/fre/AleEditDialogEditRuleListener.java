/*
 * Relays each action event unchanged to the owning dialog's edit-rule handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogEditRuleListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogEditRuleListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.editRuleButton_actionPerformed(e);
  }
}
