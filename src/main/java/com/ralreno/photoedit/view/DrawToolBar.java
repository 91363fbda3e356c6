/*
 * Builds the photo editor's drawing tool strip: a brush-size SeekBar, a fixed first color swatch
 * and a row of color buttons filled from an int array. Every constructor runs initViews, which
 * inflates the layout and binds colorList, so setColorlist can be called on any constructed
 * instance. Slider changes update brushSize and go to brushListener. Color taps update
 * selectedColorIndex and go to colorListener. Either listener may be null, and then events only
 * update the fields.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralreno.oncon.R;

public class DrawToolBar extends LinearLayout {

    public RelativeLayout brushSizeLayout; // 画笔大小布局
    public SeekBar brushSizeBar; // 画笔大小的seek bar
    public ImageView color0View;
    public OnBrushSizeListener brushListener;
    public OnColorSelectListener colorListener;
    /**
     * Index into the array given to setColorlist of the last tapped button. It stays 0 until a
     * tap, which matches the first button starting out selected.
     */
    public int selectedColorIndex;
    LinearLayout colorList;
    /**
     * Updated on every progress change, whether from the user or from code, because fromUser is
     * not checked.
     */
    public int brushSize;

    public DrawToolBar(Context context) {
        super(context);
        initViews();
    }

    public DrawToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DrawToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @RequiresApi
    public DrawToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root makes the layout's children children of this
        // LinearLayout, so the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_photoedit_drawtool_bar, this);
        brushSizeLayout = (RelativeLayout) findViewById(R.id.brushSize_layout);
        brushSizeBar = (SeekBar) findViewById(R.id.brushSize);
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress;
                if (brushListener != null) {
                    brushListener.onBrushSizeChanged(brushSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        colorList = (LinearLayout) findViewById(R.id.clorlist);
        color0View = (ImageView) findViewById(R.id.color0_iv);
        // The fixed swatch has its own callback and changes neither selectedColorIndex nor the
        // selected state of the color row.
        color0View.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (colorListener != null) {
                    colorListener.onColor0Clicked();
                }
            }
        });
    }

    /**
     * Appends one ColorSelectBtn per entry of clrs, each sized by two dimension resources and
     * tagged with its array index. A second call appends more buttons instead of replacing the old
     * ones, and their tags start again at 0. An empty array adds nothing.
     */
    public void setColorlist(int[] clrs) {
        int btnwidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp41);
        int btnheight = getContext().getResources().getDimensionPixelSize(R.dimen.dp42);
        int idx = 0;

        for (int i : clrs) {
            final ColorSelectBtn btn = new ColorSelectBtn(getContext());

            btn.setColor(i);
            // The tag carries the index to the click handler, so the listener needs no captured
            // loop variable.
            btn.setTag(R.id.idx, idx);
            // Only the first button starts selected.
            if (idx == 0) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(btnwidth, btnheight);
            colorList.addView(btn, lp);

            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectedColorIndex = (Integer) v.getTag(R.id.idx);

                    // child views are offset by one relative to the color index
                    int count = colorList.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = colorList.getChildAt(i);
                        // Selects the child one position past the index and clears all others. For
                        // example, tapping the button with index 2 marks child 3 and clears child
                        // 0.
                        if (i - 1 == selectedColorIndex) {
                            view.setSelected(true);
                        } else {
                            view.setSelected(false);
                        }
                    }

                    if (colorListener != null) {
                        // Called after the selection states are updated, with the index into clrs.
                        colorListener.onColorSelected(selectedColorIndex);
                    }
                }
            });

            idx++;
        }
    }

    public interface OnBrushSizeListener {
        void onBrushSizeChanged(int size);
    }

    public interface OnColorSelectListener {
        void onColor0Clicked();
        void onColorSelected(int idx);
    }
}
