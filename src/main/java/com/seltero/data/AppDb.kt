/*
 * Room database for the cevaplar table, shared as one lazily built instance.
 */
package com.seltero.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CevapKaydi::class], version = 2, exportSchema = false)
abstract class AppDb : RoomDatabase() {
    abstract fun dao(): CevapDao

    companion object {
        @Volatile private var inst: AppDb? = null
        fun get(ctx: Context): AppDb = inst ?: synchronized(this) {
            // Rechecked under the lock so racing threads build once; a version change without a
            // migration wipes stored answers.
            inst ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, "odev.db")
                .fallbackToDestructiveMigration(true)
                .build().also { inst = it }
        }
    }
}
