/*
 * Body carrying one email inside a data object; Data is inner, so build it through a request, as
 * request.new Data().
 */
package com.prilavo.driver.android.api.request;

public class ForgotPasswordRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String email;

        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
    }
}
