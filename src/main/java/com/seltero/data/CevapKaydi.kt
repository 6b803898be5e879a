package com.seltero.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Çocuğun cevapladığı (ve uygulamanın değerlendirdiği) tek bir soru kaydı. */
@Entity(tableName = "cevaplar")
data class CevapKaydi(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val zaman: Long = System.currentTimeMillis(),
    val ders: String,
    val soru: String,
    val cocugunCevabi: String,
    val dogruCevap: String,
    val dogruMu: Boolean,
    val aciklama: String
)
