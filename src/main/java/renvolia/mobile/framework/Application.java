package renvolia.mobile.framework;

/*
The running app. The device side creates it; getTheApp() gives the one created last.
*/
public abstract class Application
{
    private static Application theApp;

    protected Application()
    {
        theApp = this;
    }

    public static Application getTheApp()
    {
        return theApp;
    }

    public abstract IDevFactory GetDeviceFactory();
}
