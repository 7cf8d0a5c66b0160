/*
 * Shows a searchable list whose rows are either recommended names or address-book entries, chosen
 * by the "item_type" extra. onCreate builds every row once into mainArray and copies it into
 * workArray, which the adapter displays and the search box refilters on each keystroke. Tapping a
 * "sur_name" row runs a CalcFortune analysis on a background thread, and the handler then opens
 * Result5Activity with the results. Tapping any other row returns the chosen value to the caller
 * through setResult and closes the screen. When there are more than 12 rows, a scroll listener
 * defers filling row text until scrolling stops.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ResultList1Activity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Holds the comma-separated "names" extra after splitting; it stays a zero-length array
	 * otherwise.
	 */
	String[] names = new String[0];
	 
	String item_type = "";
	
	private TextView mStatus;
	/**
	 * True while the list is flung or touch-scrolled; getView then draws placeholders instead of
	 * real text.
	 */
	private boolean mBusy = false;
	
	ProgressDialog prog = null;
	/**
	 * One shared instance: AnalyzeThread writes the inputs and runs the analysis, and the handler
	 * later reads the results back from the same fields.
	 */
	CalcFortune cf = new CalcFortune();
	String surname = "";
	
	String   year ;
	String   month ;
	String   day ;
	String   hour ;
	String   minute ;
	boolean bMale;
	
	/**
	 * mainArray keeps every row; workArray keeps the rows matching the search text. Each row's
	 * indexTag is its index in mainArray, or in the address book for "fullname" and the default
	 * list.
	 */
	ArrayList<ListItem> mainArray = new ArrayList<ListItem>();
	ArrayList<ListItem> workArray = new ArrayList<ListItem>();
	MyAdpter adapter = null;
	ListView listView = null;
	
	class AnalyzeThread extends Thread {
		boolean bResult = false;
		int pos = 0;
		public AnalyzeThread(int position) {
			pos = position;
		}
		public void run() {

			cf.surName = surname;
			// The clicked position refers to the filtered workArray, so indexTag maps it back to
			// mainArray before the name is read.
			int index = Integer.parseInt(workArray.get(pos).indexTag);
			String strName = mainArray.get(index).leftItem;
			// Drops the surname prefix to leave the given name, e.g. a one-character surname turns
			// a three-character row into its last two characters.
			strName = strName.substring(surname.length());
			cf.name = strName;
			cf.year = year ;
			cf.month = month ;
			cf.day = day ;
			cf.hour = hour ;
			cf.minute = minute ;
			cf.bMale = bMale;
			bResult = cf.nameAnalyzer();
			// Runs whatever nameAnalyzer returned; only the nameAnalyzer result is sent to the
			// handler.
			cf.birthdayAnalyzer();
			
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("result", bResult);
			msg.setData(b);
			// The handler is created on the main thread, so handleMessage runs there and may touch
			// views.
			handler.sendMessage(msg);
		}
	}
	
	EditText evSearch = null;
	
	TextWatcher textWatcherInput = new TextWatcher(){
		public void afterTextChanged(Editable s) {
		
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empties workArray in place, so the adapter keeps the same list object.
			workArray.removeAll(workArray);
			
			String editName = evSearch.getText().toString();
			 
			 for(int i=0; i<mainArray.size(); i++){
				 // Substring match; empty search text matches every row because indexOf of an
				 // empty string is 0.
				 if(mainArray.get(i).leftItem.indexOf(editName)!=-1){
					 workArray.add(mainArray.get(i));
				 }
			 }
			
			 adapter.notifyDataSetChanged();
			 listView.setAdapter(adapter);
		}		
	};
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent it = getIntent();
		// item_type must be present: every later equals call on it throws if it is null.
		item_type = it.getStringExtra("item_type");
		
		String content = it.getStringExtra("names");
		
		bMale = it.getBooleanExtra("male", true);
		
		// names stays empty when the extra is missing or empty, and the "sur_name" branch below
		// then lists no names.
		if(content!=null && !content.equals("")){
			names = content.split(",");
		}
		
        setContentView(R.layout.item_list);
        
        evSearch = (EditText)this.findViewById(R.id.edit_search);
        evSearch.addTextChangedListener(textWatcherInput);
        
        TextView tvTitle = (TextView)findViewById(R.id.text_item_list); 
        tvTitle.setText("通讯录");
        
        String strLeft = "";
    	String strRight = "";
    	String strPos = "";
 
    	MyGlobal global = (MyGlobal)getApplication();

        if(item_type.equals("sur_name")){
         	tvTitle.setText("推荐名字("+ names.length + ")"); 
         	
	 		surname = it.getStringExtra("surname");
	 		year = it.getStringExtra("year");
	 		month = it.getStringExtra("month");
	 		day = it.getStringExtra("day");
	 		hour = it.getStringExtra("hour");
	 		minute = it.getStringExtra("minute");
        
	         // Each row shows the surname joined to one recommended name; the right column stays
	         // empty and indexTag is the row's index.
	         for(int i=0; i<names.length; i++){
	         	
	         	strLeft = surname + names[i];
	         	if(item_type.equals("number")){
	         		int startPos = names[i].indexOf("(");
	         		strLeft = names[i].substring(0, startPos);
	         		int endPos = names[i].indexOf(")");
	         		strRight = names[i].substring(startPos+1, endPos);
	         	}
	         	
	         	strPos = Integer.toString(i);
	         	ListItem item = new ListItem(strLeft, strRight, strPos);
	         	mainArray.add(item);   
	        }
        }
        
        else if(item_type.equals("fullname") ){
        	// indexTag is the address-book index, returned as the "position" extra when the row is
        	// tapped.
        	for(int i=0; i< global.addrbook.size(); i++){
        		 strLeft = global.addrbook.get(i).name;
        		 strRight = "";
        		 strPos = Integer.toString(i);
        		 ListItem item = new ListItem(strLeft, strRight, strPos);
        		 mainArray.add(item);   
        	}
        }
        else if(item_type.equals("title")){
        	int index = 0;
        	// Only entries with a non-empty company are kept; index counts kept rows, so indexTag
        	// matches the position in mainArray rather than in the address book.
        	for(int i=0; i< global.addrbook.size(); i++){
        		if(global.addrbook.get(i).company != null && !global.addrbook.get(i).company.equals("")){
	       		 	strLeft = global.addrbook.get(i).company;
	       		 	strRight = "";
	       		 	strPos = Integer.toString(index++);
	       		 	ListItem item = new ListItem(strLeft, strRight, strPos);
	       		 	mainArray.add(item);  
        		}
       	}
        }
        else{
        	// Any other type lists name and phone, but getView only shows the phone column when
        	// item_type is "number".
        	for(int i=0; i< global.addrbook.size(); i++){
        		 strLeft = global.addrbook.get(i).name;
        		 strRight = global.addrbook.get(i).phone;
        		 strPos = Integer.toString(i);
        		 ListItem item = new ListItem(strLeft, strRight, strPos);
        		 mainArray.add(item);   
        	}	
        }
                 
        // A shallow copy: filtering changes which rows workArray holds without touching mainArray,
        // while both lists share the same ListItem objects.
        workArray = (ArrayList<ListItem>) mainArray.clone();
	    
	    listView = (ListView)findViewById(R.id.listView);
	    
	    mStatus = (TextView)findViewById(R.id.status);
	    
        // The adapter is handed workArray, but getCount and getItem also read the field directly,
        // so they follow the filtered contents.
        adapter = new MyAdpter(this, android.R.layout.simple_list_item_1, workArray);
        listView.setAdapter(adapter);
        
        Button btn = (Button)findViewById(R.id.recomend_back); 
        btn.setOnClickListener(this);
        
        listView.setOnItemClickListener(this);
        
        // Short lists never get the scroll listener, so mBusy stays false and rows are always
        // filled immediately.
        if(workArray.size() > 12)
        {
        	listView.setOnScrollListener(this);
        	mBusy = false;
        	
        }
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(item_type.equals("sur_name")){
			// Indeterminate progress dialog; the handler dismisses it when the analysis thread
			// reports back.
			prog = ProgressDialog.show(this, "", "请稍等!", true);
			AnalyzeThread analyzeThread = new AnalyzeThread(position);
			analyzeThread.setDaemon(true);
			analyzeThread.start();
		}
		else{
			// Adds the chosen value to the Intent that started this screen and hands that Intent
			// back as the result.
			Intent it = getIntent();
			if(item_type.equals("number"))
			{
				it.putExtra("number", workArray.get(position).righItem);
				it.putExtra("name", workArray.get(position).leftItem);
			}
			if(item_type.equals("fullname"))
			{
				it.putExtra("position", Integer.parseInt(workArray.get(position).indexTag));
			}
			
			if(item_type.equals("title"))
			{
				it.putExtra("title", workArray.get(position).leftItem);
			}
			  
			setResult(RESULT_OK, it);
			finish();
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recomend_back:
			finish();
			break;
		}		
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			boolean bResult = msg.getData().getBoolean("result");
			// Dismissed before branching so the progress dialog closes whether or not a result was
			// found.
			prog.dismiss();
			if(bResult == true)
			{
				if(item_type.equals("sur_name"))
				{
					Intent it = new Intent(ResultList1Activity.this, Result5Activity.class );
					it.putExtra("surname", cf.surName);
					it.putExtra("name", cf.name);
					it.putExtra("score", cf.score);
					it.putExtra("en_name", cf.enName);
					it.putExtra("TWX", cf.TWX);
					it.putExtra("RWX", cf.RWX);
					it.putExtra("DWX", cf.DWX);
					it.putExtra("ZWX",  cf.ZWX);
					it.putExtra("WWX",  cf.WWX);
					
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
					
					startActivity(it);
				}
			}  
			else
			{	
				// Shown when nameAnalyzer returned false; the list stays open for another choice.
				Toast.makeText(ResultList1Activity.this, "未有探索结果!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public class MyAdpter extends ArrayAdapter<ListItem>{
		
		public   MyAdpter(Context context, int textViewResourceId,List<ListItem> objects) {
			super(context, textViewResourceId, objects);
		}
		
		public int getCount(){
			return workArray.size();
		}
		
		public ListItem getItem(int position){
			return workArray.get(position);
		}
		
		public long getItemId(int position){
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			
			View v = convertView;
			// Reuses the recycled row view when one is given and inflates ls_number only when
			// there is none.
			if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.ls_number, null);
        	}
        	
        	ListItem item = workArray.get(position);
			if(item != null){
				// When not scrolling, the row is filled now and its tag cleared so the idle pass
				// skips it.
				if(!mBusy) {
					TextView tvLeft = (TextView)v.findViewById(R.id.ls_left_title);
					tvLeft.setText(item.leftItem);
					tvLeft.setTag(null);
					TextView tvRight = (TextView)v.findViewById(R.id.ls_right_number);
					tvRight.setVisibility(View.VISIBLE);
					if(item_type.equals("number")){
						tvRight.setText(item.righItem);
					}
					else{
						tvRight.setVisibility(View.GONE);
					}
					
				} else {
					// while scrolling, show a placeholder and tag the view for filling in once idle
					TextView tvLeft = (TextView)v.findViewById(R.id.ls_left_title);
					tvLeft.setText("正在加载...");
					// The non-null tag marks this row as a placeholder for the idle pass in
					// onScrollStateChanged to fill in.
					tvLeft.setTag(item.indexTag);
					TextView tvRight = (TextView)v.findViewById(R.id.ls_right_number);
					tvRight.setVisibility(View.GONE);
				}
				
			}
			return v;
		}
	}
	
	public class ListItem{
		String leftItem;
		String righItem;
		String indexTag;
		
		public ListItem(String left, String right,String tag){
			leftItem = left;
			righItem = right;
			indexTag = tag;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		View v;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mBusy = false;

            int first = view.getFirstVisiblePosition();
            int count = view.getChildCount();
            // Child i shows item first+i, e.g. with first 20 and 8 children the rows map to
            // workArray items 20 to 27; only rows tagged as placeholders are refilled.
            for (int i=0; i<count; i++) {
                v = view.getChildAt(i);
                TextView tl = (TextView) v.findViewById(R.id.ls_left_title);
                TextView tr = (TextView) v.findViewById(R.id.ls_right_number);
                
                ListItem item = workArray.get(first+i);
                if(tl.getTag()!=null)
                {
                	tl.setText(item.leftItem);
                	tl.setTag(null);
                	// Applies the same right-column rule as getView: visible only for the "number"
                	// type.
                	tr.setVisibility(item_type.equals("number") ? View.VISIBLE : View.GONE);
                	tr.setText(item.righItem);
                }
            }
            
			mStatus.setText("");

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// Fling and touch scrolling both switch getView to placeholder mode until the list is
			// idle again.
			mBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mBusy = true;
			break;
		}
	}
}
