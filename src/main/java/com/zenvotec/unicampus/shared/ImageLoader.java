package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads an image from its URL into an ImageView, with memory and file caches, through Universal
 * Image Loader. The placeholder shows while loading and when the URL is empty or fails.
 */
public class ImageLoader {

	protected final com.nostra13.universalimageloader.core.ImageLoader m_loader;

	public ImageLoader(Context context) {
		m_loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!m_loader.isInited())
			m_loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}

	public void DisplayImage(String url, ImageView imageView, int placeholder) {
		m_loader.displayImage(url, imageView, options(placeholder));
	}

	protected static DisplayImageOptions options(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void clearCache() {
		m_loader.clearMemoryCache();
		m_loader.clearDiskCache();
	}
}
