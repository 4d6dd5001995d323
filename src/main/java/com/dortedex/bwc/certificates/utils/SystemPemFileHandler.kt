package com.dortedex.bwc.certificates.utils

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.ContextProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintStream

object SystemPemFileHandler {

    private val PEM_EXTENSION = ".pem"
    /**
     * This holds the last fingerprint known to be on disk, so repeated saves skip file I/O. It is
     * cleared when that file is deleted.
     */
    private var lastCheckedFingerprint: String? = null
    private val PEM_DIR = "pem_dir"

    fun getPathToPem(fingerprint: String): String {
        // This path must match the layout built by getCertificatePemFile. Unlike that method, it
        // does not create the directory.
        return ContextProvider.context!!.filesDir!!.absolutePath + "/" + PEM_DIR + "/" + fingerprint + PEM_EXTENSION
    }

    /**
     * Save the certificate PEM data to disk
     *
     * @param systemCertificate to save to disk
     */
    fun saveCertPemToDisk(systemCertificate: SystemCertificate?) {
        // A null fingerprint equals the initial null cache and is skipped before any file access.
        if (systemCertificate == null || systemCertificate.getFingerprint() == lastCheckedFingerprint) {
            return
        }

        if (systemCertificate.getPemData() == null) {
            AxisLog.d("Failed to save pem to disk, since pem data is null")
            return
        }

        val certificatePemFile = getCertificatePemFile(systemCertificate.getFingerprint())
        if (certificatePemFile == null) {
            return
        }

        // The file name is the fingerprint, so an existing file is left untouched and never
        // overwritten.
        if (certificatePemFile.exists()) {
            lastCheckedFingerprint = systemCertificate.getFingerprint()
            AxisLog.d("PEM file already written to disk.")
            return
        }
        try {
            // createNewFile returns false if the file already exists. The cache then stays
            // unchanged, and the next call finds the file.
            if (certificatePemFile.createNewFile()) {
                PrintStream(FileOutputStream(certificatePemFile)).use { ps -> ps.print(systemCertificate.getPemData()) }
                // The cache is updated only after a successful write, so a failed write is retried
                // on the next save.
                lastCheckedFingerprint = systemCertificate.getFingerprint()
                AxisLog.d("Successfully wrote cert pem to file")
            } else {
                AxisLog.d("Failed to create cert pem for system")
            }
        } catch (ex: IOException) {
            AxisLog.exceptionWithStackTrace(ex)
        }
    }

    /**
     * Deletes any PEM file that matches the fingerprint parameter with a PEM extension
     *
     * @param fingerprint whose PEM file to delete
     * @return true if deletion was successful or no PEM file exist, false otherwise
     */
    fun deletePemFile(fingerprint: String): Boolean {
        val certificatePemFile = getCertificatePemFile(fingerprint)
        if (certificatePemFile == null) {
            AxisLog.d("Failed to get PEM file")
            return false
        }
        // A missing file counts as success, so repeated deletes of one fingerprint keep returning
        // true.
        if (certificatePemFile.exists()) {
            val deleted = certificatePemFile.delete()

            // if we successfully delete the PEM file, reset the last checked fingerprint state
            if (deleted && fingerprint == lastCheckedFingerprint) {
                lastCheckedFingerprint = null
            }

            AxisLog.d("Delete PEM file succeeded: $deleted")
            return deleted
        } else {
            AxisLog.d("No PEM file exists for fingerprint: $fingerprint")
            return true
        }
    }

    /**
     * Gets the PEM file from storage
     *
     * @param fingerprint SHA-256 fingerprint to search for
     * @return the file matching the fingerprint, null if the PEM directory could not be created
     */
    private fun getCertificatePemFile(fingerprint: String?): File? {
        val certificatePemDir = File(ContextProvider.context!!.filesDir!!.absolutePath, PEM_DIR)

        // mkdir creates only the last directory, so filesDir must already exist.
        if (!certificatePemDir.exists() && !certificatePemDir.mkdir()) {
            AxisLog.d("Failed to create pem directory")
            return null
        }

        // A null fingerprint produces a file named "null.pem".
        return File(certificatePemDir.absolutePath, fingerprint + PEM_EXTENSION)
    }
}
