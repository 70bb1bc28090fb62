/*
 * Relays each action event unchanged to the owning dialog's add-rule handler, keeping only a fixed
 * dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogAddRuleListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogAddRuleListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.addRuleButton_actionPerformed(e);
  }
}
