/*
 * Shows a grid of home-page decoration styles taken from a HomeStyleKind and lets the user
 * download or apply each one. Every cell's TextView button carries an integer tag that decides
 * what a click does: 1 starts a download, 2 applies an already available style, and 0 (the style
 * in use) does nothing. A download stores a VideoBean record, starts DownloadService and keeps a
 * ProgressBarChangeListener in changeListenerMap under that record's id. The public
 * onprogresschange and onprogresserror methods route callbacks to that listener, which redraws the
 * cell. Applying a style writes its id and index to shared preferences, updates the caller's
 * button and icon maps, the stored login user and the server.
 */
package com.lorranix.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.Addresses;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is silenced because the fragment is built through a constructor with arguments
 * instead of a no-argument one.
 */
@SuppressLint("ValidFragment")
public class HomeStyleContent extends SherlockFragment {

    /**
     * Grid of style cells, filled by GridViewAdapter once onCreateView has set styles.
     */
    private GridView homeStylesGridView;
    private Context context;
    /**
     * Styles listed in the grid, read from kind in onCreateView; getCount and getView index into
     * this list.
     */
    private List<HomeStyle> styles;
    private LayoutInflater inflater;
    /**
     * Built again by initGridView each time the view is created.
     */
    private GridViewAdapter adapter;
    private ImageLoader imageLoader;
    /**
     * Preference store holding the chosen style id and its index page; getHomeStyleId is compared
     * against each cell's style to mark the one in use.
     */
    private SharePreferenceUtil util;
    /**
     * Download listeners keyed by the database record id of each style download; onprogresschange
     * and onprogresserror look them up here, and onDestroy empties it.
     */
    private Map<Integer, ProgressBarChangeListener> changeListenerMap = new HashMap<Integer, ProgressBarChangeListener>();
    private HomeStyleKind kind;
    /**
     * Button of each bound cell keyed by style id; the map comes from the caller, and getView adds
     * to it.
     */
    private Map<Integer, TextView> optButtonMap;
    /**
     * Selected-mark icon of each bound cell keyed by style id, shared with the caller in the same
     * way as optButtonMap.
     */
    private Map<Integer, ImageView> optSelectedIconMap;

    /**
     * Keeps the maps the caller passed in rather than copies, so entries this fragment adds are
     * seen by the caller and by anything else holding the same maps.
     */
    HomeStyleContent(HomeStyleKind kind, Map<Integer, TextView> optButtonMap, Map<Integer, ImageView> optSelectedIconMap) {
        this.kind = kind;
        this.optButtonMap = optButtonMap;
        this.optSelectedIconMap = optSelectedIconMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context is kept for the image loader, preferences, database services and
        // starting DownloadService.
        context = getActivity();
        imageLoader = new ImageLoader(context);
        imageLoader.setLoadHD(true);
        // Opens the preference file that stores the chosen style id and index page.
        util = new SharePreferenceUtil(context, "enternal_user_infos");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.home_style_content, null);
        homeStylesGridView = (GridView) view.findViewById(R.id.gridview);
        // The list is read again on every view creation, so the grid always shows the kind's
        // current styles.
        styles = kind.getStyles();
        initGridView();
        return view;
    }

    private void initGridView() {
        adapter = new GridViewAdapter();
        homeStylesGridView.setAdapter(adapter);
    }

    /**
     * Wires the cell button to act on its tag. Tag 1 makes a download record and starts the
     * download, tag 2 makes the style the current one, and tag 0 falls through both branches and
     * does nothing. homeStyleFile is the zip path worked out in getView.
     */
    private void setDownlaodListenerOnView(final GridViewAdapter.ViewHolder holder, final HomeStyle homeStyle, final File homeStyleFile) {
        holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The click is handled only when Tool.avoidFastClick(500) returns false.
                if (!Tool.avoidFastClick(500)) {
                    // A network connection is needed for every action except applying (tag 2), so
                    // a style already on the device can be chosen offline.
                    if (Tool.isHaveInternet(context) || (Integer) v.getTag() == 2) {
                        if ((Integer) v.getTag() == 1) {
                            // 创建文件目录
                            File homeStyleDir = new File(Constant.HOME_STYLE_PATH);
                            // Makes sure the style folder exists before the download writes the
                            // zip into it.
                            if (!homeStyleDir.exists()) {
                                homeStyleDir.mkdir();
                            }
                            final VideoBean bean = new VideoBean();
                            // The style id, as a string, is the record's video id. The same key is
                            // used to look the record up, delete it and stop its task.
                            bean.setVideoId(homeStyle.getStyleId() + "");
                            AppLog.d("wren", "bean.getVideoId()：" + bean.getVideoId());
                            bean.setPath(homeStyleFile.toString());
                            AppLog.d("wren", homeStyleFile.toString());
                            bean.setName(homeStyle.getStyleName());
                            bean.setDescribe(homeStyle.getStyleName());
                            bean.setPosition(0);
                            bean.setType(1);
                            int status;
                            // If any download or upload task is queued, the new record gets status
                            // 3 and the cell shows the wait text. Otherwise it gets status 2 and
                            // the progress bar. getView checks the same two values when it
                            // rebuilds the cell.
                            if (DownloadTaskQueue.getAllDownloadTaskSize() + TaskQueue.getAllUploadTaskSize() > 0) {
                                status = 3;
                            } else {
                                status = 2;
                            }
                            AppLog.d("long", "status:" + status);
                            bean.setStatus(status);
                            bean.setIsLocal(0);
                            bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                            bean.setUrl(homeStyle.getZippath());
                            bean.setKind(2);
                            bean.setVideoSize(homeStyle.getFileSize());
                            bean.setStyleId(homeStyle.getStyleId());
                            // 删除之前同videoId的数据
                            VideoService.deleteHomeStyleByVideoId(context, bean.getVideoId());
                            // The id returned here is the key for the listener and is sent to
                            // DownloadService as mId.
                            int id = VideoService.addVideo(context, bean);
                            AppLog.d("123", "id===============" + id);
                            holder.optLayout.setVisibility(View.VISIBLE);
                            v.setVisibility(View.GONE);
                            if (status == 2) {
                                holder.bar.setProgress(0);
                                holder.waitTextView.setVisibility(View.GONE);
                                holder.bar.setVisibility(View.VISIBLE);
                            } else {
                                holder.waitTextView.setVisibility(View.VISIBLE);
                                holder.bar.setVisibility(View.GONE);
                            }
                            // The listener is bound to this holder and style, and it ignores
                            // callbacks once the holder shows another style.
                            ProgressBarChangeListener changeListener = creatDownloadListener(holder, homeStyle);
                            changeListenerMap.put(id, changeListener);
                            // DownloadService gets the record's video id, position, target path,
                            // source url and id as string extras, plus kind 2.
                            Intent intent = new Intent(context, DownloadService.class);
                            intent.putExtra("videoId", bean.getVideoId());
                            intent.putExtra("mPosition", bean.getPosition() + "");
                            intent.putExtra("mPath", bean.getPath());
                            intent.putExtra("mUrl", bean.getUrl());
                            intent.putExtra("mId", id + "");
                            intent.putExtra("kind", 2);
                            context.startService(intent);
                            // 取消下载
                            holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    holder.optLayout.setVisibility(View.GONE);
                                    v.setVisibility(View.VISIBLE);
                                    v.setEnabled(true);
                                    holder.bar.setVisibility(View.GONE);
                                    holder.waitTextView.setVisibility(View.VISIBLE);
                                    changeListenerMap.remove(bean.getId());
                                    DownloadTaskQueue.stopDownloadStyleTak(bean.getVideoId(), true);
                                    VideoService.deleteHomeStyleByVideoId(context, bean.getVideoId());
                                    if (homeStyleFile.exists()) {
                                        homeStyleFile.delete();
                                    }

                                }
                            });
                        } else if ((Integer) v.getTag() == 2) {
                            // 还原之前选中装饰的按钮样式
                            TextView previousButton = optButtonMap.get(util.getHomeStyleId());
                            if (previousButton != null) {
                                previousButton.setText("推荐装饰");
                                previousButton.setBackgroundResource(R.drawable.home_style_normal);
                                previousButton.setTag(2);
                            }
                            ImageView selecterIcon = optSelectedIconMap.get(util.getHomeStyleId());
                            if (selecterIcon != null) {
                                selecterIcon.setVisibility(View.GONE);
                            }
                            //上传配置给服务器
                            final int styleId = homeStyle.getStyleId();
                            // The id is saved before the server call, so the local choice stands
                            // whatever the request returns.
                            util.setHomeStyleId(styleId);
                            if (Tool.isHaveInternet(context)) {
                                setHomeStyle2Net(styleId);
                            }
                            //首页在本地的url地址
                            final String styleIndex = Constant.HOME_STYLE_PATH + "/" + styleId + "/" + "style" + styleId + "_android.html";
                            if (styleId == 0) {
                                util.setHomeStyleIndex(Addresses.MY_HOME_STYLE1);
                            } else if (styleId == 2) {
                                util.setHomeStyleIndex(Addresses.MY_HOME_STYLE2);
                            } else {
                                util.setHomeStyleIndex(styleIndex);
                            }
                            holder.button.setText("我的装饰");
                            holder.button.setBackgroundResource(R.drawable.home_style_pressed);
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                            // Tag 0 makes later clicks on this button do nothing until another
                            // style is chosen.
                            holder.button.setTag(0);
                            // 更新内存中UserBean
                            final UserBean loginUser = UserDaoService.getLoginUser(EternalApp.getInstance());
                            loginUser.setZipPath(homeStyle.getZippath());
                            loginUser.setStyleId(homeStyle.getStyleId());
                            loginUser.setFileSize(homeStyle.getFileSize());
                            User.setLoginUser(loginUser);
                            // 更新数据库里UserBean
                            UserDaoService.updateLoginUser(context, loginUser);
                            ToastUtil.shortToast(context, "风格切换成功");
                        }
                    } else {
                        ToastUtil.shortToast(context, "当前为无网络状态，不可操作");
                    }

                }
            }
        });
    }

    /**
     * 进度条回调接口
     * 
     */
    interface ProgressBarChangeListener {

        public void onChange(int sourceId, int process);

        public void onError(int sourceId);
    }

    /**
     * Entry point for download progress of the record with this id. If no listener is registered,
     * as after a cancel or onDestroy, the call does nothing.
     */
    public void onprogresschange(int sourceId, int process) {
        if (changeListenerMap.get(sourceId) != null) {
            changeListenerMap.get(sourceId).onChange(sourceId, process);
        }
    }

    /**
     * Error entry point for the record with this id; it does nothing if no listener is registered.
     */
    public void onprogresserror(int sourceId) {
        if (changeListenerMap.get(sourceId) != null) {
            changeListenerMap.get(sourceId).onError(sourceId);
        }
    }

    // 图片跳转
    private void jumpPicBrowse(View view, final String imageurl, final ImageLoader imageLoader) {
        // Tapping the thumbnail opens a HomeStyleBigImage for the same url, using the shared
        // loader.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new HomeStyleBigImage(context, imageurl, imageLoader).show();
            }
        });
    }

    /**
     * 上传装饰id到服务器记录
     * 
     * @param styleId
     */
    private void setHomeStyle2Net(int styleId) {
        AppLog.d("HHH", "style id = " + styleId);
        WebParameters params = new WebParameters();
        params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        params.add("operation", "set");
        params.add("favoriteStyle", styleId);
        AsyncWebRunner.request("style/manageStyle", params, "POST", new RequestListener() {

            @Override
            public void onDoubleLogin() {

            }

            @Override
            public void onError(WeiboException e) {

            }

            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onComplete(String response) {
                ToastUtil.shortToast(context, "模版修改成功！");
            }
        });
    }

    // 下载控制器
    private ProgressBarChangeListener creatDownloadListener(final GridViewAdapter.ViewHolder holder, final HomeStyle homeStyle) {

        return new ProgressBarChangeListener() {

            @Override
            public void onChange(final int sourceId, final int process) {
                // Grid views are recycled, so the holder may now show another style. Comparing the
                // references stops a late callback from drawing over that style's cell.
                if (holder.homeStyle != homeStyle) {
                    return;
                }
                // 更新界面
                holder.bar.setProgress(process);
                holder.waitTextView.setVisibility(View.GONE);
                holder.button.setVisibility(View.GONE);
                holder.bar.setVisibility(View.VISIBLE);
                // Progress is compared with the file size that getView set as the bar's maximum.
                // With a size of 2048, progress 2048 marks the download done and shows the button
                // again in the "my decoration" or apply state.
                if (process == homeStyle.getFileSize()) {
                    holder.button.setVisibility(View.VISIBLE);
                    // 下载完成，判断是否为正在使用的装饰
                    if (util.getHomeStyleId() == homeStyle.getStyleId()) {
                        holder.button.setText("我的装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_pressed);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        holder.button.setTag(0);
                    } else {
                        holder.button.setText("推荐装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_normal);
                        holder.button.setTag(2);
                    }
                    holder.optLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int sourceId) {
                if (holder.homeStyle != homeStyle) {
                    return;
                }
                AppLog.d("kestrel", "sourceId===" + sourceId + "error");
                // On error the cell goes back to the download state (tag 1), so the user can start
                // again.
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText("立即下载");
                holder.button.setBackgroundResource(R.drawable.home_style_download);
                holder.button.setTag(1);
                holder.optLayout.setVisibility(View.GONE);
                
            }

        };
    }

    @Override
    public void onDestroy() {
        AppLog.d("long", "onDestroy");
        // Clearing the map means progress or error callbacks that arrive after the fragment is
        // destroyed find no listener.
        changeListenerMap.clear();
        super.onDestroy();
    }

    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells reuse their ViewHolder from the view tag, so the lookups are only
            // done when a new cell is inflated.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.home_style_download_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.home_style_img1);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.home_style_selecked);
                holder.button = (TextView) convertView.findViewById(R.id.home_style_btn1);
                holder.bar = (ProgressBar) convertView.findViewById(R.id.home_style_progressbar1);
                holder.optLayout = (RelativeLayout) convertView.findViewById(R.id.home_style_downlaod_opt1);
                holder.cancelButton = (Button) convertView.findViewById(R.id.home_style_cancel_but1);
                holder.waitTextView = (TextView) convertView.findViewById(R.id.home_style_textView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row is bound on every call, so a recycled view always shows the style at its
            // current position.
            {
                AppLog.d("long", "getView position:" + position);
                final HomeStyle homeStyle = styles.get(position);
                holder.homeStyle = homeStyle;
                // Every visible part is reset first, because a recycled cell may still show the
                // state of the style it had before.
                holder.selectedIcon.setVisibility(View.GONE);
                holder.optLayout.setVisibility(View.GONE);
                holder.button.setVisibility(View.VISIBLE);
                holder.bar.setProgress(0);
                // The bar's maximum is the style's file size, so progress values from the download
                // are in the same unit as onChange's completion test.
                holder.bar.setMax(homeStyle.getFileSize());
                AppLog.d("kestrel", "homeStyle.getFileSize()==" + homeStyle.getFileSize() + "homeStyle.getThumbnail()==" + homeStyle.getThumbnail());
                // Maps are overwritten on each bind, so each style id points to the cell that last
                // showed it.
                optButtonMap.put(homeStyle.getStyleId(), holder.button);
                optSelectedIconMap.put(homeStyle.getStyleId(), holder.selectedIcon);
                imageLoader.DisplayImage(homeStyle.getThumbnail(), holder.imageView, false);
                // 文件路径
                File homeStyleDir = new File(Constant.HOME_STYLE_PATH);
                if (!homeStyleDir.exists()) {
                    homeStyleDir.mkdir();
                }
                // The downloaded archive is HOME_STYLE_PATH/<styleId>.zip. The folder
                // HOME_STYLE_PATH/<styleId> checked below counts as the installed style.
                final File homeStyleFile = new File(homeStyleDir.toString() + "/" + homeStyle.getStyleId() + ".zip");
                // 从数据中读取任务
                final VideoBean styleBean = VideoService.getOneHomeStyle(context, homeStyle.getStyleId() + "");
                // Tag 1 is the default, and the state checks below change it when the style is
                // installed or is a linked template.
                holder.button.setTag(1);
                // 设置下载管理器
                setDownlaodListenerOnView(holder, homeStyle, homeStyleFile);
                // 大图浏览
                jumpPicBrowse(holder.imageView, homeStyle.getThumbnail(), imageLoader);
                // 当前装饰是否被下载或正在使用
                File homeStyleFileDir = new File(homeStyleDir.toString() + "/" + homeStyle.getStyleId());
                // An existing style folder means the style is installed. The cell is tag 0 if it
                // is the stored choice, otherwise tag 2.
                if (homeStyleFileDir.exists()) {
                    if (util.getHomeStyleId() == homeStyle.getStyleId()) {
                        holder.button.setText("我的装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_pressed);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        holder.button.setTag(0);
                    } else {
                        holder.button.setText("推荐装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_normal);
                        holder.button.setTag(2);
                    }
                } else if (styleBean != null) {
                    AppLog.d("long", "styleBean.getStatus():" + styleBean.getStatus());
                    // 如果数据库保存下载记录
                    // 取消下载
                    holder.cancelButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!Tool.avoidFastClick(500)) {
                                holder.optLayout.setVisibility(View.GONE);
                                holder.button.setVisibility(View.VISIBLE);
                                holder.bar.setVisibility(View.GONE);
                                holder.waitTextView.setVisibility(View.VISIBLE);
                                changeListenerMap.remove(styleBean.getId());
                                AppLog.d("long", "取消下载2222stopDownloadTaskUtil：" + styleBean.getVideoId());
                                DownloadTaskQueue.stopDownloadStyleTak(styleBean.getVideoId(), true);
                                // One second after stopping the task, a background thread deletes
                                // the record, but only if the stored record still has the same id.
                                // A newer record made for the same style in that time is kept.
                                new Thread() {
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                            VideoBean current = VideoService.getOneHomeStyle(context, styleBean.getVideoId());
                                            if (current != null && current.getId() == styleBean.getId()) {
                                                VideoService.deleteHomeStyleByVideoId(context, styleBean.getVideoId());
                                            }
                                            AppLog.d("long", "删除数据库2222：" + styleBean.getVideoId());
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    };
                                }.start();

                                if (homeStyleFile.exists()) {
                                    homeStyleFile.delete();
                                }
                            }
                        }
                    });

                    // The selected mark follows the stored choice even while the style is not yet
                    // installed.
                    if (util.getHomeStyleId() == styleBean.getStyleId()) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                    AppLog.d("kst", "styleBean.getVideoId()" + styleBean.getVideoId() + "  styleBean.getStatus()==" + styleBean.getStatus());
                    if (styleBean.getStatus() == 2) {
                        // 正在下载状态
                        holder.optLayout.setVisibility(View.VISIBLE);
                        holder.button.setVisibility(View.GONE);
                        holder.waitTextView.setVisibility(View.GONE);
                        holder.bar.setVisibility(View.VISIBLE);
                        // 设置进度变化监听
                        changeListenerMap.put(styleBean.getId(), creatDownloadListener(holder, homeStyle));
                    } else if (styleBean.getStatus() == 3) {
                        // 准备下载状态
                        holder.optLayout.setVisibility(View.VISIBLE);
                        holder.button.setVisibility(View.GONE);
                        holder.waitTextView.setVisibility(View.VISIBLE);
                        holder.bar.setVisibility(View.GONE);
                        // 设置进度变化监听
                        changeListenerMap.put(styleBean.getId(), creatDownloadListener(holder, homeStyle));
                    } else {
                        // 未下载状态
                        holder.button.setText("立即下载");
                        holder.button.setBackgroundResource(R.drawable.home_style_download);
                    }
                } else {
                    // 如果数据库没有下载记录
                    if (util.getHomeStyleId() == homeStyle.getStyleId()) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                    holder.button.setText("立即下载");
                    holder.button.setBackgroundResource(R.drawable.home_style_download);
                }

                int homeStyleId = homeStyle.getStyleId();
                AppLog.d("long", "homeStyle.getStyleId():" + homeStyle.getStyleId());
                AppLog.d("long", "util.getHomeStyleId():" + util.getHomeStyleId());
                // 如果是链接模版
                if (homeStyleId == 0 || homeStyleId == 2) {
                    if (util.getHomeStyleId() == homeStyleId) {
                        holder.button.setText("我的装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_pressed);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        holder.button.setTag(0);
                    } else {
                        holder.button.setText("推荐装饰");
                        holder.button.setBackgroundResource(R.drawable.home_style_normal);
                        holder.button.setTag(2);
                    }
                }
            }

            return convertView;
        }

        // 优化用ViewHolder
        class ViewHolder {

            ImageView imageView, selectedIcon;
            TextView button;
            ProgressBar bar;
            Button cancelButton;
            RelativeLayout optLayout;
            TextView waitTextView;
            HomeStyle homeStyle;
        }
    }
}
