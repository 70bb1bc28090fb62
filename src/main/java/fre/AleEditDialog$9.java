package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$9
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$9(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's addRuleButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.addRuleButton_actionPerformed(e);
  }
}
