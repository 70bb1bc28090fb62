/*
 * Handles the close box of an AddApplicationDialog, whose default close does nothing: stores the
 * dialog's current size in the owner's settings, then hides the owner.
 */
package fre;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class AppDialogWindowListener extends WindowAdapter {
	
	private JDialog dialog = null;
	private final AddApplicationDialog owner;
	
	public AppDialogWindowListener(AddApplicationDialog owner, AddApplicationDialog dialog) {
		this.owner = owner;
		this.dialog = dialog; 
	}


	public void windowClosing(WindowEvent e) { 
		owner.freSettings.setLastAddApplicationDialogSize(dialog.getSize());
		owner.setVisible(false);
    	
    }
}
