/*
 * Runs as a bound service that downloads course videos and attachments through OkDownload and
 * reports chapter study time to the server. Clients either call its methods through MyLocalBinder
 * or post events on the default EventBus, which it joins in onCreate and leaves in onDestroy. Each
 * study-time event adds to a local UserRecord row and submits at once; on success the submitted
 * amount is subtracted from the row. A periodic timer and an "AllTaskCommit" string event resend
 * every row whose stored total is at least 7. The findRecord field is shared by these paths.
 */
package com.pridato.studyplatform.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.SDCardUtils;
import com.pridato.studyplatform.entity.CourseEntiy;
import com.pridato.studyplatform.entity.SubmitCourseEntity;
import com.pridato.studyplatform.http.JsonObserver;
import com.pridato.studyplatform.http.ServerApi;
import com.pridato.studyplatform.model.UserRecord;
import com.pridato.studyplatform.util.NotificationTools;
import com.pridato.studyplatform.ui.DownloadVideoActivity;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class DownloadService extends Service implements XExecutor.OnAllTaskEndListener {
    private OkDownload okDownload;
    private MyLocalBinder mBinder = new MyLocalBinder();
    //当前用户的记录
    private UserRecord findRecord = null;
    private NotificationManager notificationManager = null;//Notification 消息管理器
    /**
     * Refreshed in postNotification; only its size is read.
     */
    private List<DownloadTask> DownloadTasks;
    private Disposable commitTimer;

    /**
     * Lets bound clients reach this instance and call downloadVideo or downloadFile directly.
     */
    public class MyLocalBinder extends Binder {
        public DownloadService getServiceInstance() {
            return DownloadService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills it, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        okDownload = OkDownload.getInstance();
        okDownload.addOnAllTaskEndListener(this);
        AllTaskCommit();

    }

    /**
     * 下载视频
     */
    public void downloadVideo(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean item) {
        LogUtils.e("item--->" + item.getCourse().getCourseTitle());
        // The resource URL serves as the OkDownload task tag. The file is named
        // course-parentChapter-chapter.mp4 in OkDownload's default folder, and save() records the
        // task before start().
        GetRequest<File> request = OkGo.get(item.getResource().getUrl());
        OkDownload.request(item.getResource().getUrl(), request).fileName(item.getCourse().getCourseTitle()
                + "-" + item.getParentChapterTitle() + "-" + item.getChapterTitle() + ".mp4").save().start();
        postNotification();
    }

    /**
     * 下载文件
     */
    public void downloadFile(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean item) {
        // Attachments go to a sizheng/file folder under the external storage path, named
        // parentChapter-fileName, with the attachment path as tag.
        String fileroot = SDCardUtils.getSDCardPathByEnvironment() + File.separator + "sizheng" + File.separator + "file";
        GetRequest<File> request = OkGo.get(item.getPath());
        OkDownload.request(item.getPath(), request)
                .fileName(item.getParentChapterTitle() + "-" + item.getFileName())
                .folder(fileroot).save().start();
        postNotification();
    }

    /**
     * 设置通知
     */
    private void postNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The count shown is the size of the downloading list restored from DownloadManager.
        DownloadTasks = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        Intent intent = new Intent(this, DownloadVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed request code and notification id of 901 with FLAG_UPDATE_CURRENT make every call
        // replace the same notification and its intent rather than add new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 901
                , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LogUtils.e("postNotification");
        NotificationTools.getInstance(this, notificationManager)
                .ShowNoCancleNotification("下载队列", "当前有" + DownloadTasks.size() + "个任务..."
                        , 901, contentIntent);
    }

    /**
     * 开启定时任务，定期提交累计时间足够的记录
     */
    private void AllTaskCommit() {
        // The first tick comes after 3 seconds, then one every 60 seconds, each on the main
        // thread, until onDestroy disposes it.
        commitTimer = Flowable.interval(3, 60, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    List<UserRecord> all = LitePal.findAll(UserRecord.class);
                    for (UserRecord item : all) {
                        LogUtils.e("后台定时更新任务...");
                        // Only rows with a stored total of at least 7 are resent; smaller totals
                        // wait for further events to add to them.
                        if (item.getTotalTime() >= 7) {
                            submitSingleTask(item);
                        }
                    }
                });
    }

    /**
     * 给个单纯的用户记录 上传
     */
    private void submitSingleTask(UserRecord item) {
        // The amount sent is captured now because the row may grow while the request is in flight.
        int sentTime = item.getTotalTime();
        ServerApi.subtimCourseChapter(item.getCourseId(), item.getChapterId(), item.getTotalTime())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonBaseBean>(DownloadService.this, false) {
                    @Override
                    public void onNext(@NonNull JsonBaseBean jsonBaseBean) {
                        LogUtils.e("后台定时更新任务...成功");
                        // After success the row is re-read so that time added during the request
                        // survives. If 10 was sent and the row reached 13 meanwhile, it is saved
                        // as 3; a re-read total under 7 is reset to 0 instead.
                        List<UserRecord> userRecords = LitePal.where("UnionId == ?", item.getUnionId()).find(UserRecord.class);
                        if (userRecords.size() > 0) {
                            findRecord = userRecords.get(0);
                        } else {
                            findRecord = new UserRecord();
                        }
                        item.setCommit(true);
                        if (findRecord.getTotalTime() >= 7) {
                            item.setTotalTime(findRecord.getTotalTime() - sentTime);
                        } else {
                            item.setTotalTime(0);
                        }
                        item.saveOrUpdate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.e("后台定时更新任务...失败");
                    }
                });
    }

    /**
     * 进行通信提交
     */
    private void subtimCourseChapter(SubmitCourseEntity item) {
        // Same key layout as UserRecord's UnionId: user id, course id and chapter id concatenated
        // without a separator.
        String UnionId = item.getUserInfo().getData().getStudent().getUserId() + item.getCourseId() + item.getChildsBean().getId();
        // Sends only this event's interval, not the stored total; leftover unsent time is picked
        // up later by the timer.
        ServerApi.subtimCourseChapter(item.getCourseId(), item.getChildsBean().getId(), item.getTimeInterval())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new JsonObserver<JsonBaseBean>(DownloadService.this, false) {
                    @Override
                    public void onNext(@NonNull JsonBaseBean result) {
                        // A fresh object carrying only the key fields; saveOrUpdate matches the
                        // stored row by UnionId and writes these values onto it.
                        UserRecord data = new UserRecord();
                        data.setUserId(item.getUserInfo().getData().getStudent().getUserId());
                        data.setCourseId(item.getCourseId());
                        data.setChapterId(item.getChildsBean().getId());
                        data.setUnionId(UnionId);
                        data.setCommit(true);
                        // Re-reads this chapter's row, as findRecord may since hold another's.
                        // Otherwise totalTime stays at its default 0. With a stored 15 and an
                        // interval of 5, the row becomes 10.
                        List<UserRecord> userRecords = LitePal.where("UnionId == ?", UnionId).find(UserRecord.class);
                        UserRecord record = userRecords.size() > 0 ? userRecords.get(0) : new UserRecord();
                        if (record.getTotalTime() >= item.getTimeInterval()) {
                            data.setTotalTime(record.getTotalTime() - item.getTimeInterval());
                        }
                        data.saveOrUpdate();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 提交
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubmitCourseEntityEvent(SubmitCourseEntity item) {
        // Adds this interval to the chapter's row, or creates the row uncommitted with the
        // interval as its total, before submitting. For example, stored 5 plus interval 3 gives 8,
        // and a successful submit then leaves 5.
        String UnionId = item.getUserInfo().getData().getStudent().getUserId() + item.getCourseId() + item.getChildsBean().getId();
        List<UserRecord> userRecords = LitePal.where("UnionId == ?", UnionId).find(UserRecord.class);
        if (userRecords.size() > 0) {
            findRecord = userRecords.get(0);
            findRecord.setTotalTime(findRecord.getTotalTime() + item.getTimeInterval());
            findRecord.saveOrUpdate();
        } else {
            findRecord = new UserRecord();
            //新建章节记录
            findRecord.setUserId(item.getUserInfo().getData().getStudent().getUserId());
            findRecord.setCourseId(item.getCourseId());
            findRecord.setChapterId(item.getChildsBean().getId());
            findRecord.setUnionId(UnionId);
            findRecord.setCommit(false);
            findRecord.setTotalTime(item.getTimeInterval());
            findRecord.saveOrUpdate();
        }
        // Runs after the local save, so the success handler's re-read sees the added interval.
        subtimCourseChapter(item);
    }

    /**
     * 下载视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoEntityEvent(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean item) {
        LogUtils.e(item.getResource().getUrl());
        downloadVideo(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(String item) {
        LogUtils.e(item);
        // Only this exact string triggers a resend; other strings posted on the bus are just
        // logged.
        if (item.equals("AllTaskCommit")) {
            // Waits 1 second, then scans on RxJava's computation scheduler, since delay without a
            // scheduler argument switches threads; submitSingleTask then delivers its results on
            // the main thread.
            Flowable.just("").delay(1, TimeUnit.SECONDS).subscribe(s -> {
                List<UserRecord> all = LitePal.findAll(UserRecord.class);
                for (UserRecord userRecord : all) {
                    if (userRecord.getTotalTime() >= 7) {
                        LogUtils.e("后退触发更新任务...");
                        submitSingleTask(userRecord);
                    }
                }
            });
        }
    }

    /**
     * 下载文件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileEntityEvent(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean item) {
        LogUtils.e(item.getPath());
        downloadFile(item);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register, the listener and the timer in onCreate.
        EventBus.getDefault().unregister(this);
        okDownload.removeOnAllTaskEndListener(this);
        commitTimer.dispose();
    }

    @Override
    public void onAllTaskEnd() {

    }
}
