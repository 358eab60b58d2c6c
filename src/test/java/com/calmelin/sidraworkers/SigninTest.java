package com.calmelin.sidraworkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calmelin.sidraworkers.views.home_page.MainActivity;
import com.calmelin.sidraworkers.views.signinup.MainSigninup;
import com.calmelin.sidraworkers.views.signinup.SigninFragment;

import org.junit.Test;

public class SigninTest extends AppHost {

    @Test
    public void startShowsSigninFormOrMainPageForStoredUser() {
        MainSigninup start = launch(MainSigninup.class);
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.signinup_frame) instanceof SigninFragment);
        assertNotNull(start.findViewById(R.id.signin_btn_send));

        signIn("1");
        MainSigninup again = launch(MainSigninup.class);
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
