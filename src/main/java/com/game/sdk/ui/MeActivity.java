/*
 * Hosts the personal-info screen and runs the avatar flow. onCreate builds a MeView, pushes its
 * content view onto the base activity's view stack and registers the activity with
 * ActivityStackManager under "MeActivity". onActivityResult sends camera and album results to
 * ImageUtil for cropping. Crop results are read back from fixed file names under
 * ImageUtil.IMAGE_DIR, shaped by createFaceBitmap and passed to MeView.setPic as a drawable plus
 * file path. The shaped bitmap is kept in finalImg, and onDestroy recycles it.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.ImageUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UriUtil;
import com.game.sdk.view.MeView;

import java.io.File;

/**
 * @Description:个人信息界面
 */
public class MeActivity extends BaseActivity {
	/**
	 * Created in onCreate. Result handling still null-checks it before calling setPic.
	 */
	private MeView meView;

	/**
	 * File path of the last decoded crop, sent to MeView with the drawable. Requests 20 and 40 set
	 * it to tmp_faceImage.jpg, and request 30 sets it to faceImage.jpg.
	 */
	private String facePath = null;

	/**
	 * Filesystem path resolved from the album Uri, used as the source for cropAlbumImage.
	 */
	private String picPath = null;

	/**
	 * Latest face bitmap built by createFaceBitmap. It is held for the life of the activity and
	 * recycled in onDestroy.
	 */
	private Bitmap finalImg = null;

	private void recycleBitmap(Bitmap bitmap) {
		ImageUtil.recycleBitmap(bitmap);
	}

	/**
	 * Request 10 crops the camera file and 50 crops the picked album image. Requests 20, 30 and 40
	 * decode the cropped file into the face bitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 proceeds only with RESULT_OK and a non-null Intent, yet the image is read
		// from the fixed file, not from the Intent.
		if (requestCode == 20) {

			if (resultCode == RESULT_OK) {

				if (data != null) {
					try {
						facePath = ImageUtil.IMAGE_DIR + "tmp_faceImage.jpg";

						Bitmap bmp = UriUtil.decodeUriAsBitmap(MeActivity.this, Uri.fromFile(new File(ImageUtil.IMAGE_DIR,
								"tmp_faceImage.jpg")));
						if (bmp != null) {
							finalImg = ImageUtil.createFaceBitmap(bmp);
							// The decoded source is recycled once the face bitmap is made, so
							// finalImg is the only bitmap kept.
							recycleBitmap(bmp);

							if (finalImg != null) {
								BitmapDrawable bitmapDrawable = ImageUtil.bitmapToDrawable(getApplicationContext(),
										finalImg);
								if (meView != null) {
									meView.setPic(bitmapDrawable, facePath);
								}
							}
						}
					} catch (Exception e) {
						Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 50) {
			if (resultCode == RESULT_OK) {

				if (data != null) {
					// The picked image's content Uri is resolved to a file path, because the crop
					// step is given a file Uri.
					picPath = UriUtil.getImagePath(getApplicationContext(), data.getData());
					ImageUtil.cropAlbumImage(Uri.fromFile(new File(picPath)), this);

				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 40 && resultCode == RESULT_OK) {
			Logger.msg("4.4以上上的 RESULT_OK");
			try {
				facePath = ImageUtil.IMAGE_DIR + "tmp_faceImage.jpg";

				Bitmap bmp = UriUtil.decodeUriAsBitmap(MeActivity.this,
						Uri.fromFile(new File(ImageUtil.IMAGE_DIR, "tmp_faceImage.jpg")));
				if (bmp != null) {
					finalImg = ImageUtil.createFaceBitmap(bmp);
					recycleBitmap(bmp);

					if (finalImg != null) {
						BitmapDrawable bitmapDrawable = ImageUtil.bitmapToDrawable(getApplicationContext(), finalImg);
						if (meView != null) {
							meView.setPic(bitmapDrawable, facePath);
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 10) {
			// A successful camera result means the photo is in faceImage.jpg, and that file is
			// cropped. Every other result code counts as a cancel.
			if (resultCode == RESULT_OK) {

				ImageUtil.cropCameraImage(Uri.fromFile(new File(ImageUtil.IMAGE_DIR, "faceImage.jpg")), this);
			} else {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 30) {

			// Request 30 decodes faceImage.jpg, not the tmp file. A cancel and any other
			// non-success result give different toasts.
			if (resultCode == RESULT_OK && data != null) {

				try {
					facePath = ImageUtil.IMAGE_DIR + "faceImage.jpg";

					Bitmap bmp = UriUtil.decodeUriAsBitmap(MeActivity.this,
							Uri.fromFile(new File(ImageUtil.IMAGE_DIR, "faceImage.jpg")));
					if (bmp != null) {
						finalImg = ImageUtil.createFaceBitmap(bmp);
						recycleBitmap(bmp);

						if (finalImg != null) {
							BitmapDrawable bitmapDrawable = ImageUtil.bitmapToDrawable(getApplicationContext(),
									finalImg);
							if (meView != null) {
								meView.setPic(bitmapDrawable, facePath);
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets a tap outside the window finish the activity.
		setFinishOnTouchOutside(true);

		meView = new MeView(this);
		pushView2Stack(meView.getContentView());
		// The same key is passed to removeAndRefreshFloatView in onDestroy, so both calls must
		// stay in step.
		ActivityStackManager.getInstance().putActivity("MeActivity", this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "MeActivity");

		// Frees the face bitmap's memory. By this point MeView still holds the drawable built from
		// it.
		if (finalImg != null) {
			recycleBitmap(finalImg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the activity. Repeats from a held key go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.i("点击了返回", "true");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
