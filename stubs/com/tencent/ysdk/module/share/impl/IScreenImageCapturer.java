/* Stand-in for YSDK's screen-capture hook (see YSDKApi). */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
	Bitmap caputureImage();
}
