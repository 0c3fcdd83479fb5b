/*
 * A process-wide static field with no setter, null until assigned.
 */
package cn.garmevio.dlg;

/**
 * Holds the package name of the main program, set once per process by FrameworkApp and
 * BaseFrameworkActivity.
 */
public class DlgFactory
{
	public static String MAIN_PACKAGE_NAME;
}
