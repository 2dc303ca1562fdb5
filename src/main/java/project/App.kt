package project

import android.app.Application
import android.content.Context
import android.hardware.ConsumerIrManager
import android.net.wifi.WifiManager
import timber.log.Timber

/**
 * The running application, set when it is created.
 */
lateinit var app: App

/**
 * The one device that the activity reads and every screen shows.
 */
val device = Device()

val wifiManager: WifiManager?
    get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager?

val irManager: ConsumerIrManager?
    get() = app.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager?

class App : Application() {
    /**
     * Cleared by any check that rules out publishing; once false it stays false until a restart.
     */
    var validUpload = true

    override fun onCreate() {
        super.onCreate()
        app = this
        Timber.plant(Timber.DebugTree())
    }
}
