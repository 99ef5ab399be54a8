/*
 * An ORM row that holds either a welfare task or a pay record. The history list shows taskName,
 * taskDes and amount, and userTaskId names the task whose tickets are claimed.
 */
package com.seldelin.read.welfare;

import com.missu.base.db.BaseOrmModel;

/**
 * A welfare task, or a pay record (taskName = what, taskDes = when, amount = price).
 * isReceived is "1" once the task's tickets are taken.
 */
public class WelfareTask extends BaseOrmModel {
    public String taskId;
    public String taskDes;
    public String taskName;
    public String amount;
    public String isReceived;
    public String userTaskId;

    public WelfareTask() {
    }
}
