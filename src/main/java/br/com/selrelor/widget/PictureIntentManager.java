/*
 * Launches gallery or camera picks from an activity and turns the result into paths of downscaled
 * JPEG copies. For the camera, pickImage first creates a temp file and hands it to the camera app
 * through a FileProvider URI. decodeData then reads every ClipData item, else the single data URI,
 * else that camera file, and re-encodes each through getCompressedFilePath. Because
 * imageFromCamera links the two steps, the same instance must launch the pick and decode its
 * result, and the context must be an AppCompatActivity.
 */
package br.com.selrelor.widget;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import br.com.selrelor.util.ImageUtils;
import br.com.selrelor.util.PermissionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Classe responsavel por facilitar o uso de intent para selecao de imagens
 * Deve ser executado em uma activity implementando {@link Activity#onActivityResult(int, int, Intent)}
 * Usar {@link #decodeData(Intent)} para pegar o caminho da imagem.
 * Use {@link #REQUEST_IMAGE_CAPTURE} e {@link #REQUEST_IMAGE_GALLERY}
 * para diferenciar o tipo de selecao da imagem
 * */

public class PictureIntentManager {

	/**
	 * Passed to startActivityForResult so onActivityResult can tell the two picks apart.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 0;
	public static final int REQUEST_IMAGE_GALLERY = 1;

	private static final String AUTHORITY = "br.com.selrelor.controller.provider";

	private Context context;
	/**
	 * Only a camera pick sets this and it is never cleared, so a later result with no data also
	 * falls back to this file.
	 */
	private File imageFromCamera;

	public PictureIntentManager(Context context) {
		this.context = context;
	}

	public void pickImageFromGallery() {
		//Intent que pega de vários serviços (ex: google drive)
		Intent pickPhoto = new Intent();
		pickPhoto.setType("image/*");
		pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
		pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
		// Allows a multi-selection, which arrives as ClipData rather than a single data URI.
		pickPhoto.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		pickImage(pickPhoto, REQUEST_IMAGE_GALLERY);
	}

	/**
	 * Nothing is launched when no app handles image capture, or, on M and later, when
	 * requestPermission returns false.
	 */
	public void pickImageFromCamera() {
		Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePhoto.resolveActivity(context.getPackageManager()) != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (PermissionManager.requestPermission(
						context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					pickImage(takePhoto, REQUEST_IMAGE_CAPTURE);
				}
			} else {
				pickImage(takePhoto, REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	/**
	 * The camera app writes the full picture into imageFromCamera through the granted URI; a
	 * context that is not an AppCompatActivity makes the cast throw ClassCastException.
	 */
	private void pickImage(Intent intent, int requestCode) {
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			imageFromCamera = ImageUtils.createTempImageFile(context);

			final Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), AUTHORITY, imageFromCamera);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}

		((AppCompatActivity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * A null intent is accepted; failed compressions yield null and are removed at the end, so the
	 * list can be shorter than the selection or empty.
	 */
	public List<String> decodeData(Intent intent) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		List<String> fileUriList = new ArrayList<>();
		if (intent != null) {
			if (intent.getClipData() != null) {
				ClipData clipData = intent.getClipData();
				for (int i = 0; i < clipData.getItemCount(); i++) {
					String path = ImageUtils.getRealPathFromUri(context, clipData.getItemAt(i).getUri());
					fileUriList.add(getCompressedFilePath(path));
				}
			} else if (intent.getData() != null) {
				String path = ImageUtils.getRealPathFromUri(context, intent.getData());
				fileUriList.add(getCompressedFilePath(path));
			}
		}
		if (fileUriList.isEmpty()) {
			if (imageFromCamera != null) {
				String path = imageFromCamera.getAbsolutePath();
				fileUriList.add(getCompressedFilePath(path));
			}
		}

		fileUriList.removeAll(Collections.singleton(null));
		return fileUriList;
	}

	public File getImageFromCamera() {
		return imageFromCamera;
	}

	/**
	 * Writes compressed_<name> into the same directory, replacing any earlier copy; any exception,
	 * including a null path, is logged and gives null.
	 */
	private String getCompressedFilePath(String path) {
		try {
			final File file = new File(path);
			final ExifInterface exifInterface = new ExifInterface(path);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inSampleSize = 6;

			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = true;

			FileInputStream fileStream = new FileInputStream(file);
			BitmapFactory.decodeStream(fileStream, null, options);
			fileStream.close();

			// Doubles the scale while halving still leaves both sides at least 50; for 400x300:
			// scale 2 gives 100 and 75, scale 4 gives 50 and 37, so scale stays 4.
			int scale = 1, thumbnailSize = 50;
			while (options.outWidth / scale / 2 >= thumbnailSize && options.outHeight / scale / 2 >= thumbnailSize)
				scale *= 2;

			options = new BitmapFactory.Options();
			options.inSampleSize = scale;

			fileStream = new FileInputStream(file);
			Bitmap bm = BitmapFactory.decodeStream(fileStream, null, options);
			fileStream.close();

			File compressedPictureFile = new File(file.getParent() + "/compressed_" + file.getName());
			FileOutputStream out = new FileOutputStream(compressedPictureFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.close();

			// Bitmap.compress writes no EXIF data, so the orientation tag is copied from the
			// source to keep the copy displayed upright.
			final ExifInterface exif2 = new ExifInterface(compressedPictureFile.getAbsolutePath());
			exif2.setAttribute(ExifInterface.TAG_ORIENTATION, exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
			exif2.saveAttributes();

			return compressedPictureFile.getAbsolutePath();
		} catch (Exception e) {
			Log.e("compressImage", e.getMessage());
		}
		return null;
	}
}
