package com.norsatix.data;

/**
 * One entry of the notification list. The type says what a tap opens (1 coupon, 2 feedback) and
 * refDocId is the id passed to that screen.
 */
public class NotificationData {

    private String notificationName;
    private int notificationType;
    private int refDocId;
    private String description;
    private String createdDate;

    public NotificationData() {
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public int getRefDocId() {
        return refDocId;
    }

    public void setRefDocId(int refDocId) {
        this.refDocId = refDocId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
