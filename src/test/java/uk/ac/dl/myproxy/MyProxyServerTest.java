/*
 * Tests for the MyProxy menu against a running local MyProxy server, whose user files
 * Ui.home(true) copies into each fresh home. The send and retrieve helpers open the matching
 * dialog, fill its fields, press Ok and return the dialog so error cases can retry in it.
 * Configure is checked for saving to myproxy.properties and reloading. Send and Retrieve are
 * checked for a full round trip and for their validation and server errors.
 */
package uk.ac.dl.myproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.globus.gsi.GlobusCredential;
import org.junit.After;
import org.junit.Test;

/** Config > MyProxy: Configure, Send and Retrieve, against the local MyProxy server. */
public class MyProxyServerTest {

    @After
    public void close() throws Exception {
        Ui.closeAll();
    }

    /**
     * grid is the pass phrase of the user's key, while pass1 and pass2 set the pass phrase the
     * stored credential gets on the server.
     */
    private JDialog send(MyProxyMain main, String user, String pass1, String pass2, String grid) throws Exception {
        Ui.click(main, "send");
        JDialog dialog = Ui.dialog("MyProxy Send Details", false);
        Ui.type(dialog, "username", user);
        Ui.type(dialog, "pass1", pass1);
        Ui.type(dialog, "pass2", pass2);
        Ui.type(dialog, "gridpass", grid);
        Ui.click(dialog, "ok");
        return dialog;
    }

    private JDialog retrieve(MyProxyMain main, String user, String pass, String lifetime) throws Exception {
        Ui.click(main, "retrieve");
        JDialog dialog = Ui.dialog("MyProxy Retrieval Details", false);
        Ui.type(dialog, "username", user);
        Ui.type(dialog, "pass1", pass);
        Ui.type(dialog, "lifetime", lifetime);
        // Retrieve always uses the correct Grid pass phrase, so its failures come only from the
        // user name, MyProxy pass phrase or lifetime.
        Ui.type(dialog, "gridpass", Ui.GRID_PASS);
        Ui.click(dialog, "ok");
        return dialog;
    }

    @Test
    public void configureSavesAndReloadsTheSettings() throws Exception {
        File home = Ui.home(false);
        new File(home, ".globus").mkdir();
        MyProxyMain main = Ui.main();
        Ui.click(main, "configure");
        JDialog dialog = Ui.dialog("Properties", false);
        Ui.type(dialog, "serverurl", "myproxy.test");
        Ui.type(dialog, "serverdn", "/O=Test/CN=myproxy.test");
        Ui.type(dialog, "serverport", "7000");
        // s2048, p10 and c12 are the dialog's buttons for key strength 2048, proxy lifetime 10 and
        // credential lifetime 12, as the saved values below show.
        for (String button : new String[] { "s2048", "p10", "c12" }) {
            Ui.click(dialog, button);
        }
        Ui.click(dialog, "Ok");
        Ui.waitFor(() -> !dialog.isShowing());
        Properties props = new Properties();
        props.load(new FileInputStream(new File(home, ".globus/myproxy.properties")));
        // Joining the five values into one string gives a single comparison whose failure message
        // shows all of them.
        assertEquals("myproxy.test 7000 2048 10 12", props.getProperty("server_url") + " " + props.getProperty("server_port")
                + " " + props.getProperty("proxy_strength") + " " + props.getProperty("proxy_lifetime") + " "
                + props.getProperty("credential_lifetime"));

        Ui.click(main, "configure");
        // Configure puts a new dialog object in the myproxyprops field, so the wait looks for a
        // different, showing instance before reading from it.
        Ui.waitFor(() -> Ui.get(main, "myproxyprops") != dialog && ((JDialog) Ui.get(main, "myproxyprops")).isShowing());
        JDialog again = Ui.get(main, "myproxyprops");
        assertEquals("/O=Test/CN=myproxy.test", Ui.text(again, "serverdn"));
        for (String button : new String[] { "s2048", "p10", "c12" }) {
            assertTrue(((AbstractButton) Ui.get(again, button)).isSelected());
        }
    }

    @Test
    public void configureErrors() throws Exception {
        Ui.home(true);
        MyProxyMain main = Ui.main();
        Ui.click(main, "configure");
        JDialog dialog = Ui.dialog("Properties", false);
        // A blank server name is rejected with the combined name-and-DN message.
        Ui.type(dialog, "serverurl", "");
        Ui.click(dialog, "Ok");
        assertEquals("Server Name and/or Server DN cannot be empty.", Ui.answer("Need More Information", "OK"));

        Ui.type(dialog, "serverurl", "localhost");
        Ui.type(dialog, "serverport", "port");
        Ui.click(dialog, "Ok");
        // A non-integer port is cleared and the dialog stays open.
        assertEquals("Server Port must be a integer.", Ui.answer("Need More Information", "OK"));
        assertEquals("", Ui.text(dialog, "serverport"));
        assertTrue(dialog.isShowing());

        // Pointing user.home at a new home with no .globus is expected to make the save fail with
        // an error message, while the dialog stays open.
        Ui.home(false);
        Ui.type(dialog, "serverport", "7512");
        Ui.click(dialog, "Ok");
        assertTrue(Ui.answer("Error", "OK").startsWith("Unable to save myproxy.properties file"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void sendThenRetrieveAndSave() throws Exception {
        File home = Ui.home(true);
        // A name unique to this run keeps the upload from clashing with credentials stored by
        // earlier runs against the same server.
        String user = "user" + System.nanoTime();
        MyProxyMain main = Ui.main();
        send(main, user, "myproxy phrase", "myproxy phrase", Ui.GRID_PASS);
        assertEquals("Proxy was successfully uploaded.", Ui.answer("Proxy upload", "OK"));

        retrieve(main, user, "myproxy phrase", "1");
        // Answering Yes opens a file chooser, which Ui.choose fills with a path inside the home.
        assertTrue(Ui.answer("Save Proxy", "Yes").contains("Identity:  O=Test,CN=Test User"));
        File saved = new File(home, "retrieved");
        Ui.choose(saved);
        assertEquals("Proxy was successfully saved.", Ui.answer("Proxy saved", "OK"));
        assertEquals("/O=Test/CN=Test User", new GlobusCredential(saved.getPath()).getIdentity());
    }

    @Test
    public void sendErrors() throws Exception {
        File home = Ui.home(true);
        MyProxyMain main = Ui.main();
        // A blank user name gives the warning first. Later steps then fix one problem at a time in
        // the same dialog.
        JDialog dialog = send(main, "", "a", "a", Ui.GRID_PASS);
        Ui.answer("Need More Information", "OK");

        Ui.type(dialog, "username", "someone");
        Ui.type(dialog, "pass2", "b");
        Ui.click(dialog, "ok");
        assertEquals("Password do not match", Ui.answer("Need More Information", "OK"));

        Ui.type(dialog, "pass1", "myproxy phrase");
        Ui.type(dialog, "pass2", "myproxy phrase");
        Ui.type(dialog, "gridpass", "wrong");
        Ui.click(dialog, "ok");
        assertTrue(Ui.answer("Proxy send Error", "OK").endsWith("Is your Grid PassPhrase correct?"));
        assertEquals("", Ui.text(dialog, "gridpass"));

        // With myproxy.properties gone and every field valid, the send fails with the
        // configure-first message.
        new File(home, ".globus/myproxy.properties").delete();
        Ui.type(dialog, "gridpass", Ui.GRID_PASS);
        Ui.click(dialog, "ok");
        assertEquals("Failed to send proxy: Please configure the MyProxy properties first", Ui.answer("Proxy send Error", "OK"));
    }

    @Test
    public void retrieveErrors() throws Exception {
        Ui.home(true);
        String user = "user" + System.nanoTime();
        MyProxyMain main = Ui.main();
        send(main, user, "myproxy phrase", "myproxy phrase", Ui.GRID_PASS);
        Ui.answer("Proxy upload", "OK");

        // A non-integer lifetime gets the dialog's own Need More Information warning.
        JDialog dialog = retrieve(main, user, "wrong phrase", "one");
        assertEquals("Please enter a integer for the Proxy Lifetime", Ui.answer("Need More Information", "OK"));

        Ui.type(dialog, "lifetime", "1");
        Ui.click(dialog, "ok");
        // With the wrong MyProxy pass phrase the get fails, and the dialog stays open.
        assertTrue(Ui.answer("Proxy get Error", "OK").startsWith("Failed to retrieve proxy: MyProxy get failed."));
        assertTrue(dialog.isShowing());
    }
}
