package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$5
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$5(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards the action event unchanged to the dialog's moveMatchDownButton handler.
   */
  public void actionPerformed(ActionEvent e) {
    dialog.moveMatchDownButton_actionPerformed(e);
  }
}
