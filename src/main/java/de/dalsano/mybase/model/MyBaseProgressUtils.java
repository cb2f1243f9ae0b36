/*
 * Provides two progress reporters. One writes each message, followed by an HTML line break, to a
 * writer, flushing immediately and optionally echoing the message to a logger. The other appends
 * the same lines to an in-memory buffer.
 */
package de.dalsano.mybase.model;

import java.io.IOException;
import java.io.Writer;

import org.xydra.log.api.Logger;
import org.xydra.restless.IMultipartFormDataHandler;

public class MyBaseProgressUtils {
    
    public static class WriterProgressReporter implements IMultipartFormDataHandler.IProgressReporter {
        
        private final Writer writer;
        private final Logger outLog;
        
        public WriterProgressReporter(Writer writer, Logger log) {
            this.writer = writer;
            this.outLog = log;
        }
        
        @Override
        public void reportProgress(String progressMessage) {
            try {
                this.writer.write(progressMessage);
                this.writer.write("<br/>\n");
                // Flushing per message pushes each line out at once instead of waiting for the
                // writer's buffer to fill; write failures surface as unchecked exceptions.
                this.writer.flush();
                // The logger is optional; passing null skips the echo.
                if(this.outLog != null) {
                    this.outLog.info("PROGRESS: " + progressMessage);
                }
            } catch(IOException e) {
                throw new RuntimeException("Error", e);
            }
        }
        
    }
    
    public static class BufferingProgressReporter implements IMultipartFormDataHandler.IProgressReporter {
        
        private final StringBuilder buffer;
        
        public BufferingProgressReporter() {
            this.buffer = new StringBuilder();
        }
        
        @Override
        public void reportProgress(String progressMessage) {
            this.buffer.append(progressMessage).append("<br/>\n");
        }
        
    }
    
}
