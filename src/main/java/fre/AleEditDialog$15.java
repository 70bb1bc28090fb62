package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$15
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$15(AleEditDialog dialog)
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
