// Stands in for Google Play services on the Robolectric host (a device part, not rebuilt): the Instance ID
// service that hands an app instance its push token. Firebase Instance ID finds it as the package
// com.google.android.gms, allowed to send push messages, with a receiver of com.google.iid.TOKEN_REQUEST,
// and broadcasts each request with a Messenger to answer on. A token request gets the instance's token
// (made on its first request, kept until the instance is deleted); a delete request drops the instance's
// tokens. Tests install it: PlayServicesStandIn.install(); tokenOf(appId) reads what it handed out.
package com.dorvivia.overview.stubserver

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Message
import android.os.Messenger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

object PlayServicesStandIn {
    private const val PACKAGE = "com.google.android.gms"
    private const val TOKEN_REQUEST = "com.google.iid.TOKEN_REQUEST"

    /** Tokens handed out, per app instance id. */
    private val tokens = mutableMapOf<String, String>()

    fun install() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            // below 12000000, the version from which the client binds to a service instead of broadcasting
            versionCode = 11_000_000
            requestedPermissions = arrayOf("com.google.android.c2dm.permission.SEND")
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
        val receiver = ComponentName(PACKAGE, "$PACKAGE.iid.TokenRequestReceiver")
        packages.addReceiverIfNotPresent(receiver)
        packages.addIntentFilterForReceiver(receiver, IntentFilter(TOKEN_REQUEST))
        synchronized(tokens) { tokens.clear() }
        app.registerReceiver(TokenRequests, IntentFilter(TOKEN_REQUEST))
    }

    fun tokenOf(appId: String): String? = synchronized(tokens) { tokens[appId] }

    private object TokenRequests : BroadcastReceiver() {
        override fun onReceive(context: Context, request: Intent) {
            val messenger = request.getParcelableExtra<Messenger>("google.messenger") ?: return
            val id = request.getStringExtra("kid") ?: return
            val appId = request.getStringExtra("appid") ?: return
            val answer = Intent("com.google.android.c2dm.intent.REGISTRATION")
            synchronized(tokens) {
                if (request.getStringExtra("delete") == "1") {
                    tokens.remove(appId)
                    answer.putExtra("unregistered", id + appId)
                } else {
                    answer.putExtra("registration_id", id + tokens.getOrPut(appId) { "$appId:${UUID.randomUUID()}" })
                }
            }
            messenger.send(Message.obtain().apply { obj = answer })
        }
    }
}
