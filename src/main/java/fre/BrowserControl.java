package fre;

import java.io.IOException;

/**
 * Opens a URL in the system's browser, through xdg-open, and returns without waiting.
 */
public class BrowserControl
{
	public static void displayURL(String url) {
		try {
			Runtime.getRuntime().exec(new String[] { "xdg-open", url });
		} catch (IOException e) {
			System.err.println("Could not open " + url + ": " + e.getMessage());
		}
	}
}
