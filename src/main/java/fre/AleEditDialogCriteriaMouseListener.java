/*
 * Relays mouse presses to the dialog's criteria-table handler; other mouse events fall through to
 * MouseAdapter's empty defaults.
 */
package fre;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AleEditDialogCriteriaMouseListener extends MouseAdapter
{
  private final AleEditDialog dialog;
  AleEditDialogCriteriaMouseListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void mousePressed(MouseEvent e) {
    dialog.criteriaTable_mousePressed(e);
  }
}
