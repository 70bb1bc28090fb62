/*
 * Relays each action event unchanged to the owning dialog's OK handler, keeping only a fixed
 * dialog reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogOkListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogOkListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    dialog.okButton_actionPerformed(e);
  }
}
