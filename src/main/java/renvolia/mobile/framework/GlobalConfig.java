package renvolia.mobile.framework;

/*
A store's configuration, as StoreMgr keeps it.
*/
public class GlobalConfig
{
    private boolean copyApptToCal = false;
    private String strMCiPhoneConfTZ = "";
    private int iMCApptReminder = 0;
    private int iMCApptReminderInterval = 0;

    public boolean CopyApptToCal()
    {
        return copyApptToCal;
    }

    public void SetCopyApptToCal(boolean value)
    {
        copyApptToCal = value;
    }

    // The zone id of the store's conference.
    public String GetMCiPhoneConfTZ()
    {
        return strMCiPhoneConfTZ;
    }

    public void SetMCiPhoneConfTZ(String value)
    {
        strMCiPhoneConfTZ = value;
    }

    // 1 means a reminder is added to each calendar entry.
    public int GetMCApptReminder()
    {
        return iMCApptReminder;
    }

    public void SetMCApptReminder(int value)
    {
        iMCApptReminder = value;
    }

    // How long before the entry the reminder comes, in seconds.
    public int GetMCApptReminderInterval()
    {
        return iMCApptReminderInterval;
    }

    public void SetMCApptReminderInterval(int value)
    {
        iMCApptReminderInterval = value;
    }
}
