/*
 * Marker interface that combines Serializable and Cloneable and declares no methods.
 */
package com.elnenor.resource2.data;

import java.io.Serializable;

public interface IData extends Serializable, Cloneable {
}
