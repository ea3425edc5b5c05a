package renvolia.mobile.framework;

import java.text.ParseException;
import java.util.Date;

/*
The device's utility functions.
*/
public interface IDevUtil
{
    Date parseDate(String strDate) throws ParseException;
}
