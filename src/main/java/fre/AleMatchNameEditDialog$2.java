package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleMatchNameEditDialog$2
  implements ActionListener
{
  private final AleMatchNameEditDialog dialog;

  AleMatchNameEditDialog$2(AleMatchNameEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's cancelButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.cancelButton_actionPerformed(e);
  }
}
