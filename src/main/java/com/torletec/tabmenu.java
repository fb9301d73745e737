/*
 * Builds a full-screen tabbed screen whose tabs are decided once, in onCreate, by flag values in
 * BankActivity's static fields, each tab hosting a child activity started with
 * FLAG_ACTIVITY_CLEAR_TOP. onCreate reads a starting index from the launching intent, adds the
 * enabled tabs in a fixed order, attaches a touch listener to every tab indicator and then selects
 * the starting tab. onTabChanged records the selected tag and view in fields that the touch
 * listeners also read. A release on an indicator sends a broadcast when the stored tag equals the
 * host's current tag and that tag is "1" or "2", and a change of tab slides the old content out
 * and the new content in.
 */
package com.torletec;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import app.resources.ActivityGroupAlt;
import app.resources.ActivityGroupBase;
import resources.LayoutIds;
import app.resources.ViewIds;

/**
 * Tab activity whose tabs are chosen by "1" flags at fixed indexes of BankActivity.menuRightFlags;
 * each tab tag is a digit string, and onTabChanged slides between tab views.
 */
public class tabmenu extends TabActivity implements OnTabChangeListener
{
    /**
     * Shared by onCreate, the indicator touch listeners and onTabChanged; it is set in onCreate
     * before any of them use it.
     */
    TabHost tabHost;
    /**
     * Each spec is assigned only when its flag enables the tab, so a spec for a disabled tab stays
     * null.
     */
    TabSpec tabSpecZero,tabSpecOne,tabSpecNine,tabSpecTen,tabSpecTwo,tabSpecThree,tabSpecFour,tabSpecFive,tabSpecSeven,tabSpecEight,tabSpecEleven;
    /**
     * Each intent mirrors the spec beside it and is assigned under the same flag check.
     */
    Intent intentZero,intentOne, intentNine,intentTen,intentTwo,intentThree,intentFour,intentFive,intentSeven,intentEight,intentEleven;
    
    /**
     * Stays null until the first onTabChanged call, so the first selection gets no animation;
     * after that it holds the view shown before the latest change.
     */
    private View previousView; 
    private View currentView;
    /**
     * Written by onTabChanged and after setCurrentTab in onCreate, and compared against the host's
     * current tag when an indicator is released.
     */
    private String currentTag;
    public Animation createSlideInAnimation() {
            // Moves from one parent width to the right (x 1.0) back to its normal place (x 0.0)
            // with no vertical movement, so the incoming view enters from the right.
            Animation translateAnim =new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, 
                                                      Animation.RELATIVE_TO_PARENT, 0.0f,
                                                      Animation.RELATIVE_TO_PARENT, 0.0f,
                                                      Animation.RELATIVE_TO_PARENT, 0.0f);

            // Set the duration.
            translateAnim.setDuration(700);

            // Set the interpolator.
            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
            // Acceleration makes the view start slowly and speed up toward its resting place.
            translateAnim.setInterpolator(accelerateInterpolator);

            return translateAnim; 
    }    
    public Animation createSlideOutAnimation() {
        // The reverse path, from x 0.0 to one parent width to the right, so the outgoing view
        // leaves to the right.
        Animation translateAnim =new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, 
                                                      Animation.RELATIVE_TO_PARENT, 1.0f,
                                                      Animation.RELATIVE_TO_PARENT, 0.0f,
                                                      Animation.RELATIVE_TO_PARENT, 0.0f);

            // Set the duration.
        translateAnim.setDuration(600);

            // Set the Interpolator.
            AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
            translateAnim.setInterpolator(accelerateInterpolator);

            return translateAnim; 
   } 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent ui=getIntent();
        // Defaults to 0 when the extra is absent. It is later used as a position among the tabs
        // actually added, not as a tag, so if only tabs "9" and "2" are enabled, t = 1 selects tag
        // "2".
        int t=ui.getIntExtra("com.vstl.mbank.menuposition", 0);
        Log.d("TAG","tab position: "+t);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(LayoutIds.tabMenuLayout);
        tabHost = getTabHost();
        // Set before any addTab call, so selection changes made while the tabs are built also
        // reach onTabChanged.
        tabHost.setOnTabChangedListener(this);
        // Any exception while building tabs, such as menuRightFlags being shorter than an index read
        // below or singleTabMode being null, is caught and logged, so the screen can open with
        // some or none of its tabs.
        try{
        // In single-tab mode only tab "9" can be added, gated by menuRightFlags[10]; none of the other
        // flags are read.
        if(BankActivity.singleTabMode.equalsIgnoreCase("1"))
    	{
            // A flag counts as enabled only when its string form is "1"; String.valueOf turns each
            // element into a string before the comparison.
            if(String.valueOf(BankActivity.menuRightFlags[10]).equalsIgnoreCase("1"))
            {
            	    tabSpecNine = tabHost.newTabSpec("9");
		            tabSpecNine.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
		            intentNine = new Intent().setClass(this, ActivityGroupBase.class);
		            intentNine.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            tabSpecNine.setContent(intentNine);
		            tabHost.addTab(tabSpecNine);
            }	        
    	}
        else 
        {        
            // The order of these blocks sets the order of the indicators, which is what the index
            // t counts. Tags do not follow flag order: flag 25 gives tag "2" but comes after tags
            // "9" and "10".
            if(String.valueOf(BankActivity.menuRightFlags[1]).equalsIgnoreCase("1"))
            {            
            tabSpecOne = tabHost.newTabSpec("1");
            tabSpecOne.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentOne = new Intent().setClass(this, ListViewGroup.class);
            intentOne.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecOne.setContent(intentOne);
            tabHost.addTab(tabSpecOne);
            }
            // The same tab "9" as in single-tab mode, here added after tab "1" when that tab is
            // enabled.
            if(String.valueOf(BankActivity.menuRightFlags[10]).equalsIgnoreCase("1"))
            {            	    tabSpecNine = tabHost.newTabSpec("9");
		            tabSpecNine.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
		            intentNine = new Intent().setClass(this, ActivityGroupBase.class);
		            intentNine.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            tabSpecNine.setContent(intentNine);
		            tabHost.addTab(tabSpecNine);
            }
             if(String.valueOf(BankActivity.menuRightFlags[17]).equalsIgnoreCase("1"))
             {
            	    tabSpecTen = tabHost.newTabSpec("10");
		            tabSpecTen.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
		            intentTen = new Intent().setClass(this, ActivityGroupAlt.class);
		            intentTen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            tabSpecTen.setContent(intentTen);
		            tabHost.addTab(tabSpecTen);
             }            
             if(String.valueOf(BankActivity.menuRightFlags[25]).equalsIgnoreCase("1"))
             {
            tabSpecTwo = tabHost.newTabSpec("2");
            tabSpecTwo.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentTwo = new Intent().setClass(this, ListViewGroup1.class);
            intentTwo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecTwo.setContent(intentTwo);
            tabHost.addTab(tabSpecTwo);
             }
             
             if(String.valueOf(BankActivity.menuRightFlags[39]).equalsIgnoreCase("1"))
             {
            tabSpecThree = tabHost.newTabSpec("3");
            tabSpecThree.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentThree = new Intent().setClass(this, ListViewGroup2.class);
            intentThree.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecThree.setContent(intentThree);
            tabHost.addTab(tabSpecThree);
             }
             
             if(String.valueOf(BankActivity.menuRightFlags[47]).equalsIgnoreCase("1"))
             {
            tabSpecFour = tabHost.newTabSpec("4");
            tabSpecFour.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentFour = new Intent().setClass(this, ListViewGroup3.class);
            intentFour.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecFour.setContent(intentFour);
            tabHost.addTab(tabSpecFour);
             }
             if(String.valueOf(BankActivity.menuRightFlags[54]).equalsIgnoreCase("1"))
             {
            tabSpecFive = tabHost.newTabSpec("5");
            tabSpecFive.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentFive = new Intent().setClass(this, ListViewGroup4.class);
            intentFive.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecFive.setContent(intentFive);
            tabHost.addTab(tabSpecFive);
             }
             if(String.valueOf(BankActivity.menuRightFlags[64]).equalsIgnoreCase("1"))
             {
            tabSpecSeven = tabHost.newTabSpec("7");
            tabSpecSeven.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentSeven = new Intent().setClass(this, ListViewGroup6.class);
            intentSeven.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecSeven.setContent(intentSeven);
            tabHost.addTab(tabSpecSeven);
             }
             if(String.valueOf(BankActivity.menuRightFlags[76]).equalsIgnoreCase("1"))
             {
            tabSpecEight = tabHost.newTabSpec("8");
            tabSpecEight.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
            intentEight = new Intent().setClass(this, ListViewGroup7.class);
            intentEight.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            tabSpecEight.setContent(intentEight);
            tabHost.addTab(tabSpecEight);
             }  
             if(String.valueOf(BankActivity.menuRightFlags[77]).equalsIgnoreCase("1"))
             {
            	    tabSpecEleven = tabHost.newTabSpec("11");
		            tabSpecEleven.setIndicator("", getResources().getDrawable(ViewIds.tabIcon));
		            intentEleven = new Intent().setClass(this, ListViewGroup10.class);
		            intentEleven.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            tabSpecEleven.setContent(intentEleven);
		            tabHost.addTab(tabSpecEleven);
             }
             // Tag "0" is added last, so it sits at the highest index of the enabled tabs despite
             // its tag. It is the only tab with its own icon and shares ActivityGroupBase with tab
             // "9".
             if(String.valueOf(BankActivity.menuRightFlags[89]).equalsIgnoreCase("1"))
             {
            	    tabSpecZero = tabHost.newTabSpec("0");
		            tabSpecZero.setIndicator("", getResources().getDrawable(ViewIds.tabZeroIcon));
		            intentZero = new Intent().setClass(this, ActivityGroupBase.class);
		            intentZero.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            tabSpecZero.setContent(intentZero);
		            tabHost.addTab(tabSpecZero);
             }
        }
            
            // Read after every addTab call, so each added indicator, and only those, gets a
            // listener.
            final int count = tabHost.getTabWidget().getChildCount();
        for (int index = 0; index < count; index++) 
        {
             tabHost.getTabWidget().getChildAt(index).setOnTouchListener(new OnTouchListener() 
             {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) 
                 {
                     // Only the finger release is acted on; other touch actions pass through
                     // untouched.
                     if(event.getAction() == MotionEvent.ACTION_UP){
                         // A touch listener runs before the indicator handles the event itself, so
                         // this is the tag selected before this touch takes effect.
                         String cur = tabHost.getCurrentTabTag();
                         // Touching the already selected tab notifies its group
                         if(cur.equals(currentTag)){
                             System.out.println("FF : " + currentTag);
                             if(cur.equals("1")){
                                 System.out.println("FF INNN");
                                 Intent intent = new Intent();
                                 // The broadcast carries no extras; only its action tells tab "1"
                                 // apart from tab "2", and the other tags send nothing.
                                 intent.setAction("com.vstl.mwbanken.First");
                                 sendBroadcast(intent);
                             }
                             else if(cur.equals("2")){
                                 Intent intent = new Intent();
                                 intent.setAction("com.vstl.mwbanken.Second");
                                 sendBroadcast(intent);
                             }
                         }
                     }
                     // Returning false leaves the event unconsumed, so the indicator still
                     // processes the touch and normal tab switching goes on.
                     return false;
                 }
             });
        }
            // Selects the tab at position t among the added tabs, counting in the order the blocks
            // above ran.
            tabHost.setCurrentTab(t);
            // Stores the real tag of the selected tab, so the first repeat-tap check matches
            // whatever tag sits at index t.
            currentTag = tabHost.getCurrentTabTag();
        }catch(Exception e){
            // Any exception from the tab building, the listener setup or the initial selection
            // ends up here, and onCreate then returns normally.
            Log.e("TAG", "building tabs failed", e);
        }
    }
    /**
     * Also fires for the setCurrentTab call in onCreate whenever the tab actually changes.
     */
    @Override
    public void onTabChanged(String tabId) 
    {
        /*Remember the tag of the selected tab*/
        currentTag = tabId;
        /*Keep the view of the selected tab*/
        currentView = tabHost.getCurrentView();
        /*Check to see if there was a previous tab*/
        if (previousView != null) 
        {
            /*If yes, then set the out animation*/
            previousView.setAnimation(createSlideOutAnimation());
            /*Set the in animation*/
            currentView.setAnimation(createSlideInAnimation());
        }
        /*The current view becomes the previous view for the next change*/
        previousView = currentView;
        // Whenever tab "1" becomes selected, ListViewGroup.isRunning is left false: the inner
        // check writes only when the flag is true, so the result is the same either way.
        if(tabId.equalsIgnoreCase("1")){
            if(ListViewGroup.isRunning){
                ListViewGroup.isRunning = false;
            }
        }
    }
}
