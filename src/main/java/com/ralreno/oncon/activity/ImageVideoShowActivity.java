/*
 * Pages sideways through pictures and videos given in the "list" extra, starting at the "index"
 * extra. The pager asks for each page's view as it needs it. Entries typed "video" get a
 * VideoView; any other entry gets an ImageView filled by Glide. Only the primary page's video
 * plays, and the video that loses that place is paused.
 */
package com.ralreno.oncon.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * The picture and video viewer: the extra "list" holds {address, type ("video" or a picture)} pairs, paged
 * sideways from the extra "index"; a video plays when it is shown.
 */
public class ImageVideoShowActivity extends BaseActivity {

    private ArrayList<String[]> list;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = (ArrayList<String[]>) getIntent().getSerializableExtra("list");
        // A missing extra leaves an empty list, so the pager shows no pages.
        if (list == null) {
            list = new ArrayList<String[]>();
        }
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each entry needs at least two strings: the address at index 0 and the type at
                // index 1.
                String[] item = list.get(position);
                View view;
                // The type is compared ignoring case, so "VIDEO" is a video too. Any other value
                // is shown as a picture.
                if ("video".equalsIgnoreCase(item[1])) {
                    VideoView video = new VideoView(ImageVideoShowActivity.this);
                    video.setVideoURI(Uri.parse(item[0]));
                    view = video;
                } else {
                    ImageView image = new ImageView(ImageVideoShowActivity.this);
                    Glide.with(ImageVideoShowActivity.this).load(item[0]).into(image);
                    view = image;
                }
                view.setTag(R.id.tag_url, item[0]);
                container.addView(view);
                return view;
            }

            private Object primary;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The pager can report the same primary object again. This check limits pause and
                // start to real page changes.
                if (object == primary) {
                    return;
                }
                // The old page is paused before the new one starts, so swiping leaves a single
                // video playing.
                if (primary instanceof VideoView) {
                    ((VideoView) primary).pause();
                }
                primary = object;
                if (object instanceof VideoView) {
                    ((VideoView) object).start();
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index past the end to the last page; with 3 entries, index 7 opens
        // the third.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        setContentView(pager);
    }
}
