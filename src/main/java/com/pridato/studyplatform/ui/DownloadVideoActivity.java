/*
 * Shows the download tasks of the shared OkDownload instance in a list through DownloadAdapter,
 * with buttons to remove, pause or start them. The adapter is loaded with TYPE_ALL when the screen
 * opens and again after a remove, and its rows are redrawn on resume. The activity registers
 * itself as the all-tasks-ended listener in onCreate and removes that listener in onDestroy, where
 * it also unregisters the adapter.
 */
package com.pridato.studyplatform.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.pridato.framework.ui.BaseTopBarActivity;
import com.pridato.framework.utilcode.util.ToastUtils;
import com.pridato.studyplatform.R;
import com.pridato.studyplatform.tools.DownloadAdapter;

import java.util.Iterator;
import java.util.Map;

public class DownloadVideoActivity extends BaseTopBarActivity implements XExecutor.OnAllTaskEndListener {

    private Button mRemoveAll;
    private Button mPauseAll;
    private Button mStartAll;
    private RecyclerView mRecyclerView;

    private OkDownload okDownload;
    private DownloadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_downloading);
        setTopBarTitle("下载管理");
        showShadow(true);
        showTopBarOnlyBack();

        okDownload = OkDownload.getInstance();
        adapter = new DownloadAdapter(this);
        // The adapter is filled with every task before it is attached to the RecyclerView below.
        adapter.updateData(DownloadAdapter.TYPE_ALL);

        mRemoveAll = findViewById(R.id.removeAll);
        mPauseAll = findViewById(R.id.pauseAll);
        mStartAll = findViewById(R.id.startAll);
        mRecyclerView = findViewById(R.id.recyclerView);

        mRemoveAll.setOnClickListener(v -> removeAll(v));
        mPauseAll.setOnClickListener(v -> pauseAll(v));
        mStartAll.setOnClickListener(v -> startAll(v));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        // listen for all tasks to end
        okDownload.addOnAllTaskEndListener(this);
    }


    @Override
    public void onAllTaskEnd() {
        ToastUtils.showLong("所有下载任务已结束");
    }


    /**
     * This undoes the listener registration and the adapter registration made in onCreate, so the
     * shared OkDownload instance stops calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        okDownload.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }


    /**
     * Task progress may have changed while the screen was hidden, so the rows are redrawn on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removing tasks changes which tasks exist, so the adapter reloads its data before redrawing,
     * not just refreshing rows.
     */
    public void removeAll(View view) {
        okDownload.removeAll();
        adapter.updateData(DownloadAdapter.TYPE_ALL);
        adapter.notifyDataSetChanged();
    }

    public void pauseAll(View view) {
        okDownload.pauseAll();
    }

    /**
     * Walks the task map and skips null entries with a warning log. It starts only tasks whose
     * progress fraction is below 1.0, so a task at 0.4 resumes and a finished task at 1.0 is left
     * alone.
     */
    public void startAll(View view) {
        Map<String, DownloadTask> taskMap = okDownload.getTaskMap();
        Iterator<Map.Entry<String, DownloadTask>> iterator = taskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadTask> next = iterator.next();
            DownloadTask task = next.getValue();
            if (task == null) {
                OkLogger.w("can't find task with tag = " + next.getKey());
                continue;
            }
            if (task.progress.fraction < 1.0f)
                task.start();
        }
    }

}
