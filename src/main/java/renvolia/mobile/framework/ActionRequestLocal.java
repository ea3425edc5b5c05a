package renvolia.mobile.framework;

import java.util.Hashtable;

/*
The app's local settings per store.
*/
public class ActionRequestLocal
{
    private static Hashtable calendarSyncEnabled = new Hashtable();

    // 1 means calendar sync is on for the store; an unset store is off (0).
    public static int getCalendarSyncEnabled(int storeId)
    {
        Integer value = (Integer) calendarSyncEnabled.get(Integer.valueOf(storeId));
        return (value == null) ? 0 : value.intValue();
    }

    public static void setCalendarSyncEnabled(int storeId, int enabled)
    {
        calendarSyncEnabled.put(Integer.valueOf(storeId), Integer.valueOf(enabled));
    }
}
