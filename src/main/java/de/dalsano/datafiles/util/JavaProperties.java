/*
 * Writes a Properties object as UTF-8 text through a PropertyFileWriter: a comment with the
 * current time, then each key in sorted order with its value. A second method compares two
 * Properties by their own equality.
 */
package de.dalsano.datafiles.util;

import de.dalsano.texthtml.text.Unicodes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.xydra.conf.impl.PropertyFileWriter;

public class JavaProperties {

    public static void storePropertiesSorted(String leadingComment, Properties props,
            OutputStream out) throws IOException {

        Writer w = new OutputStreamWriter(out, Unicodes.UTF8);
        PropertyFileWriter pfw = new PropertyFileWriter(w);
        pfw.comment("Written on " + new Date());

        List<String> keys = new ArrayList<String>(props.size());
        Enumeration<Object> en = props.keys();
        while (en.hasMoreElements()) {
            // Every key must be a String, or this cast throws ClassCastException.
            keys.add((String) en.nextElement());
        }
        Collections.sort(keys);

        for (String key : keys) {
            String value = props.getProperty(key);
            pfw.keyValue(key, value);
        }

        // Closing the writer flushes the buffered text and also closes the caller's stream.
        w.close();
    }

    public static boolean equals(Properties a, Properties b) {
        return a.equals(b);
    }
}
