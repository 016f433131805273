/*
 * Holds a package name, user id and task id, and converts them to and from a JSON object with the
 * keys pkg, userId and taskId. An item written by toJSONObject can be read back by fromJSONObject.
 */
package com.syteza.continuity.board;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStreamItem {
    private static final String KEY_PKG = "pkg";
    private static final String KEY_TASK_ID = "taskId";
    private static final String KEY_USER_ID = "userId";
    private static final String TAG = "AppStreamItem";
    private String pkg;
    private int taskId;
    private int userId;

    public AppStreamItem(String pkg, int userId, int taskId) {
        this.pkg = pkg;
        this.userId = userId;
        this.taskId = taskId;
    }

    /**
     * If a put throws, the error is logged and the partly filled object is still returned instead
     * of propagating the exception.
     */
    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PKG, this.pkg);
            object.put(KEY_USER_ID, this.userId);
            object.put(KEY_TASK_ID, this.taskId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return object;
    }

    /**
     * Returns null both for a null argument and when any of the three keys is missing or holds a
     * value of the wrong type, so callers check for null rather than catch an exception.
     */
    public static AppStreamItem fromJSONObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            return new AppStreamItem(object.getString(KEY_PKG), object.getInt(KEY_USER_ID), object.getInt(KEY_TASK_ID));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    public String getPkg() {
        return this.pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String toString() {
        return "AppStreamItem{pkg='" + this.pkg + "', userId=" + this.userId + ", taskId=" + this.taskId + '}';
    }
}
