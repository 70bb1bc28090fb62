/*
 * Relays each action event unchanged to the owning dialog's move-match-up handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogMoveMatchUpListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMoveMatchUpListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.moveMatchUpButton_actionPerformed(e);
  }
}
