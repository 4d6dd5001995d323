package com.dortedex.lib.remoteaccess.accws;

/**
 * The application certificate or other AccWs data could not be read.
 */
public class AccWsException extends Exception {

    public AccWsException(String message, Throwable cause) {
        super(message, cause);
    }
}
