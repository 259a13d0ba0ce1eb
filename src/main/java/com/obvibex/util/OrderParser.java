/*
 * A command-line tool: args[0] names a directory of tab-separated .txt exports, and args[1] is the
 * suffix for three output files prefixed "hex-", "coa-" and "dun-". Each row with at least 11
 * columns yields a first and last name from column index 3 and an e-mail from index 10. It is
 * appended to one output file, chosen by the first keyword that matches in the lowercased row.
 */
package com.obvibex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads tab-separated order exports from a directory and writes e-mail, first name
 * and last name into separate lists per product.
 */
public class OrderParser {

	/**
	 * Removes at most one quote from each end, so "\"Ann\"" becomes "Ann" and a lone "\"" becomes
	 * "".
	 */
	public static String stripQuotes( String s )
	{
		if ( s.startsWith("\"") )
			s = s.substring(1);
		if ( s.endsWith("\"") )
			s = s.substring(0, s.length()-1 );
		return s;
	}

	public static void main(String[] args)
	{

		FileReader fr = null;
		BufferedReader br = null;
		BufferedWriter hbw = null;
			BufferedWriter cbw = null;
			BufferedWriter dbw = null;
		try
		{
		// The output files are created in the working directory, and any existing contents are
		// replaced, before any input is read.
		File houtf = new File("hex-"+args[1]);
		FileWriter hfw = new FileWriter(houtf);
		hbw = new BufferedWriter(hfw);
		
		
		File coutf = new File("coa-"+args[1]);
		FileWriter cfw = new FileWriter(coutf);
		cbw = new BufferedWriter(cfw);
		
		File doutf = new File("dun-"+args[1]);
		FileWriter dfw = new FileWriter(doutf);
		dbw = new BufferedWriter(dfw);
		
		
		File f = new File(args[0]);
		File ff[] = f.listFiles();
		System.out.println(f.getCanonicalPath()+" "+ff.length);
		for (File f1:ff){
			
			System.out.println(f1);
			
			if (!f1.getName().endsWith("txt")){
				continue;
			}
			
			fr = new FileReader(f1);
			br = new BufferedReader(fr);
		
		String s = br.readLine();
		while (s!=null)
		{
			 // Empty fields count as columns, so a blank column does not shift the ones after it.
			 String[] cols = s.split("\t", -1);
			 // Rows too short to contain the e-mail column are logged and skipped.
			 if ( cols.length < 11 )
			 {
				 System.out.println("not saved:"+s);
				 s=br.readLine();
				 continue;
			 }
			 // the name is the fourth column
			 String name = stripQuotes( cols[3] );
			 String fname = "", lname=name;
			 // Splits at the first space only when it comes after position 0: "Ann Lee Smith"
			 // gives "Ann" and "Lee Smith", while "Cher" gives "" and "Cher".
			 if ( name.indexOf(' ')>0 )
			 {
				 fname = name.substring(0,name.indexOf(' ') );
				 lname = name.substring(name.indexOf(' ')+1 );
			 }
			 // the e-mail is the eleventh column
			 String email = stripQuotes( cols[10] );
			
			// Only the keyword test uses the lowercased row, because the name and e-mail were
			// taken before this step and keep their case; the checks run in order, so a row
			// containing both "coat" and "dungeon" goes only to coa-.
			s=s.toLowerCase();
			 
			if (s.contains("coat")){
				System.out.println("coat");
				cbw.write(email+"\t"+fname+"\t"+lname+"\n");
				// Each row is flushed as soon as it is written.
				cbw.flush();
			}else if (s.contains("dungeon")){
				System.out.println("dungeon");
				dbw.write(email+"\t"+fname+"\t"+lname+"\n");
				dbw.flush();
			}else if (s.contains("hexo")||s.contains("bundle")){
				hbw.write(email+"\t"+fname+"\t"+lname+"\n");
				hbw.flush();
			}else{
				System.out.println("not saved:"+s);
			}
			s=br.readLine();
		}
		}
		

		  cfw.flush( ); 
		  cfw.close( ); 
		  
		  dfw.flush( ); 
		  dfw.close( ); 
		  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
                    // Runs even after an exception and closes the last reader and the hex- writer;
                    // any errors on close are ignored.
                    try
                    {
                        if ( br != null )
                            br.close();
                    }
                    catch ( IOException e )
                    {
                    }
			
                    try
                    {
                        if ( hbw != null )
                            hbw.close();
                    }
                    catch ( IOException e )
                    {
                    }
			
		}

	}

}
