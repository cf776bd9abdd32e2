// Stand-in for SoLoader's start under Robolectric, where there is no native library directory: the
// start puts SoLoader in its own test mode instead of scanning for native libraries.
package shadows;

import android.content.Context;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

  /**
   * Both arguments are ignored here, so no library name mapping is registered.
   */
  @Implementation
  protected static void init(Context context, ExternalSoMapping externalSoMapping) {
    SoLoader.setInTestMode();
  }
}
