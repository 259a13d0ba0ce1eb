/*
 * Passes bytes to a wrapped stream and counts them, then writes the running total and the
 * percentage of an expected size into a Swing label after every write. The percentage uses integer
 * division, so 512 of 2048 shows 25%. totalbytes must be nonzero, or the percentage division
 * throws.
 */
package com.obvibex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JLabel;

public class ByteCountOutputStream extends FilterOutputStream{

	private final long totalbytes;
	private final JLabel message;
	private long transferred;

	public ByteCountOutputStream(OutputStream out, JLabel message, long totalbytes) {
		super(out);
		this.message=message;
		this.totalbytes=totalbytes;
		this.transferred=0;
		message.setText("Uploaded 0 of "+totalbytes+" (0%)");
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// write straight to the wrapped stream so the bytes are not counted again in write(int)
		out.write(b, off, len);
		transferred = transferred + len;
		message.setText("Uploaded "+transferred+" of "+totalbytes+" bytes ("+(100*transferred/totalbytes)+"%)" );
	}

	@Override
	public void write(int b) throws IOException {
		// The base class sends this single byte straight to the wrapped stream, so it is counted
		// only here.
		super.write(b);
		transferred++;
		message.setText("Uploaded "+transferred+" of "+totalbytes+" bytes ("+(100*transferred/totalbytes)+"%)" );

	}
}
