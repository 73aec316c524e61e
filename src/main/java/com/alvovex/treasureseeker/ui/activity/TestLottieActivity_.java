/*
 * Extends TestLottieActivity with AndroidAnnotations view binding and an intent builder. During
 * onCreate it installs its own notifier, registers itself as a listener, runs the parent's
 * onCreate, restores the previous notifier and then sets the layout. Each setContentView overload
 * notifies, which calls onViewChanged to look up the four animation views, attach click handlers
 * to the four buttons and build the animation list. The nested builder starts the activity from a
 * context, a platform fragment or a support fragment.
 */
package com.alvovex.treasureseeker.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.alvovex.treasureseeker.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestLottieActivity_
  extends TestLottieActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
  
  private void injectExtras(Bundle savedInstanceState)
  {
    // Registers this activity with whichever notifier is current, which onCreate has just made
    // viewChangedNotifier.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }
  
  public static IntentBuilder_ intent(Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }
  
  public static IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped only around super.onCreate so that listeners registered there attach
    // to this instance; restoring it afterwards puts the previous notifier back in the shared
    // static slot.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
    injectExtras(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after the notifier is restored; the overridden setContentView fires onViewChanged
    // through this activity's own notifier.
    setContentView(R.layout.activity_test);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    // A lookup returns null if the id is absent from the layout, and the animation field is then
    // null.
    successView = ((LottieAnimationView)hasViews.internalFindViewById(R.id.animation_view_success));
    failedView = ((LottieAnimationView)hasViews.internalFindViewById(R.id.animation_view_failed));
    scanningView = ((LottieAnimationView)hasViews.internalFindViewById(R.id.animation_view_scanning));
    matchingView = ((LottieAnimationView)hasViews.internalFindViewById(R.id.animation_view_matching));
    
    View successButton = hasViews.internalFindViewById(R.id.btn_success);
    View failedButton = hasViews.internalFindViewById(R.id.btn_failed);
    View scanningButton = hasViews.internalFindViewById(R.id.btn_scanning);
    View matchingButton = hasViews.internalFindViewById(R.id.btn_matching);
    
    // A button missing from the layout gets no listener instead of causing a crash.
    if (successButton != null) {
      successButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          showSuccess();
        }
      });
    }
    if (failedButton != null) {
      failedButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          showFailed();
        }
      });
    }
    if (scanningButton != null) {
      scanningButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          showScanning();
        }
      });
    }
    if (matchingButton != null) {
      matchingButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          showMatching();
        }
      });
    }
    // Called last so the list holds the views just bound rather than the earlier null fields.
    collectViews();
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    // Resolves through the activity's view hierarchy, so it finds views only after a content view
    // is set.
    return findViewById(id);
  }
  
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    // Every content-view overload notifies, so bindings refresh whenever the layout is replaced.
    viewChangedNotifier.notifyViewChanged(this);
  }
  
  public void setContentView(View view)
  {
    super.setContentView(view);
    viewChangedNotifier.notifyViewChanged(this);
  }
  
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    viewChangedNotifier.notifyViewChanged(this);
  }
  
  public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
  {
    /**
     * At most one of the two fragment fields is set, depending on the constructor used; both stay
     * null for the context constructor.
     */
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;
    
    public IntentBuilder_(Fragment fragment)
    {
      super(fragment.getActivity(), TestLottieActivity_.class);
      fragment_ = fragment;
    }
    
    public IntentBuilder_(Context context)
    {
      super(context, TestLottieActivity_.class);
    }
    
    public IntentBuilder_(android.support.v4.app.Fragment fragment)
    {
      super(fragment.getActivity(), TestLottieActivity_.class);
      fragmentSupport_ = fragment;
    }
    
    public PostActivityStarter startForResult(int requestCode)
    {
      // Tries the support fragment first, then the platform fragment, then an Activity context, so
      // the result returns to the caller; a non-Activity context can only start the activity, so
      // the request code is dropped there.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        // Launch options are passed only on API 16 and above, where the overload that takes them
        // exists.
        if (Build.VERSION.SDK_INT >= 16) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          fragment_.startActivityForResult(intent, requestCode);
        }
      } else if ((context instanceof Activity)) {
        ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
      } else if (Build.VERSION.SDK_INT >= 16) {
        context.startActivity(intent, lastOptions);
      } else {
        context.startActivity(intent);
      }
      return new PostActivityStarter(context);
    }
  }
}
