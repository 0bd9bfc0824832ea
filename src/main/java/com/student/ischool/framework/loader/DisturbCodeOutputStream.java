/*
 * Prefixes an output stream with a fixed eight-byte marker. The marker is written once, just
 * before the first byte, the first array, or the first flush, whichever comes first. Later writes
 * pass straight through to the wrapped stream.
 */
package com.student.ischool.framework.loader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a fixed disturb code in front of the data, so cached picture files are not taken for
 * plain images. Readers check it with isDisturbCodeMatched and skip getDisturbCodeLength() bytes.
 */
public class DisturbCodeOutputStream extends FilterOutputStream {

    private static final byte[] DISTURB_CODE = {
            (byte) 0xA5, 'M', 'M', 'D', 'C', (byte) 0x5A, 0x01, 0x00
    };

    private boolean mCodeWritten = false;

    public DisturbCodeOutputStream(OutputStream out) {
        super(out);
    }

    public static int getDisturbCodeLength() {
        return DISTURB_CODE.length;
    }

    /**
     * Matches only the leading bytes, so data shorter than the marker never matches.
     */
    public static boolean isDisturbCodeMatched(byte[] data) {
        if (data == null || data.length < DISTURB_CODE.length) {
            return false;
        }
        for (int i = 0; i < DISTURB_CODE.length; i++) {
            if (data[i] != DISTURB_CODE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The flag is set before the write, so a failing write is not retried by later calls.
     */
    private void ensureCodeWritten() throws IOException {
        if (!mCodeWritten) {
            mCodeWritten = true;
            out.write(DISTURB_CODE);
        }
    }

    @Override
    public void write(int b) throws IOException {
        ensureCodeWritten();
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureCodeWritten();
        out.write(b, off, len);
    }

    /**
     * A flush, or a close (which flushes), of an unwritten stream still writes the marker, so even
     * an empty file carries it.
     */
    @Override
    public void flush() throws IOException {
        ensureCodeWritten();
        super.flush();
    }
}
