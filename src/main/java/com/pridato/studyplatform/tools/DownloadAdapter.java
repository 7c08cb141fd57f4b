/*
 * Shows download tasks in a RecyclerView, filtered by state, and lets each row start, pause,
 * restart or remove its task or open the finished file. updateData restores the task records from
 * OkGo's download database into values and redraws the list. onBindViewHolder registers a row
 * listener on each task, carrying the task's progress tag, so progress callbacks refresh only a
 * row that still shows that tag. remove and onFinish both call updateData with the stored type, so
 * the list reloads under the last chosen filter. unRegister detaches the listeners under each
 * task's tag from every task in OkDownload's task map.
 */
package com.pridato.studyplatform.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.pridato.framework.utilcode.util.FileUtils;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.util.AppUtil;
import com.pridato.studyplatform.views.NumberProgressBar;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_ING = 2;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until updateData first runs; getItemCount reports 0 in that case.
     */
    private List<DownloadTask> values;
    private NumberFormat numberFormat;
    /**
     * Starts at 0, which equals TYPE_ALL, until updateData sets it.
     */
    private int type;

    public DownloadAdapter(Context context)
    {
        this.context = context;
        // Percent format with at least two fraction digits, so a fraction of 0.1234 is shown as
        // 12.34%.
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * TYPE_ALL loads all records, TYPE_FINISH finished ones and TYPE_ING those still downloading.
     * Any other value keeps the current list but still notifies. The type is kept so that remove
     * and onFinish reload the same filter.
     */
    public void updateData(int type) {
        this.type =type;
        if (type==TYPE_ALL){
            values = OkDownload.restore(DownloadManager.getInstance().getAll());
        }
        if (type==TYPE_FINISH){
            values = OkDownload.restore(DownloadManager.getInstance().getFinished());
        }
        if (type==TYPE_ING){
            values = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_download_manager, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadTask task = values.get(position);

        String tag = createTag(task);
        // The row listener carries the task's progress tag, so unRegister can detach it by that
        // tag later and onProgress can check the holder still shows this task.
        task.register(new ListDownloadListener(tag, holder)).register(new LogDownloadListener());

        // The holder takes the new tag when it is rebound, so a listener left on its old task no
        // longer passes the tag check in onProgress for this recycled row.
        holder.setTag(tag);
        holder.setTask(task);
        holder.bind();
        holder.refresh(task.progress);
    }

    /**
     * 解除所有注册，解除所有提供当前类进度更新的任务
     */
    public void unRegister() {
        // Walks OkDownload's whole task map rather than values, so tasks no longer in the current
        // filtered list are detached too.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(createTag(task));
        }
    }

    /**
     * 统一创建 Tag
     */
    private String createTag(DownloadTask task) {
        // The progress tag identifies the task, so the same string serves as both listener tag and
        // row tag.
        return task.progress.tag;
    }

    @Override
    public int getItemCount() {
        return values == null ? 0 : values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIcon;
        private TextView mName;
        private TextView mPriority;
        private TextView mDownloadSize;
        private TextView mNetSpeed;
        private TextView mTvProgress;
        private NumberProgressBar mPbProgress;
        private Button mStart;
        private Button mRemove;
        private Button mRestart;

        /**
         * Tapping this area opens the file, but only once the download has finished.
         */
        private View layout_file;

        private DownloadTask task;
        private String tag;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mName = itemView.findViewById(R.id.name);
            mPriority = itemView.findViewById(R.id.priority);
            mDownloadSize = itemView.findViewById(R.id.downloadSize);
            mNetSpeed = itemView.findViewById(R.id.netSpeed);
            mTvProgress = itemView.findViewById(R.id.tvProgress);
            mPbProgress = itemView.findViewById(R.id.pbProgress);
            mStart = itemView.findViewById(R.id.start);
            mRemove = itemView.findViewById(R.id.remove);
            mRestart = itemView.findViewById(R.id.restart);
            layout_file = itemView.findViewById(R.id.layout_file);
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void bind() {
            Progress progress = task.progress;
            mName.setText(progress.fileName);
        }

        /**
         * Redraws the row from the given progress and reattaches every click listener; the lambdas
         * capture this progress, so a click decides by the status from the last refresh.
         */
        public void refresh(Progress progress) {
            String currentSize = Formatter.formatFileSize(context, progress.currentSize);
            String totalSize = Formatter.formatFileSize(context, progress.totalSize);
            mDownloadSize.setText(currentSize + "/" + totalSize);
            mPriority.setText(String.format("优先级：%s", progress.priority));
            // A status that matches none of these cases leaves the speed and button texts as they
            // were.
            switch (progress.status) {
                case Progress.NONE:
                    mNetSpeed.setText("停止");
                    mStart.setText("下载");
                    break;
                case Progress.PAUSE:
                    mNetSpeed.setText("暂停中");
                    mStart.setText("继续");
                    break;
                case Progress.ERROR:
                    mNetSpeed.setText("下载出错");
                    mStart.setText("出错");
                    break;
                case Progress.WAITING:
                    mNetSpeed.setText("等待中");
                    mStart.setText("等待");
                    break;
                case Progress.FINISH:
                    mNetSpeed.setText("下载完成");
                    mStart.setText("重新\n下载");
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    mNetSpeed.setText(String.format("%s/s", speed));
                    mStart.setText("暂停");
                    break;
            }
            mTvProgress.setText(numberFormat.format(progress.fraction));
            // The maximum of 10000 gives the bar 0.01% steps: a fraction of 0.4567 becomes 4567.
            mPbProgress.setMax(10000);
            mPbProgress.setProgress((int) (progress.fraction * 10000));
            // On a finished download the start button restarts the task; in any other state it
            // goes to start, which toggles the task by status.
            mStart.setOnClickListener(v -> {
                if (progress.status == Progress.FINISH) {
                    restart();
                } else {
                    start();
                }
            });
            mRemove.setOnClickListener(v -> {
                remove();
            });
            mRestart.setOnClickListener(v -> {
                restart();
            });
            layout_file.setOnClickListener(v -> {
                if (progress.status == Progress.FINISH) {
                    File file = FileUtils.getFileByPath(progress.filePath);
                    // A null file shows a toast asking the user to download again instead of
                    // opening anything.
                    if (file != null) {
                        AppUtil.excludeQQSend(context, file);
                    } else {
                        ToastUtils.showLong("获取不到文件,请尝试重新下载");
                    }

                }
            });
        }

        /**
         * NONE, PAUSE and ERROR start the task and LOADING pauses it; WAITING and FINISH change
         * nothing, though the row is still redrawn.
         */
        public void start() {
            Progress progress = task.progress;
            switch (progress.status) {
                case Progress.NONE:
                    task.start();
                    break;
                case Progress.PAUSE:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.WAITING:
                    break;
                case Progress.FINISH:
                    break;
            }
            refresh(progress);
        }

        public void remove() {
            // Removes the task and, with true, its downloaded file as well; the status is then
            // reset on the progress object this holder keeps, and the list reloads with the
            // current filter.
            task.remove(true);
            task.progress.status = Progress.NONE;
            updateData(type);
        }

        public void restart() {
            task.restart();
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private class ListDownloadListener extends DownloadListener {
        private ViewHolder holder;

        ListDownloadListener(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Compares references: it matches when the holder still holds the same tag object
            // taken from this task's progress.
            if (tag == holder.getTag()) {
                holder.refresh(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // An error only prints the stack trace when there is one; nothing here changes the
            // row.
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            Toast.makeText(context, "下载完成:" + progress.filePath, Toast.LENGTH_SHORT).show();
            // Reloads with the current filter, so under TYPE_ING a finished task drops out of the
            // list.
            updateData(type);
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }
}
