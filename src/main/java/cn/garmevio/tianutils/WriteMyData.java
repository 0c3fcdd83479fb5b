package cn.garmevio.tianutils;

/** The file layout ReadMyData reads: FLAG, an int item count, then each item after its int length. */
public class WriteMyData
{
	/** marks a file of this layout */
	public static final byte[] FLAG = {'M', 'Y', 'D', 'T'};
}
