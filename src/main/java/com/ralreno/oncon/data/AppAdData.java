package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * An advertisement of the app centre.
 */
public class AppAdData implements Serializable {

    private static final long serialVersionUID = 1L;
}
