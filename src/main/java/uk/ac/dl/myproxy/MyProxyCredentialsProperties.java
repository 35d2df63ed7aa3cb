/*
 * Shows a modal Swing dialog for editing MyProxy settings kept in myproxy.properties under the
 * user's home .globus directory: proxy lifetime, credential lifetime and proxy strength as radio
 * groups, plus server name, DN and port as text fields. The constructor builds the widgets,
 * registers the dialog as its own key listener, then reads the file to preselect buttons and fill
 * the fields. Each radio handler stores its choice as a string in a private field. Ok checks the
 * text fields, merges all six values into the existing file and closes the dialog. Cancel closes
 * it without writing.
 */
package uk.ac.dl.myproxy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own KeyListener so that keyPressed below can press whichever of Ok or Cancel
 * holds focus; the constructor registers it.
 */
public class MyProxyCredentialsProperties extends JDialog implements KeyListener {
    
       /**
        * Hours as a string, written verbatim as credential_lifetime on Ok; set by the c12, c24,
        * c168 and c672 handlers or loaded from the file. The initial "168" matches the c168 button
        * that setSelected picks when no file is read.
        */
       private String _cred_lifetime  = "168";
       /**
        * Key size in bits as a string, saved as proxy_strength; "512" matches the s512 default
        * selection.
        */
       private String _strength       = "512";
       /**
        * Hours as a string, saved as proxy_lifetime; "2" matches the p2 default selection.
        */
       private String _proxy_lifetime = "2";
       /**
        * These three stay null until getText copies the text fields during Ok. OkActionPerformed
        * calls getText before it touches Properties, because setProperty rejects a null value.
        */
       private String _dn             = null;
       private String _url            = null;
       private String _port           = null;

    /** Creates new form MyProxyCredentialsProperties */
    public MyProxyCredentialsProperties(JFrame parent, boolean modal) {
        
        super(parent, modal);
        // initComponents must run first: setSelected sets buttons and text fields that are created
        // there and would hit null references otherwise.
        initComponents();
        addKeyListener( this);
        setSelected();
        
    }
    
    /**
     * Builds the widgets, wires each one to its handler and lays them out. jPanel1 holds the
     * settings in a grid: row 0 proxy lifetime, row 1 credential lifetime, row 2 strength, rows 3,
     * 5 and 7 server name, DN and port. The content pane holds jPanel1 above the Ok and Cancel
     * buttons.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        this.proxylifetime_group = new javax.swing.ButtonGroup();
        this.strength_group = new javax.swing.ButtonGroup();
        this.credential_lifetime = new javax.swing.ButtonGroup();
        this.jPanel1 = new javax.swing.JPanel();
        this.lifetime = new javax.swing.JLabel();
        this.strength = new javax.swing.JLabel();
        this.jPanel2 = new javax.swing.JPanel();
        this.c12 = new javax.swing.JRadioButton();
        this.c24 = new javax.swing.JRadioButton();
        this.c168 = new javax.swing.JRadioButton();
        this.c672 = new javax.swing.JRadioButton();
        this.jPanel3 = new javax.swing.JPanel();
        this.s512 = new javax.swing.JRadioButton();
        this.s1024 = new javax.swing.JRadioButton();
        this.s2048 = new javax.swing.JRadioButton();
        this.s4096 = new javax.swing.JRadioButton();
        this.jLabel5 = new javax.swing.JLabel();
        this.serverurl = new javax.swing.JTextField();
        this.serverdn = new javax.swing.JTextField();
        this.jLabel6 = new javax.swing.JLabel();
        this.jLabel7 = new javax.swing.JLabel();
        this.serverport = new javax.swing.JTextField();
        this.jPanel4 = new javax.swing.JPanel();
        this.p1 = new javax.swing.JRadioButton();
        this.p2 = new javax.swing.JRadioButton();
        this.p10 = new javax.swing.JRadioButton();
        this.p24 = new javax.swing.JRadioButton();
        this.jLabel8 = new javax.swing.JLabel();
        this.jLabel9 = new javax.swing.JLabel();
        this.jLabel10 = new javax.swing.JLabel();
        this.jLabel11 = new javax.swing.JLabel();
        this.jLabel14 = new javax.swing.JLabel();
        this.Cancel = new javax.swing.JButton();
        this.Ok = new javax.swing.JButton();
        this.jLabel1 = new javax.swing.JLabel();
        this.jLabel2 = new javax.swing.JLabel();
        this.jLabel3 = new javax.swing.JLabel();
        this.jLabel4 = new javax.swing.JLabel();
        this.jLabel12 = new javax.swing.JLabel();
        // g positions the labels in column 1 and g1 the inputs in column 2. Both objects are
        // reused, and any field that is not reset carries over to the next add. This works because
        // GridBagLayout copies the constraints when a component is added.
        final GridBagLayout layout=new GridBagLayout();
        final GridBagConstraints g = new GridBagConstraints();

        // The content pane gets its own GridBagLayout; the layout in the local variable serves
        // only jPanel1.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Properties");
        getAccessibleContext().setAccessibleParent(this);
        
        jPanel1.setLayout(layout);
        jPanel1.setBorder(new TitledBorder("MyProxy Server Properties"));
        jPanel1.setMinimumSize(new Dimension(445,180));
        jPanel1.setPreferredSize(new Dimension(440,210));

        lifetime.setText(" Credential Lifetime       ");
        g.gridx = 1;
        g.gridy = 1;
        g.fill=GridBagConstraints.HORIZONTAL;

        jPanel1.add(lifetime, g);

        strength.setText(" Proxy Strength (bits)");
        final GridBagConstraints g1 = new GridBagConstraints();
        g1.gridx = 1;
        g1.gridy = 2;
        g1.fill=GridBagConstraints.HORIZONTAL;

        jPanel1.add(strength, g1);

        credential_lifetime.add(c12);
        // This selection is temporary. setSelected runs right after construction and picks the
        // button that matches the file, or c168 when there is none.
        c12.setSelected(true);
        c12.setText("12 h");
        c12.setActionCommand("12");
        // Radio buttons cannot take focus, so Tab moves only among the three text fields and the
        // two buttons.
        c12.setFocusable(false);
        c12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                c12ActionPerformed(evt);
            }
        });

        jPanel2.add(c12);

        credential_lifetime.add(c24);
        c24.setText("24 h");
        c24.setActionCommand("24");
        c24.setFocusable(false);
        c24.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                c24ActionPerformed(evt);
            }
        });

        jPanel2.add(c24);

        credential_lifetime.add(c168);
        c168.setText("1 week");
        c168.setActionCommand("672");
        c168.setFocusable(false);
        c168.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                c168ActionPerformed(evt);
            }
        });

        jPanel2.add(c168);

        credential_lifetime.add(c672);
        c672.setText("1 month");
        c672.setActionCommand("168");
        c672.setFocusable(false);
        c672.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                c672ActionPerformed(evt);
            }
        });

        jPanel2.add(c672);
        
        g1.gridx = 2;
        g1.gridy = 1;
        g1.fill=GridBagConstraints.HORIZONTAL;

        // Only gridx and gridy change here; fill is still HORIZONTAL from the strength label's
        // constraints.
        jPanel1.add(jPanel2, g1);

        strength_group.add(s512);
        s512.setSelected(true);
        s512.setText("512 ");
        s512.setFocusable(false);
        s512.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        s512.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                s512ActionPerformed(evt);
            }
        });

        jPanel3.add(s512);

        strength_group.add(s1024);
        s1024.setText("1024  ");
        s1024.setFocusable(false);
        s1024.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                s1024ActionPerformed(evt);
            }
        });

        jPanel3.add(s1024);

        strength_group.add(s2048);
        s2048.setText("2048");
        s2048.setFocusable(false);
        s2048.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                s2048ActionPerformed(evt);
            }
        });

        jPanel3.add(s2048);

        strength_group.add(s4096);
        s4096.setText("4096  ");
        s4096.setFocusable(false);
        s4096.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                s4096ActionPerformed(evt);
            }
        });

        jPanel3.add(s4096);
        
        g1.gridx = 2;
        g1.gridy = 2;
        g1.fill=GridBagConstraints.HORIZONTAL;

        jPanel1.add(jPanel3, g1);

        jLabel5.setText(" Server Name");
        g.gridx = 1;
        g.gridy = 3;
        g.fill=GridBagConstraints.HORIZONTAL;
        
        jPanel1.add(jLabel5, g);

        serverurl.setText("myproxy.grid.example");
        // Tab order runs server name, then DN, then port, then Ok. Ok and Cancel point at each
        // other, so focus then cycles between the two buttons.
        serverurl.setNextFocusableComponent(serverdn);
        serverurl.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                serverurlKeyPressed(evt);
            }
        });
        
        g1.gridx = 2;
        g1.gridy = 3;
        g1.fill=GridBagConstraints.HORIZONTAL;
        // These 20-pixel side insets stay on g1 for the DN and port fields too, until they are
        // reset before jPanel4 is added.
        g1.insets = new Insets(0,20,0,20);
                
        jPanel1.add(serverurl, g1);

        // The same default text appears in setSelected, where it fills the field when the file
        // lacks server_dn. Change both places together.
        serverdn.setText("/C=XX/O=Example/OU=Example/L=Example/CN=host/myproxy.grid.example/E=admin@grid.example");
        serverdn.setNextFocusableComponent(serverport);
        serverdn.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                serverdnKeyPressed(evt);
            }
        });
               
        g1.gridx = 2;
        g1.gridy = 5;
        g1.fill=GridBagConstraints.HORIZONTAL;
        g1.insets = new Insets(0,20,0,20);
        
        jPanel1.add(serverdn,g1);

        jLabel6.setText(" Server DN");
        g.gridx = 1;
        g.gridy = 5;
        g.fill=GridBagConstraints.HORIZONTAL;
        
        jPanel1.add(jLabel6,g);

        jLabel7.setText(" Server Port");
        g.gridx = 1;
        g.gridy = 7;
        g.fill=GridBagConstraints.HORIZONTAL;
        
        jPanel1.add(jLabel7, g);

        // The default matches the server_port fallback in setSelected, and the text must parse as
        // an int or Ok refuses to save.
        serverport.setText("7512");
        serverport.setNextFocusableComponent(Ok);
        serverport.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                serverportKeyPressed(evt);
            }
        });
             
        g1.gridx = 2;
        g1.gridy = 7;
        g1.fill=GridBagConstraints.HORIZONTAL;
        g1.insets = new Insets(0,20,0,20);
        
        jPanel1.add(serverport,g1);
        
        // The fixed preferred width keeps the four proxy lifetime buttons on one row in jPanel4's
        // default flow layout.
        jPanel4.setPreferredSize(new Dimension(255,33));

        proxylifetime_group.add(p1);
        p1.setText("1 h   ");
        p1.setFocusable(false);
        p1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                p1ActionPerformed(evt);
            }
        });

        jPanel4.add(p1);

        proxylifetime_group.add(p2);
        p2.setSelected(true);
        p2.setText("2 h  ");
        p2.setFocusable(false);
        p2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                p2ActionPerformed(evt);
            }
        });

        jPanel4.add(p2);

        proxylifetime_group.add(p10);
        p10.setText("10 h    ");
        p10.setFocusable(false);
        p10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                p10ActionPerformed(evt);
            }
        });

        jPanel4.add(p10);

        proxylifetime_group.add(p24);
        p24.setText("24 h ");
        p24.setFocusable(false);
        p24.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                p24ActionPerformed(evt);
            }
        });

        jPanel4.add(p24);
        
        g1.gridx = 2;
        g1.gridy = 0;
        g1.fill=GridBagConstraints.HORIZONTAL;
        // Insets are cleared so the 20-pixel padding left from the text fields does not pad the
        // proxy lifetime row.
        g1.insets = new Insets(0,0,0,0);
        
        jPanel1.add(jPanel4, g1);

        jLabel8.setText(" Proxy Lifetime");
        jLabel8.setToolTipText("Maximum lifetime of a Proxy retieved from MyProxy");
        
        g.gridx = 1;
        g.gridy = 0;
        g.fill=GridBagConstraints.HORIZONTAL;
        jPanel1.add(jLabel8,g);

        g.gridx = 0;
        g.gridy = 0;
        // ipadx stays at 6 on g, so the empty jLabel14 added later in column 3 gets the same
        // padding as jLabel9 in column 0. The two empty labels pad the grid's outer columns.
        g.ipadx = 6;
        jPanel1.add(jLabel9, g);

        // The empty jLabel10 and jLabel11 fill rows 4 and 6 with 2 pixels above and below, which
        // spaces out the three text-field rows.
        jPanel1.add(jLabel10, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

        jPanel1.add(jLabel11, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 2, 0), 0, 0));

        g.gridx = 3;
        g.gridy = 0;
        g.fill=GridBagConstraints.HORIZONTAL;
        
        jPanel1.add(jLabel14, g);

        // jPanel1 spans five content-pane columns in row 1. Ok sits in column 1 and Cancel in
        // column 3, under it.
        getContentPane().add(jPanel1, new GridBagConstraints(0, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 0));

        Cancel.setMnemonic('c');
        Cancel.setText("Cancel");
        // Cancel hands focus to Ok, and Ok hands it back, so keyboard focus alternates between the
        // two buttons.
        Cancel.setNextFocusableComponent(Ok);
        Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                CancelActionPerformed(evt);
            }
        });
        Cancel.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                CancelKeyPressed(evt);
            }
        });
        
        getContentPane().add(Cancel,new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        Ok.setMnemonic('o');
        Ok.setText("Ok");
        // With content-area filling off and a raised bevel border, Ok is drawn differently from
        // Cancel. The preferred size fixes its width despite the custom border.
        Ok.setBorder(new BevelBorder(BevelBorder.RAISED,Color.gray,Color.white,Color.black, Color.darkGray));
        Ok.setContentAreaFilled(false);
        Ok.setNextFocusableComponent(Cancel);
        Ok.setPreferredSize(new Dimension(67,25));
        Ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                OkActionPerformed(evt);
            }
        });
        Ok.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(final java.awt.event.KeyEvent evt) {
                OkKeyPressed(evt);
            }
        });
        
        getContentPane().add(Ok, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // The five empty labels jLabel1, jLabel2, jLabel3, jLabel4 and jLabel12 act only as
        // spacers. Their insets set the gaps around the panel and between and beside the two
        // buttons.
        getContentPane().add(jLabel1, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 0, 7, 0), 0, 0));

        getContentPane().add(jLabel2, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 15), 0, 0));

        getContentPane().add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 74, 5, 74), 0, 0));

        getContentPane().add(jLabel4, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 18, 5, 18), 0, 0));

        getContentPane().add(jLabel12, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 8, 0), 0, 0));
        
        // pack sizes the dialog from the preferred sizes, including jPanel1's 440 by 210 and Ok's
        // 67 by 25.
        pack();

    }//GEN-END:initComponents

    final void serverportKeyPressed(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_serverportKeyPressed
        // The key is recognised by its display name rather than by comparing the code with
        // VK_ENTER. doClick fires Ok's ActionListener, so Enter here runs the same
        // validate-and-save path as a mouse click.
        if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Ok.doClick();
    }//GEN-LAST:event_serverportKeyPressed

    final void serverdnKeyPressed(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_serverdnKeyPressed
        if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Ok.doClick();
    }//GEN-LAST:event_serverdnKeyPressed

    final void serverurlKeyPressed(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_serverurlKeyPressed
        if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Ok.doClick();
    }//GEN-LAST:event_serverurlKeyPressed

    final void CancelKeyPressed(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_CancelKeyPressed
        // Enter on a focused Cancel closes the dialog through CancelActionPerformed, the same as a
        // click.
        if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Cancel.doClick();
    }//GEN-LAST:event_CancelKeyPressed

    final void OkKeyPressed(final java.awt.event.KeyEvent evt) {//GEN-FIRST:event_OkKeyPressed
        if (KeyEvent.getKeyText(evt.getKeyCode()).equals("Enter")) Ok.doClick();
    }//GEN-LAST:event_OkKeyPressed

    private void p24ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p24ActionPerformed
        // Each proxy lifetime handler writes only the field. Nothing reaches the file until Ok
        // succeeds.
        this._proxy_lifetime="24";
    }//GEN-LAST:event_p24ActionPerformed

    private void p10ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p10ActionPerformed
        this._proxy_lifetime="10";
    }//GEN-LAST:event_p10ActionPerformed

    private void p2ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p2ActionPerformed
        this._proxy_lifetime="2";
    }//GEN-LAST:event_p2ActionPerformed

    private void p1ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p1ActionPerformed
        this._proxy_lifetime="1";
    }//GEN-LAST:event_p1ActionPerformed

    private void s4096ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_s4096ActionPerformed
        // Strength handlers follow the same pattern. The ButtonGroup keeps one button selected, so
        // the field always matches the last button clicked or the value loaded by setSelected.
        this._strength="4096";
    }//GEN-LAST:event_s4096ActionPerformed

    private void s2048ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_s2048ActionPerformed
        this._strength="2048";
    }//GEN-LAST:event_s2048ActionPerformed

    private void s1024ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_s1024ActionPerformed
        this._strength="1024";
    }//GEN-LAST:event_s1024ActionPerformed

    private void s512ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_s512ActionPerformed
        this._strength="512";
    }//GEN-LAST:event_s512ActionPerformed

    private void c168ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_c168ActionPerformed
        // The credential lifetime handlers, c24ActionPerformed included, each store the hour count
        // named in the method.
        this._cred_lifetime="168";
    }//GEN-LAST:event_c168ActionPerformed

    private void c672ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_c672ActionPerformed
        this._cred_lifetime="672";
    }//GEN-LAST:event_c672ActionPerformed

    private void c12ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_c12ActionPerformed
        this._cred_lifetime="12";
    }//GEN-LAST:event_c12ActionPerformed

    private void CancelActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CancelActionPerformed
        // Cancel disposes without writing. Choices made since opening are lost with the dialog,
        // and the file keeps its earlier contents.
        dispose();
    }//GEN-LAST:event_CancelActionPerformed

    private void OkActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OkActionPerformed
        
        // Same path as in setSelected, so the dialog reads and writes one file.
        File _properties_file = new File(System.getProperty("user.home")+File.separator+".globus"+File.separator+"myproxy.properties");
       
        try {
           // getText signals a problem through an exception. An empty name or DN comes back as
           // NullPointerException and a port that won't parse as NumberFormatException. Each leads
           // to a warning and a return, with the dialog left open and nothing written.
           this.getText();
        } catch (final NullPointerException e) {
           JOptionPane.showMessageDialog(this,"Server Name and/or Server DN cannot be empty.","Need More Information",JOptionPane.WARNING_MESSAGE);
           return;
        } catch (final NumberFormatException e) {
           // Only the port field is cleared, so the user retypes it while the name and DN stay as
           // entered.
           serverport.setText("");
           JOptionPane.showMessageDialog(this,"Server Port must be a integer.","Need More Information",JOptionPane.WARNING_MESSAGE);
           return;
        } 
        
        try {
           final Properties _properties = new Properties();
           
            // Existing entries are loaded first, so keys this dialog does not manage survive the
            // rewrite. Only the six keys below are overwritten.
            if (_properties_file.exists()) {
              final FileInputStream in = new FileInputStream(_properties_file);
              _properties.load(in);
              in.close();
            } 
            
            // All six values are non-null at this point: the three radio fields start with
            // defaults, and getText has already filled _dn, _port and _url.
            _properties.setProperty("proxy_strength",this._strength);
            _properties.setProperty("proxy_lifetime",this._proxy_lifetime);
            _properties.setProperty("credential_lifetime",this._cred_lifetime);
            _properties.setProperty("server_dn",this._dn);
            _properties.setProperty("server_port",this._port);
            _properties.setProperty("server_url",this._url);
            
            // If the .globus directory does not exist this throws. That failure, like a failed
            // load, is shown and the dialog stays open.
            final FileOutputStream out = new FileOutputStream(_properties_file);
            
            // store rewrites the whole file with "Myproxy" as its header comment, followed by a
            // timestamp line that Properties adds.
            _properties.store(out,"Myproxy");
            
            out.close();
        
        
        } catch (final Exception e) {
            // Any failure from reading, opening or writing lands here. The error is printed and
            // shown, and the return keeps the dialog open so the user can retry or cancel.
            System.out.println("Unable to save myproxy.properties file\n"+e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,"Unable to save myproxy.properties file\n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Reached only after a successful write; this is the one path where Ok closes the dialog.
        dispose(); 
        
    }//GEN-LAST:event_OkActionPerformed

    private void c24ActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_c24ActionPerformed
        this._cred_lifetime="24";
    }//GEN-LAST:event_c24ActionPerformed

    /**
     * Copies the three text fields into the private fields and checks them. Callers rely on the
     * order: the port is parsed first, so "75a" throws NumberFormatException before _dn and _url
     * are assigned.
     */
    private void getText() throws NullPointerException, NumberFormatException {
        
        this._port = serverport.getText();
        // The parsed number is discarded, and _port keeps the raw text. Only the syntax is
        // checked: "7512" and "-1" pass, while "" or " 7512" with a leading space throw.
        Integer.parseInt(this._port);
        this._dn   = serverdn.getText();
        this._url  = serverurl.getText();
        
       // Only an exactly empty string fails. A name of " " passes and is saved. The
       // NullPointerException is a signal that OkActionPerformed catches.
       if (this._url.equals("") || this._dn.equals("")) throw (new NullPointerException());
        
   }
    
    /**
     * Runs once from the constructor after initComponents. It copies the saved values into the
     * three radio fields, selects the matching buttons and fills the text fields, using built-in
     * defaults for anything missing.
     */
    private void setSelected() {
        
         File _properties_file = new File(System.getProperty("user.home")+File.separator+".globus"+File.separator+"myproxy.properties");
         
         // With no file, the buttons are set to match the fields' initial values (168, 512 and 2),
         // so the selection and the values Ok would save agree.
         if(!_properties_file.exists()) {
             System.out.println("MyProxy Properties not detected!");
             this.c168.setSelected(true);
             this.s512.setSelected(true);
             this.p2.setSelected(true);
         } else {
            try {
               final Properties _properties = new Properties();
               
               final FileInputStream in = new FileInputStream(_properties_file);
               _properties.load(in);
               in.close();
                  
               // getProperty falls back to the same defaults as the field initialisers when a key
               // is absent.
               _strength = _properties.getProperty("proxy_strength", "512");
               _cred_lifetime = _properties.getProperty("credential_lifetime", "168");
               _proxy_lifetime = _properties.getProperty("proxy_lifetime", "2");
               
              // Each value is matched against the four known choices. A value that matches none,
              // for example a strength of "768", leaves the button chosen in initComponents (s512)
              // selected, yet the field keeps "768". That value is saved back unchanged unless the
              // user clicks a strength button.
              if (_strength.equals("512")) s512.setSelected(true);
              if (_strength.equals("1024")) s1024.setSelected(true);
              if (_strength.equals("2048")) s2048.setSelected(true);
              if (_strength.equals("4096")) s4096.setSelected(true);
              
              if (_proxy_lifetime.equals("1")) p1.setSelected(true);
              if (_proxy_lifetime.equals("2")) p2.setSelected(true);
              if (_proxy_lifetime.equals("10")) p10.setSelected(true);
              if (_proxy_lifetime.equals("24")) p24.setSelected(true);
              
              if (_cred_lifetime.equals("12")) c12.setSelected(true);
              if (_cred_lifetime.equals("24")) c24.setSelected(true);
              if (_cred_lifetime.equals("168")) c168.setSelected(true);
              if (_cred_lifetime.equals("672")) c672.setSelected(true);
              
              // Missing server keys fall back to the same defaults that initComponents put in the
              // fields.
              this.serverdn.setText(_properties.getProperty("server_dn","/C=XX/O=Example/OU=Example/L=Example/CN=host/myproxy.grid.example/E=admin@grid.example"));
              this.serverport.setText(_properties.getProperty("server_port","7512"));
              this.serverurl.setText(_properties.getProperty("server_url","myproxy.grid.example"));
               
            } catch (final Exception e) {
               System.out.println("Unable to load myproxy.properties file");
               this.c168.setSelected(true);
               this.s512.setSelected(true);
               this.p2.setSelected(true);
            }   
         }
     }
    /**
    * @param args the command line arguments
    */
  
    public static void main(String args[]) {
        // A throwaway JFrame serves as owner. Because the dialog is modal, setVisible blocks until
        // Ok or Cancel disposes it.
        new MyProxyCredentialsProperties(new JFrame(), true).setVisible(true);
    }    
    
    
    
    //GEN-BEGIN:variables
    private javax.swing.JButton Cancel;
    /**
     * Each of the three ButtonGroups allows only one selected button, which is why each handler
     * can overwrite its field without clearing the others.
     */
    private javax.swing.ButtonGroup credential_lifetime;
    private javax.swing.JButton Ok;
    private javax.swing.JRadioButton c12;
    private javax.swing.JRadioButton c168;
    private javax.swing.JRadioButton c24;
    private javax.swing.JRadioButton c672;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JLabel lifetime;
    private javax.swing.JRadioButton p1;
    private javax.swing.JRadioButton p10;
    private javax.swing.JRadioButton p2;
    private javax.swing.JRadioButton p24;
    private javax.swing.ButtonGroup proxylifetime_group;
    private javax.swing.JRadioButton s1024;
    private javax.swing.JRadioButton s2048;
    private javax.swing.JRadioButton s4096;
    private javax.swing.JRadioButton s512;
    private javax.swing.JTextField serverdn;
    private javax.swing.JTextField serverport;
    private javax.swing.JTextField serverurl;
    private javax.swing.JLabel strength;
    private javax.swing.ButtonGroup strength_group;
    //GEN-END:variables

    public void keyTyped(java.awt.event.KeyEvent ke) {
        
    }

    /**
     * Any key that reaches the dialog's own listener clicks the button holding focus, not just
     * Enter. At most one of Ok and Cancel can hold focus, so only one click normally happens.
     */
    public void keyPressed(java.awt.event.KeyEvent ke) {
        if (this.Ok.hasFocus()) this.Ok.doClick();
        if (this.Cancel.hasFocus()) this.Cancel.doClick();
        
    }

    public void keyReleased(java.awt.event.KeyEvent ke) {
        
    }
    
}
