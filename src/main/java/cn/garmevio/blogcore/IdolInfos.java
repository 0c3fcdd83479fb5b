/*
 * Plain page holder; m_infos is null until the client that fills it assigns a list.
 */
package cn.garmevio.blogcore;

import java.util.ArrayList;

/**
 * One page of a user's friend (idol) list, as GetIdolList returns it.
 */
public class IdolInfos
{
	public int m_currentIndex;
	public int m_total;
	public ArrayList<BaseBlog.UserInfo> m_infos;
}
