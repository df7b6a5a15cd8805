package com.oh.app.repositories.region

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved city: [id] is its adcode, the key of its weather; [displayName] the place name shown before [name]
 * when it has one; [flags] holds the located (1) and reminder-city (4) marks.
 */
class Region(
    var id: String,
    var name: String,
    var displayName: String,
    var flags: Int,
    var fullName: String
) : Parcelable {

    fun isLocated(): Boolean = flags and FLAG_LOCATED != 0

    fun isReminderCity(): Boolean = flags and FLAG_REMINDER != 0

    // Marks this region as the reminder city.
    fun markAsReminderCity() {
        flags = flags or FLAG_REMINDER
    }

    override fun equals(other: Any?): Boolean = other is Region && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(displayName)
        dest.writeInt(this.flags)
        dest.writeString(fullName)
    }

    companion object {
        private const val FLAG_LOCATED = 1
        private const val FLAG_REMINDER = 4

        @JvmField
        val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            override fun createFromParcel(source: Parcel): Region = Region(
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt(),
                source.readString() ?: ""
            )

            override fun newArray(size: Int): Array<Region?> = arrayOfNulls(size)
        }
    }
}
