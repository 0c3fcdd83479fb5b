/*
 * Marker interface that extends IPOCO and declares no members of its own.
 */
package com.elnenor.net;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface InfoService extends IPOCO {

}
