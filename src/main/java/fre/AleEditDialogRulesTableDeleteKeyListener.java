/*
 * Calls the dialog's delete-rule handler with a null event instead of the received one, so that
 * handler sees no event here.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogRulesTableDeleteKeyListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogRulesTableDeleteKeyListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    dialog.deleteRuleButton_actionPerformed(null);
  }
}
