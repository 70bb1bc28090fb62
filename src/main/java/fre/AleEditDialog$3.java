package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleEditDialog$3
  implements ActionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$3(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Passes null instead of the event, so the delete handler must accept null.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    dialog.deleteMatchButton_actionPerformed(null);
  }
}
