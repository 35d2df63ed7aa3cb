/*
 * Tests for the credential and proxy dialogs. They run against copies of the local server's
 * certificate and key made by Ui.home(true), unlocked with the pass phrase in Ui.GRID_PASS. The
 * changePassPhrase helper fills the change dialog and returns it, because the error cases leave it
 * open for another attempt. Each message box is handled by Ui.answer, which waits for it, presses
 * the button and returns its text.
 */
package uk.ac.dl.myproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.globus.gsi.GlobusCredential;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.junit.After;
import org.junit.Test;

/** Config > Credentials (Change Grid PassPhrase, Info) and Config > Proxy (Create, Info). */
public class CredentialsTest {

    @After
    public void close() throws Exception {
        Ui.closeAll();
    }

    private JDialog changePassPhrase(MyProxyMain main, String current, String new1, String new2) throws Exception {
        Ui.click(main, "changepassword");
        JDialog dialog = Ui.dialog("Change Grid PassPhrase", false);
        Ui.type(dialog, "gridpass", current);
        Ui.type(dialog, "pass1", new1);
        Ui.type(dialog, "pass2", new2);
        Ui.click(dialog, "ok");
        return dialog;
    }

    @Test
    public void changePassPhrase() throws Exception {
        File home = Ui.home(true);
        MyProxyMain main = Ui.main();
        changePassPhrase(main, Ui.GRID_PASS, "new phrase", "new phrase");
        Ui.answer("Change Grid PassPhrase", "OK");
        // Decrypting the rewritten key with the new phrase throws if the change did not happen, so
        // this call is the assertion.
        new BouncyCastleOpenSSLKey(home + "/.globus/userkey.pem").decrypt("new phrase");
    }

    @Test
    public void changePassPhraseErrors() throws Exception {
        File home = Ui.home(true);
        // These bytes, read before any attempt, are compared at the end to show that no failed
        // attempt rewrote the key.
        byte[] key = Files.readAllBytes(new File(home, ".globus/userkey.pem").toPath());
        MyProxyMain main = Ui.main();
        JDialog dialog = changePassPhrase(main, "", "a", "a");
        Ui.answer("Need More Information", "OK");

        // pass1 still holds a from the first try, so setting pass2 to b makes the new entries
        // differ.
        Ui.type(dialog, "gridpass", Ui.GRID_PASS);
        Ui.type(dialog, "pass2", "b");
        Ui.click(dialog, "ok");
        Ui.answer("Need More Information", "OK");
        assertEquals("", Ui.text(dialog, "pass1") + Ui.text(dialog, "pass2"));

        // With a wrong current phrase the error names the Grid pass phrase, only that field is
        // cleared and the dialog stays open.
        Ui.type(dialog, "gridpass", "wrong");
        Ui.type(dialog, "pass1", "a");
        Ui.type(dialog, "pass2", "a");
        Ui.click(dialog, "ok");
        assertTrue(Ui.answer("Change PassPhrase Error", "OK").contains("Is your Grid PassPhrase correct?"));
        assertEquals("", Ui.text(dialog, "gridpass"));
        assertTrue(dialog.isShowing());
        assertArrayEquals(key, Files.readAllBytes(new File(home, ".globus/userkey.pem").toPath()));
    }

    @Test
    public void createProxyThenShowIt() throws Exception {
        File home = Ui.home(true);
        MyProxyMain main = Ui.main();
        Ui.click(main, "createproxy");
        JDialog dialog = Ui.dialog("Create Proxy", false);
        Ui.type(dialog, "gridpass", "wrong");
        Ui.click(dialog, "ok");
        assertTrue(Ui.answer("Proxy create Error", "OK").contains("Is your Grid PassPhrase correct?"));
        assertEquals("", Ui.text(dialog, "gridpass"));

        Ui.type(dialog, "gridpass", Ui.GRID_PASS);
        Ui.click(dialog, "ok");
        // The expiry message comes first and the dialog closes after it is answered, so the proxy
        // file is read only once the dialog has gone.
        assertTrue(Ui.answer("Proxy created", "OK").startsWith("Your proxy is valid until"));
        Ui.waitFor(() -> !dialog.isShowing());
        GlobusCredential proxy = new GlobusCredential(home + "/.globus/x509up");
        assertEquals("/O=Test/CN=Test User", proxy.getIdentity());

        Ui.click(main, "proxyinfo");
        // The proxy subject is the user's subject with a further CN appended, so only the prefix
        // is compared.
        assertTrue(Ui.answer("Proxy Information", "OK").startsWith("Subject:  O=Test,CN=Test User,CN="));
    }

    @Test
    public void certificateInfo() throws Exception {
        Ui.home(true);
        MyProxyMain main = Ui.main();
        Ui.click(main, "info");
        assertTrue(Ui.answer("Certificate Infortmation", "OK").startsWith("Subject:  O=Test,CN=Test User"));
    }
}
