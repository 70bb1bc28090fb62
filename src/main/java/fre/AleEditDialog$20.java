package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$20
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$20(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's editMatchButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.editMatchButton_actionPerformed(e);
  }
}
