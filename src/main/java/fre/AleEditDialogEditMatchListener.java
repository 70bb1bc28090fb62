/*
 * Relays each action event unchanged to the owning dialog's edit-match handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogEditMatchListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogEditMatchListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.editMatchButton_actionPerformed(e);
  }
}
