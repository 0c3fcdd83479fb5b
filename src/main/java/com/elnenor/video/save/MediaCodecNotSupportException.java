/*
 * Unchecked exception carrying a detail message, so throwers need not declare it.
 */
package com.elnenor.video.save;

public class MediaCodecNotSupportException extends RuntimeException {
	private static final long serialVersionUID = 5357825213285985201L;

	public MediaCodecNotSupportException(String detailMessage) {
        super(detailMessage);
    }
}
