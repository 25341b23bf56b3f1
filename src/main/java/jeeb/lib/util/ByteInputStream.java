/*
 * Reads ints and floats as four raw bytes each, decoded through a ByteBuffer in the byte order
 * given to setOrder, which applies to every later read.
 */
package jeeb.lib.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads ints and floats from a binary stream in the given byte order (big endian by default).
 */
public class ByteInputStream {

	private DataInputStream in;
	private ByteOrder order = ByteOrder.BIG_ENDIAN;
	private byte[] buffer = new byte[4];

	public ByteInputStream(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public void setOrder(ByteOrder order) {
		this.order = order;
	}

	public int available() throws IOException {
		return in.available();
	}

	public int skipBytes(int n) throws IOException {
		return in.skipBytes(n);
	}

	public int readInt() throws IOException {
		// readFully throws EOFException if fewer than four bytes remain, so no value is decoded
		// from a partial buffer.
		in.readFully(buffer);
		return ByteBuffer.wrap(buffer).order(order).getInt();
	}

	public float readFloat() throws IOException {
		in.readFully(buffer);
		return ByteBuffer.wrap(buffer).order(order).getFloat();
	}

	public void close() throws IOException {
		in.close();
	}

}
