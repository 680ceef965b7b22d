package com.beldaTec;

import android.app.Activity;

/**
 * MainActivity's base class; nothing in the app tracks anything, so it is a plain Activity.
 */
public class myTrackedActivity extends Activity {
}
