/*
 * Body for a password change: an email and a password wrapped in a data object. Data is an inner
 * class, so it is made from a request, as request.new Data().
 */
package com.prilavo.driver.android.api.request;

public class ChangePasswordRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String email;
        private String password;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
    }
}
