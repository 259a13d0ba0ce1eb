package com.obvibex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

// Adds a background rectangle to SVG files, widens strokes and recolours black,
// asking on the console before saving each result.
class SVGBackFill
{
	static File files[] = null;
	
	/**
	 * args[0] is the source directory and args[1] the target directory. An optional args[2] keeps
	 * only names ending with it.
	 */
	public static void main(String[] args)
		throws IOException
	{
		File dir = new File(args[0]);
		files = dir.listFiles();
		// One reader for all answers: a new reader per file would lose the answers that the
		// previous one had already buffered.
		BufferedReader input =  new BufferedReader(new InputStreamReader(System.in));
		
		for ( File f : files )
		{
			// optional third argument filters by file name ending
			if ( args.length > 2 && !f.getName().endsWith(args[2]) )
				continue;
        	BufferedReader inFile = new BufferedReader(new FileReader(f));
            String text = "", line;
            while( (line=inFile.readLine())!=null) {
				text += line+"\n";
            }
            inFile.close();

            // Puts a 2000x2000 rectangle first inside the layer1 element so it draws beneath the
            // layer's content. It only matches when ">" follows the id directly.
            text = text.replace("id=\"layer1\">", "id=\"layer1\">\n<rect "+
      "style=\"fill:#000000;stroke:none;fill-opacity:1\" id=\"rect2992\" width=\"2000\" height=\"2000\" x=\"0\" y=\"0\" />");
            
            // replaceAll takes a regex, but these patterns hold no special characters, so they
            // match literally.
            text = text.replaceAll( "stroke-width:2;", "stroke-width:10;" );
            text = text.replaceAll( "stroke-width:4;", "stroke-width:16;" );
            // Runs after the rectangle is inserted, so the rectangle's own #000000 fill is
            // recoloured too.
            text = text.replaceAll( "#000000", "#4069b2;" );
            
            System.out.println("Save as "+args[1]+File.separator+f.getName()+"?");
            String resp = input.readLine();
            // Only "y", in either case, saves. Any other reply skips the file.
            if ( resp.toLowerCase().equals("y") )
            {
				File file = new File(args[1]+File.separator+f.getName());
		        
					FileWriter fw = new FileWriter(file);
					fw.write(text);
					fw.flush();
					fw.close();
				
            }
            
		}
	}
}
