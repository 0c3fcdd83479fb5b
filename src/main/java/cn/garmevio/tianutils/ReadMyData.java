/*
 * Reads a record file in order. Init checks the header and returns the item count, and ReadOneItem
 * moves to the next item and loads its byte length. The Read methods then take values from that
 * item and track how many of its bytes have been used. ClearAll closes the file and resets this
 * cursor state.
 */
package cn.garmevio.tianutils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File layout: MAGIC, an int item count, then items each prefixed by an int byte length.
 */
public class ReadMyData
{
	public void ClearAll()
	{
		try
		{
			if(this.m_file != null)
			{
				this.m_file.close();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			this.m_file = null;
			this.m_pos = -1;
			this.m_num = -1;
			this.m_numIndex = 0;
			this.m_itemLen = -1;
			this.m_itemIndex = 0;
		}
	}

	public int GetItemNum()
	{
		return this.m_num;
	}

	public int Init(String path)
	{
		int ret = -1;
		try
		{
			this.m_file = new RandomAccessFile(path, "r");
			// The file must be strictly longer than the magic plus the 4-byte count, so a header
			// alone is rejected; Init then returns -1 and closes the file.
			if(this.m_file.length() > WriteMyData.MAGIC.length + 4)
			{
				boolean magicMatches = true;
				for(int i = 0; i < WriteMyData.MAGIC.length; i ++)
				{
					byte b = this.m_file.readByte();
					if(b != WriteMyData.MAGIC[i])
					{
						magicMatches = false;
						break;
					}
				}
				if(magicMatches)
				{
					this.m_num = this.m_file.readInt();
					m_pos = WriteMyData.MAGIC.length + 4;
					ret = this.m_num;
				}
			}
			if(ret < 0)
			{
				this.m_file.close();
				this.m_file = null;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			try
			{
				if(this.m_file != null)
				{
					this.m_file.close();
				}
			}
			catch(Throwable t1)
			{
			}
			this.m_file = null;
		}
		return ret;
	}

	public byte ReadByte() throws IOException
	{
		byte ret = 0;
		// A read that would pass the current item's length returns 0 and leaves the file position
		// unchanged; ReadInt and ReadFloat follow the same rule.
		if(this.m_file != null && this.m_itemIndex + 1 <= this.m_itemLen)
		{
			ret = this.m_file.readByte();
			m_itemIndex++;
		}
		return ret;
	}

	public byte[] ReadData(int len) throws IOException
	{
		byte[] ret = null;
		if(this.m_file != null)
		{
			// A negative len means the rest of the current item; a len that runs past the item
			// returns null.
			if(len < 0)
			{
				len = this.m_itemLen - this.m_itemIndex;
			}
			else
			{
				if(this.m_itemIndex + len > this.m_itemLen)
				{
					len = -1;
				}
			}
			if(len >= 0)
			{
				ret = new byte[len];
				this.m_file.read(ret);
				m_itemIndex += len;
			}
		}
		return ret;
	}

	public float ReadFloat() throws IOException
	{
		float ret = 0f;
		if(this.m_file != null && this.m_itemIndex + 4 <= this.m_itemLen)
		{
			ret = this.m_file.readFloat();
			m_itemIndex += 4;
		}
		return ret;
	}

	public int ReadInt() throws IOException
	{
		int ret = 0;
		if(this.m_file != null && this.m_itemIndex + 4 <= this.m_itemLen)
		{
			ret = this.m_file.readInt();
			m_itemIndex += 4;
		}
		return ret;
	}

	public boolean ReadOneItem() throws IOException
	{
		boolean ret = false;
		if(this.m_file != null && this.m_num > this.m_numIndex)
		{
			int pos = this.m_pos;
			// Skips any unread part of the previous item by seeking from its data start past its
			// length: data at 16 with length 8 seeks to 24. On the first item m_itemLen is still
			// -1, so the seek lands on the first prefix.
			if(this.m_itemLen > 0)
			{
				pos += this.m_itemLen;
			}
			this.m_file.seek(pos);

			this.m_pos = pos;
			this.m_itemLen = 0;
			this.m_itemIndex = 0;
			this.m_itemLen = this.m_file.readInt();
			// m_pos now points at this item's data, which is the base for the next seek.
			m_pos += 4;
			this.m_numIndex ++;
			ret = true;
		}
		return ret;
	}

	protected RandomAccessFile m_file;
	protected int m_pos = -1;
	protected int m_num = -1;
	protected int m_numIndex = 0;
	protected int m_itemLen = -1;
	protected int m_itemIndex = 0;
}
