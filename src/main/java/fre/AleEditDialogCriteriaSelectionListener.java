/*
 * Relays every selection change, whether the selection is still adjusting or final, unchanged to
 * the dialog's criteria-table selection handler.
 */
package fre;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AleEditDialogCriteriaSelectionListener
  implements ListSelectionListener
{
  private final AleEditDialog dialog;
  AleEditDialogCriteriaSelectionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void valueChanged(ListSelectionEvent e) {
    dialog.criteriaTable_listSelectionValueChanged(e);
  }
}
