package com.alvovex.treasureseeker.logic.invite;

import com.alvovex.treasureseeker.storage.SPreference;

import java.util.ArrayList;

/**
 * Keeps the unread invite count in preferences and tells listeners when it changes.
 */
public class InviteManager {

	private static InviteManager instance = null;
	
	private ArrayList<InviteRefreshListener> listeners = new ArrayList<InviteRefreshListener>();
	
	private synchronized void notifyListeners(){
		for(InviteRefreshListener listener : listeners){
			listener.onRefresh();
		}
	}
	
	public static InviteManager getInstance(){
		if(instance == null){
			synchronized(InviteManager.class){
				if(instance == null){
					instance = new InviteManager();
				}
			}
		}
		return instance;
	}
	
	public void add(){
		// The count starts at 0 when no value is stored yet.
		int number = SPreference.getInstance().getValue("invite_unread_number", 0);
		SPreference.getInstance().setValue("invite_unread_number", number+1);
		// Listeners are told after the new count is saved.
		notifyListeners();
	}
	
	public interface InviteRefreshListener{
		void onRefresh();
	}

	public void registInviteRefreshListenr(InviteRefreshListener listener){
		listeners.add(listener);
	}
	
	public void unRegistInviteRefreshListenr(InviteRefreshListener listener){
		listeners.remove(listener);
	}
}
