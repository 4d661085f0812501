/*
 * Welcome screen for this app, inheriting all behavior from WelcomeActivity.
 */
package com.torritix.beethoven.teacher.main.activity;

import com.torritix.beethoven.main.activity.WelcomeActivity;

public class TeacherWelcomeActivity extends WelcomeActivity {
}
