/*
 * Builds a window that shows a message as read-only HTML in a scrolling pane, with a single button
 * at the bottom right that closes it. The constructor neither sizes nor shows the frame, so the
 * caller has to do both. The button reports its clicks back to this object's actionPerformed.
 */
package com.obvibex.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageDialog extends JFrame implements ActionListener
{
   JButton closeButton;
   
   public MessageDialog(String title, String message, String buttontext)
   {
      super(title);
      this.setLayout(new BorderLayout());
      
      JEditorPane jta = new JEditorPane();
      // The content type is set before the text, so the message is parsed as HTML and any markup
      // in it is rendered rather than shown literally.
      jta.setContentType("text/html");
      jta.setText(message);
      jta.setEditable(false);
      JScrollPane jsp = new JScrollPane(jta);
      
      JLabel mainlabel = new JLabel(message);
      mainlabel.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
      this.add(jsp, BorderLayout.CENTER);
      
      JPanel bottompanel = new JPanel();
      bottompanel.setLayout(new BorderLayout());
      this.closeButton = new JButton(buttontext);
      this.closeButton.addActionListener(this);
      bottompanel.add(closeButton, BorderLayout.EAST);
      this.add(bottompanel, BorderLayout.SOUTH);
   }
   
   /**
    * Runs when the close button is pressed: hides the window, then releases its native resources.
    */
   public void actionPerformed(ActionEvent arg0)
   {
      this.setVisible(false);
      this.dispose();
   }
   
}
