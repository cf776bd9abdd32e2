/*
 * Robolectric tests that start the main activity and drive three native modules through the React
 * host. Analytics calls are checked against a spied Firebase instance swapped into the
 * application. The navigation bar height is checked with and without an activity, and sign-in is
 * checked against a shadowed credential service. The activity starts only when controller is first
 * read, so a test can change system UI settings before that point.
 */
package com.garretia.viggle

import android.os.Bundle
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.garretia.viggle.Utils.FIRAnalyticsModule
import com.garretia.viggle.Utils.GoogleSignInModule
import com.garretia.viggle.Utils.NavigationBarModule
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.analytics.FirebaseAnalytics
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.spy
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import shadows.ShadowCredentialManager

@RunWith(RobolectricTestRunner::class)
class AnalyticsNavigationSignInTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * Lazy so that the navigation bar test can switch to gestural navigation before the activity
   * starts; the other tests read it first just to start the activity and its modules.
   */
  private val controller by lazy { startMainActivity() }

  @Test
  fun analyticsCallsReachTheFirebaseInstanceOfTheApp() {
    // The activity and the modules must exist before the private field is swapped, or the app's
    // own setup would not have produced the instance the spy wraps.
    controller
    // The spy wraps the app's real instance and replaces its private field, so calls that go
    // through the app's instance are recorded while still reaching the real one.
    val firebase = spy(app.getFirebaseAnalytics())
    ReflectionHelpers.setField(app, "firebaseAnalytics", firebase)
    val analytics = module<FIRAnalyticsModule>("FIRAnalyticsModule")

    // A screen view must arrive as SCREEN_VIEW with the name and class under the Firebase screen
    // params.
    analytics.kFIREventScreenView("Home", "HomeScreen")
    val screen = ArgumentCaptor.forClass(Bundle::class.java)
    verify(firebase).logEvent(eq(FirebaseAnalytics.Event.SCREEN_VIEW), screen.capture())
    assertEquals("Home", screen.value.getString(FirebaseAnalytics.Param.SCREEN_NAME))
    assertEquals("HomeScreen", screen.value.getString(FirebaseAnalytics.Param.SCREEN_CLASS))

    // Quantity 2.7 must reach Firebase as the integer 2 and extend_session 1.0 as the long 1,
    // while value stays the double 4.5 and the items array becomes a list of Bundles.
    val item = Arguments.createMap().apply {
      putString("item_name", "credits")
      putDouble("quantity", 2.7)
    }
    analytics.logEventWithName("purchase", Arguments.createMap().apply {
      putArray("items", Arguments.createArray().apply { pushMap(item) })
      putDouble("extend_session", 1.0)
      putDouble("value", 4.5)
      putString("currency", "USD")
    })
    val purchase = ArgumentCaptor.forClass(Bundle::class.java)
    verify(firebase).logEvent(eq("purchase"), purchase.capture())
    // single() fails unless exactly one item was sent.
    val sentItem = (purchase.value.getSerializable("items") as List<*>).single() as Bundle
    // Bundle.get is deprecated but is the way to see the boxed type, so Int 2 and Long 1 are told
    // apart from doubles.
    @Suppress("DEPRECATION")
    assertEquals(2, sentItem.get("quantity"))
    assertEquals("credits", sentItem.getString("item_name"))
    @Suppress("DEPRECATION")
    assertEquals(1L, purchase.value.get("extend_session"))
    assertEquals(4.5, purchase.value.getDouble("value"), 0.0)
    assertEquals("USD", purchase.value.getString("currency"))

    analytics.setUserID("user-7")
    verify(firebase).setUserId("user-7")
    // The module takes the value first and the name second, and Firebase must get the name first,
    // then the value.
    analytics.setUserPropertyString("gold", "plan")
    verify(firebase).setUserProperty("plan", "gold")
    analytics.resetAnalyticsData()
    verify(firebase).resetAnalyticsData()
  }

  @Test
  @Config(qualifiers = "xxhdpi")
  fun navigationBarHeightIsTheBottomInsetInDp() {
    // Robolectric's system UI shows no navigation bar unless asked; its API for that is not public.
    val systemUi = Class.forName("org.robolectric.shadows.SystemUi")
    // Sets the default display's navigation bar to gestural through reflection, before controller
    // first starts the activity.
    ReflectionHelpers.callInstanceMethod<Any>(
      ReflectionHelpers.callStaticMethod<Any>(systemUi, "systemUiForDefaultDisplay"),
      "setNavigationBarBehavior",
      ClassParameter(Class.forName("${systemUi.name}\$NavigationBarBehavior"), ReflectionHelpers.getStaticField(systemUi, "GESTURAL_NAVIGATION")),
    )
    controller
    val navigationBar = module<NavigationBarModule>("NavigationBarModule")
    // A gestural bar's inset is 72 px at xxhdpi (density 3).
    assertEquals(24.0, navigationBar.getNavigationBarHeight(), 0.01)

    // Without an activity: the framework's navigation_bar_height, 48 dp.
    controller.pause().stop().destroy()
    assertEquals(48.0, navigationBar.getNavigationBarHeight(), 0.01)
  }

  @Test
  fun signInAnswersWithTheAccountOfTheCredentialService() {
    controller
    val signIn = module<GoogleSignInModule>("GoogleSignInModule")
    // Sets the account the shadowed credential service returns; each field must come back in the
    // resolved map under the matching key, with the picture URI as a string.
    ShadowCredentialManager.setGoogleAccount(
      GoogleIdTokenCredential.Builder()
        .setId("ada@example.com")
        .setIdToken("id-token-1")
        .setDisplayName("Ada Lovelace")
        .setGivenName("Ada")
        .setFamilyName("Lovelace")
        .setProfilePictureUri(Uri.parse("https://example.com/ada.png"))
        .build()
    )
    val account = signIn.signIn("client-id").value as ReadableMap
    assertEquals("id-token-1", account.getString("idToken"))
    assertEquals("ada@example.com", account.getString("id"))
    assertEquals("Ada Lovelace", account.getString("displayName"))
    assertEquals("Ada", account.getString("givenName"))
    assertEquals("Lovelace", account.getString("familyName"))
    assertEquals("https://example.com/ada.png", account.getString("profilePictureUri"))

    val signedOut = RecordingPromise()
    // Signing out must resolve with true.
    signIn.signOut(signedOut)
    assertEquals(true, signedOut.await().value)
  }

  @Test
  fun signInRejectsWithoutAnAccountOrAnActivity() {
    controller
    val signIn = module<GoogleSignInModule>("GoogleSignInModule")
    // No account has been set in this test, so the credential request fails and the promise
    // rejects with SIGN_IN_ERROR.
    assertEquals("SIGN_IN_ERROR", signIn.signIn("client-id").code)

    // Once the activity is destroyed, even an available account leads to ACTIVITY_NOT_FOUND.
    controller.pause().stop().destroy()
    ShadowCredentialManager.setGoogleAccount(GoogleIdTokenCredential.Builder().setId("a").setIdToken("t").build())
    val promise = RecordingPromise()
    signIn.signIn("client-id", promise)
    // No looper idling here: the rejection must happen during the signIn call itself, and a count
    // of 1 shows that no second resolve or reject followed.
    assertEquals(1, promise.settlements.get())
    assertEquals("ACTIVITY_NOT_FOUND", promise.code)
  }

  /**
   * Idles the main looper so that work the module posted there runs, then waits for the promise to
   * settle and returns it so its value or code can be checked.
   */
  private fun GoogleSignInModule.signIn(clientId: String): RecordingPromise {
    val promise = RecordingPromise()
    signIn(clientId, promise)
    shadowOf(Looper.getMainLooper()).idle()
    return promise.await()
  }
}
