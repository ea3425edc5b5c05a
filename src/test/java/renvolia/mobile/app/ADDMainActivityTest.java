/*
 * Checks that the Activity the manifest declares as launcher for the app's package, once built
 * under Robolectric, is the one ADDApp holds, so launching creates the app with that Activity as
 * its current one.
 */
package renvolia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.calendar.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class ADDMainActivityTest
{
    // The host launches the Activity that the manifest declares, and ADDApp then holds it.
    @Test
    public void launcherActivityStartsTheApp() throws Exception
    {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tordetec.MBAAMeeting");
        // The launcher intent is resolved through the package manager, so the test follows
        // whatever class the manifest names; with no matching entry info is null and the next line
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher).setup().get();

        assertSame(activity, ADDApp.getTheApp().getActivity());
        assertEquals("com.tordetec.MBAAMeeting", ADDApp.getTheApp().getActivity().getPackageName());
    }
}
