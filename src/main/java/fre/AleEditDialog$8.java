package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$8
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$8(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's editCriterionButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.editCriterionButton_actionPerformed(e);
  }
}
