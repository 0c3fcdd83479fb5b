package cn.garmevio.recycleview;

/** The group item of an expandable row, told when its row opens and closes. */
public interface IGroup
{
	void onOpen();

	void onClose();
}
