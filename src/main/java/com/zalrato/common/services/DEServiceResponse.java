package com.zalrato.common.services;

import com.zalrato.common.error.DEServiceError;

/**
 * Outcome of a service call. A failed response carries the error; a successful one has none.
 */
public class DEServiceResponse {

    private final boolean responseOk;
    private DEServiceError serviceError;

    public DEServiceResponse(boolean responseOk) {
        this.responseOk = responseOk;
    }

    public DEServiceResponse(DEServiceError serviceError) {
        this(false);
        this.serviceError = serviceError;
    }

    public boolean isResponseOk()               { return this.responseOk;   }

    public DEServiceError getServiceError()     { return this.serviceError; }
}
