package app.tags;

/** A page or view that marks itself with tags while it is shown. */
public interface TagOwner
{
	/** @return the tags, or null for none */
	String[] getPageTags();
}
