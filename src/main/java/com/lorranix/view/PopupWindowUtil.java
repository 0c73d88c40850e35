/*
 * Shows a full-screen guide image once per screen. The constructor stores a tag from 0 to 7, and
 * each tag maps to one drawable in show and one flag in the enternal_default_tips preferences.
 * show returns early unless isShow reads that flag as true. It then builds a focusable PopupWindow
 * the size of the display over the activity, padded below the status bar. A touch-down on the
 * overlay dismisses it, and the dismiss listener passes false to the tag's flag setter.
 */
package com.lorranix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.util.AppLog;
import com.lorranix.util.BitmapUtil;
import com.lorranix.util.SharePreferenceUtil;

/**
 *
 * 引导便签
 * 
 */
public class PopupWindowUtil
{
  private PopupWindow mPopup;
  private Context mContext;
  SharePreferenceUtil util;

  private int fromTag;

  /**
   * from selects the guide; a value outside 0 to 7 makes isShow false, so show never displays
   * anything; context is also cast to Activity in show.
   */
  public PopupWindowUtil(Context context, int from)
  {
    if (context == null)
    {
      throw new IllegalArgumentException();
    }
    util = new SharePreferenceUtil(context, "enternal_default_tips");
    this.fromTag = from;
    this.mContext = context;
  }

  public void show()
  {
    if (!isShow())
    {
      return;
    }

    ImageView imageView = new ImageView(mContext);

    // Each bitmap is decoded with the screen size as target, and FIT_XY below stretches it to fill
    // the popup whatever its aspect ratio.
    if (fromTag == 0)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_note_group_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (1 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_home_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (2 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_life_time_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (3 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_life_time_photos_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));

    }
    else if (4 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_life_time_photos_describe_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (5 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.register_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (6 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_album_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }
    else if (7 == fromTag)
    {
      imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(mContext.getResources(),
          R.drawable.my_family_search_default_tip, EternalApp.screenWidth, EternalApp.screenHeight));
    }

    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

    Rect frame = new Rect();
    ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    // The top of the visible frame is taken as the status bar height, e.g. 72 for a visible area
    // starting at y 72; it is used for both the top padding and the show offset.
    int statusBarHeight = frame.top;

    LinearLayout layout = initLayout(mContext);
    layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));

    layout.setPadding(0, statusBarHeight, 0, 0);

    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;

    // Sized from the display metrics rather than from a parent view, so the popup spans the whole
    // screen.
    mPopup = new PopupWindow(mContext);
    mPopup.setWidth(width);
    mPopup.setHeight(height);
    mPopup.setContentView(layout);
    mPopup.setFocusable(true);
    mPopup.setOutsideTouchable(true);
    mPopup.setTouchable(true);
    mPopup.setBackgroundDrawable(null);


    mPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        // Each tag clears only its own flag.
        if (fromTag == 0)
        {
          util.setIsTipNoteGroup(false);
        }
        else if (1 == fromTag)
        {
          util.setIsTipHome(false);
        }
        else if (2 == fromTag)
        {
          util.setIsTipLifeTime(false);
        }
        else if (3 == fromTag)
        {
          util.setIsTipLifeTimePhotos(false);
        }
        else if (4 == fromTag)
        {
          util.setIsTipLifeTimeDescribe(false);
        }
        else if (5 == fromTag)
        {
          util.setIsTipRegister(false);
        }
        else if (6 == fromTag)
        {
          util.setIsTipAlbum(false);
        }
        else if (7 == fromTag)
        {
          util.setIsTipHomeSearch(false);
        }
      }
    });

    AppLog.d("ddk", "statusBarHeight===" + statusBarHeight);

    mPopup.showAtLocation(layout, Gravity.FILL, 0, statusBarHeight);

  }

  /**
   * Uses the same tag-to-flag mapping as the dismiss listener; any other tag returns false, so
   * show exits at once.
   */
  public boolean isShow()
  {
    if (fromTag == 0)
    {
      return util.getIsTipNoteGroup();
    }
    else if (1 == fromTag)
    {
      return util.getIsTipHome();
    }
    else if (2 == fromTag)
    {
      return util.getIsTipLifeTime();
    }
    else if (3 == fromTag)
    {
      return util.getIsTipLifeTimePhotos();
    }
    else if (4 == fromTag)
    {
      return util.getIsTipLifeTimeDescribe();
    }
    else if (5 == fromTag)
    {
      return util.getIsTipRegister();
    }
    else if (6 == fromTag)
    {
      return util.getIsTipAlbum();
    }
    else if (7 == fromTag)
    {
      return util.getIsTipHomeSearch();
    }

    return false;
  }

  private LinearLayout initLayout(Context context)
  {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setFadingEdgeLength(0);
    layout.setGravity(Gravity.CENTER);

    layout.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        // Only ACTION_DOWN dismisses; returning false leaves the event unconsumed for other
        // handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          // mPopup is assigned in show before the popup appears, so it is set by the time a touch
          // can arrive.
          mPopup.dismiss();
        }
        return false;
      }
    });
    return layout;
  }

}
