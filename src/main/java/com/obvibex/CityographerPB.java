/*
 * Shows a modal Swing dialog where the user picks a maximum heap size, then starts a second JVM
 * with that value as -Xmx to run the map program's main class from a jar. The enum pairs each
 * drop-down label with the text appended to -Xmx. The selection is read only after the blocking
 * dialog closes. The child's stdout and stderr are copied to this process's streams by background
 * threads while the launcher waits for the child to exit. A nonzero exit code brings up a warning
 * dialog.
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

public class CityographerPB {
	
	/**
	 * Each constant pairs the label shown in the drop-down with the suffix passed to -Xmx; for
	 * example MB2500 shows "2.5 GB" and yields "-Xmx2500m".
	 */
	static public enum Setting { 
			MB0750("750 MB", "750m"), MB1000("1.0 GB", "1000m"), MB1500("1.5 GB", "1500m"), MB2000("2.0 GB", "2000m"),
			MB2500("2.5 GB", "2500m"), MB3000("3.0 GB", "3000m"), MB4000("4.0 GB", "4000m"), MB5000("5.0 GB", "5000m"),
			MB6000("6.0 GB", "6000m"), MB7000("7.0 GB", "7000m"), MB8000("8.0 GB", "8000m"), MB10000("10.0 GB", "10000m"),
			MB12000("12.0 GB", "12000m"), MB14000("14.0 GB", "14000m"), MB16000("16.0 GB", "16000m") ;
	
			 private final String string;
			 private final String setting;
			 
			 Setting(String text, String mem) { 
				 string = text; setting = mem; 
			 }
			 
			 /**
			  * JComboBox displays items through toString, so the list shows the label and not the
			  * constant name.
			  */
			 @Override
			 public String toString() {
				 return string;
			 }
	}
	
	public static void main(String[] args) {
		final JPanel panel = new JPanel(new BorderLayout());
		
		final JPanel toppanel = new JPanel(new BorderLayout());
		final JLabel label = new JLabel("Select the amount of memory to use: ");
		toppanel.add(label, BorderLayout.WEST);
		
		final JButton button = new JButton("Why?");
		// The "Why?" button only opens a second modal explanation dialog and does not touch the
		// selection.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				final JLabel label2 = new JLabel("<html><p>Cityographer is built on top of a technology called Java.</p>"+
						"<p> </p><p>Java's great benefit is the same program can run on Windows PCs, Macs, <br>Linux computers, and many more.  "+
						"But when starting, programs using Java <br>must ask for all the memory on your computer that the program may need and <br>"+
						"it may not ask for more if it needs more later.  (Most other programs ask <br>for more only when more memory is needed.)</p>"+
						"<p> </p><p>Because Cityographer needs to work with large graphics files you need <br>"+
						"to declare a relatively high memory value.  (1.0GB is often enough except <br>"+
						"when exporting/printing 1\"/hex (250-300 pixels wide) scale maps at 300dpi.  <br>"+
						"Doing so may require 1.5GB or 2.0GB.)</p><p>Java on Windows XP will not allow more than about 1.0GB of memory.</p>"+
						"<p> </p><p>Also note that when Java allocates this memory, it must be contiguous.<br>"+
						"Therefore if your computer has been running for a while and you've had many <br>"+
						"programs opened (even if they are now closed) the memory may only be <br>"+
						"available in smaller slices.  To address this, you may need to reboot the <br>"+
						"computer before you can start the program with the desired memory amount.</p></html>");

				JOptionPane.showMessageDialog (null, label2, "Why Set Memory?", JOptionPane.QUESTION_MESSAGE);
			}
		});

		toppanel.add(button, BorderLayout.EAST);
		panel.add(toppanel, BorderLayout.NORTH);
		
		// The order of this array is the order shown in the drop-down, smallest size first.
		Setting[] options = { Setting.MB0750, Setting.MB1000, Setting.MB1500, Setting.MB2000, Setting.MB2500,
				Setting.MB3000, Setting.MB4000, Setting.MB5000, Setting.MB6000, Setting.MB7000, Setting.MB8000,
				Setting.MB10000, Setting.MB12000, Setting.MB14000, Setting.MB16000 }; 

		JComboBox optionbox = new JComboBox(options);
		optionbox.setSelectedItem(Setting.MB2500);		
		panel.add(optionbox, BorderLayout.SOUTH);
		
		// This blocks until the dialog is dismissed, and the launch goes ahead however it is
		// closed (OK or the window's close box), using whatever item is selected at that moment.
		JOptionPane.showMessageDialog (null, panel, "Launch Cityographer", JOptionPane.QUESTION_MESSAGE);

		// The jar path is relative, so it is resolved against this process's working directory,
		// which ProcessBuilder uses by default.
		ProcessBuilder pb = new ProcessBuilder("java", "-Xmx" + ((Setting)optionbox.getSelectedItem()).setting, "-classpath", "cityographer-memcheck.jar",
		                                       "com.obvibex.mapgen.Cityographer");
		try {
			final Process p = pb.start();
			// Both output pipes are drained before waitFor, because a child that fills an
			// undrained pipe buffer can block and never exit.
			pipeOutput(p);
			p.waitFor();
			// Any nonzero code triggers the warning, such as the child JVM being unable to reserve
			// the requested heap.
			if (p.exitValue() != 0) {
				JLabel l = new JLabel("<html>Cityographer exited unusually.  <br><br>"+
						"If this occurred soon after setting the memory, try again with a lower setting.</html>");
				JOptionPane.showMessageDialog(null, l, "Cityographer: Abnormal Exit", JOptionPane.QUESTION_MESSAGE);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each stream gets its own thread, so a full stderr cannot stall the copying of stdout or the
	 * other way round.
	 */
	private static void pipeOutput(final Process process) {
		pipe(process.getErrorStream(), System.err);
		pipe(process.getInputStream(), System.out);
	}

	/**
	 * The loop starts with n = 0, so its first write is empty; after that it writes each chunk
	 * that read returns until read gives -1 at end of stream, and an IOException simply ends the
	 * copy. The thread is non-daemon, so it ends when the child's stream closes.
	 */
	private static void pipe(final InputStream src, final PrintStream dest) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final byte[] buffer = new byte[1024];
					for (int n = 0; n != -1; n = src.read(buffer)) {
						dest.write(buffer, 0, n);
					}
				} catch (final IOException e) { /* empty */
				}
			}
		}).start();
	}	
}
