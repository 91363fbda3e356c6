/*
 * Full-screen dialog that searches contacts. Typing only toggles the clear button and the empty
 * view; a search runs when the keyboard's search action fires, querying
 * ContactManager3.findFriends with the trimmed text and copying the matches into the list
 * LinkManAdapter displays. onAttach keeps the host activity and context until onDetach clears
 * them, and onStart makes the window fill the screen with a white background and a set animation
 * style.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LinkManFriend;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactManager3;
import unnamed.LinkManAdapter;

public class LinkmanSearchDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

    private EditText searchBox;
    private TextView cancelButton;
    private ImageView clearButton;
    private RecyclerView resultList;

    /**
     * Created once and changed only in place, since the adapter keeps this reference.
     */
    private List<LinkManFriend> results = new ArrayList<>();
    protected Activity activity;
    protected Context context;
    private View emptyView;

    LinkManAdapter resultAdapter;
    ContactManager3 linkmanStore;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linkmanStore = new ContactManager3(getContext());
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        this.activity = (Activity) context;
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        View view = inflater.inflate(R.layout.dialog_link_man_search, container, false);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // getWindow can return null, so the title feature is requested only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must follow initViews, which binds searchBox and cancelButton used here.
        bindListeners();
    }

    private void initViews(View view) {
        searchBox = (EditText) view.findViewById(R.id.lm_search_box);
        searchBox.addTextChangedListener(this);
        cancelButton = (TextView) view.findViewById(R.id.lm_cancel);
        clearButton = (ImageView) view.findViewById(R.id.lm_clear_all);

        // A view keeps a single click listener, so bindListeners later replaces this one on
        // cancelButton with one that calls dismiss.
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        resultList = (RecyclerView) view.findViewById(R.id.linkman_Search_Result);
        emptyView = view.findViewById(R.id.lm_empty_view);

        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        resultList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        resultAdapter = new LinkManAdapter(getContext(), results);
        resultList.setAdapter(resultAdapter);
    }

    private void bindListeners() {
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the search action is consumed (returns true); other actions return false so
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchBox.getText().toString().trim();
                    // Text that is empty after trimming shows a toast and leaves the previous
                    // results on screen.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(getContext(), "请输入关键词", Toast.LENGTH_SHORT).show();
                    } else {
                        // 关闭软键盘
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                        //搜索
                        List<LinkManFriend> queryResults = linkmanStore.findFriends(content);
                        // Clearing and refilling the same list keeps the adapter's reference
                        // valid; a query with no matches leaves it empty and shows the empty view.
                        results.clear();
                        results.addAll(queryResults);
                        resultAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart, when the dialog and its window exist, and reapplied each time the
        // dialog starts.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        attributes.windowAnimations = R.style.AlertDialogBottomEntOutStyle;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from the fragment manager is swallowed, so the dialog is simply
        // not shown and the caller sees no error.
        try {
            super.show(manager, tag);
        }catch (IllegalStateException e) {

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // No search happens here. Empty text hides the clear button and empty view; otherwise the
        // empty view reflects the last search, so before any search it shows as soon as typing
        // starts.
        if (TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            if (results == null || results.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the dialog holds no reference to its host once detached.
        this.context = null;
        this.activity = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel branch does nothing because cancel clicks go to the dismiss listener from
        // bindListeners.
        if (id == R.id.lm_cancel) {
        } else if (id == R.id.lm_clear_all) {
            // Setting empty text fires afterTextChanged, which hides the clear button and empty
            // view; the result list itself is not cleared.
            searchBox.setText("");
        }
    }
}
