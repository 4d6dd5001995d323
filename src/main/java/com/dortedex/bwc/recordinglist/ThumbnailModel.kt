package com.dortedex.bwc.recordinglist

import android.graphics.Bitmap
import android.widget.ImageView
import com.dortedex.bwc.analytics.AnalyticsRecordings
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.bwc.scrubberlib.ScrubRenderer
import com.dortedex.bwc.util.TimeFormattingUtils
import com.dortedex.bwc.video.scrubbing.ScrubProvider
import com.dortedex.bwc.video.scrubbing.ScrubbingFrameCache
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import org.joda.time.DateTime
import org.joda.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Model handling downloading and caching of thumbnails
 *
 * @property device            Device to fetch thumbnails from
 */
class ThumbnailModel(val device: VapixDevice) {

    companion object {
        const val THUMBNAIL_SET = "thumbnail_set"
        const val THUMBNAIL_NOT_SET = "thumbnail_not_set"

        private const val PREBUFFER_LENGTH = 90L
        private const val THUMBNAIL_RETRIEVE_TIME = PREBUFFER_LENGTH*1000+1000
        private const val DEFAULT_TIME = 2000L
    }

    private val thumbnails = HashMap<String, Bitmap>()
    private val queue = HashMap<RecordingInfo, ImageView>()
    /**
     * Guards against a second download chain: only one render runs at a time, and the chain clears
     * this flag itself when the queue empties.
     */
    private var isDownloading = false

    /**
     * Sets the thumbnail for a given recording to the ImageView provided
     *
     * @param thumbnailView     ImageView where the thumbnail will be displayed
     * @param recordingInfo     Recording whose thumbnail is fetched
     *
     * @return `true` if the thumbnail was present in cache, `false` otherwise.
     */
    @Synchronized
    fun setThumbnail(thumbnailView: ImageView, recordingInfo: RecordingInfo): Boolean {
        if (thumbnails.containsKey(recordingInfo.track.recordingId)) {
            thumbnailView.setImageBitmap(thumbnails[recordingInfo.track.recordingId])
            return true
        }

        // A repeat request for an equal RecordingInfo replaces the earlier view, so only the
        // latest view receives the thumbnail.
        queue[recordingInfo] = thumbnailView

        // When a chain is already running it will reach this entry, because it keeps draining the
        // queue until empty.
        if (!isDownloading) {
            isDownloading = true
            AxisLog.v("Start downloading thumbnails")
            downloadNextInQueue()
        }

        return false
    }

    /**
     * Sets the thumbnail for a given recording to the ImageView provided, but only if the
     * thumbnail is already present in cache
     *
     * @param thumbnailView     ImageView where the thumbnail will be displayed
     * @param recordingInfo     Recording whose thumbnail is fetched
     */
    @Synchronized
    fun setThumbnailIfCached(thumbnailView: ImageView, recordingInfo: RecordingInfo) {
        if (thumbnails.containsKey(recordingInfo.track.recordingId)) {
            thumbnailView.setImageBitmap(thumbnails[recordingInfo.track.recordingId])
        }
    }

    @Synchronized
    private fun downloadNextInQueue() {
        if (queue.isEmpty()) {
            isDownloading = false
            AxisLog.v("Stopped downloading thumbnails")
            return
        }

        // HashMap iteration order is unspecified, so thumbnails are not fetched in request order.
        val entry = queue.entries.iterator().next()

        // Without scrub data nothing can be rendered; the entry is dropped uncached, so a later
        // setThumbnail queues it again.
        if (entry.key.scrub == null) {
            queue.remove(entry.key)
            downloadNextInQueue()
            return
        }

        // An empty start or stop time falls back to the current time; with both empty the logged
        // duration is about zero.
        val start = if (entry.key.track.startTimeLocal.isNotEmpty()) DateTime.parse(entry.key.track.startTimeLocal, TimeFormattingUtils.getFormatter(entry.key.track.startTimeLocal)) else DateTime()
        val stop = if (entry.key.track.stopTimeLocal.isNotEmpty()) DateTime.parse(entry.key.track.stopTimeLocal, TimeFormattingUtils.getFormatter(entry.key.track.stopTimeLocal)) else DateTime()
        val duration = Duration(start, stop)
        // Duration is truncated to whole seconds first, e.g. 90.7 s is logged as 90000 ms.
        AnalyticsRecordings.logRecording(TimeUnit.SECONDS.toMillis(duration.standardSeconds))

        val offset = entry.key.triggerTimeOffset(DEFAULT_TIME)

        val provider = ScrubProvider(entry.key, device)
        val renderer = ScrubRenderer(entry.value, provider, ScrubbingFrameCache())

        // The entry stays queued until this callback, so requests during rendering only swap the
        // target view, which then gets the thumbnail here. A null result is not cached and will be
        // retried on the next request. The callback runs on the scrubber's thread.
        renderer.render(offset, entry.key.track.recordingId) { thumbnail: Bitmap? -> synchronized(this) {
            val view = queue.remove(entry.key)
            if (thumbnail != null) {
                val recordingId: String = entry.key.track.recordingId
                thumbnails[recordingId] = thumbnail
                if (view != null && view != renderer.view) view.post { if (view.tag == recordingId) view.setImageBitmap(thumbnail) }
                AxisLog.v("Downloading thumbnail successful")
            }

            downloadNextInQueue()
        } }
    }
}
