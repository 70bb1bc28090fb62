/*
 * Relays mouse presses to the dialog's match-list handler; other mouse events use MouseAdapter's
 * empty defaults.
 */
package fre;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AleEditDialogMatchMouseListener extends MouseAdapter
{
  private final AleEditDialog dialog;
  AleEditDialogMatchMouseListener(AleEditDialog dialog)
  {
    this.dialog = dialog;
  }
  public void mousePressed(MouseEvent e) {
    dialog.matchList_mousePressed(e);
  }
}
