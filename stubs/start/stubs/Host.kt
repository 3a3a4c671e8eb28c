// The host's part under Robolectric, for the start and the tests: what Android itself does for the
// app on a phone. It grants the permissions the manifest asks for, turns Bluetooth on, lets the app
// draw over other apps, gives the media player the length of its clips, creates and starts
// BluetoothLeService and answers bindService with it, and puts the LTLF sensor stand-in in range.
package stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.dalbetia.smart_healthcare.BluetoothLeService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadow.api.Shadow

object Host {
    lateinit var service: BluetoothLeService
        private set

    fun prepare(app: Application, bluetoothOn: Boolean = true, grantPermissions: Boolean = true): LtlfSensor {
        if (grantPermissions) grantPermissions(app)
        ShadowSettings.setCanDrawOverlays(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val adapter = app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter
        Shadow.extract<ShadowBluetoothAdapter>(adapter).setEnabled(bluetoothOn)

        val intent = Intent(app, BluetoothLeService::class.java)
        service = Robolectric.buildService(BluetoothLeService::class.java, intent).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothLeService::class.java), service.onBind(intent)
        )
        return LtlfSensor(app).also { it.inRange() }
    }

    /** The user's yes to every permission the manifest asks for. */
    fun grantPermissions(app: Application) {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
    }
}
