/*
 * The three schedule operations an ActionExecutor can be asked to run.
 */
package cz.dratemex.ihcmarf.dispatch;

public enum ScheduleAction {
    addCurrentDaySchedule,
    addNextDaySchedule,
    deleteTimeSchedule
}
