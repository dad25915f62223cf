/*
 * Runtime exception that carries an Errors code alongside the usual message and cause, so callers
 * can read the code through getError.
 */
package com.jaltatia.ignite.jeelib.dao;

import com.jaltatia.ignite.jeelib.common.Errors;

public class RepositoryException extends RuntimeException {
    Errors error;

    public RepositoryException(Errors error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    /**
     * Leaves message and cause null.
     */
    public RepositoryException(Errors error) {
        this.error = error;
    }

    public RepositoryException(Errors error, String message) {
        super(message);
        this.error = error;
    }

    public RepositoryException(Errors error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public Errors getError() {
        return this.error;
    }
}
