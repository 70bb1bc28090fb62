package fre;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

//=====================================================================
//  Class: WorkDialog
//  Description: Defines a modal status dialog.
//
//  WorkDialog Properties
//     o Shows an animated image above a user-friendly text message.
//     o All gui text comes from the resource file.
//     o Animates an image resource.
//     o Uses imageCache storage for speed efficiency.
//     o Turns on and off imageUpdate reception as appropriate.
//     o Prevents closure from clicking the close button.
//=====================================================================

class WorkDialog extends JDialog
{

  //=================================================================
  //  Class: WorkDialog Constructor
  //
  // Description: Creates a modal progress dialog centered on its owner.
  //
  //   Parameters
  //     owner JFrame -- Creates a modal work dialog for this owner frame.
  //     resPostKey String -- fully descriptive base of this modal dialog
  //=================================================================

  public WorkDialog(JFrame owner, String resPostKey)
  {
    // Modal, so setVisible(true) blocks the calling thread until setVisible(false) is called.
    super(owner, true);
    setupDialog(resPostKey);
  }

  //=================================================================
  //  Class: WorkDialog Constructor
  //
  // Description: Creates a modal progress dialog centered on its owner.
  //
  //   Parameters
  //     owner JDialog -- Creates a modal work dialog for this owner dialog.
  //     resPostKey String -- Fully descriptive base of this modal dialog.
  //=================================================================
  public WorkDialog(JDialog owner, String resPostKey)
  {
    super(owner, true);
    setupDialog(resPostKey);
  }

  //=================================================================
  //  Method: setupDialog
  //  Description: Common constructor code.
  //
  //   Parameters
  //     resPostKey String -- fully descriptive base of this modal dialog
  //=================================================================
  private void setupDialog(String resPostKey)
  {
    // Keys are the class base plus resPostKey plus a suffix. resPostKey "Load" reads
    // "WorkDialogLoadTitle".
    setTitle(resBundle.getString(resBaseKey + resPostKey + "Title"));
    setResizable(false);
    // The window close button is ignored. Only setVisible(false) removes the dialog.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // Set the layout for the content pane
    getContentPane().setLayout(new GridBagLayout());
    // A missing image file or image resource key lands in these catches. The dialog is then built
    // with only the text, and workImage stays null.
    try
    {
      workImage = new WorkImage
                    (
                      getImageBaseName(resPostKey),
                      getImageExtension(resPostKey),
                      getImageFrameDelay(resPostKey)
                    );
      workImage.setBackground(getContentPane().getBackground());
      // Pinning minimum, maximum and preferred size to the image keeps the layout from stretching
      // it. The size is 0x0 if the dimensions could not be read.
      workImage.setMinimumSize(workImage.getSize());
      workImage.setMaximumSize(workImage.getSize());
      workImage.setPreferredSize(workImage.getSize());
      // The wrapping panel's default layout keeps the image at its fixed size while the panel
      // fills the cell.
      JPanel panel = new JPanel();
      panel.add(workImage);
      // weighty 0 sends extra vertical space to the text row instead.
      getContentPane().add(panel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }
    catch (IOException e)
    {
      e.printStackTrace();
      System.out.println("Recovering ... we will just be missing an animated icon.");
    }
    catch (MissingResourceException e)
    {
      e.printStackTrace();
      System.out.println("Recovering ... we will just be missing an animated icon.");
    }

    // Create the message text

    JTextArea text = new JTextArea();
    text.setText(resBundle.getString(resBaseKey + resPostKey + "Text"));
    text.setBackground(getContentPane().getBackground());
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setEditable(false);
    getContentPane().add(text, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    // Sizes come from resources, not pack(). A missing generic Width or Height key throws
    // MissingResourceException out of the constructor.
    setSize(getResWidth(resPostKey), getResHeight(resPostKey));
    // Runs after setSize so the centring uses the final size.
    setLocationRelativeTo(getOwner());
  }

  //=================================================================
  //  Method: setVisible
  //  Description: a WorkDialog-specific method for when the dialog should
  //               be shown.  If the dialog is made to disappear, the
  //               WorkDialog private inner class WorkImage will stop being
  //               animated.
  //
  //  Parameters
  //    makeVisible boolean -- makes this component visible
  //=================================================================

  public void setVisible(boolean makeVisible)
  {
    // Stops frame updates before hiding. workImage is null when the image failed to load.
    if ( (!makeVisible) && (workImage != null) )
      workImage.setDone();
    super.setVisible(makeVisible);
  }

  //=================================================================
  //  Method: getImageFrameDelay
  //  Description: Finds in the resource file how many milliseconds between
  //  animation frames.
  //
  //  Returns
  //     Time to sleep between animation frames.
  //=================================================================
  private int getImageFrameDelay(String resPostKey)
  {
    // Lookup order is the specific key, then the generic "WorkDialogFrameDelay", then 500 ms. A
    // value of 0 in either key counts as missing.
    int frameDelay = 0;
    try {frameDelay = resBundle.getInteger(resBaseKey + resPostKey + "FrameDelay");} catch(MissingResourceException e){}
    try {if (frameDelay == 0) frameDelay = resBundle.getInteger(resBaseKey + "FrameDelay");} catch(MissingResourceException e){}
    if (frameDelay == 0) frameDelay = 500; // Have a fallback point if the resources are missing.
    return frameDelay;
  }

  //=================================================================
  //  Method: getImageBaseName
  //  Description: Finds in the resource file the base name of the animated
  //               image associated with this work dialog.  The image base
  //               plus extension is known as the image name.
  //
  //   Returns
  //     A base name from the resource file.
  //=================================================================
  private String getImageBaseName(String resPostKey)
  {
    String baseName = null;
    // Falls back to the generic key. If both are missing, the exception propagates to the catch in
    // setupDialog.
    try {baseName = resBundle.getString(resBaseKey + resPostKey + "ImageBaseName");} catch(MissingResourceException e){}
    if (baseName == null) baseName = resBundle.getString(resBaseKey + "ImageBaseName");
    return baseName;
  }

  //=================================================================
  //  Method: getImageExtension
  //  Description: Finds in the resource file the extension of the animated
  //               image associated with this work dialog.  The image base
  //               plus extension is known as the image name.
  //
  //   Returns
  //     An extension from the resource file.
  //=================================================================
  private String getImageExtension(String resPostKey)
  {
    String ext = null;
    try {ext = resBundle.getString(resBaseKey + resPostKey + "ImageExtension");} catch(MissingResourceException e){}
    if (ext == null) ext = resBundle.getString(resBaseKey + "ImageExtension");
    return ext;
  }

  //=================================================================
  //  Method: getResWidth
  //  Description: Finds in the resource file the width of this work dialog.
  //
  //   Returns
  //     A dialog width from the resource file.
  //=================================================================
  private int getResWidth(String resPostKey)
  {
    int value = 0;
    try {value = resBundle.getInteger(resBaseKey + resPostKey + "Width");} catch (MissingResourceException e){}
    // A value of 0 counts as missing. Only the generic lookup is allowed to throw.
    if (value == 0) value = resBundle.getInteger(resBaseKey + "Width");
    return value;
  }

  //=================================================================
  //  Method: getResHeight
  //  Description: Finds in the resource file the height of this work dialog.
  //
  //   Returns
  //     A dialog height from the resource file.
  //=================================================================
  private int getResHeight(String resPostKey)
  {
    int value = 0;
    try {value = resBundle.getInteger(resBaseKey + resPostKey + "Height");} catch (MissingResourceException e){}
    if (value == 0) value = resBundle.getInteger(resBaseKey + "Height");
    return value;
  }

  //=====================================================================
  //  Class: WorkImage
  //  Description: A WorkImage loads an animated image and repaints
  //  itself as its frames arrive.
  //=====================================================================

  private class WorkImage extends JComponent
  {
    //=================================================================
    //  Class: WorkImage constructor
    //  Description: loads the image named by imageBaseName and imageExt,
    //               taking it from the image cache when already loaded.
    //
    //  Parameters
    //    imageBaseName String -- base name of the image
    //    imageExt      String -- extension of the image
    //    ms            int    --  milliseconds between showing successive
    //                             frames
    //=================================================================

    public WorkImage(String imageBaseName, String imageExt, int ms)
      throws IOException, FileNotFoundException
    {
      // The cache key is base plus extension, so "spin" and ".gif" share the entry "spin.gif".
      String name = imageBaseName + imageExt;
      // Check if the image is already in the cache.  If so, grab it.  If not, go find it.
      image = (Image)imageCache.get(name);
      if (image == null)
      {
        // If loading throws, nothing is put in the cache.
        image = FreUtils.getImage(getClass(), imageBaseName, imageExt);
        imageCache.put(name, image);
      }
      frameDelay = ms;

      try
      {
        // waitForID blocks until the image is loaded, so the width and height below are known. An
        // interrupt is printed and the size stays 0x0.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(image, 0);
        mt.waitForID(0);
        int width  = image.getWidth(this);
        int height = image.getHeight(this);
        // -1 means the dimension is not yet known. The component then keeps its default size.
        if (width != -1 && height != -1)
        {
          setSize(width, height);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    //=================================================================
    //  Method: setDone
    //  Description: Sets a flag to indicate that this instance no longer
    //               needs image updates.
    //
    //=================================================================

    public void setDone()
    {
      bDone = true;
    }

    //=================================================================
    //  Method: imageUpdate
    //  Description: When a new animation frame arrives, sleeps so the rate
    //               of frames displayed is the right speed for normal human
    //               consumption, then repaints.
    //=================================================================

    public boolean imageUpdate(Image image, int flags, int x, int y, int width, int height)
    {
      // FRAMEBITS marks a completed frame of a multi-frame image.
      if ((flags & ImageObserver.FRAMEBITS) != 0)
      {
        try
        {
          // The sleep runs on the thread delivering image updates, which spaces out frames by
          // frameDelay ms.
          Thread.currentThread().sleep(frameDelay);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        repaint();
      }
      // Returning false tells the image producer to stop sending updates, which ends the animation
      // after setDone.
      if (bDone)
        return false;  // release image observation
      return true; // please keep calling us to do repaints
    }

    //=================================================================
    //  Method: paint
    //  Description: Paints the current image.
    //
    //  Parameters
    //    g Graphics  -- The Graphics library bliting the current image.
    //=================================================================

    public void paint (Graphics g)
    {
      // The image is drawn inside the border insets. update calls paint directly, skipping the
      // clear, and drawImage fills transparent pixels with the background.
      Insets insets = getInsets();
      // Blit the current image.
      g.drawImage(image, insets.left, insets.top, getBackground(), this);
    }

    //=================================================================
    //  Method: update
    //  Description: Paints the current image without clearing first.
    //
    //  Parameters
    //    g Graphics  -- Blits the current image.
    //=================================================================

    public void update (Graphics g){paint(g);}

    //=================================================================
    //  Data Members of Class WorkImage
    //=================================================================

    private boolean bDone = false;
    private Image image = null;
    private final int frameDelay;
  } // end inner class definition WorkImage

  /**
   * Stays null when the animated image could not be created.
   */
  private WorkImage workImage;

  private static HashMap imageCache = new HashMap();

  private static ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

  // Define the gui resource base key

  private static final String resBaseKey = "WorkDialog";
}
