package com.galdera.drivingcoach;

import android.app.Activity;

public class AconntInFromationActivity extends Activity {
}
