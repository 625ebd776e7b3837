/*
 * Stand-in for the Google and Facebook sign-in services (sign-in services are not rebuilt): it
 * answers at once with an account id that it makes from the platform and the device.
 */
package signin

import java.util.UUID

object ThirdPartySignIn {
    fun signIn(platform: String, deviceId: String): String =
        "$platform-" + UUID.nameUUIDFromBytes("$platform/$deviceId".toByteArray()).toString().substring(0, 13)
}
