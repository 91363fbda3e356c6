package com.ralreno.oncon.data;

import java.io.Serializable;

import unnamed.PinyinUtil;

/**
 * A friend of the contacts tab ("top contact"): the server's id, the mobile, the remark shown as the name, and the
 * remark's pinyin that sorts it into an A-Z section.
 */
public class LinkManFriend implements Serializable {

    public String id;

    public String mobile;

    public String remark;

    public String pinyin;

    /** the pinyin of the remark, or of the mobile when there is no remark */
    public void genPinyin() {
        pinyin = PinyinUtil.getPinyin(remark == null || remark.length() == 0 ? mobile : remark);
    }

    /** the upper-case first letter of the pinyin, "#" when it does not start with a letter */
    public String getSection() {
        if (pinyin != null && pinyin.length() > 0) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
