/*
 * Wraps camera requests made through the JSON CGI and timebox clients into callback-style calls
 * for pairing, keep-alive, session tokens, certificates, recordings, categories and recording
 * details. Each public method starts a bolts Task and continues it, turning cancellation or
 * failure into a null or false callback and otherwise parsing the response string with Gson into a
 * metadata type. The parse helpers log any error object in a response and report it to camera
 * analytics, but still return what was parsed. Recording retrieval chains a timebox list request
 * and a details request, then joins the results into RecordingInfo entries, giving each recording
 * a scrubber clip either by the id in its details or by start time. The object keeps no mutable
 * state, and the two retrying methods recurse with a smaller attempt count.
 */
package com.dortedex.bwc.connection

import bolts.CancellationToken
import bolts.CancellationTokenSource
import bolts.Task

import com.dortedex.bwc.analytics.AnalyticsCameraApi
import com.dortedex.bwc.connection.metadata.ErrorData
import com.dortedex.bwc.connection.metadata.MetadataFromJson
import com.dortedex.bwc.connection.metadata.categories.Category
import com.dortedex.bwc.connection.metadata.certificates.CertificateUploadMetadata
import com.dortedex.bwc.connection.metadata.certificates.CertificatesListMetadata
import com.dortedex.bwc.connection.metadata.keepalive.KeepAliveMetadata
import com.dortedex.bwc.connection.metadata.recordings.Data
import com.dortedex.bwc.connection.metadata.recordings.RecordingMetadata
import com.dortedex.bwc.connection.metadata.security.PairingMetadata
import com.dortedex.bwc.connection.metadata.sessionToken.SessionData
import com.dortedex.bwc.connection.metadata.sessionToken.SessionTokenMetadata
import com.dortedex.bwc.connection.metadata.updates.UpdateMetadata
import com.dortedex.bwc.scrubberlib.RecordingInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.timebox.TimeboxClient
import com.dortedex.lib.vapix3.timebox.xml.recording.list1.Recording
import com.google.gson.Gson

import java.nio.charset.StandardCharsets

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

import org.joda.time.format.DateTimeFormat

object VapixConnection {
    /**
     * Pause in milliseconds between retries in checkPairingTokenAsync and requestSessionToken.
     */
    private const val REQUEST_ATTEMPTS_INTERVAL: Long = 2000
    /**
     * Event id sent to the timebox client so that recordings of every event come back.
     */
    private const val EVENT_ID_ALL = "all"
    /**
     * eventId value that marks a scrubber clip; extractScrubberClips splits recordings on it.
     */
    private const val SCRUBBER = "scrubber"
    /**
     * Allowed distance in milliseconds on either side of a recording's start for a start-time
     * match with a scrubber clip.
     */
    private const val SCRUBBER_MAX_OFFSET_TIME = 3000
    /**
     * Pattern of eight date digits, an underscore and six time digits, 15 characters in all, read
     * from the front of a recording id.
     */
    private const val DATE_FORMAT = "yyyyMMdd_HHmmss"

    /**
     * Retries only when the request is cancelled or faulted; with attempts = 3 and every request
     * failing, three requests go out with 2 s pauses and the fourth call sees 0 and reports null.
     * A reply that arrives is parsed and passed on even if it carries an error object.
     */
    fun checkPairingTokenAsync(
        device: VapixDevice,
        pairingToken: String,
        attempts: Int,
        callback: (PairingMetadata?) -> Unit
    ) {
        AxisLog.d("Request pairing token validity, attempts left: $attempts")

        if (attempts == 0) {
            callback(null)
            return
        } else {
            JsonCgiClient().requestPairingTokenValidation(device, pairingToken).continueWith {
                if (it.isCancelled || it.isFaulted) {
                    // runBlocking holds the continuation's thread for the pause; the recursive
                    // call only starts the next request and returns.
                    runBlocking {
                        delay(REQUEST_ATTEMPTS_INTERVAL)
                        checkPairingTokenAsync(device, pairingToken, attempts - 1, callback)
                    }
                } else {
                    // The cast assumes the task's result is a String; parsing may still give null.
                    callback(parsePairingJsonData(it.result as String))
                }
            }
        }
    }

    /**
     * Makes a single attempt, with no retry; the parsed reply may carry an error object, which is
     * logged and reported but still handed to the callback.
     */
    fun pairDeviceAsync(
        device: VapixDevice,
        devicePairingToken: String,
        activationCode: String,
        deviceName: String?,
        clientCert: String,
        callback: (PairingMetadata?) -> Unit
    ) {
        JsonCgiClient().requestPairing(
            device,
            devicePairingToken,
            activationCode,
            deviceName,
            clientCert
        ).continueWith {
            if (it.isCancelled || it.isFaulted) {
                callback(null)
            } else {
                callback(parsePairingJsonData(it.result as String))
            }
        }
    }

    /**
     * The callback gets both the parsed metadata and the raw JSON text, or null for both when the
     * request fails or is cancelled.
     */
    fun keepAliveAsync(device: VapixDevice, callback: (KeepAliveMetadata?, String?) -> Unit) {
        JsonCgiClient().fetchMetadataAsync(device, GetMethod.KEEP_ALIVE).continueWith {
            if (it.isCancelled || it.isFaulted) {
                callback(null, null)
            } else {
                callback(parseKeepAliveJsonData(it.result as String), it.result)
            }
        }
    }

    /**
     * Uses the same retry scheme as checkPairingTokenAsync, but only a failed or cancelled request
     * is retried; a reply without session data ends with callback(null) at once.
     */
    fun requestSessionToken(device: VapixDevice, attempts: Int, callback: (SessionData?) -> Unit) {
        AxisLog.d("Request access, attempts left: $attempts")

        if (attempts == 0) {
            callback(null)
            return
        }
        JsonCgiClient().fetchMetadataAsync(device, GetMethod.STREAMING).continueWith {
            if (it.isCancelled || it.isFaulted) {
                runBlocking {
                    delay(REQUEST_ATTEMPTS_INTERVAL)
                    requestSessionToken(device, attempts - 1, callback)
                }
            } else {
                parseSessionTokenJsonData(it.result as String)?.let { sessionData ->
                    if (sessionData.data != null) {
                        // Returning from the continuation here stops the callback(null) below from
                        // running as a second call.
                        return@continueWith callback(sessionData.data)
                    }
                }
                callback(null)
            }
        }
    }

    fun requestCertificatesListAsync(
        device: VapixDevice,
        callback: (CertificatesListMetadata?) -> Unit
    ) {
        AxisLog.d("Requesting certificates list")

        JsonCgiClient().fetchMetadataAsync(device, GetMethod.CERT_LIST).continueWith {
            if (it.isCancelled || it.isFaulted) {
                callback(null)
            } else {
                // A null result or a reply that parses to null both end in callback(null).
                val certificatesListMetadata = it.result?.let {
                    parseCertificatesListJsonData(
                        it
                    )
                }
                if (certificatesListMetadata != null) {
                    callback(certificatesListMetadata)
                } else {
                    callback(null)
                }
            }
        }
    }

    fun uploadClientCertificateAsync(
        device: VapixDevice,
        clientCert: String,
        fingerprint: String,
        callback: (CertificateUploadMetadata?) -> Unit
    ) {
        // The parsed reply, including any error object it carries, is handed to the callback
        // unchanged.
        AxisLog.d("Uploading client PEM certificate")
        JsonCgiClient().requestCertificateUpload(
            device,
            clientCert,
            fingerprint
        ).continueWith {
            if (it.isCancelled || it.isFaulted) {
                callback(null)
            } else {
                callback(parseCertificateUploadJsonData(it.result as String))
            }
        }
    }

    /**
     * The default token comes from a new source that nothing else holds, so it is never cancelled.
     * If the timebox step fails, recordings stays empty and, once the second continuation runs,
     * the callback gets an empty list. If the given token is cancelled before a continuation runs,
     * bolts skips that continuation and the callback is not called.
     */
    fun getRecordings(
        device: VapixDevice,
        token: CancellationToken = CancellationTokenSource().token,
        callback: (List<RecordingInfo>) -> Unit
    ) {
        // Filled in the first continuation and read in the second; the second runs only after the
        // first has finished, so the list is complete when it is read.
        val recordings = mutableListOf<Recording>()

        TimeboxClient().fetchEventByIdAsync(
            EVENT_ID_ALL,
            device,
            token
        ).continueWithTask(
            {
                when {
                    it.isCancelled -> {
                        AxisLog.d("Fetch recordings cancelled")
                        null
                    }

                    it.isFaulted -> {
                        AxisLog.d("Fetch recordings failed with error code ${it.error}")
                        null
                    }

                    else -> {
                        AxisLog.d("Fetch recordings success")
                        recordings.addAll(it.result)
                        // The details request starts only after the timebox list has arrived.
                        JsonCgiClient().fetchMetadataAsync(device, GetMethod.RECORDINGS)
                    }
                }
            },
            Task.BACKGROUND_EXECUTOR,
            token
        ).continueWith(
            {
                // A failed or cancelled details step still leads to a callback, with clips joined
                // by start time alone.
                val metadataList = when {
                    it.isCancelled -> {
                        AxisLog.d("Fetch metadata cancelled"); null
                    }

                    it.isFaulted -> {
                        AxisLog.d("Fetch metadata failed with error code ${it.error}")
                        AnalyticsCameraApi.logCameraRequestError(RequestType.RECORDING_DETAILS, it.error)
                        null
                    }

                    else -> {
                        parseJsonData(it.result, RequestType.RECORDING_DETAILS)?.recordings
                    }
                }

                callback(extractScrubberClips(recordings, metadataList))
            },
            Task.BACKGROUND_EXECUTOR,
            token
        )
    }

    fun getCategories(
        device: VapixDevice,
        token: CancellationToken = CancellationTokenSource().token,
        callback: (List<Category>?) -> Unit
    ) {
        // Cancellation or failure is reported as a null list, so callers cannot tell it apart from
        // a reply without categories.
        JsonCgiClient().fetchMetadataAsync(device, GetMethod.CATEGORIES, token).continueWith {
            val categories = when {
                it.isCancelled -> {
                    AxisLog.d("Fetch categories cancelled")
                    null
                }

                it.isFaulted -> {
                    AxisLog.d("Fetch categories failed with error code ${it.error}")
                    AnalyticsCameraApi.logCameraRequestError(RequestType.CATEGORIES, it.error)
                    null
                }

                else -> {
                    parseJsonData(it.result as String, RequestType.CATEGORIES)?.categories
                }
            }

            callback(categories)
        }
    }


    /**
     * Reports true only when the reply parses and holds a data part; failure, cancellation or a
     * reply without data give false.
     */
    fun setDetails(
        device: VapixDevice,
        id: Int,
        category: String?,
        description: String?,
        callback: (Boolean) -> Unit
    ) {
        JsonCgiClient().requestUpdateRecording(device, id, category, description)
            .continueWith {
                if (it.isCancelled || it.isFaulted) {
                    callback(false)
                } else {
                    callback(parseUpdateResponse(it.result as String) ?: false)
                }
            }
    }

    internal fun parsePairingJsonData(jsonData: String?): PairingMetadata? {
        return jsonData?.run {
            // Encodes the text to UTF-8 and decodes it again before parsing; malformed JSON makes
            // Gson throw, and the exception leaves the calling continuation, so its callback is
            // not reached.
            val metadata = Gson().fromJson(
                String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                PairingMetadata::class.java
            )
            metadata?.error?.let {
                handleError(it, RequestType.ACTIVATE_DEVICE)
            }
            metadata
        }
    }

    internal fun parseKeepAliveJsonData(jsonData: String?): KeepAliveMetadata? {
        return jsonData?.run {
            val metadata = Gson().fromJson(
                String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                KeepAliveMetadata::class.java
            )
            metadata?.error?.let {
                handleError(it, RequestType.KEEP_ALIVE)
            }
            metadata
        }
    }

    internal fun parseSessionTokenJsonData(jsonData: String?): SessionTokenMetadata? {
        return jsonData?.run {
            val sessionData = Gson().fromJson(
                String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                SessionTokenMetadata::class.java
            )
            sessionData?.error?.let { handleError(it, RequestType.ACCESS) }
            sessionData
        }
    }

    internal fun parseCertificatesListJsonData(jsonData: String?): CertificatesListMetadata? {
        return jsonData?.run {
            val metadata: CertificatesListMetadata? =
                Gson().fromJson(
                    String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                    CertificatesListMetadata::class.java
                )
            metadata?.error?.let { handleError(it, RequestType.CERT_LIST) }
            metadata
        }
    }

    internal fun parseCertificateUploadJsonData(jsonData: String?): CertificateUploadMetadata? {
        return jsonData?.run {
            val metadata: CertificateUploadMetadata? =
                Gson().fromJson(
                    String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                    CertificateUploadMetadata::class.java
                )
            metadata?.error?.let { handleError(it, RequestType.CERT_UPLOAD) }
            metadata
        }
    }

    /**
     * Returns only the data part of the reply; recordings and categories are both read from it.
     */
    internal fun parseJsonData(jsonData: String?, requestType: RequestType?): Data? {
        return jsonData?.run {
            val metadata: MetadataFromJson? = Gson().fromJson(
                String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                MetadataFromJson::class.java
            )
            metadata?.error?.let { handleError(it, requestType) }
            metadata?.data
        }
    }

    internal fun parseUpdateResponse(jsonData: String?): Boolean? {
        return jsonData?.run {
            val metadata: UpdateMetadata? =
                Gson().fromJson(
                    String(jsonData.toByteArray(Charsets.UTF_8), StandardCharsets.UTF_8),
                    UpdateMetadata::class.java
                )
            metadata?.error?.let {
                handleError(it, RequestType.UPDATE_DETAILS)
            }
            // True whenever a data part exists, whatever it holds; an error reply without data
            // gives false, and only a null input gives null.
            metadata?.data != null
        }
    }

    /**
     * With a null origin the error is only logged, not sent to analytics.
     */
    private fun handleError(error: ErrorData, origin: RequestType?) {
        AxisLog.d("Fetch $origin metadata failed with errorCode: ${error.code}, message: ${error.message}")
        origin?.let {
            AnalyticsCameraApi.logCameraRequestError(it, Exception(error.message))
        }
    }

    /**
     * Builds one RecordingInfo for each recording that is not a scrubber clip, in list order;
     * scrubber clips appear only as partners. For example, two recordings and one scrubber clip
     * with no details give two entries, each with whichever clip starts within 3 s of it, or null.
     */
    internal fun extractScrubberClips(
        allRecordings: List<Recording>,
        recordingDetails: List<RecordingMetadata>?
    ): List<RecordingInfo> {
        val list = mutableListOf<RecordingInfo>()

        val scrubberList = allRecordings.filter { it.eventId == SCRUBBER }
        val nonScrubberList = allRecordings.filter { it.eventId != SCRUBBER }

        // A mismatch is only reported; every recording is still processed, and those without
        // details get null details.
        if (recordingDetails?.isNotEmpty() == true && recordingDetails.size < nonScrubberList.size) {
            AnalyticsCameraApi.logCameraRequestError(
                RequestType.RECORDING_DETAILS,
                Exception("Mismatch: recordings: ${nonScrubberList.size}, details: ${recordingDetails.size}")
            )
        }

        nonScrubberList.forEach { recording: Recording ->
            // Prefer the scrubber clip named in the details, otherwise match by start time
            val scrubbingForRecording =
                recordingDetails?.find { details ->
                    details.recording_id_bwc == recording.recordingId
                }?.recording_id_scrubber?.let { scrubberId ->
                    scrubberList.find { it.recordingId == scrubberId }
                } ?: scrubberList.filter {
                    // The fallback takes the first scrubber clip in list order whose start is
                    // within the offset; one clip can be matched to more than one recording.
                    filterScrubbing(it, recording)
                }.run {
                    this.takeIf {
                        it.isNotEmpty()
                    }?.get(0)
                }

            // Details are looked up again by recording id and are null when no entry matches.
            list += RecordingInfo(
                recording,
                scrubbingForRecording,
                recordingDetails?.find { it.recording_id_bwc == recording.recordingId })
        }

        return list
    }

    // True if the scrubber clip starts within the allowed offset of the recording start
    private fun filterScrubbing(scrubbing: Recording, recording: Recording): Boolean {
        // Both ids must be at least 15 characters long, or subSequence throws. Bounds are
        // inclusive: a clip starting 3 s after the recording matches, one starting 4 s after does
        // not. Both times are parsed with the same formatter settings, so only their difference
        // matters.
        val scrubberTime = DateTimeFormat.forPattern(DATE_FORMAT).parseMillis(
            scrubbing.recordingId.subSequence(0, 15).toString()
        )

        val clipStartTimeMinusOffset: Long = DateTimeFormat.forPattern(
            DATE_FORMAT
        ).parseMillis(
            recording.recordingId.subSequence(
                0,
                15
            ).toString()
        ).minus(
            SCRUBBER_MAX_OFFSET_TIME
        )
        val clipStartTimePlusOffset: Long = DateTimeFormat.forPattern(
            DATE_FORMAT
        ).parseMillis(recording.recordingId.subSequence(0, 15).toString()).plus(
            SCRUBBER_MAX_OFFSET_TIME
        )

        return clipStartTimeMinusOffset <= scrubberTime && clipStartTimePlusOffset >= scrubberTime
    }
}
