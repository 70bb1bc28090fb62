/*
 * Action listener that hides the modify-rule dialog passed to its constructor each time the bound
 * control fires.
 */
package fre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FREModifyRuleDialogHideListener
  implements ActionListener
{
  private final FREModifyRuleDialog dialog;

  FREModifyRuleDialogHideListener( FREModifyRuleDialog dialog )
  {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent actionEvent )
  {
    dialog.hide();
  }
}
