package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One section of the "me" tab's app list: its apps in order.
 */
public class MoreFragmentAppGroupData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PersonAppData> groupDatas;
}
