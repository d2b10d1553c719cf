package com.eltaria.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class defines methods for encoding streams of binary data
 * into text formats. Byte array, ByteBuffer and stream interfaces
 * are provided.
 *
 * @see com.eltaria.base64.CharacterDecoder
 */
public abstract class CharacterEncoder {
    /**
     * Stream that Encoder writes to.
*/
    protected PrintStream pStream;

    /**
     * Return the number of bytes encoded per atom.
*/
    protected abstract int getBytesPerAtom();

    /**
     * Return the number of bytes that can be encoded per line of output.
*/
    protected abstract int getBytesPerLine();

    /**
     * Encode the prefix for the start of the buffer.
*/
    protected void encodeBufferPrefix(OutputStream a) throws IOException {
        // pStream exists only after this runs, so an override must call super or encodeLineSuffix
        // has no stream to write to.
        pStream = new PrintStream(a);
    }

    /**
     * Encode the suffix for the end of the buffer.
*/
    protected void encodeBufferSuffix(OutputStream a) throws IOException {
    }

    /**
     * Encode the prefix that starts every output line.
*/
    protected void encodeLinePrefix(OutputStream a, int b) throws IOException {
    }

    /**
     * Encode the suffix that ends every output line.
*/
    protected void encodeLineSuffix(OutputStream a) throws IOException {
        // println ends the line with the platform line separator.
        pStream.println();
    }

    /** Encode one "atom" of  information into characters.
  Should NOT new line if end of line is reached.*/
    protected abstract void encodeAtom(OutputStream a, byte[] b, int c, int d)
        throws IOException;

    /**
     * Read up to b.length bytes from the input stream into b and
     * return the number of bytes read.
*/
    protected int readBlock(InputStream a, byte[] b) throws IOException {
        int i = 0;
        for(;i < b.length;i++) {
            int q = a.read();
            // A return below b.length means the stream ended; 0 means no input was left.
            if( q==-1 )
                return i;
            b[i] = (byte)q;
        }
        return b.length;
    }

    /**
     * Encode the bytes read from <i>inStream</i> and write the encoded
     * result to the OutputStream <i>outStream</i>.
*/
    public void encodeStream(InputStream inStream, OutputStream outStream)
        throws IOException {
        int j = 0;
        int numBytes;
        // Each read takes one line's worth of bytes, so each pass of the loop emits at most one
        // output line.
        byte tmpbuffer[] = new byte[getBytesPerLine()];
        encodeBufferPrefix(outStream);
        while (true) {
            numBytes = readBlock(inStream, tmpbuffer);
			// Empty input still writes the buffer prefix and suffix, but no lines.
			if (numBytes == 0)
				break;
            encodeLinePrefix(outStream, numBytes);
            // Only the final atom of a block can be short. Example: 3-byte atoms over 10 bytes
            // encode at 0, 3 and 6, then 1 byte at 9.
            for (j = 0; j < numBytes; j += getBytesPerAtom()) {
                if (j + getBytesPerAtom() <= numBytes)
                    encodeAtom(outStream, tmpbuffer, j, getBytesPerAtom());
                else
                    encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
            }
            // A short block ends the output without a line suffix. If the input length is an exact
            // multiple of bytesPerLine, the last full line does get a suffix, because the end is
            // seen only on the next read.
            if (numBytes < getBytesPerLine())
                break;
            encodeLineSuffix(outStream);
        }
        encodeBufferSuffix(outStream);
    }

    public void encodeBytes (byte[] imBytes,OutputStream ipStream) throws IOException {
        ByteArrayInputStream bi = new ByteArrayInputStream(imBytes);
        encodeStream(bi, ipStream);
    }


    /**
     * Return the encoded String for the given byte array.
     *
     * @param bytes byte[] that must be encoded.
     */
    public String encodeToString(byte[] bytes) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ByteArrayInputStream bals = new ByteArrayInputStream(bytes);
        try {
            encodeStream(bals, bs);
            // ISO-8859-1 maps each output byte to exactly one char.
            return bs.toString("8859_1");
        } catch (Exception e) {
            // Any failure, including one from subclass hooks, reaches callers as an unchecked
            // Error.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

	private byte[] bufferToArray (ByteBuffer buf)
	{
		byte[] array = null;

		if (buf.hasArray ()) {
			byte[] barray = buf.array ();
			// The backing array is reused only when it is exactly the buffer's whole unread
			// content; the result then shares storage with the buffer.
			if ((barray.length == buf.capacity ()) && (barray.length == buf.remaining ())) {
				array = barray;
				((Buffer) buf).position (buf.limit ());
			}
		}
		if (array == null) {
			// Either branch leaves the buffer's position at its limit.
			array = new byte [buf.remaining ()];
			buf.get (array);
		}
		return array;
	}

    /**
     * Encode the buffer in <i>bb</i> and write the encoded
     * result to the OutputStream <i>aStream</i>.
     *
     * @param bb the byte buffer that must be encoded.
     * @param aStream Stream on which to write the encoded data.
     *
     * @exception IOException if an I/O error occurs.
*/
    public void encodeBuffer(ByteBuffer bb, OutputStream aStream)
        throws IOException {
        encodeBytes(bufferToArray (bb), aStream);
    }

    /**
     * Return the encoded String for the given byte buffer.
     *
     * @param bb byte buffer that must be encoded.
     */
    
    public String encodeToString(ByteBuffer bb) {
        return encodeToString (bufferToArray (bb));
    }

    /**
     * Like encodeStream, but also ends the last line with a line suffix.
*/
    public void encodeStreamAlways(InputStream inStream, OutputStream outStream)
        throws IOException {
        int j = 0;
        int numBytes;
        byte tmpbuffer[] = new byte[getBytesPerLine()];
        encodeBufferPrefix(outStream);
        while (true) {
            numBytes = readBlock(inStream, tmpbuffer);
	    if( numBytes==0 )
		break;
            encodeLinePrefix(outStream, numBytes);
            for (j = 0; j < numBytes; j += getBytesPerAtom()) {
                if (j + getBytesPerAtom() <= numBytes)
                    encodeAtom(outStream, tmpbuffer, j, getBytesPerAtom());
                else
                    encodeAtom(outStream, tmpbuffer, j, (numBytes) - j);
            }
            // Unlike encodeStream, the suffix is written before the short-block check, so the last
            // line is always terminated.
            encodeLineSuffix(outStream);
	    if( numBytes<getBytesPerLine() )
		break;
        }
        encodeBufferSuffix(outStream);
    }

    public void encodeBytes2(byte[] im,
			     OutputStream ipStream)
	throws IOException {
        ByteArrayInputStream bi = new ByteArrayInputStream(im);
        encodeStreamAlways(bi,ipStream);
    }

    /**
     * Return the encoded String for the given byte array.
     *
     * @param im byte[] that must be encoded.
     */
    public String encodeToString2(byte[] im) {
	ByteArrayOutputStream bs = new ByteArrayOutputStream();
	ByteArrayInputStream  bals = new ByteArrayInputStream(im);
	try {
	    encodeStreamAlways (bals, bs);
	} catch( Exception e ) {
	    throw new Error("CharacterEncoder.encodeBuffer internal error");
	}
	// This converts with the platform default charset, unlike encodeToString, which uses
	// ISO-8859-1.
	return bs.toString ();
    }

    /**
     * Encode the buffer in <i>bb</i> and write the encoded
     * result to the OutputStream <i>aStream</i>, ending every line,
     * including the last one, with a line suffix.
     *
     * @param bb the data to be encoded
     * @param aStream      a stream to write the encoded data out to.
     *
     * @exception IOException if an I/O error occurs.
     *
     * @see com.eltaria.base64.CharacterEncoder#encodeStreamAlways(java.io.InputStream, java.io.OutputStream)
*/
    public void encodeBuffer2(ByteBuffer bb, OutputStream aStream)
	throws IOException {
	encodeBytes2(bufferToArray (bb), aStream);
    }

    /**
     * Encode the <i>bb</i> ByteBuffer and return a
     * String representation of it.
     *
     * @param bb the byte buffer to be encoded
     *
     * @see com.eltaria.base64.CharacterEncoder#encodeStreamAlways(java.io.InputStream, java.io.OutputStream)
*/
    public String encodeToString2(ByteBuffer bb) {
	return encodeToString2 (bufferToArray (bb));
    }
}
