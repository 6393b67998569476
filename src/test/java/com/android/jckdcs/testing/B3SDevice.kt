package com.android.jckdcs.testing

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.util.print.PrintManager
import com.melbebex.standin.B3SPrinterStandIn
import com.obvavo.watermelon.util.putStringByPreferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import java.io.PipedOutputStream
import java.util.UUID

/**
 * The device side of Bluetooth for tests, on Robolectric's Bluetooth shadows, with the B3S printer stand-in:
 * discovery finds the devices [near] (ACTION_FOUND), createBond/removeBond change the bond state and broadcast it
 * as the phone's stack does, and an RFCOMM socket's streams are [printer]'s own. Android's part: the app's
 * BluetoothService is created for bindService. Use with @Config(shadows = [B3SDevice.Adapter::class,
 * B3SDevice.Device::class]).
 */
object B3SDevice {
    const val NAME = "B3S-0001"
    const val ADDRESS = "DC:0D:30:00:00:01"
    private val near = mutableListOf<BluetoothDevice>()
    lateinit var printer: B3SPrinterStandIn

    /** Bluetooth on, location granted, the service there and the printer in range, not paired; returns it. */
    fun install(): BluetoothDevice {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val binder = Robolectric.setupService(BluetoothService::class.java).onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), binder)
        near.clear()
        printer = B3SPrinterStandIn(ADDRESS)
        return add(NAME, ADDRESS)
    }

    /** Another device in range. */
    fun add(name: String, address: String, deviceClass: Int = 1664, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice =
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setType(type)
            shadowOf(it).setBondState(BluetoothDevice.BOND_NONE)
            shadowOf(it).setBluetoothClass(BluetoothClass::class.java.getDeclaredConstructor(Int::class.java).apply { isAccessible = true }.newInstance(deviceClass))
            near += it
        }

    /** As an earlier run leaves it: the printer paired and saved as the last one connected. */
    fun pairedEarlier() {
        shadowOf(install()).setBondState(BluetoothDevice.BOND_BONDED)
        putStringByPreferences(BluetoothService.LAST_DEVICE_ADDRESS, ADDRESS)
    }

    /** Ends the SDK's link, which lives on from test to test in the JVM. */
    fun close() {
        PrintManager.closed()
        MyBluetoothManager.default.bluetoothDevice = null
    }

    private fun broadcast(intent: Intent) = RuntimeEnvironment.getApplication().sendBroadcast(intent)

    private fun bond(device: BluetoothDevice, state: Int) {
        shadowOf(device).setBondState(state)
        broadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    @Implements(BluetoothAdapter::class)
    class Adapter : ShadowBluetoothAdapter() {
        @Implementation
        override fun startDiscovery(): Boolean {
            broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
            near.forEach { broadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, it)) }
            return super.startDiscovery()
        }
    }

    @Implements(BluetoothDevice::class)
    class Device : ShadowBluetoothDevice() {
        @RealObject
        lateinit var real: BluetoothDevice

        @Implementation
        override fun createBond(): Boolean {
            bond(real, BluetoothDevice.BOND_BONDING)
            Handler(Looper.getMainLooper()).post { bond(real, BluetoothDevice.BOND_BONDED) }
            return true
        }

        @Implementation
        override fun removeBond(): Boolean {
            bond(real, BluetoothDevice.BOND_NONE)
            return true
        }

        @Implementation
        fun createInsecureRfcommSocketToServiceRecord(uuid: UUID): BluetoothSocket = createRfcommSocketToServiceRecord(uuid).also {
            val socket = Shadow.extract<ShadowBluetoothSocket>(it)
            socket.setOutputStream(printer.outputStream() as PipedOutputStream)
            ShadowBluetoothSocket::class.java.getDeclaredField("inputStream").apply { isAccessible = true }.set(socket, printer.inputStream())
        }
    }
}
