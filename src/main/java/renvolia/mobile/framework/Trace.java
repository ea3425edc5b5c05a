package renvolia.mobile.framework;

/*
Writes the app's log lines.
*/
public class Trace
{
    public static void WriteInfo(String strWhere, String strWhat)
    {
        System.out.println(String.format("INFO %s: %s", strWhere, strWhat));
    }
}
