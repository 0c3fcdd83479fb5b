package cn.garmevio.pocointerfacelibs;

/**
 * The app's identity sent with each server request: version, app name and mkey.
 */
public interface IPOCO
{
	String GetAppVer();

	String GetAppName();

	String GetMKey();
}
