/*
 * Relays each action event to the delete-criterion handler, the same one
 * AleEditDialogCriteriaTableDeleteKeyListener calls with a null event.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogDeleteCriterionListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogDeleteCriterionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.deleteCriterionButton_actionPerformed(e);
  }
}
