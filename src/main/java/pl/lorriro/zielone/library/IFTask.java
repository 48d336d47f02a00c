/*
 * Callback through which SPSender hands back an SPResult, which is null when no response was
 * received.
 */
package pl.lorriro.zielone.library;

public interface IFTask {
    void onTaskCompleted(SPResult r);
}
