/*
 * Relays each action event unchanged to the owning dialog's move-match-down handler, keeping only
 * a fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogMoveMatchDownListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMoveMatchDownListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.moveMatchDownButton_actionPerformed(e);
  }
}
