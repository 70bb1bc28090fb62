package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$19
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$19(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's addCriterionButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.addCriterionButton_actionPerformed(e);
  }
}
