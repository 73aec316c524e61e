/*
 * Static helpers that draw game data on an AMap map and measure distances between points. Location
 * strings are two comma-separated numbers, and tracks are such locations joined by semicolons.
 * locationToLatLng turns these strings into points, and getTrackDistance adds up getDistance over
 * consecutive points. showTrack ties the drawing helpers together: it overlays a bitmap on the
 * activity bounds, centres the camera, draws the track as a polyline with start and end markers
 * through addPoint, and then animates the camera to fit everything. splitToTile cuts a rectangle
 * into a grid of 0.001-degree cells.
 */
package com.alvovex.treasureseeker.games_v2.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.games_v2.GameConstants;
import com.alvovex.treasureseeker.games_v2.models.ActivityData;
import com.alvovex.treasureseeker.games_v2.models.GamePoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MapUtil
{

  private static double earthRadius = 6378.137;

  private static MapUtil instance = null;

  /**
   * Private, so the class is reached only through its static methods.
   */
  private MapUtil()
  {

  }

  public static void addGuideMap(AMap mAMap, Bitmap bitmap, LatLng point1, LatLng point2)
  {
    // The two points go to LatLngBounds in the order given, and the bitmap is stretched to fill
    // that rectangle.
    mAMap.addGroundOverlay(new GroundOverlayOptions().positionFromBounds(
        new LatLngBounds(point1, point2)).image(
        BitmapDescriptorFactory.fromBitmap(bitmap)));
  }

  public static void addLineInGuideMap(AMap aMap, List<LatLng> list)
  {
    // A null list or a list with fewer than two points draws nothing, because a polyline needs at
    // least two vertices.
    if (list == null)
    {
      return;
    }
    else if (list.size() <= 1)
    {
      return;
    }
    // Draws a 10-wide, fully opaque line through the points in list order.
    aMap.addPolyline(new PolylineOptions().addAll(list).width(10).color(
        Color.argb(255, 247, 0, 136)));
  }

  /**
   * Adds one marker per point whose type matches one of the five handled types; points of any
   * other type get no marker.
   */
  public static void addPoint(AMap aMap, Collection<GamePoint> pointList)
  {
    if (pointList == null || pointList.size() == 0)
    {
      return;
    }
    for (GamePoint p : pointList)
    {
      // dxLocation is read as "longitude,latitude": element 1 becomes the latitude and element 0
      // the longitude, so "116.4,39.9" gives LatLng(39.9, 116.4). Text with fewer than two parts,
      // or a part that is not a number, throws.
      String[] temp = p.getDxLocation().split(",");
      LatLng pl = new LatLng(Double.valueOf(temp[1]), Double.valueOf(temp[0]));
      if (p.getPointType() == GameConstants.POINT_TYPE_START)// 开始点
      {
        aMap.addMarker(new MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_game_start))
            .anchor(0.5f, 0.5f).position(pl));
      }
      if (p.getPointType() == GameConstants.POINT_TYPE_END)// 结束点
      {
        aMap.addMarker(new MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_game_end))
            .anchor(0.5f, 0.5f).position(pl));
      }
      if (p.getPointType() == GameConstants.POINT_TYPE_PROCESSING)
      {
        aMap.addMarker(new MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_game_ing))
            .anchor(0.5f, 0.5f).position(pl));
      }
      if (p.getPointType() == GameConstants.POINT_TYPE_TRACE_START)// 单次活动起点
      {
        pl = new LatLng(pl.latitude + 0.00005, pl.longitude);
        aMap.addMarker(new MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_start_point))
            .anchor(0.5f, 0.5f).position(pl));
      }
      if (p.getPointType() == GameConstants.POINT_TYPE_TRACE_END)// 单次活动终点
      {
        pl = new LatLng(pl.latitude + 0.00005, pl.longitude);
        aMap.addMarker(new MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(R.drawable.icon_end_point))
            .anchor(0.5f, 0.5f).position(pl));
      }
    }
  }

  /**
   * 计算两个经纬度点间的距离
   */
  public static float getDistance(LatLng point1, LatLng point2)
  {
    float distance = 0;
    // A missing point prints a stack trace and yields 0 instead of throwing.
    if (point1 == null || point2 == null)
    {
      try
      {
        throw new AMapException("非法坐标值");
      }
      catch (AMapException e)
      {
        e.printStackTrace();
      }
      return distance;
    }

    double currentLng = point1.longitude;
    double currentLat = point1.latitude;
    double oldLng = point2.longitude;
    double oldLat = point2.latitude;
    double x;
    double y;
    double z;
    try
    {
      // Each degree value is multiplied by pi/180 to get radians. Each point is then turned into a
      // unit vector (x, y, z), and dis is the straight-line chord between the two vectors.
      double radLngCurrent = currentLng * 0.01745329251994329;
      double radLatCurrent = currentLat * 0.01745329251994329;
      double radLngOld = oldLng * 0.01745329251994329;
      double radLatOld = oldLat * 0.01745329251994329;
      x = Math.cos(radLngCurrent) * Math.cos(radLatCurrent);
      y = Math.cos(radLatCurrent) * Math.sin(radLngCurrent);
      z = Math.sin(radLatCurrent);
      double x1 = Math.cos(radLatOld) * Math.cos(radLngOld);
      double y1 = Math.cos(radLatOld) * Math.sin(radLngOld);
      double z1 = Math.sin(radLatOld);
      // For identical points the chord is 0, so asin(0) gives a distance of 0.
      double dis = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1)
          + (z - z1) * (z - z1));
      // chord length to arc length on a sphere, result in meters
      distance = (float) (Math.asin(dis / 2) * 1.27420015798544E07);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      distance = 0;
    }
    return distance;
  }

  public static void getImageRateAndBound(int imageWidth, int imageHeight,
      int activeWidth, int activeHeight, float maxZoom, LatLng leftAndTop,
      LatLng rightAndBottom, LatLng activityCenter)
  {

  }

  /**
   * Sums the distance of each consecutive pair of track points and truncates the total to an int.
   * For "a;b;c" the result is d(a,b)+d(b,c). A track of one or two points returns 0. A piece that
   * parses to null adds 0 for its segments.
   */
  public static int getTrackDistance(String track)
  {
    String[] trackPoints = track.split(";");
    if (trackPoints.length <= 2)
    {
      return 0;
    }
    Float distance = 0.0f;
    for (int i = 0; i < trackPoints.length - 1; i++)
    {
      distance += getDistance(locationToLatLng(trackPoints[i]),
          locationToLatLng(trackPoints[i + 1]));
    }
    return distance.intValue();
  }

  /**
   * Returns null for empty text or for anything other than exactly two comma-separated parts.
   */
  public static LatLng locationToLatLng(String str)
  {
    LatLng ret = null;
    if (TextUtils.isEmpty(str))
    {
      return ret;
    }
    String[] temp = str.split(",");
    if (temp.length == 2 && temp[0] != null && temp[1] != null)
    {
      Double one = Double.valueOf(temp[0]);
      Double two = Double.valueOf(temp[1]);
      // The smaller number becomes the latitude and the larger the longitude, whichever order they
      // come in. Both "116.40,39.90" and "39.90,116.40" give LatLng(39.90, 116.40).
      ret = new LatLng(Math.min(one, two), Math.max(one, two));
    }
    return ret;
  }

  public static void moveMapCenter(AMap map, LatLng target)
  {
    // Copies the current camera and replaces only its target, so zoom, tilt and bearing stay as
    // they were. The move is immediate, with no animation.
    CameraPosition cameraPosition = CameraPosition.builder(map.getCameraPosition()).target(target).build();
    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  public static void setMapAnimate(AMap mAMap, List<LatLng> l)
  {
    // Builds the smallest bounds that hold every point, then animates the camera to fit them with
    // a padding of 10.
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (LatLng point : l)
    {
      builder.include(point);
    }
    mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
        10));
  }

  public static void showTrack(AMap aMap, ActivityData data,
      Bitmap satelliteMapBm)
  {
    // The map bound holds two semicolon-separated corner locations. Together with the centre they
    // fill lpoints at indices 0, 1 and 2.
    String[] bounds = data.getMap().getBound().split(";");
    List<LatLng> lpoints = new ArrayList<LatLng>(3);
    lpoints.add(locationToLatLng(bounds[0]));
    lpoints.add(locationToLatLng(bounds[1]));
    lpoints.add(locationToLatLng(data.getMap().getCenter()));
    if (satelliteMapBm != null)
    {
      addGuideMap(aMap, satelliteMapBm, lpoints.get(0), lpoints.get(1));
    }
    // The camera is centred at once; the final setMapAnimate call later refits it to the track and
    // the bounds.
    moveMapCenter(aMap, lpoints.get(2));
    List<LatLng> trackLatLngs = new LinkedList<LatLng>();
    if (!TextUtils.isEmpty(data.getTrack()))
    {
      String[] trackPoints = data.getTrack().split(";");
      for (String temp : trackPoints)
      {
        trackLatLngs.add(locationToLatLng(temp));
      }
      addLineInGuideMap(aMap, trackLatLngs);

      List<GamePoint> points = new ArrayList<GamePoint>(2);
      GamePoint p1 = new GamePoint();
      GamePoint p2 = new GamePoint();
      // The raw first and last track strings go to GamePoint and are parsed again by addPoint as
      // "longitude,latitude".
      p1.setDxLocation((trackPoints[0]));
      p2.setDxLocation((trackPoints[trackPoints.length - 1]));
      p1.setPointType(GameConstants.POINT_TYPE_TRACE_START);
      p2.setPointType(GameConstants.POINT_TYPE_TRACE_END);
      points.add(p1);
      points.add(p2);
      addPoint(aMap, points);
    }
    // With no track, the camera fit uses only the two corners and the centre.
    List<LatLng> boundAndTrack = new LinkedList<LatLng>();
    boundAndTrack.addAll(trackLatLngs);
    boundAndTrack.addAll(lpoints);
    setMapAnimate(aMap, boundAndTrack);
  }

  public static Set<LocalTileOverlay> splitToTile(byte[] img,
      LatLng leftAndTop, LatLng rightAndBottom, int level)
  {
    Set<LocalTileOverlay> tiles = new HashSet<LocalTileOverlay>();

    getDistance(leftAndTop, new LatLng(leftAndTop.latitude,
        rightAndBottom.longitude));
    getDistance(leftAndTop, new LatLng(rightAndBottom.latitude,
        leftAndTop.longitude));
    
    // Cells step 0.001 degrees in both latitude and longitude.
    double tileWGapDgree = 0.001;
    double tileHGapDgree = 0.001;
    double lat = leftAndTop.latitude;
    double lng = leftAndTop.longitude;
    // Tiles are produced only when leftAndTop has the smaller latitude and longitude; otherwise
    // the loops never run and the set stays empty. A span of 0.0025 degrees of longitude gives
    // columns starting at +0, +0.001 and +0.002, and the last one is clipped to 0.0005 wide.
    while(lat <= rightAndBottom.latitude) {
      while(lng <= rightAndBottom.longitude) {
        LatLng lowerCorner = new LatLng(lat,lng);
        // The far corner is clamped to rightAndBottom, so edge cells shrink instead of spilling
        // past the rectangle.
        LatLng upperCorner = new LatLng( Math.min(lat + tileHGapDgree, rightAndBottom.latitude),
               Math.min(lng + tileWGapDgree, rightAndBottom.longitude));
        LocalTileOverlay tile = new LocalTileOverlay(lowerCorner, upperCorner);
        tiles.add(tile);
        lng = lng + tileWGapDgree;
      }
      // Longitude is reset at the end of each row so the next row starts at the left edge again.
      lng = leftAndTop.longitude;
      lat = lat + tileHGapDgree;
    }
    return tiles;
  }
}
