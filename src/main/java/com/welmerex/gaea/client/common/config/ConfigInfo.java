package com.welmerex.gaea.client.common.config;

import com.welmerex.gaea.client.util.AppUtil;

/** The client's set-up: the folder that holds each app's files, one sub-folder per app id. */
public class ConfigInfo {
    public final String appsPath;

    public ConfigInfo(String appsPath) {
        this.appsPath = appsPath;
    }

    /** Apps under the client's own files, in "apps". */
    public static ConfigInfo getDefault() {
        return new ConfigInfo(AppUtil.getDirPath("apps"));
    }
}
