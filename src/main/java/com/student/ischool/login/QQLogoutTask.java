/*
 * Logs out of the shared QQ instance when one has been created, then always moves the task manager
 * on to its next task.
 */
package com.student.ischool.login;

import android.content.Context;

public class QQLogoutTask extends Task {

    public QQLogoutTask(TaskManager taskManager, Context context){

        super(taskManager, context);
    }

    @Override
    public void run() {

        if (QQLoginTask.mQQAuth != null){
            QQLoginTask.mQQAuth.logout(mContext);
        }
        mTaskManager.startNextTask();
    }

}
