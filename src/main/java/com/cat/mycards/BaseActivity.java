package com.cat.mycards;

import android.app.Activity;

/**
 * The base of the older screens: a plain activity with its own layout.
 */
public class BaseActivity extends Activity {
}
