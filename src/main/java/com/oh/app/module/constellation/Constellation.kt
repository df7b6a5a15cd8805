package com.oh.app.module.constellation

import androidx.annotation.DrawableRes
import com.oh.app.R

enum class Constellation(@DrawableRes val coverResId: Int, val constellationName: String, val dateRange: String) {
    ARIES(R.drawable.constellation_cover_aries, "白羊座", "3.21-4.19"),
    TAURUS(R.drawable.constellation_cover_taurus, "金牛座", "4.20-5.20"),
    GEMINI(R.drawable.constellation_cover_gemini, "双子座", "5.21-6.21"),
    CANCER(R.drawable.constellation_cover_cancer, "巨蟹座", "6.22-7.22"),
    LEO(R.drawable.constellation_cover_leo, "狮子座", "7.23-8.22"),
    VIRGO(R.drawable.constellation_cover_virgo, "处女座", "8.23-9.22"),
    LIBRA(R.drawable.constellation_cover_libra, "天秤座", "9.23-10.23"),
    SCORPIO(R.drawable.constellation_cover_scorpio, "天蝎座", "10.24-11.22"),
    SAGITTARIUS(R.drawable.constellation_cover_sagittarius, "射手座", "11.23-12.21"),
    CAPRICORN(R.drawable.constellation_cover_capricorn, "摩羯座", "12.22-1.19"),
    AQUARIUS(R.drawable.constellation_cover_aquarius, "水瓶座", "1.20-2.18"),
    PISCES(R.drawable.constellation_cover_pisces, "双鱼座", "2.19-3.20")
}
