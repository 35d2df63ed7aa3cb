/*
 * Dialog that edits four JGlobus CoG settings (user certificate, user key, proxy file and CA
 * certificate locations) and saves them. initComponents fills the text fields from
 * CoGProperties.getDefault() and lays them out. The Ok button, or Enter in any field, runs
 * OkActionPerformed, which stops while any field is empty. Otherwise it copies the four values
 * into that same default object, writes it out and closes. Cancel only disposes, so nothing typed
 * is kept.
 */
package uk.ac.dl.myproxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.globus.common.CoGProperties;

/**
 * Sets up ~/.globus/cog.properties: the user certificate, the user key, the proxy file and the
 * directory of CA certificates that JGlobus and the Config menu read.
 */
public class ConfigurationWizard extends JDialog {

    /** Creates new form ConfigurationWizard */
    public ConfigurationWizard(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        // Every component is created before any listener or layout step, because the Enter
        // listeners and the Ok action reach the button and fields through these fields.
        this.jPanel1 = new javax.swing.JPanel();
        this.usercert = new JTextField(30);
        this.userkey = new JTextField(30);
        this.proxy = new JTextField(30);
        this.cacert = new JTextField(30);
        this.Cancel = new javax.swing.JButton();
        this.Ok = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());
        setTitle("Setup Cog");

        jPanel1.setLayout(new java.awt.GridBagLayout());
        jPanel1.setBorder(new TitledBorder("CoG Properties"));

        // The fields start from the default CoG properties: the saved file, or JGlobus' defaults.
        final CoGProperties cog = CoGProperties.getDefault();
        usercert.setText(cog.getUserCertFile());
        userkey.setText(cog.getUserKeyFile());
        proxy.setText(cog.getProxyFile());
        cacert.setText(cog.getCaCertLocations());

        // Labels and fields pair by index, so both arrays must keep the same length and order. Row
        // i gets label i in column 1 and field i in column 2, and only the field column takes
        // extra width (weightx 1.0).
        final String[] labels = { " User Certificate", " User Key", " Proxy File", " CA Certificates" };
        final JTextField[] fields = { usercert, userkey, proxy, cacert };
        for (int i = 0; i < fields.length; i++) {
            jPanel1.add(new JLabel(labels[i]), new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));
            jPanel1.add(fields[i], new GridBagConstraints(2, i, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 20, 2, 20), 0, 0));
            // Enter in a text field submits, as in the MyProxy properties dialog.
            fields[i].addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(final java.awt.event.KeyEvent evt) {
                    // doClick goes through the Ok action listener, so Enter gets the same
                    // empty-field check as a mouse click.
                    if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Ok.doClick();
                }
            });
        }

        // The panel sits in row 1 across both columns. The buttons share row 3, Ok in column 0
        // anchored east and Cancel in column 1 anchored west, each with weightx 0.5, so the pair
        // stays together in the middle as the dialog widens.
        getContentPane().add(jPanel1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 0));

        Cancel.setMnemonic('c');
        Cancel.setText("Cancel");
        Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Cancel disposes without touching CoGProperties, so edited text is dropped and
                // the saved file is unchanged.
                dispose();
            }
        });
        getContentPane().add(Cancel, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 15, 7, 0), 0, 0));

        Ok.setMnemonic('o');
        Ok.setText("Ok");
        Ok.setBorder(new BevelBorder(BevelBorder.RAISED, Color.gray, Color.white, Color.black, Color.darkGray));
        Ok.setContentAreaFilled(false);
        Ok.setPreferredSize(new Dimension(67, 25));
        Ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                OkActionPerformed(evt);
            }
        });
        getContentPane().add(Ok, new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(7, 0, 7, 15), 0, 0));

        pack();
    }

    /**
     * Writes the four keys to ${user.home}/.globus/cog.properties, making .globus when it is
     * missing. They are set on the default CoG properties too, so the rest of the program sees them
     * without a restart.
     */
    private void OkActionPerformed(final java.awt.event.ActionEvent evt) {
        // An empty field stops the handler before .globus is created, so a rejected attempt leaves
        // the home untouched and the dialog open for correction.
        if (usercert.getText().equals("") || userkey.getText().equals("") || proxy.getText().equals("") || cacert.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "User Certificate, User Key, Proxy File and/or CA Certificates cannot be empty.", "Need More Information", JOptionPane.WARNING_MESSAGE);
            return;
        }
        final File cog_dir = new File(System.getProperty("user.home") + File.separator + ".globus");
        try {
            cog_dir.mkdirs();
            final CoGProperties cog = CoGProperties.getDefault();
            cog.setUserCertFile(usercert.getText());
            cog.setUserKeyFile(userkey.getText());
            cog.setProxyFile(proxy.getText());
            cog.setCaCertLocations(cacert.getText());
            // The path is rebuilt from user.home, so the file goes to that home's .globus whatever
            // location the default properties were loaded from.
            cog.save(cog_dir.getPath() + File.separator + "cog.properties");
        } catch (final Exception e) {
            // A failed write is reported only on standard output and the dialog still closes
            // below. Setters that ran before the failure stay on the shared default object.
            System.out.println("Unable to save cog.properties file\n" + e);
            e.printStackTrace();
        }
        dispose();
    }

    private javax.swing.JButton Cancel;
    private javax.swing.JButton Ok;
    private javax.swing.JPanel jPanel1;
    private JTextField usercert;
    private JTextField userkey;
    private JTextField proxy;
    private JTextField cacert;
}
