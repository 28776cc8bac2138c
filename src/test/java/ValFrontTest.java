/*
 * Tests drive ValFront both through its static main, reading the ValFront.f frame and ValFront.app
 * instance afterwards, and through new instances fed by loadFile. Each test writes XML into a
 * JUnit temporary directory and checks the frame title, the menu, and the tab titles and text that
 * hold validation results. Frames from main are only hidden, and the default locale is restored
 * after it is changed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.FileDialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// ValFront's window exits the JVM when closed, so the frames here are only hidden.
class ValFrontTest {

    static final String DECL = "<?xml version='1.0'?>\n<!DOCTYPE root [<!ELEMENT root (#PCDATA)>]>\n";

    @TempDir
    Path dir;

    /**
     * Files.writeString replaces an existing file, and the returned path string is what main and
     * loadFile receive.
     */
    String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    static String tab(ValFront app, int i) {
        // Assumes every tab is a JScrollPane viewing a JTextArea; any other component makes the
        // casts throw ClassCastException.
        return ((JTextArea) ((JScrollPane) app.tabbedPane.getComponentAt(i)).getViewport().getView()).getText();
    }

    /** The tabs are the entities' ones, in this order, then the Usage tab. */
    static void assertTabs(ValFront app, String... entities) {
        // The extra tab is Usage, whose title comes from the resource bundle so the check holds in
        // any locale.
        assertEquals(entities.length + 1, app.tabbedPane.getTabCount());
        for (int i = 0; i < entities.length; i++) assertEquals(entities[i], app.tabbedPane.getTitleAt(i));
        assertEquals(app.getResource().getString("T_USAGE"), app.tabbedPane.getTitleAt(entities.length));
    }

    @Test
    void startShowsMenuAndUsage() {
        ValFront.main(new String[0]);
        JFrame f = ValFront.f;
        assertTrue(f.isShowing());
        f.setVisible(false);
        assertEquals("XML Validator Frontend", f.getTitle());
        assertEquals("File(F)", f.getJMenuBar().getMenu(0).getText());
        JMenuItem open = f.getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Open(O)...", open.getText());
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), open.getAccelerator());
        assertTabs(ValFront.app);
        // With no file loaded, Usage is the only tab, at index 0.
        assertEquals("Opening an XML file validates it. When errors occur, they are shown in a tab for each file that has errors.", tab(ValFront.app, 0));
    }

    @Test
    void fileOnCommandLine() throws Exception {
        String good = write("good.xml", DECL + "<root>text</root>");
        ValFront.main(new String[]{good});
        ValFront.f.setVisible(false);
        assertTabs(ValFront.app, "good.xml");
        assertEquals("[OK] document is valid.", tab(ValFront.app, 0));
        assertTrue(ValFront.app.loadFile(good));

        String bad = write("bad.xml", DECL + "<root><child/></root>");
        ValFront.main(new String[]{bad});
        ValFront.f.setVisible(false);
        assertTabs(ValFront.app, "bad.xml");
        assertTrue(tab(ValFront.app, 0).startsWith("[error]line 3:column 15:Element type \"child\" must be declared.\n"));
        assertFalse(ValFront.app.loadFile(bad));
    }

    /** Picks name in the Open dialog, as a user's choice reaches the menu item's listener. */
    void open(JFrame f, String name) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // doClick blocks on the event thread while the modal dialog is open, so the latch is
        // released only after the listener has handled the choice.
        SwingUtilities.invokeLater(() -> { f.getJMenuBar().getMenu(0).getItem(0).doClick(); done.countDown(); });
        FileDialog dlg = null;
        // Polls at most 200 times, 50 ms apart, for about 10 seconds in all.
        for (int i = 0; i < 200 && dlg == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof FileDialog && w.isVisible()) dlg = (FileDialog) w;
        }
        dlg.setDirectory(dir.toString());
        dlg.setFile(name);
        // Hiding the modal dialog returns control to the listener, which then reads the directory
        // and file set here.
        dlg.setVisible(false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    void fileOpen() throws Exception {
        write("good.xml", DECL + "<root>text</root>");
        write("bad.xml", DECL + "<root><child/></root>");
        ValFront.main(new String[0]);
        JFrame f = ValFront.f;
        ValFront app = ValFront.app;
        open(f, "good.xml");
        assertEquals("valid: good.xml", f.getTitle());
        assertEquals("[OK] document is valid.", tab(app, 0));
        open(f, "bad.xml");
        assertEquals("error: bad.xml", f.getTitle());
        assertTabs(app, "bad.xml");
        // A file that cannot be opened leaves the title and tabs from the previous load unchanged.
        open(f, "missing.xml");
        assertEquals("error: bad.xml", f.getTitle());
        assertTabs(app, "bad.xml");
        f.setVisible(false);
    }

    @Test
    void japaneseLocale() throws Exception {
        Locale saved = Locale.getDefault();
        try {
            // Must be set before construction, because the constructor's tab title and later error
            // messages come from the Japanese resources.
            Locale.setDefault(Locale.JAPAN);
            ValFront app = new ValFront();
            assertEquals("使用方法", app.tabbedPane.getTitleAt(0));
            app.loadFile(write("bad.xml", DECL + "<root><child/></root>"));
            assertTrue(tab(app, 0).startsWith("【エラー】3行:15文字目:"));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    void fatalErrorsDoNotStopTheParse() throws Exception {
        ValFront app = new ValFront();
        // A duplicate attribute and a mismatched end tag are both reported, the second later in
        // the text, so the parse goes on after its first fatal error.
        assertFalse(app.loadFile(write("broken.xml", DECL + "<root a='1' a='2'><x></y></root>")));
        assertTabs(app, "broken.xml");
        assertTrue(tab(app, 0).startsWith("[fatal error]line 3:column 18:"));
        assertTrue(tab(app, 0).indexOf("[fatal error]line 3:column 24:") > 0);
    }

    @Test
    void externalDtdErrorsHaveTheirOwnTab() throws Exception {
        // The ID attribute with a default value is an error in the DTD itself, shown in its own
        // tab ahead of the document's tab.
        write("ext.dtd", "<!ELEMENT root (#PCDATA)>\n<!ATTLIST root a ID 'x'>\n");
        ValFront app = new ValFront();
        assertFalse(app.loadFile(write("doc.xml", "<?xml version='1.0'?>\n<!DOCTYPE root SYSTEM 'ext.dtd'>\n<root><z/></root>")));
        assertTabs(app, "ext.dtd", "doc.xml");
        assertTrue(tab(app, 0).startsWith("[error]line 2:column 24:"));
        assertTrue(tab(app, 1).startsWith("[error]line 3:column 11:"));
    }

    @Test
    void aParseThatStopsIsShownBeforeTheUsageTab() throws Exception {
        ValFront app = new ValFront();
        // The missing external DTD ends the parse; the message names the path resolved against the
        // document's directory.
        assertFalse(app.loadFile(write("nodtd.xml", "<?xml version='1.0'?>\n<!DOCTYPE root SYSTEM 'none.dtd'>\n<root/>")));
        assertTabs(app, "nodtd.xml");
        assertTrue(tab(app, 0).startsWith("[fatal error]java.io.FileNotFoundException: " + dir.resolve("none.dtd")));
    }
}
