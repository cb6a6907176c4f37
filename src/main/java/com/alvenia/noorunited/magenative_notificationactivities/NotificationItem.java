package com.alvenia.noorunited.magenative_notificationactivities;

/**
 * One received notification: its id, title, message and the Uri text of its image.
 */
public class NotificationItem {
    private final int id;
    private final String title;
    private final String mesg;
    private final String imageUri;

    public NotificationItem(int id, String title, String mesg, String imageUri) {
        this.id = id;
        this.title = title;
        this.mesg = mesg;
        this.imageUri = imageUri;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMesg() {
        return mesg;
    }

    public String getImageUri() {
        return imageUri;
    }
}
