/*
 * Shows one student's symptom card for entries whose "symptons" value is "TRUE", and mirrors
 * DEHealthSymptomsFalse. Both screens take the full students array as a JSON string plus an index
 * into it. When the entry at that index is not "TRUE", the same data goes to DEHealthSymptomsFalse
 * and this screen closes. A card tap moves to the next index and always opens the other screen,
 * which forwards back here if that entry is also "TRUE".
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.views.DEButton;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

import org.json.JSONArray;

public class DEHealthSymptomsTrue extends Activity {

	JSONArray studentsSymptons;

	Integer index;

	DEDate date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {		
			super.onCreate(savedInstanceState);
		
			// A missing bundle leaves studentsSymptons null; the flag lookup then throws, and the
			// catch block reports it.
			Bundle extras = getIntent().getExtras();
		
			if (extras != null) {
				studentsSymptons = 
						new JSONArray(extras.getString("studentsSymptons"));
				
				index = extras.getInt("index");
			}
			
			if (studentsSymptons.getJSONObject(index).getString("symptons").
					equals("TRUE")) {
				
				setContentView(R.layout.view_health_symptoms_true);
				
				DETextView item = (DETextView) findViewById(R.id.date_symptoms);
				
				date = new DEDate(studentsSymptons.getJSONObject(index).getString("date"));

				String format_date = date.getDateFormat();

				String[] dateVector = date.getDateFormat().split("/");

				// Pad day and month to two digits
				if (dateVector[0].length() != 2) {
					// Example: "7/11/2021" becomes "07/11/2021" here; the month check then sees
					// "11" and leaves it. The insert at offset 3 below relies on this step having
					// made the first part two characters.
					format_date = addChar(format_date, '0', 0);
				}

				if (dateVector[1].length() != 2) {
					format_date = addChar(format_date, '0', 3);
				}

				item.setText(format_date);
				
				DETextView name_student = 
						(DETextView) findViewById(R.id.name_student_symptoms);
				name_student.setText(studentsSymptons.getJSONObject(index).
						getString("name"));

				DEButton editButton = 
						(DEButton) findViewById(R.id.edit_button_symptoms);
				editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edit leaves through Back to whichever screen is beneath.
						onBackPressed();
					}
				});

				DEButton doneButton = 
						(DEButton) findViewById(R.id.exit_button_symptoms);
				doneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						Intent intent = new Intent(
								DEHealthSymptomsTrue.this,
								DEMainMenu.class);
						startActivity(intent);
					}
				});

				// A single-entry array has no next student, so the hint stays hidden.
				if (studentsSymptons.length() > 1) {
					DETextView message_next_student = 
							(DETextView) findViewById(R.id.message_next_student);
					message_next_student.setVisibility(View.VISIBLE);
				}

				findViewById(R.id.healt_symptons_card)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// The index cycles: with two entries, 0 goes to 1 and 1 goes back
								// to (1 + 1) % 2 = 0.
								index = (index + 1) % studentsSymptons.length();
								
								Intent intent = new Intent(DEHealthSymptomsTrue.this,
										DEHealthSymptomsFalse.class);

								intent.putExtra("studentsSymptons",
										studentsSymptons.toString());
								
								intent.putExtra("index", index);

								// Closing this card first means Back from the next card does not
								// return here.
								finish();
								
								startActivity(intent);
							}
						});

			} else {

				Intent intent = new Intent(this, DEHealthSymptomsFalse.class);

				intent.putExtra("studentsSymptons", studentsSymptons.toString());

				intent.putExtra("index", index);

				finish();

				startActivity(intent);
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(),
					"onCreate", e).doReportBug();
	
			DEWindowHelper.showDialogUnexpectedError(this, e);		
		}
	}
	
	/**
	 * Inserts item before position pos; substring throws unless pos lies between 0 and
	 * str.length().
	 */
	public String addChar(String str, char item, int pos) {
		return str.substring(0, pos) + item + str.substring(pos);
	}
}
