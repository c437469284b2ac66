/*
 * Body carrying the user id under data; Data is made from a request instance, as request.new
 * Data().
 */
package com.prilavo.driver.android.api.request;

public class LogoutRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String userId;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
    }
}
