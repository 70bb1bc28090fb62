package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AleMatchNameEditDialog$3
  implements ActionListener
{
  /**
   * The help topic is fixed, and this listener needs no dialog reference.
   */
  public void actionPerformed(ActionEvent e)
  {
    FreUtils.launchHelpLink("EditAleMatchName");
  }
}
