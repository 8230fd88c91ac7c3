/*
 * Holds one game-center link: its GameCenterType, a url and whether it is flagged new. Optional st
 * data is added as an lpsust query parameter only when getUrl is read, e.g. url "u?a=1" with st
 * "x" gives "u?a=1&lpsust=x". HttpJsonParser.parserGameCenterInfo creates and fills these objects.
 */
package com.lenovo.lsf.lenovoid.net;

public class FloatViewInfo {
	public static enum GameCenterType{
		FORUM,
		STRATEGY,
		GIFTPACKAGE;
	};

	private static final String ST_KEY = "lpsust";
	private String mUrl = null;
	private boolean mbUpdate = false;
	private GameCenterType mType;
	private String mStData = null;

	public void setUpate(boolean update)
	{
		this.mbUpdate = update;
	}
	
	public boolean isUpdate()
	{
		return mbUpdate;
	}
	
	public void setDataType(GameCenterType type)
	{
		this.mType = type;
	}
	
	public GameCenterType getDataType()
	{
		return mType;
	}
	
	public void setStData(String stdata)
	{
		this.mStData = stdata;
	}
	
	public void setUrl(String url)
	{
		this.mUrl = url;
	}
	
	public String getUrl()
	{
		if((mUrl != null) && (mStData != null))
		{
			// The parameter is appended to a copy; mUrl itself stays as set.
			return mUrl + "&" + ST_KEY + "=" + mStData;
		}
		return mUrl;
	}
}
