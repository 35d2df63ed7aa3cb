/*
 * JUnit tests that drive the main window through the Ui helpers to check the Setup Cog wizard and
 * which Config and MyProxy menu items are enabled. Each test points user.home at a fresh temporary
 * home with Ui.home and builds a MyProxyMain. It opens a menu with Ui.open so the menu listeners
 * recompute enabled states before they are read. close disposes every window after each test, so
 * no dialog carries into the next one.
 */
package uk.ac.dl.myproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

/** Config > Setup Cog, and the enabling rules of the Config, MyProxy and File menus. */
public class ConfigMenuTest {

    @After
    public void close() throws Exception {
        Ui.closeAll();
    }

    @Test
    public void setupCogWritesTheFileAndEnablesTheMenusWithoutRestart() throws Exception {
        File home = Ui.home(false);
        MyProxyMain main = Ui.main();
        Ui.open(main, "configuration");
        // With no .globus at all, neither the Proxy nor the MyProxy submenu is enabled.
        assertFalse(Ui.enabled(main, "cog") || Ui.enabled(main, "myproxy"));

        Ui.click(main, "setup");
        JDialog wizard = Ui.dialog("Setup Cog", false);
        Ui.type(wizard, "usercert", "/certs/usercert.pem");
        Ui.type(wizard, "userkey", "/certs/userkey.pem");
        // The blank proxy field makes Ok show the warning, and the assertion below checks that no
        // .globus directory was created.
        Ui.type(wizard, "proxy", "");
        Ui.type(wizard, "cacert", "/certs/ca");
        Ui.click(wizard, "Ok");
        Ui.answer("Need More Information", "OK");
        assertFalse(new File(home, ".globus").exists());

        Ui.type(wizard, "proxy", "/certs/x509up");
        Ui.click(wizard, "Ok");
        // Ui.click returns before the click runs, so the test waits for the wizard to close before
        // reading the file.
        Ui.waitFor(() -> !wizard.isShowing());
        Properties props = new Properties();
        props.load(new FileInputStream(new File(home, ".globus/cog.properties")));
        assertEquals("/certs/usercert.pem", props.getProperty("usercert"));
        assertEquals("/certs/userkey.pem", props.getProperty("userkey"));
        assertEquals("/certs/x509up", props.getProperty("proxy"));
        assertEquals("/certs/ca", props.getProperty("cacert"));

        // Reopening the menus of the same window must reflect the saved settings without building
        // a new MyProxyMain.
        Ui.open(main, "configuration");
        Ui.open(main, "file");
        assertTrue(Ui.enabled(main, "cog") && Ui.enabled(main, "myproxy") && Ui.enabled(main, "lookandfeel"));
    }

    @Test
    public void configMenuRules() throws Exception {
        Ui.home(false);
        MyProxyMain main = Ui.main();
        Ui.open(main, "configuration");
        assertFalse(Ui.enabled(main, "cog") || Ui.enabled(main, "myproxy") || Ui.enabled(main, "credentials"));

        // cog.properties naming files that do not exist: Proxy and MyProxy, not Credentials.
        File home = Ui.home(false);
        new File(home, ".globus").mkdir();
        // The file has no cacert line and no files exist at these paths. Proxy and MyProxy are
        // expected to follow from the properties alone, while Credentials needs the certificate
        // and key to exist.
        Ui.write(new File(home, ".globus/cog.properties"), "usercert=/none/c.pem\nuserkey=/none/k.pem\nproxy=/none/p\n");
        main = Ui.main();
        Ui.open(main, "configuration");
        assertTrue(Ui.enabled(main, "cog") && Ui.enabled(main, "myproxy"));
        assertFalse(Ui.enabled(main, "credentials"));

        // With the certificate and key, Credentials too; Proxy Info only with the proxy file.
        home = Ui.home(true);
        main = Ui.main();
        Ui.open(main, "configuration");
        Ui.open(main, "cog");
        assertTrue(Ui.enabled(main, "credentials"));
        assertFalse(Ui.enabled(main, "proxyinfo"));
        // An empty file at the proxy path is enough for Proxy Info to be enabled on the next menu
        // open.
        new File(home, ".globus/x509up").createNewFile();
        Ui.open(main, "configuration");
        assertTrue(Ui.enabled(main, "proxyinfo"));
    }

    @Test
    public void sendAndRetrieveNeedServerNameAndDn() throws Exception {
        File home = Ui.home(true);
        MyProxyMain main = Ui.main();
        Ui.open(main, "myproxy");
        assertTrue(Ui.enabled(main, "send") && Ui.enabled(main, "retrieve"));

        // A blank server_dn disables Send and Retrieve, and so does having no myproxy.properties
        // at all.
        Ui.write(new File(home, ".globus/myproxy.properties"), "server_url=localhost\nserver_dn=\n");
        Ui.open(main, "myproxy");
        assertFalse(Ui.enabled(main, "send") || Ui.enabled(main, "retrieve"));

        new File(home, ".globus/myproxy.properties").delete();
        Ui.open(main, "myproxy");
        assertFalse(Ui.enabled(main, "send") || Ui.enabled(main, "retrieve"));
    }
}
