package cn.garmevio.dlg;

/**
 * Holds the package name of the main program (MPN), set once per process by FrameworkApp and
 * BaseFrameworkActivity.
 */
public class DlgFactory
{
	public static String MPN;
}
