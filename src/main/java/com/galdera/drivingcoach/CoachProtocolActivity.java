package com.galdera.drivingcoach;

import android.app.Activity;

public class CoachProtocolActivity extends Activity {
}
