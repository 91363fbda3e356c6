package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A search box: the keyboard's search action asks the listener to search; every change of the text is told to the
 * text listener, and emptying the box (by hand or with its clear button) asks the search listener to clear.
 */
public class SearchBar extends LinearLayout {

    public interface SearchListener {
        void search();

        void clear();
    }

    public interface TextChangeListener {
        void textChanged();
    }

    public EditText searchEdit;

    public SearchListener searchListener;

    public TextChangeListener textChangeListener;

    private final ImageView clearButton;

    private TextWatcher watcher;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_search_bar, this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        initListeners();
    }

    /** attaches the box's own listeners (the clear button, the search action, the text watcher), once each */
    public void initListeners() {
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    searchListener.search();
                    return true;
                }
                return false;
            }
        });
        if (watcher != null) {
            searchEdit.removeTextChangedListener(watcher);
        }
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                if (textChangeListener != null) {
                    textChangeListener.textChanged();
                }
                if (s.length() == 0 && searchListener != null) {
                    searchListener.clear();
                }
            }
        };
        searchEdit.addTextChangedListener(watcher);
    }
}
