package ru.evdenix.skidkaru.ui.activity.old;

import ru.evdenix.skidkaru.ui.activity.BaseActivity;

/**
 * The personal data screen of the signed-in user, opened from the drawers.
 */
public class PersonalDataMainActivity extends BaseActivity {
}
