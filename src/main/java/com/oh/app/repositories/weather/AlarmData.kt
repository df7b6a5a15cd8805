package com.oh.app.repositories.weather

import android.os.Parcel
import android.os.Parcelable

// A severe-weather alarm for a region: its type, its level (colour), its title and text and when it was issued (epoch ms).
class AlarmData() : Parcelable {
    var type: String? = null
    var level: String = ""
    var title: String? = null
    var content: String? = null
    var updateTime: Long = 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(level)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeLong(updateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlarmData> = object : Parcelable.Creator<AlarmData> {
            override fun createFromParcel(source: Parcel): AlarmData = AlarmData().apply {
                type = source.readString()
                level = source.readString() ?: ""
                title = source.readString()
                content = source.readString()
                updateTime = source.readLong()
            }

            override fun newArray(size: Int): Array<AlarmData?> = arrayOfNulls(size)
        }
    }
}
