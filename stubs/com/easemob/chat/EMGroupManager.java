package com.easemob.chat;

/**
 * Stand-in for EaseMob chat SDK 2.x's EMGroupManager (not served by any registry). The app has
 * no chat groups: the in-process chat service keeps none, so there are none to load.
 */
public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
