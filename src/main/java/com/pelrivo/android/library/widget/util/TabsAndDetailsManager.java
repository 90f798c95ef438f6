package com.pelrivo.android.library.widget.util;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.library.widget.IIndicatorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class TabsAndDetailsManager implements OnTabChangeListener {

	public enum RefreshOn {
		/** refresh all fragments of the current tab when onLoad called */
		ALL_FRAGMENTS,
		/** refresh all fragments when user enter the tab (famturs will be refresh when changing or add tab) */
		ONLY_LOAD,
		/** refresh only main fragment' (index==0) of the current tab when calling onLoad */
		MAIN_FRAGMENT,
		/** don't refresh the fragments on tab hit */
		NONE
	};
	
	/**
	 * if the main activity implement OnTabSelectListener the callback will be called.
	 * if onTabSelected returns true the tab selection will be blocked (ignored).
	 * 
	 *
	 */
	public interface OnTabSelectListener {
		boolean onTabSelected(String tab);
	}
	
	/**
	 * fragment can implement this interface to receive the data passed when it is shown.
	 */
	public interface IFragmentData {
		void setData(BaseDataObject data);
	}
	
	/**
	 * fragment can implement this interface to get the tag (key) of the tab it is added to.
	 * used for callbacks to main activity with identified calling tab
	 *
	 */
	public interface IFragmentTag {
		void setTag(String newTag);
	}

	private static final String TAG = TabsAndDetailsManager.class.getSimpleName();
	private boolean isCustomAnimation;
	private int enterAnimation;
	private int exitAnimation;
	private FragmentActivity activity = null;
	private ConfigurableTabHost tabHost = null;
	private int containerId;
	private IIndicatorFactory indicatorFactory = null;
	private boolean closeDetailsOnTabHit = false;
	
	/** contains tabs in the tab host and tabs with detail views to manage tab switching with detail view */
	private HashMap<String,TabInfo> mTabs = null;
	private TabInfo lastTab = null;
	
	public TabsAndDetailsManager(FragmentActivity mainActivity, ConfigurableTabHost tabHost, int containerId, IIndicatorFactory indicatorFactory, boolean closeDetailsOnTabHit) {
		this.activity = mainActivity;
		this.tabHost = tabHost;
		this.containerId = containerId;
		this.indicatorFactory = indicatorFactory;
		this.closeDetailsOnTabHit = closeDetailsOnTabHit;
		
		mTabs = new HashMap<String, TabsAndDetailsManager.TabInfo>();
		//connect host to manager in order to get tab changes by host
		if (tabHost != null) {
			tabHost.setOnTabChangedListener(this);
		} else {
			//this is work only to add new tab infos and channels when no tab host must be updated
			Log.i(TAG, "created TabsAndDetailsManager without tab host => only addTabInfoAvailable");
		}
		// Hitting the current tab again only reaches onTabChanged when the host is reclickable, so
		// closeDetailsOnTabHit needs that setting.
		if (closeDetailsOnTabHit && tabHost != null && !tabHost.isReclickable()) {
			throw new IllegalStateException("can't use closeDetailsOnTabHit if tab host is not set to be recklickable");
		}
	}

	/**
	 * set animation direction to be used in next changeTab/showDetails/closeDetails call
	 * @param enter
	 * @param exit
	 */
	private void setCustomAnimation(int enter, int exit) {
		isCustomAnimation = true;
		enterAnimation = enter;
		exitAnimation = exit;
	}
	
	/**
	 * add new tab with specified indicator view, root fragment and input data for the fragment
	 * 
	 * @param tspec
	 * @param indicatorData
	 * @param fragmentClasses
	 * @param fragmentData
	 */
	public void addTab(TabSpec tspec, Map<String, Object> indicatorData, Class<?>[] fragmentClasses, Bundle fragmentData, RefreshOn refreshOn) {
		DummyTabFactory tabContentFactory = new DummyTabFactory(activity);
		String currentTag = tspec.getTag();

		View indicatorView = indicatorFactory.getIndicatorView(indicatorData); 
		// If the factory gives no indicator, an empty zero-size view is used as the indicator.
		tspec.setIndicator(indicatorView == null ? tabContentFactory.createTabContent(currentTag) : indicatorView);
		tspec.setContent(tabContentFactory);
		
		TabInfo info = new TabInfo(currentTag, fragmentClasses, fragmentData, refreshOn);
		mTabs.put(currentTag, info);
		tabHost.addTab(tspec, fragmentClasses == null);
	}

	/**
	 * 
	 * see {@link #addTab(TabSpec, Map, Class[], Bundle, RefreshOn)}
	 * 
	 * but no tab will be created
	 * 
	 * @param currentTag
	 * @param fragmentClasses
	 * @param fragmentData
	 */
	public void addTabInfo(String currentTag, Class<?>[] fragmentClasses, Bundle fragmentData, RefreshOn refreshOn) {
		TabInfo info = new TabInfo(currentTag, fragmentClasses, fragmentData, refreshOn);
		mTabs.put(currentTag, info);
	}
	
	/**
	 * programmatically change the tab to the specific tab
	 * 
	 * @param tag
	 */
	public void changeTab(String tag) {
		// Without a host the change is applied directly, since no host will call back
		// onTabChanged.
		if (tabHost == null) {
			//in time if tabsAndDetailsManager used without tab host to handle the changes tab
			onTabChanged(tag);
		} else {
			tabHost.setCurrentTabByTag(tag);
		}
	}
	
	/**
	 * clears all tabs from tabs and details view
	 */
	public void clearAllTabs() {
		for (Entry<String, TabInfo> tabInfo : mTabs.entrySet()) {
			tabInfo.getValue();
		}
		
		if (tabHost != null) {
			tabHost.clearAllTabs();
		}
	}
	
	/**
	 * close details view and go back to the previous fragment of the current tab
	 */
	public void closeDetails() {
		// Requires a tab to have been shown first; lastTab is null until then.
		if (lastTab.inDetailView()) {
			lastTab.closeDetails();
		}
	}
	
	/**
	 * close details view and set the fragment index to the given index and show the fragment
	 */
	public void closeDetails(int index) {
		if (lastTab.inDetailView()) {
			lastTab.closeDetails(index);
		}
	}
	
	public Fragment getCurrentFragment() {
		return lastTab == null ? null : lastTab.getCurrentFragment();
	}
	
	public int getCurrentFragmentIndex() {
		return lastTab == null ? 0 : lastTab.getCurrentFragmentIndex();
	}

	public int getCurrentTabIndex() {
		return tabHost.getCurrentTab();
	}
	
	/**
	 * @return associated tag name, i.e. "service"
	 */
	public String getCurrentTabTag() {
		return lastTab == null ? null : lastTab.tag;
	}

	public IIndicatorFactory getIndicatorFactory() {
		return indicatorFactory;
	}
	/**
	 * same as {@link #getCurrentTabIndex()}
	 * @return
	 */
	public int getTabIndex() {
		return tabHost.getCurrentTab();
	}
	
	/**
	 * @return tue if current tab is in detail view 
	 */
	public boolean inDetailView() {
		return lastTab != null && lastTab.inDetailView();
	}
	
	/**
	 * switches the shown fragments to the selected tab. hitting the current tab again closes its
	 * details if closeDetailsOnTabHit is set.
	 */
	@Override
	public void onTabChanged(String tabName) {
      TabInfo newTab = mTabs.get(tabName);
      // Unknown tags are ignored with a warning instead of failing.
      if (newTab == null) {
    	  Log.w(TAG, "can't found tab with tag '" + tabName + "'. this can occur, if customer data contains wrong tab targets");
    	  return;
      }
      
      // The activity may veto the selection; returning true leaves lastTab and the shown fragments
      // unchanged.
      if (activity instanceof OnTabSelectListener && ((OnTabSelectListener) activity).onTabSelected(tabName)) {
    	  Log.w(TAG, "OnTabSelected returned true so ignoring tab selection");
    	  return;
      }

      // Selecting the tab that is already shown does not rebuild the fragments; with
      // closeDetailsOnTabHit it returns the tab to its main fragment instead.
      if (lastTab != newTab) {

	      // A tab added with null fragment classes switches nothing here; addTab passes the same
	      // null check to the host.
	      if (newTab.fragmentClasses != null) {
		      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		  	  
		      if( isCustomAnimation) {
		    	  ft.setCustomAnimations(enterAnimation, exitAnimation);
		    	  // The custom animation applies to one transaction only and is reset right after
		    	  // use, so later changes animate by default.
		    	  isCustomAnimation = false;
		    	  
		    	  enterAnimation = 0;
		    	  exitAnimation = 0;
		      }
		      
		      if(lastTab != null) {
		    	  // The old tab's fragments are detached, not removed, and its index is reset to
		    	  // 0, so coming back shows its main fragment again.
		    	  lastTab.detachFragments(ft);
		      }
		
		      if (newTab != null) {
		    	  newTab.attachFragment(ft, null, false);
		      }
		      lastTab = newTab;
		      ft.commit();
		      // Running the transaction now makes getCurrentFragment and the tab's views valid as
		      // soon as this method returns.
		      activity.getSupportFragmentManager().executePendingTransactions(); 
	      }
      } else if (closeDetailsOnTabHit) {
    	  closeDetails(0);
      }
      
      //update stand content if defined
      if (activity instanceof OnTabChangeListener) {
    	  ((OnTabChangeListener) activity).onTabChanged(tabName);
      }
	}
	
	/**
	 * show details view for current tab for specific fragment
	 * 
	 * 
	 * @param index
	 */
	public void showDetails(int index, BaseDataObject fragmentData) {
		Log.v(TAG, "enter showDetails(" + index + "|" + fragmentData + ")");
		
		// Requires a current tab with fragment classes; a tab with one fragment class has no
		// detail view and the call is only logged.
		if (lastTab.hasDetailView()) {
			lastTab.showFragmentInCurrentTab(index, fragmentData, false);
		} else {
			Log.w(TAG, "showDetails called for \"" + lastTab.tag + "\" but has now detail view");
		}
	}
	
	/**
	 * close details view and set the fragment index to the given index and show the fragment
	 * with custom animation to in the next callback
	 * 
	 * @param index
	 */
	public void closeDetails(int index, int enter, int exit) {
		// The animation is stored first so the transaction started by the following call picks it
		// up.
		setCustomAnimation(enter, exit);
		closeDetails(index);
	}
	
	/**
	 * close details view with custom animation to in the next callback
	 */
	public void closeDetails(int enter, int exit) {
		setCustomAnimation(enter, exit);
		closeDetails();
	}
	
	/**
	 * change tab with custom animation to in the next callback
	 * 
	 * @param tag
	 * @param enter
	 * @param exit
	 */
	public void changeTab(String tag, int enter, int exit) {
		setCustomAnimation(enter, exit);
		changeTab(tag);
	}
	
	/**
	 * show details view for current tab for specific fragment with custom animation to in the next callback
	 * 
	 * (see {@link #showDetails(int, BaseDataObject)})
	 * 
	 * @param index
	 */
	public void showDetails(int index, BaseDataObject fragmentData, int enter, int exit) {
		setCustomAnimation(enter, exit);
		showDetails(index, fragmentData);
		
	}


	class TabInfo {
		/** i.e. "account, number, portal" */
		private String tag = null;
		private Class<?>[] fragmentClasses = null;	
		private Fragment[] fragments = null;
		private int fragmentsIndex = 0;
		private Bundle args = null;
		/** refresh tabs on load, "onLoad" support is required for fragment */
		private RefreshOn refreshOn = RefreshOn.NONE;
		
		public TabInfo(String tagName, Class<?>[] fragmentClasses, Bundle args, RefreshOn refreshOn) {
			int i;
			
			tag = tagName;
			this.fragmentClasses = fragmentClasses;
			this.args = args;
			this.refreshOn = refreshOn;
			fragmentsIndex = 0;
			
			if (fragmentClasses != null) {
				fragments = new Fragment[fragmentClasses.length];
	
				// Fragments the manager already holds under the same tag pattern are picked up and
				// detached, so a rebuilt manager reuses them instead of stacking duplicates in the
				// container.
				for (i = 0; i < fragmentClasses.length; i++) {
					//get all current fragment references
					fragments[i] = activity.getSupportFragmentManager().findFragmentByTag(tagName + i);
					
					if (fragments[i] != null && !fragments[i].isDetached()) {
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						ft.detach(fragments[i]);
						// State loss is allowed because this runs while tabs are being set up,
						// possibly before the activity can save state.
						ft.commitAllowingStateLoss();
					}
				}
			}
		}
		
		/**
		 * removes all fragments from transaction as detach
		 * 
		 * @param fragmentTransaction
		 */
		private void detachFragments(FragmentTransaction fragmentTransaction) {
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null && !fragments[i].isDetached()) {
					fragmentTransaction.detach(fragments[i]);
				}
			}
			fragmentsIndex = 0;
		}
		
		private boolean hasDetailView() {
			// Index 0 is the main fragment; every further class is a detail view.
			return fragmentClasses.length > 1;
		}
		
		/**
		 * show view in current tab
		 * 
		 * calling fragment must implement IFragmentData if you want to send data to the fragment
		 * 
		 * @param index
		 * @param fragmentData
		 */
		private void showFragmentInCurrentTab(int index, BaseDataObject fragmentData, boolean onlyReloadView) {
			Log.d(TAG, "show view " + fragmentClasses[index].getName());
			
			//detach last view
		    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		    
		    if( isCustomAnimation) {
		    	ft.setCustomAnimations(enterAnimation, exitAnimation);
		    	isCustomAnimation = false;
		    	
		    	enterAnimation = 0;
				exitAnimation = 0;
			}
		    
		    // Only the currently shown fragment is detached before switching; the index must lie
		    // within the tab's fragment classes.
		    if(fragments[fragmentsIndex] != null) {
		    	ft.detach(fragments[fragmentsIndex]);
		    }
		    
		    //set new view
		    fragmentsIndex = index;
			attachFragment(ft, fragmentData, onlyReloadView);
	        ft.commit();
	        activity.getSupportFragmentManager().executePendingTransactions(); //This will force the fragment manager to execute its pending transactions.
		}
		
	    public void attachFragment(FragmentTransaction fragmentTransaction, BaseDataObject fragmentData, boolean onlyReloadView) {
	    	// A slot is filled once and then reused, so a fragment keeps its instance across tab
	    	// switches; only the first use instantiates it from its class with the tab's Bundle.
	    	boolean instantiateFragment = fragments[fragmentsIndex] == null;
	    	if(instantiateFragment) {
				fragments[fragmentsIndex] = Fragment.instantiate(activity, fragmentClasses[fragmentsIndex].getName(), args);
	    	}
			// With onlyReloadView the fragment keeps its earlier data, which is how closing
			// details avoids passing null data.
			if (!onlyReloadView && fragments[fragmentsIndex] instanceof IFragmentData) {
				((IFragmentData)fragments[fragmentsIndex]).setData(fragmentData);
			}
	        if (fragments[fragmentsIndex] instanceof IFragmentTag) {
	        	((IFragmentTag)fragments[fragmentsIndex]).setTag(tag);
	        }
	
	        if(instantiateFragment) {
	        	// Fragments are tagged tab tag plus index, e.g. "portal1" for index 1 of tab
	        	// "portal"; the TabInfo constructor looks fragments up by this same pattern.
	        	fragmentTransaction.add(containerId, fragments[fragmentsIndex], tag + fragmentsIndex);
	        } else {
	        	fragmentTransaction.attach(fragments[fragmentsIndex]);
	        }
	    }

		/**
		 * Goes back exactly one step, e.g. from index 2 to 1; at index 0 the index would become
		 * -1, which is why callers check inDetailView first.
		 */
		public void closeDetails() {
			//back to previous view
			showFragmentInCurrentTab(fragmentsIndex - 1, null, true);
		}
		
		public Fragment getCurrentFragment()  {
			return fragments[fragmentsIndex];
		}

		public int getCurrentFragmentIndex() {
			return fragmentsIndex;
		}

		public boolean inDetailView() {
			// Any index other than 0 counts as a detail view.
			return fragmentsIndex != 0;
		}

		public void closeDetails(int index) {
			//back to previous view
			showFragmentInCurrentTab(index, null, true);
		}
	}
	
	class DummyTabFactory implements TabContentFactory {
		private final Context mContext;
		
		public DummyTabFactory(Context context) {
			mContext = context;
		}
		
		public View createTabContent(String tag) {
			// Content views are empty placeholders; the real content lives in the fragments added
			// to containerId.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
}
