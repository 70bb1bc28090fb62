package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$17
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$17(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Reads bEdit at click time, so the help topic follows the current mode.
   */
  public void actionPerformed(ActionEvent e) {
    FreUtils.launchHelpLink(dialog.bEdit ? "EditAle" : "AddAle");
  }
}
