package com.oh.app.repositories.weather

import android.os.Parcel
import android.os.Parcelable

// A severe-weather alarm for a region: its type and its level (colour).
class AlarmData() : Parcelable {
    var type: String? = null
    var level: String = ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(level)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlarmData> = object : Parcelable.Creator<AlarmData> {
            override fun createFromParcel(source: Parcel): AlarmData = AlarmData().apply {
                type = source.readString()
                level = source.readString() ?: ""
            }

            override fun newArray(size: Int): Array<AlarmData?> = arrayOfNulls(size)
        }
    }
}
