/*
 * Callback that receives the name of a completed task as a string.
 */
package pl.lorriro.zielone.library;

public interface IFStringTask {
    void onTaskCompleted(String task_name);
}
