package fre;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AleEditDialog$25
  implements ListSelectionListener
{
  private final AleEditDialog dialog;
  AleEditDialog$25(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Forwards every selection event, including ones still adjusting, to the match handler.
   */
  public void valueChanged(ListSelectionEvent e) {
    dialog.matchList_listSelectionValueChanged(e);
  }
}
