/*
 * One streamed app in JSON; taskId stays -1 when left out.
 */
package com.motorola.mobiledesktop.apis.data;

public class AppStreamApp {
    public String pkg;
    public int userId;
    public int taskId = -1;
}
