/*
 * The launcher activity: three tabs (homework, history, settings) over one OdevViewModel, with
 * the texts of the chosen language and the update dialog drawn over them.
 */
package com.seltero

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.seltero.ui.AyarlarEkrani
import com.seltero.ui.GecmisEkrani
import com.seltero.ui.GuncellemeKapisi
import com.seltero.ui.LocalMetinler
import com.seltero.ui.OdevEkrani
import com.seltero.ui.OdevViewModel
import com.seltero.ui.metinler

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[OdevViewModel::class.java]
        setContent {
            val dil by vm.dil.collectAsStateWithLifecycle()
            val t = metinler(dil)
            var sekme by rememberSaveable { mutableIntStateOf(0) }
            CompositionLocalProvider(LocalMetinler provides t) {
                MaterialTheme {
                    Surface(Modifier.fillMaxSize()) {
                        Column {
                            TabRow(selectedTabIndex = sekme) {
                                listOf(t.sekmeOdev, t.sekmeGecmis, t.sekmeAyarlar).forEachIndexed { i, ad ->
                                    Tab(selected = sekme == i, onClick = { sekme = i }, text = { Text(ad) })
                                }
                            }
                            val m = Modifier.weight(1f)
                            when (sekme) {
                                0 -> OdevEkrani(vm, m)
                                1 -> GecmisEkrani(vm, m)
                                else -> AyarlarEkrani(vm, m, kaydedildi = { sekme = 0 })
                            }
                        }
                    }
                    GuncellemeKapisi()
                }
            }
        }
    }
}
