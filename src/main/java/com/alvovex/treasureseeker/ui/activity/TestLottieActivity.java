/*
 * Switches between four Lottie animation views so that only the chosen one is visible and playing.
 * Each show method routes to playAnimation, which walks the list built by collectViews, so
 * collectViews must run after the four view fields are assigned.
 */
package com.alvovex.treasureseeker.ui.activity;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.alvovex.treasureseeker.R;

import java.util.ArrayList;

public class TestLottieActivity extends BaseActivity{
	
	LottieAnimationView successView;
	LottieAnimationView failedView;
	LottieAnimationView scanningView;
	LottieAnimationView matchingView;
	
	ArrayList<LottieAnimationView> animationViews;
	
	int[] buttonIds = new int[]{R.id.btn_success,R.id.btn_failed,R.id.btn_scanning};
	
	void collectViews(){
		// The list keeps the field values at the moment of the call, so views assigned later are
		// not picked up.
		animationViews = new ArrayList<LottieAnimationView>();
		animationViews.add(successView);
		animationViews.add(failedView);
		animationViews.add(scanningView);
		animationViews.add(matchingView);
	}
	
	// Shows the given animation view and hides all the others
	void playAnimation(LottieAnimationView animationView){
		for(LottieAnimationView view : animationViews){
			if(animationView == view){
				view.setVisibility(View.VISIBLE);
				view.playAnimation();
			}else{
				if(view.isAnimating()){
					view.cancelAnimation();
				}
				view.setVisibility(View.GONE);
			}
		}
	}
	
	void showSuccess(){
		playAnimation(successView);
	}
	
	void showFailed(){
		playAnimation(failedView);
	}
	
	void showScanning(){
		playAnimation(scanningView);
	}
	
	void showMatching(){
		playAnimation(matchingView);
	}
	
	
}
