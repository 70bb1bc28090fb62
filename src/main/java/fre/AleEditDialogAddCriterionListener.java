/*
 * Forwards each action event unchanged to the owning dialog's add-criterion handler, which does
 * all the work.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogAddCriterionListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogAddCriterionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.addCriterionButton_actionPerformed(e);
  }
}
