package cn.garmevio.graphics;

/** A Shape with the item it was made from (m_ex), which the callbacks rebuild its bitmap from. */
public class ShapeEx extends Shape
{
	public Object m_ex;

	@Override
	public void Set(Shape src)
	{
		super.Set(src);
		if(src instanceof ShapeEx)
		{
			m_ex = ((ShapeEx)src).m_ex;
		}
	}
}
