/*
 * Mirrors app records such as appointments, conference events and schedule entries into the
 * Android device calendar through the calendar content provider. Each update method scans a record
 * list, finds the column it needs in the first record, and for qualifying records calls
 * RemoveFromGoogleCalendar and then AddToGoogleCalendar while holding one shared static lock, so
 * each delete-and-reinsert pair runs whole. AddToGoogleCalendar maps property ids onto title,
 * location, description and times, and it tags the event description with a "***store-instance***"
 * key. RemoveFromGoogleCalendar finds that key in events within a date window around the record
 * and deletes the match. GetCalendarId and CreateCalendar find or create the local calendar that
 * new events go into.
 */
package renvolia.mobile.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.util.Log;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.TimeZone;

/*
This class is responsible for all the Calendar Event specific functions for android.
*/

public class ADDEventManager implements IDevEventManager
{
    //Appointment Fields Property Ids
    static final int PROPID_APPOINTMENT_ID                  = 1005701;
    /**
     * Appointment status values read by updateAppointmentsInCalendar are 1 (skip), 2 (rewrite the
     * entry) and 3 or 4 (remove the entry).
     */
    static final int PROPID_APPOINTMENT_STATUS              = 1005709;
    static final int PROPID_APPOINTMENT_LOCATION            = 1005705;
    static final int PROPID_APPOINTMENT_SUBJECT             = 1005706;
    static final int PROPID_APPOINTMENT_COMMENTS            = 1005707;
    static final int PROPID_APPOINTMENT_START_DATE_TIME     = 1005712;
    static final int PROPID_APPOINTMENT_END_DATE_TIME       = 1005713;

    /**
     * These three ids all fill the attendee, which both Add and Remove put in front of the title
     * as an "Appointment with:" line.
     */
    static final int PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL  = 1005738;
    static final int PROPID_APPOINTMENT_PROP1               = 1005741;

    static final int PROPID_ATTENDEE_ALIAS                  = 2300014;

    //CalendarEvent Fields Property Ids
    static final int PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE  = 1200004205;
    /**
     * updateCalendarEventInCalendar reads this id to choose which records to sync, and
     * AddToGoogleCalendar skips it on purpose.
     */
    static final int PROPID_CALENDAREVENT_EVENTOBJECTTYPE      = 1200004204;
    static final int PROPID_CALENDAREVENT_TITLE                = 1200004214;
    static final int PROPID_CALENDAREVENT_DESCRIPTION          = 1200004215;
    static final int PROPID_CALENDAREVENT_LOCATION             = 1200004236;
    static final int PROPID_CALENDAREVENT_START                = 1200004202;
    static final int PROPID_CALENDAREVENT_END                  = 1200004203;

    //GeneralEvent Fields Property Ids
    static final int PROPID_GENERALEVENT_ID                     = 1200004301;
    static final int PROPID_GENERALEVENT_TITLE                  = 1200004302;
    static final int PROPID_GENERALEVENT_DESCRIPTION            = 1200004303;
    static final int PROPID_GENERALEVENT_START_DATETIME         = 1200004304;
    static final int PROPID_GENERALEVENT_END_DATETIME           = 1200004305;
    /**
     * The date-only and time-only ids are skipped on purpose by AddToGoogleCalendar; only the
     * START_DATETIME and END_DATETIME ids give the event its times.
     */
    static final int PROPID_GENERALEVENT_DATE                   = 1200004306;
    static final int PROPID_GENERALEVENT_START_TIME             = 1200004307;
    static final int PROPID_GENERALEVENT_END_TIME               = 1200004308;

    //Conference Event Properties
    static final int PROPID_CONF_EVENT_ID                 = 2300201;
    static final int PROPID_CONF_EVENT_TOPIC              = 2300202;
    static final int PROPID_CONF_EVENT_DESC               = 2300206;
    static final int PROPID_CONF_EVENT_ENDDATE            = 2300209;

    /**
     * The start value under this id may be a /Date(...)/ stamp, plain milliseconds or formatted
     * text, while MAP and LOCATION_COMPUTED both feed the event location.
     */
    static final int PROPID_CONFERENCE_EVENT_START_DATETIME   = 2300232;
    static final int PROPID_CONFERENCE_EVENT_MAP              = 2300221;
    static final int PROPID_CONFERENCE_EVENT_LOCATION         = 2300222;
    static final int PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED= 2300540;

    //Conference Paper Properties
    static final int PROPID_CONFEX_PAPER_CONFEX_PAPER_ID            = 1200011002;
    static final int PROPID_CONFEX_PAPER_AUTHORS                    = 1200011009;
    static final int PROPID_CONFEX_PAPER_TITLE                      = 1200011006;
    static final int PROPID_CONFEX_PAPER_DTSTART                    = 1200011032;
    static final int PROPID_CONFEX_PAPER_DTEND                      = 1200011033;
    /**
     * In AddToGoogleCalendar both of these paper ids are treated as location values.
     */
    static final int PROPID_CONFEX_PAPER_PROP21                     = 1200011030;
    static final int PROPID_CONFEX_PAPER_PROP1                      = 1200011017;



    /**
     * The title, start, end and location ids here map like the other groups, while
     * ADDPAPERSTODEVICECALENDAR works only as the on/off flag read by updateASHScheduleInCalendar.
     */
    static final int PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID            = 1200012804;
    static final int PROPID_ASH_SCHEDULE_TITLE                      = 1200012807;
    static final int PROPID_ASH_SCHEDULE_DTSTART                    = 1200012808;
    static final int PROPID_ASH_SCHEDULE_DTEND                      = 1200012809;
    static final int PROPID_ASH_SCHEDULE_LOCATION                   = 1200012810;
    static final int PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR  = 1200012811;

/*
Replaces the calendar entry of the given object when calendar sync is enabled for the store.
No value is returned.
*/
    private static Object eventManagerLock = new Object();
    /**
     * Acts only when the store's sync setting is exactly 1. The old entry is removed before the
     * new one is added because the removal looks events up by the instance key, and adding alone
     * would leave two events with the same key.
     */
    public static void addEventDataToCalendar(int objectType, DAOInstanceData data, int storeId)
    {
        if(ActionRequestLocal.getCalendarSyncEnabled(storeId)  == 1)
        {

            synchronized (eventManagerLock)
            {
                    RemoveFromGoogleCalendar(objectType, data, storeId);
                    AddToGoogleCalendar(objectType, data, storeId);

            }
        }
    }


    /**
     * Applies appointment status changes to the device calendar when the store's CopyApptToCal
     * setting is on. A null or empty list returns at once.
     */
    public static void updateAppointmentsInCalendar(DAOInstanceData data, int storeId)
    {
        int iColApptStatus = -1;

        if((data == null) || (data.RecordList == null) || (data.RecordList.size() == 0))
        {
            return;
        }

        if(!StoreMgr.getGlobalConfig(storeId).CopyApptToCal())
        {
            return;
        }

        Enumeration en = data.RecordList.elements();
    	while(en.hasMoreElements())
    	{
    		DAOInstanceData instance = (DAOInstanceData) en.nextElement();
        	// The status column index is taken from the first record and reused for every later
        	// record, so all records must share one column layout. If the first record has no
        	// status property, nothing is synced at all.
        	if(-1 == iColApptStatus)
        	{
	        	for(int i = 0; i < instance.DataList.size(); i++)
	            {
	        		DAOPropertyData prop = (DAOPropertyData) instance.DataList.elementAt(i);

	                if(PROPID_APPOINTMENT_STATUS == prop.Id)
	                {
	                	iColApptStatus = i;
	                	break;
	                }
	            }
	        	if(-1 == iColApptStatus)
	        	{
	                return;
	            }
        	}

        	DAOPropertyData apptStatusProp = (DAOPropertyData) instance.DataList.elementAt(iColApptStatus);
        	// A status that is not numeric makes parseInt throw NumberFormatException. No handler
        	// here catches it, so it ends the loop and reaches the caller.
        	int iApptStatus = Integer.parseInt(apptStatusProp.Value);

        	// 10058 is the appointment object type
        	if(1 == iApptStatus)
        	{
                continue;
        	}
        	else if(2 == iApptStatus)
        	{
        		synchronized (eventManagerLock)
                {
        		// Status 2 rewrites the calendar entry from the record's current values. Statuses
        		// 3 and 4 only delete it, and any value other than 1 to 4 changes nothing.
        		RemoveFromGoogleCalendar(10058, instance, storeId);
        		AddToGoogleCalendar(10058, instance, storeId);
                }
        	}
        	else if((3 == iApptStatus)
                    || (4 == iApptStatus))
        	{
        		synchronized (eventManagerLock)
                {
        		RemoveFromGoogleCalendar(10058, instance, storeId);
                }
        	}
    	}
    }

    @Override
    public void syncCalendar(DAOInstanceData data) {
    	
    }

    /**
     * Unlike the other update methods, this one does not check a sync or copy setting before
     * writing. The event object type column index is cached from the first record, just as the
     * appointment status column is.
     */
    public static void updateCalendarEventInCalendar(DAOInstanceData data, int storeId)
    {
    	if((data == null) || (data.RecordList == null) || (data.RecordList.size()  == 0))
    	{
    		return;
    	}

        int iColEventObjectType = -1;

        Enumeration en = data.RecordList.elements();

    	while(en.hasMoreElements())
    	{
    		DAOInstanceData instance = (DAOInstanceData) en.nextElement();

            if(iColEventObjectType == -1)
        	{
	        	for(int i = 0; i < instance.DataList.size(); i++)
	            {
	        		DAOPropertyData prop = (DAOPropertyData) instance.DataList.elementAt(i);

	                if(PROPID_CALENDAREVENT_EVENTOBJECTTYPE == prop.Id)
	                {
	                	iColEventObjectType = i;
	                	break;
	                }
	            }
	        	if(-1 == iColEventObjectType)
	        	{
	                return;
	            }
        	}

        	DAOPropertyData eventObjTypeProp = (DAOPropertyData) instance.DataList.elementAt(iColEventObjectType);
        	int iEventObjType = Integer.parseInt(eventObjTypeProp.Value);

        	// Only these two event object types are mirrored. The type value is passed on as
        	// objectType as well as being used to choose the records.
        	if((23003 == iEventObjType)
                    || (12000044 == iEventObjType))
        	{
                synchronized (eventManagerLock)
                {
        		    RemoveFromGoogleCalendar(iEventObjType, instance, storeId);
        		    AddToGoogleCalendar(iEventObjType, instance, storeId);
                }
            }
        }
    }

    /**
     * Rewrites calendar entries for schedule and paper records whose add-to-device-calendar flag
     * is 1. A record with any other flag value keeps whatever entry it already has, because
     * nothing is removed for it.
     */
    public static void updateASHScheduleInCalendar(DAOInstanceData data, int storeId)
    {
        int iColDtStart = -1;
        int iColDtEnd = -1;
        int iColAddToDeviceCalendar = -1;

        if((data == null) || (data.RecordList == null) || (data.RecordList.size() == 0))
        {
            return;
        }

        Enumeration en = data.RecordList.elements();
        while(en.hasMoreElements())
        {
            DAOInstanceData instance = (DAOInstanceData) en.nextElement();

            if (iColDtStart == -1)
            {
                for (int iCol = 0; iCol < instance.DataList.size(); iCol++)
                {
                    DAOPropertyData prop = (DAOPropertyData) instance.DataList.elementAt(iCol);

                    // Either the schedule ids or the paper ids are accepted for start and end. If
                    // both appear, the later column in DataList wins because the loop does not
                    // stop at the first match.
                    if ((PROPID_ASH_SCHEDULE_DTSTART == prop.Id) || (PROPID_CONFEX_PAPER_DTSTART == prop.Id))
                    {
                        iColDtStart = iCol;
                    }
                    else if ((PROPID_ASH_SCHEDULE_DTEND == prop.Id) || (PROPID_CONFEX_PAPER_DTEND == prop.Id))
                    {
                        iColDtEnd = iCol;
                    }
                    else if (PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR == prop.Id)
                    {
                        iColAddToDeviceCalendar = iCol;
                    }
                }

                // All three columns must be present in the first record; otherwise the method
                // returns without touching any record.
                if ((-1 == iColDtStart) || (-1 == iColDtEnd) || (-1 == iColAddToDeviceCalendar))
                {
                    return;
                }
            }

            DAOPropertyData dtStartProp = (DAOPropertyData)instance.DataList.elementAt(iColDtStart);
            DAOPropertyData dtEndProp = (DAOPropertyData)instance.DataList.elementAt(iColDtEnd);
            DAOPropertyData addToDeviceCalendarProp = (DAOPropertyData)instance.DataList.elementAt(iColAddToDeviceCalendar);


            String strStartDate = dtStartProp.Value;
            String strEndDate = dtEndProp.Value;

            // A flag that is not numeric throws NumberFormatException out of this method, which
            // has no handler for it.
            int iAddToDeviceCalendar = Integer.parseInt(addToDeviceCalendarProp.Value);

            if (strStartDate.length() < 0 || strStartDate == null ||
                    strEndDate.length() < 0 || strEndDate == null)
            {
            return;
            }

            if (iAddToDeviceCalendar == 1 )
            {
                synchronized (eventManagerLock)
                {
                    // 12000111 is the objectType passed to both calls for these records.
                    RemoveFromGoogleCalendar(12000111, instance, storeId);
                    AddToGoogleCalendar(12000111, instance, storeId);
                }
            }
        }
    }

    /*
    Creates the calendar event in the phone's calendar.
    */
    public static void AddToGoogleCalendar(int objectType, DAOInstanceData data,int storeID)
    {
    	// The -1 values act as "not found" markers; the date check after the loop rejects any
    	// start or end that is still -1, so a record without both dates is never inserted.
    	long startDate = -1;
    	long endDate = -1;
    	String title = null;
    	String location = null;
    	String comments = null;
    	String attendee = null;
    	int propIndex = 0;



    try
        {
            // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, and then the
            // offsets subtracted below are zero. The raw id string is also stored later as the
            // event's time zone.
            String strUtcTime = StoreMgr.getGlobalConfig(storeID).GetMCiPhoneConfTZ();
    		TimeZone timeZone = TimeZone.getTimeZone(strUtcTime);
    		if(null == timeZone)
            {
                return;
            }
    		String strTimeZoneName = timeZone.getDisplayName();
    		boolean isAlarmEnabled = (StoreMgr.getGlobalConfig(storeID).GetMCApptReminder() == 1) ? true : false;
    		// Integer division turns the configured interval into the provider's reminder minutes:
    		// 900 gives 15, and 90 gives 1 because the remainder is dropped.
    		int alarmTime = StoreMgr.getGlobalConfig(storeID).GetMCApptReminderInterval() / 60;
            String calendarURI = null;
            String reminderURI = null;
            int instanceID = -1;
            Activity activity =ADDApp.getTheApp().getActivity();
            //Check for the SDK Version
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
            {
                // On API level 7 (ECLAIR_MR1) and below the calendar provider is reached through
                // the older "calendar" authority; later levels use "com.android.calendar".
                calendarURI = "content://calendar/events";
                reminderURI = "content://calendar/reminders";
            }
            else
            {
                calendarURI = "content://com.android.calendar/events";
                reminderURI = "content://com.android.calendar/reminders";
            }


            //Iterate over the data
    			for (propIndex = 0; propIndex < data.DataList.size(); propIndex++)
    			{
    				// When several ids map to the same field, the value that comes last in
    				// DataList wins. For example, a record with both an appointment subject and a
    				// calendar-event title ends up with whichever comes later.
    				DAOPropertyData prop = (DAOPropertyData) data.DataList.elementAt(propIndex);
                    int iPropId = prop.Id;
    				String propVal = prop.Value;

    				switch(iPropId)
    				{
    				case PROPID_APPOINTMENT_SUBJECT:
    				case PROPID_CALENDAREVENT_TITLE:
    				case PROPID_CONF_EVENT_TOPIC:
    				case PROPID_GENERALEVENT_TITLE:
                    case PROPID_CONFEX_PAPER_TITLE:
                    case PROPID_ASH_SCHEDULE_TITLE:
    					title = propVal;
    					break;
                    case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
                    case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
    				case PROPID_APPOINTMENT_ID:
    				case PROPID_GENERALEVENT_ID:
    				case PROPID_CONF_EVENT_ID:
    				case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
    					// An id that is not numeric throws here. The catch at the end of the
    					// method takes it, and no event is inserted.
    					instanceID = Integer.parseInt(propVal);
    					break;
    				case PROPID_APPOINTMENT_LOCATION:
    				case PROPID_CALENDAREVENT_LOCATION:
                    case PROPID_CONFERENCE_EVENT_LOCATION:
                    case PROPID_CONFERENCE_EVENT_MAP:
                    case PROPID_CONFERENCE_EVENT_LOCATION_COMPUTED:
                    case PROPID_CONFEX_PAPER_PROP1:
                    case PROPID_CONFEX_PAPER_PROP21:
                    case PROPID_ASH_SCHEDULE_LOCATION:
    					// Empty values are skipped, so an earlier non-empty location is kept. For
    					// a value of the form "prefix<delimiter>place", only the text after the
    					// first delimiter is kept.
    					if((null != propVal) && (propVal.length() > 0))
    						{
    						int Idx = propVal.indexOf(ConstantString.STR_URL_DELIMETER);
    						if(Idx >= 0)
    							propVal = propVal.substring(Idx+1); 
    						location = propVal;
    						}
    					break;                     
    				case PROPID_APPOINTMENT_COMMENTS:
    				case PROPID_CALENDAREVENT_DESCRIPTION:
                    case PROPID_CONFEX_PAPER_AUTHORS:
    				case PROPID_CONF_EVENT_DESC:
    				case PROPID_GENERALEVENT_DESCRIPTION:

                    	comments = propVal;
    					break;
    				case PROPID_APPOINTMENT_START_DATE_TIME:
    				case PROPID_CALENDAREVENT_START:
                    case PROPID_CONFEX_PAPER_DTSTART:
                    case PROPID_ASH_SCHEDULE_DTSTART:

                        // Parsing the date.
                        String startDateToParse = propVal;
                        // Worked trace: "/Date(1700000000000)/" becomes "(1700000000000)/", then
                        // "(1700000000000", and the substring after "(" gives 1700000000000. If
                        // there is no "(", indexOf returns -1, the +1 makes it 0 and the whole
                        // string is kept.
                        startDateToParse = startDateToParse.replaceAll("/Date", "");
                        startDateToParse = startDateToParse.replace(")/","");

                        int startidx = startDateToParse.indexOf("(");
                        startidx++;
                        startDateToParse = startDateToParse.substring(startidx);
                        long timeStamp = Long.parseLong(startDateToParse);
                        // The stamp is read as wall-clock time in the configured zone and moved to
                        // a true UTC instant by subtracting that zone's offset. For a zone at
                        // UTC+2 the start moves back 7,200,000 ms.
                        int startTimeOffset = timeZone.getOffset(timeStamp);
                        startDate = (timeStamp - startTimeOffset);
                        break;

    				case PROPID_CONFERENCE_EVENT_START_DATETIME:
    				case PROPID_GENERALEVENT_START_DATETIME:

                        // The value is a /Date(...)/ stamp, plain milliseconds or a formatted date.
                        if (propVal.startsWith("/Date")) {
                            String confStartToParse = propVal;
                            confStartToParse = confStartToParse.replaceAll("/Date", "");
                            confStartToParse = confStartToParse.replace(")/", "");

                            int confStartIdx = confStartToParse.indexOf("(");
                            confStartIdx++;
                            confStartToParse = confStartToParse.substring(confStartIdx);
                            // timeStamp was declared in the case above. Java scopes it to the
                            // whole switch block, and each case assigns it before reading it.
                            timeStamp = Long.parseLong(confStartToParse);

                        } else if (propVal.matches("\\d+(?:\\.\\d+)?")) {

                            // The pattern accepts digits with an optional fraction. The cast then
                            // truncates, so "1700000000000.9" becomes 1700000000000.
                            timeStamp = (long) Double.parseDouble(propVal);

                        } else {

                            // Any other text goes to the device utility's parser. Remove parses
                            // the same text with a fixed GMT pattern instead, and Remove's
                            // title-and-time fallback match only works when both give the same
                            // instant.
                            timeStamp = Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(propVal).getTime();
                        }
                        int confStartOffset = timeZone.getOffset(timeStamp);
                        startDate = (timeStamp - confStartOffset);
                        break;

    				case PROPID_APPOINTMENT_END_DATE_TIME:
    				case PROPID_CALENDAREVENT_END:
                    case PROPID_CONFEX_PAPER_DTEND:
                    case PROPID_ASH_SCHEDULE_DTEND:
                    {
                        // End values under these ids must be /Date(...)/ stamps; plain numbers
                        // would also parse, but other text makes parseLong throw, and the insert
                        // is abandoned.
                        String endToParse = propVal;
                        endToParse = endToParse.replaceAll("/Date", "");
                        endToParse = endToParse.replace(")/", "");

                        int endIdx = endToParse.indexOf("(");
                        endIdx++;
                        endToParse = endToParse.substring(endIdx);
                        timeStamp = Long.parseLong(endToParse);
                        int endOffset = timeZone.getOffset(timeStamp);
                        endDate = (timeStamp - endOffset);
                        break;
                    }

    				case PROPID_CONF_EVENT_ENDDATE:
    				case PROPID_GENERALEVENT_END_DATETIME:

                        if (propVal.startsWith("/Date")) {
                        	String endDateToParse = propVal;
                            endDateToParse = endDateToParse.replaceAll("/Date", "");
                            endDateToParse = endDateToParse.replace(")/", "");

                            int endidx = endDateToParse.indexOf("(");
                            endidx++;
                            endDateToParse = endDateToParse.substring(endidx);
                            timeStamp = Long.parseLong(endDateToParse);
                            int endTimeOffset = timeZone.getOffset(timeStamp);
                            endDate = (timeStamp - endTimeOffset);

                        } else if (propVal.matches("\\d+(?:\\.\\d+)?")) { 

                            // This is the same numeric form as the start case, truncated to whole
                            // milliseconds before the zone offset is removed.
                            timeStamp = (long) Double.parseDouble(propVal);
                            int endTimeOffset = timeZone.getOffset(timeStamp);
                            endDate = (timeStamp - endTimeOffset);

                        } else {

                            long endTimeStamp = Application.getTheApp().GetDeviceFactory().GetUtil().parseDate(propVal).getTime();
                            int endTimeOffset = timeZone.getOffset(endTimeStamp);
                            endDate = (endTimeStamp - endTimeOffset);
                        }

                        break;

    				case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
    				case PROPID_APPOINTMENT_PROP1:
    				case PROPID_ATTENDEE_ALIAS:
    					attendee = propVal;
    					break;
    				case PROPID_CALENDAREVENT_EVENTOBJECTTYPE:
    				case PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR:
    				case PROPID_GENERALEVENT_DATE:
    				case PROPID_GENERALEVENT_START_TIME:
    				case PROPID_GENERALEVENT_END_TIME:
    					break;
    				default:

    					break;
    				}
    			}

    		// For example, attendee "X" and title "Review" give the title "Appointment with:
    		// X\nReview". If no title property was found, the text "null" takes the title's place.
    		if(attendee != null && attendee.length() != 0)
    		{
    			String strFmt = String.format("Appointment with: %s", attendee);
    			title = String.format("%s\n%s", strFmt, title);
    		}

    		// Only the <= 0 comparisons can end the method here. They reject a missing date that
    		// is still -1, and any time at or before the epoch after the offset is taken off.
    		if(String.valueOf(startDate) == null || String.valueOf(startDate).length() < 0 || endDate <= 0 ||
            String.valueOf(endDate) == null || String.valueOf(endDate).length() < 0 || startDate <= 0)
            {
                return;
            }

    			String lcSep = System.getProperty("line.separator");

                String storeIndex = Integer.toString(storeID);
                String strInstanceID = Integer.toString(instanceID);
                // The key ties the calendar event back to its record. For store 3 and instance 42
                // it is "***3-42***"; a record with no id property gets "***3--1***".
                String instanceKey =  String.format("%s-%s", storeIndex, strInstanceID);
                String formattedKey = String.format("***%s***", instanceKey);

		        // The description holds the comments, four line separators, the marker line, one
		        // more separator and then the key. RemoveFromGoogleCalendar searches for the key
		        // text, so the key format here and there must change together.
		        String description = String.format("%s%s%s%s%s---Do not modify anything below---%s%s",
                (comments == null) ? "" : comments, lcSep,
                lcSep, lcSep, lcSep, lcSep, formattedKey);

                // Events go into the app's own local calendar. That calendar is created on first
                // use and looked up again to get its new id.
                long calendarID = GetCalendarId(activity);
                if(calendarID == -1)
                {
                    CreateCalendar(activity);
                    calendarID = GetCalendarId(activity);
                }

                ContentValues values = new ContentValues();
                values.put("calendar_id", calendarID);
                values.put("title", title);
                values.put("description", description);
                values.put("eventLocation", location);
                values.put("dtstart",startDate );
                values.put("dtend",endDate);
                // dtstart and dtend hold UTC milliseconds, while eventTimezone holds the
                // configured zone id as text.
                values.put("eventTimezone", strUtcTime);

                values.put("hasAlarm", 1);

                Uri event = activity.getContentResolver().insert(Uri.parse(calendarURI), values);
                // The provider returns the new event's URI, and its last path segment is the event
                // row id used as the reminder's event_id. A null URI throws here and is caught
                // below, after the event itself has already been written.
                long id = Long.parseLong(event.getLastPathSegment());

                //Add a Reminder

                if(isAlarmEnabled == true)
                {
                    // The reminder fires alarmTime minutes before the start, using the alert
                    // method.
                    ContentValues reminder = new ContentValues();
                    reminder.put("event_id", id);
                    reminder.put("minutes", alarmTime);
                    reminder.put("method", CalendarContract.Reminders.METHOD_ALERT);

                    activity.getContentResolver().insert(Uri.parse(reminderURI), reminder);
                }
    		}
    		catch (Exception exception) {
                // Every failure is only printed and traced, and the caller is not told. Because
                // callers run the removal first, a failure here leaves the record with no calendar
                // entry.
                exception.printStackTrace();
    		Trace.WriteInfo("ADDCalendarEvent.AddToGoogleCalendar()", "Exception");
    		}
    }

    /*
     * Deletes the matching event from the device calendar.
     */
    public static void RemoveFromGoogleCalendar(int objectType,DAOInstanceData data, int storeID)
    {
        // The cursor is declared outside the try so the finally block can close it when an
        // exception is thrown mid-scan.
        Cursor cursor = null;
        try
        {
            // The same configured zone as in AddToGoogleCalendar must be used, so that the
            // computed times equal the stored dtstart and dtend for the fallback match.
            TimeZone timeZone = TimeZone.getTimeZone(StoreMgr.getGlobalConfig(storeID).GetMCiPhoneConfTZ());
            long startDate = -1;
            long endDate = -1;
            String title = null;
            int instanceID = -1;
            int propIndex = 0;
            String attendee = null;
            String calendarURI = null;
            Uri oEventCheckUri = null;
            final Activity activity = ADDApp.getTheApp().getActivity();

            // The title, id, attendee and date ids are mapped exactly as in AddToGoogleCalendar.
            // Location and description ids match no case here and are ignored.
            for (propIndex = 0; propIndex < data.DataList.size(); propIndex++)
            {
                DAOPropertyData prop = (DAOPropertyData) data.DataList.elementAt(propIndex);
                int iPropId = prop.Id;
                String propVal = prop.Value;


                switch(iPropId)
                {


                    case PROPID_APPOINTMENT_SUBJECT:
                    case PROPID_CALENDAREVENT_TITLE:
                    case PROPID_CONF_EVENT_TOPIC:
                    case PROPID_CONFEX_PAPER_TITLE:
                    case PROPID_GENERALEVENT_TITLE:
                    case PROPID_ASH_SCHEDULE_TITLE:
                        title = propVal;
                        break;

                    case PROPID_CONF_EVENT_ID:
                    case PROPID_CONFEX_PAPER_CONFEX_PAPER_ID:
                    case PROPID_APPOINTMENT_ID:
                    case PROPID_GENERALEVENT_ID:
                    case PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE:
                    case PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID:
                        instanceID = Integer.parseInt(propVal);
                        break;
                    case PROPID_APPOINTMENT_OTHER_NAME_VIRTUAL:
                    case PROPID_APPOINTMENT_PROP1:
                    case PROPID_ATTENDEE_ALIAS:
                        attendee = propVal;
                        break;

                    case PROPID_CALENDAREVENT_START:
                    case PROPID_CONFEX_PAPER_DTSTART:
                    case PROPID_APPOINTMENT_START_DATE_TIME:
                    case PROPID_ASH_SCHEDULE_DTSTART:

                        // Parsing the date.
                        String startDateToParse = propVal;
                        startDateToParse = startDateToParse.replaceAll("/Date", "");
                        startDateToParse = startDateToParse.replace(")/","");

                        int startidx = startDateToParse.indexOf("(");
                        startidx++;
                        startDateToParse = startDateToParse.substring(startidx);
                        long timeStamp = Long.parseLong(startDateToParse);
                        int startTimeOffset = timeZone.getOffset(timeStamp);
                        startDate = (timeStamp - startTimeOffset);

                        break;

                    case PROPID_CONFERENCE_EVENT_START_DATETIME:
                    case PROPID_GENERALEVENT_START_DATETIME:

                        // The value is a /Date(...)/ stamp, plain milliseconds or a formatted GMT date.
                        if (propVal.startsWith("/Date")) {
                            String confStartToParse = propVal;
                            confStartToParse = confStartToParse.replaceAll("/Date", "");
                            confStartToParse = confStartToParse.replace(")/", "");

                            int confStartIdx = confStartToParse.indexOf("(");
                            confStartIdx++;
                            confStartToParse = confStartToParse.substring(confStartIdx);
                            timeStamp = Long.parseLong(confStartToParse);

                        } else if (propVal.matches("\\d+(?:\\.\\d+)?")) {

                            timeStamp = (long) Double.parseDouble(propVal);

                        } else {

                            // The pattern reads text such as "Mon, Jan 05, 2015, 09:30 AM" as GMT,
                            // and the configured zone offset is then subtracted as for the other
                            // formats.
                            SimpleDateFormat startSdf = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
                            startSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            timeStamp = startSdf.parse(propVal).getTime();
                        }
                        int confStartOffset = timeZone.getOffset(timeStamp);
                        startDate = (timeStamp - confStartOffset);

                        break;


                    case PROPID_CONFEX_PAPER_DTEND:
                    case PROPID_ASH_SCHEDULE_DTEND:
                    case PROPID_CALENDAREVENT_END:
                    case PROPID_APPOINTMENT_END_DATE_TIME:
                    {
                        String endToParse = propVal;
                        endToParse = endToParse.replaceAll("/Date", "");
                        endToParse = endToParse.replace(")/", "");

                        int endIdx = endToParse.indexOf("(");
                        endIdx++;
                        endToParse = endToParse.substring(endIdx);
                        timeStamp = Long.parseLong(endToParse);
                        int endOffset = timeZone.getOffset(timeStamp);
                        endDate = (timeStamp - endOffset);

                        break;
                    }

                    case PROPID_GENERALEVENT_END_DATETIME:
                    case PROPID_CONF_EVENT_ENDDATE:

                        if (propVal.startsWith("/Date")) {
                            String endDateToParse = propVal;
                            endDateToParse = endDateToParse.replaceAll("/Date", "");
                            endDateToParse = endDateToParse.replace(")/", "");

                            int endidx = endDateToParse.indexOf("(");
                            endidx++;
                            endDateToParse = endDateToParse.substring(endidx);
                            timeStamp = Long.parseLong(endDateToParse);
                            int endTimeOffset = timeZone.getOffset(timeStamp);
                            endDate = (timeStamp - endTimeOffset);

                        } else if (propVal.matches("\\d+(?:\\.\\d+)?")) {

                            timeStamp = (long) Double.parseDouble(propVal);
                            int endTimeOffset = timeZone.getOffset(timeStamp);
                            endDate = (timeStamp - endTimeOffset);

                        } else {

                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy, hh:mm a");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            long endTimeStamp = sdf.parse(propVal).getTime();
                            int endTimeOffset = timeZone.getOffset(endTimeStamp);
                            endDate = (endTimeStamp - endTimeOffset);
                        }

                        break;
                }

            }

            // The title is rebuilt exactly as AddToGoogleCalendar stores it, so that the fallback
            // comparison of titles can succeed.
            if(attendee != null && attendee.length() != 0)
            {
                String strFmt = String.format("Appointment with: %s", attendee);
                title = String.format("%s\n%s", strFmt, title);
            }


            if(String.valueOf(startDate) == null || String.valueOf(startDate).length() < 0 || endDate <= 0 ||
              String.valueOf(endDate) == null || String.valueOf(endDate).length() < 0 || startDate <= 0)
            {
                return;
            }
            // Search window starts one week before the event start.
            long searchStartDate = startDate - DateUtils.WEEK_IN_MILLIS;

            // A start within the first week after the epoch would push the window below zero; such
            // records are left alone.
            if(searchStartDate <=0)
            {
                //then return from here
                return;
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            {
                calendarURI = "content://com.android.calendar/events";
            }
            else
            {
                calendarURI = "content://calendar/events";
            }

            // For store 3 and instance 42, instKey is "3-42" and instKeyExclAppt is "3-", which
            // any event written by this store for any instance contains.
            String instKey = String.format("%s-%s", Integer.toString(storeID), Integer.toString(instanceID));
            String instKeyExclAppt = String.format("%s-", Integer.toString(storeID));
            // The window values are longs put straight into the selection text. Rows the provider
            // has flagged as deleted are left out.
            String strWhere =
                        String.format ("(dtstart >= %s AND dtend <= %s AND (deleted != 1))",searchStartDate, endDate + DateUtils.WEEK_IN_MILLIS);

            oEventCheckUri = Uri.parse(calendarURI);
            String[] projection = new String[] {
                      "_id",
                      "title",
                      "dtstart",
                      "dtend",
                      "description",
            };


            // The query covers all calendars, not only the app's local one, so the description key
            // is what marks an event as belonging to this app.
            cursor = activity.getContentResolver().query(oEventCheckUri, projection, strWhere, null, null);

            int EVENT_ID_INDEX = cursor.getColumnIndex("_id");
            int EVENT_TITLE_INDEX = cursor.getColumnIndex("title");
            int EVENT_STARTDATE_INDEX = cursor.getColumnIndex("dtstart");
            int EVENT_ENDDATE_INDEX = cursor.getColumnIndex("dtend");
            int EVENT_DESCRIPTION_INDEX = cursor.getColumnIndex("description");
            Uri deleteURI = null;
            boolean isRequestedEventDeleted = false;

            if (cursor.moveToFirst()) {
                do {
                    String eventId = cursor.getString(EVENT_ID_INDEX);
                    String eventTitle = cursor.getString(EVENT_TITLE_INDEX);
                    String eventStartDate = cursor.getString(EVENT_STARTDATE_INDEX);
                    String eventEndDate = cursor.getString(EVENT_ENDDATE_INDEX);
                    String eventDescription = cursor.getString(EVENT_DESCRIPTION_INDEX);

                    //Need to be generated from StoreID and Appt_ID.

                    if ((eventDescription != null) && (eventDescription.indexOf(String.format("***%s***", instKey)) > -1)) {
                        long id = Long.parseLong(eventId);
                        deleteURI = ContentUris.withAppendedId(oEventCheckUri, id);
                        int iDel = activity.getContentResolver().delete(deleteURI, null, null);
                        Log.d("CAL", Integer.toString(iDel));
                        isRequestedEventDeleted = true;
                        break;
                    }

                    // This is the fallback when the key is absent: the title and both times must
                    // match exactly, and the description must carry this store's prefix. Each
                    // later such row replaces the remembered URI, so only the last one is deleted.
                    if (eventTitle != null
                            && eventTitle.equals(title)
                            && eventStartDate.equals(String.valueOf(startDate))
                            && eventEndDate.equals(String.valueOf(endDate))) {
                        if ((eventDescription != null) && (eventDescription.indexOf(String.format("***%s", instKeyExclAppt)) > -1)) {
                            long id = Long.parseLong(eventId);
                            deleteURI = ContentUris.withAppendedId(oEventCheckUri, id);

                        }
                    }

                } while (cursor.moveToNext());
            }
            // Setting the cursor to null after closing it stops the finally block from acting on
            // it again.
            cursor.close();
            cursor = null;

            // At most one event is deleted per call: either the exact key match inside the loop,
            // or the remembered fallback row here.
            if (isRequestedEventDeleted == false && deleteURI != null)
            {
                activity.getContentResolver().delete(deleteURI, null, null);
                deleteURI = null;
            }
        }
        catch (Exception e) {
            // Query and parse failures are swallowed, and the add that follows in the callers
            // still runs.
            e.printStackTrace();
            Trace.WriteInfo("ADDCalendarEvent.RemoveFromGoogleCalendar()", "Exception");
        } finally {
            if (cursor != null && !(cursor.isClosed())) {
                cursor.close();
            }
        }
    }


/*
    This Method Creates the Calendar with an account name.
*/

    @SuppressLint("NewApi")
    public static void CreateCalendar(Activity activity)
    {
        ContentValues values = new ContentValues();
        // The account name and type must equal those in GetCalendarId's selection; otherwise the
        // lookup keeps returning -1 and each add would create another calendar.
        final String ACCOUNT_NAME = "RenvoliaApp";
        final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Events");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF4169E1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        // The provider accepts new calendars only from sync adapters, so the URI marks the caller
        // as one and names the owning account.
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");


        activity.getContentResolver().insert(builder.build(), values);
    }

/*
    This method looks up the first Google account on the device; the result is not used.

*/
 public static void GetAccounts(Activity activity)
    {
        // getAccountsByType returns an empty array, not null, when no account of that type exists,
        // so the length check alone guards the index.
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        String possibleEmail = "";
        if (accounts.length > 0)
        {
            Account account = accounts[0];
            possibleEmail = account.name;
            String type = account.type;
        }
    }

/*
 Returns the id of the app's local calendar in the phone's calendar, or -1 if it does not exist.

*/
public static long GetCalendarId(Activity activity)
{
    String[] projection =
    {
                    "_id",
    };

    final String ACCOUNT_NAME = "RenvoliaApp";
    final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

    // The account name and type are bound through ? arguments rather than written into the
    // selection text.
    String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND "
            + CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";

    String[] selectionArgs =
    {
            ACCOUNT_NAME, ACCOUNT_TYPE
    };

    Cursor cursor = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

    try
    {
        if (cursor.moveToFirst())
        {
            // If several calendars match, the first row the provider returns is used.
            return cursor.getLong(0);

        }

        return -1;
    }
    finally
    {
        // The cursor is closed on both return paths. A null cursor from the query throws before
        // the try block and reaches the caller.
        cursor.close();
    }
}


}
