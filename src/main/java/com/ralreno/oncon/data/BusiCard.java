package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A business card of the card holder: the server's primarykey, the owner's uuid, the person's name, mobile,
 * enterprise, mail, position and department, the card style ("1" to "4"), and the name's pinyin for sorting.
 */
public class BusiCard implements Serializable {

    public String primarykey;

    public String onconUUID;

    public String name;

    public String mobile;

    public String enterName;

    public String email;

    public String positionName;

    public String deptName;

    public String style;

    public String pinyin;
}
