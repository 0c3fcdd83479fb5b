/*
 * Adds pocoId, pwd and a lat/lon pair to the shared payload; the constructor sets only pocoId and
 * pwd.
 */
package cn.garmevio.shareTools;

public class PocoShareData extends ShareBaseData
{
	public String pocoId;
	public String pwd;
	public String lat;
	public String lon;
	public PocoShareData(String pocoId, String pwd)
	{
		this.pocoId = pocoId;
		this.pwd = pwd;
	}
}
