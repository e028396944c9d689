package com.welmerex.gaea.client.engine;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.config.ConfigInfo;
import com.welmerex.gaea.client.core.page.PageFrame;

import java.io.File;

/** The apps the client runs; currentApp is the app of the page on screen. */
public class EngineManager {
    private static final EngineManager instance = new EngineManager();
    public ConfigInfo config;
    public App currentApp;

    /** An app: its id and its root folder. */
    public class App {
        public final String appId;

        App(String appId) {
            this.appId = appId;
        }

        /** The app's root folder, made when missing. */
        public String getAppRootPath() {
            File root = new File((config != null ? config : ConfigInfo.getDefault()).appsPath, appId);
            root.mkdirs();
            return root.getAbsolutePath();
        }
    }

    /** The manager, set up with config when one is given; without, apps are where the client's default puts them. */
    public static EngineManager getInstance(ConfigInfo config) {
        if (config != null) {
            instance.config = config;
        }
        PageFrame frame = AppContext.getEventManager() == null ? null : AppContext.getEventManager().getCurrentFrame();
        instance.currentApp = instance.getApp(frame == null ? "default" : frame.getPage().appId);
        return instance;
    }

    public App getApp(String appId) {
        return currentApp != null && currentApp.appId.equals(appId) ? currentApp : new App(appId);
    }
}
