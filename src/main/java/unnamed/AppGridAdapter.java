/*
 * Builds the flat list of cells behind the app center's sticky-header grid and draws each cell.
 * refreshData must run before the grid is shown and again after the caller's lists change. It
 * places apps and groups without a known category first, then each category header followed by its
 * items. Every header and every section is padded with null cells to full rows, so each row holds
 * only one kind of cell. getItemViewType and getView take a cell's kind from its row's first cell,
 * and the listeners open apps or group lists, or delete an app through AppStatusRequest.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.MyAppSticklyGridHeadersView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用中心表格的适配器：应用（PersonAppData）与应用分组（PersonAppGroupData，以文件夹显示）按类别排在各自的标题下，
 * 没有类别的排在最前；每个应用带提醒角标。点击打开应用（分组先列出其中的应用），长按删除应用（服务器上移除后再在本地卸载）
 */
public class AppGridAdapter<T> extends BaseAdapter {

    public interface OnDeleteListener {
        void onDeleteResult(boolean success);
    }

    /**
     * HEADER covers every cell of a header row, padding included; EMPTY marks only the padding
     * after apps.
     */
    private static final int HEADER = 0, EMPTY = 1, APP = 2, GROUP = 3;

    private final Context context;
    /**
     * apps, categories, notis and packages are the caller's lists, read again on each refreshData,
     * so changes show only after that call.
     */
    private final List<Object> apps;
    private final ArrayList<PersonAppCategoryData> categories;
    private final HashMap<String, PersonAppNotiData> notis;
    private final List<PackageInfo> packages;
    private final AppCenterManager appManager;
    /** 表格的格子：标题（PersonAppCategoryData）、空格（null）、应用或分组 */
    private final List<Object> cells = new ArrayList<Object>();
    /**
     * Counts only the rows that hold apps or groups, summed per section in addCells.
     */
    private int rowCount;

    public OnDeleteListener onDeleteListener;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object cell = cells.get(position);
            if (cell instanceof PersonAppData) {
                open((PersonAppData) cell);
            } else if (cell instanceof PersonAppGroupData) {
                // A group opens a dialog naming its sub-apps; the picked index maps straight back
                // into subApps.
                final List<PersonAppData> subApps = ((PersonAppGroupData) cell).subApps;
                String[] names = new String[subApps.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = subApps.get(i).app_name;
                }
                new AlertDialog.Builder(context).setTitle(((PersonAppGroupData) cell).app_class2_name)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                open(subApps.get(which));
                            }
                        }).show();
            }
        }
    };

    public final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only plain apps can be deleted; returning false for headers, padding and groups
            // leaves the long press unconsumed.
            if (!(cells.get(position) instanceof PersonAppData)) {
                return false;
            }
            final PersonAppData app = (PersonAppData) cells.get(position);
            new AlertDialog.Builder(context).setTitle(app.app_name).setMessage(R.string.delete_app_confirm)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete(app);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    };

    public AppGridAdapter(Context context, List<Object> apps, ArrayList<PersonAppCategoryData> categories,
                          HashMap<String, PersonAppNotiData> notis, List<PackageInfo> packages) {
        this.context = context;
        this.apps = apps;
        this.categories = categories;
        this.notis = notis;
        this.packages = packages;
        appManager = new AppCenterManager(context);
    }

    /** 按当前的应用、类别与已安装的程序重排格子 */
    public void refreshData() {
        // The cells are rebuilt from scratch. For example, with 4 columns, 5 uncategorized apps
        // fill cells 0–4 and padding fills 5–7; the first header sits at 8 with padding at 9–11,
        // and its apps start at 12.
        cells.clear();
        rowCount = 0;
        // null selects items whose category is missing or not among categories, so they come
        // before any header.
        addCells(null);
        for (PersonAppCategoryData category : categories) {
            cells.add(category);
            // Pads the header's row so its items start on a fresh row.
            fillRow();
            addCells(category.categoryId);
        }
        // Installed state is recomputed only for native apps; it is true when any installed
        // package name equals the app's package name.
        for (Object o : apps) {
            if (o instanceof PersonAppData && "native".equals(((PersonAppData) o).app_type)) {
                PersonAppData app = (PersonAppData) o;
                app.localInstalled = false;
                for (PackageInfo p : packages) {
                    app.localInstalled |= p.packageName.equals(app.app_packagename);
                }
            }
        }
    }

    /** 类别为 categoryId 的应用与分组（null 时为不属于任何已知类别的），补满最后一行 */
    private void addCells(String categoryId) {
        int start = cells.size();
        for (Object o : apps) {
            String c = categoryOf(o);
            if (categoryId == null ? !isKnown(c) : categoryId.equals(c)) {
                cells.add(o);
            }
        }
        // Ceiling division of this section's item count by the column count; for example, 5 items
        // in 4 columns give (5+3)/4 = 2 rows, and an empty section gives 0.
        rowCount += (cells.size() - start + MyAppSticklyGridHeadersView.COLUMNS - 1)
                / MyAppSticklyGridHeadersView.COLUMNS;
        // Pads the last row so the next header starts a new row; it adds nothing when the section
        // ended on a row boundary.
        fillRow();
    }

    private void fillRow() {
        while (cells.size() % MyAppSticklyGridHeadersView.COLUMNS != 0) {
            cells.add(null);
        }
    }

    private boolean isKnown(String categoryId) {
        for (PersonAppCategoryData c : categories) {
            // An app whose categoryId is null matches no category and lands in the uncategorized
            // section.
            if (c.categoryId.equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    private static String categoryOf(Object o) {
        // A group is placed by the category of its first sub-app.
        PersonAppData app = o instanceof PersonAppGroupData ? ((PersonAppGroupData) o).subApps.get(0)
                : (PersonAppData) o;
        return app.categoryId;
    }

    /** 应用所占的行数（不含标题行） */
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object cell = cells.get(position);
        // 标题行的空格与标题同高，应用中心按标题高度计算表格高度
        boolean headerRow = cells.get(position - position % MyAppSticklyGridHeadersView.COLUMNS)
                instanceof PersonAppCategoryData;
        // The row's first cell decides the type. For example, with 4 columns, position 10 looks at
        // cell 8; if that cell is a header, cell 10 is drawn as a header even though it is null.
        return headerRow ? HEADER : cell == null ? EMPTY : cell instanceof PersonAppData ? APP : GROUP;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only apps and groups react to clicks; headers and padding are disabled.
        return getItemViewType(position) >= APP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object cell = cells.get(position);
        int type = getItemViewType(position);
        if (type == HEADER) {
            TextView header = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.app_grid_header, parent, false));
            // Header padding cells are null and get empty text, so the header row keeps its
            // height.
            header.setText(cell == null ? "" : ((PersonAppCategoryData) cell).categoryName);
            return header;
        }
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.app_icon);
        TextView name = (TextView) view.findViewById(R.id.app_name);
        TextView badge = (TextView) view.findViewById(R.id.app_badge);
        // Padding cells are inflated but invisible, so they take up space without showing
        // anything.
        view.setVisibility(type == EMPTY ? View.INVISIBLE : View.VISIBLE);
        // Cancels any Glide load still bound to a recycled view, so an old icon cannot arrive
        // later over this cell.
        Glide.with(context).clear(icon);
        int num = 0;
        if (type == APP) {
            PersonAppData app = (PersonAppData) cell;
            name.setText(app.app_name);
            num = notiNum(app);
            // A logo held locally wins; otherwise the icon loads from the URL with the default
            // icon as a placeholder.
            Bitmap logo = appManager.loadAppLogo(app);
            if (logo != null) {
                icon.setImageBitmap(logo);
            } else {
                Glide.with(context).load(app.app_logo_url)
                        .apply(new RequestOptions().placeholder(R.drawable.app_default)).into(icon);
            }
        } else if (type == GROUP) {
            PersonAppGroupData group = (PersonAppGroupData) cell;
            name.setText(group.app_class2_name);
            icon.setImageResource(R.drawable.app_group_bg);
            // A group's badge sums the counts of its sub-apps.
            for (PersonAppData app : group.subApps) {
                num += notiNum(app);
            }
        }
        // The badge hides at 0, and counts above 99 show as "99+".
        badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        badge.setText(num > 99 ? "99+" : String.valueOf(num));
        return view;
    }

    private int notiNum(PersonAppData app) {
        // Apps without an entry in notis count as 0.
        PersonAppNotiData noti = notis.get(app.app_id);
        return noti == null ? 0 : noti.num;
    }

    /** 以当前用户在当前企业中的身份打开应用 */
    private void open(PersonAppData app) {
        AppSettings settings = MyApplication.getInstance().preferences;
        MemberData p = new MemberData();
        p.mobile = AccountData.getInstance().getBindphonenumber();
        p.enter_code = settings.getCompanyId();
        p.empid = settings.getAccountId();
        // name and enterid come from the locally stored member matching the company and phone; if
        // none is found, they stay unset.
        MemberData member = new MemberHelper(AccountData.getInstance().getUsername()).findMem(p.enter_code, p.mobile);
        if (member != null) {
            p.name = member.name;
            p.enterid = member.enterid;
        }
        appManager.openApp(app, p);
    }

    private void delete(final PersonAppData app) {
        final Handler main = new Handler(Looper.getMainLooper());
        AppSettings settings = MyApplication.getInstance().preferences;
        // finish may run off the main thread. The uninstall happens there on success, and the
        // result for the listener is posted to the main looper.
        AppStatusRequest request = new AppStatusRequest(context, new AppStatusRequest.Callback() {
            @Override
            public void finish(final ApiResult result) {
                final boolean success = "0".equals(result.getStatus());
                if (success) {
                    appManager.uninstallApp(app);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDeleteListener != null) {
                            onDeleteListener.onDeleteResult(success);
                        }
                    }
                });
            }
        });
        // The wait dialog is shown only when the context is an Activity.
        request.setProgressShown(context instanceof Activity);
        // Operation "2" asks the server to remove the app for the current company and account.
        request.changeStatus(settings.getCompanyId(), settings.getAccountId(),
                AccountData.getInstance().getBindphonenumber(), app.app_id, app.app_type, "2");
    }
}
