package com.seltero.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CevapDao_Impl(
  __db: RoomDatabase,
) : CevapDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCevapKaydi: EntityInsertAdapter<CevapKaydi>

  private val __deleteAdapterOfCevapKaydi: EntityDeleteOrUpdateAdapter<CevapKaydi>
  init {
    this.__db = __db
    this.__insertAdapterOfCevapKaydi = object : EntityInsertAdapter<CevapKaydi>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `cevaplar` (`id`,`zaman`,`ders`,`soru`,`cocugunCevabi`,`dogruCevap`,`dogruMu`,`aciklama`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CevapKaydi) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.zaman)
        statement.bindText(3, entity.ders)
        statement.bindText(4, entity.soru)
        statement.bindText(5, entity.cocugunCevabi)
        statement.bindText(6, entity.dogruCevap)
        val _tmp: Int = if (entity.dogruMu) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.aciklama)
      }
    }
    this.__deleteAdapterOfCevapKaydi = object : EntityDeleteOrUpdateAdapter<CevapKaydi>() {
      protected override fun createQuery(): String = "DELETE FROM `cevaplar` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CevapKaydi) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  public override suspend fun ekle(k: CevapKaydi): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCevapKaydi.insertAndReturnId(_connection, k)
    _result
  }

  public override suspend fun sil(k: CevapKaydi): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfCevapKaydi.handle(_connection, k)
  }

  public override fun hepsi(): Flow<List<CevapKaydi>> {
    val _sql: String = "SELECT * FROM cevaplar ORDER BY zaman DESC"
    return createFlow(__db, false, arrayOf("cevaplar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfZaman: Int = getColumnIndexOrThrow(_stmt, "zaman")
        val _columnIndexOfDers: Int = getColumnIndexOrThrow(_stmt, "ders")
        val _columnIndexOfSoru: Int = getColumnIndexOrThrow(_stmt, "soru")
        val _columnIndexOfCocugunCevabi: Int = getColumnIndexOrThrow(_stmt, "cocugunCevabi")
        val _columnIndexOfDogruCevap: Int = getColumnIndexOrThrow(_stmt, "dogruCevap")
        val _columnIndexOfDogruMu: Int = getColumnIndexOrThrow(_stmt, "dogruMu")
        val _columnIndexOfAciklama: Int = getColumnIndexOrThrow(_stmt, "aciklama")
        val _result: MutableList<CevapKaydi> = mutableListOf()
        while (_stmt.step()) {
          val _item: CevapKaydi
          val _tmpDogruMu: Boolean = _stmt.getLong(_columnIndexOfDogruMu).toInt() != 0
          _item = CevapKaydi(_stmt.getLong(_columnIndexOfId), _stmt.getLong(_columnIndexOfZaman),
              _stmt.getText(_columnIndexOfDers), _stmt.getText(_columnIndexOfSoru),
              _stmt.getText(_columnIndexOfCocugunCevabi), _stmt.getText(_columnIndexOfDogruCevap),
              _tmpDogruMu, _stmt.getText(_columnIndexOfAciklama))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun dersler(): Flow<List<DersIstatistik>> {
    val _sql: String = """
        |
        |        SELECT ders, COUNT(*) AS toplam, SUM(dogruMu) AS dogru
        |        FROM cevaplar GROUP BY ders ORDER BY ders
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("cevaplar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<DersIstatistik> = mutableListOf()
        while (_stmt.step()) {
          _result.add(DersIstatistik(_stmt.getText(0), _stmt.getLong(1).toInt(), _stmt.getLong(2).toInt()))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun istatistik(): Flow<Istatistik?> {
    val _sql: String = "SELECT COUNT(*) AS toplam, IFNULL(SUM(dogruMu),0) AS dogru FROM cevaplar"
    return createFlow(__db, false, arrayOf("cevaplar")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Istatistik?
        if (_stmt.step()) {
          _result = Istatistik(_stmt.getLong(0).toInt(), _stmt.getLong(1).toInt())
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hepsiniSil() {
    val _sql: String = "DELETE FROM cevaplar"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
