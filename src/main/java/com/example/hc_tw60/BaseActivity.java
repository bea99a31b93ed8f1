package com.example.hc_tw60;

import android.app.Activity;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends Activity {
}
