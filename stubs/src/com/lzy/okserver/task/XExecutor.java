// Stands in for OkServer's executor; here only the holder of its all-tasks-ended callback.
package com.lzy.okserver.task;

public interface XExecutor {
    interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
