package com.eltaria.base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;

/**
 * This class defines a decoder for streams of text which represent
 * binary data in a text format. It defines an interface from which one
 * can derive decoders for particular formats. <p>
 * Decoders for formats may extend this class, overriding:
 *
 * <ul> <li>decodeBufferPrefix
 * <li>decodeLinePrefix
 * <li>decodeAtom
 * <li>decodeLineSuffix
 * <li>decodeBufferSuffix
</ul> The structure of a format consists of a buffer prefix, followed
 * by zero or more lines of encoded atoms followed by a buffer suffix.
 * Lines start with a line prefix, and are composed of atoms. If the
 * total number of atoms per buffer is not a multiple of the atoms per
 * line, the last line may contain fewer atoms.
 *
 * @see com.eltaria.base64.CharacterEncoder
 */

public abstract
class CharacterDecoder {
    /**
     * Return the number of bytes per atom.
     */
    protected abstract int bytesPerAtom();

    /**
     * Return the number of bytes per line; used as the default line length.
     */
    protected abstract int bytesPerLine();

    /**
     * This method is used by decodeStream to decode any
     * prefix information which may be encoded at the start of the
     * buffer. The default method is a no-op.
     */
    protected void decodeBufferPrefix(PushbackInputStream aStream,
                                      OutputStream bStream) throws IOException {
    }

    /**
     * This method should return the number of bytes to decode on the next
     * line.
     */
    protected int decodeLinePrefix(PushbackInputStream aStream,
                                   OutputStream bStream) throws IOException {
        // By default every line is taken to hold bytesPerLine() bytes; overriding formats return
        // the count for the current line.
        return bytesPerLine();
    }

    /**
     * This method is used by decodeStream to decode any
     * bytes which appear at the end of the line. The default
     * implementation is a no-op.
     */
    protected void decodeLineSuffix(PushbackInputStream aStream,
                                    OutputStream bStream) throws IOException {
    }

    /**
     * This method is used by decodeStream to decode any
     * bytes which may need to appear at the end of the buffer.
     * The default implementation is a no-op.
     */
    protected void decodeBufferSuffix(PushbackInputStream aStream,
                                      OutputStream bStream) throws IOException {
    }

    /**
     * This method is used by decodeStream to decode individual atoms
     * on each line. The default implementation throws CEStreamExhausted.
     *
     * @param l is the number of bytes in this atom.
     */
    protected void decodeAtom(PushbackInputStream inStream,
                              OutputStream outStream,
                              int l) throws IOException {
		// Because the default throws, decodeStream with no override stops at the first atom and
		// decodes no atoms.
		throw new CEStreamExhausted ();
	}

    /**
     * Reads up to len bytes into buffer at offset. Returns -1 if the
     * stream ends before any byte was read.
     */
    protected int readFully (InputStream in, byte buffer[], int offset, int len)
        throws IOException
    {
        for (int i = 0; i < len; i++) {
            int q = in.read ();
            // Returns -1 only when nothing was read, so end of stream can be told apart from a
            // short final read.
            if (q == -1)
                return ((i == 0) ? -1 : i);
            buffer[i+offset] = (byte)q;
        }
        return len;
    }

    /**
     * Decode the text from the InputStream and write the decoded
     * bytes to the outputstream. InputStream is
     * not closed.
     *
     * @param aStream the input stream
     * @param bStream the output stream
     * @exception IOException on errors.
     */
    public void decodeStream(InputStream aStream, OutputStream bStream)
         throws IOException {

        int j;
	int numBytes;
	PushbackInputStream inStream;

	// Pushback lets hooks peek at a byte and return it to the stream; aStream itself is not closed
	// here.
	inStream = new PushbackInputStream(aStream);

	decodeBufferPrefix(inStream, bStream);

        // CEStreamExhausted from any hook is the only normal way out of this loop.
        while (true) {
	    try {
		numBytes = decodeLinePrefix(inStream, bStream);

		// Every atom but the last is decoded at full size. Example: 4-byte atoms on a 10-byte line
		// decode at 0 and 4, then 2 bytes at 8.
		for (j = 0; j + bytesPerAtom() < numBytes; j += bytesPerAtom())
		    decodeAtom(inStream, bStream, bytesPerAtom());

		// An exact multiple keeps the last atom full: 8 bytes gives two 4-byte atoms. A 0-byte
		// line still calls decodeAtom with length 0.
		if (j + bytesPerAtom() == numBytes)
		    decodeAtom(inStream, bStream, bytesPerAtom());
		else
		    decodeAtom(inStream, bStream, (numBytes - j));

		decodeLineSuffix(inStream, bStream);

	    } catch (CEStreamExhausted e) {
		// Exhaustion ends only the line loop; the buffer suffix is still decoded.
		break;
	    }
	}

	decodeBufferSuffix(inStream, bStream);
    }

    public byte[] decodeString(String str) throws IOException {
        byte[] bal = new byte[str.length()];
        // This overload keeps only the low eight bits of each char, so the input is treated as
        // single-byte text.
        str.getBytes(0, str.length(), bal, 0);
        ByteArrayInputStream bs = new ByteArrayInputStream(bal);
        ByteArrayOutputStream bb = new ByteArrayOutputStream();
        decodeStream(bs, bb);
        byte[] out = bb.toByteArray();
        return out;
    }

    /**
     * Decodes text from the InputStream and returns the
     * resulting bytes.
     *
     * @param aStream the input stream.
     */
    public byte[] decodeToBytes(InputStream aStream) throws IOException {
    	ByteArrayOutputStream bs = new ByteArrayOutputStream();
        decodeStream(aStream, bs);
        byte[] out = bs.toByteArray();
        return out;
    }

    /**
     * Decodes the encoded String and returns a new ByteBuffer
     * wrapping the decoded output.
     *
     * @param string      The encoded String to decode.
     */
    public ByteBuffer decodeToByteBuffer(String string) throws IOException {
        // The buffer wraps the freshly decoded array, starting at position 0.
        return ByteBuffer.wrap (decodeString(string));
    }

   /**
     * Decodes the text from the InputStream and returns a new ByteBuffer
     * wrapping the decoded output.
     *
     * @param aStream      The encoded InputStream to decode.
     */
    public ByteBuffer decodeToByteBuffer(InputStream aStream) throws IOException {
        return ByteBuffer.wrap (decodeToBytes(aStream));
    }
}
