package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;

/**
 * Blusher makeup arguments; adds nothing to IMakeUpBlusher.
 */
public interface IMakeUpsArgs$IMakeUpBlusherArgs extends IMakeUpBlusher {
}
