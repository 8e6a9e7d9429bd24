/*
 * Lets the user pick a photo from the gallery or take one with the camera through a bottom popup,
 * then decodes the chosen image, downsampled, into an ImageView. The popup launches the picker
 * with REQUEST_CODE_PICK_IMAGE or the camera with REQUEST_CODE_CAPTURE_CAMEIA. The caller's
 * onActivityResult must pass the result Intent to setImageFromAblum or setImageFromCameia to
 * match. The camera output URI is kept in the static m_picFile between those calls, and gallery
 * paths and the camera path are stored under user_photo_path.
 */
package com.melvolor.watershopclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.melvolor.watershopclient.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

	public static final int REQUEST_CODE_PICK_IMAGE = 0;
	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 1;

	/**
	 * 相册图片类型
	 */
	private static final String TYPE_IMAGE = "image/*";

	public static final String PHOTO_PATH = "didiWater/sPhoto";

	/**
	 * getImageFromCamera sets this before launching and setImageFromCameia falls back to it. A new
	 * capture overwrites it, so only one pending capture is tracked.
	 */
	private static Uri m_picFile;

	/**
	 * 显示POPWindow菜单
	 */
	public static void showPhotoSelectPopupwindow(final Activity activity) {

		// Dims the activity window. The dismiss listener below restores it, so every way of
		// closing the popup undoes the dimming.
		setScreenBgDarken(activity);

		View bottomView = LayoutInflater.from(activity).inflate(
				R.layout.popupwindow_photo_selection, null);

		Button selectByAlbum = (Button) bottomView
				.findViewById(R.id.btn_select_by_album);
		Button selectByCamera = (Button) bottomView
				.findViewById(R.id.btn_select_by_camera);
		Button cancel = (Button) bottomView.findViewById(R.id.btn_cancel);

		final PopupWindow popupWindow = new PopupWindow(bottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		selectByAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum(activity);
				popupWindow.dismiss();
			}
		});

		selectByCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromCamera(activity);
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setScreenBgLight(activity);
			}
		});

		popupWindow.setFocusable(true);
		// Together these let a tap outside the popup or the back key close it, and that still runs
		// the dismiss listener.
		popupWindow.setOutsideTouchable(true);

		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.ll_bg_shape));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * 设置屏幕阴影
	 * 
	 * @param activity
	 */
	private static void setScreenBgDarken(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.5f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 取消屏幕阴影
	 * 
	 * @param activity
	 */
	private static void setScreenBgLight(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 1f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 从相册中获取照片 使用图库时，调用startActivityForResult
	 * （Intent,REQUEST_CODE_PICK_IMAGE）方法
	 */
	private static void getImageFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(TYPE_IMAGE);
		activity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 调用相机获取照片 使用系统照相机时，调用startActivityForResult
	 * （Intent,REQUEST_CODE_CAPTURE_CAMEIA）方法
	 */
	private static void getImageFromCamera(Activity activity) {
		Intent intent = new Intent();

		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		String sFilePath = null;

		// Any exception in this block is ignored and the camera still launches, possibly without
		// EXTRA_OUTPUT set.
		try {
			// 根据当前时间生成图片的名称
			SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss");
			// 获取当前sd卡存储路径
			sFilePath = getPhotoPath() + "/" + DF.format(new Date())
					+ ".jpg";
			// 保存图片至共享变量中
			savePhotoPath(activity, sFilePath);
			// 保存图片至全局变量中，专用于取完整图片
			m_picFile = Uri.fromFile(new File(sFilePath));
			// 保存图片全路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, m_picFile);

		} catch (Exception ex) {
		}

		activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 保存相片的路径
	 */
	private static void savePhotoPath(Activity activity, String sFilePath) {
		SharedPreferencesUtil.putString(activity, "user_photo_path", sFilePath);
	}

	/**
	 * 获取照片地址路径
	 */
	private static String getPhotoPath() {
		String sPath = "";

		String sMode = Environment.getExternalStorageState();
		// Creates the directory on first use. Returns an empty string when storage is neither
		// mounted nor shared.
		if (Environment.MEDIA_MOUNTED.equals(sMode)
				|| Environment.MEDIA_SHARED.equals(sMode)) {
			// 保存于SD卡
			sPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ PHOTO_PATH;
			File destDir = new File(sPath);
			if (!destDir.exists())
				destDir.mkdirs();
		}

		return sPath;
	}

	/**
	 * 将返回选择的图片显示在imageview中
	 */
	public static void setImageFromAblum(Intent data, Activity activity,
			ImageView imageview) {
		Uri uri = data.getData();
		// A URI with an authority (a content URI) is resolved through the media provider;
		// otherwise its path is used directly as a file path. Both branches decode at a 200x200
		// target.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			getBitmapFromUri(uri, activity, imageview);
		} else {
			String path = uri.getPath();
			SharedPreferencesUtil.putString(activity, "user_photo_path", path);
			ImageUtils.ChkPictureDegree(path);
			imageview.setImageBitmap(decodeSampledBitmapFromResource(
					path, 200, 200));
		}
	}

	/**
	 * 将返回选择的图片显示在imageview中
	 */
	private static void getBitmapFromUri(Uri uri, Activity activity,
			ImageView imageview) {
		// 查询图片在本地的路径
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.managedQuery(uri, proj, null, null, null);

		// No cursor, no row, no DATA column or a null DATA value all show a not-found toast and
		// leave the ImageView unchanged.
		if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0
				|| cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
			Toast.makeText(activity, "图片没找到", Toast.LENGTH_SHORT).show();
		} else {
			// 载入Cursor对像
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String path = cursor.getString(column_index);
			// 记录URL至共享参数
			SharedPreferencesUtil.putString(activity, "user_photo_path", path);
			// 检查图片旋转
			ImageUtils.ChkPictureDegree(path);

			// 进行图片缩放显示
			imageview.setImageBitmap(decodeSampledBitmapFromResource(
					path, 200, 200));
		}
	}

	/**
	 * 按目标尺寸缩放加载图片
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int reqWidth, int reqHeight) {
		// 先只读取图片尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 计算图片的缩放比例
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Takes the smaller of the two rounded ratios, so neither side falls far below the target.
		// A 1000-high, 800-wide image at 200x200 gives ratios 5 and 4, so it decodes at 4, which
		// is 250 by 200. Images already within the target keep 1.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * 设置照相机返回的图片显示
	 */
	public static void setImageFromCameia(Intent data, Activity activity,
			ImageView imageview) {
		String sFilename = null;

		// Looks up the path in this order: the media provider row for the returned URI, then the
		// URI's raw path, then the output path set when the camera was launched. If all of these
		// fail, the ImageView is left as it was.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				sFilename = getRealPathFromURI(uri, activity);

				if (sFilename == null)
					sFilename = uri.getPath();
			}
		}

		// 如果还没找到路径，使用照相时的路径
		if (sFilename == null && m_picFile != null)
			sFilename = m_picFile.getPath();

		if (sFilename != null) {
			// 检查图片旋转
			ImageUtils.ChkPictureDegree(sFilename);

			// Decodes at a 100x100 target, smaller than the gallery's 200x200.
			imageview.setImageBitmap(
					decodeSampledBitmapFromResource(sFilename, 100, 100));
		}
	}

	/**
	 * URL 转 real path
	 */
	private static String getRealPathFromURI(Uri contentUri, Activity activity) {
		// Any failure, including a missing DATA column, returns null, so setImageFromCameia moves
		// on to its next fallback.
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
					null);
			if (cursor == null) {
				return null;
			} else {
				// 载入Cursor对像
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
		} catch (Exception ex) {
			return null;
		}
	}

}
