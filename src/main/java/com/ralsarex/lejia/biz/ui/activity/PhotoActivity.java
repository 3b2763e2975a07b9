/*
 * Shows a list of image URLs as full-screen pages, starting at a given position, and closes when a
 * photo is tapped. onCreate reads the URLs from the "fileUrl" extra and the start index from "ID",
 * then sets MyPageAdapter on the pager. The adapter makes one PhotoView per page and loads it
 * through ImageLoader, registering the activity as that view's click listener, so tapping any
 * photo calls finish().
 */
package com.ralsarex.lejia.biz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.lejia.biz.ui.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoActivity extends Activity implements View.OnClickListener{

	/**
	 * Filled from the "fileUrl" extra; MyPageAdapter reads its size and entries.
	 */
	public List<String> imageUrls = new ArrayList<String>();
	private HackyViewPager pager;
	private MyPageAdapter adapter;
	public LayoutInflater inflater;
	
	private int pos_index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pager = new HackyViewPager(this);
		setContentView(pager);
		pager.setClickable(false);
		pager.setEnabled(false);
		
		Intent intent = getIntent();
		if(intent != null){
			// If the extra is absent imageUrls becomes null and getCount throws.
			imageUrls = getIntent().getStringArrayListExtra("fileUrl");
			pos_index = intent.getIntExtra("ID", 0);
		}
		
		adapter = new MyPageAdapter();
		pager.setAdapter(adapter);
		
		pager.setCurrentItem(pos_index);
	}

	@Override
	public void onClick(View arg0) {
		this.finish();
	}

	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the PhotoView created for this page; the object is the view itself, as
			// instantiateItem returns it.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnClickListener(PhotoActivity.this);
			String picUrl = imageUrls.get(position);
			ImageLoader.getInstance().displayImage(picUrl, photoView);
			
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages match by identity because instantiateItem returns the view itself as the page
			// key.
			return arg0 == arg1;
		}
	}
}
