/*
 * Callback that runs a ScheduleAction, passing along any extra data values.
 */
package cz.dratemex.ihcmarf.dispatch;

public interface ActionExecutor {
    void run(ScheduleAction action, Object... data);
}
