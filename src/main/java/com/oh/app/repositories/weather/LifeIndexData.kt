/*
 * Holds one life index and lets it pass between Android components as a Parcelable. writeToParcel
 * writes the five strings and then the icon id, and CREATOR reads them back in that same order, so
 * the two must always change together. type is a plain String, so nothing checks that it is one of
 * the constants below.
 */
package com.oh.app.repositories.weather

import android.os.Parcel
import android.os.Parcelable

/**
 * One life index of a region's weather: its [type] (one of the constants below), [name] (also read as [detail]),
 * [title], [subtitle] (its level), [body] (the advice) and the icon drawable [iconRes].
 */
class LifeIndexData(
    var type: String,
    var name: String,
    var title: String,
    var subtitle: String,
    var body: String,
    var iconRes: Int
) : Parcelable {

    /**
     * Not a stored field: it reads name each time, so setting name changes detail too.
     */
    val detail: String
        get() = name

    override fun describeContents(): Int = 0

    /**
     * The order of these writes is the order on the wire. The creator reads five strings and then
     * an int, so adding, removing or reordering a field here without doing the same there makes
     * every later field read shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(body)
        dest.writeInt(iconRes)
    }

    companion object {
        const val MORNING_SPORT = "morningSport"
        const val TRAVEL = "travel"
        const val TRAFFIC = "traffic"
        const val AIRING = "airing"
        const val ALLERGY = "allergy"
        const val SPORT = "sport"
        const val COMFORT = "comfort"
        const val DRESSING = "dressing"
        const val UV = "uv"
        const val AIR_POLLUTION = "airPollution"
        const val NIGHT_LIFE = "nightLife"
        const val AC = "ac"
        const val UMBRELLA = "umbrella"
        const val ROAD_CONDITION = "roadCondition"
        const val KITE_FLYING = "kiteflying"
        const val DATING = "dating"
        const val FLU = "flu"
        const val SHOPPING = "shopping"
        const val HAIR_DRESSING = "hairDressing"
        const val MAKEUP = "makeup"
        const val FISHING = "fishing"
        const val BEER = "beer"
        const val CAR_WASHING = "carWashing"
        const val CHILL = "chill"
        const val BOATING = "boating"
        const val MOOD = "mood"
        const val SUNSCREEN = "sunscreen"

        @JvmField
        val CREATOR: Parcelable.Creator<LifeIndexData> = object : Parcelable.Creator<LifeIndexData> {
            // readString may return null, so each null becomes an empty string and the non-null
            // properties always get a value.
            override fun createFromParcel(source: Parcel): LifeIndexData = LifeIndexData(
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readString() ?: "",
                source.readInt()
            )

            // Array slots start as null; the framework fills them.
            override fun newArray(size: Int): Array<LifeIndexData?> = arrayOfNulls(size)
        }
    }
}
