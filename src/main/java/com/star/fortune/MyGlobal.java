/*
 * Holds state shared by the app's activities for the life of the process: service URLs filled from
 * online configuration, first-run and contacts-read flags, and an in-memory contact list.
 * readAddresBook, run on a background thread by MainActivity, fills the list from the contacts
 * provider and sets bReadAddressBook; isEmpty inspects the list; clear, called from
 * MainActivity.onDestroy, empties it and resets the URLs and flags.
 */
package com.star.fortune;

import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

public class MyGlobal extends Application{

	public int screenType=1;	//default type
	public String urlEval="",urlBuddist="", urlGoodEvil="", urlHelp="", urlFeedback="", urlAboutUs="", urlBuddist_Hotline="", urlGoodEvil_Hotline="";
	public boolean bFirstRun=true;
	public boolean bReadAddressBook=false;
	public ArrayList<PersonInfo> addrbook=new ArrayList<PersonInfo>(); 
	/**
	 * Counters from the last read: all raw contacts, those skipped as deleted or nameless, and
	 * rows that threw.
	 */
	public int totalconut=0;
	public int skipcount=0;
	public int errorcount=0;
	
	
	/*constructor*/
	public MyGlobal(){
		
	}
	
	/**
	 * Returns false as soon as an entry has a non-empty phone (type "phone") or company (type
	 * "company"); an empty list or any other type gives true. readAddresBook keeps only entries
	 * with a phone, so "phone" is false whenever the list has entries.
	 */
	public boolean isEmpty(String type){
		boolean bResult=true;
		for(int i=0;i<addrbook.size();i++){
			if(type.equals("phone")){ 
				if(!addrbook.get(i).phone.equals("")){
					bResult=false;
					break;
				}
			}
			if(type.equals("company")){ 
				if(!addrbook.get(i).company.equals("")){
					bResult=false;
					break;
				}
			}
		}
		
		return bResult;
	}
	public boolean readAddresBook(){
		
		// The list and the skip and error counters start afresh on each read.
		addrbook.removeAll(addrbook);
		skipcount=0;
		errorcount=0;
		String name="",contactId="",deleted="",phone="",company="";
		// One row per raw contact, each matched to the Data table by its aggregate contact id, so
		// raw contacts joined into one contact each add an entry with the same details.
		Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null);
		totalconut=(cursor != null) ? cursor.getCount() : 0;
		if (cursor != null && cursor.getCount()>0) {
			while(cursor.moveToNext()){
				try{
					int deleted_idx= cursor.getColumnIndex(RawContacts.DELETED) ;
					deleted = cursor.getInt(deleted_idx)+"";
					if(deleted.equals("1")){
						 skipcount++;
						continue;
					}
					PersonInfo info;
					
					//contact id
					//name
					contactId = cursor.getString(cursor.getColumnIndex(RawContacts.CONTACT_ID));
					Cursor raw_cursor=getContentResolver().query(Data.CONTENT_URI,
							new String[] {Data.DISPLAY_NAME} ,
							"contact_id = ? ",
							new String[] {contactId},null);
					name="";
					// Only the first matching row is used for name, phone and company; a null
					// display name throws at the equals check below and is counted as an error.
					if(raw_cursor.moveToFirst()){
						name=raw_cursor.getString(raw_cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME));
					}
					raw_cursor.close();
					if(name.equals("")){
						 skipcount++;
						continue;
					}
					//phone
					info = new PersonInfo();
					Cursor pcur = getContentResolver().query(
							Data.CONTENT_URI,
							new String[] {Phone.NUMBER },
							"contact_id = ? AND mimetype = ?",
							new String[]{contactId,Phone.CONTENT_ITEM_TYPE}, null);
					phone="";
					if(pcur.moveToFirst()){
						phone=pcur.getString(pcur.getColumnIndexOrThrow(Phone.NUMBER));
					}
					pcur.close();
					
					//company
					Cursor org_cursor=getContentResolver().query(Data.CONTENT_URI,
							new String[] {Organization.COMPANY} ,
							"contact_id = ? AND mimetype = ?",
							new String[] {contactId,Organization.CONTENT_ITEM_TYPE},null);
					company="";
					if(org_cursor.moveToFirst()){
						company=org_cursor.getString(org_cursor.getColumnIndexOrThrow(Organization.COMPANY));
					}
					org_cursor.close();
					
					info.name=name;
					info.phone=phone;
					info.company=company;
					// Entries without a phone are dropped without touching skipcount.
					if(info.name!=null&&!info.name.trim().equals("") ){
						if(info.phone!=null&&!info.phone.trim().equals("") ){
							addrbook.add(info);
						}
					}
					
				}catch(Exception e){
					// Any failure, such as a null cursor, counts the row as an error and moves on
					// to the next.
					errorcount++;
				}
			}					
		 }
		if(cursor != null) cursor.close();
		
		// Set only after the whole pass; the method always returns true.
		bReadAddressBook=true;
		return true;
	}

	public void clear(){	
		addrbook.removeAll(addrbook);
		bFirstRun=true;
		screenType=1;
		urlEval="";
		urlBuddist="";
		urlGoodEvil="";
		urlHelp="";
		urlFeedback="";
		urlAboutUs="";
		urlBuddist_Hotline="";
		urlGoodEvil_Hotline="";
		bReadAddressBook=false;
	}
}
