package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$11
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$11(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's deleteRuleButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.deleteRuleButton_actionPerformed(e);
  }
}
