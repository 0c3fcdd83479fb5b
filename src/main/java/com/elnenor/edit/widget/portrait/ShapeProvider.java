package com.elnenor.edit.widget.portrait;

/**
 * Provider of the edit preview's shapes; it has no members of its own.
 */
public interface ShapeProvider
{
}
