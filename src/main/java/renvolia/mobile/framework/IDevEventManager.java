package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

/*
The device's calendar event manager.
*/
public interface IDevEventManager
{
    void syncCalendar(DAOInstanceData data);
}
