/*
 * Login reply: status and message plus the user's id, name, email, phone and profile image under
 * data. UserPreference stores this Data as Gson JSON, so renaming a field here loses that value
 * for users already saved.
 */
package com.prilavo.driver.android.api.response;

public class LoginResponse extends GeneralResponse {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    /**
     * Static, so Gson can build it without an outer instance, and tests create it directly with
     * LoginResponse.Data().
     */
    public static class Data {
        private String id;
        private String name;
        private String email;
        private String phone;
        private String profileImage;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getEmail() { return email; }
        public void setEmail(String email) { this.email = email; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getProfileImage() { return profileImage; }
        public void setProfileImage(String profileImage) { this.profileImage = profileImage; }
    }
}
