package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A search field: each change of its text asks the listener to search, or to clear when the text is emptied.
 */
public class SearchBar extends LinearLayout {

    /** hears the search field */
    public interface SearchListener {
        void search();

        void clear();
    }

    public final EditText searchInput;

    public SearchListener searchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchInput = new EditText(context);
        searchInput.setSingleLine();
        addView(searchInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    searchListener.clear();
                } else {
                    searchListener.search();
                }
            }
        });
    }
}
