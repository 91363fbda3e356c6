/*
 * Paging search query that AppSearchPresenter fills with string values and hands to SearchApi.
 */
package unnamed;

public class SearchRequest
{
    public String type;
    public String pageSize;
    public String page;
    public String keyword;
    public String lastId;//上一页最后一条记录主键
}
