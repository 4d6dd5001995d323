/*
 * Builds JSON request bodies for the bwc CGIs on a device and posts them through one shared
 * CgiClient, returning the device response as a Task<String>. Every body carries apiVersion,
 * context and method keys. Pairing, token validation, certificate upload and recording update also
 * add a nested params object. fetchMetadataAsync chooses the CGI path from its GetMethod through
 * getCgiPath, while each other request method always posts to one fixed path. Each public method
 * defaults to a token from a fresh CancellationTokenSource that nothing else keeps, so a call
 * using the default can't be cancelled from outside.
 */
package com.dortedex.bwc.connection

import bolts.CancellationToken
import bolts.CancellationTokenSource
import bolts.Task
import com.dortedex.lib.vapix3.VapixDevice
import com.dortedex.lib.vapix3.internal.cgi.CgiClient
import org.json.JSONObject

/**
 * JsonCgiClient is responsible for executing the JSON requests to the bwc CGIs.
 *
 */
class JsonCgiClient {

    companion object {
        /**
         * Every CGI path below is built from this relative prefix, so changing it moves all
         * endpoints at once.
         */
        const val CGI_PATH = "axis-cgi/bwc/"
        const val STATUS_CGI_PATH = CGI_PATH + "status.cgi"
        const val CERT_MANAGEMENT_CGI_PATH = CGI_PATH + "certmgmt.cgi"
        const val PAIRING_CGI_PATH = CGI_PATH + "pairing.cgi"
        const val ACCESS_CGI_PATH = CGI_PATH + "access.cgi"
        const val RECORDINGS_CGI_PATH = CGI_PATH + "recordings.cgi"
        /**
         * JSON key of the device pairing token.
         */
        const val DEVICE_PAIRING_TOKEN_KEY = "pairingToken"
        private const val API_VERSION = "1.0"
        /**
         * Value sent under CONTEXT_KEY in every request body; its text matches the key's own text.
         */
        private const val CONTEXT = "context"
        private const val CONTENT_TYPE_JSON = "application/json"
        private const val ACTIVATION_CODE_KEY = "activationPIN"
        private const val DEVICE_NAME_KEY = "deviceFriendlyName"
        private const val CLIENT_CERT_KEY = "BWAClientCert"
        private const val SERVER_FINGERPRINT_KEY = "serverCertificateFingerprint"
        private const val CONTEXT_KEY = "context"
        private const val CATEGORY_ID_KEY = "category_id"
        private const val ID_KEY = "id"
        private const val DESCRIPTIONS_KEY = "description"
        private const val METHOD_KEY = "method"
        private const val PARAMS_KEY = "params"
        private const val API_VERSION_KEY = "apiVersion"
    }

    /**
     * Created on the first request and reused for every later request from this instance.
     */
    private val cgiClient: CgiClient by lazy { CgiClient() }

    /**
     * Sends no params. For example, KEEP_ALIVE posts a body whose method is "getStatus" to
     * axis-cgi/bwc/status.cgi, and CATEGORIES posts "getCategories" to recordings.cgi through the
     * else branch of getCgiPath.
     */
    fun fetchMetadataAsync(vapixDevice: VapixDevice, method: GetMethod, cancellationToken: CancellationToken = CancellationTokenSource().token): Task<String> {
        return cgiClient.postAsync(vapixDevice, getCgiPath(method), null, getJsonForRequest(method), CONTENT_TYPE_JSON, cancellationToken)
    }

    /**
     * A null category or description is left out of params rather than sent as null, so only the
     * id is always sent.
     */
    fun requestUpdateRecording(vapixDevice: VapixDevice,
                               recordingId: Int,
                               category: String? = null,
                               description: String? = null,
                               cancellationToken: CancellationToken = CancellationTokenSource().token): Task<String> {
        // The helper takes description before category, the reverse of this method's parameters,
        // so the positional arguments here must keep that order.
        return cgiClient.postAsync(vapixDevice, RECORDINGS_CGI_PATH, null, getJsonForRecordUpdate(recordingId, description, category), CONTENT_TYPE_JSON, cancellationToken)
    }

    /**
     * Posts method "token" to pairing.cgi with only the pairing token in params.
     */
    fun requestPairingTokenValidation(vapixDevice: VapixDevice, devicePairingToken: String, cancellationToken: CancellationToken = CancellationTokenSource().token): Task<String> {
        // Kotlin's toByteArray encodes with UTF-8 by default.
        val json: ByteArray = getJsonForPairingTokenValidation(devicePairingToken).toByteArray()
        return cgiClient.postAsync(vapixDevice, PAIRING_CGI_PATH, null, json, CONTENT_TYPE_JSON, cancellationToken)
    }

    /**
     * Posts method "pair" to pairing.cgi. A null deviceName is sent as an empty string, so the
     * name key is always present.
     */
    fun requestPairing(vapixDevice: VapixDevice,
                       devicePairingToken: String,
                       activationCode: String,
                       deviceName: String?,
                       clientCert: String,
                       cancellationToken: CancellationToken = CancellationTokenSource().token): Task<String> {
        val json: ByteArray = getJsonForPairing(devicePairingToken, activationCode, deviceName, clientCert).toByteArray()
        return cgiClient.postAsync(vapixDevice, PAIRING_CGI_PATH, null, json, CONTENT_TYPE_JSON, cancellationToken)
    }

    /**
     * Posts method "upload" to certmgmt.cgi with the client certificate and the server
     * fingerprint.
     */
    fun requestCertificateUpload(vapixDevice: VapixDevice,
                                 clientCert: String,
                                 fingerprint: String,
                                 cancellationToken: CancellationToken = CancellationTokenSource().token): Task<String> {
        val json: ByteArray = getJsonForCertUpload(clientCert, fingerprint).toByteArray()
        return cgiClient.postAsync(vapixDevice, CERT_MANAGEMENT_CGI_PATH, null, json, CONTENT_TYPE_JSON, cancellationToken)
    }

    /**
     * RECORDINGS and CATEGORIES reach recordings.cgi only through else, so any GetMethod value
     * added without its own branch is also sent there.
     */
    private fun getCgiPath(method: GetMethod): String {
        return when (method) {
            GetMethod.PAIR, GetMethod.PAIRING_TOKEN -> PAIRING_CGI_PATH
            GetMethod.KEEP_ALIVE -> STATUS_CGI_PATH
            GetMethod.STREAMING -> ACCESS_CGI_PATH
            GetMethod.CERT_LIST, GetMethod.CERT_UPLOAD -> CERT_MANAGEMENT_CGI_PATH
            else -> RECORDINGS_CGI_PATH
        }
    }

    /**
     * Returns a String; the caller converts it to bytes. getJsonForRequest and
     * getJsonForRecordUpdate return bytes themselves.
     */
    private fun getJsonForPairingTokenValidation(devicePairingToken: String) =
            JSONObject().apply {
                put(API_VERSION_KEY, API_VERSION)
                put(CONTEXT_KEY, CONTEXT)
                put(METHOD_KEY, GetMethod.PAIRING_TOKEN.methodName)
                put(PARAMS_KEY, JSONObject().apply {
                    put(DEVICE_PAIRING_TOKEN_KEY, devicePairingToken)
                })
            }.toString()

    private fun getJsonForPairing(devicePairingToken: String, activationCode: String, deviceName: String?, clientCert: String) =
            JSONObject().apply {
                put(API_VERSION_KEY, API_VERSION)
                put(CONTEXT_KEY, CONTEXT)
                put(METHOD_KEY, GetMethod.PAIR.methodName)
                put(PARAMS_KEY, JSONObject().apply {
                    put(DEVICE_PAIRING_TOKEN_KEY, devicePairingToken)
                    put(ACTIVATION_CODE_KEY, activationCode)
                    // orEmpty keeps the key present with "" when no name is given.
                    put(DEVICE_NAME_KEY, deviceName.orEmpty())
                    put(CLIENT_CERT_KEY, clientCert)
                })
            }.toString()

    private fun getJsonForCertUpload(clientCert: String, fingerprint: String) =
            JSONObject().apply {
                put(API_VERSION_KEY, API_VERSION)
                put(CONTEXT_KEY, CONTEXT)
                put(METHOD_KEY, GetMethod.CERT_UPLOAD.methodName)
                put(PARAMS_KEY, JSONObject().apply {
                    put(CLIENT_CERT_KEY, clientCert)
                    put(SERVER_FINGERPRINT_KEY, fingerprint)
                })
            }.toString()

    /**
     * Unlike the other builders, this adds no params key.
     */
    private fun getJsonForRequest(method: GetMethod) =
            JSONObject().apply {
                put(API_VERSION_KEY, API_VERSION)
                put(CONTEXT_KEY, CONTEXT)
                put(METHOD_KEY, method.methodName)
            }.toString().toByteArray()


    private fun getJsonForRecordUpdate(recordingId: Int, description: String? = null, category: String? = null) =
            JSONObject().apply {
                put(API_VERSION_KEY, API_VERSION)
                put(CONTEXT_KEY, CONTEXT)
                // The method name comes from UpdateMethod, not GetMethod.
                put(METHOD_KEY, UpdateMethod.UPDATE_RECORDING.methodName)
                put(PARAMS_KEY, getParams(recordingId, description, category))
            }.toString().toByteArray()

    /**
     * The id is stored as a JSON number. For example, id 7 with description "x" and no category
     * gives params {"id":7,"description":"x"}.
     */
    private fun getParams(recordingId: Int, description: String?, category: String?) =
            JSONObject().apply {
                put(ID_KEY, recordingId)
                // let runs only for a non-null value, so an absent description adds no key.
                description?.let { put(DESCRIPTIONS_KEY, description) }
                category?.let { put(CATEGORY_ID_KEY, category) }
            }
}
