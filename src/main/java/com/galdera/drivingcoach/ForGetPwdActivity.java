package com.galdera.drivingcoach;

import android.app.Activity;

public class ForGetPwdActivity extends Activity {
}
