/*
 * Logs in, opens the main screen's Me tab and waits for the profile, then checks the teacher's
 * name, the account and the institution row. It follows that row to the institution screen, whose
 * name, code and logo each arrive after the screen opens. A second test leaves the tab before its
 * profile fetch answers and passes if idling afterwards throws nothing. The third test builds a
 * profile through a dynamic proxy whose extension is cut-off JSON and checks that the parsed
 * extension info is still not null.
 */
package com.torritix.beethoven.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.R;
import com.torritix.beethoven.institution.activity.InstitutionActivity;
import com.torritix.beethoven.main.activity.MainActivity;
import com.torritix.beethoven.main.model.MainTab;
import com.torritix.beethoven.main.model.SettingTemplate;

import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Jobs 7 and 10: the main screen's "Me" tab and the belonging institution it opens.
 */
public class MainScreenTest extends AppTestCase {

    @Test
    public void meTabShowsTheTeacherAndOpensTheInstitution() {
        loginAs("zhangwei", "123456");
        final MainActivity main = launch(MainActivity.class);
        // The tab bar's first child holds the tab views, in the order given by each tab's
        // tabIndex.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(MainTab.Setting.tabIndex).performClick();
        // The header fills in only after the profile loads, and the label view may not exist until
        // the tab is built, hence the null check.
        waitFor("the profile on the Me tab", new Condition() {
            @Override
            public boolean holds() {
                TextView account = main.findViewById(R.id.head_account_label);
                return account != null && account.length() > 0;
            }
        });
        assertEquals("张伟", ((TextView) main.findViewById(R.id.head_title_label)).getText().toString());
        assertEquals(string(R.string.label_account, "zhangwei"), ((TextView) main.findViewById(R.id.head_account_label)).getText().toString());

        ListView rows = main.findViewById(R.id.settings_listview);
        // Position 1 of the settings list is the belonging-institution row; its detail shows the
        // institution name.
        SettingTemplate institution = (SettingTemplate) rows.getAdapter().getItem(1);
        assertEquals(string(R.string.belong_institution), institution.getTitle());
        assertEquals("星火教育", institution.getDetail());

        // Passes position 1 and id 1 for that same row.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent intent = waitForStart(main, InstitutionActivity.class);
        final InstitutionActivity screen = launch(InstitutionActivity.class, intent);
        waitFor("the institution", new Condition() {
            @Override
            public boolean holds() {
                return ((TextView) screen.findViewById(R.id.txt_name)).length() > 0;
            }
        });
        assertEquals("星火教育", ((TextView) screen.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(string(R.string.institution_code, "XH2024"), ((TextView) screen.findViewById(R.id.txt_code)).getText().toString());
        // The logo loads separately from the text, so it gets its own wait.
        waitFor("the logo", new Condition() {
            @Override
            public boolean holds() {
                return ((ImageView) screen.findViewById(R.id.image_logo)).getDrawable() != null;
            }
        });
        assertNotNull(((ImageView) screen.findViewById(R.id.image_logo)).getDrawable());
    }

    @Test
    public void meTabLeftBeforeTheFetchedProfileArrives() {
        loginAs("zhangwei", "123456");
        // A main screen started as after a restart, with no profile cached yet: the Me tab fetches
        // it, and the screen is gone before the answer arrives.
        NimUserInfoCache.getInstance().clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(MainTab.Setting.tabIndex).performClick();
        // Destroyed right after the tap; idling then delivers the answer to a screen that is gone.
        controller.pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void anUnreadableProfileExtensionGivesEmptyExtInfo() {
        // The proxy returns the cut-off string for getExtension and null for every other call.
        NimUserInfo info = (NimUserInfo) Proxy.newProxyInstance(NimUserInfo.class.getClassLoader(),
                new Class<?>[]{NimUserInfo.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getExtension") ? "{institutionId:" : null;
                    }
                });
        assertNotNull(new BDFUserInfo(info).getExtInfo());
    }
}
