/*
 * Relays each action event unchanged to the owning dialog's add-match handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogAddMatchListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogAddMatchListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.addMatchButton_actionPerformed(e);
  }
}
