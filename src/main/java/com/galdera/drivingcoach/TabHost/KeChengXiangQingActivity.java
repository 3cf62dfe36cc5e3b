package com.galdera.drivingcoach.TabHost;

import android.app.Activity;

public class KeChengXiangQingActivity extends Activity {
}
