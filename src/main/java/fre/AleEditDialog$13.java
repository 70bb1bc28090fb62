package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$13
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$13(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's moveRuleUpButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.moveRuleUpButton_actionPerformed(e);
  }
}
