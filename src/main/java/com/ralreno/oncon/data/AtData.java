package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A member mentioned with "@": the member's mobile and the text put into the message ("@name ").
 */
public class AtData implements Serializable {

    public String membermobile;

    public String memberName;
}
