package com.ralreno.oncon.api;

import java.util.ArrayList;

/**
 * One IM group: id, name, owners and members, its settings (save to contacts, push, tone, top: "1" on) and the
 * business data the server attaches to it.
 */
public class SIXmppGroupInfo {

    /** a member's role in a group */
    public enum RoleType {
        OWNER, MEMBER
    }

    /** the room types (roomtype) a group of a business can have */
    public static String roomType_1 = "1";
    public static String roomType_2 = "2";
    public static String roomType_3 = "3";

    public String groupid;

    public String name;

    public ArrayList<String> owners;

    public ArrayList<String> members;

    public String save;

    public String push;

    public String tone;

    public String top;

    public String thdappid;

    public String thdroomid;

    public String dep_id;

    public String wspace_url;

    public String mspace_url;

    public String wspaceUrl;

    public String mspaceUrl;

    public String roomtype;

    public String biztype;

    public String bizcode;

    /** the owners, then the members */
    public ArrayList<String> getAllMembers() {
        ArrayList<String> all = new ArrayList<String>();
        if (owners != null) {
            all.addAll(owners);
        }
        if (members != null) {
            all.addAll(members);
        }
        return all;
    }
}
