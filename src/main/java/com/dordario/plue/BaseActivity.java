/*
 * Adds nothing to Activity; subclasses get plain Activity behaviour.
 */
package com.dordario.plue;

import android.app.Activity;

public class BaseActivity extends Activity {
}
