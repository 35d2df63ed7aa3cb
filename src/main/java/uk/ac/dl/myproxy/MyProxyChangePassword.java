/*
 * Swing dialog that re-encrypts the user's private key under a new pass phrase. initComponents
 * builds three password fields and the Ok and Cancel buttons, all sharing one Enter key listener.
 * okActionPerformed validates the entries and loads the key named by the default CoG properties.
 * It decrypts the key with the current pass phrase, encrypts it with the new one and overwrites
 * the file. closeDialog handles Cancel, the window close button and a successful change, and it
 * blanks the fields before disposing.
 */
package uk.ac.dl.myproxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.crypto.BadPaddingException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;

import org.globus.common.CoGProperties;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.util.Util;

/**
 * Modal dialog that changes the pass phrase protecting the user's private key, the userkey file of
 * the default CoG properties. The key is decrypted with the current Grid pass phrase, encrypted
 * with the new one and written back to the same file.
 */
public class MyProxyChangePassword extends javax.swing.JDialog {

        /**
         * The three password fields are read only in okActionPerformed, and are cleared by
         * closeDialog and by some error paths there.
         */
        private JButton cancel;
        private JPasswordField gridpass;
        private JButton ok;
        private JPasswordField pass1;
        private JPasswordField pass2;

        /** Creates new form MyProxyChangePassword */
        public MyProxyChangePassword(JFrame parent, boolean modal) {
                super(parent, modal);
                initComponents();
        }

        /**
         * Rows are: 1 Grid passphrase, 2 new passphrase, 3 re-entered passphrase, 5 buttons. Enter
         * in any field clicks Ok, and Enter on Cancel clicks Cancel.
         */
        private void initComponents() {
                // The 12-column width sets each field's preferred size, and pack at the end sizes
                // the dialog from it.
                gridpass = new JPasswordField(12);
                pass1 = new JPasswordField(12);
                pass2 = new JPasswordField(12);
                ok = new JButton();
                cancel = new JButton();
                getContentPane().setLayout(new GridBagLayout());
                setTitle("Change Grid PassPhrase");
                addWindowListener(new WindowAdapter() {

                        public void windowClosing(WindowEvent evt) {
                                closeDialog(evt);
                        }
                });
                // One listener instance serves the three fields and both buttons. The event source
                // decides which button is clicked, so Enter on a focused Ok also clicks Ok.
                KeyAdapter enter = new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                                if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter"))
                                        (evt.getSource() == cancel ? cancel : ok).doClick();
                        }
                };
                String labels[] = { "Grid PassPhrase", "New PassPhrase", "Re-enter PassPhrase" };
                JPasswordField fields[] = { gridpass, pass1, pass2 };
                // Labels and fields pair by index and go in rows 1 to 3. Each label sits in column
                // 1 anchored west. Each field sits in column 2, filling horizontally with weightx
                // 2, so only the field column grows when the dialog widens.
                for (int i = 0; i < fields.length; i++) {
                        GridBagConstraints label = new GridBagConstraints();
                        label.gridx = 1;
                        label.gridy = i + 1;
                        label.anchor = GridBagConstraints.WEST;
                        label.insets = new Insets(0, 7, 0, 4);
                        getContentPane().add(new JLabel(labels[i]), label);
                        GridBagConstraints field = new GridBagConstraints();
                        field.gridx = 2;
                        field.gridy = i + 1;
                        field.fill = GridBagConstraints.HORIZONTAL;
                        field.ipadx = 10;
                        field.weightx = 2D;
                        field.insets = new Insets(1, 0, 0, 7);
                        fields[i].addKeyListener(enter);
                        getContentPane().add(fields[i], field);
                }
                ok.setMnemonic('o');
                ok.setText("Ok");
                ok.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.black, Color.darkGray));
                ok.setPreferredSize(new Dimension(67, 25));
                ok.addKeyListener(enter);
                ok.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                okActionPerformed(evt);
                        }
                });
                // Ok goes under the label column anchored east and Cancel under the field column,
                // so the two buttons meet at the column boundary.
                GridBagConstraints okconstraints = new GridBagConstraints();
                okconstraints.gridx = 1;
                okconstraints.gridy = 5;
                okconstraints.anchor = GridBagConstraints.EAST;
                okconstraints.insets = new Insets(10, 0, 7, 0);
                getContentPane().add(ok, okconstraints);
                cancel.setMnemonic('c');
                cancel.setText("Cancel");
                cancel.addKeyListener(enter);
                cancel.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent evt) {
                                closeDialog(null);
                        }
                });
                GridBagConstraints cancelconstraints = new GridBagConstraints();
                cancelconstraints.gridx = 2;
                cancelconstraints.gridy = 5;
                cancelconstraints.insets = new Insets(10, 0, 7, 0);
                getContentPane().add(cancel, cancelconstraints);
                pack();
        }

        /**
         * Checks run in order: an empty field, then new entries that differ. The key file is
         * rewritten only once it has been decrypted with the current Grid passphrase.
         */
        private void okActionPerformed(ActionEvent actionevent) {
                // getPassword returns char arrays. The strings built here are what the checks and
                // the key calls below use.
                String current = new String(gridpass.getPassword());
                String newpass = new String(pass1.getPassword());
                String reentered = new String(pass2.getPassword());
                // A blank in any of the three fields gives the same warning, and no field is
                // cleared, so the user fills in only what is missing.
                if (current.equals("") || newpass.equals("") || reentered.equals("")) {
                        JOptionPane.showMessageDialog(this, "Please enter a value for the Grid PassPhrase and the new PassPhrase", "Need More Information", JOptionPane.WARNING_MESSAGE);
                } else if (!newpass.equals(reentered)) {
                        JOptionPane.showMessageDialog(this, "PassPhrases do not match", "Need More Information", JOptionPane.WARNING_MESSAGE);
                        pass1.setText("");
                        pass2.setText("");
                } else {
                        // The key path is read from the default CoG properties each time Ok is
                        // pressed, so a path saved by the Setup Cog dialog earlier in the same
                        // session is used.
                        String keyfile = CoGProperties.getDefault().getUserKeyFile();
                        try {
                                // Decryption runs before anything is written. If it throws,
                                // writeTo is never reached and the file on disk keeps its old
                                // bytes and old pass phrase.
                                OpenSSLKey key = new BouncyCastleOpenSSLKey(keyfile);
                                key.decrypt(current);
                                key.encrypt(newpass);
                                key.writeTo(keyfile);
                                // After the rewrite, access to the key file is restricted to its
                                // owner before success is reported.
                                Util.setOwnerAccessOnly(keyfile);
                                JOptionPane.showMessageDialog(this, "Grid PassPhrase was successfully changed.", "Change Grid PassPhrase", JOptionPane.INFORMATION_MESSAGE);
                                closeDialog(null);
                        } catch (BadPaddingException e) {
                                JOptionPane.showMessageDialog(this, "Failed to change PassPhrase: " + e.getMessage() + "\nIs your Grid PassPhrase correct?", "Change PassPhrase Error", JOptionPane.ERROR_MESSAGE);
                                gridpass.setText("");
                        } catch (Exception e) {
                                JOptionPane.showMessageDialog(this, "Failed to change PassPhrase: " + e.getMessage(), "Change PassPhrase Error", JOptionPane.ERROR_MESSAGE);
                        }
                }
        }

        /**
         * Cancel and the window's close button both forget what was typed.
         */
        final void closeDialog(WindowEvent windowevent) {
                // Clearing before dispose means no typed pass phrase stays in the fields once the
                // dialog is gone.
                gridpass.setText("");
                pass1.setText("");
                pass2.setText("");
                dispose();
        }
}
