/*
 * Relays every selection change, whether still adjusting or final, unchanged to the dialog's
 * rules-table selection handler.
 */
package fre;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AleEditDialogRulesSelectionListener
  implements ListSelectionListener
{
  private final AleEditDialog dialog;
  AleEditDialogRulesSelectionListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void valueChanged(ListSelectionEvent e) {
    dialog.rulesTable_listSelectionValueChanged(e);
  }
}
