/*
 * Reply whose data holds a second status string, separate from the top-level status inherited from
 * GeneralResponse.
 */
package com.prilavo.driver.android.api.response;

public class TripStartEndResponse extends GeneralResponse {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String status;

        public String getStatus() { return status; }
        public void setStatus(String status) { this.status = status; }
    }
}
