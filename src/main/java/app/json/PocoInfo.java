/*
 * A marker interface that adds nothing to IPOCO.
 */
package app.json;

import cn.garmevio.pocointerfacelibs.IPOCO;

public interface PocoInfo extends IPOCO {

}
