/*
 * Plain holder for one offline-cache row, filled by CacheDataHelper's queries.
 */
package com.ralreno.oncon.data;

/**
 * 离线缓存的一条：页面给的编号、内容、附件，和它的状态
 */
public class CacheInfoData {
    public String itemid;
    public String content;
    public String attachment;
    public String status;
}
