/*
 * Loads the list of home style kinds with a POST to "style/manageStyle" (operation "typelist") and
 * shows one tab page per kind. The network callbacks assign `kinds` (parsed from the reply, or
 * read from the local cache on error) and then post a message to `handler`. The handler, on the
 * main thread, builds the pager adapter, binds the tab strip, closes the progress dialog and shows
 * the tip popup. Every page gets the same `optButtonMap` and `optSelectedIconMap`, and
 * `contentMap` records each created page so that download progress and errors can be passed on to
 * all of them.
 */
package com.lorranix.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.dao.service.HomeStyleDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.ui.newnote.PagerSlidingTabStrip;
import com.lorranix.util.AppLog;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.PopupWindowUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeStyleSelectActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager mViewPager;


    public Button common_head_right_btn;

    private List<HomeStyleKind> kinds = new ArrayList<HomeStyleKind>();

    private Map<Integer, TextView> optButtonMap = new HashMap<Integer, TextView>();
    private Map<Integer, ImageView> optSelectedIconMap = new HashMap<Integer, ImageView>();
    private Map<Integer, HomeStyleContent> contentMap = new HashMap<Integer, HomeStyleContent>();
    public Context context;
    /**
     * Set in onCreate and cleared by the back key in onKeyDown or the up button, so getActivity
     * returns null once the user has left either way.
     */
    private static HomeStyleSelectActivity activity;

    /**
     * Message 1 expects `kinds` to be assigned before it is sent, and every listener path does so.
     * Message 2 only toasts and shows the tip. Message 3 opens the double-login dialog on
     * whichever activity `ScreenManager` reports as current, which may not be this one.
     */
    Handler handler = new Handler() {

        @SuppressWarnings("static-access")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (kinds.size() == 0) {
                        ToastUtil.shortToast(context, "无网络无缓存，请检查网络");
                    }

                    // The constructor installs itself as the pager's adapter and page listener, so
                    // the instance does not need to be stored.
                    new MyViewPagerAdapter(getSupportFragmentManager(), mViewPager);

                    // The strip is bound only after the adapter is set, so it attaches to a pager
                    // that already has its pages and titles.
                    tabs.setViewPager(mViewPager);
                    tabs.updateTabStyles(0);

                    Tool.closeSMallProgressDialog();


                    showDefaultTip();
                    break;
                case 2:
                    ToastUtil.shortToast(context, "当前为无网络状态,请检查网络。");
                    showDefaultTip();
                    break;
                case 3:
                    Tool.showDoubleLoginDialog(ScreenManager.getActivityManager().currentActivity());
                    break;
            }
        }

    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Assigns the static field through the instance, which is why the handler suppresses the
        // static-access warning.
        this.activity = this;
        // The dialog stays up until message 1 is handled or a listener callback closes it.
        Tool.ShowSmallProgressDialog(context, "正在加载,请稍后...", true);
        actionBar.setTitle(R.string.my_home);

        setContentView(R.layout.home_style_download_tabs_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.home_style_select_tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        requestNet();
    }

    /* 保存 Activity 时候触发的事件*/
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity = null;
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            AppLog.d("long", "子 Activity 返回");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The reply is not shown directly; each callback ends by posting to `handler`, which does all
     * the view work on the main thread.
     */
    private void requestNet() {
        WebParameters parameters = new WebParameters();
        parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        parameters.add("operation", "typelist");
        parameters.add("platform", "android");

        RequestListener listener = new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                // Falls back to the cached kinds; message 1 builds the pager and shows the tip.
                Tool.closeSMallProgressDialog();
                kinds = HomeStyleDaoService.getHomeStyleKinds(context);
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onError(WeiboException e) {
                // Message 2 toasts the no-network text and shows the tip. Message 1 then builds
                // the pager from the cached kinds and closes the progress dialog, so the tip is
                // requested by both messages.
                handler.sendEmptyMessage(2);
                AppLog.d("long", "onError");
                kinds = HomeStyleDaoService.getHomeStyleKinds(context);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onDoubleLogin() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(String result) {
                AppLog.d("long", result);
                kinds = JsonUtils.parserJsonToHomeStyleKind(result);

                // The table is cleared before saving, so the cache holds only the latest list
                // rather than a mix of old and new kinds.
                HomeStyleDaoService.clearTable(context);
                HomeStyleDaoService.saveHomeStyleKinds(context, kinds);

                handler.sendEmptyMessage(1);
                Tool.closeSMallProgressDialog();
            }
        };

        AsyncWebRunner.request("style/manageStyle", parameters, "POST", listener);
    }

    /**
     * Wires the pager to `kinds` directly: the page count and titles are read from the list on
     * every call, so the list must not change while the pager is showing.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private final ViewPager viewPager;

        public MyViewPagerAdapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            this.viewPager = viewPager;
            this.viewPager.setAdapter(this);
            this.viewPager.setOnPageChangeListener(this);
        }

        @Override
        public SherlockFragment getItem(int position) {
            // `position` ranges from 0 to `getCount() - 1`, so it always indexes a valid kind. A
            // page created again for the same position replaces the earlier entry in `contentMap`.
            HomeStyleContent homeStyleContent = new HomeStyleContent(HomeStyleSelectActivity.this.kinds.get(position), optButtonMap, optSelectedIconMap);
            contentMap.put(position, homeStyleContent);
            return homeStyleContent;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return HomeStyleSelectActivity.this.kinds.get(position).getTypeName();
        }

        @Override
        public int getCount() {
            return kinds.size();
        }
    }

    /**
     * The popup is deferred through the pager's queue, so it is created after the current handler
     * message has finished instead of in the middle of building the pager.
     */
    public void showDefaultTip() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                new PopupWindowUtil(HomeStyleSelectActivity.this, 1).show();
            }
        });
    }


    public void HttpResponse(String restring, HttpRequestID id) {

    }

    public void HttpResponseError(int errorid, HttpRequestID id) {

    }

    public static HomeStyleSelectActivity getActivity() {
        return activity;
    }

    /**
     * Only the first back press is handled (repeat count 0). Every other key returns false without
     * calling the superclass, so it is not consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            activity = null;
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return false;
    }


    public void onClick(View v) {

    }

    /**
     * 当下载新样式发生进度变化时调用
     */
    public void onprogresschange(int sourceId, int progress) {
        // Every created page receives the update; sourceId is passed through unchanged for each
        // page to match.
        Iterator<Map.Entry<Integer, HomeStyleContent>> it = contentMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HomeStyleContent> entry = it.next();
            entry.getValue().onprogresschange(sourceId, progress);
        }
    }

    /**
     * Like `onprogresschange`, the error goes to every page recorded in `contentMap`, and each
     * page decides whether the `sourceId` is its own.
     */
    public void onprogresserror(int sourceId) {
        Iterator<Map.Entry<Integer, HomeStyleContent>> it = contentMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HomeStyleContent> entry = it.next();
            entry.getValue().onprogresserror(sourceId);
        }
    }
}
