/*
 * Shows the application's global address book as a filterable list of names and phone numbers, and
 * hands the chosen entry back to the calling screen through setResult. onCreate copies every
 * address-book entry into mainArray, tagging each with its address-book index, and the search
 * box's watcher rebuilds workArray in place from mainArray. The adapter draws rows straight from
 * workArray. With more than 20 entries a scroll listener is attached: mBusy makes getView draw a
 * loading placeholder while the list moves, and the idle callback fills in the visible placeholder
 * rows.
 */
package com.star.fortune;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ResultList2Activity extends Activity implements OnItemClickListener, OnClickListener, OnScrollListener {

	String item_type = "";
	String[] surnames; 
	String[] names;
	String[] numbers;
	String[] titles;
	String[] years;
	String[] months;
	String[] days;
	String[] hours;
	String[] minutes;
	
	String year;
	String month;
	String day;
	String hour;
	String minute;
	boolean bMale;
	
	/**
	 * True only while the list is being dragged or flung; getView and onScrollStateChanged both
	 * read it to decide whether rows get real text or a placeholder.
	 */
	private boolean mBusy = false;
	private TextView mStatus;
	ProgressDialog  prog = null;
    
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
		
		 /**
		  * Counts and items come from workArray rather than the adapter's own storage, so the row
		  * count follows whatever the search filter last left in that list.
		  */
		 public int getCount() {  
	            return workArray.size();  
	        }  
	  
	     public ListItem getItem(int position) {  
	            return workArray.get(position);  
	        }  
	  
	     public long getItemId(int pos) {  
	            return pos;  
	        }  

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as it is; every field it shows is set again below, so stale
			// text from an earlier position is overwritten.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ls_number, null);
			}
			
			ListItem item = workArray.get(position);
			if (item != null) {
				if (!mBusy) { 
					TextView tvLeft = (TextView) v.findViewById(R.id.ls_left_title);
					tvLeft.setText(item.leftItem);
					// A null tag marks the row as fully drawn, so the idle handler in
					// onScrollStateChanged skips it.
					tvLeft.setTag(null);
					TextView tvRight = (TextView) v.findViewById(R.id.ls_right_number);
					// Visibility is reset to VISIBLE first because a recycled row may have been
					// hidden while it was a placeholder.
					tvRight.setVisibility(View.VISIBLE);
					if (item_type.equals("number")){
						tvRight.setText(item.righItem);
					}
					else
						tvRight.setVisibility(View.GONE);
				}
				else
				{
					TextView tvLeft = (TextView) v.findViewById(R.id.ls_left_title);
					tvLeft.setText("正在加载...");
					// The tag holds the entry's address-book index and marks this row as a
					// placeholder that still needs its real text once scrolling stops.
					tvLeft.setTag(item.indexTag);
					TextView tvRight = (TextView) v.findViewById(R.id.ls_right_number);
					tvRight.setVisibility(View.GONE);
				}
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
		
		setContentView(R.layout.item_list);
		evSearch=(EditText) findViewById(R.id.edit_search);
		evSearch.addTextChangedListener(textWatcherInput);
		
		TextView tvTitle = (TextView)findViewById(R.id.text_item_list);
		tvTitle.setText("通讯录");

		MyGlobal global = (MyGlobal)getApplication();
		String strLeft, strRight, strPos;
		
		for (int i=0; i<global.addrbook.size(); i++)
		{
			strLeft = global.addrbook.get(i).name;
			strRight = global.addrbook.get(i).phone;
			strPos = Integer.toString (i);
			ListItem item = new ListItem(strLeft, strRight, strPos);
			mainArray.add(item);
		}
		
		// ArrayList.clone makes a separate, shallow list, so the filter can empty workArray
		// without touching mainArray; both lists share the same ListItem objects.
		workArray = (ArrayList<ListItem>) mainArray.clone();

		listView = (ListView) findViewById(R.id.listView);
        mStatus = (TextView) findViewById(R.id.status);
		adapter = new MyAdpter(this, android.R.layout.simple_list_item_1, workArray);
		listView.setAdapter(adapter);

		Button btn = (Button) findViewById(R.id.recomend_back);
		btn.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);	
		// Lists of 20 or fewer entries never get the scroll listener, so mBusy stays false and
		// every row is drawn in full.
		if (workArray.size() > 20)
		{
			listView.setOnScrollListener(this);	
			mBusy = false;
		}
	}

	
	/**
	 * mainArray keeps every entry in address-book order for filtering; workArray is the subset
	 * currently shown and is the list the adapter reads.
	 */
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
			// Emptying the list in place keeps the adapter pointing at the same object. An empty
			// search string matches every name, because indexOf("") returns 0, which restores the
			// full list.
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
		Intent it = getIntent();
		if (item_type.equals("number"))
			it.putExtra("position", Integer.parseInt(workArray.get(position).indexTag));
		if (item_type.equals("fullname"))
			it.putExtra("position", Integer.parseInt(workArray.get(position).indexTag));
		if (item_type.equals("title"))
			it.putExtra("title", ((MyGlobal)getApplication()).addrbook.get(Integer.parseInt(workArray.get(position).indexTag)).company);
		
		setResult(RESULT_OK, it);
		finish();	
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    switch (scrollState) {
	    // 当不滚动时
	    case OnScrollListener.SCROLL_STATE_IDLE:
	        mBusy = false;
	        
	        int first = view.getFirstVisiblePosition();
	        int count = view.getChildCount();
	        for (int i=0; i<count; i++) {
	            TextView tl = (TextView) view.getChildAt(i).findViewById(R.id.ls_left_title);
	            TextView tr = (TextView) view.getChildAt(i).findViewById(R.id.ls_right_number);
	            
	            // first+i turns a child index into an adapter position; for example, with first
	            // visible position 12, child 3 is workArray item 15.
	            ListItem item = workArray.get(first+i);
	            // Only rows drawn while busy carry a tag, so rows already showing real text are
	            // left alone.
	            if (tl.getTag()!=null){
		            tl.setText(item.leftItem);
		            tl.setTag(null);
	            	tr.setVisibility(item_type.equals("number") ? View.VISIBLE : View.GONE);
		            tr.setText(item.righItem);
	            }
	        }
	        
	        mStatus.setText("");
	        break;
	    // 手指离开屏幕后的惯性滚动
	    case OnScrollListener.SCROLL_STATE_FLING:
	        mBusy = true;
	        break;
	    // 手指拖动滚动
	    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	        mBusy = true;
	        break;
	    }
	}
}
