/*
 * Shows a nine-tile tool grid and opens a different screen for each tapped position from 0 to 8.
 * The family tree and personal information tiles first check the logged-in user's mobile number,
 * and for personal information also the verified flag. A user who fails that check goes to
 * PerfectInfosActivity for a result, and onActivityResult resumes the same route when the expected
 * result code comes back. Back and the home icon both close this screen and reopen
 * CircleMainActivity with clear top. An HTTP response moves the user to their home unless its
 * error code marks a double login.
 */
package com.lorranix.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.adapter.SudokuAdapter;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.receiver.InternetReceiver;
import com.lorranix.ui.account.PerfectInfosActivity;
import com.lorranix.ui.family.NewFamilyTreeActivity;
import com.lorranix.ui.more.HelpActivity;
import com.lorranix.ui.more.HomeStyleSelectActivity;
import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.ui.newnote.NewNoteMain;
import com.lorranix.ui.person.PersonalInformationActivity;
import com.lorranix.ui.photo.AlbumActivity;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class SudokuActivity extends BaseActivity {
    private GridView mGridView;
    /**
     * Set when the object is built, so it is the activity itself and is used for every navigation
     * call.
     */
    private Context mContext = this;
    private InternetReceiver receiver;
    /**
     * Written in HttpResponse and read inside the runnable posted from it.
     */
    private boolean isDoubleLogin = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);
        initView();
        initEvent();
    }

    private void initEvent() {
        // The update check runs each time the screen is created, before the grid listener is
        // attached.
        Tool.checkAppUpdate(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions must match the tile order that SudokuAdapter lays out.
                switch (position) {
                    case 0:
                        startActivity(mContext, AlbumActivity.class);
                        break;
                    case 1:
                        startActivity(mContext, NewBackgroundMusicActiviy.class);
                        break;
                    case 2:
                        startActivity(mContext, NewVideoListActivity.class);
                        break;
                    case 3:
                        // FragmentManagerActivity receives key 2.
                        Bundle bundle = new Bundle();
                        bundle.putInt("key", 2);

                        startActivity(mContext, FragmentManagerActivity.class, bundle);
                        break;
                    case 4:
                        // The note screen opens only when avoidFastClick returns false, which
                        // guards against repeated taps within 800 ms.
                        if (!Tool.avoidFastClick(800)) {
                            startActivity(mContext, NewNoteMain.class);
                        }

                        break;
                    case 5:
                        startActivity(mContext, HomeStyleSelectActivity.class);
                        break;
                    case 6:

                        // A null or empty mobile number sends the user to complete their profile
                        // with flag FamilyTree and request code 1001; otherwise the family tree
                        // opens directly.
                        if (UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile() == null
                                || UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile().equals("")) {

                            Intent intent = new Intent(mContext,
                                    PerfectInfosActivity.class);
                            intent.putExtra("flag", "FamilyTree");
                            startActivityForResult(intent, 1001);
                        } else {
                            // The source "base" is saved in the enternal_user_infos preferences
                            // and also passed as the from extra.
                            new SharePreferenceUtil(mContext, "enternal_user_infos").setFamilyMemberFrom("base");
                            Bundle extras = new Bundle();
                            extras.putString("from", "base");
                            Intent intent = new Intent(mContext, NewFamilyTreeActivity.class);
                            intent.putExtras(extras);
                            mContext.startActivity(intent);

                        }

                        // The slide animation applies to whichever screen was started in either
                        // branch.
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    case 7:

                        // Personal information also needs verified to equal 1; a user with a
                        // mobile number who is not verified still goes to profile completion.
                        if (UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile() == null
                                || UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile().equals("")
                                || UserDaoService.getLoginUser(EternalApp.getInstance()).getVerified() != 1) {

                            Intent intent = new Intent(mContext,
                                    PerfectInfosActivity.class);
                            intent.putExtra("flag", "PersonalInfo");
                            startActivityForResult(intent, 1000);
                            // The slide animation is used only on the profile-completion path
                            // here.
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            startActivity(mContext, PersonalInformationActivity.class);
                        }

                        break;
                    case 8:

                        startActivity(mContext, HelpActivity.class);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with result 2000 means profile completion succeeded for personal
        // information, so that screen opens next.
        if (requestCode == 1000) {

            if (resultCode == 2000) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", "SudokuActivity");
                startActivity(mContext, PersonalInformationActivity.class);
            }

        }
        // Request 1001 with result 2001 repeats the direct family tree route from tile 6.
        if (requestCode == 1001) {
            if (resultCode == 2001) {
                new SharePreferenceUtil(mContext, "enternal_user_infos").setFamilyMemberFrom("base");
                Bundle bundle = new Bundle();
                bundle.putString("from", "base");
                Intent intent = new Intent(mContext, NewFamilyTreeActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }

    private void initView() {
        actionBar.setTitle(R.string.tool);
        mGridView = (GridView) findViewById(R.id.main_gridview);
        // The adapter is given the grid view as well as the context.
        mGridView.setAdapter(new SudokuAdapter(context, mGridView));

    }

    private void handle() {
        receiver = new InternetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    public boolean onOptionsItemSelected(
            MenuItem item) {
        // The home icon works like back: it closes this screen and reopens the main circle screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                startActivityClearTop(mContext, CircleMainActivity.class);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced, so back always returns to CircleMainActivity.
        finish();
        startActivityClearTop(mContext, CircleMainActivity.class);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void HttpResponse(String json, HttpRequestID requestID) {
        // If the body is not JSON or has no errorcode field, the exception is caught and no
        // navigation happens.
        try {
            JSONObject jsonObject = new JSONObject(json);

            String errCode = jsonObject.getString("errorcode");
            // Error code 1005 marks a double login; any other code lets the user into their home.
            if ("1005".equals(errCode)) {
                isDoubleLogin = true;
            } else {
                isDoubleLogin = false;

            }
            // Navigation is posted to the UI thread, and the flag is read there when the runnable
            // runs.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AppLog.d("JML", "isDoubleLogin = " + isDoubleLogin);
                    if (!isDoubleLogin) {
                        Tool.enterMyHome(context);

                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void HttpResponseError(int status, HttpRequestID requestID) {
    }

}
