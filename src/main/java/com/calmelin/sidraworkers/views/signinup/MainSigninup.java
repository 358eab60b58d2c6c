package com.calmelin.sidraworkers.views.signinup;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calmelin.sidraworkers.R;
import com.calmelin.sidraworkers.utils.ConfigData;
import com.calmelin.sidraworkers.views.home_page.MainActivity;

/**
 * The launcher. A stored user goes straight to MainActivity; anyone else gets the sign-in form in
 * signinup_frame, where VerifyFragment is later stacked on it.
 */
public class MainSigninup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sign-out stores "0nouser0", so it counts as no user.
        if (!new ConfigData(this).getValue("user_id", "0nouser0").equals("0nouser0")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main_signinup);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.signinup_frame, new SigninFragment())
                    .commit();
        }
    }
}
