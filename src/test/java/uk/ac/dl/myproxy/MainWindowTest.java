/*
 * Tests for the File and Help menus of the main window. The look-and-feel test picks Motif, then
 * clicks Exit under a security manager that turns System.exit into an exception. It waits for
 * myproxy.properties to record the choice and builds a new window to check that the choice is
 * restored. The other tests check the About message and that the help window is centred on screen.
 */
package uk.ac.dl.myproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/** File > Look and Feel and Exit, Help > About and Help > Help pages. */
public class MainWindowTest {

    @After
    public void close() throws Exception {
        Ui.closeAll();
    }

    /** Lets Exit run up to System.exit, which then throws instead of ending the tests. */
    @SuppressWarnings("removal")
    static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission keeps installing this manager from blocking the rest of
         * the test or Swing.
         */
        public void checkPermission(Permission perm) {
        }

        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void lookAndFeelIsSavedOnExitAndRestored() throws Exception {
        File home = Ui.home(true);
        MyProxyMain main = Ui.main();
        String motif = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
        Ui.click(main, "motif");
        Ui.waitFor(() -> UIManager.getLookAndFeel().getClass().getName().equals(motif));

        // Without this, Exit would end the JVM running the tests. The finally block removes the
        // manager again.
        System.setSecurityManager(new NoExit());
        try {
            Ui.click(main, "exit");
            Properties props = new Properties();
            // The save happens on the event thread after the click, so the file is polled until
            // the lookandfeel entry appears. A missing or unreadable file just means another try.
            Ui.waitFor(() -> {
                try (FileInputStream in = new FileInputStream(new File(home, ".globus/myproxy.properties"))) {
                    props.load(in);
                } catch (Exception e) {
                    return false;
                }
                return motif.equals(props.getProperty("lookandfeel"));
            });
            // Keys already in the copied myproxy.properties must survive the save.
            assertEquals("localhost", props.getProperty("server_url"));
        } finally {
            System.setSecurityManager(null);
        }

        // Resetting to Metal first means the Motif check below passes only if the new window reads
        // the choice back from the file.
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        main = Ui.main();
        assertEquals(motif, UIManager.getLookAndFeel().getClass().getName());
        assertTrue(((JRadioButtonMenuItem) Ui.get(main, "motif")).isSelected());
        // Restoring Metal keeps Motif from leaking into the tests that follow.
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    @Test
    public void about() throws Exception {
        Ui.home(false);
        MyProxyMain main = Ui.main();
        Ui.click(main, "jMenuItem1");
        assertTrue(Ui.answer("Information", "OK").startsWith("This is a simple application"));
    }

    @Test
    public void helpPagesShowTheCentredPage() throws Exception {
        Ui.home(false);
        MyProxyMain main = Ui.main();
        Ui.click(main, "jMenuItem2");
        Ui.waitFor(() -> Ui.get(main, "myproxyhelp") != null && ((Window) Ui.get(main, "myproxyhelp")).isShowing());
        MyProxy_Help help = Ui.get(main, "myproxyhelp");
        JEditorPane page = Ui.get(help, "jEditorPane1");
        Ui.waitFor(() -> {
            try {
                return page.getDocument().getText(0, page.getDocument().getLength()).contains("Change Grid PassPhrase");
            } catch (Exception e) {
                return false;
            }
        });
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The help window is expected at the screen centre for a 500 by 685 window. On a 1920 by
        // 1080 screen that gives x (1920 - 500) / 2 = 710 and y (1080 - 685) / 2 = 197, using
        // integer division.
        assertEquals((screen.width - 500) / 2, help.getX());
        assertEquals((screen.height - 685) / 2, help.getY());
    }
}
