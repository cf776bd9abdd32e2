/*
 * Holds the BootTheme style id taken from the app's generated R class.
 */
package splash

import com.garretia.viggle.R

/**
 * The theme that RNBootSplash applies while the app starts.
 */
object SplashStyles {
  val bootTheme: Int = R.style.BootTheme
}
