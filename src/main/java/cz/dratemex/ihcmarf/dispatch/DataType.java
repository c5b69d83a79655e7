/*
 * Keys naming the kinds of data that DataRequester calls and item pickers are tagged with.
 */
package cz.dratemex.ihcmarf.dispatch;

public enum DataType {
    actor, deviceType, floorplans, cameraType, rooms, roomType, sceneActions,
    addCurrentDaySchedule, addNextDaySchedule, deleteTimeSchedule,
    elanList, contactType, days, fromTime, toTime, findRooms, led

}
