/*
 * Routes the frame's close button to FreApplet.shutdown, which may decline to exit the program.
 */
package fre;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MyWindowListener
    extends WindowAdapter
{
    private FreApplet applet;

    public MyWindowListener( FreApplet app ) 
    {
        this.applet = app;
    }

    public void windowClosing( WindowEvent e )
    {
        applet.shutdown();
    }
}
