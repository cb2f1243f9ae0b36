/*
 * Wraps any number of progress reporters and prefixes each message with the time elapsed since
 * construction and since the previous message; it also serves as a sink for index computation
 * progress. The outcome is a tri-state result: null while running, then true or false once
 * reportProgressDone is called, which also forwards the outcome to ProgressManager. Exceptions are
 * stored and sent to ProgressManager first as a stack-trace message, then as an exception. The
 * clock starts in the constructor, so all times are measured from creation.
 */
package de.dalsano.mybase.model;

import com.valtevex.common.server.util.ExceptionUtils;
import com.valtevex.common.shared.util.SharedExceptionUtils_GwtEmul;

import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.texthtml.text.TextTool;

import java.util.ArrayList;
import java.util.List;

import org.xydra.common.NanoClock;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.restless.IMultipartFormDataHandler;
import org.xydra.restless.ProgressManager;

/**
 * Support class. Plugged in to a restless-io
 * {@link IMultipartFormDataHandler.IProgressReporter} call-back,
 * {@link IoProgressReporter} adds some time-tracking and can log time
 * durations. It also passes on success/failure information to the restless-io
 * {@link ProgressManager}.
 * 
 */
public class IoProgressReporter implements IndexManager.IIndexProgress, IMultipartFormDataHandler.IProgressReporter {
    
    private static final Logger log = LoggerFactory.getLogger(IoProgressReporter.class);
    
    private final List<IMultipartFormDataHandler.IProgressReporter> baseReporter = new ArrayList<IMultipartFormDataHandler.IProgressReporter>();
    /**
     * Null until an outcome is reported; resetResult sets it back to null.
     */
    private Boolean result = null;
    private Throwable exception;
    private final NanoClock clock;
    /**
     * Elapsed time of the previous formatted message; -1 means there has been none yet.
     */
    private long lastMsgTime = -1;
    
    public IoProgressReporter(IMultipartFormDataHandler.IProgressReporter... progressReporter) {
        // A null varargs array is tolerated, but each element must be non-null, as addBaseReporter
        // asserts.
        if(progressReporter != null) {
            for(IMultipartFormDataHandler.IProgressReporter pr : progressReporter) {
                this.addBaseReporter(pr);
            }
        }
        this.clock = new NanoClock();
        this.clock.start();
    }
    
    public void addBaseReporter(IMultipartFormDataHandler.IProgressReporter progressReporter) {
        assert progressReporter != null;
        this.baseReporter.add(progressReporter);
    }
    
    @Override
    public void reportProgress(String progressMessage) {
        
        // Logs the raw message with a link to the calling code before the formatted copies are
        // sent out.
        if(log.isInfoEnabled())
            log.info("IOP: " + progressMessage + " at "
                    + SharedExceptionUtils_GwtEmul.getCallerAsEclipseHyperlink(IoProgressReporter.class, ProgressManager.class));
        
        if(this.baseReporter == null)
            return;
        // format runs once per base reporter and moves lastMsgTime each time, so a second
        // reporter's interval is measured from the first reporter's call.
        for(IMultipartFormDataHandler.IProgressReporter br : this.baseReporter) {
            br.reportProgress(format(progressMessage));
        }
    }
    
    private String format(String progressMessage) {
        
        long millisTotal = this.clock.getDurationSinceStart();
        
        long sinceLast = 0;
        // No interval is shown for the first message or when the interval is zero; a message
        // formatted at exactly 0 ms also suppresses the next interval, because lastMsgTime then
        // stays 0.
        if(lastMsgTime > 0) {
            sinceLast = millisTotal - lastMsgTime;
        }
        lastMsgTime = millisTotal;
        
        // The duration is treated as milliseconds; for example, 125034 gives secsTotal 125,
        // minsTotal 2, secs 5 and millis 34, and the millis part is padded to four digits.
        long secsTotal = millisTotal / 1000;
        long minsTotal = secsTotal / 60;
        
        long mins = minsTotal;
        long secs = secsTotal - minsTotal * 60;
        long millis = millisTotal - secsTotal * 1000;
        
        String s = TextTool.padLeft("0", mins + "", 2) + ":" + TextTool.padLeft("0", secs + "", 2) + "."
                + TextTool.padLeft("0", millis + "", 4);
        
        return s + " " + (sinceLast > 0 ? " (" + TextTool.padLeft("0", sinceLast + "", 4) + "): " : "")
                + progressMessage;
        
    }
    
    public void reportProgressDone(boolean success) {
        this.result = success;
        ProgressManager.reportProgressDone(this, success);
    }
    
    public void reportException(Throwable e) {
        this.exception = e;
        String ex = ExceptionUtils.toStringWithStacktrace(e, "").toString();
        ProgressManager.reportProgress(this, "Exception: " + ex);
        ProgressManager.reportException(this, e);
    }
    
    public Throwable getException() {
        return this.exception;
    }
    
    public Boolean getResult() {
        return this.result;
    }
    
    public boolean isSuccess() {
        // Identity comparison works because result only ever holds null or an autoboxed boolean,
        // and autoboxing yields the cached Boolean.TRUE or Boolean.FALSE.
        return this.result == Boolean.TRUE;
    }
    
    /**
     * Overwrite result
     */
    public void resetResult() {
        this.result = null;
    }
    
    /**
     * Convenience method for {@link #reportProgress(String)} and then
     * {@link #reportProgressDone(boolean)} with success=false
     * 
     * @param progressMessage
     */
    public void reportProgressFailed(String progressMessage) {
        reportProgress(progressMessage);
        reportProgressDone(false);
    }
    
    public NanoClock getClock() {
        return this.clock;
    }
    
    public boolean isFaillure() {
        return this.result == Boolean.FALSE;
    }
    
    /**
     * Report a successful result
     * 
     * @param progressMessage
     */
    public void reportProgressSuccess(String progressMessage) {
        reportProgress(progressMessage);
        reportProgressDone(true);
    }
    
    public void reportStats() {
        reportProgress("Stats: " + getClock().getStats());
    }
    
    public static IoProgressReporter createOnLogInfo(final Logger log) {
        return new IoProgressReporter(new IMultipartFormDataHandler.IProgressReporter() {
            
            @Override
            public void reportProgress(String progressMessage) {
                log.info("Progress: " + progressMessage);
            }
        });
    }
    
    public void reportProgressSuccessIfNoErrorSoFar() {
        // A stored exception always reports failure, even over an outcome recorded earlier;
        // otherwise success is reported only if no outcome exists yet.
        if(exception != null) {
            reportProgressDone(false);
        }
        if(result == null) {
            reportProgressDone(true);
        }
    }
    
    public void removeBaseReporter(IMultipartFormDataHandler.IProgressReporter progressReporter) {
        this.baseReporter.remove(progressReporter);
    }
    
    int indexProgressCount = 0;
    
    @Override
    public void reportProgress() {
        // Counts calls and emits a message only on every 1000th one, for example calls 1000 and
        // 2000, which keeps per-item index progress quiet.
        indexProgressCount++;
        if(indexProgressCount % 1000 == 0) {
            reportProgress("Computing index ...");
        }
    }
    
    @Override
    public void reportStart(IndexState indexState) {
        reportProgress("Starting to compute " + indexState.getLabel());
    }
    
    @Override
    public void reportDone(IndexState indexState) {
        reportProgress("Done computing " + indexState.getLabel());
    }
    
}
