/*
 * Hands out each store's configuration by store id, creating an empty GlobalConfig on first
 * request so a caller always gets one object per store that it can change in place.
 */
package renvolia.mobile.framework;

import java.util.Hashtable;

/*
Keeps one configuration per store.
*/
public class StoreMgr
{
    private static Hashtable globalConfigs = new Hashtable();

    public static synchronized GlobalConfig getGlobalConfig(int storeId)
    {
        GlobalConfig config = (GlobalConfig) globalConfigs.get(Integer.valueOf(storeId));
        if (config == null)
        {
            config = new GlobalConfig();
            globalConfigs.put(Integer.valueOf(storeId), config);
        }
        return config;
    }
}
