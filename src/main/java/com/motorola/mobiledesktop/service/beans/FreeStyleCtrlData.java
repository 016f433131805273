package com.motorola.mobiledesktop.service.beans;

import java.util.List;

/**
 * Stored control list: listType names the colour of the list (black or white), ctrList its
 * packages.
 */
public class FreeStyleCtrlData {
    public String listType;
    public List<String> ctrList;
}
