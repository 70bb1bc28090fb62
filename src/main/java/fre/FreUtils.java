/*
 * Helpers for the tool: a hex digest of a file's bytes, an image loaded from a class resource, a
 * help page opened from the settings, and a window icon picked by color depth. launchHelpLink
 * reads the FreSettings singleton, whose install directory is set only by load.
 */
package fre;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JFrame;

class FreUtils {

    public static String calcFileDigest(String fileName, String digestAlgorithm)
        throws NoSuchAlgorithmException, IOException, FileNotFoundException {

        InputStream in = null;
        String digestValue = null;

        try {

            // An unknown algorithm name throws NoSuchAlgorithmException before the file is opened.
            MessageDigest md = MessageDigest.getInstance(digestAlgorithm);

            int numRead;
            byte[] buf = new byte[102400];
            in = new FileInputStream(fileName);

            while ((numRead = in.read(buf)) > 0) {
                md.update(buf, 0, numRead);
            }

            byte[] digestBytes = md.digest();
            digestValue = "";
            for (int xx=0; xx < digestBytes.length; ++xx) {
                // Bytes are signed, so masking with 0xFF gives 0..255: byte -1 becomes 255,
                // written "ff"; byte 10 gives "a", padded to "0a", so each byte yields exactly two
                // hex digits.
                int value = digestBytes[xx];
                value &= 0x00FF;
                String hex = Integer.toHexString(value);
                if (hex.length() == 1) hex = "0" + hex;
                digestValue += hex;
            }
        }

        finally {
            // Close the input stream ...
            try { if (in != null) {in.close();} } catch (IOException ignore) {}
        }

        return digestValue;
    }






    public static Image getImage(Class myclass, String imageBaseName,
        String imageExt)
        throws IOException, FileNotFoundException {

        ByteArrayOutputStream out = null;
        Image image = null;

        InputStream in = ResourceBundleHelper.getResourceAsStream(myclass,
            imageBaseName, imageExt);

        // A missing resource throws FileNotFoundException named by base name plus extension, e.g.
        // "app_icon_16x16_hicolor.png".
        if (in == null) {
            throw new FileNotFoundException(imageBaseName + imageExt);
        }

        try {

            int numRead = 0;
            byte[] buf = new byte[10240];
            out = new ByteArrayOutputStream(102400);

            while ((numRead = in.read(buf)) > 0) {
                out.write(buf, 0, numRead);
            }

            image = Toolkit.getDefaultToolkit().createImage(
                                                out.toByteArray());

        }

        finally {

            // Close the input and output streams
            in.close();
            out.close();
        }

        return image;
    }








    public static void launchHelpLink(String postKey) {

        FreSettings freSettings = FreSettings.getInstance();

        // getHelpLink prepends "Help", so this reads the "HelpUrlPrefix" key; without it the page
        // is opened as a local file URL.
        String urlPrefix = freSettings.getHelpLink("UrlPrefix");
        if (urlPrefix == null) {
            urlPrefix = "file://";
        }

        BrowserControl.displayURL(urlPrefix + freSettings.getInstallDir()
            + System.getProperty("file.separator")
            + freSettings.getHelpLink(postKey));
    }



    /**
     * Sets the icon of the application window to a specific icon.
     * The window's icon is dependent upon the current default color depth.
     */
    public static void setAppIcon(Class myClass, JFrame frame) {

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        int colorDepth = toolkit.getColorModel().getPixelSize();

        String baseName = null;
        String ext = ".png";

        // getPixelSize gives bits per pixel; anything above 8, such as 16 or 24, gets the
        // high-color icon.
        if (colorDepth > 8) {
            baseName = "app_icon_16x16_hicolor";
        }
        else {
            baseName = "app_icon_16x16_16color";
        }


        try {
            Image icon = getImage(myClass, baseName, ext);
            frame.setIconImage(icon);

        }
        catch (IOException err) {
            // An unreadable icon is only reported on the console; the frame keeps whatever icon it
            // had.
            System.out.println("Error reading application icon: " + baseName + ext);
            err.printStackTrace();
        }
    }
}
