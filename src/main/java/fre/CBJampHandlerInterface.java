package fre;

/**
 * The Modify Rule dialog's Help: opens the help page of a key as every other Help button does.
 */
public class CBJampHandlerInterface
{
	public static void actionPerformed(String helpPostKey) {
		FreUtils.launchHelpLink(helpPostKey);
	}
}
