/*
 * Relays each action event to the delete-rule handler, the same one
 * AleEditDialogRulesTableDeleteKeyListener calls with null.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogDeleteRuleListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogDeleteRuleListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.deleteRuleButton_actionPerformed(e);
  }
}
