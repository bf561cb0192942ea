/*
 * Holds one notification. Setters store values unchecked. notificationId can be set but has no
 * getter, and type keeps the int default 0 until setType runs.
 */
package com.pelrelio.shivakumar.bean;

/**
 * One entry of the notification list. type is the server's notification kind and targetId the
 * item it refers to ("" when there is none).
 */
public class NotificationsBean {
    /**
     * The String fields are null until set; targetId is "" rather than null when the server sends
     * no target.
     */
    private String notificationId, notification, description, imagePath, targetId, createDate;
    private int type;

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores the kind as given, with no range check.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
