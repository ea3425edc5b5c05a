package renvolia.mobile.app;

import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevUtil;

/*
Hands out the Android implementations of the framework's device types.
*/
public class ADDFactory implements IDevFactory
{
    private final ADDUtil util = new ADDUtil();

    @Override
    public IDevUtil GetUtil()
    {
        return util;
    }
}
