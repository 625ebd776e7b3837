/* Stand-in for Firebase messaging's message (not served): its data. */
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)
