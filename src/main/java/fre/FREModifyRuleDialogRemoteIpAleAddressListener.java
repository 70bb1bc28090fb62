/*
 * Passes each action event unchanged to the modify-rule dialog's
 * onRemoteIpAleAddressButton_actionPerformed handler, keeping no state beyond the dialog
 * reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogRemoteIpAleAddressListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogRemoteIpAleAddressListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    dialog.onRemoteIpAleAddressButton_actionPerformed( e );
  }
}
