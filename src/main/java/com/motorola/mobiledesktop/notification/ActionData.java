/*
 * Converts a status-bar notification's actions into flat ActionData records, each with a title, a
 * position-based id, a reply flag and any preset reply choices. getActions walks the action array
 * in order and passes each action and its index to init, so ids run 0, 1, 2 and match the array
 * positions.
 */
package com.motorola.mobiledesktop.notification;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;

public class ActionData {
    public String action_name;
    public int action_id;
    public boolean remote_input;
    public ArrayList<CharSequence> choices;

    public static ArrayList<ActionData> getActions(Context context, StatusBarNotification sbn) {
        Notification n = sbn.getNotification();

        // Returns null rather than an empty list when there are no actions, so callers must
        // null-check the result.
        if (n.actions == null || n.actions.length == 0) {
            return null;
        }
        ArrayList<ActionData> datas = new ArrayList<ActionData>();
        int action_id = 0;
        for (Notification.Action action : n.actions) {
            datas.add(init(action, action_id++));
        }
        return datas;
    }

    public static ActionData init(Notification.Action action, int actionId) {
        ActionData data = new ActionData();
        // A null action title leaves action_name null instead of an empty string.
        if (action.title != null) {
            data.action_name = action.title.toString();
        }
        data.action_id = actionId;
        if (action.getRemoteInputs() != null && action.getRemoteInputs().length > 0) {
            data.remote_input = true;
            // Only the first RemoteInput is read, and its choices become the preset replies, so an
            // input with three choices gives a three-element list.
            RemoteInput ri = action.getRemoteInputs()[0];
            if (ri.getChoices() != null && ri.getChoices().length > 0) {
                data.choices = new ArrayList<CharSequence>(Arrays.asList(ri.getChoices()));
            }
        }
        return data;
    }

    @Override
    public String toString() {
        return "{action_name:" + this.action_name + ",action_id:" + this.action_id + ",remote_input:" + this.remote_input + ",choices:" + ((this.choices == null || this.choices.size() <= 0) ? "null" : this.choices.toString()) + "}";
    }
}
