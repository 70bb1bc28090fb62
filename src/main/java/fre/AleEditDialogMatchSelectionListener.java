/*
 * Relays every selection change, whether still adjusting or final, unchanged to the dialog's
 * match-list selection handler.
 */
package fre;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AleEditDialogMatchSelectionListener
  implements ListSelectionListener
{
  private final AleEditDialog dialog;
  AleEditDialogMatchSelectionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void valueChanged(ListSelectionEvent e) {
    dialog.matchList_listSelectionValueChanged(e);
  }
}
