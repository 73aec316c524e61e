/*
 * Subclass of ImageMatchActivity that binds its views and click handlers and lets other components
 * start it through an intent builder. onCreate registers this object with its own
 * OnViewChangedNotifier, then sets the layout; each setContentView override fires that notifier,
 * which calls back onViewChanged. onViewChanged looks up the preview and compare views, attaches
 * the button listeners and only then calls initMatcher, so the matcher starts with its views
 * already assigned. IntentBuilder_ keeps whichever Fragment it was built from and uses it to
 * choose how startForResult launches the activity.
 */
package com.alvovex.imagematch.View;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovex.imagematch.zbarTest.MatchView;
import com.alvovex.treasureseeker.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageMatchActivity_
    extends ImageMatchActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared notifier is swapped for this instance's one so that registerOnViewChanged and
        // anything run in super.onCreate register with it; the previous notifier is put back
        // afterwards so other objects are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerOnViewChanged(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate and goes through the overridden setContentView below, which is
        // what triggers onViewChanged.
        setContentView(R.layout.activity_image_match);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Called by onViewChanged through HasViews; a missing id yields null, which the button
        // checks below rely on.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so the bindings in onViewChanged are redone
        // whenever the content view is replaced.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    private void registerOnViewChanged(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts throw if the layout puts a different view type under these ids.
        matchView = ((MatchView) hasViews.internalFindViewById(R.id.cp_preview));
        previewView = ((ImageView) hasViews.internalFindViewById(R.id.iv_compare));
        View view_btn_compare = hasViews.internalFindViewById(R.id.btn_compare);
        View view_btn_stop_compare = hasViews.internalFindViewById(R.id.btn_stop_compare);
        View view_btn_take_photo = hasViews.internalFindViewById(R.id.btn_take_photo);
        View view_btn_select_photo = hasViews.internalFindViewById(R.id.btn_select_photo);
        // A button absent from the layout is skipped rather than failing, and the same holds for
        // the three checks that follow.
        if (view_btn_compare!= null) {
            view_btn_compare.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view_btn_compare) {
                    ImageMatchActivity_.this.startSpotting();
                }

            }
            );
        }
        if (view_btn_stop_compare!= null) {
            view_btn_stop_compare.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view_btn_stop_compare) {
                    ImageMatchActivity_.this.stopSpotting();
                }

            }
            );
        }
        if (view_btn_take_photo!= null) {
            view_btn_take_photo.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view_btn_take_photo) {
                    ImageMatchActivity_.this.takePhoto();
                }

            }
            );
        }
        if (view_btn_select_photo!= null) {
            view_btn_select_photo.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view_btn_select_photo) {
                    ImageMatchActivity_.this.loadOriginalImage();
                }

            }
            );
        }
        // Must stay after the field assignments above, since it is the first point where matchView
        // and previewView are set.
        initMatcher();
    }

    /**
     * Builds an Intent that targets ImageMatchActivity_; the constructor used decides which
     * starter startForResult calls later.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImageMatchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ImageMatchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ImageMatchActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Checks the support fragment first, then the platform fragment, then an Activity context,
         * so the result goes to whichever caller the builder was made from.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The overload that takes an options Bundle exists only from Jelly Bean on, so
                    // earlier versions drop lastOptions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is not used on this path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
