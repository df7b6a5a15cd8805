/*
 * Streams one download segment from an open connection into the download's temporary output,
 * advancing a byte offset and pushing progress to the download caches as it goes. The constructor
 * captures the segment's start offset and expected length and reads the throttling and timing
 * settings. runDownload then loops: it reads a buffer, trims it to the segment's expected end,
 * writes it, and, inside the shared tracker's monitor, records the bytes, notifies the callback
 * cache and saves progress when due. pause and cancel may come from another thread; they set
 * volatile flags that the loop polls and end the connection on the chunk executor. On exit a
 * finally block closes everything, does a last notify and save, reports timings, and the written
 * length is then checked against the expected length.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.os.SystemClock;

import com.ss.android.socialbase.downloader.buffer.ReadBuffer;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.PauseReserveWifiException;
import com.ss.android.socialbase.downloader.exception.WifiRequiredException;
import com.ss.android.socialbase.downloader.impls.CallbackDownloadCache;
import com.ss.android.socialbase.downloader.impls.CompositeDownloadCache;
import com.ss.android.socialbase.downloader.impls.RemoteCacheProvider;
import com.ss.android.socialbase.downloader.logging.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.netquality.NetworkQualityMonitor;
import com.ss.android.socialbase.downloader.network.ErrorReportingConnection;
import com.ss.android.socialbase.downloader.settings.DownloadSettings;

import con.op.wea.hh.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * Holds the state of a single run over one segment; the offsets and lengths below are all measured
 * in bytes.
 */
public class DownloadWorker {
    public static String TAG = StringDecoder.decode("");
    /**
     * When true, saves are throttled by elapsed time alone, using throttleFastMs on a good network
     * and throttleSlowMs otherwise; the byte threshold and the force flag are then ignored.
     */
    public final boolean adaptiveThrottle;
    /**
     * Absolute offset of the next byte to write; it starts at startOffset and grows by each
     * written buffer's length.
     */
    public long currentOffset;
    /**
     * Bytes this worker should write past startOffset; it is used to trim buffers, end the loop
     * and verify the result, and a negative value turns those checks off.
     */
    public volatile long expectedLength;
    public final DownloadInfo downloadInfo;
    public boolean limitSpeedEnabled;
    public final boolean timingEnabled;
    /**
     * readNanos, writeNanos and saveNanos add up time spent reading, writing and syncing, and are
     * only updated when timingEnabled is set.
     */
    public long readNanos;
    public long writeNanos;
    public long saveNanos;
    /**
     * Last BaseException rethrown by runDownload; it is passed to the segment report.
     */
    public BaseException lastException;
    /**
     * Only assigned when the global cache is a CompositeDownloadCache, otherwise it stays null and
     * notifyProgress then does nothing.
     */
    public CallbackDownloadCache callbackHelper;
    public long downloadNanos;
    public final String savePath;
    public DownloadCache downloadCache;
    /**
     * Also only assigned from a CompositeDownloadCache; saveProgress writes saved offsets to it
     * when there is no remote cache.
     */
    public StorageDownloadCache fileStorage;
    /**
     * currentOffset as of the last successful save; the byte threshold in maybeSaveProgress is
     * measured from it.
     */
    public volatile long lastSavedBytes;
    /**
     * Uptime in milliseconds of the last save; starting at 0 makes the first time check pass as
     * soon as uptime exceeds the threshold.
     */
    public volatile long lastSaveTime;
    public final long throttleFastMs;
    public final long throttleSlowMs;
    /**
     * Shared progress tracker; its monitor serializes cancel with the per-buffer progress block
     * and the final save.
     */
    public final com.ss.android.socialbase.downloader.tracker.ProgressTracker lock;
    /**
     * When set, progress updates inside the lock are skipped once canceled is true.
     */
    public final boolean useLock;
    public final com.ss.android.socialbase.downloader.network.DownloadConnection connection;
    public final com.ss.android.socialbase.downloader.model.DownloadSegment segment;
    public final DownloadSettings settings;
    public final NetworkQualityMonitor networkQuality;
    public long startOffset;
    public com.ss.android.socialbase.downloader.model.SegmentOutput output;
    public volatile boolean paused;
    public volatile boolean canceled;
    /**
     * Set by createReader to record whether the asynchronous reader was chosen.
     */
    public boolean usesConcurrentStream;
    /**
     * Only used in the mismatch message of the final length check.
     */
    public volatile long totalLength;

    /**
     * Captures where the segment resumes and how much it must write before any data flows, so the
     * written count is always currentOffset - startOffset.
     */
    public DownloadWorker(DownloadInfo downloadInfo, String savePath,
                          com.ss.android.socialbase.downloader.network.DownloadConnection connection,
                          com.ss.android.socialbase.downloader.model.DownloadSegment segment,
                          com.ss.android.socialbase.downloader.tracker.ProgressTracker lock) {
        this.downloadInfo = downloadInfo;
        this.savePath = savePath;
        this.downloadCache = DownloadComponents.getDownloadCache();
        // The composite cache exposes a callback part, used per buffer, and a storage part, used
        // when saving.
        if (this.downloadCache instanceof CompositeDownloadCache) {
            CompositeDownloadCache impl = (CompositeDownloadCache) this.downloadCache;
            this.callbackHelper = impl.getCallbackCache();
            this.fileStorage = impl.getStorageCache();
        }
        this.connection = connection;
        this.segment = segment;
        this.lock = lock;
        this.startOffset = segment.getCurrentOffset();
        this.currentOffset = this.startOffset;
        // A segment with a host segment writes only its sub-length; otherwise the segment's own
        // expected length is used.
        if (segment.hasHostSegment()) {
            this.expectedLength = segment.getSubLength();
        } else {
            this.expectedLength = segment.getExpectedLength(false);
        }
        this.totalLength = segment.getTotalLength();
        this.networkQuality = NetworkQualityMonitor.getInstance();
        this.settings = DownloadSettings.obtain(downloadInfo.getId());
        this.adaptiveThrottle = settings.optInt(StringDecoder.decode(""), 0) == 1;
        if (adaptiveThrottle) {
            long fast = settings.optInt(StringDecoder.decode(""), 5000);
            long slow = settings.optInt(StringDecoder.decode(""), 1000);
            // Both intervals are raised to at least 500 ms, so a configured 200 becomes 500; the
            // defaults are 5000 and 1000.
            this.throttleFastMs = Math.max(fast, 500L);
            this.throttleSlowMs = Math.max(slow, 500L);
        } else {
            this.throttleFastMs = 0L;
            this.throttleSlowMs = 0L;
        }
        this.timingEnabled = settings.getInt(StringDecoder.decode("")) == 1;
        this.limitSpeedEnabled = false;
        this.lastSavedBytes = 0L;
        this.lastSaveTime = 0L;
        // Feature bit 65536 decides whether progress updates check the canceled flag.
        this.useLock = com.ss.android.socialbase.downloader.utils.FeatureFlags.isEnabled(65536);
    }

    /**
     * Polled before each read and after failures to tell a requested stop from a real error.
     */
    private boolean isStopped() {
        return paused || canceled;
    }

    /**
     * Ends the connection on the chunk executor so pause and cancel return without waiting; it
     * does nothing without a connection or executor, and any error from end is dropped.
     * runDownload's finally also ends the connection.
     */
    private void closeConnectionAsync() {
        if (connection == null) {
            return;
        }
        ExecutorService executor = DownloadComponents.getChunkExecutor();
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.end();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Syncs the output first and persists progress only if that succeeded, so a failed sync leaves
     * lastSavedBytes behind and a later buffer retries the save. For a multi-chunk download it
     * notifies the storage cache and stores the whole download's current bytes; for a single chunk
     * it stores this segment's currentOffset. A remote cache, when present, takes the full
     * DownloadInfo instead.
     */
    private void saveProgress() {
        long t0 = timingEnabled ? System.nanoTime() : 0;
        boolean saved = false;
        try {
            output.sync();
            saved = true;
        } catch (Exception ignored) {
        }
        if (saved) {
            downloadInfo.updateRealDownloadTime(true);
            boolean chunked = downloadInfo.getChunkCount() > 1;
            RemoteDownloadCache remoteCache = RemoteCacheProvider.getRemoteCache(
                    com.ss.android.socialbase.downloader.utils.DownloadUtils.needsRemoteCache());
            if (chunked) {
                notifyProgress(fileStorage);
                if (remoteCache != null) {
                    remoteCache.updateDownloadInfo(downloadInfo);
                } else {
                    fileStorage.updateCurBytes(downloadInfo.getId(), downloadInfo.getCurBytes());
                }
            } else {
                if (remoteCache != null) {
                    remoteCache.updateDownloadInfo(downloadInfo);
                } else {
                    fileStorage.updateCurBytes(segment.getId(), currentOffset);
                }
            }
            lastSavedBytes = currentOffset;
        }
        if (timingEnabled) {
            saveNanos += (System.nanoTime() - t0);
        }
    }

    /**
     * Idempotent; the flag is set before the connection is ended so that a read failing because of
     * the close is treated as a stop.
     */
    public void pause() {
        if (paused) return;
        paused = true;
        closeConnectionAsync();
    }

    /**
     * The flag is set under the tracker's monitor, so a progress block already running finishes
     * first and, with useLock, no later one runs.
     */
    public void cancel() {
        if (canceled) return;
        synchronized (lock) {
            canceled = true;
        }
        closeConnectionAsync();
    }

    /**
     * Returns without work if already stopped or there is no segment; a zero content length is
     * rejected with ResponseException code 1004 before any output is opened.
     */
    public void runDownload() throws BaseException {
        if (isStopped()) return;
        if (segment == null) return;

        com.ss.android.socialbase.downloader.reader.StreamReader reader = null;
        long contentLength = com.ss.android.socialbase.downloader.utils.DownloadUtils.getContentLength(connection);

        if (contentLength == 0) {
            throw new com.ss.android.socialbase.downloader.exception.ResponseException(1004, StringDecoder.decode(""));
        }

        long segmentLength = segment.getSegmentLength();

        long startNanos = System.nanoTime();

        boolean reportsErrors = (connection instanceof ErrorReportingConnection);

        try {
            // The output is opened on the download's temp path and name; the last argument is a
            // setting read with -1 as its default.
            output = com.ss.android.socialbase.downloader.utils.DownloadUtils.createOutput(downloadInfo,
                    downloadInfo.getTempPath(), downloadInfo.getTempName(), settings.optInt(StringDecoder.decode(""), -1));

            try {
                // Seeking to currentOffset makes a resumed segment continue where it stopped; a
                // seek failure becomes BaseException 1054.
                output.seek(currentOffset);
            } catch (IOException e) {
                throw new BaseException(1054, e);
            }

            InputStream is = connection.getInputStream();
            // A missing input stream becomes BaseException 1042.
            if (is == null) {
                throw new BaseException(1042, new IOException(StringDecoder.decode("")));
            }

            downloadInfo.updateRealStartDownloadTime();
            reader = createReader(is);
            downloadInfo.setIsRwConcurrent(usesConcurrentStream);
            limitSpeedEnabled = downloadInfo.getOpenLimitSpeed();

            // Byte budget for one check interval: SPEED_LIMIT_BYTES divided by the number of
            // intervals per second, so with a 250 ms interval it is a quarter of it.
            long limitBytes = com.ss.android.socialbase.downloader.constants.SpeedLimitConstants.SPEED_LIMIT_BYTES
                    / (1000L / com.ss.android.socialbase.downloader.constants.SpeedLimitConstants.CHECK_INTERVAL_MS);
            long checkTime = System.currentTimeMillis();
            long bytesSinceCheck = 0;

            while (true) {
                // A pause or cancel is honoured between buffers by returning, which also skips the
                // length check after the finally block.
                if (isStopped()) {
                    return;
                }
                long readStart;
                if (timingEnabled) {
                    readStart = System.nanoTime();
                } else {
                    readStart = 0;
                }
                ReadBuffer buffer = reader.read();
                if (timingEnabled) {
                    readNanos += (System.nanoTime() - readStart);
                }
                int bufferLength = buffer.size;
                // A size of -1 marks the end of the stream.
                if (bufferLength == -1) {
                    break;
                }

                // Do not write past the expected end of this segment
                if (!downloadInfo.isIgnoreDataVerify()) {
                    // Only a buffer that crosses the segment end is cut: with expected 1000, 900
                    // written and a 300-byte buffer, just 100 bytes are written.
                    if (expectedLength > (currentOffset - startOffset) &&
                            expectedLength < (currentOffset - startOffset + bufferLength)) {
                        bufferLength = (int) (expectedLength - (currentOffset - startOffset));
                    }
                }

                if (timingEnabled) {
                    readStart = System.nanoTime();
                }
                output.write(buffer.data, 0, bufferLength);
                if (timingEnabled) {
                    writeNanos += (System.nanoTime() - readStart);
                }
                // The buffer is handed back to the reader only after its bytes have been written.
                reader.recycle(buffer);
                currentOffset += bufferLength;
                bytesSinceCheck += bufferLength;

                // The tracker decides whether this write requires a save, which then bypasses the
                // byte and time thresholds unless adaptive throttling is on.
                synchronized (lock) {
                    if (useLock) {
                        if (!canceled) {
                            boolean needSaveDownloadInfo = lock.onBytesWritten(bufferLength);
                            notifyProgress(callbackHelper);
                            maybeSaveProgress(needSaveDownloadInfo);
                        }
                    } else {
                        boolean needSaveDownloadInfo = lock.onBytesWritten(bufferLength);
                        notifyProgress(callbackHelper);
                        maybeSaveProgress(needSaveDownloadInfo);
                    }
                }

                // Network conditions are rechecked after each buffer, and the exceptions thrown
                // here are handled by the catch blocks below.
                if (!downloadInfo.isDownloadWithWifiValid()) {
                    throw new WifiRequiredException();
                } else if (!this.downloadInfo.isPauseReserveWithWifiValid()) {
                    throw new PauseReserveWifiException();
                }

                if (!downloadInfo.isIgnoreDataVerify()) {
                    // Stops once the expected byte count has been reached, even if the stream
                    // still has data.
                    if (expectedLength >= 0 && expectedLength <= currentOffset - startOffset) {
                        break;
                    }
                }

                // Speed limit: sleep out the rest of the check interval once its byte budget is used
                if (limitSpeedEnabled && bytesSinceCheck > limitBytes) {
                    long now = System.currentTimeMillis();
                    if (now - checkTime < com.ss.android.socialbase.downloader.constants.SpeedLimitConstants.CHECK_INTERVAL_MS) {
                        try {
                            Thread.sleep(com.ss.android.socialbase.downloader.constants.SpeedLimitConstants.CHECK_INTERVAL_MS - now + checkTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    checkTime = System.currentTimeMillis();
                    bytesSinceCheck = 0;
                }
            }
        } catch (BaseException e) {
            Logger.log(TAG, StringDecoder.decode("") + e);
            // The error is rethrown unless a boolean setting is on and the worker has been
            // stopped, in which case the run ends quietly.
            if (!settings.optBoolean(StringDecoder.decode("")) || !isStopped()) {
                if (Logger.isDebug()) {
                    e.printStackTrace();
                }

                lastException = e;
                throw e;
            }
            return;
        } catch (Throwable e) {
            // Any other failure is first reported to a connection that accepts error reports, then
            // ignored if the worker was stopped.
            if (reportsErrors) {
                ErrorReportingConnection errorReporter = (ErrorReportingConnection) connection;
                errorReporter.onError(e);
            }
            Logger.log(TAG, StringDecoder.decode("") + e);
            if (isStopped()) {
                return;
            }
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            try {
                // parseException turns the failure into a BaseException, which is recorded and
                // rethrown.
                com.ss.android.socialbase.downloader.utils.DownloadUtils.parseException(e, StringDecoder.decode(""));
            } catch (BaseException be) {
                lastException = be;
                throw be;
            }
        } finally {
            // Connection and reader are closed before the final save so no more data arrives; with
            // useLock a canceled worker skips the final notify and save, and the inner finally
            // closes the output even if saving throws.
            if (connection != null) {
                connection.end();
            }
            if (reader != null) {
                reader.close();
            }
            try {
                if (useLock) {
                    synchronized (lock) {
                        if (!canceled) {
                            notifyProgress(callbackHelper);
                            if (output != null) {
                                saveProgress();
                            }
                        }
                    }
                } else {
                    notifyProgress(callbackHelper);
                    if (output != null) {
                        saveProgress();
                    }
                }
            } finally {
                com.ss.android.socialbase.downloader.utils.DownloadUtils.safeClose(output);
            }

            // Total time from just before opening the output until cleanup; reported with the byte
            // count and the per-phase timings.
            downloadNanos = System.nanoTime() - startNanos;

            com.ss.android.socialbase.downloader.monitor.DownloadMonitor.reportSegment(
                    settings, downloadInfo, savePath, connection, paused, canceled, lastException,
                    (currentOffset - startOffset), downloadNanos, timingEnabled,
                    readNanos, writeNanos, saveNanos, null);
        }
        // Reached only when the loop ended by end of stream or by reaching the expected length; a
        // shortfall or excess, such as 800 written of 1000 expected, raises BaseException 1051.
        if (!downloadInfo.isIgnoreDataVerify()) {
            long realLength = (currentOffset - startOffset);
            if (realLength >= 0 && expectedLength >= 0 && expectedLength != realLength) {
                throw new BaseException(1051,
                        String.format(StringDecoder.decode(""),
                                realLength, contentLength, expectedLength, segmentLength, totalLength, currentOffset, startOffset));
            }
        }
    }

    public long getLastSavedBytes() {
        return lastSavedBytes;
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    /**
     * Resets both offsets to the same value, so the written count starts again from zero at the
     * new offset.
     */
    public void setProgress(long offset, long total, long expected) {
        this.currentOffset = offset;
        this.startOffset = offset;
        this.totalLength = total;
        this.expectedLength = expected;
    }

    public void setLengths(long total, long expected) {
        this.totalLength = total;
        this.expectedLength = expected;
    }

    /**
     * The asynchronous reader is used only when a setting is 1, the download has one chunk and
     * more than 20 MiB in total; its buffer count defaults to 4. If it cannot be built, the
     * synchronous reader is used.
     */
    private com.ss.android.socialbase.downloader.reader.StreamReader createReader(InputStream is) {
        int bufferSize = DownloadComponents.getReadBufferSize();

        if (settings.optInt(StringDecoder.decode(""), 0) == 1) {
            if (downloadInfo.getChunkCount() == 1 && downloadInfo.getTotalBytes() > 20971520L) {
                int concurrentBufferCount = settings.optInt(StringDecoder.decode(""), 4);
                try {
                    com.ss.android.socialbase.downloader.reader.AsyncStreamReader asyncReader =
                            new com.ss.android.socialbase.downloader.reader.AsyncStreamReader(is, bufferSize, concurrentBufferCount);
                    usesConcurrentStream = true;
                    return asyncReader;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        com.ss.android.socialbase.downloader.reader.SyncStreamReader syncReader =
                new com.ss.android.socialbase.downloader.reader.SyncStreamReader(is, bufferSize);
        usesConcurrentStream = false;
        return syncReader;
    }

    /**
     * Without adaptive throttling, a save happens when forced or when both the byte and the time
     * thresholds are passed; lastSaveTime is updated on every attempt, even when the sync failed.
     */
    private void maybeSaveProgress(boolean force) {
        long now = SystemClock.uptimeMillis();
        long timeSinceSave = now - lastSaveTime;

        if (adaptiveThrottle) {
            long threshold = networkQuality.isGoodQuality() ? throttleFastMs : throttleSlowMs;
            if (timeSinceSave > threshold) {
                saveProgress();
                lastSaveTime = now;
            }
            return;
        }

        long bytesSinceSave = currentOffset - lastSavedBytes;

        if (force || shouldSaveProgress(bytesSinceSave, timeSinceSave)) {
            saveProgress();
            lastSaveTime = now;
        }
    }

    /**
     * Writes currentOffset into the host segment when there is one, otherwise into this segment,
     * and reports it as the sub-chunk offset. For a main-process cache, updates go to the remote
     * cache, and nothing is reported if there is none. A host segment's chunk offset takes its
     * child offset when that is ahead of currentOffset, else currentOffset.
     */
    private void notifyProgress(DownloadCache callback) {
        if (callback == null) return;
        boolean isMain = callback instanceof com.ss.android.socialbase.downloader.cache.MainProcessDownloadCache;
        RemoteDownloadCache remoteCache = null;

        if (isMain) {
            remoteCache = RemoteCacheProvider.getRemoteCache(
                    com.ss.android.socialbase.downloader.utils.DownloadUtils.needsRemoteCache());
            if (remoteCache == null) return;
        }

        com.ss.android.socialbase.downloader.model.DownloadSegment progressKey =
                segment.hasHostSegment() ? segment.getHostSegment() : segment;
        boolean progressCallbacked = false;

        if (progressKey != null) {
            progressKey.setCurrentOffset(currentOffset);

            if (isMain && remoteCache != null) {
                remoteCache.updateSubChunkOffset(progressKey.getId(), progressKey.getHostIndex(), progressKey.getIndex(), currentOffset);
            } else {
                callback.updateSubChunkOffset(progressKey.getId(), progressKey.getHostIndex(), progressKey.getIndex(), currentOffset);
            }

            if (progressKey.isHostSegment()) {
                if (progressKey.hasChildOffset()) {
                    long segmentProgress = progressKey.getChildOffset();
                    if (segmentProgress > currentOffset) {
                        if (isMain && remoteCache != null) {
                            remoteCache.updateChunkOffset(progressKey.getId(), progressKey.getIndex(), segmentProgress);
                        } else {
                            callback.updateChunkOffset(progressKey.getId(), progressKey.getIndex(), segmentProgress);
                        }
                        progressCallbacked = true;
                    }
                }
                if (!progressCallbacked) {
                    if (isMain && remoteCache != null) {
                        remoteCache.updateChunkOffset(progressKey.getId(), progressKey.getIndex(), currentOffset);
                    } else {
                        callback.updateChunkOffset(progressKey.getId(), progressKey.getIndex(), currentOffset);
                    }
                }
            }
        } else if (segment.hasHostSegment()) {
            if (isMain && remoteCache != null) {
                remoteCache.updateChunkOffset(segment.getId(), segment.getHostIndex(), currentOffset);
            } else {
                callback.updateChunkOffset(segment.getId(), segment.getHostIndex(), currentOffset);
            }
        }
    }

    /**
     * Both limits must be passed: 70000 bytes after 400 ms does not save, nor does 60000 bytes
     * after 900 ms.
     */
    private boolean shouldSaveProgress(long bytesSinceSave, long timeSinceSave) {
        return bytesSinceSave > 65536L && timeSinceSave > 500L;
    }

}
