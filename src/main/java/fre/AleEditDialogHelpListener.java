/*
 * Opens a help topic picked from the dialog's bEdit flag at each click: "EditAle" when set,
 * "AddAle" otherwise.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialogHelpListener
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialogHelpListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void actionPerformed(ActionEvent e) {
    FreUtils.launchHelpLink(dialog.bEdit ? "EditAle" : "AddAle");
  }
}
