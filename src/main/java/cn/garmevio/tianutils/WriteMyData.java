package cn.garmevio.tianutils;

/** The file layout ReadMyData reads: MAGIC, an int item count, then each item after its int length. */
public class WriteMyData
{
	/** marks a file of this layout */
	public static final byte[] MAGIC = {'M', 'Y', 'D', 'T'};
}
