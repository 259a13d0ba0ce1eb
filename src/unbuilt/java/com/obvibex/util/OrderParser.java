/*
 * A command-line tool that sorts tab-separated order lines into three mailing lists. args[0] is a
 * directory, and every file in it whose name ends in "txt" is read line by line. Each line with at
 * least 11 columns yields a name (column 3, split into first and last name) and an e-mail (column
 * 10). The lowercased line then goes to the coa-, dun- or hex- output file for the first matching
 * keyword, in the order coat, dungeon, then hexo or bundle. Any exception, including missing
 * arguments, prints a stack trace and ends the run.
 */
package com.obvibex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class OrderParser
{
   /**
    * Removes at most one leading and one trailing double quote; for example, "Ann Lee" wrapped in
    * quotes becomes Ann Lee, and a lone quote becomes an empty string.
    */
   public static String stripQuotes(String s)
   {
      if(s.startsWith("\""))
         s = s.substring(1);
      if(s.endsWith("\""))
         s = s.substring(0,s.length()-1);
      
      return s;
   }
   
   public static void main(String[] args)
   {
      try
      {
         // The three output names are args[1] with a fixed prefix, so all three files are created,
         // even empty, before any input is read.
         File houtf = new File("hex-"+args[1]);
         FileWriter hfw = new FileWriter(houtf);
         BufferedWriter hbw = new BufferedWriter(hfw);
         File coutf = new File("coa-"+args[1]);
         FileWriter cfw = new FileWriter(coutf);
         BufferedWriter cbw = new BufferedWriter(cfw);
         File doutf = new File("dun-"+args[1]);
         FileWriter dfw = new FileWriter(doutf);
         BufferedWriter dbw = new BufferedWriter(dfw);
         
         
         File f = new File(args[0]);
         File[] files = f.listFiles();
         System.out.println(f.getCanonicalPath()+" "+files.length);
         for(File f1: files)
         {
            System.out.println(f1);
            // The check has no dot, so names such as "notes.txt" and "mytxt" both qualify.
            if(f1.getName().endsWith("txt"))
            {
               FileReader fr = null;
               BufferedReader br = null;
               fr = new FileReader(f1);
               br = new BufferedReader(fr);
               
               String s = br.readLine();
               while(s!=null)
               {
                  // tab-separated: skip three columns, then the name
                  String[] cols = s.split("\t", -1);
                  // The -1 limit keeps trailing empty columns, so a line with blank final fields
                  // still counts toward the 11 columns.
                  if(cols.length < 11)
                  {
                     System.out.println("not saved:"+s);
                     s = br.readLine();
                     continue;
                  }
                  String name = stripQuotes(cols[3]);
                  
                  String fname="", lname=name;
                  // Splits at the first space: "Ann Mary Lee" gives first name Ann and last name
                  // "Mary Lee". A name with no space, or one that starts with a space, goes
                  // entirely into the last name with an empty first name.
                  if(name.indexOf(' ')>0)
                  {
                     fname = name.substring(0,name.indexOf(' '));
                     lname = name.substring(name.indexOf(' ')+1);
                  }
                  
                  // skip six more columns to reach the e-mail
                  String email = stripQuotes(cols[10]);
                  
                  // Lowercasing happens after the fields are extracted, so the e-mail keeps its
                  // case. The keyword match is case-insensitive and looks at every column of the
                  // line.
                  s = s.toLowerCase();
                  if(s.contains("coat"))
                  {
                     System.out.println("coat");
                     // Each record is flushed as soon as it is written, so lines already written
                     // stay on disk even if a later exception ends the run.
                     cbw.write(email+"\t"+fname+"\t"+lname+"\n");
                     cbw.flush();
                  }
                  else if(s.contains("dungeon"))
                  {
                     System.out.println("dungeon");
                     dbw.write(email+"\t"+fname+"\t"+lname+"\n");
                     dbw.flush();
                  }
                  else if(s.contains("hexo")||s.contains("bundle"))
                  {
                     hbw.write(email+"\t"+fname+"\t"+lname+"\n");
                     hbw.flush();
                  }
                  else
                  {
                     System.out.println("not saved:"+s);
                  }
                  
                  s = br.readLine();
               }
            }
         }
         cfw.flush();
         cfw.close();
         dfw.flush();
         dfw.close();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      
   }
   
}
