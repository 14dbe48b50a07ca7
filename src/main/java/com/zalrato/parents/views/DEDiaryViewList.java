/*
 * Shows one day of diaries, loaded by a single DEDiaryLoader kept for the whole life of the
 * activity. The date starts from a new DEDate, and the day buttons move it by one through Calendar
 * arithmetic and then reload. Each load writes the date label first. When the loader finishes, the
 * inner adapter flattens its students into one list of student, group and activity rows, each kind
 * with its own layout.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;
import com.zalrato.parents.controlers.DEDiaryLoader;
import com.zalrato.parents.models.DEDiaryActivity;
import com.zalrato.parents.models.DEDiaryGroup;
import com.zalrato.parents.models.DEStudent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The students' diaries of one day: each student, then the groups of the diary with their
 * activities. The day buttons load the previous or next day.
 */
public class DEDiaryViewList extends Activity implements DEServiceCaller.ServiceCallback {

	/**
	 * Reused for every day; setDate is called before each doExecute.
	 */
	private final DEDiaryLoader diaryLoader = new DEDiaryLoader(this);
	private final DEDiaryAdapter diaryAdapter = new DEDiaryAdapter();
	private DEDate date = new DEDate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_diary_list);
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			((ListView) findViewById(R.id.diaryList)).setAdapter(diaryAdapter);
			findViewById(R.id.diaryPreviousDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeDay(-1);
				}
			});
			findViewById(R.id.diaryNextDay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					changeDay(1);
				}
			});
			loadDiary();
		} catch (Exception error) {
			new DEBug(this.getClass().getSimpleName(), "onCreate", error).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, error);
		}
	}

	private void changeDay(int days) {
		Calendar calendar = date.toCalendar();
		// Calendar rolls over months and years, so one day back from 1 March gives the last day of
		// February.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		date = new DEDate(calendar);
		loadDiary();
	}

	private void loadDiary() {
		((TextView) findViewById(R.id.diaryDate)).setText(date.getDateFormatLocale(this));
		diaryLoader.setDate(date);
		diaryLoader.doExecute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onServiceStart(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarDiary).setVisibility(View.VISIBLE);
	}

	@Override
	public void onServiceCancel(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarDiary).setVisibility(View.GONE);
	}

	@Override
	public void onServiceFinish(DEServiceCaller serviceCaller) {
		findViewById(R.id.progressBarDiary).setVisibility(View.GONE);
		if (serviceCaller.getServiceResponse().isResponseOk()) {
			// A successful load replaces all rows. A failed one keeps the previous day's rows
			// while the label already shows the new date.
			diaryAdapter.setStudents(diaryLoader.getStudentList().getList());
		} else {
			DEWindowHelper.showDialogAlert(this, serviceCaller.getServiceResponse().getServiceError().getMappedErrorMessage(this), null);
		}
	}

	/**
	 * Flattens students, groups and activities into rows of three kinds.
	 */
	private class DEDiaryAdapter extends BaseAdapter {

		/**
		 * Mixed row objects in display order. One student with two groups of three activities each
		 * gives 1 + 2 × (1 + 3) = 9 rows.
		 */
		private final ArrayList<Object> rows = new ArrayList<>();

		void setStudents(ArrayList<DEStudent> students) {
			rows.clear();
			for (DEStudent student : students) {
				rows.add(student);
				for (DEDiaryGroup group : student.getDiary().getDiaryGroups()) {
					rows.add(group);
					rows.addAll(group.getActivityList());
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the three values getItemViewType returns, so the list recycles views only
			// within the same kind.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object row = rows.get(position);
			// Students are type 0 and groups type 1; any other object is treated as an activity,
			// type 2.
			return (row instanceof DEStudent) ? 0 : (row instanceof DEDiaryGroup) ? 1 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Object row = rows.get(position);
			// A recycled view is used as it is; it already has the right layout because the list
			// recycles by view type.
			View view = convertView;
			if (row instanceof DEStudent) {
				if (view == null) view = inflater.inflate(R.layout.row_diary_student, parent, false);
				((TextView) view.findViewById(R.id.diaryStudentName)).setText(((DEStudent) row).getName());
			} else if (row instanceof DEDiaryGroup) {
				if (view == null) view = inflater.inflate(R.layout.row_diary_group, parent, false);
				((TextView) view.findViewById(R.id.diaryGroupName)).setText(((DEDiaryGroup) row).getName());
			} else {
				if (view == null) view = inflater.inflate(R.layout.row_diary_activity, parent, false);
				((TextView) view.findViewById(R.id.diaryActivityName)).setText(((DEDiaryActivity) row).getName());
				((TextView) view.findViewById(R.id.diaryActivityValue)).setText(((DEDiaryActivity) row).getValue());
			}
			return view;
		}
	}
}
