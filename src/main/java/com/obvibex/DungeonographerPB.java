/*
 * Shows a modal dialog where the user picks a maximum heap size, then starts the map application's
 * main class in a new JVM with that value as -Xmx and waits for it to finish. main builds the
 * panel, and the Why? button opens a separate explanation dialog. Once the dialog closes, the
 * selected Setting's memory string is placed on the child's command line. pipeOutput starts two
 * threads that copy the child's stderr and stdout to this process's own streams. A nonzero exit
 * code brings up a warning dialog.
 */
package com.obvibex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  A front-end to configure memory options when launching Dungeonographer
 *
 */
public class DungeonographerPB
{
	/**
	 * Each constant pairs the label shown in the combo box with the suffix appended to -Xmx. For
	 * example, MB1500 shows "1.5 GB" and yields -Xmx1500m, because the labels count decimal
	 * gigabytes, so 1.5 GB becomes 1500 megabytes rather than 1536.
	 */
	public enum Setting {
		MB0750("750 MB", "750m"),
		MB1000("1.0 GB", "1000m"),
		MB1500("1.5 GB", "1500m"),
		MB2000("2.0 GB", "2000m"),
		MB2500("2.5 GB", "2500m"),
		MB3000("3.0 GB", "3000m"),
		MB4000("4.0 GB", "4000m"),
		MB5000("5.0 GB", "5000m"),
		MB6000("6.0 GB", "6000m"),
		MB7000("7.0 GB", "7000m"),
		MB8000("8.0 GB", "8000m"),
		MB10000("10.0 GB", "10000m"),
		MB12000("12.0 GB", "12000m"),
		MB14000("14.0 GB", "14000m"),
		MB16000("16.0 GB", "16000m");

		private final String string;
		private final String setting;

	    private Setting(String text, String memory) {
	        string = text;
	        setting = memory;
	    }
	    /**
	     * The combo box renders its entries through toString, so this returns the friendly label
	     * instead of the constant name.
	     */
	    @Override
	    public String toString() {
	        return string;
	    }
	}
	
	public static void main(final String[] args)
	{
		JPanel panel = new JPanel(new BorderLayout());
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(new JLabel("Dungeonographer version: 1.30.0"), BorderLayout.WEST);
		// sun.arch.data.model gives the JVM's bitness, which tells the user whether a large heap
		// is possible. If the property is unset, string concatenation prints "null" in its place.
		toppanel.add(new JLabel(" Java version: "+System.getProperty("java.version")+"("+System.getProperty("sun.arch.data.model")+"bit)"), BorderLayout.EAST);
		panel.add(toppanel, BorderLayout.NORTH);
		
		JPanel centerpanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Select the amount of memory to use: ");
		centerpanel.add(label, BorderLayout.WEST);

		JButton button = new JButton("Why?");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae){
				JLabel label2 = new JLabel(
					"<html><p>Dungeonographer is built on top of a technology called Java.</p>"+
					"<p> </p>"+
					"<p>Java's great benefit is the same program can run on Windows PCs, Macs, <br>"+
					"Linux computers, and many more.  But when starting, programs using Java <br>"+
					"must ask for all the memory on your computer that the program may need and <br>"+
					"it may not ask for more if it needs more later.  (Most other programs ask <br>"+
					"for more only when more memory is needed.)</p>"+
					"<p> </p>"+
					"<p>Because Dungeonographer needs to work with large graphics files you <br>"+
					"need to declare a relatively high memory value.  (1.0GB is often enough <br>"+
					"except when exporting/printing 1\"/square battlemat scale maps at 300dpi.  <br>"+
					"Doing so may require 1.5GB or 2.0GB.)</p>"+
					"<p>Java on Windows XP will not allow more than 1.0GB of memory.</p>"+
					"<p> </p>"+
					"<p>Also note that when Java allocates this memory, it must be contiguous.<br>"+
					"Therefore if your computer has been running for a while and you've had many <br>"+
					"programs opened (even if they are now closed) the memory may only be <br>"+
					"available in smaller slices.  To address this, you may need to reboot the <br>"+
					"computer before you can start the program with the desired memory amount.</p></html>"
				);
				JOptionPane.showMessageDialog(null,label2,"Why Set Memory?",JOptionPane.INFORMATION_MESSAGE);
			}
		});
		centerpanel.add(button, BorderLayout.EAST);
		panel.add(centerpanel, BorderLayout.CENTER);

		final Setting options[] = Setting.values();
		final JComboBox optionbox = new JComboBox(options);
		// MB1000 is preselected, so pressing OK without touching the box launches the child with
		// -Xmx1000m.
		optionbox.setSelectedItem(Setting.MB1000);
		panel.add(optionbox, BorderLayout.SOUTH);
		
		// This call blocks until the dialog closes, and the selection is read only afterwards.
		// Closing the dialog in any way still goes on to launch with whatever entry is currently
		// selected.
		JOptionPane.showMessageDialog(
					null,
					panel,
					"Launch Dungeonographer",
					JOptionPane.INFORMATION_MESSAGE
					);
		
        // The command relies on a "java" executable on the PATH. The jar path is relative, so it
        // is resolved against the current working directory.
        final ProcessBuilder pb = new ProcessBuilder("java","-Xmx"+((Setting) optionbox.getSelectedItem()).setting,"-classpath","dungeonographer-pb.jar","com.obvibex.mapgen.Dungeonographer");

		try{
			Process p = pb.start();
			// Output is drained before waitFor. If the child's pipes filled with nobody reading
			// them, the child could block and waitFor would never return.
			pipeOutput(p);
			p.waitFor();
			
			// exitValue is only valid once waitFor has returned. A nonzero code is reported
			// together with the advice to retry at a lower memory setting.
			if(p.exitValue() !=0){
				JLabel l = new JLabel("<html>Dungeonographer exited unusually.  <br><br>If this occurred soon after setting the memory, try again with a lower setting.</html>");
				JOptionPane.showMessageDialog(null,
						l,
						"Dungeonographer: Abnormal Exit",
						JOptionPane.INFORMATION_MESSAGE
						);
				}
			}
		catch(Exception e){e.printStackTrace();}
	}

	// Forwards the child process's output so it is not blocked on full pipes
	private static void pipeOutput(Process process)
	{
		// stderr and stdout each get their own copying thread, so a flood on one stream cannot
		// stall the other.
		pipe(process.getErrorStream(), System.err);
		pipe(process.getInputStream(), System.out);
	}

	/**
	 * Copies src to dest on a new thread until end of stream, so the caller returns at once.
	 */
	private static void pipe(final InputStream src, final PrintStream dest)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					byte[] buffer = new byte[1024];
					// n starts at 0, so the first pass writes zero bytes and then performs the
					// first read. The loop ends when read returns -1 at end of stream, for example
					// after the child exits.
					for (int n = 0; n != -1; n = src.read(buffer))
					{
						dest.write(buffer, 0, n);
					}
				}
				catch (IOException e)
				{
				}
			}
		}).start();
	}
}
