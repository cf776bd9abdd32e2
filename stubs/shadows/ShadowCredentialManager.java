// Stand-in for the device's credential service (Robolectric has no shadow of the platform
// CredentialManager, so androidx.credentials would never get an answer). It answers a request for the
// type of the Google account that a test or run has set with that account, and anything else with
// "no credential"; clearing the credential state always succeeds.
package shadows;

import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import androidx.annotation.Nullable;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {

  private static volatile @Nullable GoogleIdTokenCredential account;

  public static void setGoogleAccount(@Nullable GoogleIdTokenCredential credential) {
    account = credential;
  }

  @Resetter
  public static void reset() {
    account = null;
  }

  /**
   * The cancellation signal is ignored here, so a cancelled request still gets its answer, while
   * CredentialManager drops a request that is already cancelled.
   */
  @Implementation
  protected void getCredential(
      Context context,
      GetCredentialRequest request,
      @Nullable CancellationSignal cancellationSignal,
      Executor executor,
      OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
    GoogleIdTokenCredential current = account;
    boolean asked = false;
    for (CredentialOption option : request.getCredentialOptions()) {
      asked |= current != null && option.getType().equals(current.getType());
    }
    if (asked) {
      Credential credential = new Credential(current.getType(), current.getData());
      executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    } else {
      executor.execute(() -> callback.onError(new GetCredentialException(
          GetCredentialException.TYPE_NO_CREDENTIAL, "No credential available")));
    }
  }

  /**
   * Here too the cancellation signal is ignored, and the callback always hears of success.
   */
  @Implementation
  protected void clearCredentialState(
      ClearCredentialStateRequest request,
      @Nullable CancellationSignal cancellationSignal,
      Executor executor,
      OutcomeReceiver<Void, ClearCredentialStateException> callback) {
    executor.execute(() -> callback.onResult(null));
  }
}
