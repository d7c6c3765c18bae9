/*
 * Supplies one ViewPager page per entry of strPhotos, where each page inflates popup_item and
 * passes that entry, its ImageView and its ProgressBar to ListImageLoader.DisplayImage. Tapping a
 * page's layout or its image stores that ImageView in m_ImageView, which callers read back with
 * getM_ImageView. isViewFromObject and destroyItem cast the page object to RelativeLayout, so the
 * inflated root has to be one.
 */
package com.zenvotec.unicampus.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenvotec.vivekananda.R;

public class ViewPagerAdapter extends PagerAdapter {

	@SuppressWarnings("unused")
	Context context;
	String strPhotos[];
	LayoutInflater inflater;
	ListImageLoader imageLoader;
	ImageView m_ImageView;

	public ViewPagerAdapter(Context context, String strPhotos[]) {
		this.context = context;
		this.strPhotos = strPhotos;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ListImageLoader(context);
	}

	@Override
	public int getCount() {
		// The page count is the array length, so an empty array gives a pager with no pages.
		return strPhotos.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the view is added once by addView below; the page itself,
		// not the container, must be the object returned to the pager.
		View itemView = inflater.inflate(R.layout.popup_item, container, false);

		final RelativeLayout rl = (RelativeLayout) itemView
				.findViewById(R.id.ll);

		// Both listeners store the same ImageView, so tapping anywhere on the page selects that
		// page's image.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ImageView iv = (ImageView) rl.findViewById(R.id.imageView1);
				setM_ImageView(iv);
			}

		});

		final ImageView image = (ImageView) itemView
				.findViewById(R.id.imageView1);
		// The image starts hidden and this adapter never shows it again, so making it visible is
		// left to DisplayImage.
		image.setVisibility(View.GONE);

		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setM_ImageView(image);
			}

		});

		ProgressBar progress = (ProgressBar) itemView
				.findViewById(R.id.progressBar1);

		imageLoader.DisplayImage(strPhotos[position], image, progress);

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	public ImageView getM_ImageView() {
		return m_ImageView;
	}

	public void setM_ImageView(ImageView m_ImageView) {
		this.m_ImageView = m_ImageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

}
