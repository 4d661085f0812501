/* Stand-in for the Acp permission library's transparent request screen: asks the system for the
 * permissions it was started with, reports the answer to Acp and closes. */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AcpActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "acp_permissions";
    static final String EXTRA_REQUEST_ID = "acp_request_id";
    private static final int REQUEST_CODE = 0x0ACB;

    private String[] permissions;
    private int requestId;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        if (permissions == null || permissions.length == 0) {
            report(new ArrayList<String>());
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0) {
            // the request was interrupted: nothing was granted
            denied.addAll(Arrays.asList(this.permissions));
        }
        report(denied);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed without an answer (e.g. Back): everything asked for counts as denied
        if (!reported && !isChangingConfigurations()) {
            report(new ArrayList<>(Arrays.asList(permissions == null ? new String[0] : permissions)));
        }
    }

    private void report(List<String> denied) {
        if (reported) {
            return;
        }
        reported = true;
        if (!isFinishing()) {
            finish();
        }
        Acp.getInstance(this).onRequestResult(requestId, denied);
    }
}
