/*
 * Room queries over cevaplar: inserts and deletes suspend, while reads return Flows that re-emit
 * when the table changes.
 */
package com.seltero.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CevapDao {
    @Insert
    suspend fun ekle(k: CevapKaydi): Long

    @Query("SELECT * FROM cevaplar ORDER BY zaman DESC")
    fun hepsi(): Flow<List<CevapKaydi>>

    /**
     * SUM counts correct answers because dogruMu is stored as 0 or 1; for example, three rows with
     * 1, 0, 1 give toplam 3 and dogru 2.
     */
    @Query("""
        SELECT ders, COUNT(*) AS toplam, SUM(dogruMu) AS dogru
        FROM cevaplar GROUP BY ders ORDER BY ders
    """)
    fun dersler(): Flow<List<DersIstatistik>>

    @Query("SELECT COUNT(*) AS toplam, IFNULL(SUM(dogruMu),0) AS dogru FROM cevaplar")
    fun istatistik(): Flow<Istatistik?>

    @Delete
    suspend fun sil(k: CevapKaydi)

    @Query("DELETE FROM cevaplar")
    suspend fun hepsiniSil()
}
