/*
 * Public-field search result for a friend.
 */
package com.alvovex.treasureseeker.model.item;

public class SearchFriendItem {
	/**
	 * Both coordinate arrays start as two zeros rather than null, so an unfilled location reads as
	 * 0,0.
	 */
	public double[] location = new double[2];
    public int city_id;
    public int geotable_id;
    public int uid;
    public String province;
    public String headIcon;
    public String city;
    public String title;
    public String create_time;
    public String district;
    public String mobile;
    public String modify_time;
    public int userId;
    public int id;
    public double[] gcj_location = new double[2];
}
