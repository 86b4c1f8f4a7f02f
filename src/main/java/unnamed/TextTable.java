/*
 * Reads a whole UTF-8 resource into memory, splits it at each newline and keeps the pieces, so
 * that getText(key) returns the string on line key.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * One language's strings, read from a UTF-8 resource that holds one string a line in key order.
 */
public final class TextTable {

    private String[] texts;

    public TextTable(String path) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int value;
            while ((value = stream.read()) >= 0) {
                out.write(value);
            }
            stream.close();
            String all = new String(out.toByteArray(), "UTF-8");
            // Only text ended by '\n' becomes an entry, so the file needs a newline after its last
            // string; a '\r' before the newline stays in the string.
            int count = 0;
            for (int i = 0; i < all.length(); ++i) {
                if (all.charAt(i) == '\n') {
                    ++count;
                }
            }
            this.texts = new String[count];
            int start = 0;
            for (int key = 0; key < count; ++key) {
                int end = all.indexOf('\n', start);
                this.texts[key] = all.substring(start, end);
                start = end + 1;
            }
        } catch (Exception ex) {
            System.out.println("error al cargar textos: " + path);
            ex.printStackTrace();
        }
    }

    public final String getText(int key) {
        return this.texts[key];
    }
}
