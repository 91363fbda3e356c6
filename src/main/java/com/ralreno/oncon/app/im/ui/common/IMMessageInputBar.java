package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/**
 * A chat's input bar: the message input, the "+" button of the chat's panel, and under them the face panel, whose
 * faces go into the input.
 */
public class IMMessageInputBar extends LinearLayout {

    private static final String[] FACES = {"😀", "😂", "😊", "😍", "😉", "😢", "😡", "👍", "👏", "🙏", "🌹", "🎉"};

    public EditText input;

    public Button moreButton;

    public FacePanel facePanel;

    public IMMessageInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_im_message_inputbar, this);
        input = (EditText) findViewById(R.id.im_input);
        moreButton = (Button) findViewById(R.id.im_more);
        facePanel = new FacePanel(context);
        facePanel.setVisibility(View.GONE);
        addView(facePanel);
    }

    /** the faces to pick, six a row */
    public class FacePanel extends GridView {

        FacePanel(Context context) {
            super(context);
            setNumColumns(6);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    input.getText().insert(input.getSelectionStart(), FACES[position]);
                }
            });
        }

        /** lays the faces out again */
        public void refresh() {
            setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, FACES));
        }
    }
}
