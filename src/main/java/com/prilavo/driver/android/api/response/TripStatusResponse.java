/*
 * Reply carrying the trip state as the string tripStatus under data; the top-level status from
 * GeneralResponse is a separate field.
 */
package com.prilavo.driver.android.api.response;

public class TripStatusResponse extends GeneralResponse {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String tripStatus;

        public String getTripStatus() { return tripStatus; }
        public void setTripStatus(String tripStatus) { this.tripStatus = tripStatus; }
    }
}
