package com.ralreno.oncon.api.core.im.data;

/**
 * The IM layer's constants.
 */
public class Constants {

    public static final String LOG_TAG = "oncon_im";
}
