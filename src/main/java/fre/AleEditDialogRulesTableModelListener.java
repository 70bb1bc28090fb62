/*
 * Relays each table model change event unchanged to the dialog's rules-table-model handler, so
 * changes to that model reach the dialog.
 */
package fre;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class AleEditDialogRulesTableModelListener
  implements TableModelListener
{
  private final AleEditDialog dialog;
  AleEditDialogRulesTableModelListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void tableChanged(TableModelEvent e) {
    dialog.rulesTableModel_tableChanged(e);
  }
}
