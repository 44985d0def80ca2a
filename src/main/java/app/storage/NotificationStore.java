/*
 * Stores captured notifications and two per-package lists, blocked apps and disabled apps, in a
 * local SQLite database run through SQLiteOpenHelper. Notifications are inserted whole and read
 * back in pages, unread rows first and then newest first. They are later updated or deleted by
 * matching either package, tag and id or a stored key, depending on Utils.isOldOS(). Reads and
 * unread updates write a count into the shared static ChatHeadService.notificationCount, so
 * whichever of those methods ran last decides its value. Both app lists use the same steps: delete
 * any row for the package, then insert a fresh one.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardatix.chocolate.nm.nologic.Constants;
import com.gardatix.chocolate.nm.nologic.NHeadContext;
import com.gardatix.chocolate.nm.nologic.NotificationModel;
import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.ChatHeadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationStore extends SQLiteOpenHelper {
    public NotificationStore(Context context) {
        // Raising this version number makes SQLiteOpenHelper run onUpgrade on existing databases,
        // which here wipes all stored data.
        super(context, "notifications.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // row_id is the only unique key. id holds the notification's own id and can repeat across
        // packages, so the updates and deletes below never match on id alone. Sorting is_unread
        // descending puts 1 before 0, and queryNotifications counts a row as unread only when it
        // equals 1.
        db.execSQL("create table notifications (row_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id integer, ticker_text text,notification_title text,notification_title_big text,notification_text text,notification_subText text,notification_infoText text,notification_summaryText text,notification_bigText text,package_name text,notification_tag text,notification_key text, POSTS_COLUMN_EXTRA_LINESsd text, post_time integer,is_unread integer,POSTS_COLUMN_KEY_TWO text)");
        // Both app tables have the same shape, pkg_name plus is_blocked, which blockApp and
        // disableApp always write as 1; the disable table reuses the is_blocked column name.
        db.execSQL("create table table_block_apps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pkg_name text, is_blocked integer)");
        db.execSQL("create table table_disable_apps (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, pkg_name text, is_blocked integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables and recreates them through onCreate, so stored
        // notifications and both app lists are lost, not migrated.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS table_block_apps");
        db.execSQL("DROP TABLE IF EXISTS table_disable_apps");
        onCreate(db);
    }

    public int getNotificationCount() {
        new ArrayList();
        // Counts every row, read and unread, and publishes the total through
        // ChatHeadService.notificationCount as well as returning it; the ordering does not change
        // the count.
        Cursor res = getReadableDatabase().rawQuery("select * from notifications order by is_unread desc , post_time desc", null);
        ChatHeadService.notificationCount = res.getCount();
        res.close();
        return ChatHeadService.notificationCount;
    }

    /**
     * Stores one notification as unread or read per its isUnread, with every column that
     * queryNotifications reads. Returns the new row id.
     */
    public long insertNotification(NotificationModel notification) {
        ContentValues values = new ContentValues();
        values.put("id", notification.getId());
        values.put("ticker_text", notification.getTicker());
        values.put("notification_title", notification.getTitle());
        values.put("notification_title_big", notification.getTitleBig());
        values.put("notification_text", notification.getText());
        values.put("notification_subText", notification.getSubText());
        values.put("notification_infoText", notification.getInfoText());
        values.put("notification_summaryText", notification.getSummaryText());
        values.put("notification_bigText", notification.getBigText());
        values.put("package_name", notification.getPackageName());
        values.put("notification_tag", notification.getTag());
        values.put("notification_key", notification.getKey());
        values.put("POSTS_COLUMN_EXTRA_LINESsd", notification.getExtraLines());
        values.put("post_time", notification.getPostTime());
        values.put("is_unread", notification.getIsUnread());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
        return getWritableDatabase().insert("notifications", null, values);
    }

    public boolean blockApp(String pkgName) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first means repeated calls for one package leave a single row; blocking "x"
        // twice yields one row, not two.
        unblockApp(pkgName);
        ContentValues values = new ContentValues();
        values.put("pkg_name", pkgName);
        values.put("is_blocked", 1);
        db.insert("table_block_apps", null, values);
        // Returns true whatever insert returned.
        return true;
    }

    public Integer unblockApp(String pkgName) {
        // Returns how many rows were deleted, 0 when the package was not listed.
        return getWritableDatabase().delete("table_block_apps", "pkg_name= ? ", new String[]{pkgName});
    }

    public Map<String, Integer> getBlockedApps() {
        Map<String, Integer> stringIntegerMap = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from table_block_apps", null);
        // On an empty table isAfterLast is already true after moveToFirst, so the loop is skipped
        // and an empty map is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Keys are package names; if several rows share a name, the last one read overwrites
            // the others.
            stringIntegerMap.put(cursor.getString(cursor.getColumnIndex("pkg_name")), cursor.getInt(cursor.getColumnIndex("is_blocked")));
            cursor.moveToNext();
        }
        cursor.close();
        return stringIntegerMap;
    }


    public boolean disableApp(String pkgName) {
        SQLiteDatabase db = getWritableDatabase();
        // Same replace-then-insert steps as blockApp, applied to table_disable_apps, so the
        // disable list is kept apart from the block list.
        enableApp(pkgName);
        ContentValues values = new ContentValues();
        values.put("pkg_name", pkgName);
        values.put("is_blocked", 1);
        db.insert("table_disable_apps", null, values);
        return true;
    }

    public Integer enableApp(String pkgName) {
        return getWritableDatabase().delete("table_disable_apps", "pkg_name= ? ", new String[]{pkgName});
    }

    public Map<String, Integer> getDisabledApps() {
        Map<String, Integer> stringIntegerMap = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from table_disable_apps", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            stringIntegerMap.put(cursor.getString(cursor.getColumnIndex("pkg_name")), cursor.getInt(cursor.getColumnIndex("is_blocked")));
            cursor.moveToNext();
        }
        cursor.close();
        return stringIntegerMap;
    }

    public NotificationModel getLatestNotification() {
        try {
            // Returns the first row in unread-first order, so an older unread notification comes
            // before a newer read one. On an empty table get(0) throws IndexOutOfBoundsException,
            // which is caught and turned into null. As a side effect
            // ChatHeadService.notificationCount becomes 1 or 0, the unread count of this one-row
            // page.
            return queryNotifications(0, 1).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<NotificationModel> getNotificationPage(int pageNumber) {
        // Pages hold 20 rows and are numbered from 0, so page 3 covers rows 61 to 80 of the sorted
        // list.
        return queryNotifications(pageNumber, 20);
    }

    public ArrayList<NotificationModel> queryNotifications(int pageNumber, int perPage) {
        ArrayList<NotificationModel> notifications = new ArrayList<>();
        // SQLite reads "limit a,b" as skip a rows, then return up to b; pageNumber 2 with perPage
        // 20 gives "limit 40,20". A page past the end yields an empty list.
        Cursor res = getReadableDatabase().rawQuery("select * from notifications order by is_unread desc , post_time desc limit " + (perPage * pageNumber) + "," + perPage, null);
        res.moveToFirst();
        int count = 0;
        while (!res.isAfterLast()) {
            NotificationModel notification = new NotificationModel();
            int id = res.getInt(res.getColumnIndex("id"));
            String key = res.getString(res.getColumnIndex("notification_key"));
            String nTag = res.getString(res.getColumnIndex("notification_tag"));
            String nTickerText = res.getString(res.getColumnIndex("ticker_text"));
            String nTitle = res.getString(res.getColumnIndex("notification_title"));
            String nTitleBig = res.getString(res.getColumnIndex("notification_title_big"));
            String nText = res.getString(res.getColumnIndex("notification_text"));
            String nSubText = res.getString(res.getColumnIndex("notification_subText"));
            String nInfoText = res.getString(res.getColumnIndex("notification_infoText"));
            String nSummaryText = res.getString(res.getColumnIndex("notification_summaryText"));
            String nBigText = res.getString(res.getColumnIndex("notification_bigText"));
            String pkgName = res.getString(res.getColumnIndex("package_name"));
            long time = res.getLong(res.getColumnIndex("post_time"));
            int isUnread = res.getInt(res.getColumnIndex("is_unread"));
            String lines = res.getString(res.getColumnIndex("POSTS_COLUMN_EXTRA_LINESsd"));
            // Only unread rows inside this page are counted, not unread rows in the whole table.
            if (isUnread == 1) {
                count++;
            }
            notification.setId(id);
            notification.setKey(key);
            notification.setTag(nTag);
            notification.setTicker(nTickerText);
            notification.setTitle(nTitle);
            notification.setTitleBig(nTitleBig);
            notification.setText(nText);
            notification.setSubText(nSubText);
            notification.setInfoText(nInfoText);
            notification.setSummaryText(nSummaryText);
            notification.setBigText(nBigText);
            notification.setPackageName(pkgName);
            notification.setIsUnread(isUnread);
            notification.setPostTime(time);
            notification.setExtraLines(lines);
            notifications.add(notification);
            res.moveToNext();
        }
        // Overwrites the shared count with this page's unread total; a 20-row page with 3 unread
        // rows sets it to 3 even if the table holds 50 rows.
        ChatHeadService.notificationCount = count;
        res.close();
        return notifications;
    }

    public void updateUnreadState(NotificationModel notification, int unreadState, boolean isSecond) {
        String nKey;
        int nId;
        // When Utils.isOldOS() is true, rows are matched by package name, id and, if present, tag;
        // the key columns are not used in this branch.
        if (Utils.isOldOS()) {
            String nPackageName = notification.getPackageName();
            String nTag = notification.getTag();
            nId = notification.getId();
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_unread", unreadState);
            // With a null tag the tag condition is left out, so every row with this package and id
            // is updated, whatever its tag.
            if (nTag == null) {
                db.update("notifications", values, "package_name = ? and id = ? ", new String[]{nPackageName, String.valueOf(nId)});
            } else {
                db.update("notifications", values, "package_name = ? and notification_tag = ? and id = ? ", new String[]{nPackageName, nTag, String.valueOf(nId)});
            }
            // Resets ChatHeadService.notificationCount to the total row count; the return keeps
            // the key-based matching below from also running.
            getNotificationCount();
            return;
        }
        nKey = notification.getKey();
        String nTag = notification.getTag();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_unread", unreadState);
        int themeCode = NHeadContext.getInstance().getThemeCode();
        // isSecond false matches notification_key. Otherwise POSTS_COLUMN_KEY_TWO is matched, and
        // when a tag exists and the theme is THEME_DEFAULT, the tag inside the key becomes "null".
        // String.replace changes every occurrence, e.g. key "a:chat:b" with tag "chat" gives
        // "a:null:b".
        if (!isSecond) {
            db.update("notifications", values, "notification_key = ? ", new String[]{nKey});
        } else if (nTag == null || themeCode != Constants.THEME_DEFAULT) {
            db.update("notifications", values, "POSTS_COLUMN_KEY_TWO = ? ", new String[]{nKey});
        } else {
            nKey = nKey.replace(nTag, "null");
            db.update("notifications", values, "POSTS_COLUMN_KEY_TWO = ? ", new String[]{nKey});
        }
        // As in the old-OS branch, the shared count is reset to the total number of rows after the
        // update.
        getNotificationCount();
    }

    /**
     * Row matching mirrors updateUnreadState: package, id and optional tag when Utils.isOldOS() is
     * true, otherwise the same isSecond and theme rules for the key. Neither branch calls
     * getNotificationCount, so ChatHeadService.notificationCount keeps its previous value after a
     * delete.
     */
    public void deleteNotification(NotificationModel notification, boolean isSecond) {

        if (Utils.isOldOS()) {
            String nPackageName = notification.getPackageName();
            String nTag = notification.getTag();
            int nId = notification.getId();
            SQLiteDatabase db = getWritableDatabase();
            if (nTag == null) {
                db.delete("notifications", "package_name = ? and id = ? ", new String[]{nPackageName, String.valueOf(nId)});
            } else {
                db.delete("notifications", "package_name = ? and notification_tag = ? and id = ? ", new String[]{nPackageName, nTag, String.valueOf(nId)});
            }
            return;
        }
        String nKey = notification.getKey();
        String nTag = notification.getTag();
        SQLiteDatabase db = getWritableDatabase();
        int themeCode = NHeadContext.getInstance().getThemeCode();
        if (!isSecond) {
            db.delete("notifications", "notification_key = ? ", new String[]{nKey});
        } else if (nTag == null || themeCode != Constants.THEME_DEFAULT) {
            db.delete("notifications", "POSTS_COLUMN_KEY_TWO = ? ", new String[]{nKey});
        } else {
            nKey = nKey.replace(nTag, "null");
            db.delete("notifications", "POSTS_COLUMN_KEY_TWO = ? ", new String[]{nKey});
        }
    }
}
