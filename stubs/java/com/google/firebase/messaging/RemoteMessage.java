// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging).
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Firebase has no such public constructor; apps use RemoteMessage.Builder instead.
     */
    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    public String getFrom() { return from; }
    public Map<String, String> getData() { return data; }
    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title;
        private final String body;

        /**
         * Firebase's Notification has no public constructor and holds more than title and body.
         */
        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }
        public String getBody() { return body; }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(from);
        out.writeInt(data.size());
        for (Map.Entry<String, String> e : data.entrySet()) {
            out.writeString(e.getKey());
            out.writeString(e.getValue());
        }
        out.writeInt(notification == null ? 0 : 1);
        if (notification != null) {
            out.writeString(notification.title);
            out.writeString(notification.body);
        }
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            String from = in.readString();
            Map<String, String> data = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) data.put(in.readString(), in.readString());
            Notification notification = in.readInt() == 0 ? null : new Notification(in.readString(), in.readString());
            return new RemoteMessage(from, data, notification);
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
