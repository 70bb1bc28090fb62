/*
 * Relays each action event to the delete-match handler, the same one
 * AleEditDialogMatchListDeleteKeyListener calls with a null event.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogDeleteMatchListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogDeleteMatchListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.deleteMatchButton_actionPerformed(e);
  }
}
