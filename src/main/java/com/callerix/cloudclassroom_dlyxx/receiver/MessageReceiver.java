/*
 * Reacts to push-service callbacks for this app. When a pushed notification has been shown, it
 * downloads the current notice list into notice.json using the shared NetWorkUtil HTTP client. In
 * the success callback, after the download finishes, it parses that file into the local database
 * and then broadcasts a list-update intent. The register, unregister, tag and text-message
 * callbacks only check their input and build local status text or parse custom content. A static
 * helper reports whether another package's activity is on top.
 */
package com.callerix.cloudclassroom_dlyxx.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.Parse;
import com.callerix.training.MyApp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";

    private NotificationManager mNotificationManager;

    private Notification mNotification;

    /**
     * A single intent with the list-update action, created once per receiver instance and sent
     * again after each successful notice parse.
     */
    private Intent intent = new Intent("com.callerix.cloudclassroom.activity.UPDATE_LISTVIEW");


    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        // The push service can hand over null arguments; without both values there is nothing to
        // fetch for.
        if (context == null || notifiShowedRlt == null) {
            return;
        }

        MyApp application = (MyApp) context.getApplicationContext();
        NetWorkUtil http = NetWorkUtil.getInstance(context);
        RequestParams params = new RequestParams();
        // The logged-in user's id from MyApp is sent under the class_id parameter name.
        params.addBodyParameter("class_id", MyApp.user_id);
        // The file name is fixed, so each download replaces the notice file that the parser reads
        // next.
        final String target = MyApp.getUserJsonDir() + "/notice.json";
        // The false flag turns off resuming, so the file is written from scratch; the call returns
        // at once and the callbacks run when the download ends.
        http.getHttp().download(HttpRequest.HttpMethod.POST, "https://www.training-portal.example/cs/device/notice.do", target, params, false, new RequestCallBack<File>() {
            private MyDbHelper dbHelper;

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The parser reads the file just written at target and stores the notices through
                // the shared database helper. The broadcast comes after this, so listeners see the
                // stored rows.
                dbHelper = MyDbHelper.getInstance(context);
                Parse parser = new Parse(context);
                parser.parseNotice(target, dbHelper);
                context.sendBroadcast(intent);
            }

            // Failures are dropped with no parse and no broadcast, so the notices already in the
            // database stay as they were.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Only the top task is requested. The method returns true when that task's top activity
     * belongs to another package, and false when it belongs to this app or when the list is empty.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode != 0) {
            text = "反注册失败" + errorCode;
        }
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        }
        else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }

        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        }
        else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
    }


    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        String customContent = message.getCustomContent();
        // Custom content is parsed only when it is non-empty; malformed JSON is logged and then
        // ignored.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                if (!customJson.isNull("key")) {
                    String value = customJson.getString("key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
    }

}
