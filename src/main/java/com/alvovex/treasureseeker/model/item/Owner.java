/*
 * Public-field owner record holding only user id, avatar and nickname.
 */
package com.alvovex.treasureseeker.model.item;

public class Owner {
	public int userId;
	public String headIcon;
	public String nickname;
}
