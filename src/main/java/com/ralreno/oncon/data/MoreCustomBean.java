package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "me" tab's app list as the server last sent it, kept in the app's files (SkinLoader) until the next one.
 */
public class MoreCustomBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<MoreFragmentAppGroupData> moreFragmentAppGroupDatas;
}
