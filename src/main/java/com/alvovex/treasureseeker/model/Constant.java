/*
 * Declares only public string constants with fixed literal values, on top of whatever the
 * superclass holds; changing a value changes the exact string every user of that constant
 * receives, for example action_contact_changed.
 */
package com.alvovex.treasureseeker.model;

import com.easemob.easeui.a_2;

public class Constant extends a_2{


    public static final String CHAT_ROBOT = "item_robots";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String KEY = "YOUR_KEY";

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
}
