/*
 * Calls the dialog's delete-match handler with a null event instead of the received one, so that
 * handler sees no event here.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogMatchListDeleteKeyListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMatchListDeleteKeyListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent actionEvent) {
    dialog.deleteMatchButton_actionPerformed(null);
  }
}
