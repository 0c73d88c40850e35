/*
 * A dialog that shows one image in a PhotoView and fades it in on open. A tap on the image, or the
 * back key, plays a closing animation and dismisses the dialog only when that animation ends.
 */
package com.lorranix.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.photoview.PhotoView;
import com.lorranix.photoview.PhotoViewAttacher;

public class HomeStyleBigImage extends Dialog {
	private Context context;
	PhotoView photoView;
	private String imageurl;
	private ImageLoader imageLoader ;

	/**
	 * Uses the TransparentHomeStyleDialog theme and keeps the caller's ImageLoader and url for
	 * onCreate.
	 */
	public HomeStyleBigImage(Context context,String imageurl,ImageLoader imageLoader) {
		super(context, R.style.TransparentHomeStyleDialog);
		this.context = context;
		this.imageurl = imageurl;
		this.imageLoader = imageLoader;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.gradually);
		
		photoView = new PhotoView(context);
		// The image load is started on the new PhotoView before it becomes the content view.
		imageLoader.DisplayImage(imageurl, photoView, false);
		setContentView(photoView);
		
		// Plays the "gradually" animation as the dialog opens.
		photoView.startAnimation(animation);
		
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				goBack();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * let the big image back
	 */
	private void goBack(){
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.gradually2);
		photoView.startAnimation(animation);
		// dismiss is called from onAnimationEnd, so the dialog stays up until the gradually2
		// animation finishes.
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("animation start");
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("animation start");
				dismiss();
			}
		});
		
	}
}
