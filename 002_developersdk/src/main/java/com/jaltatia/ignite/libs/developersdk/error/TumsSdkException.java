package com.jaltatia.ignite.libs.developersdk.error;

/**
 * * TumsSdk Exception
 *
 */
public class TumsSdkException extends RuntimeException {

    /**
     * Constructor of TumsSdkException
     *
     * @param message error message
     */
    public TumsSdkException(String message) {
        super(message);
    }

    /**
     * Constructor of TumsSdkException
     *
     * @param message error message
     * @param cause   cause of the error
     */
    public TumsSdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
