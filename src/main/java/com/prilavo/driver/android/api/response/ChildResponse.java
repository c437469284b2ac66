/*
 * Reply for the child list: the shared status and message plus a list of children under data,
 * which ChildAdapter shows by name and school name. data stays null when the reply has no such
 * key.
 */
package com.prilavo.driver.android.api.response;

import java.util.List;

public class ChildResponse extends GeneralResponse {
    private List<Child> data;

    public List<Child> getData() { return data; }
    public void setData(List<Child> data) { this.data = data; }

    public static class Child {
        private String id;
        private String name;
        private String schoolName;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSchoolName() { return schoolName; }
        public void setSchoolName(String schoolName) { this.schoolName = schoolName; }
    }
}
