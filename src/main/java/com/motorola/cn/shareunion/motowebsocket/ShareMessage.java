/*
 * Holds one websocket message, an action or an ack with an id, a name and an optional JSON
 * payload, and renders it in the form that MESSAGE_PATTERN parses.
 */
package com.motorola.cn.shareunion.motowebsocket;

import java.io.Serializable;

import org.json.JSONObject;

class ShareMessage implements Serializable {
    private boolean isAction;
    private int id;
    private String name;
    private JSONObject payload;

    ShareMessage(boolean isAction, int id, String name, JSONObject payload) {
        this.isAction = isAction;
        this.id = id;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // For example, action 3 "status" with payload {"type":2} gives action:3:status?{"type":2};
        // with no payload, the "?" is left out.
        StringBuilder sb = new StringBuilder();
        sb.append(isAction ? "action:" : "ack:")
                .append(id)
                .append(":")
                .append(name);
        if (payload != null) {
            sb.append("?").append(payload);
        }
        return sb.toString();
    }
}
