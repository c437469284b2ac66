/*
 * Registration body: name, email, password, device token and type, user type, phone code and
 * phone, all strings under a data object. Data is an inner class, so it is made with request.new
 * Data(). With the Gson converter that APIHelper registers, keys follow the field names, so
 * renaming a field changes what is sent.
 */
package com.prilavo.driver.android.api.request;

public class RegisterUserRequest {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public class Data {
        private String name;
        private String email;
        private String password;
        private String deviceToken;
        private String deviceType;
        /**
         * Lower-case t, so the key is usertype, not userType.
         */
        private String usertype;
        /**
         * The phone code is sent apart from the phone number, so phone holds the number without
         * it.
         */
        private String phoneCode;
        private String phone;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPassword() { return password; }
        public void setPassword(String password) { this.password = password; }
        public String getDeviceToken() { return deviceToken; }
        public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
        public String getDeviceType() { return deviceType; }
        public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
        public String getUsertype() { return usertype; }
        public void setUsertype(String usertype) { this.usertype = usertype; }
        public String getPhoneCode() { return phoneCode; }
        public void setPhoneCode(String phoneCode) { this.phoneCode = phoneCode; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
    }
}
