/*
 * Profile update body: user id, name, email and phone under data. Data is inner, so it is made
 * with request.new Data(). Fields left unset stay null, and Gson by default omits null fields
 * instead of sending them empty.
 */
package com.prilavo.driver.android.api.request;

public class UpdateUserProfileRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String userId;
        private String name;
        private String email;
        private String phone;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
    }
}
