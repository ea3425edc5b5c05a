package renvolia.mobile.app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import renvolia.mobile.framework.IDevUtil;

/*
The Android device utility functions.
*/
public class ADDUtil implements IDevUtil
{
    /*
    Reads a formatted date such as "Mon, Mar 02, 2026, 09:30 AM" in GMT and in the default locale,
    the same way ADDEventManager.RemoveFromGoogleCalendar reads it.
    */
    @Override
    public Date parseDate(String strDate) throws ParseException
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.parse(strDate);
    }
}
