/*
 * Holds one city's path, name, code and hot flag so it can travel inside a Parcel. writeToParcel
 * and createFromParcel must keep the same field order: path, name, code, hot.
 */
package com.oh.app.module.city.model

import android.os.Parcel
import android.os.Parcelable

class CityData(val path: String, val name: String, val code: String, val hot: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(name)
        dest.writeString(code)
        // Parcel has no boolean writer used here, so the flag goes out as 1 for true and 0 for
        // false.
        dest.writeInt(if (hot) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityData> = object : Parcelable.Creator<CityData> {
            override fun createFromParcel(source: Parcel): CityData {
                // If a string comes back null, it becomes an empty string to satisfy the non-null
                // constructor.
                val path = source.readString() ?: ""
                val name = source.readString() ?: ""
                val code = source.readString() ?: ""
                // Only 1 reads as true; any other int reads as false.
                val hot = source.readInt() == 1
                return CityData(path, name, code, hot)
            }

            override fun newArray(size: Int): Array<CityData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
