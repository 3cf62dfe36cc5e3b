package com.galdera.drivingcoach.TabHost;

import android.app.Activity;

public class MipcaActivityCapture extends Activity {
}
