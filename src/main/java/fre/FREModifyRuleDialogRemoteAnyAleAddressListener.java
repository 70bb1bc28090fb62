/*
 * Passes each action event unchanged to the modify-rule dialog's
 * onRemoteAnyAleAddressButton_actionPerformed handler, keeping no state beyond the dialog
 * reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogRemoteAnyAleAddressListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogRemoteAnyAleAddressListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    dialog.onRemoteAnyAleAddressButton_actionPerformed( e );
  }
}
