package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenvotec.vivekananda.R;

/**
 * ImageLoader for a gallery page: the page's progress bar shows while the image loads, then the
 * image (or the no-image picture) shows in its place.
 */
public class ListImageLoader extends ImageLoader {

	public ListImageLoader(Context context) {
		super(context);
	}

	public void DisplayImage(String url, final ImageView image, final ProgressBar progress) {
		m_loader.displayImage(url, image, options(R.drawable.no_image_available), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progress.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		});
	}
}
