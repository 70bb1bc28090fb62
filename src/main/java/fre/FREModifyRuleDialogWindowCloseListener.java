/*
 * Hides whichever window raises a closing event, rather than disposing of it.
 */
package fre;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FREModifyRuleDialogWindowCloseListener
  extends WindowAdapter
{
  public void windowClosing( WindowEvent e )
  {
    e.getWindow().hide();
  }
}
