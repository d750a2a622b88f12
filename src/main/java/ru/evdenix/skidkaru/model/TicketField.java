/*
 * Describes one input field of a ticket form: its id, type, label, mask, placeholder, reference
 * and a list of FieldOption choices. Gson maps it from JSON using the literal keys in the
 * annotations. Parcel transport writes the six scalars, then the option list, in one order that
 * the Parcel constructor repeats.
 */
package ru.evdenix.skidkaru.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TicketField implements Parcelable{
	
	@SerializedName("field_id")
	private int mFieldId;
	@SerializedName("type")
	private String mFieldType;
	@SerializedName("label")
	private String mFieldLabel;
	@SerializedName("mask")
	private String mFieldMask;
	@SerializedName("placeholder")
	private String mFieldPlaceholder;
	@SerializedName("reference")
	private String mFieldReference;
	@SerializedName("options")
	private List<FieldOption> mListFieldOption;

	/**
	 * Leaves every field null or 0 until the setters fill them; Gson can also use this constructor
	 * when it builds instances.
	 */
	public TicketField() {
	}

	public TicketField(int fieldId, String fieldType, String fieldLabel, String fieldMask,
			String fieldPlaceholder, String fieldReference, List<FieldOption> listFieldOption) {
		this.mFieldId = fieldId;
		this.mFieldType = fieldType;
		this.mFieldLabel = fieldLabel;
		this.mFieldMask = fieldMask;
		this.mFieldPlaceholder = fieldPlaceholder;
		this.mFieldReference = fieldReference;
		this.mListFieldOption = listFieldOption;
	}

	/**
	 * The option list is always a new ArrayList that readList fills using FieldOption's class
	 * loader. As a result, a null list written by writeList comes back empty rather than null.
	 */
	protected TicketField(Parcel in) {
		mFieldId = in.readInt();
		mFieldType = in.readString();
		mFieldLabel = in.readString();
		mFieldMask = in.readString();
		mFieldPlaceholder = in.readString();
		mFieldReference = in.readString();
		mListFieldOption = new ArrayList<FieldOption>();
		in.readList(mListFieldOption, FieldOption.class.getClassLoader());
	}

	public static final Creator<TicketField> CREATOR = new Creator<TicketField>() {
		@Override
		public TicketField createFromParcel(Parcel in) {
			return new TicketField(in);
		}

		@Override
		public TicketField[] newArray(int size) {
			return new TicketField[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mFieldId);
		dest.writeString(mFieldType);
		dest.writeString(mFieldLabel);
		dest.writeString(mFieldMask);
		dest.writeString(mFieldPlaceholder);
		dest.writeString(mFieldReference);
		// writeList sends each option through Parcel.writeValue, so every FieldOption must be a
		// type that Parcel can write.
		dest.writeList(mListFieldOption);
	}

	public int getFieldId() {
		return mFieldId;
	}

	public void setFieldId(int fieldId) {
		this.mFieldId = fieldId;
	}

	public String getFieldType() {
		return mFieldType;
	}

	public void setFieldType(String fieldType) {
		this.mFieldType = fieldType;
	}

	public String getFieldLabel() {
		return mFieldLabel;
	}

	public void setFieldLabel(String fieldLabel) {
		this.mFieldLabel = fieldLabel;
	}

	public String getFieldMask() {
		return mFieldMask;
	}

	public void setFieldMask(String fieldMask) {
		this.mFieldMask = fieldMask;
	}

	public String getFieldPlaceholder() {
		return mFieldPlaceholder;
	}

	public void setFieldPlaceholder(String fieldPlaceholder) {
		this.mFieldPlaceholder = fieldPlaceholder;
	}

	public String getFieldReference() {
		return mFieldReference;
	}

	public void setFieldReference(String fieldReference) {
		this.mFieldReference = fieldReference;
	}

	/**
	 * Returns the stored list, not a copy. After Gson parsing it is null when the options key is
	 * absent.
	 */
	public List<FieldOption> getListFieldOption() {
		return mListFieldOption;
	}

	public void setListFieldOption(List<FieldOption> listFieldOption) {
		this.mListFieldOption = listFieldOption;
	}
}
