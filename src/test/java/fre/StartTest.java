package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.assertj.swing.edt.GuiActionRunner;
import org.junit.jupiter.api.Test;

public class StartTest
{
	@Test
	void mainShowsFiveFilledTabsAndExitWritesTheCache() throws Exception {
		FreApplet applet = FreTestApp.start();
		assertNotNull(applet);
		GuiActionRunner.execute(() -> {
			assertEquals(5, applet.mainTabbedPane.getTabCount());
			assertTrue(applet.mainFrame.isVisible());

			// The IDS tab lists the signatures of sigs.cnf, one row each.
			int sigLines = 0;
			try {
				sigLines = java.nio.file.Files.readAllLines(new File(FreTestApp.installDir, "IDS/sigs.cnf").toPath()).size() - 1;
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			javax.swing.JTable sigTable = find(applet.idsPanel, javax.swing.JTable.class, 0);
			assertEquals(sigLines, sigTable.getRowCount());

			// The client settings rows of clientsettings.xml, separators spanning both columns.
			ClientSettingsTableModel model = applet.clientSettingsPanel.clientSettingsTableModel;
			assertTrue(model.getRowCount() > 10);
			CellSpan span = (CellSpan) model.getCellAttribute();
			assertEquals(2, span.getSpan(0, 0)[CellSpan.COLUMN]);
			assertTrue(model.getSettingRow("HTTPPortList") > 0);

			// Nothing loaded: no save or close; no client installed: no active import or export.
			assertFalse(applet.menuItemFileSave.isEnabled());
			assertFalse(applet.menuItemFileImportActive.isEnabled());
			assertFalse(applet.menuItemFileExportActive.isEnabled());
			assertTrue(applet.menuItemFileOpen.isEnabled());
		});
		FreTestApp.exit(applet);
		assertTrue(new File(FreTestApp.installDir, "settings-cache.properties").isFile());
	}

	/** The index-th component of the given class below c, depth first. */
	static <T> T find(java.awt.Container c, Class<T> cls, int index) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		collect(c, cls, found);
		return found.get(index);
	}

	private static <T> void collect(java.awt.Container c, Class<T> cls, java.util.List<T> found) {
		for (java.awt.Component child : c.getComponents()) {
			if (cls.isInstance(child))
				found.add(cls.cast(child));
			if (child instanceof java.awt.Container)
				collect((java.awt.Container) child, cls, found);
		}
	}
}
