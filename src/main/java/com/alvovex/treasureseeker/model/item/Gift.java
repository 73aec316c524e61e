package com.alvovex.treasureseeker.model.item;

/**
 * 
 * 文件名: Gift.java
 * 描述: 礼物列表条目
 *
 */
public class Gift {
	public int giftId;
	public String name;
	/**名称中需要翻译为中文的部分*/
	public String provide;
	public String pic;
	/**
	 * price is text, so it must be parsed before comparing or summing.
	 */
	public String price;
}
