/*
 * Hosts a photo editor with three tools picked from funcBar: crop, which hands off to
 * PhotoEdit_ImageCropActivity; text, which lays a DoodleLayer of text items over the image; and
 * doodle, which shows a DoodleView for freehand drawing. selectedMode records the open tool, and
 * confirmEdit or cancelEdit closes it. Each edit reads from editedPath when that file exists and
 * from backgroundPath otherwise, so edits stack on one working copy. Decoding and saving run on
 * worker threads that post back to the UI thread to show editedBitmap and hide the progress
 * dialog. With no tool open, confirming returns the result to the caller, or passes it to
 * DataCleaner in SHARE mode.
 */
package com.ralreno.photoedit.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.hzw.doodle.DoodleParams;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.photoedit.view.BGBar;
import com.ralreno.photoedit.view.DrawToolBar;
import com.ralreno.photoedit.view.PhoneEditFuncBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AlbumImageItem;
import unnamed.AlbumSelectionHolder;
import unnamed.BitmapSaver;
import unnamed.BitmapUtil;
import unnamed.CameraOutputPath;
import unnamed.DataCleaner;
import unnamed.Doodle;
import unnamed.DoodleItem;
import unnamed.DoodleLayer;
import unnamed.DoodleView;
import unnamed.DoodleViewListener;
import unnamed.DefaultTouchDetector;
import unnamed.DialogHelper;
import unnamed.ImageLoader;
import unnamed.ImageSelectionCache;
import unnamed.PenColor;
import unnamed.PenType;
import unnamed.ShapeType;
import unnamed.StringUtil;
import unnamed.TextItem;
import unnamed.TouchController;

public class PhotoEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Path of the image being edited; it comes from the launching intent and is replaced by the
	 * crop result.
	 */
	private String backgroundPath;
	LinearLayout imageLayout;
	ImageView imageView;
	DoodleLayer doodleLayer;
	/**
	 * Bitmap shown in imageView; loader threads, save callbacks and confirmEdit all assign it, so
	 * it holds whichever wrote last.
	 */
	Bitmap editedBitmap;
	/**
	 * Working copy kept beside the source image; onCreate builds its name, and nothing creates the
	 * file until the first save.
	 */
	String editedPath;
	/**
	 * Cache file that editedBitmap is written to each time the text or doodle tool opens.
	 */
	String drawCachePath;
	ImageLoader imageLoader;
	PhoneEditFuncBar funcBar;
	BGBar bgBar;
	DrawToolBar drawBar;
	private Doodle doodle;
	private DoodleView doodleView;
	private DoodleParams doodleParams;
	private TouchController touchHandler;
	ImageView addTextButton;
	ImageView backHisButton;
	TitleView titleView;
	File editedFile;

	/**
	 * Open tool: -1 for none, 1 for text, 2 for doodle; choosing crop (index 0) leaves it at -1.
	 */
	public int selectedMode = -1;
	/**
	 * Replaced by the serializable "finishEvent" extra when present; SHARE sends the confirmed
	 * image to DataCleaner instead of returning a result.
	 */
	private FinishType finishType = FinishType.FINISH;

	/**
	 * Indexed by the funcBar selection, so positions 0, 1 and 2 must stay crop, text and doodle to
	 * match onFuncSelected.
	 */
	private int[] toolIcons = { R.drawable.photoedit_cut,
			R.drawable.photoedit_text, R.drawable.photoedit_doodle };
	private int[] toolTitles = { R.string.photo_edit_cut,
			R.string.photo_edit_writing, R.string.photo_edit_doodle };

	/**
	 * Color resource ids, not color values; getResources().getColor turns an entry into a color
	 * where it is applied.
	 */
	private int[] colorIds = new int[] { R.color.drawcolor1,
			R.color.drawcolor2, R.color.drawcolor3, R.color.drawcolor4,
			R.color.drawcolor5, R.color.drawcolor6, R.color.drawcolor7,
			R.color.drawcolor8, R.color.drawcolor9, R.color.drawcolor10,
			R.color.drawcolor11, R.color.drawcolor12 };
	// 默认颜色
	private int currentColor = colorIds[0];
	private ArrayList<AppAdData> adDataList = new ArrayList<AppAdData>();

	public enum FinishType {
		FINISH, // 完成
		SHARE
		// 分享
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoedit_activity);
		Bundle bundle = this.getIntent().getExtras();
		backgroundPath = bundle.getString("BackgroundBitmapPath");
		initViews();
		initListeners();

		// External storage root plus the package name; the draw cache lives under it.
		String sdName = Environment.getExternalStorageDirectory() + "/"
				+ getPackageName();
		drawCachePath = sdName + "/drawcache";
		imageLoader = new ImageLoader(this);

		if (this.getIntent().hasExtra("finishEvent")) {
			this.finishType = (FinishType) this.getIntent()
					.getSerializableExtra("finishEvent");
		}

		File fImg = new File(backgroundPath);
		String fName = fImg.getName();
		// The extension keeps its dot because the substring starts at the last "."; the file name
		// must contain a dot.
		String fileTyoe = fName.substring(fName.lastIndexOf("."));

		// For example /a/b/photo.jpg gives /a/b/oncon, then the current millisecond count, then
		// .jpg.
		editedPath = fImg.getParentFile().getAbsolutePath() + "/" + "oncon"
				+ System.currentTimeMillis() + fileTyoe;
		editedFile = new File(this.editedPath);

		// save is false, so the source is only shown, not copied to editedPath.
		loadImage(backgroundPath, false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataCleaner.clear();
	}

	private void initViews() {
		titleView = (TitleView) this.findViewById(R.id.title_layout);
		funcBar = (PhoneEditFuncBar) this.findViewById(R.id.func_bar);
		funcBar.setFuncs(toolIcons, toolTitles);
		funcBar.divider.setVisibility(View.GONE);
		funcBar.photoEditImage.setVisibility(View.GONE);
		bgBar = (BGBar) this.findViewById(R.id.bg_bar);
		imageLayout = (LinearLayout) this.findViewById(R.id.image_layout);
		imageView = (ImageView) this.findViewById(R.id.imageView);
		drawBar = (DrawToolBar) this.findViewById(R.id.draw_bar);
		// drawBar reports colors by their position in colorIds, which onColorSelected maps back to
		// an id.
		drawBar.setColorlist(this.colorIds);

		addTextButton = (ImageView) this.findViewById(R.id.addtext);
		backHisButton = (ImageView) this.findViewById(R.id.backHis);

	}

	/**
	 * Synchronized. Each call removes any earlier doodle view from imageLayout and builds a new one
	 * from the current edit, so imageLayout holds only one.
	 */
	private synchronized void initDoodle() {
		if (doodleView != null) {
			imageLayout.removeView(doodleView);
		}

		// onReady reads these values through the field, so each initDoodle call replaces what the
		// callbacks see.
		doodleParams = new DoodleParams();
		doodleParams.g = true;
		doodleParams.a = backgroundPath;
		doodleParams.i = 6.0F;
		doodleParams.l = getResources().getColor(R.color.drawcolor1);
		doodleParams.m = true;
		Bitmap bitmap = BitmapUtil.decodeBitmap(
				editedFile.exists() ? editedPath : backgroundPath, this);
		// doodle and doodleView hold the same object: one is used for drawing settings, the other
		// as the View added to the layout.
		doodle = doodleView = new DoodleView(this, bitmap,
				new DoodleViewListener() {
					@Override
					public void onSaved(Doodle doodle, Bitmap bitmap,
							Runnable addUnits) {
						// The saved bitmap becomes editedBitmap and is written to editedPath on a
						// worker thread.
						editedBitmap = bitmap;
						saveImageAsync();
					}

					@Override
					public void onReady(Doodle readyDoodle) {
						// With i at 6.0 and a unit size of 2, size is 12. If that product is not
						// positive, h is used when it is positive, otherwise the doodle's current
						// size. The progress bar takes the int part, so 12.7 shows as 12.
						float size = doodleParams.i > 0 ? doodleParams.i
								* doodle.getUnitSize() : 0;
						if (size <= 0) {
							size = doodleParams.h > 0 ? doodleParams.h
									: doodle.getSize();
						}
						doodle.setSize(size);
						drawBar.brushSizeBar.setProgress((int) size);

						doodle.setPen(PenType.BRUSH);
						doodle.setShape(ShapeType.HAND_WRITE);
						doodle.setColor(new PenColor(doodleParams.l));
						if (doodleParams.f <= 0) {
							findViewById(cn.hzw.doodle.R.id.btn_zoomer).setVisibility(
									View.GONE);// 放大缩小按钮隐藏掉
						}
						doodle.setZoomerScale(doodleParams.f);
						touchHandler.setScaleEnabled(doodleParams.m);
					}
				});
		touchHandler = new TouchController(doodleView,
				new TouchController.Listener() {
					@Override
					public void onItemTouched(Doodle doodle, DoodleItem item,
							boolean touchDown) {

					}

					@Override
					public void onPointTouched(Doodle doodle, float x, float y) {
					}
				});
		DefaultTouchDetector touchDetector = new DefaultTouchDetector(
				getApplicationContext(), touchHandler);
		doodleView.setDefaultTouchDetector(touchDetector);
		doodle.setIsDrawableOutside(doodleParams.d);
		// Starts hidden; onFuncSelected makes it visible only for index 2.
		doodleView.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT makes the drawing surface fill imageLayout, unlike the text layer, which
		// takes its bitmap's size.
		imageLayout.addView(doodleView, params);

		doodle.setDoodleMinScale(doodleParams.j);
		doodle.setDoodleMaxScale(doodleParams.k);
	}

	private void initListeners() {
		// Clears the shared selection state before opening the picker, so the result read under
		// 200100 holds only this pick, limited to one image.
		funcBar.photoEditImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumSelectionHolder.reset();
				AlbumSelectionHolder.selectedItems.clear();
				AlbumSelectionHolder.currentAlbum = "";
				Intent intent_image = new Intent(PhotoEditActivity.this,
						FriendCicleSelectImageActivity.class);
				intent_image.putExtra("need_select", 1);
				intent_image.putExtra("show_limit_num", "1");
				intent_image.putExtra("channel", "btn_im_image");
				startActivityForResult(intent_image, 200100);
			}
		});
		funcBar.funcListener = new PhoneEditFuncBar.OnFuncSelectListener() {

			@Override
			public void onFuncSelected(int index) {

				// Each tool other than crop rebuilds the doodle view, text included, so the view
				// always starts from the latest saved working copy.
				if (index > 0) {
					titleView.setTitle(getString(toolTitles[index]));
					selectedMode = index;
					initDoodle();
				}
				if (index == 0)// 裁剪
				{
					startCrop();
				} else if (index == 1)// 文字
				{
					currentColor = colorIds[0];
					imageView.setVisibility(View.GONE);
					drawBar.brushSizeLayout.setVisibility(View.GONE);
					backHisButton.setVisibility(View.GONE);
					drawBar.setVisibility(View.VISIBLE);
					addTextButton.setVisibility(View.VISIBLE);
					funcBar.setVisibility(View.GONE);
					try {
						// A failure here is only logged, and the tool still opens.
						BitmapSaver.save(PhotoEditActivity.this, drawCachePath,
								false, editedBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The layout may not be measured yet. The timer fires after 10 ms and then
					// every second, and uiHandler adds the text layer once imageLayout has a
					// width, cancelling the timer.
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 1;
							uiHandler.sendMessage(msg);
						}
					};
					timer.schedule(timerTask, 10, 1000);
				} else if (index == 2)// 涂鸦
				{
					imageView.setVisibility(View.GONE);
					drawBar.brushSizeLayout.setVisibility(View.VISIBLE);
					backHisButton.setVisibility(View.VISIBLE);
					drawBar.setVisibility(View.VISIBLE);
					funcBar.setVisibility(View.GONE);
					try {
						BitmapSaver.save(PhotoEditActivity.this, drawCachePath,
								false, editedBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The pen is reset to BRUSH each time the doodle tool opens.
					doodleView.setPen(PenType.BRUSH);
					if (doodleView.getVisibility() != View.VISIBLE) {
						doodleView.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		bgBar.backgroundListener = new BGBar.OnBackgroundSelectListener() {

			@Override
			public void onBackgroundSelected(int typeIndex, String backgroundImagePath) {
			}
		};
		drawBar.colorListener = new DrawToolBar.OnColorSelectListener() {
			@Override
			public void onColorSelected(int index) {
				// In text mode the color id is stored and applied to the next text item added
				// under request 1033; in doodle mode it applies to the pen at once.
				if (selectedMode == 1) {
					currentColor = colorIds[index];
				} else if (selectedMode == 2) {
					doodle.setColor(new PenColor(getResources().getColor(
							colorIds[index])));
				}
			}

			@Override
			public void onColor0Clicked() {
			}
		};
		drawBar.brushListener = new DrawToolBar.OnBrushSizeListener() {

			@Override
			public void onBrushSizeChanged(int size) {
				// The slider value is used directly as the pen size, in the same units onReady put
				// on the bar.
				doodle.setSize(size);
			}
		};
		addTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddText();
			}
		});

		backHisButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 撤销绘图
				doodleView.undo();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filepath = null;
		// Each branch needs RESULT_OK, so a cancelled child activity, crop included, leaves the
		// image unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1
					|| requestCode == 1001) {
				// For 1 and 1001, an existing file at CameraOutputPath is thumbnail-processed in
				// place, with the same source and target path; a missing file shows a failure
				// toast and returns before the filter step.
				filepath = CameraOutputPath.getPath();
				File file5 = new File(filepath);
				if (file5 != null && file5.exists()) {
					ThumbnailUtils.createImageThumbnail(filepath, filepath, 1,
							false);
				}
				if (file5 != null && !file5.exists()) {
					toastToMessage(getString(R.string.camera)
							+ getString(R.string.fail));
					return;
				}
			} else if (requestCode == 3) {
				if (resultCode == RESULT_OK) {
					// Result from ImageFilterActivity; save=true makes it the working copy.
					String imagepath = data.getStringExtra("imagepath");
					// 保存当前图片

					loadImage(imagepath, true);

				}
			} else if (requestCode == 1034) {
				// The crop activity returns the path it wrote, which startCrop set to editedPath,
				// so backgroundPath now points at the working copy too.
				backgroundPath = data
						.getStringExtra("BackgroundBitmapPath");
				loadImage(backgroundPath, true);
			}

			// Only the first selected item is used, and only if its path is non-empty and exists;
			// both shared lists are cleared whenever the list is non-empty.
			if (200100 == requestCode) {
				List<AlbumImageItem> selList = AlbumSelectionHolder.getSelectedItems();
				if (selList != null && selList.size() > 0) {
					AlbumImageItem imageItem = selList.get(0);
					if (imageItem != null
							&& !StringUtil.isEmpty(imageItem.imagePath)
							&& new File(imageItem.imagePath).exists()) {
						loadImage(imageItem.imagePath, true);
					}
					ImageSelectionCache.items.clear();
					AlbumSelectionHolder.selectedItems.clear();
				}
			}

			// Codes 1 and 2 go on to the filter screen, whose result comes back under code 3.
			if (requestCode == 1 || requestCode == 2) {
				Intent intent = new Intent(PhotoEditActivity.this,
						ImageFilterActivity.class);
				intent.putExtra("image_path", filepath);
				startActivityForResult(intent, 3);
			}
			if (requestCode == 1033) {
				// Text from PhotoEdit_AddTextActivity. The new item takes currentColor, and the
				// layer's listener is set again on each add so that tapping a text item opens the
				// edit dialog.
				String text = data.getStringExtra("text");
				TextItem textItem = imageLoader.createTextItem(text, doodleLayer, 5,
						150, 100);
				if (textItem != null) {
					textItem.setColor(getResources().getColor(currentColor));
					textItem.refresh();
					doodleLayer.addTextItem(textItem);
					doodleLayer.setOnListener(new DoodleLayer.OnTextClickListener() {

						@Override
						public void onClick(TextItem item) {
							showTextInputDialog(item);

						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.common_title_TV_left == v.getId()) {
			cancelEdit();
		} else if (R.id.common_title_TV_right == v.getId()) {
			confirmEdit();
		}
	}

	@Override
	public void onBackPressed() {
		cancelEdit();
	}

	private void cancelEdit() {
		// With no tool open, this leaves without setting a result. Otherwise the tool's views are
		// hidden and the working copy is reloaded from disk, which drops unsaved strokes or text.
		if (selectedMode == -1) {
			finish();
		} else {
			funcBar.setVisibility(View.VISIBLE);
			titleView.setTitle(getString(R.string.edit));
			loadEditedImage();
			if (selectedMode == 0) {
				bgBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			} else if (selectedMode == 1) {
				addTextButton.setVisibility(View.GONE);
				drawBar.setVisibility(View.GONE);
				imageLayout.removeView(doodleLayer);
				imageView.setVisibility(View.VISIBLE);
			} else if (selectedMode == 2) {
				backHisButton.setVisibility(View.GONE);
				drawBar.setVisibility(View.GONE);
				doodleView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
			selectedMode = -1;
		}
	}

	/**
	 * Created during construction on the UI thread, so addDoodleLayer runs there even though the
	 * timer posts from its own thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 等待布局完成测量后再添加文字图层
				if (imageLayout.getWidth() != 0) {
					timer.cancel();
					addDoodleLayer();
				}
			}
		}

	};
	Timer timer;

	private void confirmEdit() {
		// With no tool open, this ends the session. SHARE attaches DataCleaner to topLayout with
		// the working copy, or the source if nothing was saved, and the activity stays open.
		// Otherwise the result carries the source under OBackgroundBitmapPath and the working copy
		// under BackgroundBitmapPath.
		if (selectedMode == -1) {
			if (FinishType.SHARE == this.finishType) {
				DataCleaner.clear();
				DataCleaner.getInstance(this).setEnabled(false);
				if (editedFile.exists()) {
					DataCleaner.getInstance(this).attach(
							findViewById(R.id.topLayout),
							editedPath);
				} else {
					DataCleaner.getInstance(this).attach(
							findViewById(R.id.topLayout),
							backgroundPath);
				}
				DataCleaner.getInstance(this).show();
			}else{
				Intent intent = new Intent();
				intent.putExtra("OBackgroundBitmapPath", backgroundPath);
				if (editedFile.exists()) {
					intent.putExtra("BackgroundBitmapPath", editedPath);
				} else {
					intent.putExtra("BackgroundBitmapPath", backgroundPath);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
			return;
		} else {
			funcBar.setVisibility(View.VISIBLE);
			titleView.setTitle(getString(R.string.edit));
			if (selectedMode == 0) {
				// 裁剪
				bgBar.setVisibility(View.GONE);
			} else if (selectedMode == 1) {
				// finishEditing runs before drawing; the bitmap takes the layer's size, and the
				// rendering is then saved to editedPath.
				doodleLayer.finishEditing();
				editedBitmap = Bitmap.createBitmap(doodleLayer.getWidth(),
						doodleLayer.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(editedBitmap);
				doodleLayer.draw(canvas);
				addTextButton.setVisibility(View.GONE);
				drawBar.setVisibility(View.GONE);
				imageLayout.removeView(doodleLayer);
				imageView.setVisibility(View.VISIBLE);
				saveImageAsync();
			} else if (selectedMode == 2) {
				// Nothing is written here directly; a saved doodle bitmap reaches editedBitmap
				// through onSaved in initDoodle, which writes it.
				doodle.save();
				backHisButton.setVisibility(View.GONE);
				drawBar.setVisibility(View.GONE);
				doodleView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			}
			selectedMode = -1;
		}

	}

	/**
	 * Loads filePath into editedBitmap off the UI thread; with save set, it also writes the image
	 * to editedPath. The finally block always posts back, so the dialog closes and imageView shows
	 * whatever editedBitmap holds, even after a failure.
	 */
	private void loadImage(final String filePath, final boolean save) {
		showProgressDialog(R.string.photo_loading, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					editedBitmap = imageLoader.loadBitmap(filePath);
					if (save) {
						saveEditedImage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(editedBitmap);
							hideProgressDialog();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Called only from uiHandler once imageLayout has a non-zero width, so the target size passed
	 * to decodeScaledBitmap is a measured one.
	 */
	private void addDoodleLayer() {
		// Decoded from the current edit, or backgroundPath if none is saved, scaled to the measured
		// layout. The layer takes the bitmap's size, not the layout's.
		Bitmap bitmap = BitmapUtil.decodeScaledBitmap(
				editedFile.exists() ? editedPath : backgroundPath,
				imageLayout.getWidth(), imageLayout.getHeight());
		doodleLayer = new DoodleLayer(this, bitmap);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(),
				bitmap.getHeight());
		doodleLayer.setLayoutParams(layoutParams);
		imageLayout.addView(doodleLayer);
		doodleLayer.setMultiAdd(true);
	}

	private void startAddText() {
		Intent intent = new Intent(this, PhotoEdit_AddTextActivity.class);
		startActivityForResult(intent, 1033);
	}

	/**
	 * The positive button replaces the item's text with whatever was typed, empty included, and
	 * refresh redraws it.
	 */
	private void showTextInputDialog(final TextItem item) {
		final EditText editText = new EditText(this);
		new DialogHelper.Builder(this).setView(editText)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = editText.getText().toString();
						item.setText(text);
						item.refresh();
					}
				}).show();
	}

	private void loadEditedImage() {
		showProgressDialog(R.string.photo_loading, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any Throwable from loadBitmap, errors such as OutOfMemoryError included,
					// falls back to loadBitmapFor with imageView; if that fails too, the error is
					// only logged.
					if (editedFile.exists()) {
						try {
							editedBitmap = imageLoader.loadBitmap(editedPath);
						} catch (Throwable e) {
							editedBitmap = imageLoader.loadBitmapFor(editedPath,
									imageView);
						}

					} else {
						try {
							editedBitmap = imageLoader
									.loadBitmap(backgroundPath);
						} catch (Throwable e) {
							editedBitmap = imageLoader.loadBitmapFor(
									backgroundPath,
									imageView);
						}

					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(editedBitmap);
							hideProgressDialog();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Runs on the caller's thread, which is the loader thread in loadImage, so the failure toast
	 * is posted to the UI thread.
	 */
	private void saveEditedImage() {
		try {
			BitmapSaver.save(PhotoEditActivity.this, editedPath, false,
					editedBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toastToMessage(getString(R.string.fail));
				}
			});
		}
	}

	private void saveImageAsync() {
		showProgressDialog(R.string.photo_loading, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// saved becomes true only after save returns and is copied to the final ok for the
				// UI runnable, so the toast shows only on failure.
				boolean saved = false;
				try {
					BitmapSaver.save(PhotoEditActivity.this, editedPath,
							false, editedBitmap);
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					final boolean ok = saved;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(editedBitmap);
							hideProgressDialog();
							if (!ok) {
								toastToMessage(getString(R.string.fail));
							}
						}
					});
				}
			}
		}).start();

	}

	private void startCrop() {
		// The source is the working copy if one exists, and the output always goes to editedPath,
		// which the 1034 handler then loads.
		Intent intent = new Intent(this, PhotoEdit_ImageCropActivity.class);
		if (editedFile.exists()) {
			intent.putExtra("OBackgroundBitmapPath", editedPath);
		} else {
			intent.putExtra("OBackgroundBitmapPath", backgroundPath);
		}
		intent.putExtra("BackgroundBitmapPath", editedPath);
		startActivityForResult(intent, 1034);
	}
}
