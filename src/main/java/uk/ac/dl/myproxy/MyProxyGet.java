/*
 * Shows a modal Swing form that collects a MyProxy username and passphrase, a proxy lifetime in
 * hours and the passphrase of the local grid key, then fetches a delegated proxy from a MyProxy
 * server and offers to save it to a file. Ok validates the fields and calls myProxyGet on the
 * event thread, which starts a Task worker thread and shows a cycling progress dialog polled by a
 * Swing timer until the task reports done. The worker reads server settings from
 * myproxy.properties in the user's .globus directory, signs a short-lived local proxy from the
 * user's certificate and key, and uses it to authenticate the retrieval. The entered strings and
 * the proxy field are the state shared by the two threads; myProxyGet then either reports the
 * error, reshowing the form for some failures, or shows the credential details and writes it out.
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
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
import org.globus.gsi.CredentialException;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.MyProxy;
import org.globus.util.Util;
import org.gridforum.jgss.ExtendedGSSCredential;
import org.ietf.jgss.GSSCredential;

/**
 * MyProxyGet.java
 * Asks for MyProxy Retrieval details using the Globus libraries to get it There is an attempt to present the
 * information in a useful form using the jcog library
 */
public class MyProxyGet extends JDialog
{
	/**
	 * Form values copied from the fields by okActionPerformed; the Task thread reads all four
	 * while building and sending the request. Cancel and window close reset the first three to
	 * empty.
	 */
	private String _username = "";
	private String _password = "";
	private String _lifetime = "";
	private String _gridpassword = "";
	/**
	 * Credential returned by the MyProxy server, written by Task.run on the worker thread and read
	 * by myProxyGet once the task is done; it is null until Task assigns it.
	 */
	private GSSCredential proxy = null;
	private JButton cancel;
	private JPasswordField gridpass;
	/**
	 * The numbered labels that get no text (jLabel4 to jLabel11) act as spacers in the grid; only
	 * jLabel1, jLabel2, jLabel3 and jLabel12 carry captions.
	 */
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
	private JTextField lifetime;
	private JButton ok;
	private JPasswordField pass1;
	private JTextField username;

	/**
	 * Builds the whole form at once; nothing here shows it, and with modal true the call that
	 * makes it visible blocks until the dialog is disposed or hidden.
	 */
	public MyProxyGet(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
	}

	/**
	 * Lays the form out on a GridBagLayout with captions in column 1 and inputs in column 2 on
	 * rows 1 to 3 and 5, buttons on row 7, and empty labels in columns 0 and 3 and rows 4 and 6
	 * giving margins. The next-focus links give the Tab order username, passphrase, lifetime, grid
	 * passphrase, Ok, Cancel, and back to Ok.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		username = new JTextField();
		cancel = new JButton();
		ok = new JButton();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		pass1 = new JPasswordField();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jLabel10 = new JLabel();
		jLabel11 = new JLabel();
		jLabel12 = new JLabel();
		gridpass = new JPasswordField();
		lifetime = new JTextField();

		getContentPane().setLayout(new GridBagLayout());

		setTitle("MyProxy Retrieval Details");
		setResizable(false);
		// Closing from the title bar goes through closeDialog, which clears the same three values
		// Cancel clears.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		jLabel1.setText("Username");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		getContentPane().add(jLabel1, gridBagConstraints1);

		jLabel2.setText("MyProxy PassPhrase");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 2;
		getContentPane().add(jLabel2, gridBagConstraints2);

		jLabel3.setText("Proxy Lifetime");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.insets = new Insets(0, 4, 0, 4);
		getContentPane().add(jLabel3, gridBagConstraints3);

		username.setNextFocusableComponent(pass1);
		username.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				usernameKeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.ipadx = 10;
		gridBagConstraints4.weightx = 2.0;
		getContentPane().add(username, gridBagConstraints4);

		cancel.setMnemonic('c');
		cancel.setText("Cancel");
		cancel.setToolTipText("");
		cancel.setNextFocusableComponent(ok);
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelActionPerformed(evt);
			}
		});

		cancel.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				cancelKeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 2;
		gridBagConstraints5.gridy = 7;
		getContentPane().add(cancel, gridBagConstraints5);

		ok.setMnemonic('o');
		ok.setText("Ok");
		ok.setToolTipText("");
		ok.setBorder(new BevelBorder(BevelBorder.RAISED,
				Color.gray, Color.white, Color.black,
				Color.darkGray));
		// Fixing minimum, preferred and maximum size to 67 by 25 keeps the layout from stretching
		// or squeezing the Ok button.
		ok.setMaximumSize(new Dimension(67, 25));
		ok.setMinimumSize(new Dimension(67, 25));
		ok.setNextFocusableComponent(cancel);
		ok.setPreferredSize(new Dimension(67, 25));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okActionPerformed(evt);
			}
		});

		ok.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				okKeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 7;
		gridBagConstraints6.anchor = GridBagConstraints.EAST;
		// The EAST anchor and 54-pixel left inset push Ok to the right edge of column 1, next to
		// Cancel in column 2.
		gridBagConstraints6.insets = new Insets(0, 54, 0, 0);
		getContentPane().add(ok, gridBagConstraints6);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 6;
		gridBagConstraints7.insets = new Insets(5, 0, 5, 0);
		getContentPane().add(jLabel4, gridBagConstraints7);

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 2;
		gridBagConstraints8.gridy = 4;
		gridBagConstraints8.insets = new Insets(2, 0, 2, 0);
		getContentPane().add(jLabel5, gridBagConstraints8);

		pass1.setNextFocusableComponent(lifetime);
		pass1.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				pass1KeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 2;
		gridBagConstraints9.gridy = 2;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.ipadx = 10;
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		gridBagConstraints9.insets = new Insets(1, 0, 0, 0);
		getContentPane().add(pass1, gridBagConstraints9);

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 3;
		gridBagConstraints10.gridy = 1;
		gridBagConstraints10.insets = new Insets(0, 17, 0, 17);
		getContentPane().add(jLabel6, gridBagConstraints10);
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 3;
		gridBagConstraints11.gridy = 2;
		gridBagConstraints11.insets = new Insets(0, 7, 0, 7);
		getContentPane().add(jLabel7, gridBagConstraints11);

		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 3;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.insets = new Insets(0, 7, 0, 7);
		getContentPane().add(jLabel8, gridBagConstraints12);

		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 1;
		gridBagConstraints13.insets = new Insets(0, 7, 0, 7);
		getContentPane().add(jLabel9, gridBagConstraints13);

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 3;
		getContentPane().add(jLabel10, gridBagConstraints14);

		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 2;
		getContentPane().add(jLabel11, gridBagConstraints15);

		jLabel12.setText("Grid PassPhrase");

		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 1;
		gridBagConstraints16.gridy = 5;
		getContentPane().add(jLabel12, gridBagConstraints16);

		gridpass.setNextFocusableComponent(ok);
		gridpass.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				gridpassKeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 2;
		gridBagConstraints17.gridy = 5;
		gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints17.ipadx = 10;
		getContentPane().add(gridpass, gridBagConstraints17);

		lifetime.setNextFocusableComponent(gridpass);
		lifetime.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				lifetimeActionPerformed(evt);
			}
		});

		lifetime.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				lifetimeKeyPressed(evt);
			}
		});

		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 2;
		gridBagConstraints18.gridy = 3;
		gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints18.ipadx = 10;
		getContentPane().add(lifetime, gridBagConstraints18);

		// Centres a fixed 320 by 170 window; on a 1920 by 1080 screen the top-left corner lands at
		// (800, 455).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((screenSize.width - 320) / 2, (screenSize.height - 170) / 2, 320, 170);
	}//GEN-END:initComponents

	/**
	 * Enter in the lifetime field submits the form by clicking Ok, as the other field handlers
	 * below do; the key is matched by the text KeyEvent.getKeyText gives for its code.
	 */
	final void lifetimeKeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) ok.doClick();
	}

	final void gridpassKeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) ok.doClick();
	}

	/**
	 * Does nothing; submitting on Enter is done by the key listener instead.
	 */
	private void lifetimeActionPerformed(ActionEvent evt)
	{
	}

	/**
	 * Enter on the focused Cancel button clicks Cancel rather than Ok.
	 */
	final void cancelKeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) cancel.doClick();
	}

	/**
	 * Enter on the focused Ok button clicks it.
	 */
	final void okKeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) ok.doClick();
	}

	final void pass1KeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) ok.doClick();
	}

	final void usernameKeyPressed(KeyEvent evt)
	{
		String s = KeyEvent.getKeyText(evt.getKeyCode());
		if (s.equals("Enter")) ok.doClick();
	}

	/**
	 * Copies the four fields into the shared strings, then checks them in order: a lifetime
	 * Integer.valueOf rejects ("", "12.5", "abc") stops first, then an empty username, MyProxy
	 * passphrase or grid passphrase; "-3" would pass. Only when both checks pass does the
	 * retrieval run, with this form still open behind the progress dialog.
	 */
	private void okActionPerformed(ActionEvent evt)
	{
		_username = username.getText();
		_password = pass1.getText();
		_lifetime = lifetime.getText();
		_gridpassword = gridpass.getText();
		try
		{
			// only checks that the lifetime is a whole number
			Integer.valueOf(_lifetime);
		}
		catch (NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(this,
				"Please enter a integer for the Proxy Lifetime",
				"Need More Information",
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (_username.equals("") || _password.equals("") || _gridpassword.equals(""))
		{
			JOptionPane.showMessageDialog(this,
				"Please enter a value for the username, password and/or  Grid PassPhrase",
				"Need More Information",
				JOptionPane.WARNING_MESSAGE);
			return;
		}
		myProxyGet();
		return;
	}

	/**
	 * Clears the username, passphrase and lifetime strings and disposes the dialog without
	 * contacting the server.
	 */
	private void cancelActionPerformed(ActionEvent evt)
	{
		_username = "";
		_password = "";
		_lifetime = "";
		dispose();
	}

	final void closeDialog(WindowEvent evt)
	{
		_username = "";
		_password = "";
		_lifetime = "";
		dispose();
	}

	/**
	 * Runs on the event thread: starts Task, then shows a modal progress dialog whose 250 ms timer
	 * advances the bar until Task.isDone and then disposes it. The outcome decides the rest: a
	 * Cancel press or a closed progress window abandons the wait, a failure is mapped to a
	 * specific message, and a success leads to an optional save.
	 */
	private void myProxyGet()
	{
		Task task;
		JLabel label = new JLabel("Retrieving proxy...");
		// The timer steps the bar with modulo 10, so it cycles 0 to 9 and wraps (9 goes back to 0)
		// as a busy indicator rather than real progress.
		final JProgressBar progressBar = new JProgressBar(0, 10);
		progressBar.setValue(0);
		Object[] array =
			{
			label, progressBar
		};
		Object[] options =
			{
			"Cancel"
		};
		final JOptionPane pane = new JOptionPane(array,
						JOptionPane.PLAIN_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION,
						null,
						options,
						options[0]);
		// createDialog makes the dialog modal to this form; with only "Cancel" as an option,
		// pane.getValue() ends up as that string, null if the window is closed, or stays
		// UNINITIALIZED_VALUE when the timer disposes it.
		final JDialog dialog = pane.createDialog(this, "Contacting MyProxy Server..");
		task = new Task(this);
		// Timer actions run on the event thread, so they can only fire once dialog.show() starts
		// pumping events; the sleep below does not let them through.
		Timer timer = new Timer(250, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				if (task.isDone())
				{
					dialog.dispose();
				}
				else
				{
					progressBar.setValue((progressBar.getValue() + 1) % 10);
				}
			}
		});
		timer.start();
		task.start();
		try
		{
			// The half-second pause lets the worker fail early, for example on a missing
			// properties file, so that the progress dialog is skipped in that case.
			Thread.sleep(500);
		}
		catch (Exception e)
		{
		}
		Object value = null;
		if (task.getException() == null)
		{
			dialog.show();
			value = pane.getValue();
		}
		else
		{
			// Treats an early failure like a dialog the timer closed, so the failure handling
			// below runs.
			value = JOptionPane.UNINITIALIZED_VALUE;
		}
		timer.stop();
		// value == options[0] is an identity check against the same "Cancel" string given to the
		// pane; cancel() sets the flag reported by isCancelled, and returning leaves the form
		// open.
		if (value == null || value == options[0])
		{
			task.cancel();
			return;
		}
		// Any value other than the three above is ignored and the form is left as it is.
		if (value != JOptionPane.UNINITIALIZED_VALUE)
		{
			return;
		}
		Throwable ex = task.getException();
		if (ex == null)
		{
			int answer = 0;
			// A GlobusGSSCredentialImpl is unwrapped to its X509 form and rewrapped as a
			// GlobusCredential so subject, issuer, identity, time left, proxy type and key
			// strength can be shown before asking to save.
			if (proxy instanceof GlobusGSSCredentialImpl)
			{
				GlobusCredential globusProxy;
				try
				{
					X509Credential x509Proxy = ((GlobusGSSCredentialImpl) proxy).getX509Credential();
					globusProxy = new GlobusCredential(x509Proxy.getPrivateKey(), x509Proxy.getCertificateChain());
				}
				catch (CredentialException e)
				{
					JOptionPane.showMessageDialog(this,
							"Failed to retrieve proxy: " + e.getMessage(),
							"Proxy get Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				String message = "Proxy was successfully downloaded.\nSubject:  " +
					globusProxy.getSubject() + "\nIssuer:  " +
					globusProxy.getIssuer() + "\nIdentity:  " +
					globusProxy.getIdentityCertificate().getSubjectDN().toString() +
					"\nTime Left:  " + Util.formatTimeSec(globusProxy.getTimeLeft()) +
					"\nType:  " +
					CertUtil.getProxyTypeAsString(globusProxy.getProxyType()) +
					"\nStrength:  " + globusProxy.getStrength() + " bits.\n" +
					"Do you wish to save the proxy?";
				answer = JOptionPane.showConfirmDialog(this,
					message,
					"Save Proxy",
					JOptionPane.YES_NO_OPTION);
			}
			else
			{

				answer = JOptionPane.showConfirmDialog(this,
					"Proxy was successfully downloaded.\n"
					+ "Do you wish to save the proxy?",
					"Save Proxy",
					JOptionPane.YES_NO_OPTION);
			}
			// Any answer other than Yes, including closing the confirm box, ends without saving
			// and disposes the form.
			if (answer != JOptionPane.YES_OPTION)
			{
				dispose();
				return;
			}
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// The save dialog starts in the JVM temporary directory; only an explicit Cancel
			// disposes here, other return codes fall through to getSelectedFile.
			chooser.setCurrentDirectory(new File(System.getProperty("java.io.tmpdir")));
			int returnVal = chooser.showSaveDialog(this);
			if (returnVal == JFileChooser.CANCEL_OPTION)
			{
				dispose();
				return;
			}
			File selFile = chooser.getSelectedFile();
			if (selFile != null && !selFile.equals(""))
			{
				try
				{
					// The credential is exported in the opaque format and written as raw bytes to
					// the chosen file, which is made readable by its owner only before that.
					byte[] proxyData = ((ExtendedGSSCredential) proxy).export(ExtendedGSSCredential.IMPEXP_OPAQUE);
					Util.setOwnerAccessOnly(Util.createFile(selFile.toString()).toString());
					FileOutputStream fos = new FileOutputStream(selFile);
					try
					{
						fos.write(proxyData);
					}
					finally
					{
						fos.close();
					}
					// Outside Windows the permissions are set once more. If that fails, the proxy
					// stays saved and a warning is shown before closing.
					if (!System.getProperty("os.name").startsWith("Windows"))
					{
						if (!Util.setFilePermissions(selFile.toString(), 600))
						{
							System.err.println("Warning: Please check file permissions for your proxy file.");
							JOptionPane.showMessageDialog(this,
								"Proxy was saved.  Warning: Please check file permissions for your proxy file.\n"
								+ "It should be read and write only by you.",
								"Proxy saved",
								JOptionPane.INFORMATION_MESSAGE);
							dispose();
							return;
						}
					}
					JOptionPane.showMessageDialog(this,
							"Proxy was successfully saved.",
							"Proxy saved",
							JOptionPane.INFORMATION_MESSAGE);
					dispose();
					return;
				}
				catch (Exception e)
				{
					String msg = "Unable to save proxy.\n" + e.getMessage();
					JOptionPane.showMessageDialog(this,
							msg,
							"Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// Reached when no file was selected.
			JOptionPane.showMessageDialog(this,
					"Invalid File Name.",
					"Invalid File Name",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A missing class at run time gets a hint about the Bouncy Castle jar; the form is not
		// reshown here.
		if (ex instanceof NoClassDefFoundError)
		{
			JOptionPane.showMessageDialog(this,
					ex.getMessage() + "\nMake sure you have downloaded the Bouncy Castle jar file.",
					"Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// String.valueOf turns a null message into "null", so these prefix and suffix checks never
		// throw. This branch looks for an older jce jar under java.home in lib/ext, then
		// jre/lib/ext, naming the first that exists, and otherwise blames the platform.
		if (String.valueOf(ex.getMessage()).startsWith("org.bouncycastle.asn1.x509.X509Extension.getValue()")
		    || ex instanceof NoSuchMethodError)
		{
			
			String javahome = System.getProperty("java.home");
			File oldjce = new File(javahome + File.separator + "lib" + File.separator + "ext" + File.separator
			                       + "jce-jdk13-117.jar");
			File oldjce2 = new File(javahome + File.separator + "jre" + File.separator + "lib" + File.separator
			                       + "ext" + File.separator + "jce-jdk13-117.jar");
			if(oldjce.exists())
			{
				JOptionPane.showMessageDialog(this,
				"You have an old version of the jce security classes in your java classpath.\n"
						+ "Please remove " + oldjce.getAbsolutePath() + "\nAll java applications need to be closed "
						+ "before it can be removed.", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
			}
			else if(oldjce2.exists())
			{					
					JOptionPane.showMessageDialog(this,
				
				"You have an old version of the jce security classes in you class path.\n"
						+ "Please remove " + oldjce2.getAbsolutePath() + "\nAll java applications need to be closed "
						+ "before it can be removed", "Data Portal Proxy Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				JOptionPane.showMessageDialog(this,
					"The Java Cog Kit used with the Data Portal Proxy does not fully support this Operating System.\n"
					+ "Sending your credentials into the MyProxy Server does not work.\n"
					+ "Please try the Data Portal Proxy with another OS.",
					"Data Portal Proxy Error",
					JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		// A BadPaddingException is read as a wrong grid passphrase, the one used to decrypt the
		// private key; only that field is cleared before the form is shown again.
		if (ex instanceof BadPaddingException)
		{
			JOptionPane.showMessageDialog(this,
					"Failed to retrieve proxy: " + ex.getMessage()
					+ "\nIs your Grid PassPhrase correct?",
					"Proxy get Error",
					JOptionPane.ERROR_MESSAGE);
			gridpass.setText("");
			setVisible(true);
			return;
		}
		// Matches the server's error text by its ending; only the MyProxy passphrase field is
		// cleared in this case.
		if (String.valueOf(ex.getMessage()).endsWith("invalid pass phrase]"))
		{
			JOptionPane.showMessageDialog(this,
					"MyProxy PassPhrase is incorrect",
					"Proxy get Error",
					JOptionPane.ERROR_MESSAGE);
			pass1.setText("");
			setVisible(true);
			return;
		}
		// Any other failure shows its message and reshows the form with all entries kept.
		JOptionPane.showMessageDialog(this,
				"Failed to retrieve proxy: " + ex.getMessage(),
				"Proxy get Error",
				JOptionPane.ERROR_MESSAGE);
		setVisible(true);
	}

	/**
	 * Worker thread that performs the retrieval off the event thread; its volatile fields are
	 * written here and polled from the event thread by myProxyGet's timer.
	 */
	static class Task extends Thread
	{
		/**
		 * done is set on every exit path of run, success or failure, which is what lets the timer
		 * close the progress dialog; exception stays null on success.
		 */
		private volatile boolean done;
		private volatile Throwable exception;
		private volatile boolean cancel;
		private final MyProxyGet owner;

		Task(MyProxyGet owner)
		{
			this.owner = owner;
			done = false;
			exception = null;
			cancel = false;
		}

		public boolean isDone()
		{
			return this.done;
		}

		public void cancel()
		{
			this.cancel = true;
		}

		public boolean isCancelled()
		{
			return this.cancel;
		}

		public Throwable getException()
		{
			return this.exception;
		}

		/**
		 * Reads proxy_strength, server_port and server_url from myproxy.properties; a missing or
		 * non-numeric port or strength makes Integer.parseInt throw, which lands in exception like
		 * any other failure. It then decrypts the user's key with the grid passphrase, signs a
		 * full-delegation proxy of 2 * 3600 = 7200 seconds from the user certificate and key, and
		 * uses it to authenticate the get.
		 */
		public void run()
		{
			try
			{
				File proxyProps = new File(System.getProperty("user.home")
						+ File.separator + ".globus" + File.separator
						+ "myproxy.properties");
				if (!proxyProps.exists())
				{
					throw new Exception("Please configure the MyProxy properties first");
				}
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(proxyProps);
				properties.load(in);
				in.close();
				int strength = Integer.parseInt(properties.getProperty("proxy_strength"));
				int portnum = Integer.parseInt(properties.getProperty("server_port"));
				String server = properties.getProperty("server_url");
				MyProxy pg = new MyProxy(server, portnum);
				CoGProperties cog = CoGProperties.getDefault();
				String certFile = cog.getUserCertFile();
				String keyFile = cog.getUserKeyFile();
				X509Certificate cert = CertUtil.loadCertificate(certFile);

				OpenSSLKey key = new BouncyCastleOpenSSLKey(keyFile);
				// Decryption happens before any server contact, so a wrong grid passphrase fails
				// here without a network call.
				key.decrypt(owner._gridpassword);

				PrivateKey pkey = key.getPrivateKey();

				BouncyCastleCertProcessingFactory factory = BouncyCastleCertProcessingFactory.getDefault();
				GlobusCredential tempCred = factory.createCredential(new X509Certificate[]
					{
					cert
				},
						pkey,
						strength,
						2 * 3600,
						GSIConstants.DELEGATION_FULL);

				GSSCredential tmpProxy = new GlobusGSSCredentialImpl(new X509Credential(tempCred.getPrivateKey(), tempCred.getCertificateChain()), GSSCredential.INITIATE_AND_ACCEPT);
				System.out.println("Created Proxy Credential");
				System.out.println("Credential info:");
				System.out.println("Subject : " + tmpProxy.getName());
				System.out.println("LifeTime : " + tmpProxy.getRemainingLifetime());
				// The lifetime is in hours: "12" becomes 43200 seconds. owner.proxy is written
				// before done, and since done is volatile, the event thread that sees done true
				// also sees the credential.
				owner.proxy = pg.get(tmpProxy, owner._username, owner._password, Integer.parseInt(owner._lifetime) * 3600);
				done = true;
			}
			catch (NoClassDefFoundError e)
			{
				e.printStackTrace();
				exception = e;
				done = true;
			}
			catch (Throwable e)
			{
				System.out.println(e);
				exception = e;
				done = true;
			}

		}
		//end run
	}
	//end class
}
