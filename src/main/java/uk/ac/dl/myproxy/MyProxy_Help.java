/*
 * Shows the bundled help.html page in a read-only editor pane, follows activated hyperlinks, and
 * opens a popup with Back and Close on a middle or right click. Navigation keeps two strings: last
 * is the page on screen and last2 the one before it. Following a link moves last into last2, and
 * Back copies last2 into last. Every load goes through getThePage.
 */
package uk.ac.dl.myproxy;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.HyperlinkEvent;

public class MyProxy_Help extends javax.swing.JFrame {
  /**
   * Both history fields start as the help.html resource URL, so Back before any link is followed
   * reloads the start page; if the resource is absent, getResource returns null and construction
   * throws.
   */
  private String last = getClass().getResource("help.html").toString();
  private String last2 = getClass().getResource("help.html").toString();
  private boolean lastClicked = false;

  public MyProxy_Help() {
    super("Help");
    initComponents();
    getThePage(getClass().getResource("help.html").toString());
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    jPopupMenu1 = new JPopupMenu();
    back = new JMenuItem();
    jSeparator1 = new JSeparator();
    close = new JMenuItem();
    jScrollPane1 = new JScrollPane();
    jEditorPane1 = new JEditorPane();

    back.setText("Back");
    back.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        backActionPerformed(evt);
      }
    }
    );

    jPopupMenu1.add(back);

    jPopupMenu1.add(jSeparator1);

    close.setText("Close\n");
    close.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeActionPerformed(evt);
      }
    }
    );

    jPopupMenu1.add(close);

    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        exitForm(evt);
      }
    }
    );

    jScrollPane1.setPreferredSize(new Dimension(492, 525));
    jEditorPane1.setEditable(false);
    jEditorPane1.setPreferredSize(new Dimension(430, 525));
    jEditorPane1.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
      public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
        jEditorPane1HyperlinkUpdate(evt);
      }
    }
    );

    jEditorPane1.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        jEditorPane1MousePressed(evt);
      }
    }
    );

    jScrollPane1.setViewportView(jEditorPane1);

    getContentPane().add(jScrollPane1, BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  /**
   * Close hides the frame rather than disposing it, so it can be shown again with its current
   * page.
   */
  private void closeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeActionPerformed
    setVisible(false);
  }//GEN-LAST:event_closeActionPerformed

  private void backActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backActionPerformed
    // Back only reaches one step behind. It loads last2 and makes it the current page, so
    // pressing it again reloads the same page.
    last = last2;
    getThePage(last2);
  }//GEN-LAST:event_backActionPerformed
  final void jEditorPane1MousePressed(MouseEvent evt) {
    // Only the middle and right buttons open the popup; left clicks stay free for following links.
    if ((evt.getButton() == MouseEvent.BUTTON2) ||(evt.getButton() == MouseEvent.BUTTON3)) {
      if (last.equals("")) back.setEnabled(false);
      else back.setEnabled(true);
      jPopupMenu1.show(evt.getComponent(),
        evt.getX(), evt.getY());
    }
  }

  private void jEditorPane1HyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {//GEN-FIRST:event_jEditorPane1HyperlinkUpdate
    // Only ACTIVATED events navigate; hover enter and exit events are ignored. Example: from start
    // page A, follow B (last2=A, last=B), then follow C (last2=B, last=C); Back then loads B, and
    // a second Back loads B again.
    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      last2 = last;
      last = evt.getURL().toString();
      getThePage(evt.getURL().toString());
    }
  }//GEN-LAST:event_jEditorPane1HyperlinkUpdate
  /**
   * Left empty, so closing the window falls back to JFrame's default close behaviour, which hides
   * the frame.
   */
  final void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
  }//GEN-LAST:event_exitForm

  /**
   * A wait cursor is shown during setPage, and the default cursor is restored whether or not
   * loading fails. A bad URL is printed to standard output instead of propagating, so link and
   * Back handlers never see the exception.
   */
  public void getThePage(String url) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      jEditorPane1.setPage(url);
    }
    catch (Exception e) {
      System.out.println("bad url " +e);
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
  * @param args the command line arguments
  */
  public static void main(String args[]) {
    // Starts the help window on its own for standalone viewing.
    new MyProxy_Help().show();
  }

  //GEN-BEGIN:variables
  private javax.swing.JMenuItem back;
  private javax.swing.JMenuItem close;
  private javax.swing.JEditorPane jEditorPane1;
  private javax.swing.JPopupMenu jPopupMenu1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JSeparator jSeparator1;
  //GEN-END:variables

}
