/*
 * Serializable comment holder; every field is a string, including the grade, the anonymity flag
 * and the date.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 一条应用评论：内容、评分（1-5）、是否匿名、评论人手机号与时间（yyyy-MM-dd HH:mm:ss）
 */
public class CommentData implements Serializable {

    public String content;
    public String grade;
    public String isanonymous;
    public String mobile;
    public String create_date;
}
