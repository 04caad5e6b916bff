/*
 * Holds the offer id that DYRateDlg appends to the app detail page address.
 */
package com.belbevo.open.qq;

/**腾讯SDK配置*/
public class DYSdkConfig {
    public static final String OFFER_ID = "YOUR_OFFER_ID";
}
