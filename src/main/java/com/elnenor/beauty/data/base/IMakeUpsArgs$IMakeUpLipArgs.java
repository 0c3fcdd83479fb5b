package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpLip;

/**
 * Lip makeup arguments; adds nothing to IMakeUpLip.
 */
public interface IMakeUpsArgs$IMakeUpLipArgs extends IMakeUpLip {
}
