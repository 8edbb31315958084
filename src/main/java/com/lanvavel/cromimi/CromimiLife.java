package com.lanvavel.cromimi;

import android.app.Activity;

// The app's activity, opened from the launcher and by tapping a notification.
public class CromimiLife extends Activity {
}
