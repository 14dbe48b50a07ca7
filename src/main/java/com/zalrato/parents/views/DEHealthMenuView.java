/*
 * Shows a health menu and passes the caller's settings on to the health screens it opens. onCreate
 * reads the check-in, maintain and guidelines extras into fields. initProtocolList then either
 * fills protocols with a check-in entry followed by a medicines entry, or jumps straight to the
 * medicine list when check-in is off. The adapter and the click listener both index into
 * protocols, so each list position matches its insertion order. Every screen started from here
 * gets the same maintain and guidelines extras, but never the check-in flag.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.views.DETextView;
import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

import java.util.ArrayList;

public class DEHealthMenuView extends Activity {

	/**
	 * Set from the "enable.checkin" extra; initProtocolList uses it to decide whether the menu is
	 * shown at all.
	 */
	private boolean enableCheckin;
	
	private boolean enableMaintain;	
	
	/**
	 * These defaults only survive when the intent has no extras; once a bundle exists,
	 * Bundle.getString returns null for any absent key and overwrites them.
	 */
	private boolean enableGuidelines = false;
	private String guidelinesTitle = "";
	private String guidelinesUrl = "";
	private String guidelinesFileName = "";
	
	ArrayList<DEHealthProtocol> 
	protocols = new ArrayList<DEHealthMenuView.DEHealthProtocol>();
		
	/**
	 * Fills the list only when check-in is enabled; otherwise the medicine list is opened at once
	 * in place of this screen.
	 */
	private void initProtocolList(){
		if(enableCheckin){
			protocols.add(new DEHealthProtocol(
					R.drawable.ic_enter, 
					getString(R.string.menu_health_checkin), 
					DEHealthCheckin.class));
			
			protocols.add(new DEHealthProtocol(
					R.drawable.ic_shortcut_medicine, 
					getString(R.string.medicines), 
					DEMedicineListView.class));
		} else {
			// This intent carries the same extras as the click listener, so the medicine list gets
			// the same settings whether it is reached here or from the menu.
			Intent intent = new Intent(this, DEMedicineListView.class);
			
			intent.putExtra("enable.maintain", enableMaintain);
			intent.putExtra("guidelines.enable", enableGuidelines);
			intent.putExtra("guidelines.title", guidelinesTitle);
			intent.putExtra("guidelines.mediaUrl", guidelinesUrl);
			intent.putExtra("guidelines.fileName", guidelinesFileName);
			
			startActivity(intent);			
			// finish removes this screen so Back from the medicine list does not land on an empty
			// menu; onCreate still goes on afterwards and builds a list with no rows.
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle param = intent.getExtras();
			if(param != null){
				// getBoolean yields false for a missing key, so check-in and maintain stay off
				// unless the caller sets them.
				enableCheckin = param.getBoolean("enable.checkin");
				
				enableMaintain = param.getBoolean("enable.maintain");
				
				enableGuidelines = param.getBoolean("guidelines.enable");
				guidelinesTitle = param.getString("guidelines.title");
				guidelinesUrl   = param.getString("guidelines.mediaUrl");
				guidelinesFileName   = param.getString("guidelines.fileName");
			}
		}
		
		initProtocolList();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.view_health_menu);
		
		ListView listView = (ListView) findViewById(R.id.healthMenuList);
		listView.setAdapter(new BaseAdapter() {				
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				final Context context = parent.getContext();
				
				// A recycled row is reused when the list passes one in; a new row is inflated only
				// otherwise.
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE); 
					
			        view = inflater.inflate(R.layout.row_health_menu, parent, false);
				}
				
				DEHealthProtocol item = 
						protocols.get(position);
				
				ImageView imgView = (ImageView) view.findViewById(R.id.itemImage);
				imgView.setImageResource(item.idIcon);
								
				DETextView textItem = (DETextView) view.findViewById(R.id.itemText);
				textItem.setText(item.name);
				
			    return view;			    
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return protocols.get(position);
			}
			
			@Override
			public int getCount() {				
				return protocols.size();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DEHealthProtocol item = 
						protocols.get(position);
				
				// The target comes from the tapped entry: position 0 opens DEHealthCheckin and
				// position 1 opens DEMedicineListView.
				Intent intent = new Intent(DEHealthMenuView.this, item.cls);	
				
				intent.putExtra("enable.maintain", enableMaintain);
				
				intent.putExtra("guidelines.enable", enableGuidelines);
				intent.putExtra("guidelines.title", guidelinesTitle);
				intent.putExtra("guidelines.mediaUrl", guidelinesUrl);
				intent.putExtra("guidelines.fileName", guidelinesFileName);
				
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Only the action bar's up arrow is handled here, and it closes this screen; every
			// item, the up arrow included, still reaches super afterwards.
			if (item.getItemId() == android.R.id.home) {
				finish();
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(),
					"onOptionsItemSelected", e).doReportBug();
	
			DEWindowHelper.showDialogUnexpectedError(this, e);		
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Pairs the icon resource id and label for one row with the activity class that row opens.
	 */
	class DEHealthProtocol {
		int idIcon;
		String name;	
		Class<?> cls;	
		
		DEHealthProtocol (
			int idIcon, String name, Class<?> cls){
			
			this.idIcon = idIcon;
			this.name = name;
			this.cls = cls;
		}
	}
}
