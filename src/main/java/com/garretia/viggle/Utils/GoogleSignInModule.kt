/*
 * Exposes Google sign-in and sign-out to JavaScript through Credential Manager, with one lazily
 * created CredentialManager shared by both calls. signIn needs a current activity, then on an IO
 * coroutine requests a sign-in-with-Google credential for the client ID, parses it into a
 * GoogleIdTokenCredential and resolves with a map of its fields. signOut clears stored credential
 * state the same way, and each call settles its promise once.
 */
package com.garretia.viggle.Utils

import android.app.Activity
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoogleSignInModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Built on first use from the React context and reused by both signIn and signOut.
     */
    private val credentialManager: CredentialManager by lazy {
        CredentialManager.create(reactContext)
    }

    override fun getName(): String = "GoogleSignInModule"

    @ReactMethod
    fun signIn(clientId: String, promise: Promise) {
        // The activity is read before the coroutine starts because getCredential needs it to show
        // its UI; with none, the promise is rejected and nothing is launched.
        val activity = currentActivity
        if (activity == null) {
            promise.reject("ACTIVITY_NOT_FOUND", "Activity is null")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val credential = getGoogleCredential(activity, clientId)
                promise.resolve(credential.toWritableMap())
            } catch (e: Exception) {
                // Any failure, such as the user cancelling or the credential data not parsing,
                // ends here, and only the exception message reaches JavaScript, possibly null.
                promise.reject("SIGN_IN_ERROR", e.message)
            }
        }
    }

    /** 只使用 GetSignInWithGoogleOption 拿到 Google 凭据 */
    private suspend fun getGoogleCredential(
        activity: Activity,
        clientId: String
    ): GoogleIdTokenCredential {
        val signInWithGoogleOption = GetSignInWithGoogleOption.Builder(clientId).build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()

        // Suspends until the user picks an account or the request throws.
        val response = credentialManager.getCredential(activity, request)
        // 直接 parse credential
        return GoogleIdTokenCredential.createFrom(response.credential.data)
    }

    private fun GoogleIdTokenCredential.toWritableMap(): WritableMap {
        return Arguments.createMap().apply {
            putString("idToken", this@toWritableMap.idToken)
            putString("id", this@toWritableMap.id)
            putString("displayName", this@toWritableMap.displayName)
            putString("givenName", this@toWritableMap.givenName)
            putString("familyName", this@toWritableMap.familyName)
            // The profile picture Uri can be null, so the safe call stores null rather than
            // throwing.
            putString("profilePictureUri", this@toWritableMap.profilePictureUri?.toString())
        }
    }

    @ReactMethod
    fun signOut(promise: Promise) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 清除所有凭据状态
                val clearRequest = ClearCredentialStateRequest()
                credentialManager.clearCredentialState(clearRequest)

                promise.resolve(true)
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception has none.
                promise.reject("SIGN_OUT_ERROR", e.message ?: "登出失败")
            }
        }
    }

}
