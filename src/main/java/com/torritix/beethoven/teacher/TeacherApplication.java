/*
 * Application entry point that marks the app as the non-student type, then runs base startup,
 * Bugly crash reporting setup and init.
 */
package com.torritix.beethoven.teacher;

import com.torritix.beethoven.BDFApplication;
import com.torritix.beethoven.constant.AppType;
import com.tencent.bugly.Bugly;

public class TeacherApplication extends BDFApplication {

    @Override
    public void onCreate() {
        AppType.isStudent = false;
        super.onCreate();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        init();
    }
}
