package uk.ac.dl.myproxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.globus.common.CoGProperties;

/**
 * Drives the program as a user would: menu items by their field names in MyProxyMain, dialogs by
 * their titles, and the JOptionPane messages and file choosers that they open.
 */
final class Ui {
    static final String SERVER = System.getenv().getOrDefault("MYPROXY_TEST_DIR", "/tmp/myproxy-test");
    static final String GRID_PASS = System.getenv().getOrDefault("MYPROXY_TEST_USER_PASS", "gridpass");

    /**
     * A new throwaway home. With globus, its .globus holds copies of the local server's user
     * certificate, key and myproxy.properties, and a cog.properties that names them.
     */
    static File home(boolean globus) throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        File dir = new File(home, ".globus");
        System.setProperty("user.home", home.getPath());
        System.setProperty("org.globus.config.file", new File(dir, "cog.properties").getPath());
        CoGProperties.setDefault(null);
        if (globus) {
            dir.mkdir();
            for (String name : new String[] { "usercert.pem", "userkey.pem", "myproxy.properties" }) {
                Files.copy(Paths.get(SERVER, "home", ".globus", name), new File(dir, name).toPath());
            }
            write(new File(dir, "cog.properties"), "usercert=" + dir + "/usercert.pem\nuserkey=" + dir
                    + "/userkey.pem\nproxy=" + dir + "/x509up\ncacert=" + SERVER + "/certificates\n");
        }
        return home;
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    static MyProxyMain main() throws Exception {
        MyProxyMain[] main = new MyProxyMain[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new MyProxyMain();
            main[0].setVisible(true);
        });
        return main[0];
    }

    static void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a button or menu item later on the event thread, as a modal dialog may follow. */
    static void click(Object owner, String name) {
        AbstractButton button = get(owner, name);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Opens and closes a menu, which runs its menu listeners. */
    static void open(MyProxyMain main, String menu) throws Exception {
        JMenu m = get(main, menu);
        SwingUtilities.invokeAndWait(() -> {
            m.setSelected(true);
            m.setSelected(false);
        });
    }

    static boolean enabled(MyProxyMain main, String item) {
        return ((Component) get(main, item)).isEnabled();
    }

    static void type(Object dialog, String field, String text) throws Exception {
        JTextComponent c = get(dialog, field);
        SwingUtilities.invokeAndWait(() -> c.setText(text));
    }

    static String text(Object dialog, String field) {
        return ((JTextComponent) get(dialog, field)).getText();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The showing dialog with this title; with pane, only one that holds a JOptionPane. */
    static JDialog dialog(String title, boolean pane) throws InterruptedException {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())
                        && (!pane || find(w, JOptionPane.class) != null)) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a message with this title, presses the button and returns the message. */
    static String answer(String title, String button) throws Exception {
        JDialog dialog = dialog(title, true);
        String message = String.valueOf(find(dialog, JOptionPane.class).getMessage());
        for (AbstractButton b : all(dialog, AbstractButton.class)) {
            if (button.equals(b.getText())) {
                SwingUtilities.invokeLater(b::doClick);
                waitFor(() -> !dialog.isShowing());
                // Lets the code after the message, such as clearing a field, run first.
                SwingUtilities.invokeAndWait(() -> { });
                return message;
            }
        }
        throw new AssertionError("no button " + button + " in " + title);
    }

    /** Chooses the file in the file chooser that is showing. */
    static void choose(File file) throws InterruptedException {
        JFileChooser[] found = new JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                found[0] = w.isShowing() ? find(w, JFileChooser.class) : null;
                if (found[0] != null) {
                    return true;
                }
            }
            return false;
        });
        SwingUtilities.invokeLater(() -> {
            found[0].setSelectedFile(file);
            found[0].approveSelection();
        });
    }

    static <T> T find(Container c, Class<T> type) {
        java.util.List<T> list = all(c, type);
        return list.isEmpty() ? null : list.get(0);
    }

    static <T> java.util.List<T> all(Container c, Class<T> type) {
        java.util.List<T> list = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                list.add(type.cast(child));
            }
            if (child instanceof Container) {
                list.addAll(all((Container) child, type));
            }
        }
        return list;
    }
}
