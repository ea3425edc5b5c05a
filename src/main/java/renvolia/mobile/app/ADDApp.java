package renvolia.mobile.app;

import android.app.Activity;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevFactory;

/*
The Android side of the framework's Application: it holds the current Activity and the device
factory.
*/
public class ADDApp extends Application
{
    private final Activity activity;
    private final ADDFactory deviceFactory = new ADDFactory();

    public ADDApp(Activity activity)
    {
        this.activity = activity;
    }

    public static ADDApp getTheApp()
    {
        return (ADDApp) Application.getTheApp();
    }

    public Activity getActivity()
    {
        return activity;
    }

    @Override
    public IDevFactory GetDeviceFactory()
    {
        return deviceFactory;
    }
}
