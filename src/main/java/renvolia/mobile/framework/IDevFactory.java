package renvolia.mobile.framework;

/*
Hands out the device's implementations of the framework's device types.
*/
public interface IDevFactory
{
    IDevUtil GetUtil();
}
