/*
 * Declares the Koin modules: appModule builds the three screen view models with the Android
 * application, and dataModule provides the database.
 */
package di

import app.ads.PermissionViewModel
import app.fragments.MainViewModel
import app.fragments.SettingsViewModel
import astonishing.maxvolume.db.DataBase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The Koin modules VolumeLockApp starts with.
 */
object AppModules {
    fun appModule(): Module = module {
        viewModel { MainViewModel(androidApplication()) }
        viewModel { PermissionViewModel(androidApplication()) }
        viewModel { SettingsViewModel(androidApplication()) }
    }

    fun dataModule(): Module = module {
        // single builds the database on first request and hands every later request the same
        // object.
        single { DataBase.getDatabase(androidContext()) }
    }
}
