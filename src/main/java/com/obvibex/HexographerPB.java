/*
 * Shows a modal dialog for choosing a maximum heap size, then runs the hex-map application's main
 * class in a child JVM with that -Xmx value and waits for it to exit. The label and the Why?
 * button share the top row, and the combo box sits below them. After the dialog closes, the chosen
 * Setting's memory string goes onto the command line. Two threads then forward the child's stderr
 * and stdout, and a nonzero exit code triggers a warning dialog.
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
 *  A front-end to configure memory options when launching Hexographer
 *
 */
public class HexographerPB
{
	/**
	 * Each label uses decimal gigabytes, so "2.0 GB" maps to -Xmx2000m. The second constructor
	 * argument is the exact suffix passed to the JVM.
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
	     * Supplies the label that the combo box displays for each entry.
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
		JLabel label = new JLabel("Select the amount of memory to use: ");
		toppanel.add(label, BorderLayout.WEST);

		JButton button = new JButton("Why?");
		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae){
				JLabel label2 = new JLabel(
					"<html><p>Hexographer is built on top of a technology called Java.</p>"+
					"<p> </p>"+
					"<p>Java's great benefit is the same program can run on Windows PCs, Macs, <br>"+
					"Linux computers, and many more.  But when starting, programs using Java <br>"+
					"must ask for all the memory on your computer that the program may need and <br>"+
					"it may not ask for more if it needs more later.  (Most other programs ask <br>"+
					"for more only when more memory is needed.)</p>"+
					"<p> </p>"+
					"<p>Because Hexographer needs to work with large graphics files you need <br>"+
					"to declare a relatively high memory value.  (1.0GB is often enough except <br>"+
					"when exporting/printing 1\"/hex (250-300 pixels wide) scale maps at 300dpi.  <br>"+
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
		toppanel.add(button, BorderLayout.EAST);
		panel.add(toppanel, BorderLayout.NORTH);

		final Setting options[] = Setting.values();
		final JComboBox optionbox = new JComboBox(options);
		// Preselecting MB1000 means an unchanged dialog launches the child with -Xmx1000m.
		optionbox.setSelectedItem(Setting.MB1000);
		panel.add(optionbox, BorderLayout.SOUTH);
		
		// The selection is read only after this blocking call returns, however the dialog was
		// dismissed.
		JOptionPane.showMessageDialog(
					null,
					panel,
					"Launch Hexographer",
					JOptionPane.INFORMATION_MESSAGE
					);
		
        // This needs "java" on the PATH and the jar in the working directory.
        final ProcessBuilder pb = new ProcessBuilder("java","-Xmx"+((Setting) optionbox.getSelectedItem()).setting,"-classpath","hexographer-pb.jar","com.obvibex.mapgen.Hexographer");

		try{
			Process p = pb.start();
			// Draining must begin before waitFor, or a child that fills its output pipe could
			// block forever.
			pipeOutput(p);
			p.waitFor();
			
			// Calling exitValue is safe from an exception here because waitFor has already
			// returned. Nonzero codes are shown with advice to lower the memory setting.
			if(p.exitValue() !=0){
				JLabel l = new JLabel("<html>Hexographer exited unusually.  <br><br>If this occurred soon after setting the memory, try again with a lower setting.</html>");
				JOptionPane.showMessageDialog(null,
						l,
						"Hexographer: Abnormal Exit",
						JOptionPane.INFORMATION_MESSAGE
						);
				}
			}
		catch(Exception e){e.printStackTrace();}
	}

	// Forwards the child process's output so it is not blocked on full pipes
	private static void pipeOutput(Process process)
	{
		// Each stream gets its own thread, so output on one never waits behind the other.
		pipe(process.getErrorStream(), System.err);
		pipe(process.getInputStream(), System.out);
	}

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
					// The first pass writes zero bytes because n starts at 0. The loop stops when
					// read returns -1 at end of stream.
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
