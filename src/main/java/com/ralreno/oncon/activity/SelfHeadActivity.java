/*
 * Displays the account's avatar and lets the user replace it with a new photo or with one image
 * picked from the gallery. The right title button opens a bottom popup with two items. The camera
 * item starts the camera for CAMERA_CODE; its result path is read from the static
 * CameraCaptureResult.paths and sent to a square crop screen. The crop screen and the gallery
 * picker both return under request code 200100, and that result goes to HeadImageHelper to update
 * headIcon.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;
import java.util.Iterator;

import unnamed.CameraCallRequest;
import unnamed.CameraCaptureResult;
import unnamed.DeviceInfo;
import unnamed.HeadImageHelper;
import unnamed.ImageCropper;
import unnamed.ImageLoader;
import unnamed.WaitDialog;

public class SelfHeadActivity extends BaseActivity implements View.OnClickListener {
	
	TitleView titleView;
	PhotoView headIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_self_head);
		
		titleView = (TitleView) findViewById(R.id.title);
		headIcon = (PhotoView) findViewById(R.id.head_icon);
		
		loadHeadIcon();
		
		// 菜单
		menuPopup = new WaitDialog(this);
		// The popup is built once per activity and reused; onClick only shows it, and each item
		// dismisses it after starting its screen.
		menuPopup.addItem(R.string.avatar_take_picture, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拍照
				CameraCallRequest cameraReq = new CameraCallRequest();
				// Source "2" here and "1" in the gallery request tell the two entry points apart;
				// selectCount "1" asks for a single image.
				cameraReq.source = "2";
				cameraReq.type = 257;
				cameraReq.allowVideo = false;
				cameraReq.selectCount = "1";
				Intent intent = new Intent(SelfHeadActivity.this, CameraIMActivity.class);
				intent.putExtra("callCameraReq", cameraReq);
				// The camera screen does not return the photo path in the result intent.
				// onActivityResult reads it from the static CameraCaptureResult.paths.
				startActivityForResult(intent, CAMERA_CODE);
				menuPopup.dismiss();
			}
		}, false);
		menuPopup.addItem(R.string.avatar_select_picture, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//选择已有图片
				Intent i = new Intent(SelfHeadActivity.this, FriendCicleSelectImageActivity.class);
				CameraCallRequest cameraReq = new CameraCallRequest();
				cameraReq.source = "1";
				cameraReq.type = 257;
				cameraReq.allowVideo = false;
				cameraReq.selectCount = "1";
				i.putExtra("callCameraReq", cameraReq);
				i.putExtra("showCamera", false);
				i.putExtra("channel", CHANNEL);
				// This is the same request code that startCrop uses, so a gallery pick and a
				// finished crop both reach the HeadImageHelper branch in onActivityResult.
				startActivityForResult(i, 200100);
				menuPopup.dismiss();
			}
		}, false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			// This guard stops a second tap on the title button from showing the already-open
			// popup again.
			if (!menuPopup.isShowing()) {
				menuPopup.showAtLocation(findViewById(R.id.topLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	}
	
	private WaitDialog menuPopup;
	
	private void loadHeadIcon() {
		// The avatar is looked up by the bound phone number, the same key SelfInfoActivity uses
		// for its own avatar view.
		ImageLoader.showHead(headIcon, AccountData.getInstance().getBindphonenumber());
	}
	
	/**拍照的请求码*/
	private static final int CAMERA_CODE = 1001;
	private Bitmap headBitmap;
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        	if (CAMERA_CODE == requestCode) {
				// 拍照
				String filePath = null;
				// Only the first path is used, even if the camera stored several.
				if (CameraCaptureResult.paths != null && CameraCaptureResult.paths.size() > 0) {
					Iterator<String> iterator = CameraCaptureResult.paths.iterator();
					if (iterator.hasNext()) {
						filePath = iterator.next();
					}
				}
				// The path is cleared right after it is read, so a later capture cannot pick up an
				// older photo's path.
				CameraCaptureResult.paths = null;
				// An empty or missing path ends the flow quietly, without cropping or any message.
				if (!TextUtils.isEmpty(filePath)) {
					// 裁剪
					File file = new File(filePath);
					// The file is converted to a Uri before cropping, and the 1, 1 arguments ask
					// for a square crop.
					startCrop(DeviceInfo.getUriForFile(this, file), 1, 1);
				}
			} else if (200100 == requestCode) {
        		HeadImageHelper.getInstance(this).handleResult(requestCode, headBitmap, data, headIcon);
			}
        }
	}
	
	private static final String CHANNEL = "mng_self_head";//头像
	
	private void startCrop(@NonNull Uri source, int aspectX, int aspectY) {
		// The crop is always written to the same file name in the temp directory, so each new crop
		// overwrites the one before it.
		File destination = new File(IMDataDB.FILE_TEMP_DIC, "SampleCropImage.png");
		// convert intent
		Intent intent = applyCropOptions(
				ImageCropper
					.of(source, DeviceInfo.getUriForFile(this, destination))
					.withAspectRatio(aspectX, aspectY)
			)
			.getIntent(this);
		// The channel extra matches the one on the gallery intent, so both ways back into 200100
		// carry the same tag.
		intent.putExtra("channel", CHANNEL);
		// start crop activity
		startActivityForResult(intent, 200100);
	}
	
	private ImageCropper applyCropOptions(@NonNull ImageCropper crop) {
		ImageCropper.Options options = new ImageCropper.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.PNG);
		// The quality value 90 is applied together with the PNG format set on the line above.
		options.setCompressionQuality(90);//压缩质量
		options.setControlsHidden(false);
		// Turning off free-style cropping keeps the aspect ratio fixed at the aspectX:aspectY
		// given to withAspectRatio.
		options.setFreeStyleCrop(false);
		// The output is capped at 600 by 600 pixels; with the 1:1 ratio this gives a square image
		// no larger than 600 px on a side.
		crop.withMaxResultSize(600, 600);
		return crop.withOptions(options);
	}
}
