/*
 * Collects a MyProxy username, a passphrase typed twice and the passphrase of the user's grid key,
 * then builds a proxy credential from the local certificate and key and uploads it to a MyProxy
 * server. OK checks the form, copies the values into fields and calls putIntoMyProxy. That method
 * starts a Task thread and shows a progress window while a Swing timer polls the task. The task
 * reads server and lifetime settings from myproxy.properties, decrypts the key with the grid
 * passphrase and puts the credential. The Throwable the task stores decides which message appears
 * and whether the form closes or stays open for another try.
 */
package uk.ac.dl.myproxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import org.globus.common.CoGProperties;
import org.globus.gsi.CertUtil;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.MyProxy;
import org.ietf.jgss.GSSCredential;

/**
 * Labels 1, 2, 3 and 12 carry text. The other labels never get text and only reserve space through
 * their grid cells and insets.
 */
public class MyProxyInsert extends javax.swing.JDialog {

        /**
         * Copied from the form only in okActionPerformed, before the upload thread starts, and
         * read by Task. Because Thread.start comes after these writes, the new thread sees them.
         * Cancel and closing the window reset all three to empty.
         */
        private String _username = "";
        private String _password = "";
        private String _gridpassphrase = "";
        private JButton cancel;
        private JPasswordField gridpass;
        private JLabel jLabel1;
        private JLabel jLabel10;
        private JLabel jLabel11;
        private JLabel jLabel12;
        private JLabel jLabel2;
        private JLabel jLabel3;
        private JLabel jLabel4;
        private JLabel jLabel5;
        private JLabel jLabel6;
        private JLabel jLabel7;
        private JLabel jLabel8;
        private JLabel jLabel9;
        private JButton ok;
        private JPasswordField pass1;
        private JPasswordField pass2;
        private JTextField username;

        /** Creates new form MyProxyInsert */
        public MyProxyInsert(JFrame parent, boolean modal) {
                // The modal flag goes straight to JDialog. The constructor builds and places the
                // components but does not make the dialog visible.
                super(parent, modal);
                initComponents();
        }

        /**
         * Uses a GridBagLayout with labels in column 1, inputs in column 2 and empty labels in
         * columns 0 and 3. Rows are username (1), passphrase (2), re-entry (3), grid passphrase
         * (5) and buttons (7), with spacer labels in rows 4 and 6.
         */
        private void initComponents() {
                jLabel1     = new JLabel();
                jLabel2     = new JLabel();
                jLabel3     = new JLabel();
                username    = new JTextField();
                cancel      = new JButton();
                ok          = new JButton();
                jLabel4     = new JLabel();
                jLabel5     = new JLabel();
                pass2       = new JPasswordField();
                pass1       = new JPasswordField();
                jLabel6     = new JLabel();
                jLabel7     = new JLabel();
                jLabel8     = new JLabel();
                jLabel9     = new JLabel();
                jLabel10    = new JLabel();
                jLabel11    = new JLabel();
                jLabel12    = new JLabel();
                gridpass    = new JPasswordField();
                getContentPane().setLayout(new GridBagLayout());
                setTitle("MyProxy Send Details");
                setFocusCycleRoot(false);
                setResizable(false);
                // Closing with the window button goes through closeDialog, which clears the stored
                // values just as Cancel does.
                addWindowListener(new WindowAdapter() {

                        public void windowClosing(WindowEvent evt) {
                                closeDialog(evt);
                        }
                });
                jLabel1.setText("Username");
                GridBagConstraints gridbagconstraints = new GridBagConstraints();
                gridbagconstraints.gridx = 1;
                gridbagconstraints.gridy = 1;
                getContentPane().add(jLabel1, gridbagconstraints);
                jLabel2.setText("MyProxy PassPhrase");
                GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
                gridbagconstraints1.gridx = 1;
                gridbagconstraints1.gridy = 2;
                getContentPane().add(jLabel2, gridbagconstraints1);
                jLabel3.setText("Re-enter PassPhrase");
                GridBagConstraints gridbagconstraints2 = new GridBagConstraints();
                gridbagconstraints2.gridx = 1;
                gridbagconstraints2.gridy = 3;
                gridbagconstraints2.insets = new Insets(0, 4, 0, 4);
                getContentPane().add(jLabel3, gridbagconstraints2);
                // Focus runs username, passphrase, re-entry, grid passphrase, then OK, in the same
                // order as the rows.
                username.setNextFocusableComponent(pass1);
                // Enter here submits the whole form instead of moving to the next field.
                username.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                usernameKeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints3 = new GridBagConstraints();
                gridbagconstraints3.gridx = 2;
                gridbagconstraints3.gridy = 1;
                // The field stretches across its cell.
                gridbagconstraints3.fill = GridBagConstraints.HORIZONTAL;
                // This is the only constraint with a non-zero weightx, so column 2 takes any spare
                // width. ipadx adds 10 pixels to the field's minimum width.
                gridbagconstraints3.ipadx = 10;
                gridbagconstraints3.weightx = 2D;
                getContentPane().add(username, gridbagconstraints3);
                cancel.setMnemonic('c');
                cancel.setText("Cancel");
                cancel.setToolTipText("");
                cancel.setNextFocusableComponent(ok);
                cancel.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                cancelActionPerformed(evt);
                        }
                });

                // Enter on a focused Cancel button cancels. Everywhere else in the form, Enter
                // presses OK.
                cancel.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                cancelKeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints4 = new GridBagConstraints();
                gridbagconstraints4.gridx = 2;
                gridbagconstraints4.gridy = 7;
                getContentPane().add(cancel, gridbagconstraints4);
                ok.setMnemonic('o');
                ok.setText("Ok");
                ok.setToolTipText("");
                ok.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.black, Color.darkGray));
                // Setting minimum, maximum and preferred size to the same 67 by 25 pixels keeps
                // the bevelled button that size whatever space the layout offers.
                ok.setMaximumSize(new Dimension(67, 25));
                ok.setMinimumSize(new Dimension(67, 25));
                ok.setPreferredSize(new Dimension(67, 25));
                ok.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                okActionPerformed(evt);
                        }
                });

                ok.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                okKeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
                gridbagconstraints5.gridx = 1;
                gridbagconstraints5.gridy = 7;
                // The east anchor puts OK at the right edge of column 1, next to Cancel in column 2.
                gridbagconstraints5.anchor = GridBagConstraints.EAST;
                // The 54-pixel left inset pushes OK away from the labels so it sits near Cancel.
                gridbagconstraints5.insets = new Insets(0, 54, 0, 0);
                getContentPane().add(ok, gridbagconstraints5);
                GridBagConstraints gridbagconstraints6 = new GridBagConstraints();
                gridbagconstraints6.gridx = 1;
                gridbagconstraints6.gridy = 6;
                gridbagconstraints6.insets = new Insets(5, 0, 5, 0);
                // jLabel4 has no text. It only adds 5 pixels above and below row 6, between the
                // grid passphrase and the buttons.
                getContentPane().add(jLabel4, gridbagconstraints6);
                GridBagConstraints gridbagconstraints7 = new GridBagConstraints();
                gridbagconstraints7.gridx = 2;
                gridbagconstraints7.gridy = 4;
                gridbagconstraints7.insets = new Insets(2, 0, 2, 0);
                // jLabel5 is an empty spacer giving row 4 a 2-pixel gap above and below, between
                // the re-entry and grid passphrase rows.
                getContentPane().add(jLabel5, gridbagconstraints7);
                pass2.setNextFocusableComponent(gridpass);
                pass2.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                pass2KeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints8 = new GridBagConstraints();
                gridbagconstraints8.gridx = 2;
                gridbagconstraints8.gridy = 3;
                gridbagconstraints8.fill = GridBagConstraints.HORIZONTAL;
                gridbagconstraints8.ipadx = 10;
                getContentPane().add(pass2, gridbagconstraints8);
                pass1.setNextFocusableComponent(pass2);
                pass1.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                pass1KeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints9 = new GridBagConstraints();
                gridbagconstraints9.gridx = 2;
                gridbagconstraints9.gridy = 2;
                gridbagconstraints9.fill = GridBagConstraints.HORIZONTAL;
                gridbagconstraints9.ipadx = 10;
                gridbagconstraints9.anchor = GridBagConstraints.EAST;
                gridbagconstraints9.insets = new Insets(1, 0, 0, 0);
                getContentPane().add(pass1, gridbagconstraints9);
                GridBagConstraints gridbagconstraints10 = new GridBagConstraints();
                gridbagconstraints10.gridx = 3;
                gridbagconstraints10.gridy = 1;
                gridbagconstraints10.insets = new Insets(0, 17, 0, 17);
                // The empty labels in column 3 form a right margin of 17 or 7 pixels on each side.
                // Those in column 0 do the same on the left.
                getContentPane().add(jLabel6, gridbagconstraints10);
                GridBagConstraints gridbagconstraints11 = new GridBagConstraints();
                gridbagconstraints11.gridx = 3;
                gridbagconstraints11.gridy = 2;
                gridbagconstraints11.insets = new Insets(0, 7, 0, 7);
                getContentPane().add(jLabel7, gridbagconstraints11);
                GridBagConstraints gridbagconstraints12 = new GridBagConstraints();
                gridbagconstraints12.gridx = 3;
                gridbagconstraints12.gridy = 3;
                gridbagconstraints12.insets = new Insets(0, 7, 0, 7);
                getContentPane().add(jLabel8, gridbagconstraints12);
                GridBagConstraints gridbagconstraints13 = new GridBagConstraints();
                gridbagconstraints13.gridx = 0;
                gridbagconstraints13.gridy = 1;
                gridbagconstraints13.insets = new Insets(0, 7, 0, 7);
                getContentPane().add(jLabel9, gridbagconstraints13);
                GridBagConstraints gridbagconstraints14 = new GridBagConstraints();
                gridbagconstraints14.gridx = 0;
                gridbagconstraints14.gridy = 3;
                getContentPane().add(jLabel10, gridbagconstraints14);
                GridBagConstraints gridbagconstraints15 = new GridBagConstraints();
                gridbagconstraints15.gridx = 0;
                gridbagconstraints15.gridy = 2;
                getContentPane().add(jLabel11, gridbagconstraints15);
                jLabel12.setText("Grid PassPhrase");
                GridBagConstraints gridbagconstraints16 = new GridBagConstraints();
                gridbagconstraints16.gridx = 1;
                gridbagconstraints16.gridy = 5;
                getContentPane().add(jLabel12, gridbagconstraints16);
                gridpass.setNextFocusableComponent(ok);
                gridpass.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                gridpassKeyPressed(evt);
                        }
                });
                GridBagConstraints gridbagconstraints17 = new GridBagConstraints();
                gridbagconstraints17.gridx = 2;
                gridbagconstraints17.gridy = 5;
                gridbagconstraints17.fill = GridBagConstraints.HORIZONTAL;
                gridbagconstraints17.ipadx = 10;
                getContentPane().add(gridpass, gridbagconstraints17);
                // Centres a 320 by 170 dialog on the screen. For example, on a 1920 by 1080 screen
                // it is placed at x = (1920 - 320) / 2 = 800 and y = (1080 - 170) / 2 = 455.
                Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
                setBounds((dimension.width - 320) / 2, (dimension.height - 170) / 2, 320, 170);
        }

        /**
         * Matches the key by the display text KeyEvent gives for its code, not by the code itself.
         * Any other key is ignored.
         */
        final void cancelKeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        cancel.doClick();
        }

        /**
         * doClick runs OK's action listeners exactly as a mouse click would, so keyboard and mouse
         * take the same path.
         */
        final void okKeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        ok.doClick();
        }

        /**
         * Enter in the last field submits the form through the OK button.
         */
        final void gridpassKeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        ok.doClick();
        }

        /**
         * Enter in the re-entry field submits at once, so the grid passphrase check in
         * okActionPerformed catches an empty grid passphrase.
         */
        final void pass2KeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        ok.doClick();
        }

        /**
         * Enter here submits before the re-entry field may be filled, which leads to the mismatch
         * message.
         */
        final void pass1KeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        ok.doClick();
        }

        /**
         * Enter in the username field submits the form, so an empty passphrase gets the
         * missing-value warning.
         */
        final void usernameKeyPressed(KeyEvent keyevent) {
                String s = KeyEvent.getKeyText(keyevent.getKeyCode());
                if (s.equals("Enter"))
                        ok.doClick();
        }

        /**
         * Stores the form values in the fields the task reads, checks them, and starts the upload
         * only when every check passes. On a failed check the dialog stays open with a warning.
         */
        private void okActionPerformed(ActionEvent actionevent) {
                _username = username.getText();
                _password = pass1.getText();
                _gridpassphrase = gridpass.getText();
                // Checks run in a fixed order. An empty username or first passphrase is reported
                // first, then an empty grid passphrase, and only then a mismatch between the two
                // passphrase fields. Only the first passphrase field is checked for emptiness; the
                // second only has to equal it.
                if (_username.equals("") || _password.equals("")) {
                        JOptionPane.showMessageDialog(this, "Please enter a value for the username and/or password", "Need More Information", JOptionPane.WARNING_MESSAGE);
                } else if (_gridpassphrase.equals("")) {
                        JOptionPane.showMessageDialog(this, "Please enter a value for the Grid PassPhrase", "Need More Information", JOptionPane.WARNING_MESSAGE);
                } else {
                        // For example, "abc" and "abd" do not match, so both passphrase fields are
                        // cleared and the user must type both again. The username and grid
                        // passphrase stay as entered.
                        if (!_password.equals(pass2.getText())) {
                                JOptionPane.showMessageDialog(this, "Password do not match", "Need More Information", JOptionPane.WARNING_MESSAGE);
                                pass1.setText("");
                                pass2.setText("");
                        } else
                                putIntoMyProxy();
                }
        }

        /**
         * Empties the stored values before disposing, so nothing from the form is left in them
         * after a cancel.
         */
        private void cancelActionPerformed(ActionEvent actionevent) {
                _username = "";
                _password = "";
                _gridpassphrase = "";
                dispose();
        }

        /**
         * Same reset as Cancel, reached through the window listener.
         */
        final void closeDialog(WindowEvent windowevent) {
                _username = "";
                _password = "";
                _gridpassphrase = "";
                dispose();
        }

        /**
         * Runs on the event thread. It shows a modal progress window while a Task uploads in the
         * background, then sorts out how the window ended. Only a success or a Cancel in the
         * progress window leaves the form closed; every failure keeps it open.
         */
        private void putIntoMyProxy() {
                JLabel label = new JLabel("Sending proxy...");
                // The bar only cycles to show activity. Its 0 to 10 range does not measure
                // progress.
                JProgressBar progressBar = new JProgressBar(0, 10);
                progressBar.setValue(0);
                Object array[] = {
                        label, progressBar
                };
                Object options[] = {
                        "Cancel"
                };
                // The only button is the "Cancel" option, so pane.getValue()
                // is either that object, null if the window is closed, or still
                // UNINITIALIZED_VALUE when the dialog is disposed by code.
                final JOptionPane pane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[0]);
                final JDialog dialog = pane.createDialog(this, "Contacting MyProxy Server..");
                // The task reads the username, passphrase and grid passphrase from this dialog
                // through its owner reference.
                final Task task = new Task(this);
                // Fires every 250 ms on the event thread. When the task reports done, it disposes
                // the progress window, which makes dialog.show() below return with the pane value
                // still UNINITIALIZED_VALUE.
                final javax.swing.Timer timer = new javax.swing.Timer(250, new ActionListener() {

                        public void actionPerformed(ActionEvent actionevent) {
                                if (task.isDone()) {
                                        dialog.dispose();
                                } else {
                                        // Steps the bar through 0 to 9 and wraps. For example, (9
                                        // + 1) % 10 gives 0.
                                        progressBar.setValue((progressBar.getValue() + 1) % 10);
                                }
                        }
                });
                timer.start();
                task.start();
                try {
                        // Gives a fast failure, such as a missing properties file, 500 ms to be
                        // stored before deciding whether to show the progress window. The event
                        // thread is blocked during the pause, and an interruption is ignored.
                        Thread.sleep(500L);
                }

                catch (Exception exception) {
                }
                Object value = null;
                // If the task has already failed, the progress window is skipped and the failure
                // is treated like a dispose by the timer. A task that has already succeeded still
                // shows the window, and the next timer tick closes it.
                if (task.getException() == null) {
                        // createDialog returns a modal dialog, so show() blocks until the timer
                        // disposes it or the user presses Cancel or closes it.
                        dialog.show();
                        value = pane.getValue();
                } else {
                        value = JOptionPane.UNINITIALIZED_VALUE;
                }
                // The progress window is gone by now, so the poller is no longer needed.
                timer.stop();
                {
                        // null means the progress window was closed and options[0] means Cancel was
                        // pressed. Both call task.cancel(), which only sets the task's flag.
                        if (value == null || value == options[0]) {
                                task.cancel();
                        } else if (value == JOptionPane.UNINITIALIZED_VALUE) {
                                // In this branch the task has set done, and the exception is
                                // written before done, so the value read here is the final result.
                                Throwable throwable = task.getException();
                                if (throwable == null) {
                                        JOptionPane.showMessageDialog(this, "Proxy was successfully uploaded.", "Proxy upload", JOptionPane.INFORMATION_MESSAGE);
                                        // The form closes only after a successful upload.
                                        dispose();
                                } else if (throwable instanceof NoClassDefFoundError) {
                                        // Raised when a class the upload needs cannot be loaded.
                                        // The task catches this error separately, so this is the
                                        // only branch that names the missing Bouncy Castle jar.
                                        JOptionPane.showMessageDialog(this, throwable.getMessage() + "\n" + "Make sure you have downloaded the Bouncy Castle jar file.", "Error", JOptionPane.ERROR_MESSAGE);
                                } else if (String.valueOf(throwable.getMessage()).startsWith("org.bouncycastle.asn1.x509.X509Extension.getValue()") || (throwable instanceof NoSuchMethodError)) {
                                        // An outdated JCE jar in the JRE extensions directory clashes with the Bouncy Castle classes
                                        String javahome = System.getProperty("java.home");
                                        // Looks for the jar under both java.home/lib/ext and
                                        // java.home/jre/lib/ext, so the check works whether
                                        // java.home points at a JRE or at a JDK.
                                        File oldjce = new File(javahome + File.separator + "lib" + File.separator + "ext" + File.separator + "jce-jdk13-117.jar");
                                        File oldjce2 = new File(javahome + File.separator + "jre" + File.separator + "lib" + File.separator + "ext" + File.separator + "jce-jdk13-117.jar");
                                        if (oldjce.exists()) {
                                                JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in your java classpath.\n" + "Please remove " + oldjce.getAbsolutePath() + "\n" + "All java applications need to be closed before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                                        } else if (oldjce2.exists()) {
                                                JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in you class path.\n" + "Please remove " + oldjce2.getAbsolutePath() + "\n" + "All java applications need to be closed before it can be removed", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                                        } else {
                                                // Neither jar was found, so the message falls back
                                                // to an operating system explanation.
                                                JOptionPane.showMessageDialog(this, "The Java Cog Kit used with the Data Portal Proxy does not fully support this Operating System.\nSending your credentials into the MyProxy Server does not work.\nPlease try the Data Portal Proxy with another OS.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                                        }
                                } else if (throwable instanceof BadPaddingException) {
                                        // BadPaddingException is taken as a wrong grid passphrase.
                                        // Only that field is cleared, and the form stays up with
                                        // the other entries kept.
                                        JOptionPane.showMessageDialog(this, "Failed to send proxy: " + throwable.getMessage() + "\nIs your Grid PassPhrase correct?", "Proxy send Error", JOptionPane.ERROR_MESSAGE);
                                        gridpass.setText("");
                                        setVisible(true);
                                } else {
                                        // Every other failure lands here, including a missing
                                        // properties file, a missing or non-numeric setting, and
                                        // server errors. The form is not disposed.
                                        JOptionPane.showMessageDialog(this, "Failed to send proxy: " + throwable.getMessage(), "Proxy send Error", JOptionPane.ERROR_MESSAGE);
                                        setVisible(true);
                                }
                        }
                }
        }

        /**
         * Does the credential work off the event thread. The event thread learns the result only
         * through the volatile done and exception fields, and each path through run ends by
         * setting done.
         */
        static class Task extends Thread {

                /**
                 * run writes exception before done, so a reader that sees done as true also sees
                 * the stored Throwable, or null on success.
                 */
                private volatile boolean done;
                private volatile Throwable exception;
                private volatile boolean cancel;
                /**
                 * Source of the three values copied from the form before this thread was started.
                 */
                private final MyProxyInsert owner;

                public boolean isDone() {
                        return done;
                }

                public void cancel() {
                        cancel = true;
                }

                public boolean isCancelled() {
                        return cancel;
                }

                public Throwable getException() {
                        return exception;
                }

                /**
                 * Every Throwable is caught and stored rather than thrown, so failures reach the
                 * user only through getException after done is set.
                 */
                public void run() {
                        try {

                                // The settings file is looked up in the .globus directory under
                                // user.home. For example, a home of /home/x gives
                                // /home/x/.globus/myproxy.properties.
                                File proxyProps = new File(System.getProperty("user.home") + File.separator + ".globus" + File.separator + "myproxy.properties");
                                if (proxyProps.exists()) {
                                        Properties properties = new Properties();
                                        FileInputStream in = new FileInputStream(proxyProps);
                                        properties.load(in);
                                        in.close();

                                        // Integer.parseInt throws NumberFormatException for a
                                        // missing key (null) or non-numeric text. The catch below
                                        // stores it, and the dialog shows it as a generic send
                                        // failure.
                                        int keybits = Integer.parseInt(properties.getProperty("proxy_strength"));
                                        int hours = Integer.parseInt(properties.getProperty("proxy_lifetime"));
                                        int cred_hours = Integer.parseInt(properties.getProperty("credential_lifetime"));
                                        int port = Integer.parseInt(properties.getProperty("server_port"));
                                        // server_url is passed as the host together with the
                                        // numeric server_port.
                                        MyProxy myproxy = new MyProxy(properties.getProperty("server_url"), port);
                                        // The default CoG properties supply the paths of the
                                        // user's certificate and private key files.
                                        CoGProperties props = CoGProperties.getDefault();
                                        String certfile = props.getUserCertFile();
                                        String keyfile = props.getUserKeyFile();
                                        X509Certificate userCert = CertUtil.loadCertificate(certfile);
                                        OpenSSLKey key = new BouncyCastleOpenSSLKey(keyfile);
                                        // The key must be decrypted with the grid passphrase
                                        // before getPrivateKey is called. An exception thrown here
                                        // goes to the dialog, which gives BadPaddingException its
                                        // own passphrase message.
                                        key.decrypt(owner._gridpassphrase);
                                        PrivateKey userKey = key.getPrivateKey();
                                        // Signs a new credential from the user certificate with a
                                        // key of keybits bits and full delegation. Its lifetime is
                                        // credential_lifetime hours in seconds, so a value of 12
                                        // gives 12 * 3600 = 43200 seconds.
                                        GlobusCredential credential = BouncyCastleCertProcessingFactory.getDefault().createCredential(new X509Certificate[] { userCert }, userKey, keybits, cred_hours * 3600, GSIConstants.DELEGATION_FULL);
                                        // Wraps the new key and chain as a GSS credential usable
                                        // for both initiating and accepting, the form MyProxy.put
                                        // takes.
                                        GSSCredential proxy = new GlobusGSSCredentialImpl(new X509Credential(credential.getPrivateKey(), credential.getCertificateChain()), GSSCredential.INITIATE_AND_ACCEPT);
                                        System.out.println("Created Proxy Credential");
                                        System.out.println("Credential info:");
                                        System.out.println("Subject : " + proxy.getName());
                                        System.out.println("LifeTime : " + proxy.getRemainingLifetime());

                                        // Stores the credential under the MyProxy username and
                                        // passphrase. The lifetime is proxy_lifetime hours in
                                        // seconds, so a value of 2 gives 7200.
                                        myproxy.put(proxy, owner._username, owner._password, hours * 3600);
                                } else {
                                        // A missing file takes the same path as any other failure,
                                        // and its message is shown by the generic error branch.
                                        throw new Exception("Please configure the MyProxy properties first");
                                }
                                // Set only after put has returned, so done without an exception
                                // means the upload completed.
                                done = true;
                        } catch (NoClassDefFoundError noclassdeffounderror) {
                                noclassdeffounderror.printStackTrace();
                                exception = noclassdeffounderror;
                                done = true;
                        } catch (Throwable throwable) {
                                System.out.println(throwable);
                                exception = throwable;
                                done = true;
                        }
                }

                /**
                 * All three flags start cleared, so isDone is false until run finishes and
                 * getException is null until a failure is caught.
                 */
                Task(MyProxyInsert myproxyinsert) {
                        super();
                        owner = myproxyinsert;
                        done = false;
                        exception = null;
                        cancel = false;
                }
        }

}
