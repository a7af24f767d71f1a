/*
 * Collects log entries posted by trackers into a file-backed queue and periodically uploads them,
 * batched into segments, as JSON POST requests to a fixed collector endpoint. startReporting opens
 * the entry and retry queues in the storage directory and schedules ReportingTask every five
 * seconds on a single-thread executor; the tracker getters throw until then. On each tick, once
 * the randomized next-report time has passed, the task first resends the oldest failed segment. If
 * there is none, it drains up to five segments of fifty entries each, moving a failed segment to
 * the retry queue. report() halves the interval toward the configured minimum on success and
 * doubles it toward five minutes after network exceptions. stopReporting cancels the task and
 * closes both queues, after which posted entries are dropped.
 */
package com.belravel.sobek.agent.android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.SerializedConverter;
import com.belravel.sobek.agent.android.trackers.PowerTracker;
import com.belravel.sobek.agent.android.trackers.SystemTracker;
import com.belravel.sobek.agent.android.trackers.TelephonyTracker;
import com.belravel.sobek.agent.android.trackers.VideoTracker;
import com.belravel.sobek.agent.android.trackers.WifiTracker;
import com.belravel.sobek.data.SobekDataUtilities;
import com.belravel.sobek.data.xjc.CollectorSubmitRequest;
import com.belravel.sobek.data.xjc.LogEntry;
import com.belravel.sobek.data.xjc.LogMeta;
import com.belravel.sobek.data.xjc.LogSegment;
import com.belravel.sobek.data.xjc.Tag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONStringer;

public final class SobekAgent1 extends AbstractSobekAgent {

    private static final String LOG_TAG = SobekAgent1.class.getSimpleName();
    
    /**
     * Period of the scheduled task; each tick only checks reportNextTime, which is what actually
     * sets the reporting pace.
     */
    private static final long REPORT_CHECK_INTERVAL = TimeUnit.SECONDS.toMillis(5);
    /**
     * Ceiling for the backoff interval: 5 minutes becomes 300 seconds, which becomes 300000 ms.
     */
    private static final long REPORT_MAX_INTERVAL = TimeUnit.SECONDS.toMillis(TimeUnit.MINUTES.toSeconds(5));
    /**
     * Timeouts in milliseconds; they are cast to int when applied to the connection in sendReport.
     */
    private static final long REPORT_CONNECT_TIMEOUT = TimeUnit.SECONDS.toMillis(2);
    private static final long REPORT_READ_TIMEOUT = TimeUnit.SECONDS.toMillis(3);
    
    /**
     * Cap checked in postLogEntry; because the check is strictly greater-than and runs before the
     * add, the queue settles at 10001 entries.
     */
    private static final long MAX_ENTRIES_IN_QUEUE = 10000;
    /**
     * Together with MAX_REPORTS_PER_CYCLE, one tick uploads at most 5 x 50 = 250 entries.
     */
    private static final int ENTRIES_PER_SEGMENT = 50;
    private static final long MAX_REPORTS_PER_CYCLE = 5;
    /**
     * Counts attempts, not extra retries: report() tries at most three times, and only when
     * sendReport throws.
     */
    private static final long NETWORK_RETRIES = 3;
    
    private static final String REPORT_ENDPOINT = "https://report-collector.example/report";

    /**
     * File names inside the storage directory; both queues live on disk, so unsent entries and
     * failed segments survive a stop and restart of reporting.
     */
    private static final String ENTRY_QUEUE_FILE_NAME = "entries";
    private static final String RETRY_QUEUE_FILE_NAME = "retries";
    
    private static final String UUID_KEY = "UUID";
    
    /**
     * Returns the installation identifier, generating a random UUID once and storing it through
     * the callbacks so later agents reuse it as long as that persistent data is kept.
     */
    private static String getSobekUuid(SobekAgentUserCallbacks cbs) {
        String uuid = cbs.loadPersistentData(UUID_KEY);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            cbs.storePersistentData(UUID_KEY, uuid);
        }
        return uuid;
    }
    
    private static String getHardwareBlob() {
        return Build.FINGERPRINT;
    }
    
    /**
     * Hex-encoded SHA-1 of the build fingerprint; if the digest algorithm is unavailable it
     * returns the initial value of str instead of throwing.
     */
    private static String getHardwareHash() {
        String str = "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return str;
        }
        // getBytes() here uses the platform default charset.
        md.update(getHardwareBlob().getBytes());
        byte byteData[] = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) yields a zero-padded pair, e.g.
            // byte 0x0a gives 266, then "10a", then "0a"; a signed byte -1 masks to 0xff, giving
            // 511, then "1ff", then "ff".
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        str = sb.toString();
        return str;
    }
    
    /**
     * Adds hardware-related tags.
     * @param tagBuilder The {@link SobekTags} builder.
     */
    private static void buildHardwareTags(SobekTags.Builder tagBuilder) {
        tagBuilder
                .addTag("hardware branding", android.os.Build.BRAND)
                .addTag("hardware blob", getHardwareBlob())
                .addTag("hardware hash", getHardwareHash())
                .addTag("hardware manufacturer", android.os.Build.MANUFACTURER)
                .addTag("hardware model", android.os.Build.MODEL);
    }
    
    /**
     * Adds application-related tags.
     * @param tagBuilder The {@link SobekTags} builder.
     */
    private static void buildApplicationTags(SobekTags.Builder tagBuilder, SobekAgentUserCallbacks cbs) {
        tagBuilder
                .addTag("application identifier", cbs.getApplicationIdentifier())
                .addTag("application version", cbs.getApplicationVersion());
    }
    
    private static void buildInstallationTags(SobekTags.Builder tagBuilder, String uuid) {
        tagBuilder
                .addTag("installation identifier", uuid);
    }
    
    /**
     * Built once in the constructor; the same LogMeta object is attached to every segment this
     * agent sends.
     */
    private static LogMeta buildLogMetadata(SobekAgentUserCallbacks cbs, String uuid) {
        LogMeta meta = new LogMeta();
        meta.setAppId(cbs.getApplicationIdentifier());
        SobekTags.Builder tagBuilder = SobekTags.newBuilder();
        buildHardwareTags(tagBuilder);
        buildApplicationTags(tagBuilder, cbs);
        buildInstallationTags(tagBuilder, uuid);
        SobekTags tags = tagBuilder.build();
        Log.i(LOG_TAG, tags.getTagMap().toString());
        // The tag set comes from a HashMap, so the tag order in the metadata is unspecified.
        meta.getTag().addAll(SobekDataUtilities.buildTags(tags.getTagSet()));
        return meta;
    }
    
    private static File createStorageDirectory(SobekAgentUserCallbacks cbs) throws IOException {

        // create and verify storage path
        String dirName = cbs.getStorageDirectoryPath();
        File dir = new File(dirName);
        // An existing path skips mkdirs; an absent path fails with IOException when mkdirs reports
        // failure or the directory still does not exist afterwards.
        if (!dir.exists() && (!dir.mkdirs() || !dir.exists())) {
            throw new IOException("could not create storage directory");
        }
        // An existing regular file at the path raises the unchecked IllegalArgumentException
        // rather than IOException, so callers of startReporting see it as a runtime exception.
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("storage file is not a directory");
        }

        return dir;
    }

    /**
     * Opens or creates the file-backed queue; objects are stored with Java serialization through
     * SerializedConverter, so anything added must be Serializable.
     */
    private static FileObjectQueue<Serializable> buildEntryQueue(File dir) throws IOException {
        File file = new File(dir, ENTRY_QUEUE_FILE_NAME);
        @SuppressWarnings("unchecked")
        FileObjectQueue.Converter<Serializable> conv = new SerializedConverter();
        return new FileObjectQueue<Serializable>(file, conv);
    }

    /**
     * Built the same way as the entry queue but on its own file, holding whole LogSegment objects
     * that await resending.
     */
    private static FileObjectQueue<Serializable> buildRetryQueue(File dir) throws IOException {
        File file = new File(dir, RETRY_QUEUE_FILE_NAME);
        @SuppressWarnings("unchecked")
        FileObjectQueue.Converter<Serializable> conv = new SerializedConverter();
        return new FileObjectQueue<Serializable>(file, conv);
    }
    
    private final LogMeta meta;
    private final String uuid;
    
    private final ScheduledExecutorService scheduler;
    private final ReportingTask reportingTask;
    private final SobekAgentTrackerCallbacks trackerCallbacks;
    
    private final SystemTracker systemTracker;
    private final PowerTracker powerTracker;
    private final TelephonyTracker telephonyTracker;
    private final WifiTracker wifiTracker;
    private final VideoTracker videoTracker;

    /**
     * Non-null only while reporting is started; stopReporting clears these fields, and
     * postLogEntry treats null as stopped.
     */
    private FileObjectQueue<Serializable> entryQueue;
    private FileObjectQueue<Serializable> retryQueue;
    
    /**
     * Backoff state in milliseconds, shared by startReporting on the caller's thread and
     * ReportingTask on the scheduler thread: reportMinInt is the configured interval, reportCurInt
     * the current upper bound (reportMinInt up to REPORT_MAX_INTERVAL), and reportNextTime the
     * earliest wall-clock time for the next report.
     */
    private long reportNextTime;
    private long reportMinInt;
    private long reportCurInt;
    
    /**
     * Package-private and reached through the factory; the trackers are built here with the shared
     * callbacks, but the getters refuse to return them until reporting starts.
     */
    SobekAgent1(SobekAgentUserCallbacks cbs) {

        super(cbs);
        
        uuid = getSobekUuid(cbs);
        meta = buildLogMetadata(cbs, uuid);
        
        // Single thread, as ScheduledTask expects; the same executor is exposed to the trackers
        // through getScheduler.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        reportingTask = new ReportingTask();
        
        trackerCallbacks = new TrackerCallbacks();
        
        systemTracker = new SystemTracker(trackerCallbacks);
        powerTracker = new PowerTracker(trackerCallbacks);
        telephonyTracker = new TelephonyTracker(trackerCallbacks);
        wifiTracker = new WifiTracker(trackerCallbacks);
        videoTracker = new VideoTracker(trackerCallbacks);
        
    }

    @Override
    public void startReporting(long interval, TimeUnit unit) throws IOException {
        // Calling this while already started does nothing; a fresh start reopens the queue files
        // and resets the backoff to the given interval.
        if (!reportingTask.isStarted()) {
            
            File dir = createStorageDirectory(cbs);
            entryQueue = buildEntryQueue(dir);
            retryQueue = buildRetryQueue(dir);
            
            reportMinInt = unit.toMillis(interval);
            reportCurInt = reportMinInt; 
            // The first report waits one full interval, e.g. an interval of 60 seconds gives
            // reportMinInt 60000 ms and an earliest report at now + 60000.
            reportNextTime = System.currentTimeMillis() + reportCurInt;
            
            // The initial delay is zero, but run() sends nothing before reportNextTime.
            reportingTask.start(REPORT_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stopReporting() {
        if (reportingTask.isStarted()) {
            
            // ScheduledTask.stop cancels future runs without interrupting one already in progress.
            reportingTask.stop();
            
            // The fields are nulled before the queues are closed, so postLogEntry calls that read
            // them afterwards drop their entries instead of adding to a closed queue.
            FileObjectQueue<Serializable> retries = retryQueue;
            FileObjectQueue<Serializable> entries = entryQueue;
            retryQueue = null;
            entryQueue = null;
            retries.close();
            entries.close();
        }
    }

    @Override
    public SystemTracker getSystemTracker() {
        // Each getter requires a started task; the trackers exist from construction, but access is
        // gated on the started state.
        if (!reportingTask.isStarted()) {
            throw new IllegalStateException("must start reporting task first");
        }
        return systemTracker;
    }

    @Override
    public PowerTracker getPowerTracker() {
        if (!reportingTask.isStarted()) {
            throw new IllegalStateException("must start reporting task first");
        }
        return powerTracker;
    }

    @Override
    public TelephonyTracker getTelephonyTracker() {
        if (!reportingTask.isStarted()) {
            throw new IllegalStateException("must start reporting task first");
        }
        return telephonyTracker;
    }

    @Override
    public WifiTracker getWifiTracker() {
        if (!reportingTask.isStarted()) {
            throw new IllegalStateException("must start reporting task first");
        }
        return wifiTracker;
    }

    @Override
    public VideoTracker getVideoTracker() {
        if (!reportingTask.isStarted()) {
            throw new IllegalStateException("must start reporting task first");
        }
        return videoTracker;
    }

    private class ReportingTask extends ScheduledTask {

        /**
         * Randomizes the next report time within the backoff window.
         */
        private final Random rng = new Random();
        
        public ReportingTask() {
            super(scheduler);
        }
        
        @Override
        public void run() {
            
            try {
                
                long now = System.currentTimeMillis();
                // Most ticks do nothing; a send happens only once the backoff deadline has passed.
                if (now >= reportNextTime) {

                    // peek a segment in the retry queue
                    LogSegment segment = (LogSegment) retryQueue.peek();
                    
                    // if there's no data in the retry, check the entry queue
                    if (segment == null) {
                      
                        // try to create a log segment from the entry queue
                        for (long cycleReports = 0; entryQueue.peek() != null; ++cycleReports) {

                            // send a limited number of reports per cycle
                            if (cycleReports >= MAX_REPORTS_PER_CYCLE) {
                                // Caps a tick at five segments even when more entries are waiting;
                                // each report() call resets reportNextTime, so any remaining
                                // entries wait for a later tick after that deadline.
                                break;
                            }
                            
                            // create a new log segment
                            segment = new LogSegment();
                            // Every segment shares the single metadata object built in the
                            // constructor.
                            segment.setMeta(meta);
                            
                            // fill log segment
                            while (segment.getEntry().size() < ENTRIES_PER_SEGMENT) {
                                // Peek then remove: an entry leaves the queue file only after it
                                // has been added to the segment, and at most fifty are taken.
                                LogEntry entry = (LogEntry) entryQueue.peek();
                                if (entry == null) {
                                    break;
                                }
                                segment.getEntry().add(entry);
                                entryQueue.remove();
                            }
                            
                            // report segment
                            if (!report(segment)) {
                                // enqueue it for retry later
                                Log.v(LOG_TAG, "adding report to retry queue");
                                // Its entries were already removed from the entry queue, so the
                                // failed segment is saved whole; until the retry queue empties,
                                // later ticks only resend its head and leave the entry queue
                                // alone.
                                retryQueue.add(segment);
                                // Ends the tick after a failure, so each tick adds at most one
                                // segment to the retry queue.
                                break;
                            }
                            
                        }
                        
                    } else {
                        // Only the head of the retry queue is tried on each tick, and it stays
                        // there until a send succeeds, so segments are resent in order.
                        Log.v(LOG_TAG, "sending retry report");
                        // note -- the following method applies intervals as needed!
                        if (report(segment)) {
                            Log.v(LOG_TAG, "removing report from retry queue");
                            retryQueue.remove();
                        }
                    }

                }

            } catch (Exception e) {
                // last chance exception
                Log.e(LOG_TAG, "last-chance exception in ReportingTask run", e);
            }

        }
        
        /**
         * Returns true when the collector answered below 300 or the segment had no entries, and
         * sets the next report time in every case. With reportMinInt 60000, a network exception
         * doubles reportCurInt from 60000 to 120000, so the next report lands 60 to 120 seconds
         * from now; a later success halves it back to 60000, giving exactly 60 seconds.
         */
        public boolean report(LogSegment segment) {

            boolean success = false;
            boolean error = false;
            
            try {

                // An empty segment needs no request and counts as success, which also shrinks the
                // backoff.
                if (!segment.getEntry().isEmpty()) {

                    CollectorSubmitRequest req = new CollectorSubmitRequest();
                    req.getSegment().add(segment);
                    String reqBody = serializeRequest(req);

                    // retry only on network exceptions, not on error responses
                    long retries = 0;
                    // retries is incremented inside the check, so attempts are logged as 1 to 3; a
                    // returned result, true or false, ends the loop through break, and only a
                    // thrown exception leads to another attempt.
                    while (!success && retries++ < NETWORK_RETRIES) {
                        Log.v(LOG_TAG, "sending report (retries = " + retries + ")");
                        try { 
                            success = sendReport(reqBody); 
                            break;
                        } catch (Exception e) { 
                            Log.e(LOG_TAG, "report(): network loop exception: " + e.getLocalizedMessage());
                            // Marks a network failure, the only case that grows the backoff; an
                            // error status or a serialization failure leaves reportCurInt
                            // unchanged.
                            error = true;
                        }
                    }

                } else {
                    success = true;
                }

            } catch (Exception e) {
                // last chance exception
                Log.e(LOG_TAG, "report(): last chance exception", e);
            }
            
            if (success) {
                // On success the interval is halved but kept at least reportMinInt; after a
                // network error it is doubled but capped at REPORT_MAX_INTERVAL.
                reportCurInt = Math.max(reportMinInt, reportCurInt / 2);
            } else if (error) {
                reportCurInt = Math.min(REPORT_MAX_INTERVAL, reportCurInt * 2);
            }
            
            // The next time is now plus the minimum plus a uniform random share of the backoff
            // window; when reportCurInt equals reportMinInt the window is zero.
            reportNextTime = System.currentTimeMillis() + reportMinInt + (long) (rng.nextDouble() * (reportCurInt - reportMinInt));
            Log.v(LOG_TAG, "will send again at " + new Date(reportNextTime));
            
            return success;
        }
        
        /**
         * Builds
         * {"Segment":[{"Meta":{"AppId":...,"Tag":[{"Key":...,"Value":...}]},"Entry":[{"Section":...,"Group":...,"Timestamp":...,"Tag":[...]}]}]}
         * by hand; every object() and array() must be matched by its end call or JSONStringer
         * throws JSONException, which report() catches as a failure that does not change the
         * backoff.
         */
        private String serializeRequest(CollectorSubmitRequest req) throws JSONException {
            
            JSONStringer js = new JSONStringer();

            js = js.object().key("Segment").array();
            for (LogSegment seg : req.getSegment()) {

                LogMeta meta = seg.getMeta();
                js = js.object().key("Meta").object().key("AppId").value(meta.getAppId()).key("Tag").array();
                for (Tag tag : meta.getTag()) {
                    js = js.object().key("Key").value(tag.getKey()).key("Value").value(tag.getValue()).endObject();
                }
                // Closes the Tag array and the Meta object, leaving the segment object open for
                // Entry.
                js = js.endArray().endObject();

                js = js.key("Entry").array();
                for (LogEntry ent : seg.getEntry()) {
                    js = js.object().key("Section").value(ent.getSection()).key("Group").value(ent.getGroup()).key("Timestamp").value(ent.getTimestamp());
                    js = js.key("Tag").array();
                    for (Tag tag : ent.getTag()) {
                        js = js.object().key("Key").value(tag.getKey()).key("Value").value(tag.getValue()).endObject();
                    }
                    js = js.endArray();
                    js = js.endObject();
                }
                js = js.endArray();
                
                // Closes the segment object opened before Meta.
                js = js.endObject();

            }
            js = js.endArray().endObject();
            
            return js.toString();
        }
        
        /**
         * Posts the JSON body and returns whether the status was below 300; connection and I/O
         * failures propagate as IOException so that report() can try again.
         */
        private boolean sendReport(String reqBody) throws IOException {
            
            // The length is taken from the UTF-8 bytes, because fixed-length streaming mode
            // requires exactly that many bytes to be written.
            byte[] body = reqBody.getBytes("UTF-8");
            URL url = new URL(REPORT_ENDPOINT);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout((int)REPORT_CONNECT_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            conn.setReadTimeout((int)REPORT_READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(body.length);
            
            conn.connect();
            
            boolean success = false;
            try {
          
                conn.getOutputStream().write(body);
                conn.getOutputStream().close();
                
                int status = conn.getResponseCode();
                // Any status below 300 counts as delivered; redirects are followed by the
                // connection, and other statuses are logged and returned as a failure that is not
                // retried in this call.
                success = status < 300;
                if (!success) {
                    Log.e(LOG_TAG, "got error response from server: " + status);
                    Log.e(LOG_TAG, "response message: " + conn.getResponseMessage());
                } else {
                    Log.v(LOG_TAG, "got success response from server: " + status);
                }
                
            } finally {
                // Releases the connection even when writing the body or reading the status throws.
                conn.disconnect();
            }
                
            return success;
        }
        
    }
    
    /**
     * Handed to every tracker: it supplies the application context and the shared scheduler, and
     * receives their log entries.
     */
    private class TrackerCallbacks implements SobekAgentTrackerCallbacks {

        @Override
        public Context getApplicationContext() {
            return cbs.getApplicationContext();
        }

        @Override
        public void postLogEntry(LogEntry entry) {
            // Reads the field once so the null check and the add use the same queue even if
            // stopReporting clears the field meanwhile; entries posted while stopped are dropped.
            FileObjectQueue<Serializable> queue = entryQueue;
            if (queue == null) {
                return;
            }
            // Drops the oldest entry when over the cap; since the check runs before the add, the
            // size never exceeds 10001 (10001, remove to 10000, add back to 10001).
            if (queue.size() > MAX_ENTRIES_IN_QUEUE) {
                Log.e(LOG_TAG, "entry queue is full; discarding old data!");
                queue.remove();
            }
            queue.add(entry);
        }

        @Override
        public ScheduledExecutorService getScheduler() {
            return scheduler;
        }
        
    }

}
