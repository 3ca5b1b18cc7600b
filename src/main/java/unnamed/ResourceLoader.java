/*
 * Reads resources whole into memory. readAll drains a stream in chunks of 1024 bytes. loadStrings
 * decodes those bytes as UTF-8 and splits them into lines.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Loads text resources.
 */
public final class ResourceLoader {

    /**
     * Reads a UTF-8 resource and returns its lines.
     */
    public static String[] loadStrings(String path) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        String text = new String(readAll(in), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        // Each newline ends a line, so "a\nb\n" gives two lines, not three. A carriage return
        // before the newline stays in the line.
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        // Text after the last newline still counts as a line, so "a\nb" also gives two lines.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
