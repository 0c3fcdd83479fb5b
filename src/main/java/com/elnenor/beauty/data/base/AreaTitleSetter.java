/*
 * Empty interface used as the return type of AreaMap.setName.
 */
package com.elnenor.beauty.data.base;

interface AreaTitleSetter
{
}
