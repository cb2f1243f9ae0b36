/*
 * Reads and writes an IMyBase object graph as UTF-8 XML through XStream, using a fresh XStream
 * instance for each call.
 */
package de.dalsano.mybase.model;

import com.thoughtworks.xstream.XStream;

import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.Unicodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Loading and saving of MyBase data structures from and to files.
 * 
 * 
 */
public class MyBaseServer {
    
    public static IMyBase readFromFile(File file) throws IOException {
        XStream xs = new XStream();
        // Reading enables XStream's default security and then allows types whose names match
        // de.dalsano.**, meaning that package and all its subpackages, so classes from other
        // packages are rejected unless the default setup permits them.
        XStream.setupDefaultSecurity(xs);
        xs.allowTypesByWildcard(new String[] { "de.dalsano.**" });
        InputStream in = new FileInputStream(file);
        Reader fr = new InputStreamReader(in, Unicodes.UTF8);
        IMyBase loaded = (IMyBase)xs.fromXML(fr);
        // The reader is closed before the stream it wraps.
        fr.close();
        in.close();
        return loaded;
    }
    
    public static void writeToFile(IMyBase myBase, File file) throws IOException {
        XStream xs = new XStream();
        OutputStream out = new FileOutputStream(file);
        Writer fw = new OutputStreamWriter(out, Unicodes.UTF8);
        xs.toXML(myBase, fw);
        fw.flush();
        fw.close();
        out.close();
    }
    
}
