package renvolia.mobile.app;

import android.app.Activity;
import android.os.Bundle;

/*
The launcher Activity: it starts the app with itself as the current Activity.
*/
public class ADDMainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new ADDApp(this);
    }
}
