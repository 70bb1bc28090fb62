package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$16
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$16(AleEditDialog dialog)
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
