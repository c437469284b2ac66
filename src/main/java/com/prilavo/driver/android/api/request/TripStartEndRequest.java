/*
 * Body with a user id and a status string under data; the status is sent as given, with no values
 * checked here. Data is built via request.new Data().
 */
package com.prilavo.driver.android.api.request;

public class TripStartEndRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String userId;
        private String status;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
    }
}
