package com.lenovo.hecplatform.sdk.app.types

/**
 * Subclasses must supply both values; correlationId is a var so it can be assigned after the
 * request is built.
 */
abstract class BaseRequest {

    /**
     * <summary>
     * The correlation identifier is a string that allows the request and response to get
     * in sync. the request add its ID and the response return the same ID.
     * </summary>
     */
    abstract var correlationId: String

    /**
     * <summary>
     * Application identifier is the identifier of the application sending the request
     * </summary>
     */
    abstract val applicationId: String
}
