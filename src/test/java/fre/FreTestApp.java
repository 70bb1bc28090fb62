package fre;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.JFrame;

import org.assertj.swing.edt.GuiActionRunner;

/**
 * Test helper: starts the program as FreApplet.main does, on a copy of the repository's install
 * folder. Each test class runs in its own JVM (see pom.xml), since the settings are static.
 */
class FreTestApp
{
	/** The copy of install/ that FreInstallDir names. */
	static File installDir;

	/** Copies install/ to a temporary folder whose settings.properties names its own folders. */
	static File makeInstallDir() throws IOException {
		Path dest = Files.createTempDirectory("freinstall");
		Path src = Paths.get("install");
		try (Stream<Path> paths = Files.walk(src)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = dest.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		File settings = dest.resolve("settings.properties").toFile();
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(settings)) {
			props.load(in);
		}
		props.setProperty("DataDir", dest.resolve("data").toString());
		props.setProperty("IdsDir", dest.resolve("IDS").toString());
		try (FileOutputStream out = new FileOutputStream(settings)) {
			props.store(out, null);
		}
		installDir = dest.toFile();
		System.setProperty("FreInstallDir", installDir.getPath());
		return installDir;
	}

	/**
	 * Clicks a button as a user does, through doClick on the event thread: later, since it may
	 * open a modal dialog, and then waits until that click is handled or its dialog is up. Robot
	 * clicks can miss on a loaded machine.
	 */
	static void click(javax.swing.AbstractButton button) {
		javax.swing.SwingUtilities.invokeLater(button::doClick);
		GuiActionRunner.execute(() -> null);
	}

	/** Chooses File > Exit, whose System.exit the installed manager turns into an exception. */
	static void exit(FreApplet applet) {
		org.assertj.swing.security.NoExitSecurityManagerInstaller noExit =
				org.assertj.swing.security.NoExitSecurityManagerInstaller.installNoExitSecurityManager();
		try {
			GuiActionRunner.execute(() -> applet.menuItemFileExit.doClick());
		} catch (RuntimeException expected) {
		} finally {
			noExit.uninstall();
		}
	}

	/** Runs FreApplet.main and returns the applet of the main window it shows. */
	static FreApplet start(String... args) throws Exception {
		if (installDir == null)
			makeInstallDir();
		FreApplet.main(args);
		return GuiActionRunner.execute(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof JFrame && f.isVisible()
						&& ((JFrame) f).getContentPane().getComponentCount() > 0
						&& ((JFrame) f).getContentPane().getComponent(0) instanceof FreApplet)
					return (FreApplet) ((JFrame) f).getContentPane().getComponent(0);
			}
			return null;
		});
	}
}
