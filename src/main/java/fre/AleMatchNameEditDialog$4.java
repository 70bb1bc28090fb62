package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleMatchNameEditDialog$4
  implements ActionListener
{
  private final AleMatchNameEditDialog dialog;
  AleMatchNameEditDialog$4(AleMatchNameEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Hides the dialog directly, so bResult stays false and the edit is discarded.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    dialog.hide();
  }
}
