/*
 * Holds four strings, an error number and message, a radius and an interval, readable only through
 * getters.
 */
package com.app.utility;

public class radius_interval {
	
	private String errNum;

	public String getErrNum() {
		return errNum;
	}

	private String Radius;

	public String getRadius() {
		return Radius;
	}

	private String errMsg;

	public String getErrMsg() {
		return errMsg;
	}
	
	private String PubnubInterval;

	public String getPubnubInterval() {
		return PubnubInterval;
	}
	
	
}
