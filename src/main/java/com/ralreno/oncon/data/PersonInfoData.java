package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * The person a head picture belongs to, handed to the big-head screen.
 */
public class PersonInfoData implements Serializable {

    public String mobile;
}
