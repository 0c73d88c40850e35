/*
 * Shows a two-page screen of upload and download lists, with a tab strip above a ViewPager.
 * onCreate sets the title and layout, then calls initSelf. initSelf puts the pages in a fixed
 * order, uploads first, into an adapter with matching titles and links the strip to the pager. The
 * back key and the action bar home button both close the screen with a slide-out animation. The
 * ActionBar tab callbacks recolour a tab's custom text and move the pager to that tab.
 */
package com.lorranix.ui.upload;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.newnote.PagerSlidingTabStrip;
import com.lorranix.util.AppLog;

import java.util.ArrayList;

public class NewUploadOrDownloadActivity extends BaseActivity implements ActionBar.TabListener {

    private PagerSlidingTabStrip mTab;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mAdapter;
    private RelativeLayout tabLayout;

    @SuppressLint("UseSparseArrays")
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actionBar comes from BaseActivity and is titled before the layout is set.
        actionBar.setTitle("上传与下载");
        setContentView(R.layout.new_upload_or_download);
        initSelf();
    }

    private void initSelf() {
        mTab = (PagerSlidingTabStrip) findViewById(R.id.upload_download_tab);
        mTab.setTextColor(getResources().getColor(R.color.commen_text));
        mTab.setIndicatorColor(getResources().getColor(R.color.tab_title_selected_color));
        tabLayout = (RelativeLayout) findViewById(R.id.main_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.upload_download_pager);

        fragments.add(new UploadFragment());
        fragments.add(new DownloadFragment());
        // Titles are matched to fragments by index, so this array must keep the same order and
        // length as the list above.
        String[] strs = { "上传列表", "下载列表" };
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), fragments, strs);

        mViewPager.setAdapter(mAdapter);
        mTab.setViewPager(mViewPager);
        mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mTab.updateTabStyles(0);
    }

    /**
     * Calls no super method and writes nothing, so no activity, view or fragment state is put into
     * the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void HttpResponse(String entity, HttpRequestID requestid) {

    }

    @Override
    public void HttpResponseError(int errorCode, HttpRequestID requestid) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Each tab's custom view must be a TextView, or the cast throws. Selecting a tab colours
        // it and shows the page at the same index.
        TextView textView = (TextView) tab.getCustomView();
        textView.setTextColor(getResources().getColor(R.color.tab_title_selected_color));
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        TextView textView = (TextView) tab.getCustomView();
        textView.setTextColor(getResources().getColor(android.R.color.black));
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Hands out fragments straight from the shared list; FragmentPagerAdapter asks getItem only
     * for a position it has no fragment for yet.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;
        String[] titles;

        /**
         * Leaves fragments and titles null; this activity uses only the three-argument
         * constructor.
         */
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes only for the home item, but every item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            AppLog.d("long", "子 Activity 返回");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Handles only the back key, returning true. Other keys return false without reaching the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            flag = true;
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return flag;
    }

}
