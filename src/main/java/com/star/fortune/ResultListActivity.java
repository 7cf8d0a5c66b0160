/*
 * Builds a searchable pick list whose source depends on the "item_type" extra. "sur_name" uses the
 * comma-separated "names" extra, each prefixed with the surname, "fullname" uses address-book
 * names, "title" uses non-empty companies, and anything else uses names with phone numbers.
 * Choosing any type but "sur_name" returns the pick to the caller and finishes. Choosing a
 * "sur_name" row shows a progress dialog and runs the name and birthday analysis on a background
 * thread. That thread fills the shared CalcFortune object, then signals the handler, which opens
 * Result5Activity with cf's results or shows a toast when there are none.
 */
package com.star.fortune;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ResultListActivity extends Activity implements OnItemClickListener, OnClickListener  {

	String[] surnames; 
	String[] names;
	String[] numbers;
	String[] titles;
	String[] years;
	String[] months;
	String[] days;
	String[] hours;
	String[] minutes;
	String item_type = "";
	
	String year;
	String month;
	String day;
	String hour;
	String minute;
	boolean bMale;
	
	ProgressDialog  prog = null;
    
	/**
	 * Shared between the analysis thread, which fills it, and the handler, which reads it after
	 * the thread's message arrives.
	 */
	CalcFortune cf = new CalcFortune();
	String surname = "";
	
    public class ListItem{	
		String leftItem, righItem, indexTag;
		
		public ListItem(String s1, String s2, String tag) {
			leftItem = s1;
			righItem = s2;
			this.indexTag = tag;
		}
	}
    
    
	public class MyAdpter extends ArrayAdapter<ListItem> {
		public MyAdpter(Context context, int textViewResourceId,
				List<ListItem> objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ls_number, null);
			}
			
			ListItem item = workArray.get(position);
			if (item != null) {
				TextView tvLeft = (TextView) v.findViewById(R.id.ls_left_title);
				tvLeft.setText(item.leftItem);
				// Each drawn row is tagged with its entry's position string.
				tvLeft.setTag(item.indexTag);
				TextView tvRight = (TextView) v.findViewById(R.id.ls_right_number);
				// The right-hand column is filled only for the "number" type; for every other type
				// it is hidden.
				if (item_type.equals("number")){
					tvRight.setText(item.righItem);
				}
				else
					tvRight.setVisibility(View.GONE);
			}
			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent it = getIntent();
		item_type = it.getStringExtra("item_type");
		
		String content = it.getStringExtra("names");
		// Gender defaults to male when the caller doesn't pass "male".
		this.bMale = it.getBooleanExtra("male", true);
		
		if (content!=null && !content.equals("")){
			names = content.split(",");
		}		
		
		setContentView(R.layout.item_list);
		evSearch=(EditText) findViewById(R.id.edit_search);
		evSearch.addTextChangedListener(textWatcherInput);
		
		TextView tvTitle = (TextView)findViewById(R.id.text_item_list);
		tvTitle.setText("通讯录");

		MyGlobal global = (MyGlobal)getApplication();
		String strLeft, strRight, strPos;
		if (item_type.equals("sur_name")){
			tvTitle.setText("推荐名字("+names.length+")");
			
			// The surname and birth date/time fields are read only for "sur_name"; AnalyzeThread
			// later copies them into cf.
			this.surname = it.getStringExtra("surname");
			
			this.year = it.getStringExtra("year");
			this.month = it.getStringExtra("month");
			this.day = it.getStringExtra("day");
			this.hour = it.getStringExtra("hour");
			this.minute = it.getStringExtra("minute");
			
			for (int i=0; i<names.length; i++){
				// The surname is prefixed here, and AnalyzeThread strips it off again by length
				// before analysing the given name.
				strLeft = surname+names[i];
				strRight = "";
				
				if (item_type.equals("number")){
					int startPos = names[i].indexOf("(");
					strLeft = names[i].substring(0, startPos);
					
					int endPos = names[i].indexOf(")");
					strRight = names[i].substring(startPos+1, endPos);
				}				
				strPos = Integer.toString (i);
				ListItem item = new ListItem(strLeft, strRight, strPos);
				mainArray.add(item);
			}
		}
		else if (item_type.equals("fullname")){
			for (int i=0; i<global.addrbook.size(); i++)
			{
				strLeft = global.addrbook.get(i).name;
				strRight = "";
				strPos = Integer.toString (i);
				ListItem item = new ListItem(strLeft, strRight, strPos);
				mainArray.add(item);
			}
		}
		else if (item_type.equals("title")){
			// index1 counts only entries that have a company, so indexTag is the position in
			// mainArray, not in the address book. For example, if only entries 0 and 2 have
			// companies, they get tags "0" and "1".
			for (int i=0, index1=0; i<global.addrbook.size(); i++)
			{
				if (global.addrbook.get(i).company==null || global.addrbook.get(i).company.equals("") )
					continue;
				
				strLeft = global.addrbook.get(i).company;
				strRight = "";
				strPos = Integer.toString (index1++);
				ListItem item = new ListItem(strLeft, strRight, strPos);
				mainArray.add(item);
			}
		}
		else
		{
			for (int i=0; i<global.addrbook.size(); i++)
			{
				strLeft = global.addrbook.get(i).name;
				strRight = global.addrbook.get(i).phone;
				strPos = Integer.toString (i);
				ListItem item = new ListItem(strLeft, strRight, strPos);
				mainArray.add(item);
			}
		}
		
		// A shallow copy gives the filter its own list to empty and refill, while ListItem objects
		// stay shared with mainArray.
		workArray = (ArrayList<ListItem>) mainArray.clone();

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdpter(this, android.R.layout.simple_list_item_1, workArray);
		listView.setAdapter(adapter);

		Button btn = (Button) findViewById(R.id.recomend_back);
		btn.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
	}

	
	ArrayList<ListItem>   mainArray = new ArrayList<ListItem>();
	ArrayList<ListItem>   workArray = new ArrayList<ListItem>();
	MyAdpter   adapter = null;
	ListView listView = null;
	EditText evSearch = null;
	TextWatcher textWatcherInput = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The list is emptied in place so the adapter, which holds this same list, sees the
			// filtered result; an empty query matches every entry.
			workArray.removeAll(workArray);
			
			String editName = evSearch.getText().toString();
			for (int i=0; i<mainArray.size(); i++){
				if (mainArray.get(i).leftItem.indexOf(editName)!=-1)
					workArray.add(mainArray.get(i));
			}			
			
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}		
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (item_type.equals("sur_name")){
			// The dialog stays up until the handler dismisses it after the background analysis
			// reports back.
			prog = ProgressDialog.show(this, "", "请稍等!", true);
			AnalyzeThread  analyzeThread = new AnalyzeThread(position);
            // As a daemon thread it won't keep the process alive if the app is shutting down.
            analyzeThread.setDaemon(true);
            analyzeThread.start();
		}
		else{
			Intent it = getIntent();
			if (item_type.equals("number")){	
				it.putExtra("number", workArray.get(position).righItem);
				it.putExtra("name", workArray.get(position).leftItem);
			}
			if (item_type.equals("fullname"))
				it.putExtra("position", Integer.parseInt(workArray.get(position).indexTag));
			if (item_type.equals("title"))
				it.putExtra("title", workArray.get(position).leftItem);
						
			setResult(RESULT_OK, it);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.recomend_back:
			finish();
			break;
		default:
			break;
		}
	}


	class AnalyzeThread extends Thread{
		
		boolean bResult = false;
		int pos;
		
		public AnalyzeThread(int pos2) {
			pos = pos2;
		}

		@Override
		public void run() {
			cf.surName = surname;
			// The row's indexTag maps the filtered position back into mainArray, so the analysis
			// uses the right name after a search. For example, surname "Li" and entry "LiMing"
			// give the name "Ming".
			int index = Integer.parseInt(workArray.get(pos).indexTag);
			String strName = mainArray.get(index).leftItem;
			strName = strName.substring(surname.length());
			cf.name = strName;
			
			cf.year = year;
			cf.month = month;
			cf.day = day;
			cf.hour = hour;
			cf.minute = minute;
			cf.bMale = bMale;
			
			// Only nameAnalyzer's return value decides the outcome; birthdayAnalyzer is called for
			// what it stores in cf.
			bResult = cf.nameAnalyzer();
			cf.birthdayAnalyzer();
			
			// The result goes through the Handler so the dialog and the next screen are handled on
			// the thread that created the handler, here the activity's main thread.
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("result", bResult);			
			msg.setData(b);
			handler.sendMessage(msg);
		}		
	}
	
	/**
	 * Receives the analysis flag from AnalyzeThread; cf already holds every result because the
	 * thread sets the fields before sending.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			boolean result = msg.getData().getBoolean("result");
			
			// Dismissed before branching so the dialog closes on both success and failure.
			prog.dismiss();
			
			if (result){
				if (item_type.equals("sur_name")){
					// Each analysis result is copied from cf into an extra that Result5Activity
					// reads by key.
					Intent it = new Intent(ResultListActivity.this, Result5Activity.class);
					it.putExtra("surname", cf.surName);
					it.putExtra("name", cf.name);
					
					it.putExtra("score", cf.score);
					it.putExtra("en_name", cf.enName);
					
					it.putExtra("TWX", cf.TWX);
					it.putExtra("RWX", cf.RWX);
					it.putExtra("DWX", cf.DWX);
					it.putExtra("ZWX", cf.ZWX);
					it.putExtra("WWX", cf.WWX);
					
					it.putExtra("TGJX", cf.TGJX);
					it.putExtra("RGJX", cf.RGJX);
					it.putExtra("DGJX", cf.DGJX);
					it.putExtra("WGJX", cf.WGJX);
					it.putExtra("ZGJX", cf.ZGJX);
					
					it.putExtra("TGSM", cf.TGSM);
					it.putExtra("RGSM", cf.RGSM);
					it.putExtra("DGSM", cf.DGSM);
					it.putExtra("WGSM", cf.WGSM);
					it.putExtra("ZGSM", cf.ZGSM);
					it.putExtra("ZGSM", cf.ZGSM);
					
					it.putExtra("animal", cf.shuxiang);
					it.putExtra("recomend", cf.bsy);
					it.putExtra("prohibit", cf.bsn);
					
					it.putExtra("ZY11", cf.ZY11);
					it.putExtra("ZY12", cf.ZY12);
					it.putExtra("ZY21", cf.ZY21);
					it.putExtra("ZY22", cf.ZY22);
					
					it.putExtra("three_goodevil", cf.SCJX);
					it.putExtra("three_content", cf.SCSM);
					it.putExtra("grow_fortune", cf.gzwx);
					it.putExtra("five_fortune", cf.Z_Y1);
					
					it.putExtra("shuInfo", cf.shuInfo);
					
					ResultListActivity.this.startActivity(it);			
				}
			}
			else {
				Toast.makeText(ResultListActivity.this, "未有探索结果!", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
