/*
 * Login body: email, password, device type and device token, all strings under a data object. Data
 * is an inner class and must be made from a request. With Gson the keys are the field names, and
 * fields left null are left out.
 */
package com.prilavo.driver.android.api.request;

public class LoginRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String email;
        private String password;
        private String deviceType;
        /**
         * UserPreference.getDeviceToken returns an empty string, not null, when no token is
         * stored.
         */
        private String deviceToken;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getDeviceType() { return deviceType; }
        public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
        public String getDeviceToken() { return deviceToken; }
        public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
    }
}
