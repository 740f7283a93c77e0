/*
 * Plain holder of a task's id, type, name and data; LegacyTaskPersistence uses the id as the
 * storage key and writes the other three as JSON.
 */
package com.garbelix.sdk.utils.modules.legacytask;

/**
 * Work that could not be done before the SDK was started, kept to be done later.
 */
public class LegacyTask {
    private String taskId;
    private int type;
    private String name;
    private String data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Includes the data text, so whatever data holds appears wherever the task is logged, as
        // on a failed save.
        return "LegacyTask{" + taskId + ", type=" + type + ", " + name + ", " + data + "}";
    }
}
