/*
 * Runs ADDEventManager's calendar writes and removals against an in-memory calendar provider under
 * Robolectric and checks the rows that land in the calendars, events and reminders tables.
 * startApp registers the provider, launches ADDMainActivity so ADDApp holds an Activity and its
 * ContentResolver, and sets store 3 to sync with the Asia/Kolkata zone and a 900-second reminder
 * while store 5 stays off. The helpers build DAOInstanceData property lists, and assertMarkers
 * identifies each event by the "***store-id***" marker that ends its description, in insertion
 * order.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import device.calendar.CalendarProvider;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.GlobalConfig;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

@RunWith(RobolectricTestRunner.class)
public class ADDEventManagerTest
{
    /**
     * Markers combine store and record id, so STORE 3 with id 42 gives "***3-42***"; OTHER_STORE
     * has sync off and no configuration set here.
     */
    static final int STORE = 3;
    static final int OTHER_STORE = 5;
    static final long START = 1772443800000L; // Mon, Mar 02, 2026, 09:30 AM GMT
    static final long END = START + 3600000L;
    /**
     * Five and a half hours in milliseconds (5.5 × 3600000), the Asia/Kolkata offset from GMT;
     * expected start and end are START and END minus this because the wall-clock time is written
     * as Kolkata local time.
     */
    static final long KOLKATA_OFFSET = 19800000L;
    /**
     * The provider takes the table from the first path segment, so these URIs address the
     * calendars, events and reminders tables directly.
     */
    static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
    static final Uri REMINDERS = Uri.parse("content://com.android.calendar/reminders");
    static final Uri CALENDARS = Uri.parse("content://com.android.calendar/calendars");

    private ContentResolver resolver;

    @Before
    public void startApp()
    {
        // The provider is registered before the Activity is built so the Activity's resolver
        // reaches it; each registration runs onCreate, which makes empty tables, so no test sees
        // another's rows.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Robolectric.buildActivity(ADDMainActivity.class).setup();
        resolver = ADDApp.getTheApp().getActivity().getContentResolver();
        // These settings are written again before every test, so a test that turns off the copy
        // flag or the reminder does not carry that into the next one.
        ActionRequestLocal.setCalendarSyncEnabled(STORE, 1);
        ActionRequestLocal.setCalendarSyncEnabled(OTHER_STORE, 0);
        GlobalConfig config = StoreMgr.getGlobalConfig(STORE);
        config.SetCopyApptToCal(true);
        config.SetMCiPhoneConfTZ("Asia/Kolkata");
        config.SetMCApptReminder(1);
        // Given in seconds; the reminder row is expected to hold 15 minutes.
        config.SetMCApptReminderInterval(900);
    }

    /**
     * Takes alternating property id and value; an odd count throws at i + 1, and an id that is not
     * an Integer or a value that is not a String fails the cast.
     */
    private static DAOInstanceData record(Object... idsAndValues)
    {
        DAOInstanceData data = new DAOInstanceData();
        for (int i = 0; i < idsAndValues.length; i += 2)
        {
            DAOPropertyData prop = new DAOPropertyData();
            prop.Id = (Integer) idsAndValues[i];
            prop.Value = (String) idsAndValues[i + 1];
            data.DataList.addElement(prop);
        }
        return data;
    }

    /**
     * Wraps instances as RecordList entries, the shape the update methods iterate; the outer
     * DataList stays empty.
     */
    private static DAOInstanceData records(DAOInstanceData... instances)
    {
        DAOInstanceData data = new DAOInstanceData();
        for (DAOInstanceData instance : instances)
        {
            data.RecordList.addElement(instance);
        }
        return data;
    }

    /**
     * Both times use the "/Date(ms)/" form, one hour apart; the status string decides whether the
     * update writes, keeps or removes the entry.
     */
    private static DAOInstanceData appointment(String id, String status)
    {
        return record(ADDEventManager.PROPID_APPOINTMENT_ID, id,
                ADDEventManager.PROPID_APPOINTMENT_STATUS, status,
                ADDEventManager.PROPID_APPOINTMENT_SUBJECT, "Review " + id,
                ADDEventManager.PROPID_APPOINTMENT_START_DATE_TIME, "/Date(" + START + ")/",
                ADDEventManager.PROPID_APPOINTMENT_END_DATE_TIME, "/Date(" + END + ")/");
    }

    /**
     * Sorting by _id returns events in insertion order, which assertMarkers compares position by
     * position.
     */
    private List<String> eventDescriptions()
    {
        List<String> descriptions = new ArrayList<>();
        try (Cursor cursor = resolver.query(EVENTS, new String[] { "description" }, null, null, "_id"))
        {
            while (cursor.moveToNext())
            {
                descriptions.add(cursor.getString(0));
            }
        }
        return descriptions;
    }

    /**
     * Checks the count first, printing all descriptions on failure, then that each description
     * ends with the marker at the same position; with no arguments it asserts the events table is
     * empty.
     */
    private void assertMarkers(String... markers)
    {
        List<String> descriptions = eventDescriptions();
        assertEquals(descriptions.toString(), markers.length, descriptions.size());
        for (int i = 0; i < markers.length; i++)
        {
            assertTrue(descriptions.get(i), descriptions.get(i).endsWith(markers[i]));
        }
    }

    @Test
    public void addEventDataWritesOnlyWhenSyncIsOn()
    {
        // OTHER_STORE has calendar sync 0, so nothing is written.
        ADDEventManager.addEventDataToCalendar(10058, appointment("42", "2"), OTHER_STORE);
        assertMarkers();

        // Adding the same record twice for STORE must leave a single event with marker 3-42.
        ADDEventManager.addEventDataToCalendar(10058, appointment("42", "2"), STORE);
        ADDEventManager.addEventDataToCalendar(10058, appointment("42", "2"), STORE);
        assertMarkers("***3-42***");
    }

    @Test
    public void appointmentStatusReplacesLeavesOrRemoves()
    {
        ADDEventManager.updateAppointmentsInCalendar(records(appointment("42", "2"), appointment("43", "2")), STORE);
        assertMarkers("***3-42***", "***3-43***");

        // Status 1 keeps the existing event for 42, and status 3 removes the one for 43.
        ADDEventManager.updateAppointmentsInCalendar(records(appointment("42", "1"), appointment("43", "3")), STORE);
        assertMarkers("***3-42***");

        // With copying off, status 2 for 44 writes nothing.
        StoreMgr.getGlobalConfig(STORE).SetCopyApptToCal(false);
        ADDEventManager.updateAppointmentsInCalendar(records(appointment("44", "2")), STORE);
        assertMarkers("***3-42***");
    }

    @Test
    public void calendarEventsOfOtherTypesAreSkipped()
    {
        // Only type 23003 is expected to be written, keyed by its event instance, so marker 3-7
        // appears and instance 8 of type 10058 does not.
        DAOInstanceData data = records(calendarEvent("23003", "7"), calendarEvent("10058", "8"));

        ADDEventManager.updateCalendarEventInCalendar(data, STORE);

        assertMarkers("***3-7***");
    }

    private static DAOInstanceData calendarEvent(String type, String instance)
    {
        return record(ADDEventManager.PROPID_CALENDAREVENT_EVENTOBJECTTYPE, type,
                ADDEventManager.PROPID_CALENDAREVENT_EVENTOBJECTINSTANCE, instance,
                ADDEventManager.PROPID_CALENDAREVENT_TITLE, "Session " + instance,
                ADDEventManager.PROPID_CALENDAREVENT_START, "/Date(" + START + ")/",
                ADDEventManager.PROPID_CALENDAREVENT_END, "/Date(" + END + ")/");
    }

    @Test
    public void schedulePapersAreWrittenOnlyWhenAddedToDeviceCalendar()
    {
        DAOInstanceData data = records(schedulePaper("11", "1"), schedulePaper("12", "0"));

        ADDEventManager.updateASHScheduleInCalendar(data, STORE);
        // Paper 12 has the flag 0 and paper 13 has no flag at all, so only paper 11 is written.
        ADDEventManager.updateASHScheduleInCalendar(records(record(ADDEventManager.PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID, "13",
                ADDEventManager.PROPID_ASH_SCHEDULE_DTSTART, "/Date(" + START + ")/",
                ADDEventManager.PROPID_ASH_SCHEDULE_DTEND, "/Date(" + END + ")/")), STORE);

        assertMarkers("***3-11***");
    }

    private static DAOInstanceData schedulePaper(String id, String addToDeviceCalendar)
    {
        return record(ADDEventManager.PROPID_ASH_SCHEDULE_CONFEX_PAPER_ID, id,
                ADDEventManager.PROPID_ASH_SCHEDULE_TITLE, "Paper " + id,
                ADDEventManager.PROPID_ASH_SCHEDULE_DTSTART, "/Date(" + START + ")/",
                ADDEventManager.PROPID_ASH_SCHEDULE_DTEND, "/Date(" + END + ")/",
                ADDEventManager.PROPID_ASH_SCHEDULE_ADDPAPERSTODEVICECALENDAR, addToDeviceCalendar);
    }

    // Every part of the entry, and the app's calendar created once and reused.
    @Test
    public void addWritesTheWholeEntryIntoTheAppsCalendar()
    {
        // The location holds a URL, the "|" delimiter and a room; only the text after the
        // delimiter is expected in eventLocation.
        DAOInstanceData data = record(ADDEventManager.PROPID_APPOINTMENT_ID, "42",
                ADDEventManager.PROPID_APPOINTMENT_SUBJECT, "Review 42",
                ADDEventManager.PROPID_APPOINTMENT_LOCATION, "http://map|Room 1",
                ADDEventManager.PROPID_APPOINTMENT_COMMENTS, "Bring notes",
                ADDEventManager.PROPID_ATTENDEE_ALIAS, "Dr. Lee",
                ADDEventManager.PROPID_APPOINTMENT_START_DATE_TIME, "/Date(" + START + ")/",
                ADDEventManager.PROPID_APPOINTMENT_END_DATE_TIME, "/Date(" + END + ")/");

        ADDEventManager.AddToGoogleCalendar(10058, data, STORE);
        // The second add must reuse the calendar the first one created, so the calendars table
        // holds one row.
        ADDEventManager.AddToGoogleCalendar(10058, appointment("43", "2"), STORE);

        long calendarId = ADDEventManager.GetCalendarId(ADDApp.getTheApp().getActivity());
        try (Cursor calendars = resolver.query(CALENDARS, new String[] { "_id" }, null, null, null))
        {
            assertEquals(1, calendars.getCount());
        }
        String[] projection = { "_id", "calendar_id", "title", "description", "eventLocation", "dtstart", "dtend", "eventTimezone" };
        long eventId;
        try (Cursor event = resolver.query(EVENTS, projection, null, null, "_id"))
        {
            assertEquals(2, event.getCount());
            event.moveToFirst();
            eventId = event.getLong(0);
            assertEquals(calendarId, event.getLong(1));
            // The title joins the attendee alias and the subject with a newline.
            assertEquals("Appointment with: Dr. Lee\nReview 42", event.getString(2));
            String description = event.getString(3);
            assertTrue(description, description.startsWith("Bring notes"));
            // The comments come first, and the marker follows the warning line and the platform
            // line separator.
            assertTrue(description, description.endsWith("---Do not modify anything below---" + System.lineSeparator() + "***3-42***"));
            assertEquals("Room 1", event.getString(4));
            // START read in GMT and written as the same wall-clock time in Kolkata lands 19800000
            // ms earlier, with the zone id stored in eventTimezone.
            assertEquals(START - KOLKATA_OFFSET, event.getLong(5));
            assertEquals(END - KOLKATA_OFFSET, event.getLong(6));
            assertEquals("Asia/Kolkata", event.getString(7));
            event.moveToNext();
            assertEquals(calendarId, event.getLong(1));
        }
        try (Cursor reminder = resolver.query(REMINDERS, new String[] { "event_id", "minutes", "method" }, null, null, "_id"))
        {
            assertEquals(2, reminder.getCount());
            reminder.moveToFirst();
            // The first reminder belongs to the first event; 900 seconds become 15 minutes.
            assertEquals(eventId, reminder.getLong(0));
            assertEquals(15, reminder.getInt(1));
            assertEquals(1, reminder.getInt(2));
        }
    }

    // With the reminder off no reminder row is written; a non-numeric id writes nothing.
    @Test
    public void addWritesNoReminderWhenOffAndNothingForABadId()
    {
        // With the reminder off, events are still written but with no reminder rows.
        StoreMgr.getGlobalConfig(STORE).SetMCApptReminder(0);

        // The id "x42" is not numeric, so nothing is written at all.
        ADDEventManager.AddToGoogleCalendar(10058, appointment("x42", "2"), STORE);
        assertMarkers();

        ADDEventManager.AddToGoogleCalendar(10058, appointment("42", "2"), STORE);
        assertMarkers("***3-42***");
        try (Cursor reminder = resolver.query(REMINDERS, new String[] { "_id" }, null, null, null))
        {
            assertEquals(0, reminder.getCount());
        }
    }

    // The row with the exact marker goes; the same record of another store stays.
    @Test
    public void removeDeletesTheExactMarkerOnly()
    {
        // AddToGoogleCalendar writes even for OTHER_STORE, whose sync is off, giving markers 5-42
        // and 3-42 for the same id; removing for STORE must match its own marker exactly and keep
        // 5-42.
        ADDEventManager.AddToGoogleCalendar(10058, appointment("42", "2"), OTHER_STORE);
        ADDEventManager.AddToGoogleCalendar(10058, appointment("42", "2"), STORE);

        ADDEventManager.RemoveFromGoogleCalendar(10058, appointment("42", "2"), STORE);

        assertMarkers("***5-42***");
    }

    // With formatted dates, the remove's fallback finds the entry by title, start and end.
    @Test
    public void formattedConferenceDatesAreRemovedByTheFallback()
    {
        // Conference dates arrive as formatted text, read in GMT as ADDUtil.parseDate does, and
        // still land as START and END shifted by the Kolkata offset.
        ADDEventManager.AddToGoogleCalendar(23003, conferenceEvent("7"), STORE);
        try (Cursor event = resolver.query(EVENTS, new String[] { "dtstart", "dtend" }, null, null, null))
        {
            event.moveToFirst();
            assertEquals(START - KOLKATA_OFFSET, event.getLong(0));
            assertEquals(END - KOLKATA_OFFSET, event.getLong(1));
        }

        // Removal uses id 8, whose marker matches nothing, so the row goes only because its title,
        // start and end match the event added with id 7.
        ADDEventManager.RemoveFromGoogleCalendar(23003, conferenceEvent("8"), STORE);

        assertMarkers();
    }

    private static DAOInstanceData conferenceEvent(String id)
    {
        // The end text is one hour after the start text, matching END.
        return record(ADDEventManager.PROPID_CONF_EVENT_ID, id,
                ADDEventManager.PROPID_CONF_EVENT_TOPIC, "Keynote",
                ADDEventManager.PROPID_CONFERENCE_EVENT_START_DATETIME, "Mon, Mar 02, 2026, 09:30 AM",
                ADDEventManager.PROPID_CONF_EVENT_ENDDATE, "Mon, Mar 02, 2026, 10:30 AM");
    }

    @Test
    public void calendarIdIsMinusOneUntilTheCalendarIsCreated()
    {
        // The fresh provider holds no app calendar yet, so GetCalendarId reports -1.
        assertEquals(-1, ADDEventManager.GetCalendarId(ADDApp.getTheApp().getActivity()));

        ADDEventManager.CreateCalendar(ADDApp.getTheApp().getActivity());

        try (Cursor calendar = resolver.query(CALENDARS, new String[] { "_id", "account_name" }, null, null, null))
        {
            calendar.moveToFirst();
            // GetCalendarId must return the _id of the row CreateCalendar inserted.
            assertEquals("RenvoliaApp", calendar.getString(1));
            assertEquals(calendar.getLong(0), ADDEventManager.GetCalendarId(ADDApp.getTheApp().getActivity()));
        }
    }
}
