/*
 * Sends video and music upload-control requests to the server and turns each JSON reply into a
 * callback. uploadData maps an HttpRequestID to an endpoint path, and uploadData2Server posts to
 * it with the form parameters that initParams builds for the same id. The anonymous listener then
 * parses the reply for that id and calls exactly one method on the caller's IUploadDataCallBack.
 * Only uploadData does anything; the other DataManager operations are left empty.
 */
package com.lorranix.data;

import android.content.Context;

import com.lorranix.EternalApp;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.AppLog;
import com.lorranix.util.HttpRequstUtil;
import com.lorranix.util.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据管理
 * @ClassName: UploadDataManager
 */
public class UploadDataManager  extends DataManager {


    public UploadDataManager() {
    }

    @Override
    public void addData(Context context, Object data, HttpRequestID httpRequestID, IAddDataCallBack iAddDataCallBack) {

    }

    @Override
    public void getData(Context context, Object data, HttpRequestID httpRequestID, IDataCallBack iDataCallBack) {

    }

    @Override
    public void updateData(Context context, Object data, HttpRequestID httpRequestID, IUpdateDataCallBack iUpdateDataCallBack) {

    }

    @Override
    public void deleteData(Context context, Object data, HttpRequestID httpRequestID, IDeleteDataCallBack iDeleteDataCallBack) {

    }

    /**
     * Each id is compared against a different constant, so at most one branch runs. An id not
     * listed here sends no request and never calls the callback, so a caller waiting on it would
     * wait forever.
     */
    @Override
    public void uploadData(Context context, Object data, HttpRequestID httpRequestID, IUploadDataCallBack iUploadDataCallBack) {


        // UPLOAD_VIDEO, GET_REUPLOAD_VIDEO, REUPLOAD_VIDEO and PAUSE_VIDEO all post to the same
        // path. Only the parameters from initParams tell them apart, for example flag "pause" for
        // PAUSE_VIDEO, or sourceid plus position for the two reupload ids.
        if (httpRequestID == HttpRequestID.UPLOAD_VIDEO) {
            uploadData2Server(context, "video/uploadvideo", data, httpRequestID, iUploadDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_REUPLOAD_VIDEO) {
            uploadData2Server(context, "video/uploadvideo", data, httpRequestID, iUploadDataCallBack);
        }
        if (httpRequestID == HttpRequestID.REUPLOAD_VIDEO) {
            uploadData2Server(context, "video/uploadvideo", data, httpRequestID, iUploadDataCallBack);
        }
        // Re-transcoding is the only video id with its own path. initParams pairs it with flag
        // "retran".
        if (httpRequestID == HttpRequestID.RETRANSCODING_VIDEO) {
            uploadData2Server(context, "video/updateVideo", data, httpRequestID, iUploadDataCallBack);
        }
        if (httpRequestID == HttpRequestID.PAUSE_VIDEO) {
            AppLog.d("dingdong", "uploadServerPause");
            uploadData2Server(context, "video/uploadvideo", data, httpRequestID, iUploadDataCallBack);
        }
        // Both music ids post to one path. initParams sets flag "breakget" for REUPLOAD_MUSIC and
        // "pause" for PAUSE_MUSIC.
        if (httpRequestID == HttpRequestID.REUPLOAD_MUSIC) {
            uploadData2Server(context, "music/socketuploadMusic", data, httpRequestID, iUploadDataCallBack);
        }
        if (httpRequestID == HttpRequestID.PAUSE_MUSIC) {
            AppLog.d("dingdong", "uploadServerPause");
            uploadData2Server(context, "music/socketuploadMusic", data, httpRequestID, iUploadDataCallBack);
        }


    }


    // 上传文件数据到服务器
    private void uploadData2Server(Context context, String url, Object data,
                                   final HttpRequestID httpRequestID, final IUploadDataCallBack iUploadDataCallBack) {
        // A new HttpRequstUtil is made for every request. The listener closes over
        // iUploadDataCallBack, so replies are delivered only to this caller.
        HttpRequstUtil httpRequstUtil = new HttpRequstUtil(context);
        // initParams returns null for ids it does not handle. uploadData only reaches this line
        // with the seven ids that initParams covers.
        httpRequstUtil.HttpRequestByPost(url, initParams(httpRequestID, data),
                httpRequestID, new HttpRequestListrener() {
                    @Override
                    public void httpResponseError(int code, HttpRequestID httpRequestID) {
                        if (httpRequestID == HttpRequestID.UPLOAD_VIDEO) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    -1, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.GET_REUPLOAD_VIDEO) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    -1, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.REUPLOAD_VIDEO) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    -1, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.RETRANSCODING_VIDEO) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    code, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.PAUSE_VIDEO) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    code, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.REUPLOAD_MUSIC) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    code, httpRequestID);
                        }
                        if (httpRequestID == HttpRequestID.PAUSE_MUSIC) {
                            iUploadDataCallBack.onUploadDataErrorCallBack(
                                    code, httpRequestID);
                        }

                    }


                    @Override
                    public void httpResponse(String jsonString, HttpRequestID httpRequestID) {
                        AppLog.d("video", "jsonString==" + jsonString);

                        JSONObject jsonObject;

                        // Here "success" is read with getInt. The reupload and pause branches
                        // below read it as a string and parse it.
                        if (httpRequestID == HttpRequestID.UPLOAD_VIDEO) {
                            try {
                                jsonObject = new JSONObject(jsonString);
                                int success = jsonObject.getInt("success");
                                if (success == 1) {
                                    // JsonUtils.parsBean picks what to parse from the id. For
                                    // UPLOAD_VIDEO its result is cast to a string map, and a null
                                    // result is reported as error 0 instead of success.
                                    Map<String, String> map = (Map<String, String>) JsonUtils.parsBean(httpRequestID, jsonString);

                                    if (map == null) {
                                        iUploadDataCallBack.onUploadDataErrorCallBack(0,
                                                httpRequestID);
                                    } else {
                                        iUploadDataCallBack.onUploadDataSuccessCallBack(map,
                                                httpRequestID);
                                    }
                                } else {
                                    // The error code arrives as a string. For example,
                                    // "errorcode":"1003" is passed on as 1003.
                                    int errorcode = Integer.parseInt(jsonObject.getString("errorcode"));
                                    iUploadDataCallBack.onUploadDataErrorCallBack(errorcode, httpRequestID);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unparseable JSON, or a missing field, is reported as error code
                                // 0.
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }

                        }
                        // The raw reply is handed over as success without any parsing. The
                        // receiver has to check the success field itself.
                        if (httpRequestID == HttpRequestID.GET_REUPLOAD_VIDEO) {
                            iUploadDataCallBack.onUploadDataSuccessCallBack(jsonString,
                                    httpRequestID);

                        }
                        if (httpRequestID == HttpRequestID.REUPLOAD_VIDEO) {
                            try {
                                jsonObject = new JSONObject(jsonString);
                                // On success, parsBean's result is cast to String and passed on as
                                // the position returned by the server.
                                if (Integer.parseInt(jsonObject.getString("success")) == 1) {

                                    String position = (String) JsonUtils.parsBean(httpRequestID, jsonString);
                                    iUploadDataCallBack.onUploadDataSuccessCallBack(position,
                                            httpRequestID);
                                } else {
                                    iUploadDataCallBack.onUploadDataErrorCallBack(Integer.parseInt(jsonObject.getString("errorcode")), httpRequestID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }

                        }
                        // This branch follows the same steps as REUPLOAD_VIDEO: parse "success"
                        // from a string, pass on parsBean's string result, or pass on "errorcode".
                        if (httpRequestID == HttpRequestID.RETRANSCODING_VIDEO) {
                            AppLog.d("dingdongkai", "jsonString==" + jsonString);
                            try {
                                JSONObject jsonObject1 = new JSONObject(jsonString);
                                if (Integer.parseInt(jsonObject1.getString("success")) == 1) {
                                    String position = (String) JsonUtils.parsBean(httpRequestID, jsonString);
                                    iUploadDataCallBack.onUploadDataSuccessCallBack(position,
                                            httpRequestID);
                                } else {
                                    iUploadDataCallBack.onUploadDataErrorCallBack(Integer.parseInt(jsonObject1.getString("errorcode")), httpRequestID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }

                        }
                        if (httpRequestID == HttpRequestID.PAUSE_VIDEO) {
                            AppLog.d("123", "PAUSE_VIDEO    jsonString=" + jsonString);
                            try {
                                jsonObject = new JSONObject(jsonString);
                                // The test is inverted compared with the other branches. Only
                                // success 0 counts as failure, and any other value, such as 1 or
                                // 2, gives a success callback with payload 1.
                                if (Integer.parseInt(jsonObject.getString("success")) == 0) {
                                    // Error code 2007 is forwarded unchanged. Every other code is
                                    // collapsed to 0, so callers can single out only 2007.
                                    if (2007 == jsonObject.getInt("errorcode")) {
                                        iUploadDataCallBack.onUploadDataErrorCallBack(2007, httpRequestID);
                                    } else {
                                        iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                                    }
                                } else {
                                    iUploadDataCallBack.onUploadDataSuccessCallBack(1, httpRequestID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }
                        }


                        // The resume point is read straight from the "data" field as a string,
                        // without JsonUtils.
                        if (httpRequestID == HttpRequestID.REUPLOAD_MUSIC) {
                            try {
                                AppLog.d("dingding", "Reupload  jsonString===" + jsonString);
                                JSONObject object = new JSONObject(jsonString);
                                if (Integer.parseInt(object.getString("success")) == 1) {
                                    String startPostion = object.getString("data");
                                    iUploadDataCallBack.onUploadDataSuccessCallBack(startPostion,
                                            httpRequestID);
                                } else {
                                    iUploadDataCallBack.onUploadDataErrorCallBack(Integer.parseInt(object.getString("errorcode")), httpRequestID);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }

                        }
                        if (httpRequestID == HttpRequestID.PAUSE_MUSIC) {
                            try {
                                AppLog.d("dingding", "Pause   jsonString===" + jsonString);
                                JSONObject object = new JSONObject(jsonString);
                                // A successful music pause reports payload 0, while a successful
                                // video pause reports 1. Callers must not compare payloads across
                                // the two ids.
                                if (Integer.parseInt(object.getString("success")) == 1) {
                                    iUploadDataCallBack.onUploadDataSuccessCallBack(0,
                                            httpRequestID);
                                } else {
                                    iUploadDataCallBack.onUploadDataErrorCallBack(Integer.parseInt(object.getString("errorcode")), httpRequestID);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iUploadDataCallBack.onUploadDataErrorCallBack(0, httpRequestID);
                            }

                        }
                    }
                });
    }

    /**
     * 适用于所有参数在网络请求中为String类型
     */
    protected static WebParameters initParams(HttpRequestID httpRequestID, Object data) {
        // params stays null for any id without a branch below, and null is what the method
        // returns.
        WebParameters params = null;

        // Each branch begins with the clienttoken and serverauth of the logged-in user, fetched
        // from the application instance. The lookup runs twice per request, and a null user would
        // fail at getClientToken.
        if (httpRequestID == HttpRequestID.UPLOAD_VIDEO) {
            // data must be a Map<String, String> for this id; any other type throws
            // ClassCastException here.
            Map<String, String> data_temp = (Map<String, String>) data;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            // The caller's map needs the keys content, filename, checktype, fileSize and
            // accessLevel. A missing key makes get return null for that parameter.
            params.add("content", data_temp.get("content"));
            params.add("filename", data_temp.get("filename"));
            params.add("checktype", data_temp.get("checktype"));
            params.add("fileSize", data_temp.get("fileSize"));
            params.add("accessLevel", data_temp.get("accessLevel"));

        } else if (httpRequestID == HttpRequestID.GET_REUPLOAD_VIDEO) {
            Map<String, String> data_temp = (Map<String, String>) data;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            // The caller's "videoId" is sent under the name "sourceid". The caller's "position"
            // gives the offset to resume from.
            params.add("sourceid", data_temp.get("videoId"));
            params.add("position", data_temp.get("position"));

        } else if (httpRequestID == HttpRequestID.REUPLOAD_VIDEO) {
            Map<String, String> data_temp = (Map<String, String>) data;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("sourceid", data_temp.get("videoId"));
            params.add("position", data_temp.get("position"));

        } else if (httpRequestID == HttpRequestID.RETRANSCODING_VIDEO) {
            Map<String, String> data_temp = (Map<String, String>) data;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", "retran");
            // Re-transcoding names the same "videoId" value "blogId" on the wire.
            params.add("blogId", data_temp.get("videoId"));

        } else if (httpRequestID == HttpRequestID.PAUSE_VIDEO) {
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            // For a pause, data is not a map. It is turned into text by concatenation, so a Long
            // 42 becomes "42" and null becomes "null".
            params.add("sourceid", data + "");
            params.add("flag", "pause");
        } else if (httpRequestID == HttpRequestID.REUPLOAD_MUSIC) {
            Map<String, String> data_temp = (Map<String, String>) data;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            // "filesize" here is lowercase, while the video upload branch sends "fileSize". The
            // map keys must match each branch exactly.
            params.add("flag", "breakget");
            params.add("sourceid", data_temp.get("videoId"));
            params.add("musicname", data_temp.get("musicname"));
            params.add("filesize", data_temp.get("filesize"));
        } else if (httpRequestID == HttpRequestID.PAUSE_MUSIC) {
            params = new WebParameters();
            params.add("clienttoken", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService
                    .getLoginUser(EternalApp.getInstance()).getServerAuth());
            // This branch builds the same parameters as PAUSE_VIDEO; only the endpoint path chosen
            // in uploadData differs.
            params.add("sourceid", data + "");
            params.add("flag", "pause");
        }
        return params;
    }
}
