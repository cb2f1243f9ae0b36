/*
 * Appends timestamped progress lines to a UTF-8 text file. The writer is opened lazily on the
 * first message and flushed after each line, so the file shows progress while the work is still
 * running. close flushes and closes the writer if one was opened, then logs the file path.
 */
package de.dalsano.mybase.model;

import de.dalsano.files.ReadersAndWriters;
import de.dalsano.p13n.shared.time.TimeProvider;
import de.dalsano.texthtml.text.HumanReadableText;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler;

/** Implementation to pass on progress information to a plain text file. */
public class FileProgressReporter implements IMultipartFormDataHandler.IProgressReporter, AutoCloseable {
    
    private final static Logger log = LoggerFactory.getLogger(FileProgressReporter.class);
    
    private final File reportFile;
    
    private Writer w;
    
    public FileProgressReporter(File reportFile) {
        this.reportFile = reportFile;
        // Creates any missing parent directories up front so that the later writer can create the
        // file.
        this.reportFile.getParentFile().mkdirs();
        assert this.reportFile.getParentFile().exists() : "Dir '" + reportFile.getParentFile()
                + "' not found";
    }
    
    @Override
    public void close() throws Exception {
        if(this.w!=null) {
            this.w.flush();
            this.w.close();
        }
        log.info("Done writing report to "+this.reportFile.getAbsolutePath());
    }
    
    @Override
    public void reportProgress(String progressMessage) {
        // The writer is opened on first use, so a reporter that never reports creates no file.
        if(w==null) {
            try {
                w = ReadersAndWriters.getUtf8Writer(reportFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // Each line is an ISO date-time stamp of the current time, three spaces, then the
            // message; IOExceptions are rethrown unchecked because this override cannot declare
            // checked exceptions.
            w.write(HumanReadableText.fullDateTimeIso(TimeProvider.getCurrentTimeInMillis())+"   ");
            w.write(progressMessage);
            w.write("\n");
            w.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
       
    }
    
}
