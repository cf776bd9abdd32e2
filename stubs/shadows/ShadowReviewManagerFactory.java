// Stand-in for the Play Store's review service, which Robolectric lacks: ReviewManagerFactory.create
// gives the review library's own FakeReviewManager, and the activities that a review flow was
// launched from are kept.
package shadows;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = ReviewManagerFactory.class, isInAndroidSdk = false)
public class ShadowReviewManagerFactory {

  private static final List<Activity> launches = new CopyOnWriteArrayList<>();

  public static List<Activity> getLaunches() {
    return launches;
  }

  @Resetter
  public static void reset() {
    launches.clear();
  }

  @Implementation
  protected static ReviewManager create(Context context) {
    return new FakeReviewManager(context) {
      @Override
      public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launches.add(activity);
        return super.launchReviewFlow(activity, reviewInfo);
      }
    };
  }
}
