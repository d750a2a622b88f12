/*
 * Lets the user pick a category filter and a sort order for one of two lists, chosen by the
 * "code_current_show_fragment" extra. It loads the saved spinner positions from that list's
 * SharedPreferences, tracks the user's changes in two fields through the spinner listeners, and on
 * Apply writes them back and returns RESULT_OK. Both preference stores use the same two keys, so
 * only the chosen store decides which list is affected.
 */
package ru.evdenix.skidkaru.ui.activity.old;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import ru.evdenix.skidkaru.App;
import ru.evdenix.skidkaru.R;
import ru.evdenix.skidkaru.model.Category;
import ru.evdenix.skidkaru.ui.activity.BaseActivity;
import ru.evdenix.skidkaru.utils.PreferencesUtil;

public class SettingList extends BaseActivity implements View.OnClickListener {
	public static final String BROADCAST_ACTION_SETTING_LIST = "ru.evdenix.skidkaru.settinglist";

	private Button mBTNApplySetting;

	private String[] mArrSortCategory;
	private int mCurrentFragment;
	private int mFilterCategoryId = 0;
	private int mSortFlagId = 0;

	private Spinner spinnerFilterByCategory;
	private Spinner spinnerSort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_filtr);

		spinnerFilterByCategory = findViewById(R.id.spinnerFilterCategory);
		spinnerSort = findViewById(R.id.spinnerSort);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mBTNApplySetting = findViewById(R.id.btnApplyNewSettingList);
		mBTNApplySetting.setOnClickListener(this);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setTitle(getResources().getString(R.string.action_settings));

		Intent intent = getIntent();
		// A missing extra defaults to the program list. Any other unknown code leaves both
		// positions at 0, and Apply then neither saves nor closes the screen.
		mCurrentFragment = intent.getIntExtra("code_current_show_fragment", MainActivity.POSITION_PROGRAM_FRAGMENT);
		switch (mCurrentFragment) {
			case MainActivity.POSITION_PROGRAM_FRAGMENT:
				mFilterCategoryId = PreferencesUtil.getSettingListProgramPref(this).getInt("sp_settings_l_prog_filter", 0);
				mSortFlagId = PreferencesUtil.getSettingListProgramPref(this).getInt("sp_settings_l_prog_sort", 0);
				break;
			case MainActivity.POSITION_PROMOCODE_FRAGMENT:
				mFilterCategoryId = PreferencesUtil.getSettingListPromoPref(this).getInt("sp_settings_l_prog_filter", 0);
				mSortFlagId = PreferencesUtil.getSettingListPromoPref(this).getInt("sp_settings_l_prog_sort", 0);
				break;
		}

		List<Category> listCategory = App.getInstanceApp().getAppData().getListCategory();
		// Slot 0 is the "all categories" entry, so a stored filter id is the category's list index
		// plus one. For example, the third category in the list is saved as 3.
		mArrSortCategory = new String[listCategory.size() + 1];
		mArrSortCategory[0] = "Все категории";
		for (int i = 0; i < listCategory.size(); i++) {
			Category category = listCategory.get(i);
			mArrSortCategory[i + 1] = category.getCategoryName();
		}

		spinnerFilterByCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mArrSortCategory));

		String[] arrSortBy = getResources().getStringArray(R.array.sett_arr_sort_by);
		spinnerSort.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrSortBy));

		spinnerFilterByCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mFilterCategoryId = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The listener is attached before setSelection, so the initial selection only writes the
		// same saved value back into the field.
		spinnerFilterByCategory.setSelection(mFilterCategoryId);

		spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
				mSortFlagId = selectedItemPosition;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinnerSort.setSelection(mSortFlagId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnApplyNewSettingList:

				switch (mCurrentFragment) {
					case MainActivity.POSITION_PROGRAM_FRAGMENT: //прога
						// Writes happen asynchronously through apply(), and RESULT_OK tells the
						// caller to reread its settings.
						SharedPreferences settingListProgramPref = PreferencesUtil.getSettingListProgramPref(SettingList.this);
						SharedPreferences.Editor editor_l_prog = settingListProgramPref.edit();
						editor_l_prog.putInt("sp_settings_l_prog_filter", mFilterCategoryId);
						editor_l_prog.putInt("sp_settings_l_prog_sort", mSortFlagId);
						editor_l_prog.apply();

						setResult(RESULT_OK);
						finish();
						break;
					case MainActivity.POSITION_PROMOCODE_FRAGMENT: //промо
						SharedPreferences settingListPref = PreferencesUtil.getSettingListPromoPref(SettingList.this);
						SharedPreferences.Editor editor_l_promo = settingListPref.edit();
						editor_l_promo.putInt("sp_settings_l_prog_filter", mFilterCategoryId);
						editor_l_promo.putInt("sp_settings_l_prog_sort", mSortFlagId);
						editor_l_promo.apply();

						setResult(RESULT_OK);
						finish();
						break;
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Leaves without saving and without setting a result, so the caller receives
				// RESULT_CANCELED.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
