/*
 * Holds the fields of one posted notification and decides when two of them count as duplicates.
 * equals first lets two models that share either of two special key literals match outright.
 * Otherwise it requires the same package name, ignoring case, and compares only the text fields
 * that the argument has set. hashCode reads only the package name, so models that match on text
 * hash alike.
 */
package com.gardatix.chocolate.nm.nologic;

import android.app.PendingIntent;

import java.util.Locale;

public class NotificationModel {

    public int rowId;
    public int id;
    public String tag;
    public String key;
    public String title;
    public String titleBig;
    public String text;
    public String people;
    public String bigText;
    public String summaryText;
    public String infoText;
    public String subText;
    public PendingIntent contentIntent;
    public int isUnread = 1; // By default it is unread.
    public String ticker;
    /**
     * NotificationModelSortComparator orders models by this value, newest first.
     */
    public long postTime;
    public String extraLines;
    public String packageName;

    /**
     * Overriding equals to compare objects based on notification text properties,
     * so that notification duplicate or same notifications can be detected.
     */
    @Override
    public boolean equals(Object msgObj) {
        if (msgObj instanceof NotificationModel) {

            NotificationModel notificationModel = (NotificationModel) msgObj;

            // Both keys must be non-null and equal to the literal; any other key, or a null one,
            // falls through to the package-name check.
            if (notificationModel.getKey() != null && this.getKey() != null && notificationModel.getKey().equals("KEY_TINDER_ALL_CAUGHT_UP_MSG_CARD") && notificationModel.getKey().equals(this.getKey())) {
                return true;
            }

            if (notificationModel.getKey() != null && this.getKey() != null && notificationModel.getKey().equals("KEY_NOTIFICATION_VIEW_LOCK_SCREEN") && notificationModel.getKey().equals(this.getKey())) {
                return true;
            }

            // Not compared by ID; the package name and text fields decide.
            if (!notificationModel.getPackageName().equalsIgnoreCase(this.getPackageName())) {
                // The argument's package name is dereferenced here without a null check, so a null
                // there throws NullPointerException, while a null on this model only makes
                // equalsIgnoreCase return false.
                return false;
            }

            // A field is skipped whenever the argument's value is null, so the test can be
            // one-sided: if a.text is "hi" and b.text is null, a.equals(b) passes this step but
            // b.equals(a) returns false.
            if (notificationModel.getText() != null && (!notificationModel.getText().equals(this.getText()))) {
                return false;
            }

            // The same rule holds for bigText, summaryText, title and ticker: a null on the
            // argument's side never causes a mismatch.
            if (notificationModel.getBigText() != null && (!notificationModel.getBigText().equals(this.getBigText()))) {
                return false;
            }

            if (notificationModel.getSummaryText() != null && (!notificationModel.getSummaryText().equals(this.getSummaryText()))) {
                return false;
            }

            if (notificationModel.getTitle() != null && (!notificationModel.getTitle().equals(this.getTitle()))) {
                return false;
            }

            if (notificationModel.getTicker() != null && (!notificationModel.getTicker().equals(this.getTicker()))) {
                return false;
            }

            // Reaching here means every non-null text field of the argument matched; id, tag,
            // rowId, postTime, titleBig, people, infoText, subText and extraLines are never
            // compared.
            return true;
        } else
            return false;

    }

    /**
     * Models that equals matches on their text share a package name, ignoring case, so that is
     * all the hash reads.
     */
    @Override
    public int hashCode() {
        // String.valueOf turns a null package name into "null", so this never throws. Lowercasing
        // with Locale.ROOT keeps the hash in line with the case-insensitive package comparison in
        // equals on any device locale.
        return String.valueOf(getPackageName()).toLowerCase(Locale.ROOT).hashCode();
    }

    public String getBigText() {
        return bigText;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getExtraLines() {
        return extraLines;
    }

    public int getId() {
        return id;
    }

    public String getInfoText() {
        return infoText;
    }

    public int getIsUnread() {
        return isUnread;
    }

    public String getKey() {
        return key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPeople() {
        return people;
    }

    public long getPostTime() {
        return postTime;
    }

    public int getRowId() {
        return rowId;
    }

    public String getSubText() {
        return subText;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public String getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleBig() {
        return titleBig;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setExtraLines(String extraLines) {
        this.extraLines = extraLines;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public void setIsUnread(int isUnread) {
        this.isUnread = isUnread;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleBig(String titleBig) {
        this.titleBig = titleBig;
    }
}
