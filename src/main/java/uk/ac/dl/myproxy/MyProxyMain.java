/*
 * Builds the main window of a Swing tool for Globus grid credentials. Its menus open dialogs that
 * create a local proxy, send a proxy to a MyProxy server or retrieve one from it, change the grid
 * pass phrase, and show certificate or proxy details. Each time a menu opens, its listener checks
 * the files under ~/.globus again (cog.properties, myproxy.properties, the proxy, the user key and
 * the certificate) and enables or disables items to match, so menu state follows the files on
 * disk. A single check for an old JCE jar under java.home is shared by the Proxy and MyProxy menus
 * through the checkJCE and warned flags. The chosen look and feel is kept in lookandfeel_user,
 * read from myproxy.properties at startup and written back there on exit.
 */
package uk.ac.dl.myproxy;

import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.globus.tools.proxy.GridProxyInit;

/**
 * The MyProxyTool main application
 */
public class MyProxyMain extends javax.swing.JFrame {

    /**
     * Holds the properties dialog opened by Configure. Each click replaces it with a new instance.
     */
    MyProxyCredentialsProperties myproxyprops;

    private String username;
    private String password;

    /**
     * Becomes true once the old-JCE search has run, set by whichever of the Proxy or MyProxy menus
     * opens first. Nothing resets it, so the search runs at most once per session.
     */
    private boolean checkJCE = false;
    /**
     * Becomes true when the old jar was found. After that, both menus disable Send, Retrieve and
     * Create on every opening, overriding any enabling done earlier in the same handler.
     */
    private boolean warned = false;
    /**
     * Holds the ~/.globus directory and its cog.properties file, fixed in initMyCom. menuselected
     * tests them each time the Config menu opens.
     */
    private java.io.File cog_dir = null;
    private java.io.File cog_properties = null;

    /**
     * Holds the installed look-and-feel list, filled in initMyCom.
     */
    UIManager.LookAndFeelInfo[] looks = null;
    /**
     * Holds the class name of the look and feel last resolved by setLookandFeel, which is what
     * saveLookandFeel persists. It names Metal only until the constructor's first setLookandFeel
     * call replaces it.
     */
    String lookandfeel_user = "javax.swing.plaf.metal.MetalLookAndFeel";

    /**
     * Each menu handler builds a new dialog per click and stores it here, so these fields always
     * point at the most recent one.
     */
    MyProxyChangePassword passwd = null;
    MyProxyInsert myinsert = null;
    MyProxyGet myget = null;
    MyProxy_Help myproxyhelp = null;
    GridProxyInit grid = null;
    ConfigurationWizard conf = null;
    /**
     * Creates new form
     */
    public MyProxyMain() {
        // The order matters. initComponents creates the menu items that initMyCom enables and that
        // setLookandFeel selects, so calling either of those first would dereference null fields.
        initComponents();
        initMyCom();
        // A null look with user_pref true means: apply the lookandfeel entry from
        // myproxy.properties if that file exists, otherwise apply the platform's system look and
        // feel.
        setLookandFeel(null, true);
    }

    private void initMyCom() {
        cog_dir = new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus");
        cog_properties = new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus" + java.io.File.separator + "cog.properties");
       
        // The installed look-and-feel class names are printed to standard output as a diagnostic.
        looks = UIManager.getInstalledLookAndFeels();

        for (int i = 0; i < looks.length; i++) {
            System.out.println(looks[i].getClassName());
        }

        // Each radio item is enabled only when its class loads, instantiates and reports itself
        // supported on this platform (see isAvailableLookAndFeel). No other code here calls
        // setEnabled on these six items, so one disabled now stays disabled.
        liquid.setEnabled(isAvailableLookAndFeel("com.birosoft.liquid.LiquidLookAndFeel"));
        windows.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"));
        gtk.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"));
        motif.setEnabled(isAvailableLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel"));
        metal.setEnabled(isAvailableLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"));
        mac.setEnabled(isAvailableLookAndFeel("javax.swing.plaf.mac.MacLookAndFeel"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Every widget is created before any is configured, because the menu-building steps below
        // add items to menus and groups that must already exist.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jTextArea5 = new javax.swing.JTextArea();
        menu = new javax.swing.JMenuBar();
        file = new javax.swing.JMenu();
        lookandfeel = new javax.swing.JMenu();
        metal = new javax.swing.JRadioButtonMenuItem();
        motif = new javax.swing.JRadioButtonMenuItem();
        windows = new javax.swing.JRadioButtonMenuItem();
        liquid = new javax.swing.JRadioButtonMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        mac = new javax.swing.JRadioButtonMenuItem();
        gtk = new javax.swing.JRadioButtonMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        exit = new javax.swing.JMenuItem();
        configuration = new javax.swing.JMenu();
        setup = new javax.swing.JMenuItem();
        myproxy = new javax.swing.JMenu();
        send = new javax.swing.JMenuItem();
        retrieve = new javax.swing.JMenuItem();
        configure = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        credentials = new javax.swing.JMenu();
        changepassword = new javax.swing.JMenuItem();
        info = new javax.swing.JMenuItem();
        cog = new javax.swing.JMenu();
        createproxy = new javax.swing.JMenuItem();
        proxyinfo = new javax.swing.JMenuItem();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("MyProxy Upload Tool");
        // The show and focus listeners only repaint the frame. windowClosing goes through
        // exitForm, so closing the window saves the look and feel exactly as File > Exit does.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                formFocusGained(evt);
            }
        });

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }

            public void windowLostFocus(java.awt.event.WindowEvent evt) {
            }
        });

        // Sets up the only content: a read-only, word-wrapped text area inside a titled panel.
        jPanel1.setBorder(new javax.swing.border.TitledBorder("Information"));
        jPanel1.setMinimumSize(new java.awt.Dimension(220, 52));
        jPanel1.setPreferredSize(new java.awt.Dimension(240, 125));
        jPanel1.setAutoscrolls(true);
        jTextArea5.setBackground(new java.awt.Color(204, 204, 204));
        jTextArea5.setEditable(false);
        jTextArea5.setLineWrap(true);
        jTextArea5.setRows(5);
        jTextArea5.setText("Developed for the Data Portal project as a Java Web Start Application to help create and insert Globus proxy credentials into a MyProxy Server.  \nWritten by Sam Example.");
        jTextArea5.setWrapStyleWord(true);
        jTextArea5.setPreferredSize(new java.awt.Dimension(240, 100));
        jPanel1.add(jTextArea5);



        // The panel spans a 3x3 grid area with weights of 2.0, so it absorbs spare space when the
        // frame grows. ipadx and ipady add 35 and 10 pixels to its minimum size.
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.gridheight = 3;
        gridBagConstraints1.ipadx = 35;
        gridBagConstraints1.ipady = 10;
        gridBagConstraints1.weightx = 2.0;
        gridBagConstraints1.weighty = 2.0;
        getContentPane().add(jPanel1, gridBagConstraints1);

        file.setMnemonic('f');
        file.setText("File");
        // fileMenuSelected runs each time File opens, so the Look and Feel submenu follows whether
        // cog.properties currently exists.
        file.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }

            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }

            public void menuSelected(javax.swing.event.MenuEvent evt) {
                fileMenuSelected(evt);
            }
        });

        lookandfeel.setMnemonic('l');
        lookandfeel.setText("Look and Feel");
        // All six look items share buttonGroup1, so at most one shows as selected. setLookandFeel
        // decides which one.
        buttonGroup1.add(metal);
        metal.setMnemonic('m');
        metal.setText("Metal");
        metal.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                metalActionPerformed(evt);
            }
        });

        lookandfeel.add(metal);

        buttonGroup1.add(motif);
        motif.setMnemonic('o');
        motif.setText("CDE/Motif");
        motif.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                motifActionPerformed(evt);
            }
        });

        lookandfeel.add(motif);

        buttonGroup1.add(windows);
        windows.setMnemonic('w');
        windows.setText("Windows");
        windows.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                windowsActionPerformed(evt);
            }
        });

        lookandfeel.add(windows);

        buttonGroup1.add(liquid);
        liquid.setMnemonic('l');
        liquid.setText("Liquid");
        liquid.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                liquidActionPerformed(evt);
            }
        });

        lookandfeel.add(liquid);

        lookandfeel.add(jSeparator3);

        buttonGroup1.add(mac);
        mac.setText("Mac");
        mac.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                macActionPerformed(evt);
            }
        });

        lookandfeel.add(mac);

        buttonGroup1.add(gtk);
        gtk.setMnemonic('x');
        // This initial selection lasts only until the constructor's setLookandFeel call selects
        // the item matching the look actually applied, when that look is one of the six.
        gtk.setSelected(true);
        gtk.setText("Linux");
        gtk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gtkActionPerformed(evt);
            }
        });

        lookandfeel.add(gtk);

        file.add(lookandfeel);

        file.add(jSeparator1);

        exit.setMnemonic('x');
        exit.setText("Exit");
        exit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitActionPerformed(evt);
            }
        });

        file.add(exit);

        menu.add(file);

        configuration.setMnemonic('c');
        configuration.setText("Config");
        // menuselected runs whenever Config opens. It sets the enabled state of the Setup item and
        // the MyProxy, Credentials and Proxy submenus.
        configuration.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }

            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }

            public void menuSelected(javax.swing.event.MenuEvent evt) {
                menuselected(evt);
            }
        });

        setup.setMnemonic('s');
        setup.setText("Setup Cog");
        setup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setupActionPerformed(evt);
            }
        });

        configuration.add(setup);

        myproxy.setMnemonic('m');
        myproxy.setText("MyProxy");
        // myproxyMenuSelected runs when the MyProxy submenu opens, after Config's own listener has
        // already run.
        myproxy.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }

            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }

            public void menuSelected(javax.swing.event.MenuEvent evt) {
                myproxyMenuSelected(evt);
            }
        });

        send.setMnemonic('s');
        send.setText("Send");
        send.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendActionPerformed(evt);
            }
        });

        myproxy.add(send);

        retrieve.setMnemonic('r');
        retrieve.setText("Retrieve");
        retrieve.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                retrieveActionPerformed(evt);
            }
        });

        myproxy.add(retrieve);

        configure.setMnemonic('c');
        configure.setText("Configure");
        configure.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureActionPerformed(evt);
            }
        });

        myproxy.add(configure);

        configuration.add(myproxy);

        configuration.add(jSeparator2);

        credentials.setMnemonic('c');
        credentials.setText("Credentials");
        changepassword.setMnemonic('p');
        changepassword.setText("Change Grid PassPhrase");
        changepassword.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changepasswordActionPerformed(evt);
            }
        });

        credentials.add(changepassword);

        info.setMnemonic('i');
        info.setText("Info");
        info.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoActionPerformed(evt);
            }
        });

        credentials.add(info);

        configuration.add(credentials);

        cog.setMnemonic('P');
        cog.setText("Proxy");
        // cogMenuSelected runs when the Proxy submenu opens. It can only narrow what menuselected
        // enabled for Proxy Info and adds the JCE check.
        cog.addMenuListener(new javax.swing.event.MenuListener() {
            public void menuCanceled(javax.swing.event.MenuEvent evt) {
            }

            public void menuDeselected(javax.swing.event.MenuEvent evt) {
            }

            public void menuSelected(javax.swing.event.MenuEvent evt) {
                cogMenuSelected(evt);
            }
        });

        createproxy.setMnemonic('c');
        createproxy.setText("Create");
        createproxy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createproxyActionPerformed(evt);
            }
        });

        cog.add(createproxy);

        proxyinfo.setMnemonic('i');
        proxyinfo.setText("Info");
        proxyinfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proxyinfoActionPerformed(evt);
            }
        });

        cog.add(proxyinfo);

        configuration.add(cog);

        menu.add(configuration);

        // The Help menu's own action listener shows a not-yet-available notice. Its two items open
        // the About message and the help frame.
        jMenu1.setMnemonic('h');
        jMenu1.setText("Help");
        jMenu1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenu1ActionPerformed(evt);
            }
        });

        jMenuItem1.setMnemonic('a');
        jMenuItem1.setText("About");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem1);

        jMenuItem2.setMnemonic('p');
        jMenuItem2.setText("Help pages");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem2);

        menu.add(jMenu1);

        setJMenuBar(menu);

        // Centres the 311x223 frame. For example, on a 1280x1024 screen the origin is
        // ((1280-311)/2, (1024-223)/2) = (484, 400) with integer division.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-311)/2, (screenSize.height-223)/2, 311, 223);
    }//GEN-END:initComponents

    /**
     * Each look radio handler passes its class name with user_pref false, so the stored preference
     * is not read and the clicked choice is the one applied.
     */
    private void gtkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gtkActionPerformed
        setLookandFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel", false);
    }//GEN-LAST:event_gtkActionPerformed

    private void liquidActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_liquidActionPerformed
        setLookandFeel("com.birosoft.liquid.LiquidLookAndFeel", false);

    }//GEN-LAST:event_liquidActionPerformed

    private void macActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_macActionPerformed

        setLookandFeel("javax.swing.plaf.mac.MacLookAndFeel", false);
    }//GEN-LAST:event_macActionPerformed

    /**
     * Builds a new retrieval dialog owned by this frame on every click and centres it over the
     * frame before showing it.
     */
    private void retrieveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_retrieveActionPerformed
        myget = new MyProxyGet(this, true);
        myget.setLocationRelativeTo(this);
        myget.show();
    }//GEN-LAST:event_retrieveActionPerformed

    /**
     * Runs each time the Proxy submenu opens. Proxy Info is disabled here when no proxy file is
     * found. menuselected, which runs when Config opens, may enable it again when the proxy path
     * in cog.properties exists.
     */
    private void cogMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_cogMenuSelected

        if (org.globus.common.CoGProperties.getDefault() == null) {
            proxyinfo.setEnabled(false);
        }
        // Tests the proxy path from the CoG library's default properties, which can differ from
        // the proxy key that menuselected reads from cog.properties.
        if ((new java.io.File(org.globus.common.CoGProperties.getDefault().getProxyFile())).exists() == false) {
            proxyinfo.setEnabled(false);
        }

        // The search covers java.home/lib/ext and java.home/jre/lib/ext. The checkJCE flag is
        // shared with myproxyMenuSelected, so whichever menu is opened first does the check.
        if (checkJCE == false) {
            // Set before the search and kept whether or not a jar is found, so a jar added later
            // in the session is not detected until restart.
            checkJCE = true;
            String fs = System.getProperty("java.home");
            // Checks java.home/lib/ext first. The jre/lib/ext path is tested only when the first
            // is absent, so the user sees at most one warning.
            java.io.File oldjce = new java.io.File(fs + java.io.File.separator + "lib" + java.io.File.separator + "ext" + java.io.File.separator + "jce-jdk13-117.jar");
            java.io.File oldjce2 = new java.io.File(fs + java.io.File.separator + "jre" + java.io.File.separator + "lib" + java.io.File.separator + "ext" + java.io.File.separator + "jce-jdk13-117.jar");
            if (oldjce.exists()) {
                retrieve.setEnabled(false);
                send.setEnabled(false);
                createproxy.setEnabled(false);
                JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in your java classpath.\n" +
                        "Please remove " + oldjce.getAbsolutePath() + "\nAll java applications need to be closed before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                warned = true;

            } else {
                if (oldjce2.exists()) {
                    retrieve.setEnabled(false);
                    send.setEnabled(false);
                    createproxy.setEnabled(false);
                    JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in your java classpath.\n" +
                            "Please remove " + oldjce2.getAbsolutePath() + "\nAll java applications need to be closed before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                    warned = true;

                }
            }
        }

        // Applied on every opening, not just the first, because menuselected and
        // myproxyMenuSelected re-enable Send and Retrieve when their config files look valid.
        if (warned) {
            retrieve.setEnabled(false);
            send.setEnabled(false);
            createproxy.setEnabled(false);
        }

    }//GEN-LAST:event_cogMenuSelected

    private void changepasswordActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_changepasswordActionPerformed
        // Builds a new resizable pass-phrase dialog per click, centred over this frame.
        passwd = new MyProxyChangePassword(this, true);
        passwd.setResizable(true);
        passwd.setLocationRelativeTo(this);
        passwd.setVisible(true);
    }//GEN-LAST:event_changepasswordActionPerformed

    /**
     * Reads the user certificate path from the default CoG properties, loads it as an X.509
     * certificate and shows its subject, issuer and validity dates. Any failure, including a
     * missing file, is reported in an error dialog and on stderr and is not propagated.
     */
    private void infoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoActionPerformed
        String certFile=org.globus.common.CoGProperties.getDefault().getUserCertFile();
        java.security.cert.X509Certificate cert = null;
        try {
            cert = org.globus.gsi.CertUtil.loadCertificate(certFile);
            JOptionPane.showMessageDialog(this, "Subject:  " + cert.getSubjectDN().getName() + "\n" +
                    "Issuer:  " + cert.getIssuerDN().getName() + "\n" +
                    "Start Date:  " + cert.getNotBefore().toString() + "\n" +
                    "End Date:  " + cert.getNotAfter().toString(), "Certificate Infortmation", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Unable to load the user certificate", "Error", JOptionPane.ERROR_MESSAGE);
            System.err.println("Unable to load the certificate : " + e.getMessage());
        }

    }//GEN-LAST:event_infoActionPerformed

    /**
     * Loads the proxy named by the default CoG properties and shows its subject, issuer, the
     * subject of the identity certificate, the remaining lifetime, the proxy type and the key
     * strength. Any exception, such as a missing or expired file, shows its message in an error
     * dialog.
     */
    private void proxyinfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proxyinfoActionPerformed
        org.globus.gsi.GlobusCredential userProxy = null;
        String proxyFile = null;
        try {
            if (proxyFile == null) {
                proxyFile = org.globus.common.CoGProperties.getDefault().getProxyFile();
            }
            userProxy = new org.globus.gsi.GlobusCredential(proxyFile);

            JOptionPane.showMessageDialog(this, "Subject:  " + userProxy.getSubject() + "\n" +
                    "Issuer:  " + userProxy.getIssuer() + "\n" +
                    "Identity:  " + userProxy.getIdentityCertificate().getSubjectDN().toString() + "\n" +
                    "Time Left:  " + org.globus.util.Util.formatTimeSec(userProxy.getTimeLeft()) + "\n" +
                    "Type:  " + org.globus.gsi.CertUtil.getProxyTypeAsString(userProxy.getProxyType()) + "\n" +
                    "Strength:  " + userProxy.getStrength() + " bits", "Proxy Information", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception e) {
            System.err.println("Unable to load the user proxy : " + e.getMessage());
            JOptionPane.showMessageDialog(this, "Unable to load the user proxy\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }


    }//GEN-LAST:event_proxyinfoActionPerformed

    private void createproxyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createproxyActionPerformed
        // Opens the CoG library's proxy-creation dialog owned by this frame. pack runs before
        // setLocationRelativeTo because centring needs the dialog's final size.
        grid = new GridProxyInit(this, true);
        grid.setRunAsApplication(false);
        grid.setCloseOnSuccess(true);
        grid.pack();
        grid.setLocationRelativeTo(this);
        grid.setVisible(true);

    }//GEN-LAST:event_createproxyActionPerformed

    /**
     * The Look and Feel submenu is enabled only while ~/.globus/cog.properties exists, checked on
     * each opening of File. Exit is not affected.
     */
    private void fileMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_fileMenuSelected
        if (new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus" + java.io.File.separator + "cog.properties").exists()) {
            lookandfeel.setEnabled(true);
        } else {
            lookandfeel.setEnabled(false);
        }
    }//GEN-LAST:event_fileMenuSelected

    private void windowsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_windowsActionPerformed
        setLookandFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", false);
    }//GEN-LAST:event_windowsActionPerformed

    private void motifActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_motifActionPerformed
        setLookandFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel", false);
    }//GEN-LAST:event_motifActionPerformed

    private void metalActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_metalActionPerformed
        setLookandFeel("javax.swing.plaf.metal.MetalLookAndFeel", false);
    }//GEN-LAST:event_metalActionPerformed

    /**
     * Send and Retrieve are enabled only when myproxy.properties exists and has non-empty
     * server_url and server_dn entries. If reading fails, an error dialog appears and both items
     * keep their previous state. Configure is never touched here, so the user can always create
     * the file.
     */
    private void myproxyMenuSelected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_myproxyMenuSelected
        java.io.File config = new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus" + java.io.File.separator + "myproxy.properties");
        if (!config.exists()) {
            send.setEnabled(false);
            retrieve.setEnabled(false);
        } else {
            try {
                java.util.Properties props = new java.util.Properties();
                java.io.FileInputStream file = new java.io.FileInputStream(config);
                props.load(file);
                file.close();
                String myproxy_server_url = props.getProperty("server_url");
                String myproxy_server_dn = props.getProperty("server_dn");

                // Null covers a missing key and "" covers a key with no value. Either one disables
                // both items.
                if ((myproxy_server_url == null) || (myproxy_server_dn == null) || (myproxy_server_url.equals("")) || (myproxy_server_dn.equals(""))) {
                    send.setEnabled(false);
                    retrieve.setEnabled(false);
                } else {
                    send.setEnabled(true);
                    retrieve.setEnabled(true);
                }


            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, "Unable to read config file. \n" + e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);

            }

        }

        // Runs after the server checks so that, when an old jar is found, the disabling here
        // overrides the enabling just done above.
        if (checkJCE == false) {
            checkJCE = true;
            String fs = System.getProperty("java.home");
            java.io.File oldjce = new java.io.File(fs + java.io.File.separator + "lib" + java.io.File.separator + "ext" + java.io.File.separator + "jce-jdk13-117.jar");
            java.io.File oldjce2 = new java.io.File(fs + java.io.File.separator + "jre" + java.io.File.separator + "lib" + java.io.File.separator + "ext" + java.io.File.separator + "jce-jdk13-117.jar");
            if (oldjce.exists()) {
                retrieve.setEnabled(false);
                send.setEnabled(false);
                createproxy.setEnabled(false);
                JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in your java classpath.\n" +
                        "Please remove " + oldjce.getAbsolutePath() + "\nAll java applications need to be closed before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                warned = true;

            } else {
                if (oldjce2.exists()) {
                    retrieve.setEnabled(false);
                    send.setEnabled(false);
                    createproxy.setEnabled(false);
                    JOptionPane.showMessageDialog(this, "You have an old version of the jce security classes in your java classpath.\n" +
                            "Please remove " + oldjce2.getAbsolutePath() + "\nAll java applications need to be closed before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
                    warned = true;

                }
            }
        }

        // Needed on every later opening, since the branch above re-enables Send and Retrieve
        // whenever the server settings are complete.
        if (warned) {
            retrieve.setEnabled(false);
            send.setEnabled(false);
            createproxy.setEnabled(false);
        }


    }//GEN-LAST:event_myproxyMenuSelected

    private void formWindowGainedFocus(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowGainedFocus
        // These three handlers only repaint, which redraws the frame after it is shown or regains
        // focus.
        repaint();
}//GEN-LAST:event_formWindowGainedFocus
    
    final void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        repaint();
}//GEN-LAST:event_formComponentShown
    
    final void formFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_formFocusGained
        repaint();
}//GEN-LAST:event_formFocusGained

    private void configureActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configureActionPerformed
        // Builds a new properties dialog per click, passing false as the second argument where the
        // other dialogs in this class pass true.
        myproxyprops = new MyProxyCredentialsProperties(this, false);
        myproxyprops.setResizable(true);
        myproxyprops.setLocationRelativeTo(this);
        myproxyprops.setVisible(true);
    }//GEN-LAST:event_configureActionPerformed

    private void sendActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendActionPerformed
        // Builds a new upload dialog owned by this frame on every click and centres it over the
        // frame.
        myinsert = new MyProxyInsert(this, true);
        myinsert.setLocationRelativeTo(this);
        myinsert.show();
    }//GEN-LAST:event_sendActionPerformed

    private void menuselected(javax.swing.event.MenuEvent evt) {//GEN-FIRST:event_menuselected
        // Config menu rules when cog.properties exists. Proxy is enabled. If the proxy file
        // exists, Proxy Info, MyProxy and Credentials are enabled. Otherwise MyProxy is enabled,
        // and Credentials is enabled only when both the userkey and usercert files exist.
        if (cog_properties.exists()) {
            cog.setEnabled(true);
            try {
                java.util.Properties props = new java.util.Properties();
                java.io.FileInputStream file = new java.io.FileInputStream(cog_properties);
                props.load(file);
                file.close();
                // If the proxy, userkey or usercert key is missing, getProperty returns null and
                // the File constructor throws NullPointerException. The catch below then disables
                // only MyProxy and leaves Proxy Info and Credentials as they were.
                String proxy_path = props.getProperty("proxy");
                java.io.File userkey = new java.io.File(props.getProperty("userkey"));
                java.io.File usercert = new java.io.File(props.getProperty("usercert"));
                if ((new java.io.File(proxy_path)).exists()) {
                    proxyinfo.setEnabled(true);
                    myproxy.setEnabled(true);
                    credentials.setEnabled(true);
                } else {
                    proxyinfo.setEnabled(false);
                    myproxy.setEnabled(true);
                    credentials.setEnabled(false);

                    if (userkey.exists() && usercert.exists()) {

                        credentials.setEnabled(true);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading cog.properties or resolving its paths disables the
                // MyProxy submenu. Cog stays enabled from the line above.
                System.out.println(e);
                myproxy.setEnabled(false);

            }
        } else if (cog_dir.exists()) {
            setup.setEnabled(true);
            cog.setEnabled(false);
            credentials.setEnabled(false);
            myproxy.setEnabled(false);
        } else if (cog_dir.exists() == false) {
            credentials.setEnabled(false);
            cog.setEnabled(false);
            setup.setEnabled(true);
            myproxy.setEnabled(false);
        }


    }//GEN-LAST:event_menuselected

    private void setupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setupActionPerformed
        // A NoClassDefFoundError raised while building or showing the wizard, meaning a class it
        // depends on is not on the classpath, is an Error and not an Exception. It is caught
        // explicitly and reported in a dialog asking for the cryptography jar.
        try {
            conf = new ConfigurationWizard(this, true);
            conf.setResizable(false);
            conf.setLocationRelativeTo(this);
            conf.setVisible(true);

        } catch (NoClassDefFoundError noclass) {
            JOptionPane.showMessageDialog(this, noclass.getMessage() + "\nMake sure you have downloaded the Bouncy Castle jar file.", "Error", JOptionPane.ERROR_MESSAGE);
        }


    }//GEN-LAST:event_setupActionPerformed

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed

        // The help frame is created once and reused. A click while it is showing does nothing. A
        // hidden frame is shown again with its previous state. It is centred on the screen at
        // 500x685.
        if (myproxyhelp == null) {
            myproxyhelp = new MyProxy_Help();
            java.awt.Dimension dims = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            int newframeWidth = 500;
            int newframeHeight = 685;
            // For example, on a 1280x1024 screen the frame is placed at x = (1280-500)/2 = 390 and
            // y = (1024-685)/2 = 169.
            int x = (dims.width - newframeWidth) / 2;
            int y = (dims.height - newframeHeight) / 2;
            myproxyhelp.setBounds(x, y, newframeWidth, newframeHeight);
        } else if (myproxyhelp.isShowing()) {
            return;
        }

        myproxyhelp.setVisible(true);



    }//GEN-LAST:event_jMenuItem2ActionPerformed

    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // Shows a fixed description. setLookandFeel disables this item while the Liquid look is
        // active and re-enables it for any other look.
        JOptionPane.showMessageDialog(this, "This is a simple application that helps to\ncreate and send Globus Proxy Certificates\n" +
                "to a MyProxy Server.\n" +
                "This was written for the Data Portal project at Example Labs.\n" +
                "Verison 3.1", "Information", JOptionPane.INFORMATION_MESSAGE);

    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jMenu1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenu1ActionPerformed
        JOptionPane.showMessageDialog(this, "Function not available yet", "Info", JOptionPane.INFORMATION_MESSAGE);

    }//GEN-LAST:event_jMenu1ActionPerformed

    private void exitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitActionPerformed
        // Saves the preference before exiting, because System.exit ends the JVM and any open
        // dialogs go with it.
        saveLookandFeel();
        System.exit(0);
    }//GEN-LAST:event_exitActionPerformed
    
    /** Exit the Application */
    final void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // The same save-then-exit path as File > Exit, reached when the window is closed.
        saveLookandFeel();
        System.exit(0);

    }//GEN-LAST:event_exitForm
    
    /**
     * Formats a count of seconds as HH:MM:SS, zero-padding each field to two digits. Hours are not
     * wrapped, so 100 hours or more give three digits. Example: 3725 gives hrs = 1 ("01") and
     * leaves 125, then min = 2 ("02") leaves 5 ("05"), producing "01:02:05".
     */
    private static String formatTimeSecGlobus(long valueSec) {
        StringBuffer time = new StringBuffer();

        long hrs = valueSec / 3600;
        if (hrs == 0) {
            time.append("00");
        } else {
            if (hrs < 10) {
                time.append("0").append(hrs);
            } else {
                time.append(hrs);
            }
            // The subtraction only matters when hrs is non-zero. Skipping it when hrs is 0 gives
            // the same remainder.
            valueSec -= hrs * 3600;
        }
        time.append(":");
        long min = valueSec / 60;
        if (min == 0) {
            time.append("00");
        } else {
            if (min < 10) {
                time.append("0").append(min);
            } else {
                time.append(min);
            }
            valueSec -= min * 60;
        }
        time.append(":");

        if (valueSec == 0) {
            time.append("00");
        } else {
            if (valueSec < 10) {
                time.append("0").append(valueSec);
            } else {
                time.append(valueSec);
            }
        }
        return time.toString();
    }

    /**
     * Persists lookandfeel_user under the key lookandfeel in ~/.globus/myproxy.properties. An
     * existing file is loaded first, so its other entries such as server_url and server_dn survive
     * the rewrite, although Properties.store drops any comments. Failures are only printed.
     */
    public void saveLookandFeel() {
        java.io.File myproxyconf_file = new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus" + java.io.File.separator + "myproxy.properties");
        if (myproxyconf_file.exists()) {
            try {
                java.util.Properties props = new java.util.Properties();
                java.io.FileInputStream in = new java.io.FileInputStream(myproxyconf_file);
                props.load(in);
                in.close();
                props.setProperty("lookandfeel", lookandfeel_user);
                java.io.FileOutputStream out = new java.io.FileOutputStream(myproxyconf_file);
                try {
                    props.store(out, "Myproxy");
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                System.out.println("Unable to save look and feel of user\n " + e);
            }
        } else {
            // With no existing file, a new one is written holding just the lookandfeel key.
            // myproxyMenuSelected then finds no server_url or server_dn and keeps Send and
            // Retrieve disabled. If ~/.globus itself is missing, opening the stream fails and the
            // preference is not saved.
            try {
                java.util.Properties props = new java.util.Properties();
                props.setProperty("lookandfeel", lookandfeel_user);
                java.io.FileOutputStream out = new java.io.FileOutputStream(myproxyconf_file);
                props.store(out, "Myproxy");
                out.close();
            } catch (Exception e) {
                System.out.println("Unable to save look and feel of user\n " + e);
            }

        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The constructor builds the widgets and applies the saved look before the frame is shown.
        new MyProxyMain().show();
    }

    /**
     * These widget fields are all assigned in initComponents and must not be used before it runs.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JMenuItem changepassword;
    private javax.swing.JMenu cog;
    private javax.swing.JMenu configuration;
    private javax.swing.JMenuItem configure;
    private javax.swing.JMenuItem createproxy;
    private javax.swing.JMenu credentials;
    private javax.swing.JMenuItem exit;
    private javax.swing.JMenu file;
    private javax.swing.JRadioButtonMenuItem gtk;
    private javax.swing.JMenuItem info;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenuItem jMenuItem1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JTextArea jTextArea5;
    private javax.swing.JRadioButtonMenuItem liquid;
    private javax.swing.JMenu lookandfeel;
    private javax.swing.JRadioButtonMenuItem mac;
    private javax.swing.JMenuBar menu;
    private javax.swing.JRadioButtonMenuItem metal;
    private javax.swing.JRadioButtonMenuItem motif;
    private javax.swing.JMenu myproxy;
    private javax.swing.JMenuItem proxyinfo;
    private javax.swing.JMenuItem retrieve;
    private javax.swing.JMenuItem send;
    private javax.swing.JMenuItem setup;
    private javax.swing.JRadioButtonMenuItem windows;

    /**
     * Works out which look to apply: the given class name, or the system look when null. When
     * user_pref is true and myproxy.properties exists, the stored lookandfeel entry wins, falling
     * back to the system look if the key is absent or reading fails. Example: at startup with
     * lookandfeel set to the Motif class, Motif is applied, the motif item is selected and
     * lookandfeel_user becomes that class name.
     */
    public void setLookandFeel(String look, boolean user_pref) {
        String local = UIManager.getSystemLookAndFeelClassName();
        if (look == null) {
            look = local;
        }

        java.io.File myproxyconf_file = new java.io.File(System.getProperty("user.home") + java.io.File.separator + ".globus" + java.io.File.separator + "myproxy.properties");
        if (myproxyconf_file.exists() && user_pref) {
            try {
                java.util.Properties props = new java.util.Properties();
                java.io.FileInputStream in = new java.io.FileInputStream(myproxyconf_file);
                props.load(in);
                in.close();
                look = props.getProperty("lookandfeel", local);

            } catch (Exception e) {
                System.out.println(e);
                look = local;
            }
        }

        try {
            UIManager.setLookAndFeel(look);
            // Refreshes this frame's existing components. Dialogs created afterwards by the menu
            // handlers take the new look when they are built.
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            // If setLookAndFeel throws, the previously installed look stays in effect.
            JOptionPane.showMessageDialog(this, "This Look and Feel is not supported", "Error", JOptionPane.ERROR_MESSAGE);
            System.out.println(e);
            try {
                // Resets look to the previous value, so the radio selection and the saved
                // preference keep naming the look that is still installed.
                look = lookandfeel_user;
            } catch (Exception e1) {
            }

        }

        // Class names are compared ignoring case. A look that matches none of the six leaves the
        // radio selection unchanged.
        if (look.equalsIgnoreCase("javax.swing.plaf.metal.MetalLookAndFeel")) {
            metal.setSelected(true);

        } else if (look.equalsIgnoreCase("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            motif.setSelected(true);
        } else if (look.equalsIgnoreCase("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")) {
            windows.setSelected(true);
        } else if (look.equalsIgnoreCase("com.birosoft.liquid.LiquidLookAndFeel")) {
            liquid.setSelected(true);
            jMenuItem1.setEnabled(false);
        } else if (look.equalsIgnoreCase("javax.swing.plaf.mac.MacLookAndFeel")) {
            mac.setSelected(true);
        } else if (look.equalsIgnoreCase("com.sun.java.swing.plaf.gtk.GTKLookAndFeel")) {
            gtk.setSelected(true);
        }

        // Re-enables About for every look except Liquid, including class names outside the six
        // known ones, undoing the disable from an earlier Liquid selection.
        if (look.equalsIgnoreCase("com.birosoft.liquid.LiquidLookAndFeel") == false) {
            jMenuItem1.setEnabled(true);
        }
        // Only this assignment feeds saveLookandFeel, so the value written on exit is the last
        // look resolved here.
        lookandfeel_user = look;
    }

    /**
     * Loads the class by name, builds an instance with its no-argument constructor and asks
     * whether it supports the current platform. Any Exception along the way, such as a missing
     * class, a failed instantiation or a class that is not a LookAndFeel (ClassCastException),
     * yields false.
     */
    protected boolean isAvailableLookAndFeel(String lafClass) {
        try {
            Class lnfClass = Class.forName(lafClass);
            LookAndFeel newLAF = (LookAndFeel) (lnfClass.newInstance());
            return newLAF.isSupportedLookAndFeel();
        } // end try
        catch (Exception e) { // If ANYTHING weird happens, return false
            return false;
        } // end catch

    } // end protected boolean isAvailableLookAndFeel(String lafClass)
    
}
