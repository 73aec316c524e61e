package com.alvovex.treasureseeker.model.item;

import java.util.ArrayList;

/**
 * 周边推荐的地图详情
 * @ClassName: MapDetailInfo.java 
 */
public class MapDetailInfo {
	/**地图的名称*/
	public String name;
	/**区域的名称*/
	public String locationName;
	/**地图的图片*/
	public String pic;
	/**地图id*/
	public int mapId;
	/** 地图的中心点, 例如："129.331133,25.643398" */
	public String center;
	/** 区域地图四角位置,从左到右,从上到下:latitude,longitude;latitude,longitude;...latitude,longitude;   
	    例如:129.331133,25.643398;130.331133,24.643398;129.131133,25.043398;
	    		129.531133,24.643398*/
	public String bound;
	/** 区域的中文推荐名*/
	public String recommands;
	/** 对应地图的所有寻宝点 */
	public ArrayList<Point> points;
}
