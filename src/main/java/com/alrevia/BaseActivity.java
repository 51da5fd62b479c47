package com.alrevia;

import android.app.Activity;

/**
 * Base of the store's screens.
 */
public class BaseActivity extends Activity {
}
