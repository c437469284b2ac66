/*
 * Base of ChildResponse, LoginResponse and the trip replies, which each add a data field; status
 * and message stay strings.
 */
package com.prilavo.driver.android.api.response;

/** Every reply carries these; status "1" is success. */
public class GeneralResponse {
    private String status;
    private String message;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
