package com.motorola.mobiledesktop.service.beans;

import com.motorola.mobiledesktop.connectivity.bean.BaseServiceData;

import java.util.List;

/**
 * App streaming list message (cmd 4): packages the PC does not show.
 */
public class BlackListData extends BaseServiceData {
    public List<String> blacklist;

    public BlackListData(String ver, int cmd) {
        super(ver, cmd);
    }
}
