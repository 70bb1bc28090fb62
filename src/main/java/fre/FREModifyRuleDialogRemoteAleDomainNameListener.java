/*
 * Passes each action event unchanged to the modify-rule dialog's
 * onRemoteAleDomainNameButton_actionPerformed handler, keeping no state beyond the dialog
 * reference.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogRemoteAleDomainNameListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogRemoteAleDomainNameListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent e )
  {
    dialog.onRemoteAleDomainNameButton_actionPerformed( e );
  }
}
