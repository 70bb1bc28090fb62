/*
 * Hides the owning dialog directly on each action, without going through any of its button
 * handlers.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogHideListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogHideListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    dialog.hide();
  }
}
