/*
 * Catalogue of API errors in which each constant pairs an HTTP status, a numeric application error
 * code and a message for callers. Codes from 1000 upward identify specific faults, while
 * INVALID_TOKEN and SERVER_ERROR reuse their HTTP status as their error code.
 */
package com.mitatix.apigateway.exception;

/**
 * Contains the errors may happen at any time, during the data transaction.
 *
 */
public enum FrameworkAPIError {
    Id_Not_Found(404, 1000, "ID not found in records."),
    No_Record_Found(404, 1001, "Records are not found."),
    Password_Should_Not_Same(400, 1002, "New password and old password should not be same."),
    User_Not_Exists(404, 1003,"User does not exists."),
    INVALID_PARAMETER(400, 1004, "Invalid parameter."),
    INVALID_TOKEN(403, 403, "The provided token is invalid or expired."),
    SERVER_ERROR(500,500,"Internal server error."),
    /**
     * ProxyEndPoint raises this when the URL or method type is blank, so callers see status 404 in
     * that case.
     */
    Request_URL_Or_Method_Type_Missing(404, 1005, "Request URL, Request Header or Method type are missing for this request."),
    Request_Body_Parameter_Missing(400,1006,"Requestbody parameter is missing for this request."),
    Request_Body_Parameter_Not_Required(400,1007,"Requestbody parameter is not required for GET method."),
    Resource_Not_Found(400, 1008, "The specified Request not found");

    private Integer httpStatusCode;
    private Integer errorCode;
    private String errorMessage;

    /**
     * Runs once per constant when the enum class is loaded.
     */
    FrameworkAPIError(Integer httpStatusCode, Integer errorCode, String errorMessage) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Each enum constant is a single shared instance, so a setter call changes the value for every
     * later use of that constant across the application.
     */
    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
