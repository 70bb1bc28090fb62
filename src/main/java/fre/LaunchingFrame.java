/*
 * Builds and shows a small fixed-size window with a centred text label. Its title, text and size
 * come from the "fre.resourceslaunching" bundle, and it cannot be closed by the user.
 */
package fre;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class LaunchingFrame extends JFrame
{
	public LaunchingFrame()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("fre.resourceslaunching");
		ResourceBundleHelper resBundle = new ResourceBundleHelper(bundle);
		JLabel label = new JLabel(resBundle.getString("LaunchingText"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		getContentPane().add(label);
		setResizable(false);
		setTitle(resBundle.getString("LaunchingTitle"));
		// The size must be set before the location is computed, because the centring below reads
		// getWidth() and getHeight().
		setSize(resBundle.getInteger("LaunchingWidth"), resBundle.getInteger("LaunchingHeight"));
		// Clicking the close button does nothing, so only code can hide or dispose this frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame on the screen. For example, a 1920x1080 screen and a 400x200 frame
		// give (760, 440).
		setLocation((d.width-getWidth())/2, (d.height-getHeight())/2);
		// set application icon
		FreUtils.setAppIcon(getClass(), this);
		// show the frame
		setVisible(true);
	}
}
