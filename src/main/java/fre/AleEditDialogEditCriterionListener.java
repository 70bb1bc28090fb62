/*
 * Relays each action event unchanged to the owning dialog's edit-criterion handler, keeping only a
 * fixed dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogEditCriterionListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogEditCriterionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.editCriterionButton_actionPerformed(e);
  }
}
