/*
 * Collects two people's names, birth dates, blood types, sexes and phone numbers, checks them, and
 * runs a compatibility analysis through the shared CalcFortune instance on a background thread. A
 * tap on OK validates the form, then AnalyzeThread copies the inputs into cf, calls
 * matchingAnalyse and posts a type 1 message to handler, which packs cf's result fields into an
 * Intent for CompanionResult. The address book buttons open ResultList1Activity at once or, while
 * the application's address book is still loading, wait on a helper thread that posts type 2 or 3.
 * Request codes 10 and 12 route the picked contact back into the first or second person's name and
 * phone fields. One ListView overlay is the blood type picker for both people, and listIsMaleBlood
 * tells onItemClick which field to fill.
 */
package com.star.fortune;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity is its own click, item click and focus listener, so each callback switches on the
 * view id or on listIsMaleBlood instead of relying on per-view listeners.
 */
@SuppressLint("HandlerLeak")
public class CompanionAnalyzer extends Activity implements View.OnClickListener,   
    AdapterView.OnItemClickListener,View.OnFocusChangeListener{
	/**
	 * The male_* and female_* strings hold the two people's inputs as read when OK is tapped;
	 * AnalyzeThread copies them into cf, so they must be set before the thread starts.
	 */
	String male_fullname = "";
	String male_bloodtype = "";
	String male_year = "";
	String male_month = "";
	String male_day = "";
	String male_phonenum  = "";
	/**
	 * male_sex drives btnMale1 and btnFemale1 and female_sex drives btnMale2 and btnFemale2;
	 * either field can take either of the two values that refreshIcons compares against.
	 */
	String male_sex = "男";  // default value
	String female_fullname = "";
	String female_bloodtype = "";
	String female_year = "";
	String female_month = "";
	String female_day = "";
	String female_phonenum  = "";
	String female_sex = "女";  // default value
    RelativeLayout fullLayout;
	ListView listView;
		
	/**
	 * Set when an analysis starts and cleared on every validation failure and in handler's type 1
	 * branch, so repeated OK taps cannot start a second AnalyzeThread while cf is in use.
	 */
	boolean bRunning = false;
	/**
	 * Shared between threads: AnalyzeThread writes the inputs and runs the analysis, and handler
	 * reads the result fields only after the type 1 message arrives.
	 */
	CalcFortune cf = new CalcFortune();
	
	EditText etMaleFullName = null;
	EditText etMaleYear = null;
	EditText etMaleMonth = null;
	EditText etMaleDay = null;
	EditText etMaleHour = null;
	EditText etMaleMinute = null;
	TextView etMaleBloodType = null;
	EditText etMalePhoneNum = null;
	EditText etFemaleFullName = null;
	EditText etFemaleYear = null;
	EditText etFemaleMonth = null;
	EditText etFemaleDay = null;
	EditText etFemaleHour = null;
	EditText etFemaleMinute = null;
	TextView etFemaleBloodType = null;
	EditText etFemalePhoneNum = null;
	String strMaleName = "";
	String strFemaleName = "";
	
	Spinner spinner1 = null;
	Spinner spinner2 = null;
	
	String names = "";
	String phones = "";
	
	/**
	 * Holds whichever progress dialog was shown last; handler dismisses it for every message type,
	 * so each path that posts to handler shows it first.
	 */
	ProgressDialog prog = null;
	
	boolean listIsMaleBlood = true;   //  if this member is 'true' then show male bloodtype, otherwise female bloodtype.
	int centerX, centerY;  // center of Relative Layout;
	/**
	 * Row order on screen equals this array's order, because onItemClick indexes it with the list
	 * position minus one.
	 */
	String []bloodTypes = new String[] {"O", "A", "B", "AB"};
	
	Button btnMale1=null;
	Button btnFemale1=null;
	Button btnMale2=null;
	Button btnFemale2=null;
	
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.companion_analyze );
        
		Button btn = ( Button ) findViewById( R.id.companion_ok );
	    btn.setOnClickListener( this );
		
		btn = ( Button ) findViewById( R.id.companion_back );
		btn.setOnClickListener( this );
		
		btn = ( Button ) findViewById( R.id.companion_male_addrbook );
	    btn.setOnClickListener( this );
		
		btn = ( Button ) findViewById( R.id.companion_female_addrbook );
		btn.setOnClickListener( this );
		
        btnMale1 = (Button) findViewById(R.id.companion_checkMale1);
        btnFemale1 = (Button) findViewById(R.id.companion_checkFemale1);
        btnMale2 = (Button) findViewById(R.id.companion_checkMale2);
        btnFemale2 = (Button) findViewById(R.id.companion_checkFemale2);
        btnMale1.setOnClickListener(this);
        btnFemale1.setOnClickListener(this);
        btnMale2.setOnClickListener(this);
        btnFemale2.setOnClickListener(this);
		
		etMaleFullName = ( EditText) findViewById( R.id.companion_malename );
		etMaleFullName.setOnFocusChangeListener( this );
		
		etMaleYear = ( EditText) findViewById( R.id.companion_male_year );
		etMaleYear.setOnFocusChangeListener( this );
		
		etMaleMonth = ( EditText) findViewById( R.id.companion_male_month );
		etMaleMonth.setOnFocusChangeListener( this );
		
		etMaleDay = ( EditText) findViewById( R.id.companion_male_day );
		etMaleDay.setOnFocusChangeListener( this );

		etMaleBloodType = ( TextView) findViewById( R.id.companion_male_bloodtype );
		
		etMaleBloodType.setOnFocusChangeListener( this );
		etMaleBloodType.setOnClickListener( this );
		
		etMalePhoneNum = ( EditText) findViewById( R.id.companion_male_phonenum );
		etMalePhoneNum.setOnFocusChangeListener( this );

		etFemaleFullName = ( EditText) findViewById( R.id.companion_femalename );
		etFemaleFullName.setOnFocusChangeListener( this );
		
		etFemaleYear = ( EditText) findViewById( R.id.companion_female_year );
		etFemaleYear.setOnFocusChangeListener( this );
		
		etFemaleMonth = ( EditText) findViewById( R.id.companion_female_month );
		etFemaleMonth.setOnFocusChangeListener( this );
		
		etFemaleDay = ( EditText) findViewById( R.id.companion_female_day );
		etFemaleDay.setOnFocusChangeListener( this );

		etFemaleBloodType = ( TextView) findViewById( R.id.companion_female_bloodtype );
		
		etFemaleBloodType.setOnFocusChangeListener( this );
		etFemaleBloodType.setOnClickListener( this );
		
		etFemalePhoneNum = ( EditText) findViewById( R.id.companion_female_phonenum );
		etFemalePhoneNum.setOnFocusChangeListener( this );
		
		etFemaleYear.addTextChangedListener( textWatcherInput );
		etFemaleMonth.addTextChangedListener( textWatcherInput );
		etFemaleDay.addTextChangedListener( textWatcherInput );
		etMaleYear.addTextChangedListener( textWatcherInput );
		etMaleMonth.addTextChangedListener( textWatcherInput );
		etMaleDay.addTextChangedListener( textWatcherInput );
		
		// Both name fields are capped at 4 characters and lose digits, Latin letters and listed
		// punctuation as they are typed; the OK handler separately requires 2 to 4 characters.
		InputFilter[] filters = {new ByteLengthFilter( 4 )};
		etMaleFullName.setFilters( filters );
		etFemaleFullName.setFilters( filters );
		
        TextView tv = (TextView) findViewById(R.id.text_male1);
        tv.setOnClickListener(this);
        TextView tv1 = (TextView) findViewById(R.id.text_male2);
        tv1.setOnClickListener(this);
        TextView tv2 = (TextView) findViewById(R.id.text_female1);
        tv2.setOnClickListener(this);
        TextView tv3 = (TextView) findViewById(R.id.text_female2);
        tv3.setOnClickListener(this);     
		
		fullLayout = ( RelativeLayout) findViewById( R.id.fulllayout );
		listView = ( ListView ) findViewById( R.id.listView );
		// Single choice rows keep the last tapped blood type marked when the list is shown again.
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, bloodTypes );
		
	    // add banner layout.
	    LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    LinearLayout banner = (LinearLayout)inflater.inflate(R.layout.banner_layout,null);
	    
	    // The header is added before setAdapter, which older platform versions require; passing
	    // false makes it unselectable.
	    listView.addHeaderView( banner, null, false );
	    listView.setAdapter( myAdapter );	    
	    listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
	    
	    listView.setOnItemClickListener( this );
    }

    public void onClick(View v) {
        // Every click first hides the blood type list, so tapping anything else closes the picker;
        // the two blood type cases show it again below.
        listView.setVisibility( View.INVISIBLE );	
        
        switch ( v.getId() ) {
        
        case R.id.companion_back:
        	finish();
            break;
       
        case R.id.companion_checkMale1:
        	male_sex = "男";
            refreshIcons();
            break;
        case R.id.text_male1:
        	male_sex = "男";
            refreshIcons();
            break;
        case R.id.companion_checkFemale1:
        	 male_sex = "女";
        	 refreshIcons();
            break;
        case R.id.text_female1:
        	 male_sex = "女";
        	refreshIcons();
            break;    	
        	
        case R.id.companion_male_bloodtype:
            // Fields lose focus and the keyboard is hidden before the list is shown and takes
            // focus.
            removeKeyboard();
        	removeFoucus();
        	centerX = fullLayout.getWidth()/2;
        	centerY = fullLayout.getHeight()/2;
        	
        	listIsMaleBlood = true;
        	listView.setVisibility(View.VISIBLE);
        	listView.requestFocus();        	
        	// The list is placed by hand around the root layout's centre: with a 480 by 800 layout
        	// and a 200 by 300 list, it gets left 140, top 250, right 340, bottom 550.
        	listView.layout( centerX - listView.getWidth()/2, centerY - listView.getHeight()/2, centerX+listView.getWidth()/2, centerY+listView.getHeight()/2 );  // set center
        	break;       
        	
        case R.id.companion_male_addrbook:
        	MyGlobal global = ( MyGlobal ) getApplication();
    		// While the application's address book is still loading, a helper thread loops until
    		// bReadAddressBook turns true and then posts type 2, whose handler branch repeats the
    		// empty check and opens the picker; otherwise that happens here at once.
    		if ( !global.bReadAddressBook ) {
    			prog = ProgressDialog.show( this, "", "请稍等!", true );
    			new Thread() {
    				public void run() {
    					MyGlobal global = ( MyGlobal ) getApplication();
    					while ( !global.bReadAddressBook ) ;
    					
    					Message msg = handler.obtainMessage();
    					Bundle b = new Bundle();
    					b.putInt( "type", 2 );
    					msg.setData( b );
    					handler.sendMessage( msg );
    				}
    			}.start();		  		
    		} else {
    			if ( global.addrbook.size() == 0 ) {
    				Toast.makeText( this, "没有记录", Toast.LENGTH_SHORT ).show();
    			} else {
    				Intent it = new Intent( this, ResultList1Activity.class );
    				it.putExtra( "item_type", "number" );  
    				// Request code 10 makes onActivityResult fill etMaleFullName and
    				// etMalePhoneNum.
    				startActivityForResult( it, 10 );
    			}
    		}
        	break;
        	
        case R.id.companion_checkMale2:
        	female_sex = "男";
            refreshIcons();
            break;
        case R.id.text_male2:
        	female_sex = "男";
            refreshIcons();
            break;
        case R.id.companion_checkFemale2:
        	female_sex = "女";
            refreshIcons();
            break;
        case R.id.text_female2:
        	female_sex = "女";
            refreshIcons();
            break;    	
        	 
        case R.id.companion_female_bloodtype:
        	removeFoucus();
        	removeKeyboard();

        	centerX = fullLayout.getWidth()/2;
        	centerY = fullLayout.getHeight()/2;
        	
        	listIsMaleBlood = false;
        	listView.setVisibility(View.VISIBLE);
        	listView.requestFocus();        	
        	listView.layout( centerX - listView.getWidth()/2, centerY - listView.getHeight()/2, centerX+listView.getWidth()/2, centerY+listView.getHeight()/2 );  // set center
        	break;       
        case R.id.companion_female_addrbook:  			
    		MyGlobal global2 = ( MyGlobal ) getApplication();
    		// Same flow as the first person's button, with message type 3 and request code 12,
    		// which fill etFemaleFullName and etFemalePhoneNum.
    		if ( !global2.bReadAddressBook ) {
    			prog = ProgressDialog.show( this, "", "请稍等!", true );
    			new Thread() {
    				public void run() {
    					MyGlobal global = ( MyGlobal ) getApplication();
    					while ( !global.bReadAddressBook ) ;
    					
    					Message msg = handler.obtainMessage();
    					Bundle b = new Bundle();
    					b.putInt( "type", 3 );
    					msg.setData( b );
    					handler.sendMessage( msg );
    				}
    			}.start();		  		
    		} else {
    			if ( global2.addrbook.size() == 0 ) {
    				Toast.makeText( this, "没有记录", Toast.LENGTH_SHORT ).show();
    			} else {
    				Intent it = new Intent( this, ResultList1Activity.class );
    				it.putExtra( "item_type", "number" );  
    				
    				startActivityForResult( it, 12 );
    			}
    		}
        	break;
        	 
        case R.id.companion_ok:
        	// The guard is set before validation; each failing check below clears it before
        	// leaving, so a rejected form leaves OK usable.
        	if ( !bRunning ) {
        		bRunning = true;
        		
        		male_fullname = ( ( EditText) findViewById( R.id.companion_malename ) ).getText().toString();
        		male_bloodtype = ( ( TextView) findViewById( R.id.companion_male_bloodtype ) ).getText().toString();
        		male_year = ( ( TextView) findViewById( R.id.companion_male_year ) ).getText().toString();
        		male_month = ( ( EditText) findViewById( R.id.companion_male_month ) ).getText().toString();
        		male_day = ( ( EditText) findViewById( R.id.companion_male_day ) ).getText().toString();
        		male_phonenum = ( ( EditText) findViewById( R.id.companion_male_phonenum ) ).getText().toString();
        		female_fullname = ( ( EditText) findViewById( R.id.companion_femalename ) ).getText().toString();
        		female_bloodtype = ( ( TextView) findViewById( R.id.companion_female_bloodtype ) ).getText().toString();
        		female_year = ( ( EditText) findViewById( R.id.companion_female_year ) ).getText().toString();
        		female_month = ( ( EditText) findViewById( R.id.companion_female_month ) ).getText().toString();
        		female_day = ( ( EditText) findViewById( R.id.companion_female_day ) ).getText().toString();
        		female_phonenum = ( ( EditText) findViewById( R.id.companion_female_phonenum ) ).getText().toString();

        		// Names are checked against cf's character data first; the toast shows
        		// cf.errorChars as left by that call.
        		if ( !cf.isValidChineseChars( male_fullname ) ){
        			Toast.makeText( this, "没找到 <" + cf.errorChars + "> 在数据库，这样的男姓名不能分析！", Toast.LENGTH_SHORT ).show();
        			bRunning = false;
        			break;  
        		}

        		if ( !cf.isValidChineseChars( female_fullname ) ) {
        			Toast.makeText( this, "没找到 <" + cf.errorChars + "> 在数据库，这样的女姓名不能分析！", Toast.LENGTH_SHORT ).show();
        			bRunning = false;
        			break;  
        		}    		
        		
    			// Length counts chars: a 1 or 5 character name in either field rejects the whole
    			// form.
    			if ( ( male_fullname.length() < 2 ) || ( male_fullname.length() > 4 ) || ( female_fullname.length() < 2 ) || ( female_fullname.length() > 4 ) ) { 
    				Toast.makeText( this, "可输入2-4个字的中文姓氏", Toast.LENGTH_LONG ).show();
    		        bRunning = false;
    			} else {
        			// Blank date parts fall back to year 1980, month 3, day 3, so only the names
        			// must be filled; blank blood types and phone numbers are passed on as they
        			// are.
        			if ( male_year.length() == 0 )
        				male_year = "1980";
        			if ( male_month.length() == 0 )
        				male_month = "3";
        			if ( male_day.length() == 0 )
        				male_day = "3";
        			if ( female_year.length() == 0 )
        				female_year = "1980";
        			if ( female_month.length() == 0 )
        				female_month = "3";
        			if ( female_day.length() == 0 )
        				female_day = "3";            			
        			
        			// A year that is not an integer gets the same range toast as one outside 1902
        			// to 2025; for example both 1901 and 2026 are rejected, while 1902 and 2025
        			// pass.
        			int number1, number2;
        			try {
        				number1 = Integer.parseInt( male_year );
        				number2 = Integer.parseInt( female_year );
        			} catch ( Exception e ) {
        				Toast.makeText( this, "只限于1902 - 2025年。", Toast.LENGTH_LONG ).show();
        				bRunning = false;
        				break;
        			}

        			if ( ( number1 < 1902 ) || ( number1 > 2025 ) || ( number2 < 1902 ) || ( number2 > 2025 ) ) {
        				Toast.makeText( this, "只限于1902 - 2025年。", Toast.LENGTH_LONG ).show();
        				bRunning = false;
        				break;
        				
        			} else {
        				
        				// Both dates go through CalcFortune.isValidDate, and one toast covers a
        				// failure for either person.
        				if ( ( !CalcFortune.isValidDate( Integer.parseInt( male_year), Integer.parseInt( male_month), Integer.parseInt( male_day) ) ) || 
        						( !CalcFortune.isValidDate( Integer.parseInt( female_year), Integer.parseInt( female_month), Integer.parseInt( female_day) ) ) ) {
            				Toast.makeText( this, "请输入月的确定日号码", Toast.LENGTH_LONG ).show();
            				bRunning = false;
            				break;
        				} else {

        					// replaceAll takes a regular expression, so the dot is escaped; an
        					// unescaped "." would match every character and empty the number.
        					male_phonenum = male_phonenum.replaceAll("-", "" );
        					male_phonenum = male_phonenum.replaceAll(" ", "" );
        					male_phonenum = male_phonenum.replaceAll("\\.", "" );
        					female_phonenum = female_phonenum.replaceAll("-", "" );
        					female_phonenum = female_phonenum.replaceAll(" ", "" );
        					female_phonenum = female_phonenum.replaceAll("\\.", "" );
        					
	        				// The dialog shown here is dismissed in handleMessage when AnalyzeThread
	        				// posts its type 1 result.
	        				prog = ProgressDialog.show( this, "", "请稍等!", true );
	        				
	                		AnalyzeThread analyzeThread = new AnalyzeThread();
	                		// As a daemon thread, AnalyzeThread does not keep the process alive if the
	                		// app exits while the analysis runs.
	                		analyzeThread.setDaemon( true );
	                		analyzeThread.start();
        				}

        			}

    			}
        		
        	}

        default:
        }
    } 
    
 	/**
 	 * Used on numbers picked from the address book. Each remaining character is kept only if
 	 * Integer.parseInt accepts it alone, and is appended as that int's decimal form. Example:
 	 * "++86 100-2000" loses "-" and then "++86", leaving " 1002000", and the space fails to parse,
 	 * giving "1002000". A single "+86" prefix is not removed, so its digits 86 stay in the result.
 	 */
 	private String filterPhoneNumber( String number ) {
		String strResult = "";
		String strPhone = number.replace( "-", "" );  // remove any '-'
		strPhone = strPhone.replace( "++86", "" ); // remove tag "++86".
		// keep only the digits 0-9
		for ( int i = 0; i < strPhone.length(); i++ ) {
			String strOne = strPhone.substring( i, i + 1 );
			try {
    			int tmpNum = Integer.parseInt( strOne );	
    			strResult = strResult + tmpNum;
			} catch ( Exception e ) {
			}
		}
		
		return strResult;
	}
    
    /**
     * Message "type" selects the action. Type 1 is the analysis result from AnalyzeThread. Types 2 and
     * 3 mean the address book has finished loading, for the first and second person.
     */
    Handler handler = new Handler() {
    	public void handleMessage( Message msg ) {
    		int type = msg.getData().getInt( "type" );
    		// Dismissed before the switch, so every message type closes the dialog its sender
    		// showed.
    		prog.dismiss();
    		switch ( type ) {
    		case 1:
        		boolean bResult = msg.getData().getBoolean( "result" );
        		// Cleared whether or not the analysis succeeded, so OK works again either way.
        		bRunning = false;
        		if ( bResult ) {
        			// Names come from cf, the values AnalyzeThread copied, while the sexes come
        			// from the activity because AnalyzeThread does not copy them into cf.
        			Intent it = new Intent(CompanionAnalyzer.this, CompanionResult.class );

        			it.putExtra("maleName", cf.male_fullname );
        			it.putExtra("femaleName", cf.female_fullname );
        			it.putExtra("maleSex", male_sex);
        			it.putExtra("femaleSex", female_sex);
        		
        			it.putExtra("nameMatchingResult", cf.nameMatchingResult );
        			it.putExtra("nameMatchingPoint", cf.nameMatchingPoint );
        			it.putExtra("nameRelationResult", cf.nameRelationResult );
    			
        			it.putExtra("zodiacMatchingTitle", cf.zodiacMatchingTitle );
        			it.putExtra("zodiacMatching1", cf.zodiacMatching1 );
        			it.putExtra("zodiacMatching11", cf.zodiacMatching11 );
        			it.putExtra("zodiacMatching2", cf.zodiacMatching2 );
        			it.putExtra("zodiacMatching22", cf.zodiacMatching22 );
        			
        			it.putExtra("twoStarSitTitle", cf.twoStarSitTitle );
        			it.putExtra("starSitMatchingContent1", cf.starSitMatchingContent1 );
        			it.putExtra("starSitMatchingContent2", cf.starSitMatchingContent2 );
        			
        			it.putExtra("bloodTypeMatchingTitle1", cf.bloodTypeMatchingTitle1 );
        			it.putExtra("bloodTypeMatchingTitle2", cf.bloodTypeMatchingTitle2 );
        			it.putExtra("bloodTypeMatchingContent", cf.bloodTypeMatchingContent );
        			
        			it.putExtra("phoneNumMatchingResult", cf.phoneNumMatchingResult );
        			
        			startActivity( it );
        			
    			} else {
    				// A false result from matchingAnalyse shows cf.errorChars as left by the
    				// analysis.
    				Toast.makeText( CompanionAnalyzer.this, "没找到" + cf.errorChars + "在数据库，这样的姓名不能分析！", Toast.LENGTH_SHORT ).show();
    			}    
    			break;
    			
    		case 2:
    			// Reached only after the helper thread saw bReadAddressBook true; an empty address
    			// book gives a toast instead of the picker.
    			MyGlobal global = ( MyGlobal ) getApplication();
    			if ( global.addrbook.size() == 0 ) {     			
    				Toast.makeText( CompanionAnalyzer.this, "没有记录", Toast.LENGTH_SHORT ).show();
    			} else {
    				Intent it = new Intent( CompanionAnalyzer.this, ResultList1Activity.class );
    				it.putExtra("item_type", "number" );        	
    				startActivityForResult( it, 10 );
    			}
    			break;
    			
    		case 3:
    			MyGlobal global1 = ( MyGlobal ) getApplication();
    			if ( global1.addrbook.size() == 0 ) {     			
    				Toast.makeText( CompanionAnalyzer.this, "没有记录", Toast.LENGTH_SHORT ).show();
    			} else {
    				Intent it = new Intent( CompanionAnalyzer.this, ResultList1Activity.class );
    				it.putExtra( "item_type", "number" );        	
    				startActivityForResult( it, 12 );
    			}
    			break;
    		}
    	}
    	
    };
    
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Only successful picks are handled; a cancelled picker leaves both fields untouched. The
		// number passes through filterPhoneNumber before display, and the OK handler later strips
		// '-', spaces and dots from whatever the field then holds.
		if ( resultCode == RESULT_OK ) {
			if ( requestCode == 10 ) {
				String value = data.getStringExtra( "name" );
				String phonenum = data.getStringExtra( "number" );
				String strPhoneNum = filterPhoneNumber( phonenum );
				etMaleFullName.setText( value );
				etMalePhoneNum.setText( strPhoneNum );
			}
				
			if ( requestCode == 12 ) {
				String value = data.getStringExtra( "name" );
				String phonenum = data.getStringExtra( "number" );
				String strPhoneNum = filterPhoneNumber( phonenum );
				etFemaleFullName.setText( value );
				etFemalePhoneNum.setText( strPhoneNum );
			}
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	public void onNothingSelected( AdapterView<?> parent ) {
		
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
		if ( listIsMaleBlood ) {
			// The list has a banner header at position 0, added as not selectable so a tap on it
			// never arrives here. The first blood type row arrives as position 1 and maps to
			// bloodTypes[0]. For example, a tap on row 2 sets "A". Adding or removing the header
			// means changing this offset.
			etMaleBloodType.setText( bloodTypes[ position - 1 ] );  // because we use HeaderView !
			listView.setVisibility( View.INVISIBLE );  
		} else {
			etFemaleBloodType.setText( bloodTypes[ position - 1 ] ); // because we use HeaderView !
			listView.setVisibility( View.INVISIBLE );
		}
	}

	/**
	 * Limits a field to mMaxByte characters and strips characters found in strRange. getByteLength
	 * returns the plain char count, so calculateMaxLength always yields mMaxByte and the limit
	 * counts chars, not bytes.
	 */
	public class ByteLengthFilter implements InputFilter {

		/** 最大输入字节数 */
		protected int mMaxByte;

		/**
		 * 构造器
		 * 
		 * @param maxbyte 最大输入字节数
		 */
		public ByteLengthFilter(int maxbyte) {
			mMaxByte = maxbyte;
		}

		/**
		 * 限制输入长度并过滤掉标点、数字和英文字母
		 */
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
			// Any char that appears anywhere in this literal is dropped, because contains is
			// tested with a one-character string; this covers digits, ASCII and full-width
			// punctuation, spaces and Latin letters.
			String strRange = "[`1234567890-=\\~!@#$%^&*()_+|<>;':\",.?/〉。：；，…-——…—《#￥%……—*（）——-+=|{}“”？〉  ,.~`±×÷•°】【℃®€£©™‘’√、！℉®ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]";

			String expected = new String();
			expected += dest.subSequence(0, dstart);
			expected += source.subSequence(start, end);
			expected += dest.subSequence(dend, dest.length());					
			// keep is the room left once the replaced span is removed. Example: dest holds 3
			// chars, nothing is selected and 2 chars are pasted, so keep = 4 - (3 - 0) = 1 and
			// only the first pasted char is considered.
			int keep = calculateMaxLength(expected) - (dest.length() - (dend - dstart));
			
			// No room left: the empty string rejects the whole insertion.
			if (keep <= 0) {
				return "";
			} else if (keep >= end - start) {
				int mEnd = end;
				String valideStr = "";
				for(int i=start; i<mEnd; i++){
					String strOne = String.valueOf(source.charAt(i));
					if(!strRange.contains(strOne)){
						valideStr += strOne;
					}
				}
				return valideStr;
				
			} else {
				// Too long: the source is cut to its first keep chars and then filtered, so
				// dropped chars are not replaced by later ones and the field can end shorter than
				// the limit.
				int mEnd = start + keep;
				String valideStr = "";
				for(int i=start; i<mEnd; i++){
					String strOne = String.valueOf(source.charAt(i));
					if(!strRange.contains(strOne)){
						valideStr += strOne;
					}
				}
				return valideStr;
			}
		}

		/**
		 * 计算最大长度
		 * 
		 * @param expected 要修改的内容
		 * @return 可用最大长度
		 */
		protected int calculateMaxLength(String expected) {
			return mMaxByte - (getByteLength(expected) - expected.length());
		}

		/**
		 * 计算字符串长度（按字符数计算）
		 * 
		 * @param str 字符串
		 * @return 字符数
		 */
		private int getByteLength(String str) {
			int i = 0;
			try {
				i = str.length();
			} catch (Exception e) {
			}
			return i;
		}

	}
	
	/**
	 * Runs the analysis off the UI thread. It reads the activity's input fields, which the OK
	 * handler fills before starting it, and hands the boolean from matchingAnalyse to handler as a
	 * type 1 message.
	 */
	class AnalyzeThread extends Thread {
		boolean bResult = false;
		
		public void run() {

    		cf.male_fullname = male_fullname;
    		cf.male_year = male_year;
    		cf.male_month = male_month;
    		cf.male_day = male_day;
    		// Blood types are upper-cased, so text such as "ab" becomes "AB"; an empty type stays
    		// empty.
    		cf.male_bloodtype = male_bloodtype.toUpperCase();
    		cf.male_phonenum = male_phonenum;
    		cf.female_fullname = female_fullname;
    		cf.female_year = female_year;
    		cf.female_month = female_month;
    		cf.female_day = female_day; 
    		cf.female_bloodtype = female_bloodtype.toUpperCase();
    		cf.female_phonenum = female_phonenum;
    		
    		bResult = cf.matchingAnalyse();
    		// handler was created on the UI thread, so its branch that reads cf's results and
    		// starts CompanionResult runs there.
    		Message msg = handler.obtainMessage();
    		Bundle b = new Bundle();
    		b.putBoolean( "result", bResult );
    		b.putInt( "type", 1 );
    		msg.setData( b );
    		handler.sendMessage( msg );
		
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			listView.setVisibility(View.INVISIBLE);  // any focused field hides the blood type list.
		}
	}
	
	/**
	 * Clears focus from the ten edit fields; the blood type TextViews are left as they are.
	 */
	public void removeFoucus() {
		etMaleFullName.clearFocus();
		etMaleYear.clearFocus();
		etMaleMonth.clearFocus();
		etMaleDay.clearFocus();
		etMalePhoneNum.clearFocus();
		etFemaleFullName.clearFocus();
		etFemaleYear.clearFocus();
		etFemaleMonth.clearFocus();
		etFemaleDay.clearFocus();
		etFemalePhoneNum.clearFocus();
	}
	
	/**
	 * Hides the soft keyboard once for each edit field's window token.
	 */
	public void removeKeyboard() {
        InputMethodManager kb = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE ); 
        kb.hideSoftInputFromWindow( etMaleFullName.getWindowToken(), 0); 
        kb.hideSoftInputFromWindow( etMaleYear.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etMaleMonth.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etMaleDay.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etMalePhoneNum.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etFemaleFullName.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etFemaleYear.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etFemaleMonth.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etFemaleDay.getWindowToken(), 0 );
        kb.hideSoftInputFromWindow( etFemalePhoneNum.getWindowToken(), 0 );      
	}
	

	/**
	 * Each button pair shows exactly one check: the first pair follows male_sex, the second
	 * follows female_sex, and any value other than the compared one counts as the other choice.
	 */
	public void refreshIcons() {
        if ( male_sex.equals("男") ) {
            btnMale1.setBackgroundResource( R.drawable.check );
        	btnFemale1.setBackgroundResource( R.drawable.uncheck );
        } else {
            btnMale1.setBackgroundResource( R.drawable.uncheck );
        	btnFemale1.setBackgroundResource( R.drawable.check );
        }
        if ( female_sex.equals("男") ) {
            btnMale2.setBackgroundResource( R.drawable.check );
        	btnFemale2.setBackgroundResource( R.drawable.uncheck );
        } else {
            btnMale2.setBackgroundResource( R.drawable.uncheck );
        	btnFemale2.setBackgroundResource( R.drawable.check );
        }
	}	
	
	/**
	 * Shared by all six date fields: any edit re-checks both people's year, month and day and
	 * clears values that cannot form a date. A setText made here fires the watcher again with the
	 * new text.
	 */
	TextWatcher textWatcherInput = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A blank year or month leaves its number at 0, which skips the full date check for
			// the day.
			int nYear=0, nMonth=0, nDay=0;
			
			String sYear = etMaleYear.getText().toString();
			String sMonth = etMaleMonth.getText().toString();
			String sDay = etMaleDay.getText().toString();
			
			try {
				if ( sYear.length() > 0 ) {
					try {
						nYear = Integer.parseInt( sYear );
					} catch (Exception e) {
						// A non-digit year empties the field and returns, so the second person's
						// fields are not checked on this pass.
						etMaleYear.setText( "" );
						return;
					}
					// Once more than 4 digits are typed, the year field keeps its first four and
					// focus moves to the month field.
					if ( sYear.length() > 4 ) {
						etMaleYear.setText( sYear.substring( 0, 4 ) );
						etMaleMonth.requestFocus();
					}
				}
				if ( sMonth.length() > 0 ) {
					try {
						nMonth = Integer.parseInt(etMaleMonth.getText().toString());
					} catch (Exception e) {
						etMaleMonth.setText("");
					}
					// A month that failed to parse stays 0 and is cleared here as well; 0 or 13 is
					// cleared, 12 is kept.
					if (( nMonth < 1 ) || ( nMonth > 12 )) {
						etMaleMonth.setText("");
					}
				}
				if ( sDay.length() > 0 ) {
					try {
						nDay = Integer.parseInt(etMaleDay.getText().toString());
					} catch (Exception e) {
						etMaleDay.setText("");
					}
					if (( nDay < 1 ) || ( nDay > 31 )) {
						etMaleDay.setText("");
					} else {
						// The range check alone would accept 31 for February; once year and month
						// are known, CalcFortune.isValidDate decides, and a rejected day is
						// cleared.
						if ( nYear != 0 && nMonth != 0 ) {
							if (!CalcFortune.isValidDate(nYear, nMonth, nDay)) 
								etMaleDay.setText("");							
						}
					}
				}			
			} catch (Exception e) {
			}
			
			// The second person's fields get the same checks, with the same clearing and focus
			// move.
			try {
				sYear = etFemaleYear.getText().toString();
				sMonth = etFemaleMonth.getText().toString();
				sDay = etFemaleDay.getText().toString();

				if ( sYear.length() > 0 ) {
					try {
						nYear = Integer.parseInt( sYear );
					} catch (Exception e) {
						etFemaleYear.setText( "" );
						return;
					}
					if ( sYear.length() > 4 ) {
						etFemaleYear.setText( sYear.substring( 0, 4 ) );
						etFemaleMonth.requestFocus();
					}
				}
				if ( sMonth.length() > 0 ) {
					try {
						nMonth = Integer.parseInt(etFemaleMonth.getText().toString());
					} catch (Exception e) {
						etFemaleMonth.setText("");
					}
					if (( nMonth < 1 ) || ( nMonth > 12 )) {
						etFemaleMonth.setText("");
					}
				}
				if ( sDay.length() > 0 ) {
					try {
						nDay = Integer.parseInt(etFemaleDay.getText().toString());
					} catch (Exception e) {
						etFemaleDay.setText("");
					}
					if (( nDay < 1 ) || ( nDay > 31 )) {
						etFemaleDay.setText("");
					} else {
						if ( ( nYear != 0 ) && ( nMonth != 0 ) ) {
							if (!CalcFortune.isValidDate(nYear, nMonth, nDay)) 
								etFemaleDay.setText("");							
						}
					}
				}		
				
			} catch (Exception e) {
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};	

	
}
