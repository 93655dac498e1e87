/*
 * Holds one address-book entry that can be passed between Android components as a Parcelable. Two
 * contacts count as equal, and hash alike, when their contactId matches, so sets keep only one
 * contact per id. The pyContactName field feeds ContactComparator for ordering by pinyin.
 */
package com.normero.teacher.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:通讯录
 */
public class Contact implements Parcelable {

	/**
	 * 功能描述:照片
	 */
	public String contactImgURL;
	/**
	 * 功能描述:id
	 */
	public String contactId;
	/**
	 * 功能描述:名称
	 */
	public String contactName;
	/**
	 * 功能描述:(读取汉字首字母)
	 */
	public String pyContactName;
	/**
	 * 功能描述:电话
	 */
	public String telNo;
	/**
	 * 功能描述:0学生/1家长/2老师
	 */
	public String contactType;

	public Contact() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		// Needs o to be a Contact and contactId to be non-null, or this throws; no other field is
		// compared.
		return contactId.equals(((Contact) o).contactId);
	}

	public int hashCode() {
		// Hashes contactId alone so it stays consistent with equals.
		return contactId.hashCode();  
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the reads in CREATOR: image URL, id, name, type, pinyin
		// name, phone.
		dest.writeString(contactImgURL);
		dest.writeString(contactId);
		dest.writeString(contactName);
		dest.writeString(contactType);
		dest.writeString(pyContactName);
		dest.writeString(telNo);

	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			// Reads fields back in the order writeToParcel wrote them, so changing one side alone
			// mixes up the values.
			Contact contact = new Contact();
			contact.contactImgURL = source.readString();
			contact.contactId = source.readString();
			contact.contactName = source.readString();
			contact.contactType = source.readString();
			contact.pyContactName = source.readString();
			contact.telNo = source.readString();
			return contact;
		}

		@Override
		public Object[] newArray(int size) {
			return new Contact[size];
		}
	};
}
