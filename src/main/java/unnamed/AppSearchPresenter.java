/*
 * Runs app-wide searches off the UI thread and files the hits into public lists that a view reads
 * after SearchCallback fires. startSearch() stores the type and keyword, then starts a SearchTask.
 * The task's background step gathers local hits through collectResults() and, unless the type is
 * -1, asks SearchApi for a page. deliverResult() then fills topResults or allResults and hands the
 * server data to dispatchResults(). The searching flag allows one search at a time, and init()
 * must run before any search that reads local sources, because it builds the member and chat
 * searchers.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.weex.WeexSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 逻辑控制器
 *
 */
public class AppSearchPresenter extends BaseController
{
    private SearchTask searchTask;
    public SearchCallback callback;

    /**
     * Up to five local hits for type 0, rebuilt on each delivery; holds whatever objects the local
     * searchers return, so it is untyped.
     */
    public ArrayList topResults = new ArrayList();

    public ArrayList<SearchItem> type1Results = new ArrayList<SearchItem>();
    public ArrayList<SearchItem> type2Results = new ArrayList<SearchItem>();
    public ArrayList<SearchItem> type4Results = new ArrayList<SearchItem>();
    public ArrayList allResults = new ArrayList();

    /**
     * Paged lists for the "more" views; they grow on "load_type_more" loads, and their size sets
     * the next page number and lastId.
     */
    public ArrayList<SearchItem> moreType1Results = new ArrayList<>();
    public ArrayList<SearchItem> moreType2Results = new ArrayList<>();
    public ArrayList<SearchItem> moreType4Results = new ArrayList<>();

    /**
     * 0 gives local top hits and the server's groups, -1 gives all local hits, and any other value
     * queries SearchApi.
     * Types 2 and 3 share one list, as do types 4 and 5.
     */
    public int searchType = 0;
    public String keyword = "";

    private MemberHelper memberHelper;
    private ChatSearcher chatSearcher;

    /**
     * True from startSearch() until deliverResult() or cancelSearch(); while it is set, new
     * searches are refused with a toast.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);

    public AppSearchPresenter(Context context)
    {
        super(context);
    }

    @Override
    public void init() {
        memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        chatSearcher = new ChatSearcher(context);
    }

    @Override
    public void release() {
        // With no callback, deliverResult() still fills the lists but tells no one.
        callback = null;
    }

    public void startSearch(int searchType, String keyword, String loadType)
    {
        // A second call while a task runs is dropped, not queued, so the caller has to retry after
        // onSearchFinished.
        if (searching.get())
        {
            showToast(R.string.app_search_main_searching);
            return;
        }
        searching.set(true);

        this.searchType = searchType;
        this.keyword = keyword;

        // Only reached once the flag is clear, so any old task here has already finished or been
        // cancelled.
        if (searchTask != null)
        {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        // The task's parameter is the load type, not the keyword; the task reads the keyword from
        // this presenter.
        searchTask.execute(loadType);
    }

    public void cancelSearch()
    {
        if (searchTask != null)
        {
            searchTask.cancel(true);
        }
        // AsyncTask does not run onPostExecute() for a cancelled task, so the flag has to be
        // cleared here. A cancelled task files no results.
        searching.set(false);
    }


    public void openItem(SearchItem item)
    {
        if (item == null)
        {
            return;
        }
        // openType "2" opens a Weex page and "1" a web page through UrlBuilder; any other value,
        // including the "" that SearchItem.parseJson sets for a missing key, only shows a toast.
        if ("2".equalsIgnoreCase(item.openType))
        {
            if (TextUtils.isEmpty(item.weexUrl))
            {
                showToast("weexurl is empty");
            }
            else
            {
                WeexSDK.getInstance().openWeexActivity(item.weexUrl);
            }
        }
        else if ("1".equalsIgnoreCase(item.openType))
        {
            if (TextUtils.isEmpty(item.htmlUrl))
            {
                showToast("htmlUrl is empty");
            }
            else
            {
                UrlBuilder.open(context, item.htmlUrl, item.title);
            }
        }
        else
        {
            showToast("openType is empty");
        }
    }



    // local search results
    private ArrayList collectResults()
    {
        ArrayList list = new ArrayList();

        // Source order matters: deliverResult() keeps the first five entries as top hits, so these
        // contacts come ahead of system contacts, members and chats.
        list.addAll(ContactManager2.getInstance().search(keyword));

        //system contacts
        boolean hasContacts = RTUtils.hasPermission(context, "android.permission.READ_CONTACTS");
        // Without the permission, system contacts are skipped; the permission is not requested
        // here.
        if(hasContacts)
        {
            list.addAll(ContactManager.instance(context).search(keyword));
        }

        list.addAll(memberHelper.search(keyword));

        list.addAll(chatSearcher.search(keyword));

        return list;
    }


    private void dispatchResults(ArrayList retList, String loadType)
    {
        // clear
        if ("load_type_more".equals(loadType) == false)
        {
            // A fresh load empties this type's list before the null check, so an empty reply still
            // clears stale hits, while a "load_type_more" load appends.
            if (searchType == 0)
            {
                type1Results.clear();
                type2Results.clear();
                type4Results.clear();
            }
            else if (1 == searchType)
            {
                moreType1Results.clear();
            }
            else if (2 == searchType || 3 == searchType)
            {
                moreType2Results.clear();
            }
            else if (4 == searchType || 5 == searchType)
            {
                moreType4Results.clear();
            }
        }
        // Search types outside 0 to 5 fall through every branch above and below, leaving all lists
        // untouched.
        if (retList == null || retList.size() == 0)
        {
            return;
        }
        if (searchType == 0)
        {
            // Type 0 replies are SearchGroup lists; group types 2 and 3 share one list, 4 and 5
            // share another, and any other group type is dropped.
            for (int i = 0; i < retList.size(); i++)
            {
                SearchGroup group = (SearchGroup) retList.get(i);
                if (String.valueOf(1).equals(group.type))
                {
                    type1Results.addAll(group.items);
                }
                else if (String.valueOf(2).equals(group.type) ||
                        String.valueOf(3).equals(group.type))
                {
                    type2Results.addAll(group.items);
                }
                else if (String.valueOf(4).equals(group.type) ||
                        String.valueOf(5).equals(group.type))
                {
                    type4Results.addAll(group.items);
                }
            }
        }
        else if (1 == searchType)
        {
            // Other types reply with plain SearchItem lists, appended as one page.
            moreType1Results.addAll(retList);
        }
        else if (2 == searchType || 3 == searchType)
        {
            moreType2Results.addAll(retList);
        }
        else if (4 == searchType || 5 == searchType)
        {
            moreType4Results.addAll(retList);
        }
    }


    class SearchTask extends AsyncTask<String, Integer, ApiResult>
    {
        /**
         * Shadows the presenter's keyword: it holds the load type given to execute(), and
         * dispatchResults() receives it as loadType.
         */
        String keyword = "";

        /** the local hits, put into topResults or allResults by deliverResult() */
        private List localResults;

        private SearchTask() {}

        @Override
        protected ApiResult doInBackground(String... params) {
            return searchInBackground(params);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            deliverResult(result);
        }

        protected ApiResult searchInBackground(String... params)
        {
            ApiResult result;
            // With no parameter the load type is "", which counts as a fresh load.
            if (params != null && params.length > 0)
            {
                keyword = params[0];
            }
            else
            {
                keyword = "";
            }

            result = new ApiResult();

            if (searchType == 0)
            {
                // The local hits set no result code; the server's groups below set it.
                localResults = collectResults();
            }
            else if (-1 == searchType)
            {
                localResults = collectResults();
                result.setStatus("0");
            }
            // Every type other than -1, including 0, also queries the server; type 0 sends "0" as
            // the request type.
            if (-1 != searchType)
            {
                SearchRequest request = new SearchRequest();
                request.type = String.valueOf(searchType);
                request.pageSize = String.valueOf(10);
                request.keyword = AppSearchPresenter.this.keyword;

                if ("load_type_more".equals(keyword))
                {
                    if (1 == searchType)
                    {
                        // The next page is size/10+1: with 10 items held it asks for page 2, and
                        // with 15 also page 2, since integer division drops the partial page;
                        // lastId is the contentId of the last item held.
                        request.lastId = moreType1Results.size() == 0 ? "" : moreType1Results.get(moreType1Results.size() - 1).contentId;
                        request.page = moreType1Results.size() == 0 ? "1" : String.valueOf(moreType1Results.size() / 10 + 1);
                    }
                    else if (2 == searchType || 3 == searchType)
                    {
                        request.lastId = moreType2Results.size() == 0 ? "" : moreType2Results.get(moreType2Results.size() - 1).contentId;
                        request.page = moreType2Results.size() == 0 ? "1" : String.valueOf(moreType2Results.size() / 10 + 1);
                    }
                    else if (4 == searchType || 5 == searchType)
                    {
                        request.lastId = moreType4Results.size() == 0 ? "" : moreType4Results.get(moreType4Results.size() - 1).contentId;
                        request.page = moreType4Results.size() == 0 ? "1" : String.valueOf(moreType4Results.size() / 10 + 1);
                    }
                }
                else
                {
                    // A fresh load always starts at page 1 with no anchor record.
                    request.lastId = "";
                    request.page = "1";
                }
                result = new SearchApi(context).search(request);
            }
            return result;
        }

        protected void deliverResult(ApiResult result)
        {
            // Runs on the UI thread; the flag is cleared first, so the callback can start the next
            // search.
            searching.set(false);
            if (searchType == 0)
            {
                topResults.clear();
                // localResults was set in the background step for types 0 and -1, the only types
                // that read it here.
                for (int i=0;i<localResults.size() && i<5;i++)//top 5
                {
                    topResults.add(localResults.get(i));
                }
            }
            else if (-1 == searchType)
            {
                allResults.clear();
                allResults.addAll(localResults);
            }
            // Server data is filed only for code "0"; type -1 never reaches dispatchResults().
            if (-1 != searchType && "0".equals(result.getCode()))
            {
                dispatchResults((ArrayList) result.getData(), this.keyword);
            }
            boolean success = false;
            // Only code "1" counts as failure, showing the server message if one exists; any other
            // code, including none, reports success.
            if ("1".equals(result.getCode()))
            {
                if (!TextUtils.isEmpty(result.getMessage()))
                {
                    showToast(result.getMessage());
                }
            }
            else
            {
                success = true;
            }
            if (callback != null)
            {
                callback.onSearchFinished(success);
            }
        }
    }


    /**
     * Called once for each task that completes; a cancelled task does not call it.
     */
    public interface SearchCallback
    {
        public void onSearchFinished(boolean success);
    }
}
