package com.seltero.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDb_Impl : AppDb() {
  private val _cevapDao: Lazy<CevapDao> = lazy {
    CevapDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "3dde4a1ff353b3eaa9ffb307af80c4e6", "95c90aabcb034d55e907d51818a717fc") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cevaplar` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zaman` INTEGER NOT NULL, `ders` TEXT NOT NULL, `soru` TEXT NOT NULL, `cocugunCevabi` TEXT NOT NULL, `dogruCevap` TEXT NOT NULL, `dogruMu` INTEGER NOT NULL, `aciklama` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3dde4a1ff353b3eaa9ffb307af80c4e6')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `cevaplar`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsCevaplar: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsCevaplar.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("zaman", TableInfo.Column("zaman", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("ders", TableInfo.Column("ders", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("soru", TableInfo.Column("soru", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("cocugunCevabi", TableInfo.Column("cocugunCevabi", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("dogruCevap", TableInfo.Column("dogruCevap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("dogruMu", TableInfo.Column("dogruMu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCevaplar.put("aciklama", TableInfo.Column("aciklama", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCevaplar: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCevaplar: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCevaplar: TableInfo = TableInfo("cevaplar", _columnsCevaplar, _foreignKeysCevaplar,
            _indicesCevaplar)
        val _existingCevaplar: TableInfo = read(connection, "cevaplar")
        if (!_infoCevaplar.equals(_existingCevaplar)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cevaplar(com.seltero.data.CevapKaydi).
              | Expected:
              |""".trimMargin() + _infoCevaplar + """
              |
              | Found:
              |""".trimMargin() + _existingCevaplar)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "cevaplar")
  }

  public override fun clearAllTables() {
    super.performClear(false, "cevaplar")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CevapDao::class, CevapDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun dao(): CevapDao = _cevapDao.value
}
