/*
 * A Swing label that also carries a caller-supplied key string, set by either constructor and
 * readable directly from the public field.
 */
package com.obvibex.util;

import javax.swing.Icon;
import javax.swing.JLabel;

public class KeyedLabel extends JLabel
{
   public String key = null;
   
   public KeyedLabel(String text, Icon icon, int horizontalAlignment,String key)
   {
      super(text,icon,horizontalAlignment);
      this.key = key;
   }
   
   public KeyedLabel(String text, String key)
   {
      super(text);
      this.key = key;
   }
}
