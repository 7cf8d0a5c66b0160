/*
 * Holds application-wide state in public fields that are read and written directly: an in-memory
 * address book, a first-run flag, a screen type and a set of URL strings. readAddresBook fills the
 * address book from the device contacts and records total, skipped and failed row counts. isEmpty
 * asks whether any entry has a phone or company. clear resets the list, flag, screen type and
 * URLs, while the three counters keep their values until readAddresBook runs again.
 */
package com.star.fortune;

import android.app.Application;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class CopyOfMyGlobal extends Application {
   public ArrayList<PersonInfo> addrbook = new ArrayList<PersonInfo>();
   public boolean bFirstRun = true;
   public int screenType = 1;
   

    
  
   public String urlEval = "";
   public String urlBuddist = "";
   public String urlGoodEvil = "";
   public String urlHelp = "";
   public String urlFeedback = "";
   public String urlAboutUs = "";
   public String urlBuddist_Hotline = "";
   public String urlGoodEvil_Hotline = "";

   public boolean bReadAddressBook=false;
   public int totalconut=0;
   public int skipcount=0;
   public int errorcount=0;

	/**
	 * Returns false as soon as one entry has a non-empty field of the named kind. "phone" and
	 * "company" are the only kinds checked, so any other type, or an empty list, gives true. A
	 * null field on a checked entry makes equals throw.
	 */
	public boolean isEmpty(String type){
		boolean bResult = true;
		for (int i=0;i<addrbook.size();i++){
			if(type.equals("phone"))
			{
				if(!addrbook.get(i).phone.equals(""))
				{
					bResult = false;
					break;
				}
			}
			if(type.equals("company"))
			{
				if(!addrbook.get(i).company.equals(""))
				{
					bResult = false;
					break;
				}
			}
		}
		return bResult;
	}

	 //解析联系人方法
	 public boolean readAddresBook(){
		 // Empties the list and the skip and error counters before reading.
		 addrbook.removeAll(addrbook);
		 skipcount = 0;
		 errorcount = 0;
		 // 获取所有联系人 
		 Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,null,null,null,null);
		 // A null cursor counts no contacts and is skipped below.
		 totalconut = (cursor != null) ? cursor.getCount() : 0;
		 String name = "",phone="",company="";
		 if (cursor!=null && cursor.getCount()>0) {
			 while (cursor.moveToNext()) {
				 try {
					 // Each raw contact row is handled on its own, so a contact made of several
					 // raw contacts is read once per row and can appear more than once.
					 int deleted_idx = cursor.getColumnIndex(ContactsContract.RawContacts.DELETED);
					 if(cursor.getInt(deleted_idx)==1){
						 //已经被删除的不需要读取
						 skipcount = skipcount+1;
						 continue;
					 }
					 // 获取联系人ID 
					 String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
					 // 获取联系人
					 Cursor cursorPerson = getContentResolver().query(
							 ContactsContract.Data.CONTENT_URI,
							 new String[] {ContactsContract.Data.DISPLAY_NAME},
							 ContactsContract.Data.CONTACT_ID + " = ? ",new String[] { contactId }, null); 
					 // Only the first row of each lookup is used: one display name, one phone
					 // number and one organization per raw contact.
					 name = "";
					 if (cursorPerson.moveToFirst()) { 
						 name = cursorPerson.getString(cursorPerson.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
					 }
					 cursorPerson.close();
					 if(name.equals("") ){
						 skipcount = skipcount+1;
						 continue;
					 }
					 PersonInfo p = new PersonInfo();
					 // 获取联系人的所有电话
					 Cursor cursorPhone = getContentResolver().query(
							 ContactsContract.Data.CONTENT_URI,
							 new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
							 ContactsContract.Data.CONTACT_ID + " = ? AND "+
							 ContactsContract.Data.MIMETYPE + " = ?", 
							 new String[] { contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, 
							 null); 
					 phone = "";
					 if (cursorPhone.moveToFirst()) { 
						 phone = cursorPhone.getString(cursorPhone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					 } 
					 cursorPhone.close();
					 // 获取得联系人机构
					 Cursor cursorOrganization = getContentResolver().query(
							 ContactsContract.Data.CONTENT_URI,
							 new String[] {ContactsContract.CommonDataKinds.Organization.DATA}, 
							 ContactsContract.Data.CONTACT_ID + " = ? AND " + 
							 ContactsContract.Data.MIMETYPE + " = ?",
							 new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null); 
					 company = "";
					 if (cursorOrganization.moveToFirst()) { 
						 company = cursorOrganization.getString(cursorOrganization.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA)); 
					 }
					 cursorOrganization.close();
					 p.name = name;
					 p.phone = phone;
					 p.company = company;
					 // Entries without a phone number are dropped without counting in skipcount,
					 // so totalconut can exceed skipcount + errorcount + list size.
					 if(p.phone!= null && !p.phone.trim().equals("")){
						 addrbook.add(p);
					 }
					 
				 }catch(Exception ex){
					 // Any failure inside a row, such as a missing column or a null cursor from a
					 // sub-query, counts in errorcount and moves on to the next row.
					 errorcount = errorcount+1;
					 continue;
				 }
			 }
		 }
		 if (cursor != null) cursor.close();
		 
		 // Always reports success; the counters show which rows were skipped or failed.
		 this.bReadAddressBook = true;
		 return true;
	 }

	//##通讯录结束#############


   //释放所有内存和相关BUSINESS数据
   public void clear() {
	   addrbook.removeAll(addrbook);
	   bFirstRun = true;
	   screenType = 1;
	   urlEval = "";
	   urlBuddist = "";
	   urlGoodEvil = "";
	   urlHelp = "";
	   urlFeedback = "";
	   urlAboutUs = "";
	   urlBuddist_Hotline = "";
	   urlGoodEvil_Hotline = "";
	   bReadAddressBook=false;
   }
      
}
