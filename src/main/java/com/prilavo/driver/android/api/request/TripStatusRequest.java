/*
 * Body carrying a driver id under data, keyed driverId rather than the userId used by the other
 * request bodies.
 */
package com.prilavo.driver.android.api.request;

public class TripStatusRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String driverId;

        public String getDriverId() { return driverId; }
        public void setDriverId(String driverId) { this.driverId = driverId; }
    }
}
