/*
 * Stand-in for org.globus.tools.proxy.GridProxyInit, the CoG kit's proxy creation dialog, which no
 * registry here serves. It has only the members that MyProxyMain calls beyond JDialog's own, and
 * hands the real work on to JGlobus 2.1.0: it decrypts the user key named by cog.properties,
 * creates a proxy and saves it to the proxy file, readable by its owner only.
 */
package org.globus.tools.proxy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.globus.common.CoGProperties;
import org.globus.gsi.CertUtil;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.util.Util;

public class GridProxyInit extends JDialog {

    private boolean runAsApplication = true;
    private boolean closeOnSuccess = false;
    private final JPasswordField gridpass = new JPasswordField(15);
    private final JButton ok = new JButton("Create");
    private final JButton cancel = new JButton("Cancel");

    public GridProxyInit(JFrame parent, boolean modal) {
        super(parent, modal);
        setTitle("Create Proxy");
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        g.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(new JLabel("Grid PassPhrase"), g);
        g.gridx = 1;
        getContentPane().add(gridpass, g);
        g.gridx = 0;
        g.gridy = 1;
        getContentPane().add(ok, g);
        g.gridx = 1;
        getContentPane().add(cancel, g);
        // Enter in the pass phrase field creates the proxy.
        gridpass.addActionListener(evt -> ok.doClick());
        ok.addActionListener(evt -> createProxy());
        cancel.addActionListener(evt -> close());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });
    }

    public void setRunAsApplication(boolean runAsApplication) {
        this.runAsApplication = runAsApplication;
    }

    public void setCloseOnSuccess(boolean closeOnSuccess) {
        this.closeOnSuccess = closeOnSuccess;
    }

    private void close() {
        dispose();
        if (runAsApplication) {
            System.exit(0);
        }
    }

    private void createProxy() {
        CoGProperties props = CoGProperties.getDefault();
        try {
            X509Certificate cert = CertUtil.loadCertificate(props.getUserCertFile());
            OpenSSLKey key = new BouncyCastleOpenSSLKey(props.getUserKeyFile());
            if (key.isEncrypted()) {
                key.decrypt(new String(gridpass.getPassword()));
            }
            GlobusCredential proxy = BouncyCastleCertProcessingFactory.getDefault().createCredential(
                    new X509Certificate[] { cert }, key.getPrivateKey(), props.getProxyStrength(),
                    props.getProxyLifeTime() * 3600, GSIConstants.DELEGATION_FULL);
            File file = Util.createFile(props.getProxyFile());
            Util.setOwnerAccessOnly(file.getPath());
            FileOutputStream out = new FileOutputStream(file);
            proxy.save(out);
            out.close();
            JOptionPane.showMessageDialog(this, "Your proxy is valid until "
                    + proxy.getCertificateChain()[0].getNotAfter(), "Proxy created",
                    JOptionPane.INFORMATION_MESSAGE);
            if (closeOnSuccess) {
                close();
            }
        } catch (BadPaddingException e) {
            JOptionPane.showMessageDialog(this, "Failed to create proxy: " + e.getMessage()
                    + "\nIs your Grid PassPhrase correct?", "Proxy create Error", JOptionPane.ERROR_MESSAGE);
            gridpass.setText("");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Failed to create proxy: " + e.getMessage(),
                    "Proxy create Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
