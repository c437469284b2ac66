/*
 * Driver position body: driver id, latitude and longitude, all strings, under data.
 */
package com.prilavo.driver.android.api.request;

public class UserLocationRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        /**
         * Spelled driver_id, so the serialized key is driver_id, not the driverId of
         * TripStatusRequest.
         */
        private String driver_id;
        /**
         * Coordinates are strings, so the caller picks their text format, for example
         * String.valueOf of a double.
         */
        private String latitude;
        private String longitude;

        public String getDriver_id() { return driver_id; }
        public void setDriver_id(String driver_id) { this.driver_id = driver_id; }
        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
    }
}
