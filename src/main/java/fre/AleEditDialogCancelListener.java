/*
 * Relays each action event unchanged to the owning dialog's cancel handler, keeping only a fixed
 * dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogCancelListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogCancelListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.cancelButton_actionPerformed(e);
  }
}
