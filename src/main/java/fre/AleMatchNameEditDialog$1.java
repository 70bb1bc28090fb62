package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleMatchNameEditDialog$1
  implements ActionListener
{
  private final AleMatchNameEditDialog dialog;
  AleMatchNameEditDialog$1(AleMatchNameEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's okButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.okButton_actionPerformed(e);
  }
}
