/*
 * Lets the user crop one image: it decodes the file named by OBackgroundBitmapPath into a
 * CropImageView with a free aspect ratio. Confirming writes the cropped bitmap to the
 * BackgroundBitmapPath path and returns that path with RESULT_OK; cancelling returns
 * RESULT_CANCELED with an empty intent.
 */
package com.ralreno.photoedit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.photoedit.crop.CropImageView;

import unnamed.BitmapFileSaver;

public class PhotoEdit_ImageCropActivity extends BaseActivity implements
		View.OnClickListener {

	private CropImageView cropView;
	private View leftButton;
	private View rightButton;
	private String originalPath;
	private String resultPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoedit_cropimage_activity);
		Intent intent = getIntent();
		originalPath = intent.getStringExtra("OBackgroundBitmapPath");
		resultPath = intent.getStringExtra("BackgroundBitmapPath");
		// Decoded at full size, with no sampling.
		Bitmap bitmap = BitmapFactory.decodeFile(originalPath);
		cropView = (CropImageView) findViewById(R.id.cropmageView);
		leftButton = findViewById(R.id.common_title_TV_left);
		leftButton.setOnClickListener(this);
		rightButton = findViewById(R.id.common_title_TV_right);
		rightButton.setOnClickListener(this);
		Bitmap cropButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.crop_button);
		cropView.setCropOverlayCornerBitmap(cropButtonBitmap);
		cropView.setImageBitmap(bitmap);
		cropView.setGuidelines(1);
		cropView.setFixedAspectRatio(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		} else if (id == R.id.common_title_TV_right) {
			Bitmap bitmap;
			try {
				// A throw here, an out-of-memory error included, shows a toast and keeps the
				// screen open so the user can try again.
				bitmap = cropView.getCroppedImage();
			} catch (Throwable e) {
				e.printStackTrace();
				toastToMessage(R.string.photo_crop_error);
				return;
			}
			// Written at quality 100 to the exact path the caller supplied.
			BitmapFileSaver.save(bitmap, resultPath,
					100, PhotoEdit_ImageCropActivity.this);
			Intent intent = new Intent();
			intent.putExtra("BackgroundBitmapPath", resultPath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
