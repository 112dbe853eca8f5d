/*
 * Base screen class for the app. onCreate wires up shared helpers (network, parsing, database,
 * downloads, bitmaps, preferences), registers the activity with AppManager, copies the saved login
 * into public fields and prepares a reusable loading dialog. Each onStart reloads the login fields
 * and resumes a queued course download when the network is up and nothing is downloading. It also
 * starts a background version check that can offer to download and install a new APK. onDestroy
 * removes the activity from AppManager. Subclasses read the public fields directly, so these are
 * set only once super.onCreate has run.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Login;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseManager;
import com.callerix.cloudclassroom_dlyxx.download.DownloadCourseService;
import com.callerix.cloudclassroom_dlyxx.tools.AppManager;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.DesUtil;
import com.callerix.cloudclassroom_dlyxx.tools.Encrypt;
import com.callerix.cloudclassroom_dlyxx.tools.FileUtil;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.tools.Parse;
import com.callerix.cloudclassroom_dlyxx.tools.SPUtil;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.callerix.training.MyApp;
import com.callerix.training.util.SharedPrefrece;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class BaseActivity extends FragmentActivity {

    public NetWorkUtil netWorkUtil;

    // Both ctx and context are set to this activity in onCreate; appContext is the application
    // context.
    public Activity ctx;
    public Context context;
    public Context appContext;
    public BitmapUtils bitmapUtils;

    // Copied from MyApp in onCreate, not measured here.
    public int mWidth, mHeight;
    public LayoutInflater mInflater;
    public FragmentManager mFragmentManager;

    public Parse parse;

    public MyApp app;
    public DbUtils dbUtil;
    public MyDbHelper dbHelper;
    public AppManager appManager;

    public DownloadCourseManager downloadManager;

    // The login fields below are filled by isUserActivated from the saved login. When no login is
    // saved they keep these defaults, and status stays null.
    public String status;// 用户状态
    public String user_id = "";// 用户id
    public String uuid = "";// uuid 唯一标识
    public String system_uuid = "";// 系统标识
    public String realname = "";// 用户真实姓名
    public String avatar = "";// 用户头像地址
    public String is_class_teacher = "";// 是否是班主任

    public SPUtil spUtil;

    public DesUtil des;

    // Created in onCreate and never shown by this class. The back key can cancel it, but a touch
    // outside cannot.
    public Dialog dialog_loading = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        ctx = this;
        appContext = getApplicationContext();

        if (context == null || ctx == null || appContext == null) {
            Context appContext = getBaseContext();
            String packageName = appContext.getPackageName();
            Intent intent = appContext.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        appManager = AppManager.getAppManager();
        // Registered here and removed in onDestroy, so AppManager's list holds this activity
        // between those two calls.
        appManager.addActivity(this);

        app = (MyApp) this.getApplication();

        mWidth = MyApp.getWidth();
        mHeight = MyApp.getHeight();

        mInflater = this.getLayoutInflater();
        mFragmentManager = getSupportFragmentManager();

        netWorkUtil = NetWorkUtil.getInstance(context);
        parse = new Parse(ctx);

        dbHelper = MyDbHelper.getInstance(context);
        // When getInstance gives null, dbUtil stays null and onStart skips the download steps.
        if (dbHelper != null) {
            dbUtil = dbHelper.getDbUtils();
        }

        downloadManager = DownloadCourseService.getDownloadManager(ctx);

        bitmapUtils = BitmapHelp.getBitmapUtils(context);

        // Fills the login fields during creation. It runs again in onStart to pick up a login
        // saved after creation.
        isUserActivated();
        spUtil = new SPUtil(ctx);

        dialog_loading = new Dialog(context, R.style.mydialog);
        dialog_loading.setContentView(R.layout.dialog_loading);
        dialog_loading.setCancelable(true);
        dialog_loading.setCanceledOnTouchOutside(false);

        if (dialog_loading.isShowing())
            dialog_loading.dismiss();

        dialog_loading
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {

                    }
                });

        dialog_loading
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                });

        FileUtil.deleteApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start, so a login saved while this screen was stopped is reflected.
        isUserActivated();
        if (netWorkUtil.isNetworkAvailable()) {
            if (dbHelper != null) {
                dbHelper.updateDownload();
                downloadManager = DownloadCourseService
                        .getDownloadManager(ctx);
                boolean isWait = dbHelper.isWaitDownload();
                boolean isDown = dbHelper.isDownLoading();
                // A new download starts only when one is waiting and none is running, so this call
                // does not add a second running download.
                if (!isDown && isWait) {
                    downloadManager.onNewDownLoad();
                }
            }
        }
        // A fresh task is needed each time because an AsyncTask instance can execute only once. As
        // a result, the check repeats on every onStart.
        new VersionUpdate().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from AppManager after the framework teardown.
        appManager.finishActivity(this);
    }

    /**
     * 读取已保存的登录用户信息
     */
    private void isUserActivated() {
        // The object stored under this key is cast to Login. Nothing changes when none is stored.
        Login loginuser = (Login) SharedPrefrece.readObject(ctx,
                "ccr_login_info");

        if (loginuser != null) {
            status = loginuser.getUser().getStatus() + "";
            realname = loginuser.getUser().getRealname();
            system_uuid = loginuser.getSystem_uuid();
            user_id = loginuser.getUser().getId() + "";
            uuid = loginuser.getUser().getUuid();
            avatar = loginuser.getUser().getAvatar();
            is_class_teacher = loginuser.getIs_class_teacher();

            // Also copied to the static MyApp.user_id, shared with the rest of the app.
            MyApp.user_id = user_id;
        }

    }

    public String decode(String data) {
        String decode = null;
        try {
            // Returns null when decryption throws, so callers must handle a null result.
            decode = Encrypt.decrypt("CloudStudy", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode;
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        // Only this app's own process entry is examined. If it is not in the list, the app counts
        // as foreground and false is returned.
        for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_BACKGROUND counts as background; any other importance, such as
                // visible or service, returns false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent when an existing instance is
        // reused.
        setIntent(intent);
    }

    /**
     * 获取app当前版本号
     *
     * @return
     */
    private String getVersion() {
        String ver;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager
                    .getPackageInfo(this.getPackageName(), 0);
            ver = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // On lookup failure, this placeholder is what gets sent to the update check.
            ver = "版本号未知";
        }
        return ver;
    }

    /**
     * 安装新版程序
     */
    private void installApk(File file) {
        Intent intent = new Intent();
        /* 调用系统自带的intent.action.VIEW */
        intent.setAction("android.intent.action.VIEW");
        /* 设定intent的data和Type属性 */
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        /* 激活安装操作 */
        startActivity(intent);
    }

    /**
     * 版本判断
     */
    class VersionUpdate extends AsyncTask<String, Integer, Integer> {

        /**
         * Shows the byte progress of the APK download.
         */
        private ProgressDialog update_progress;
        /**
         * Built in onPreExecute. doInBackground may set its message, and onPostExecute shows it.
         */
        private AlertDialog.Builder update_dialog;
        /**
         * Raw reply of the update check, parsed in doInBackground.
         */
        private String version;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Both dialogs are built on the UI thread before the background check runs, since they
            // need the activity.
            update_progress = new ProgressDialog(ctx);

            update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            update_progress.setMessage("正在下载...");
            update_progress.setCancelable(true);
            update_progress.setCanceledOnTouchOutside(false);

            update_dialog = new AlertDialog.Builder(ctx);

            update_dialog.setPositiveButton(R.string.confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Nothing downloads until the user confirms the update dialog.
                            update_progress.show();
                            HttpUtils http = netWorkUtil.getHttp();
                            // onSuccess uses the same path, so the file written here is the one
                            // handed to the installer.
                            http.download("https://www.training.example/allinone/CloudClassRoom.apk", MyApp.rootFile
                                            + "/new.apk",
                                    new RequestCallBack<File>() {

                                        @Override
                                        public void onLoading(long total, long current,
                                                              boolean isUploading) {
                                            super.onLoading(total, current, isUploading);

                                            // The max is set from the first reported total and
                                            // reset only if that changes. Both values are cast to
                                            // int.
                                            if (update_progress.getMax() != total) {
                                                update_progress.setMax((int) total);
                                            }

                                            update_progress.setProgress((int) current);
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            if (update_progress != null
                                                    && update_progress.isShowing()) {
                                                // The progress dialog closes before the installer
                                                // screen opens.
                                                update_progress.dismiss();
                                            }
                                            installApk(new File(MyApp.rootFile
                                                    + "/new.apk"));
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            // Shows the download-error message with a confirm
                                            // button that only closes it.
                                            UIs.callDialogMsgPositiveButton(
                                                    ctx,
                                                    R.string.download_err, null);

                                            if (update_progress != null
                                                    && update_progress.isShowing()) {
                                                update_progress.dismiss();
                                            }
                                        }
                                    });
                        }
                    });

        }

        @Override
        protected Integer doInBackground(String... paramses) {
            try {
                // Sends the installed version name. Any exception ends the task with state 0,
                // which means no prompt.
                version = netWorkUtil.checkUpdateVersion(getVersion());
            } catch (Exception e) {
                return 0;
            }
            int state = 0;
            if (version != null) {
                Log.e("version", version);
                // Reply format: "1" means an update without text, and "1:<text>" means an update
                // with text. Anything else, including null, leaves state 0. For example, "1:Bug
                // fixes" gives state 2 with message "Bug fixes", while "1:" has length 2 and gives
                // state 1.
                if (version.equals("1") || version.startsWith("1:")) {// 需要升级
                    if (version.length() > 2) {
                        // Only the part between the first and second colon becomes the message, so
                        // any later colon cuts the text.
                        update_dialog.setMessage(version.split(":")[1]);
                        state = 2;// 有升级提示信息
                    } else {
                        state = 1;// 无升级提示信息
                    }
                }
            }

            return state;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // Skips showing dialogs once the activity is finishing, since a dialog cannot be
            // attached to a window that is going away.
            if (isFinishing()) {
                return;
            }

            switch (result) {
                case 1:
                    // State 1 has no server text, so the bundled is_update string is used.
                    update_dialog.setMessage(
                            getResources().getString(R.string.is_update))
                            .create().show();
                    break;

                case 2:
                    // State 2 already has the server message, set in doInBackground.
                    update_dialog.create().show();
                    break;

                default:
                    break;
            }
        }
    }

}
