package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$4
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$4(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's moveMatchUpButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.moveMatchUpButton_actionPerformed(e);
  }
}
