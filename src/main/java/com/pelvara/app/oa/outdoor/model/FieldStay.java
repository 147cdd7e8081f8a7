/*
 * Serializable bean for one stay on a trace. It holds start, end and stay times, a number, the
 * stay place, a point type, a map vendor code and a raw coordinate string. parseAMapLatLng
 * rewrites that coordinate into a quoted latitude/longitude array when the vendor code is 1.
 */
package com.pelvara.app.oa.outdoor.model;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;

import java.io.Serializable;

public class FieldStay implements Serializable {

	private String startTime;
	private String num;
	private String stayTime;
	private String stayPlace;
	private String endTime;

	public int tracePointType;

	/**
	 * Defaults to 1, which is the only value that makes parseAMapLatLng convert the coordinate.
	 */
	public int mapServiceVendor = 1;

	private String endTimeTemp;
	public String coordinate;

	/**
	 * When the vendor code is 1, parses coordinate with LocationUtil and stores the result back
	 * into the field as latitude then longitude, each quoted. For example, LatLng(31.2, 121.5)
	 * becomes ["31.2","121.5"]. For any other vendor code it returns coordinate unchanged. Because
	 * the result overwrites the field, each call changes the object.
	 */
	public String parseAMapLatLng() {
		if (mapServiceVendor == 1) {
			LatLng latLng = LocationUtil.parseCoordinate(coordinate);
			return coordinate = "[\"" + latLng.latitude + "\",\"" + latLng.longitude + "\"]";
		}
		return coordinate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStayTime() {
		return stayTime;
	}

	public void setStayTime(String stayTime) {
		this.stayTime = stayTime;
	}

	public String getStayPlace() {
		return stayPlace;
	}

	public void setStayPlace(String stayPlace) {
		this.stayPlace = stayPlace;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndTimeTemp() {
		return endTimeTemp;
	}

	public void setEndTimeTemp(String endTimeTemp) {
		this.endTimeTemp = endTimeTemp;
	}

	/**
	 * Prints only the time, number, place and type fields; coordinate and mapServiceVendor are
	 * left out.
	 */
	@Override
	public String toString() {
		return "FieldStay{" +
				"startTime='" + startTime + '\'' +
				", tracePointType='" + tracePointType + '\'' +
				", num='" + num + '\'' +
				", stayTime='" + stayTime + '\'' +
				", stayPlace='" + stayPlace + '\'' +
				", endTime='" + endTime + '\'' +
				", endTimeTemp='" + endTimeTemp + '\'' +
				'}';
	}
}
