/*
 * Downloads an APK from the URL in the start intent to a file on external storage, on a background
 * thread. It reports progress and the result either as a status-bar notification or, when a bound
 * client has set an OnProgressListener, through that listener instead. onStartCommand reads the
 * extras, resolves the target file, prepares the notification and starts updateRunnable. The
 * runnable and downloadUpdateFile post messages to updateHandler, which updates the UI and stops
 * the service once a final success or failure message arrives. To suppress even the first 0%
 * notification, a client must bind, call getService() and setOnProgressListener before
 * onStartCommand runs.
 */
package com.melvolor.watershopclient.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melvolor.watershopclient.R;
import com.melvolor.watershopclient.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class updateAPPService extends Service {

    public static final String PARAM_NAME_DOWNLOAD_URL = "DownLoadUrl";
    public static final String PARAM_NAME_APK_FILENAME = "APKFileName";

    private final String APK_DOWNLOAD_DIR = "app/download/";
    private final String NOTIFICATION_TITLE = "开始下载";
    private final String NOTIFICATION_SUCCEED_MSG = "下载完成，点击安装";
    private final String NOTIFICATION_FAIL_MSG = "下载失败";
    private final String NOTIFICATION_DOWNLOAD_MSG = "正在下载:%d%%";

    private String m_strDownLoadUrl = "";
    private String m_strTitleName = "";
    private String m_strAPKFIleName = "";
    private File m_updateDir = null;
    private File m_updateFile = null;
    private Intent m_updateIntent = null;
    private PendingIntent m_updatePendingIntent = null;

    private Notification.Builder builder;
    private NotificationManager m_notificationManager;
    private final int NOTIFICATION_ID = 1;

    /**
     * 监听器对象, 用于监听下载进度
     */
    private OnProgressListener m_onProgressListener;

    /**
     * Created without a Looper argument, so it is tied to the thread that constructs the service,
     * and every branch below runs there, not on the download thread. what 0 is failure, 1 is
     * success and 2 is progress, with the percent in arg1.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //下载失败处理
                    if (m_onProgressListener == null) {
                        builder.setContentTitle(m_strTitleName);
                        builder.setContentText(NOTIFICATION_FAIL_MSG);
                        builder.setContentIntent(m_updatePendingIntent);
                        m_notificationManager.notify(NOTIFICATION_ID, builder.build());
                    } else {
                        // Listeners see failure as a null file with errCode -1; success below
                        // passes the file with errCode 0.
                        m_onProgressListener.onProgressFinished(null, -1);
                    }
                    break;
                case 1: //下载正常完成
                    if (m_onProgressListener == null) {
                        Uri uri = Uri.fromFile(m_updateFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Replaces the SplashActivity target so that tapping the finished
                        // notification opens the downloaded file with the package-archive MIME
                        // type, which is the installer.
                        m_updatePendingIntent = PendingIntent.getActivity(updateAPPService.this, 0, intent, 0);
                        builder.setContentTitle(m_strTitleName);
                        builder.setContentText(NOTIFICATION_SUCCEED_MSG);
                        builder.setContentIntent(m_updatePendingIntent);
                        m_notificationManager.notify(NOTIFICATION_ID, builder.build());
                    } else {
                        m_onProgressListener.onProgressFinished(m_updateFile, 0);
                    }
                    break;
                case 2://下载进度
                    if (m_onProgressListener == null) {
                        builder.setContentTitle(m_strTitleName);
                        builder.setContentText(String.format(NOTIFICATION_DOWNLOAD_MSG, msg.arg1));
                        builder.setContentIntent(m_updatePendingIntent);
                        m_notificationManager.notify(NOTIFICATION_ID, builder.build());
                    } else {
                        m_onProgressListener.onProgress(msg.arg1);
                    }
                    break;
            }

            // Progress messages keep the service running; either final outcome (0 or 1) ends it
            // through stopSelf.
            if (msg.what != 2) {
                stop();
            }
        }
    };

    public updateAPPService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new updateAPPMsgBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        m_strDownLoadUrl = intent.getStringExtra(PARAM_NAME_DOWNLOAD_URL);
        m_strAPKFIleName = intent.getStringExtra(PARAM_NAME_APK_FILENAME);
        m_strTitleName = getApplicationContext().getResources().getString(R.string.app_name);

        // If storage is not mounted, m_updateDir and m_updateFile keep their previous values (null
        // on the first start). The background thread's use of them then throws, and that is
        // reported as failure.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            m_updateDir = new File(Environment.getExternalStorageDirectory(), APK_DOWNLOAD_DIR);
            m_updateFile = new File(m_updateDir.getPath(), m_strAPKFIleName);
        }

        //这里就是点击通知之后跳转的页面
        m_updateIntent = new Intent(this, SplashActivity.class);
        // The in-progress and failure notifications open SplashActivity when tapped.
        m_updatePendingIntent = PendingIntent.getActivity(this, 0, m_updateIntent, 0);

        m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        builder.setContentTitle(m_strTitleName);
        builder.setContentText("0%");
        builder.setSmallIcon(android.R.drawable.arrow_down_float);
        builder.setContentIntent(m_updatePendingIntent);
        builder.build();

        // With a listener already set, no notification is posted at all.
        if (m_onProgressListener == null) {
            m_notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        new Thread(new updateRunnable()).start();
        // If the process is killed, the system restarts the service with this same intent, so the
        // download starts over from the extras.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
    }

    public void stop() {
        stopSelf();
    }

    class updateRunnable implements Runnable {
        /**
         * The result message is obtained once, when the runnable is built, and starts as failure
         * (0); only a positive byte count changes it to success.
         */
        Message message = updateHandler.obtainMessage();
        public void run() {
            message.what = 0;
            try {
                if (!m_updateDir.exists()) {
                    m_updateDir.mkdirs();
                }

                if (!m_updateFile.exists())
                {
                    m_updateFile.createNewFile();
                }

                long downloadSize = downloadUpdateFile(m_strDownLoadUrl, m_updateFile);
                // A download that finishes with zero bytes is handled the same as an exception: as
                // failure.
                if(downloadSize > 0) {
                    //下载成功
                    message.what = 1;
                }
            }
            catch (Exception ex) {
                Log.i("eee", ex.getLocalizedMessage());
            }

            // This is sent once, after every progress message this thread queued, so the handler
            // sees the final outcome last.
            updateHandler.sendMessage(message);
        }
    }

    /**
     * Streams the response body into saveFile in 4096-byte chunks, overwriting the file, and posts
     * a progress message after each chunk. It returns the total number of bytes written. A non-200
     * response throws with the code in the message, and the finally block closes the connection
     * and both streams on every path.
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        long downloadSize = 0;

        try {
            URL url = new URL(downloadUrl);

            httpConnection = (HttpURLConnection) url.openConnection();
            is = httpConnection.getInputStream();
            httpConnection.connect();
            int updateTotalSize =  httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fos = new FileOutputStream(saveFile, false);
                byte[] buffer = new byte[4096];
                int readSize = 0;
                while ((readSize = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, readSize);

                    downloadSize += readSize;

                    Message message = updateHandler.obtainMessage();
                    message.what = 2;
                    // The percent is bytes so far times 100, divided by Content-Length: 2048 of
                    // 8192 gives 25. The long arithmetic keeps large files from overflowing, and
                    // an unknown length (-1) reports 0 throughout.
                    message.arg1 = updateTotalSize > 0 ? (int)(downloadSize * 100 / updateTotalSize) : 0;
                    updateHandler.sendMessage(message);
                }
            }
            else {
                throw new Exception(String.format("ResponseCode: %d fail", httpConnection.getResponseCode()));
            }
        }
        finally {
            if (httpConnection != null) httpConnection.disconnect();
            if (is != null) is.close();
            if (fos != null) fos.close();
        }

        return downloadSize;
    }

    /**
     * Once this is non-null, each later handler message goes to the listener instead of the
     * notification.
     */
    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.m_onProgressListener = onProgressListener;
    }

    /**
     * Gives a bound client in the same process the service instance itself.
     */
    public class updateAPPMsgBinder extends Binder {

        public updateAPPService getService() {
            return updateAPPService.this;
        }

    }

}
