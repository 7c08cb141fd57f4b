/*
 * Plays the lessons of one course chapter, records how long each lesson has been watched, and
 * shows each lesson's and attachment's download state. Startup runs as a chain: onCreate reads the
 * intent extras, getUserStudent loads the user, getPlayList loads and sorts the lessons, and
 * initVideo then starts the chosen lesson after a short delay. While the activity is resumed, a
 * one-second ticker adds watched seconds to the current lesson and posts a SubmitCourseEntity on
 * the EventBus every TimeInterval seconds. The remaining seconds are posted when the lesson
 * changes or the activity is destroyed. upDataTask rebuilds the download status of the lesson and
 * attachment rows from OkDownload's stored tasks, and it only does so while isFront is true.
 */
package com.pridato.studyplatform.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.MaterialDialog;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.pridato.framework.model.JsonBaseBean;
import com.pridato.framework.subutil.util.GsonUtils;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.ConvertUtils;
import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.LogUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.entity.CourseEntiy;
import com.pridato.studyplatform.entity.SubmitCourseEntity;
import com.pridato.studyplatform.entity.UserInfo;
import com.pridato.studyplatform.entity.VideoEntity;
import com.pridato.studyplatform.http.JsonObserver;
import com.pridato.studyplatform.http.ServerApi;
import com.pridato.studyplatform.model.UserRecord;
import com.pridato.studyplatform.tools.RecyclerViewFactory;
import com.pridato.studyplatform.util.AppUtil;
import com.pridato.studyplatform.views.CourseVideo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class VideoActivity extends BaseTopBarActivity{

    /**
     * Rows are the chapter's child lessons in the order produced by getPlayList's sort. The
     * adapter is built once in initView and filled once in initVideoData.
     */
    BaseQuickAdapter<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean,BaseViewHolder> videoAdapter;
    CourseVideo mDetailPlayer;
    /**
     * Null until the first delayed initVideo callback has run. Each later initVideo call replaces
     * it with a new instance, so every use is null-checked or happens after playback has been set
     * up.
     */
    OrientationUtils orientationUtils;
    private LinearLayout mRvLayout, mLlTest;
    private TextView mCurrentTitle, mCurrentDesc;
    private View mLlFile;
    private View view_need_offset;
    private RecyclerView videoRV, fileRV;

    CourseEntiy courseEntiy;
    private SQLiteDatabase db;

    /**
     * Becomes true in onPrepared and never goes back to false. It decides whether configuration
     * changes are forwarded to the player and whether onDestroy releases it.
     */
    boolean isPlay;
    private boolean isPause;

    /**
     * Formats a download fraction as a percentage for the row status text. onCreate sets it to
     * truncate, so 0.376 is shown as "37%" rather than "38%".
     */
    private NumberFormat numberFormat = NumberFormat.getPercentInstance();

    String courseId;
    /**
     * Position of currentVideo in the sorted lesson list. It is updated by a row click and by
     * playNext, and the auto-completion handler compares it with the list size to detect the last
     * lesson.
     */
    int childIndex;
    UserInfo userInfo;

    /**
     * The task list restored from OkDownload during the last upDataTask run. The pause, remove and
     * unRegister methods iterate this snapshot, so it has to have been filled by at least one
     * upDataTask call made while the activity was in front.
     */
    List<DownloadTask> DownloadTasks;

    /**
     * The one-second ticker created by timeTask. Only one ticker is kept: the previous one is
     * disposed before a new one is made.
     */
    private ResourceSubscriber<Long> flowableSubscriber;
    private String childId;
    private String parentId;
    private UserRecord userRecord;

    /**
     * The lesson now loaded in the player. It is always the same object as the entry at childIndex
     * in the adapter's data, so changes to its learning record appear in the list.
     */
    CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean currentVideo;
    private ArrayList<VideoEntity> videoList= new ArrayList<>();
    /**
     * Attachments of currentVideo shown in the bottom sheet. upDataTask and unRegister also walk
     * this list, so it must keep holding the entries whose listeners were registered.
     */
    private ArrayList<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean> fileList= new ArrayList<>();
    private BottomSheetDialog filaeDialog;
    private BaseQuickAdapter<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean,BaseViewHolder> fileAdapter;

    /**
     * Remainders are posted when a lesson is left. For example, 17 playing seconds give full posts
     * at 7 and 14, and the 3 seconds left over (17 % 7) are posted on a lesson switch or in
     * onDestroy.
     */
    int TimeInterval = 7; //服务器提交时间间隔s
    int totalTime = 0;  //统计该课程学习总时间 用于提交服务器

    /**
     * upDataTask returns at once while this is false, so download states are refreshed only
     * between onResume and onPause.
     */
    private boolean isFront = false; //该activity是否处于前台
    /**
     * Last state reported by the player's state listener. The ticker counts a second only when it
     * equals CURRENT_STATE_PLAYING.
     */
    int currentState;

    /**
     * Sets up the views, reads the intent extras and starts the network chain that leads to
     * playback. With an empty parentId it shows a toast and stops, so no lesson is ever loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so anything in the base onCreate that reads it already
        // sees false.
        StatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actitvity_video);
        view_need_offset = findViewById(R.id.view_need_offset);
        db = LitePal.getDatabase();
        // Makes the status bar translucent on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();

        courseId = getIntent().getStringExtra("courseId");
        childId = getIntent().getStringExtra("childId");
        parentId = getIntent().getStringExtra("parentId");

        if (TextUtils.isEmpty(parentId)){
            ToastUtils.showLong("获取不到课时ID");
            return;
        }
        // The "childIndex" extra has to be a decimal string. It is parsed only after the parentId
        // check, so a call without extras reaches the toast above.
        childIndex = Integer.parseInt(getIntent().getStringExtra("childIndex"));

        // With zero minimum fraction digits and RoundingMode.DOWN, a fraction of 0.999 formats as
        // "99%" and only 1.0 gives "100%".
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setRoundingMode(RoundingMode.DOWN);

        getUserStudent();

    }

    /**
     * Fetches the current user and, only after its JSON has been parsed into userInfo, calls
     * getPlayList. Because of this order, userInfo is already set by the time any
     * SubmitCourseEntity is built.
     */
    private void getUserStudent() {
        ServerApi.getUserStudent()
                .doOnSubscribe(disposable -> showXProgerssDialog("获取中"))
                .subscribe(new JsonObserver<JsonBaseBean>(mContext) {
                    @Override
                    public void onNext(@NonNull JsonBaseBean jsonBaseBean) {
                        userInfo = GsonUtils.fromJson(jsonBaseBean.getJsonStr(), UserInfo.class);
                        getPlayList();
                    }
                });
    }

    /**
     * Loads the lessons of parentId, sorts them, fills in missing learning records, then selects
     * and starts the lesson at childIndex. If the request never reaches onNext, no lesson is
     * loaded and currentVideo stays null.
     */
    private void getPlayList() {
        ServerApi.playList(parentId)
                .doOnSubscribe(disposable -> showXProgerssDialog("获取中"))
                .subscribe(new JsonObserver<JsonBaseBean>(mContext) {
                    @Override
                    public void onNext(@NonNull JsonBaseBean jsonBaseBean) {
                        LogUtils.e(jsonBaseBean.getJsonStr());
                        courseEntiy = GsonUtils.fromJson(jsonBaseBean.getJsonStr(), CourseEntiy.class);
                        // Sorts in descending order of the numeric sort field. For example, sort
                        // values 1, 3 and 2 end up as 3, 2, 1, and the childIndex extra is read as
                        // a position in this sorted order. A sort value that is not an integer
                        // string makes Integer.valueOf throw.
                        Collections.sort(courseEntiy.getData().getAllCourseChapter().getChilds(), new Comparator<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean>() {
                            @Override
                            public int compare(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean first, CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean second) {
                                return Integer.valueOf(second.getSort()) - Integer.valueOf(first.getSort());
                            }
                        });

                        // A null learning time is replaced with "0" and status "1". Later code
                        // passes the learning time straight to Double.valueOf, which would throw
                        // on null.
                        for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : courseEntiy.getData().getAllCourseChapter().getChilds()) {
                            if (childsBean.getLearningRecord().getLearningTime() == null){
                                childsBean.getLearningRecord().setLearningTime("0");
                                childsBean.getLearningRecord().setStatus("1");
                            }

                        }

                        // With no lessons, currentVideo stays null, and the upDateView call below
                        // then leaves the header untouched.
                        if (courseEntiy.getData().getAllCourseChapter().getChilds().size() > 0){
                            initVideoData();
                            initVideo(currentVideo);
                        }else {
                            ToastUtils.showLong("没有获取到课时");
                        }
                        upDateView();
                    }
                });
    }

    /**
     * childIndex must be a valid position in the sorted list, otherwise get throws. upDataTask
     * runs before the rows are added, so the lessons' download states are already set when the
     * adapter first binds them. addData appends, so this method relies on being called only once
     * per loaded list.
     */
    private void initVideoData() {
        videoList.clear();
        upDataTask();
        currentVideo = courseEntiy.getData().getAllCourseChapter().getChilds().get(childIndex);
        currentVideo.setPlaying(true);
        videoAdapter.addData(courseEntiy.getData().getAllCourseChapter().getChilds());
        videoAdapter.loadMoreComplete();
    }

    /**
     * Refreshes the header for currentVideo. The attachment row is shown only when the lesson has
     * at least one attachment, and the homework row only when isTask is true.
     */
    final void upDateView(){
        if(currentVideo != null){
            mCurrentTitle.setText(currentVideo.getChapterTitle());
            // The duration string is parsed as whole seconds. A value with a decimal point would
            // make Integer.valueOf throw here.
            mCurrentDesc.setText(AppUtil.secToTime(Integer.valueOf(currentVideo.getResource().getDuration())));
            if (currentVideo.getAccessorys().size() > 0){
                mLlFile.setVisibility(View.VISIBLE);
            }else {
                mLlFile.setVisibility(View.GONE);
            }
            if (currentVideo.isTask()){
                mLlTest.setVisibility(View.VISIBLE);
            }else {
                mLlTest.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the header views, wires the homework and attachment rows, and builds the lesson
     * list adapter. It must run before getPlayList's result arrives, because initVideoData adds
     * rows to videoAdapter.
     */
    public void initView() {
        mRvLayout = findViewById(R.id.rv_layout);
        mLlTest = findViewById(R.id.ll_test);
        mLlFile = findViewById(R.id.ll_file);
        mCurrentTitle = findViewById(R.id.currentTitle);
        mCurrentDesc = findViewById(R.id.currentDesc);
        mDetailPlayer = findViewById(R.id.detail_player);
        // A tap on the title logs every UserRecord row stored through LitePal.
        mCurrentTitle.setOnClickListener(v -> {

            LogUtils.e(GsonUtils.toJson(LitePal.findAll(UserRecord.class)));
        });

        // The homework page opens only when watched time divided by duration is at least 0.9,
        // capped at 1.0. For example, 540 of 600 seconds gives exactly 0.9 and passes, while 530
        // gives about 0.883 and is refused.
        mLlTest.setOnClickListener(v ->{

            double bi = 0;
            if (currentVideo == null){
                ToastUtils.showLong("没有获取到学习进度信息");
                return;
            }
            if (Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) > 0){
                bi = (Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) / Double.valueOf(currentVideo.getResource().getDuration()));
                if (Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) >= Double.valueOf(currentVideo.getResource().getDuration())){
                    bi = 1.0;
                }
            }


            if (bi < 0.9){
                ToastUtils.showLong("学习进度大于90%才能写作业");
                return;
            }

            Intent intent = new Intent(this, OtherWebActivity.class);
            intent.putExtra("action",
                    "homeworkpage");
            intent.putExtra("courseId",courseId);
            intent.putExtra("childId",currentVideo.getId());
            startActivityForResult(intent,998);
        });

        // Each tap builds a new dialog and adapter before filling the data. initFileData only adds
        // rows when fileAdapter is non-null, so the two calls must stay in this order.
        mLlFile.setOnClickListener(v ->{
            if (currentVideo == null){
                ToastUtils.showLong("没有获取到学习进度信息");
                return;
            }
            initFileDialog();
            initFileData();
        });

        videoRV = RecyclerViewFactory.createNoRefreshVerticalXRecyclerView(this);
        videoAdapter = new BaseQuickAdapter<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean, BaseViewHolder>(R.layout.item_video) {
            @Override
            public void onBindViewHolder(BaseViewHolder helper, int positions) {
                super.onBindViewHolder(helper, positions);
            }

            @Override
            protected void convert(BaseViewHolder helper, CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean item) {
                helper.setText(R.id.title,item.getChapterTitle());
                // The number shown is the row's adapter position plus one, not the lesson's sort
                // value.
                helper.setText(R.id.id,String.valueOf(helper.getAdapterPosition() + 1));
                helper.setText(R.id.time,"时长: " + AppUtil.secToTime(Integer.valueOf(item.getResource().getDuration())));
                // Progress is truncated to a whole percent and capped at 100. For example, 150 of
                // 600 seconds shows "25%", and 601 of 600 shows "100%". No label is shown until
                // some time has been recorded.
                if (Double.valueOf(item.getLearningRecord().getLearningTime()) > 0){
                    helper.setVisible(R.id.schedule,true);
                    double bi = (Double.valueOf(item.getLearningRecord().getLearningTime()) / Double.valueOf(item.getResource().getDuration()));
                    if (Double.valueOf(item.getLearningRecord().getLearningTime()) >= Double.valueOf(item.getResource().getDuration()))bi = 1;
                    helper.setText(R.id.schedule,(int)(bi * 100) + "%");
                }else {
                    helper.setVisible(R.id.schedule,false);
                }

                // Before switching, leftover seconds of the previous lesson (totalTime %
                // TimeInterval) are posted, but only when more than one second was counted.
                // initVideo then resets totalTime after its delay, and the playing flag is set on
                // the clicked row alone.
                helper.getView(R.id.fl_item).setOnClickListener(v -> {
                    if (totalTime > 1){
                        EventBus.getDefault().post(new SubmitCourseEntity(currentVideo,courseId,userInfo,totalTime % TimeInterval));
                    }

                    currentVideo = item;
                    childIndex = helper.getAdapterPosition();
                    initVideo(item);
                    for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : videoAdapter.getData()) {
                        childsBean.setPlaying(item.getId().equals(childsBean.getId()));
                    }
                    upDateView();
                    notifyDataSetChanged();
                });

                // The playing row shows the "now" marker and an accent-coloured number; every
                // other row is grey.
                if (item.isPlaying()){
                    helper.getView(R.id.tv_now).setVisibility(View.VISIBLE);
                    helper.setTextColor(R.id.id, ContextCompat.getColor(mContext, R.color.colorAccent));

                }else {
                    helper.getView(R.id.tv_now).setVisibility(View.GONE);
                    helper.setTextColor(R.id.id, ContextCompat.getColor(mContext, R.color.gray));
                }

                // The text status view is always hidden on lesson rows; only the icons show
                // download state.
                helper.getView(R.id.tv_download).setVisibility(View.GONE);

                // NONE, PAUSE and ERROR show the download icon; WAITING and LOADING show the pause
                // icon; FINISH shows the done icon. Any other status leaves the views as this
                // recycled row last had them.
                switch (item.getStatusInt()){
                    case Progress.NONE:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.WAITING:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                        break;
                    case Progress.LOADING:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                        break;
                    case Progress.PAUSE:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.ERROR:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.FINISH:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // The download icon's visibility is decided again here, from the resource's cache
                // flag alone, which replaces whatever the switch above chose for that icon.
                if (item.getResource().isCache()){
                    helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                }else {
                    helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                }

                // Queues the download, swaps the icon to pause right away before any progress
                // arrives, and opens the download screen with request code 999.
                helper.getView(R.id.iv_donwload).setOnClickListener(v -> {
                    downloadVideo(item);
                    ToastUtils.showLong("已添加到下载队列...");
                    helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                    helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                    Intent intent = new Intent(VideoActivity.this, DownloadVideoActivity.class);
                    startActivityForResult(intent,999);
                });

                helper.getView(R.id.iv_donwload_pause).setOnClickListener(v -> {
                    Intent intent = new Intent(VideoActivity.this, DownloadVideoActivity.class);
                    startActivityForResult(intent,999);

                });

                helper.getView(R.id.iv_donwload_done).setOnClickListener(v -> {

                    Intent intent = new Intent(VideoActivity.this, DownloadVideoActivity.class);
                    startActivityForResult(intent,999);
                });
            }
        };
        videoRV.setAdapter(videoAdapter);
        mRvLayout.addView(videoRV);
    }

    /**
     * Builds a new bottom sheet holding a new attachment list each time it is called. The local
     * mRvLayout shadows the field and refers to the container inside the sheet's layout.
     */
    private void initFileDialog() {
        filaeDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_filelist, null);
        fileRV = RecyclerViewFactory.createNoRefreshVerticalXRecyclerView(this);
        LinearLayout mRvLayout = view.findViewById(R.id.rv_layout);
        fileAdapter = new BaseQuickAdapter<CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean, BaseViewHolder>(R.layout.item_file) {
            @Override
            protected void convert(BaseViewHolder helper, CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean item) {
                helper.setText(R.id.tv_name,item.getFileName());
                // The size string is parsed as a float, truncated to a whole number of bytes, and
                // formatted as a readable size.
                helper.setText(R.id.tv_filesize,ConvertUtils.byte2FitMemorySize(Float.valueOf(item.getSize()).longValue()));
                // The percentage text set by upDataTask or the file listener is shown only when it
                // is non-empty; upDataTask clears it for attachments that have no matching task.
                if (!TextUtils.isEmpty(item.getStatus())){
                    helper.setText(R.id.tv_download,item.getStatus());
                    helper.getView(R.id.tv_download).setVisibility(View.VISIBLE);
                }else {
                    helper.getView(R.id.tv_download).setVisibility(View.GONE);
                }

                // Uses the same icon rules as the lesson rows. Here the download icon is not
                // overridden afterwards.
                switch (item.getStatusInt()){
                    case Progress.NONE:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.WAITING:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                        break;
                    case Progress.LOADING:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                        break;
                    case Progress.PAUSE:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.ERROR:
                        helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    case Progress.FINISH:
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_done).setVisibility(View.VISIBLE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Pauses the attachment's task through filetaskpause and shows the download icon
                // again without waiting for a status callback.
                helper.getView(R.id.iv_donwload_pause).setOnClickListener(v -> {
                    filetaskpause(item);
                    ToastUtils.showLong("已暂停");
                    helper.getView(R.id.iv_donwload).setVisibility(View.VISIBLE);
                    helper.getView(R.id.iv_donwload_pause).setVisibility(View.GONE);
                });

                // A finished attachment is handed to AppUtil.excludeQQSend if a File is obtained
                // for its stored path. Any other state queues a download instead.
                helper.getView(R.id.item_examine_layout).setOnClickListener(v -> {
                    if (item.getStatusInt() == Progress.FINISH){
                        File file = FileUtils.getFileByPath(item.getFilePath());
                        if (file != null){
                            AppUtil.excludeQQSend(mContext, file);
                        }else {
                            ToastUtils.showLong("获取不到文件,请尝试重新下载");
                        }
                    }else {
                        downloadFile(item);
                        ToastUtils.showLong("已添加到下载队列...");
                        helper.getView(R.id.iv_donwload).setVisibility(View.GONE);
                        helper.getView(R.id.iv_donwload_pause).setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        fileRV.setAdapter(fileAdapter);
        mRvLayout.addView(fileRV);
        filaeDialog.setContentView(view);
        filaeDialog.show();
    }

    /**
     * Offers note, question and download management. The first two need currentVideo, which is
     * always set before initVideo installs the button that opens this sheet. Results come back
     * with request codes 998, 997 and 999.
     */
    final void showMoreDialog() {
        String[] mStringItems = new String[]{"发表笔记", "发布问题", "下载管理"};
        final ActionSheetDialog dialog = new ActionSheetDialog(mContext, mStringItems, null);
        dialog.title("选择一个操作")
                .titleTextSize_SP(14.5f)
                .layoutAnimation(null)
                .cancelText("取消")
                .show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            if (position == 0){
                Intent intent = new Intent(this, PublishActivity.class);
                intent.putExtra("type", "note");
                intent.putExtra("courseId", courseId);
                intent.putExtra("chapterId", currentVideo.getId());
                startActivityForResult(intent, 998);
            } else if (position == 1){
                Intent intent = new Intent(this, PublishActivity.class);
                intent.putExtra("type", "question");
                intent.putExtra("courseId", courseId);
                intent.putExtra("chapterId", currentVideo.getId());
                startActivityForResult(intent, 997);
            }else {
                Intent intent = new Intent(VideoActivity.this, DownloadVideoActivity.class);
                startActivityForResult(intent,999);
            }
            dialog.cancel();
        });
    }

    /**
     * Posts a full TimeInterval of seconds for currentVideo. The ticker calls it each time
     * totalTime reaches a multiple of TimeInterval.
     */
    private void subtimCourseChapter() {
        EventBus.getDefault().post(new SubmitCourseEntity(currentVideo,courseId,userInfo,TimeInterval));
    }

    /**
     * Replaces any running ticker and starts counting from zero. The interval emits its first tick
     * immediately and then one per second, and every tick is handled on the main thread, so the
     * counters and adapters are only touched from that thread.
     */
    private void timeTask() {
        if (flowableSubscriber != null){
            flowableSubscriber.dispose();
        }
        totalTime = 0;
        flowableSubscriber = new ResourceSubscriber<Long>() {
            // A tick counts only in the playing state. Watched time grows by one second only while
            // it is below the duration. For example, after 14 playing seconds below the duration,
            // two posts of 7 seconds each have been made.
            @Override
            public void onNext(Long aLong) {
                // 2: 播放中
                if (currentState == CourseVideo.CURRENT_STATE_PLAYING){
                    totalTime ++;
                    // totalTime has already been incremented at this point, even if the method
                    // returns here.
                    if (currentVideo == null || videoAdapter == null) return;
                    if (Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) < Double.valueOf(currentVideo.getResource().getDuration())){
                        // The matching entry is found by id. Its learning time is stored back as a
                        // double string, so "0" becomes "1.0" after the first tick.
                        for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : courseEntiy.getData().getAllCourseChapter().getChilds()) {
                            if (currentVideo.getId().equals(childsBean.getId())){
                                childsBean.getLearningRecord().setLearningTime(String.valueOf(Double.valueOf(childsBean.getLearningRecord().getLearningTime()) + 1));
                            }
                        }
                        videoAdapter.notifyDataSetChanged();

                        // Once the lesson's watched time reaches its duration, this block is
                        // skipped, so no further full-interval posts are made for that lesson.
                        if(totalTime % TimeInterval == 0 && totalTime != 0){
                            subtimCourseChapter();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        };

        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(flowableSubscriber);
    }

    /**
     * Tags the lesson with the chapter title and posts the lesson object itself on the EventBus.
     * 250 ms later, on the main thread, it re-reads the task list and redraws the rows.
     */
    public void downloadVideo(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity){
        entity.setParentChapterTitle(courseEntiy.getData().getAllCourseChapter().getChapterTitle());
        EventBus.getDefault().post(entity);
        Flowable.just("").delay(250, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    upDataTask();
                    videoAdapter.notifyDataSetChanged();
                });
    }

    /**
     * Same flow as downloadVideo for an attachment, then redraws the attachment list. fileAdapter
     * has to exist, which holds while the attachment sheet has been opened.
     */
    public void downloadFile(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean entity){
        entity.setParentChapterTitle(courseEntiy.getData().getAllCourseChapter().getChapterTitle());
        EventBus.getDefault().post(entity);
        Flowable.just("").delay(250, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    upDataTask();
                    fileAdapter.notifyDataSetChanged();
                });
    }

    //    文件下载任务暂停
    public void filetaskpause(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean entity){
        // Tasks are matched by substring: any task whose tag contains the attachment path is
        // paused. DownloadTasks has to have been filled by upDataTask first.
        for(DownloadTask downloadTask:DownloadTasks){
            if (downloadTask.progress.tag.contains(entity.getPath()))
            {
                downloadTask.pause();
                entity.setStatusInt(downloadTask.progress.status);
                // upDataTask replaces the DownloadTasks field, but the loop keeps iterating the
                // list it started with, so further matches in the old snapshot are still paused.
                upDataTask();
            }
        }
    }

    /**
     * Matches tasks whose tag contains the lesson's resource URL, pauses them, copies the
     * resulting status to the lesson, and refreshes all rows.
     */
    public void taskpause(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity){

        for(DownloadTask downloadTask:DownloadTasks){
            if (downloadTask.progress.tag.contains(entity.getResource().getUrl()))
            {
                downloadTask.pause();
                entity.setStatusInt(downloadTask.progress.status);
                upDataTask();
            }
        }
    }

    /**
     * Kept in a field so the button lambdas can dismiss the same dialog they belong to.
     */
    private MaterialDialog removeDialog;
    /**
     * Asks for confirmation first. On confirm, each task whose tag contains the resource URL is
     * removed with true, the lesson is reset to NONE with empty status text, and the dialog closes
     * at the first match.
     */
    public void taskremove(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity){
        removeDialog = new MaterialDialog(this);
        removeDialog.btnNum(2)
                .title("删除确认")
                .content("是否删除本地的视频文件?")
                .btnText("算了", "确定")
                .setOnBtnClickL(
                        () -> removeDialog.dismiss(),
                        () -> {

                            for(DownloadTask downloadTask:DownloadTasks){
                                if (downloadTask.progress.tag.contains(entity.getResource().getUrl()))
                                {
                                    downloadTask.remove(true);
                                    entity.setStatusInt(Progress.NONE);
                                    entity.setStatus("");
                                    upDataTask();
                                    removeDialog.dismiss();
                                }
                            }
                        });
        removeDialog.show();
    }

    /**
     * Callers set currentVideo to entity first, and the seek below reads currentVideo. The method
     * reports the play to the server, releases the current player, and waits 650 ms on another
     * thread. It then configures and starts the player on the main thread.
     */
    final void initVideo(CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity){
        subtimVideoPlay(entity.getResource().getId());
        LogUtils.e(entity.getResource().getTitle());
        mDetailPlayer.release();
        Flowable.just(entity.getResource().getUrl()).delay(650,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        List<DownloadTask> finishedTasks = OkDownload.restore(DownloadManager.getInstance().getFinished());
                        for(DownloadTask downloadTask:finishedTasks){
                            if (downloadTask.progress.tag.equals(entity.getResource().getUrl()))
                            {
                                // 已下载完成的视频改为播放本地文件
                                s = "file://" + downloadTask.progress.filePath;
                            }
                        }
                        orientationUtils = new OrientationUtils(VideoActivity.this, mDetailPlayer);
                        //初始化不打开外部的旋转
                        orientationUtils.setEnable(false);
                        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                        gsyVideoOption.setIsTouchWiget(true)
                                .setRotateViewAuto(false)
                                .setLockLand(false)
                                .setAutoFullWithSize(true)
                                .setShowFullAnimation(false)
                                .setNeedLockFull(true)
                                .setUrl(s)
                                .setCacheWithPlay(false)
                                .setVideoTitle(entity.getResource().getTitle())
                                .setVideoAllCallBack(new GSYSampleCallBack() {
                                    @Override
                                    public void onPrepared(String url, Object... objects) {
                                        super.onPrepared(url, objects);
                                        //开始播放了才能旋转和全屏
                                        orientationUtils.setEnable(true);
                                        isPlay = true;
                                    }

                                    @Override
                                    public void onQuitFullscreen(String url, Object... objects) {
                                        super.onQuitFullscreen(url, objects);
                                        if (orientationUtils != null) {
                                            orientationUtils.backToProtVideo();
                                        }
                                    }
                                }).setLockClickListener((view, lock) -> {
                            if (orientationUtils != null) {
                                //配合下方的onConfigurationChanged
                                orientationUtils.setEnable(!lock);
                            }
                        }).build(mDetailPlayer);

                        // The player's back button finishes the activity directly, bypassing
                        // onBackPressed.
                        mDetailPlayer.getBackButton().setOnClickListener(v -> finish());

                        mDetailPlayer.setMoreBtnListener(() ->{
                            showMoreDialog();
                        });
                        // When a lesson ends, fullscreen is left first. Nothing more happens for
                        // the last lesson: with 5 lessons and childIndex 4, 4 >= 4 returns.
                        // Otherwise a full interval is posted if the player reports auto-complete,
                        // and a prompt to play the next lesson appears 600 ms later unless the
                        // activity is finishing.
                        mDetailPlayer.setAutoCompletionListener(()->  {
                            if (mDetailPlayer.getFullWindowPlayer() != null){
                                orientationUtils.resolveByClick();
                            }
                            if(childIndex >= courseEntiy.getData().getAllCourseChapter().getChilds().size() - 1) return;
                            // 6: 播放完成
                            if(currentState == CourseVideo.CURRENT_STATE_AUTO_COMPLETE){
                                EventBus.getDefault().post(new SubmitCourseEntity(currentVideo,courseId,userInfo,TimeInterval));
                            }
                            Flowable.just("")
                                    .delay(600,TimeUnit.MILLISECONDS)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(s1 -> {
                                        if (!isFinishing()){
                                            MaterialDialog dialog = new MaterialDialog(mContext);
                                            dialog.btnNum(2)
                                                    .title("播放结束")
                                                    .content("是否观看直接观看下一课时?")
                                                    .btnText("算了", "是的")
                                                    .setOnBtnClickL(
                                                            () -> dialog.dismiss(),
                                                            () -> {
                                                                dialog.dismiss();
                                                                playNext();
                                                            });
                                            dialog.show();
                                        }
                                    });

                        });


                        // Every state change reported by the player is stored, and the ticker and
                        // completion handler read it from there.
                        mDetailPlayer.setOnSetStateAndUiListener(state -> {
                            currentState = state;
                        });

                        mDetailPlayer.getFullscreenButton().setOnClickListener(v -> {
                                    //直接横屏
                                    orientationUtils.resolveByClick();
                                    //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
                                    mDetailPlayer.startWindowFullscreen(VideoActivity.this, true, true);

                                }
                        );

                        // The saved seconds are converted to milliseconds for the start position.
                        // For example, "95.0" seeks to 95000 ms. A lesson already watched to its
                        // full duration starts from the beginning.
                        if (currentVideo.getLearningRecord().getLearningTime() != null && Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) < Double.valueOf(currentVideo.getResource().getDuration())){
                            mDetailPlayer.setSeekOnStart((long) (Double.valueOf(currentVideo.getLearningRecord().getLearningTime()) * 1000.0));
                        }


                        // Counting restarts for the new lesson, so seconds counted before the
                        // switch are not posted again for it.
                        totalTime = 0;
                        mDetailPlayer.startPlayLogic();
                    }
                });

    }

    /**
     * Reports that the resource with this id is being played. The response body is ignored.
     */
    private void subtimVideoPlay(String id) {
        ServerApi.subtimVideoPlay(id)
                .subscribe(new JsonObserver<JsonBaseBean>(this) {
                    @Override
                    public void onNext(@NonNull JsonBaseBean jsonBaseBean) {

                    }
                });
    }

    /**
     * Rebuilds the download state of every lesson and listed attachment from all stored tasks.
     * Each row is first reset to NONE with empty text, then filled from the task whose tag equals
     * its URL or path. A listener is registered under the row id plus the tag, after unRegister
     * has removed the listeners of the previous snapshot.
     */
    private void upDataTask(){
        if (!isFront) return;
        DownloadTasks = OkDownload.restore(DownloadManager.getInstance().getAll());
        // unRegister iterates the snapshot restored just above, which covers every stored task by
        // tag.
        unRegister();
        if (courseEntiy != null){
            for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : courseEntiy.getData().getAllCourseChapter().getChilds()) {
                childsBean.setStatusInt(Progress.NONE);
                childsBean.setStatus("");
                for(DownloadTask downloadTask:DownloadTasks){
                    if (downloadTask.progress.tag.equals(childsBean.getResource().getUrl()))
                    {
                        downloadTask.register(new ListDownloadListener(childsBean.getId() + downloadTask.progress.tag,childsBean));
                        // The fraction is shown truncated, so 0.376 becomes "37%".
                        childsBean.setStatus(numberFormat.format(downloadTask.progress.fraction));
                        childsBean.setStatusInt(downloadTask.progress.status);
                    }
                }
            }
        }

        // Attachments also get the task's file path, which the tap handler needs in order to open
        // a finished file.
        for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean accessoryBean : fileList) {
            accessoryBean.setStatusInt(Progress.NONE);
            accessoryBean.setStatus("");
            for(DownloadTask downloadTask:DownloadTasks){
                if (downloadTask.progress.tag.equals(accessoryBean.getPath()))
                {
                    downloadTask.register(new ListFileDownloadListener(accessoryBean.getId() + downloadTask.progress.tag,accessoryBean));
                    accessoryBean.setStatus(numberFormat.format(downloadTask.progress.fraction));
                    accessoryBean.setStatusInt(downloadTask.progress.status);
                    accessoryBean.setFilePath(downloadTask.progress.filePath);
                }
            }
        }

        // The attachment list is redrawn only once its sheet has created an adapter.
        videoAdapter.notifyDataSetChanged();
        if (fileAdapter != null){
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors one download task's progress onto one lesson row and redraws the list. The listener
     * tag is the lesson id followed by the URL, so the contains check in onProgress holds for the
     * tag this listener was registered with.
     */
    private class ListDownloadListener extends DownloadListener{

        private CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity;
        ListDownloadListener(String tag,CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean entity) {
            super(tag);
            this.entity = entity;
        }

        @Override
        public void onStart(Progress progress) {}

        @Override
        public void onProgress(Progress progress) {
            if (((String) tag).contains(entity.getResource().getUrl())){
                entity.setStatus(numberFormat.format(progress.fraction));
                entity.setStatusInt(progress.status);
                // runOnUiThread runs the redraw at once on the main thread, or posts it there from
                // any other thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }

        /**
         * Refreshes every row so the finished state and done icon appear. This does nothing while
         * the activity is not in front.
         */
        @Override
        public void onFinish(File file, Progress progress) {
            upDataTask();
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Attachment counterpart of ListDownloadListener. When the download finishes, it also opens
     * the downloaded file.
     */
    private class ListFileDownloadListener extends DownloadListener{

        private CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean entity;
        ListFileDownloadListener(String tag, CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean entity) {
            super(tag);
            this.entity = entity;
        }

        @Override
        public void onStart(Progress progress) {}

        @Override
        public void onProgress(Progress progress) {
            if (((String) tag).contains(entity.getPath())){
                entity.setStatus(numberFormat.format(progress.fraction));
                entity.setStatusInt(progress.status);
                Log.e("aa",entity.getFileName() + entity.getStatusInt());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            upDataTask();
            // The file is opened only when the reported status is FINISH. A null file shows the
            // retry toast instead.
            if (progress.status == Progress.FINISH){
                if (file != null){
                    AppUtil.excludeQQSend(mContext, file);
                }else {
                    ToastUtils.showLong("获取不到文件,请尝试重新下载");
                }
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    /**
     * Copies the current lesson's attachments into fileList, then runs upDataTask so their states
     * are set before the rows are added. The adapter is new on each sheet opening, so rows are not
     * duplicated.
     */
    private void initFileData() {
        fileList.clear();

        for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean child : currentVideo.getAccessorys()) {
            fileList.add(child);
        }

        if (fileAdapter != null){
            upDataTask();
            fileAdapter.addData(fileList);
            fileAdapter.loadMoreComplete();
        }
    }

    /**
     * Moves to the next position only when one exists. With 5 lessons, childIndex 3 advances to 4,
     * and 4 does nothing. Unlike a row click, it does not post leftover seconds first.
     */
    public void playNext() {
        if(childIndex < courseEntiy.getData().getAllCourseChapter().getChilds().size() - 1){
            childIndex ++;
            currentVideo = courseEntiy.getData().getAllCourseChapter().getChilds().get(childIndex);
            for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : videoAdapter.getData()) {
                childsBean.setPlaying(currentVideo.getId().equals(childsBean.getId()));
            }
            initVideo(currentVideo);
            upDateView();
            videoAdapter.notifyDataSetChanged();
        }
    }

    public void unRegister(){
        // By the tags upDataTask registers under: the row's id followed by the task's tag.
        for(DownloadTask downloadTask:DownloadTasks){
            if (courseEntiy != null){
                for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean childsBean : courseEntiy.getData().getAllCourseChapter().getChilds()) {
                    downloadTask.unRegister(childsBean.getId() + downloadTask.progress.tag);
                }
            }
            // Only attachments now in fileList are unregistered, so listeners for attachments of
            // an earlier lesson are not covered here.
            for (CourseEntiy.DataBean.AllCourseChapterBean.ChildsBean.AccessoryBean accessoryBean : fileList) {
                downloadTask.unRegister(accessoryBean.getId() + downloadTask.progress.tag);
            }
        }
    }

    /**
     * Restores portrait orientation first. If the player was in fullscreen, leaving it consumes
     * the back press; otherwise the activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if(orientationUtils != null) orientationUtils.backToProtVideo();
        if (GSYVideoManager.backFromWindowFull(this)) return;
        super.onBackPressed();
    }

    /**
     * Pauses the video and marks the activity as not in front, which stops upDataTask from
     * refreshing rows. The ticker keeps running, but no seconds are counted unless the player
     * reports the playing state.
     */
    @Override
    protected void onPause() {
        mDetailPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
        isFront = false;
    }

    /**
     * Resumes the video, refreshes download states and restarts the ticker. timeTask sets
     * totalTime back to 0, so seconds counted before the pause are not included in the next
     * remainder.
     */
    @Override
    protected void onResume() {
        mDetailPlayer.getCurrentPlayer().onVideoResume(false);
        isPause = false;
        isFront = true;
        upDataTask();
        timeTask();
        super.onResume();
    }

    /**
     * Posts the leftover seconds of the current lesson and then the "AllTaskCommit" string on the
     * EventBus. It then stops the ticker, removes download listeners, and releases the player only
     * if a video was ever prepared.
     */
    @Override
    protected void onDestroy() {
        if (currentVideo != null){
            EventBus.getDefault().post(new SubmitCourseEntity(currentVideo,courseId,userInfo,totalTime % TimeInterval));
            EventBus.getDefault().post("AllTaskCommit");
        }


        if(flowableSubscriber != null) flowableSubscriber.dispose();
        unRegister();
        if (isPlay){
            mDetailPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null)orientationUtils.releaseListener();
        super.onDestroy();
    }

    /**
     * Configuration changes reach the player only once a video has been prepared and while the
     * activity is not paused.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            mDetailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }
}
