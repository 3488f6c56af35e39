// Stand-in for the platform: a platform service failed.
package com.e2e.stingray.core.service;

public class ServiceException extends RuntimeException {

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
