/*
 * Shows one product card with a picture, a name and a price. The constructors inflate the card
 * layout and work out two cache directories: one under the app's files directory and one on
 * external storage under the package name. bind sizes the card to the given width and makes the
 * picture a square of that width. It adds a left margin to every card but the first, then passes
 * the image URL and a cache file path to ImageLoader. The cache path uses external storage only if
 * it is mounted at the moment bind runs.
 */
package com.ralreno.oncon.app.mall.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.io.File;

import unnamed.Goods;
import unnamed.ImageLoader;

public class ProductView extends LinearLayout{

    LinearLayout rootView;
    ImageView picView;
    TextView nameView;
    TextView priceView;

    String productId;

    /**
     * Both paths end with a separator, so a bare file name can be added straight onto them;
     * initViews fills them before any bind can run.
     */
    String localCacheDir = "";
    String sdCacheDir = "";

    public ProductView(Context context) {
        super(context);
        initViews ();
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews ();
    }

    @TargetApi(11)
    public ProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews ();
    }

    /**
     * Both cache paths are built even when external storage is absent, because buildImagePath
     * makes the choice on each image load.
     */
    private void initViews (){
        localCacheDir = getContext().getFilesDir().getAbsolutePath() +
                File.separator + "oncon" + File.separator + "mall" + File.separator;

        sdCacheDir =  Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + getContext().getPackageName() + File.separator + "oncon" + File.separator + "mall" + File.separator;

        LayoutInflater.from(getContext()).inflate(R.layout.app_mall_widget_product, this);
        rootView = (LinearLayout)findViewById(R.id.goods_root);
        picView = (ImageView)findViewById(R.id.goods_pic);
        nameView = (TextView)findViewById(R.id.goods_name);
        priceView = (TextView)findViewById(R.id.goods_price);
    }

    /**
     * width is in pixels and sizes both the card and the picture, so the picture is square: width
     * 300 gives a 300x300 image, and the card height wraps its content.
     */
    public void bind(Goods item, int width, boolean first) {

        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        // Only later cards get the margin, so a row of cards starts flush and the gaps fall
        // between neighbours.
        if(!first) {
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.mall_product_margin_left);
        }
        rootView.setLayoutParams(params);

        productId = item.id;
        LayoutParams imgParam = new LayoutParams(width, width);
        picView.setLayoutParams(imgParam);
        loadImage(item.imageUrl, picView);

        nameView.setText(item.name);
        priceView.setText(item.price);
    }

    private void loadImage(String imageUrl, ImageView imageView) {
        // The file name is the text after the last slash, so ".../img/a.jpg" gives "a.jpg". With
        // no slash, lastIndexOf is -1 and the whole URL becomes the name. A trailing slash gives
        // an empty name. imageUrl must not be null.
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
        String imagePath = buildImagePath(fileName);
        // An empty file name hides the picture and skips loading, so no cache file is named after
        // the bare directory.
        if (!TextUtils.isEmpty(fileName)) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.display(imageUrl, imagePath, R.drawable.h_ic_product_default, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
    private String buildImagePath(String fileName) {
        // The storage state is read on every call, so the cache location can change between binds.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //没有SD卡
            return  localCacheDir + fileName;
        } else {
            return  sdCacheDir + fileName;
        }
    }
}
