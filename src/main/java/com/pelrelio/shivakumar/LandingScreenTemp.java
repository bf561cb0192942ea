/*
 * Hosts the main screen: a toolbar and navigation drawer around one container frame whose fragment
 * is swapped as the user moves between screens. onCreate reads the "fragmentPos" extra to pick the
 * first screen, loads the name, picture and login flag from shared preferences, and wires the
 * toolbar, drawer header and floating button. Drawer screens replace the container without a
 * back-stack entry, while notifications, discussion creation and discussion details go through
 * replaceFragment, which adds one, and also lock the drawer and animate the burger icon toward the
 * arrow. DRAWER_POSITION records the current screen and drives back handling and the
 * already-selected check in onNavigationItemSelected.
 */
package com.pelrelio.shivakumar;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelio.shivakumar.fragments.AboutMeFragment;
import com.pelrelio.shivakumar.fragments.Accounts;
import com.pelrelio.shivakumar.fragments.Dashboard;
import com.pelrelio.shivakumar.fragments.DiscussionDetails;
import com.pelrelio.shivakumar.fragments.DiscussionList;
import com.pelrelio.shivakumar.fragments.DiscussionSubmission;
import com.pelrelio.shivakumar.fragments.Feedback;
import com.pelrelio.shivakumar.fragments.LoginFragment;
import com.pelrelio.shivakumar.fragments.NotificationFragment;
import com.pelrelio.shivakumar.fragments.SubmitNews;
import com.pelrelio.shivakumar.fragments.VerticalViewPagerNewsList;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;
import com.pelrelio.shivakumar.utils.URLS;
import com.pelrelio.shivakumar.utils.Utils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LandingScreenTemp extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Static and set to the application context in onCreate, so it stays null until the first
     * instance is created.
     */
    public static Context mContext;
    public static boolean IS_BACK_FROM_NOTIFICATION = false;
    public static boolean IS_BACK_FROM_LEVEL2 = false;

    /**
     * Static so another screen can set it; when true, the toolbar navigation icon restarts the
     * dashboard through Activity_Start instead of opening the drawer, and the flag is cleared on
     * that use.
     */
    public static boolean IS_BACK_FROM_RESULT_SCREEN = false;

    /**
     * When true at resume time, onResume rereads the name and picture from preferences, refreshes
     * the drawer header, then clears the flag.
     */
    public static boolean isCallingOnResume = false;

    TextView navFullname,toolbarTitleTV,actionNotificationTV;
    Typeface type,type_bold;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    private Toolbar mToolbar;
    DrawerLayout mDrawerLayout;

    /**
     * Holds a menu item id for drawer screens, R.id.loginFragmentLayout for login, -1 for the news
     * list and 4005 for the back-stack screens; onBackPressed treats any value other than
     * R.id.nav_home as not being on the dashboard.
     */
    int DRAWER_POSITION = 1,notificationCount = 0;
    ImageView userProfilePic,politicianImg,action_moveTopImg;
    RelativeLayout actionNotificationLayout;
    FloatingActionButton fab;
    LinearLayout headerProfileLayout;
    SharedPreferences sharedpreferences;
    String proPicURL,firstName;
    /**
     * loggedInFlag is reread from preferences before each login-dependent choice in this class, so
     * clicks act on the stored value rather than the one read in onCreate.
     */
    boolean isVerifiedMobileNumber,loggedInFlag;

    /**
     * Registered for the "landingScreen" action only between onResume and onPause; it reads the
     * "flag" string extra of each broadcast.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            if(flag.equals("fromMessage"))
            {
            }
            if(flag.equals("fromNotification"))
            {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_screen);

        // The launching intent must carry extras, because getExtras() is dereferenced directly
        // here and again below.
        DRAWER_POSITION = getIntent().getExtras().getInt("fragmentPos");
        // Reset so a true value left in the static flag does not trigger a header refresh on this
        // instance's first resume.
        isCallingOnResume=false;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        toolbarTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        // Regular and bold faces loaded here are reused by the exit dialog and the login alert.
        type = Typeface.createFromAsset(getAssets(),"font/Lato-Regular.ttf");
        type_bold = Typeface.createFromAsset(getAssets(),"font/Lato-Bold.ttf");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        //get the header view of the layout inorder to do some operations.

        View header = navigationView.getHeaderView(0);
        navFullname = (TextView) header.findViewById(R.id.usernameTV);
        userProfilePic = (ImageView) header.findViewById(R.id.profileImageView);
        headerProfileLayout = (LinearLayout) header.findViewById(R.id.headerProfileLayout);

        actionNotificationLayout = (RelativeLayout) mToolbar.findViewById(R.id.actionNotificationLayout);

        politicianImg = (ImageView) mToolbar.findViewById(R.id.politicianImg);
        action_moveTopImg = (ImageView) mToolbar.findViewById(R.id.action_moveTopImg);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        actionNotificationTV = (TextView) mToolbar.findViewById(R.id.notificationTV);
        mContext = getApplicationContext();
        // Only onDrawerSlide adds behaviour: whenever the drawer moves while a view has focus, the
        // soft keyboard is hidden using that view's window token.
        toggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (LandingScreenTemp.this.getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) LandingScreenTemp.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(LandingScreenTemp.this.getCurrentFocus().getWindowToken(), 0);
                }

            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        // Aligns the burger icon with the drawer's current open or closed state after the listener
        // is attached.
        toggle.syncState();
        //Handle navigation drawer item clicks
        navigationView.setNavigationItemSelectedListener(this);
        // Defaults when keys are absent: empty picture path, name "GUEST", logged out and phone
        // not verified.
        sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
        proPicURL = sharedpreferences.getString("proPic","");
        firstName = sharedpreferences.getString("fullName","GUEST");
        loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
        isVerifiedMobileNumber = sharedpreferences.getBoolean("isPhoneVerified",false);

        // commit() writes synchronously, so the flag is stored before any fragment is created
        // below.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("isDashboardShown", true);
        editor.commit();

        // Routing: the promo value sends the push payload to the dashboard, 11003 selects the
        // discussion drawer item, 11002 opens login with that display position, and anything else
        // shows a plain dashboard.
        DRAWER_POSITION =  getIntent().getExtras().getInt("fragmentPos");
        if(DRAWER_POSITION == Constants.GO_TO_PROMO_NOTIFICATION)
        {
            String targetId =  getIntent().getExtras().getString("targetId");
            String message =  getIntent().getExtras().getString("description");
            String titlegcm =  getIntent().getExtras().getString("title");
            String sample_url =  getIntent().getExtras().getString("imagePath");
            int gcmType =  getIntent().getExtras().getInt("gcmType");

            // Must be set before changeToDashboard, since that method only copies the payload into
            // the fragment bundle when this flag is true.
            Constants.showDialog=true;

            // The message extra is passed in the description slot and lands in the bundle under
            // "description".
            changeToDashboard(message,titlegcm,sample_url,targetId,gcmType);
        }
        else if(DRAWER_POSITION == 11003)
        {
            // opened to show the discussion list
            findMenuItemFromFragment(R.id.nav_discussion);
        }
        else if(DRAWER_POSITION == 11002)
        {
            changeToLoginFragment(11002);
        }
        else {
            changeToDashboard("","","","",0);
        }
        if(loggedInFlag){
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
        }else {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");
        }
        // Fills the drawer header with the stored name and picture and sets the login or logout
        // title.
        updateNavigationProfileLayout(firstName,proPicURL);

        // Hides the scrollbar of the drawer's menu list.
        disableNavigationViewScrollbars(navigationView);

        // Tapping this image behaves like choosing About in the drawer: the item is checked first,
        // then the same selection handler runs.
        politicianImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                navigationView.getMenu().findItem(R.id.nav_about).setChecked(true);
                onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_about));
            }
        });
        // Overrides the toggle's default click so the icon either opens the drawer or pops the
        // back stack, as decided in onToolbarIconPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.SHOW_LOG)
                    Log.e(Constants.TAG, "mToolbar.setNavigationOnClickListener");
                onToolbarIconPressed();
            }
        });


        actionNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               changeToNotificationsFragment();
            }
        });

        // The cast expects the container to hold the news list fragment whenever this icon is
        // tapped; the fragment scrolls itself back to its first page.
        action_moveTopImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VerticalViewPagerNewsList fragment = (VerticalViewPagerNewsList)
                        getSupportFragmentManager().findFragmentById(R.id.container_frame);
                fragment.moveToTop();
                Toast.makeText(LandingScreenTemp.this,"Moved to top",Toast.LENGTH_SHORT).show();
            }
        });

        // Closes the drawer, then opens the profile when logged in or the login screen with
        // display position 11002 otherwise.
        headerProfileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag)changeToProfile();
                else changeToLoginFragment(11002);
            }
        });

        // Logged-in users open the discussion creation screen; others get the shared login alert
        // dialog.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
                if(loggedInFlag)changeToSubmitDiscussion();
                else Utils.loginAlertDialog(LandingScreenTemp.this, Constants.AC_NO_CLEAR,type,type_bold);
            }
        });
    }


    public void setToolbarVisibility(boolean isShow)
    {
        if(isShow)
            mToolbar.setVisibility(View.VISIBLE);
        else
            mToolbar.setVisibility(View.GONE);
    }

    /**
     * Each flag maps to one toolbar view; GONE rather than INVISIBLE is used, so hidden icons free
     * their space in the toolbar layout.
     */
    public void toolbarIconsVisibility(boolean showNotification,boolean showMoveToTop,boolean isShowFabIcon,boolean showDKSIcon)
    {
        if(showNotification)
            actionNotificationLayout.setVisibility(View.VISIBLE);
        else
            actionNotificationLayout.setVisibility(View.GONE);

        if(showMoveToTop)
            action_moveTopImg.setVisibility(View.VISIBLE);
        else
            action_moveTopImg.setVisibility(View.GONE);

        if(isShowFabIcon)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.GONE);

        if(showDKSIcon)
            politicianImg.setVisibility(View.VISIBLE);
        else
            politicianImg.setVisibility(View.GONE);
    }

    /**
     * Zero hides the badge; any other value is shown as text, e.g. 3 becomes "3". The value is
     * also kept in notificationCount.
     */
    public void changeNotificationCount(int count)
    {
        notificationCount = count;
        if(count == 0)
            actionNotificationTV.setVisibility(View.GONE);
        else {
            actionNotificationTV.setVisibility(View.VISIBLE);
            actionNotificationTV.setText(""+count);
        }
    }

    /**
     * Back order: an open drawer closes first, then a back-stack entry is popped, then any screen
     * other than the dashboard returns to it, and only on the dashboard does the exit dialog
     * appear. Example: on the news list (position -1) one back goes to the dashboard and a second
     * shows the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {

                super.onBackPressed();

        }
        else if(DRAWER_POSITION != R.id.nav_home){
            changeToDashboard("","","","",0);
        }
        else {
            exitAlert();
        }
    }
        /**
         * With an empty back stack the icon animates from arrow (1.0) back to burger (0.0) and the
         * drawer opens; otherwise one back-stack entry is popped, mirroring onBackPressed.
         */
        public void onToolbarIconPressed() {

            if(IS_BACK_FROM_RESULT_SCREEN)
            {
                IS_BACK_FROM_RESULT_SCREEN=false;
                Activity_Start.dashboard(this,1);
            }
            else {
                if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                    //backStackEntryCount : 0
                    changeBurgerMenu(1.0f, 0.0f);
                    mDrawerLayout.openDrawer(GravityCompat.START);

                } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    super.onBackPressed();

                }
            }
        }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only live while the activity
        // is in the foreground.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mMessageReceiver, new IntentFilter("landingScreen"));
        if(isCallingOnResume){
            isCallingOnResume=false;
            sharedpreferences = getSharedPreferences("DKShivakumarPrefs", Context.MODE_PRIVATE);
            firstName = sharedpreferences.getString("fullName","GUEST");
            proPicURL = sharedpreferences.getString("proPic","");
            updateNavigationProfileLayout(firstName,proPicURL);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Tapping the current entry replaces nothing, but the drawer still closes. Discussion and
        // submit news set DRAWER_POSITION from their own onResume, and news ends at -1, so news is
        // rebuilt on every tap.
        if (DRAWER_POSITION == id)
        {
            // already showing the selected item
        }
        else if (id == R.id.nav_home) {
            // Cleared so the dashboard bundle stays empty and the promo payload from the launching
            // intent is not shown again.
            Constants.showDialog=false;
            changeToDashboard("","","","",0);
        }
        else if (id == R.id.nav_news) {
            DRAWER_POSITION = R.id.nav_news;
            // Passes a fixed community id with an empty name, so the toolbar title becomes just
            // "News".
            changeToVerticalNewsListFragment("82","");
        }else if (id == R.id.nav_about) {
            DRAWER_POSITION = R.id.nav_about;
            changeToAboutMeFragment();
        }
        else if (id == R.id.nav_discussion) {
            changeToolBarTitle("Discussion");
            // Replaces the container without a back-stack entry, so back from here falls through
            // to the dashboard branch of onBackPressed.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new DiscussionList()).commit();
        }
        else if (id == R.id.nav_profile) {
            loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
            if(loggedInFlag)changeToProfile();
            else changeToLoginFragment(11002);
        }
        else if (id == R.id.nav_submitNews ) {
            changeToolBarTitle("Submit News");
            getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new SubmitNews()).commit();
        }
        else if (id == R.id.nav_feedback) {
            DRAWER_POSITION = R.id.nav_feedback;
            changeToolBarTitle("Feedback");
            getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new Feedback()).commit();
        }
        else if (id == R.id.nav_logout) {
            loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
            // When logged in, logout is delegated to Utils; otherwise the login activity is
            // started.
            if(loggedInFlag) Utils.logout(this);
            else {
                Activity_Start.login(this, 1);
            }
        }
        // Runs for every item, including a repeat tap on the current one; returning true lets the
        // view mark the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Lets code outside the drawer trigger a menu entry: the selection handler runs first, then
     * the item is marked checked.
     */
    public void findMenuItemFromFragment(int menuItem) {
        onNavigationItemSelected(navigationView.getMenu().findItem(menuItem));
        navigationView.setCheckedItem(menuItem);
    }

    private void disableNavigationViewScrollbars(NavigationView navigationView) {
        if (navigationView != null) {
            // The menu list is taken as the NavigationView's first child, a support library
            // internal type, and the null checks leave the drawer unchanged if it is absent.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Resets to the home state: drawer unlocked, home checked, and only the notification and
     * politician icons shown. The bundle is empty unless Constants.showDialog is true, in which
     * case all five payload values are passed to Dashboard.
     */
    public void changeToDashboard(String description,String titlegcm,String sample_url,String targetId,int gcmType){
        DRAWER_POSITION = R.id.nav_home;
        changeToolBarTitle("Home");
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.setCheckedItem(R.id.nav_home);
        toolbarIconsVisibility(true,false,false,true);

        Bundle bundle = new Bundle();
        if(Constants.showDialog)
        {
            bundle.putString("title",titlegcm);
            bundle.putString("description",description);
            bundle.putString("sample_url", sample_url);
            bundle.putString("targetId",targetId);
            bundle.putInt("gcmType",gcmType);
        }
        Fragment fragment = new Dashboard();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment).commit();
    }

    /**
     * Leaves the toolbar icons as the previous screen set them.
     */
    public void changeToProfile(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.nav_profile;
        changeToolBarTitle("Profile");
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, new Accounts()).commit();
    }

    /**
     * displayPos is forwarded to LoginFragment; DRAWER_POSITION becomes the login layout id, which
     * is not nav_home, so back from login returns to the dashboard.
     */
    public void changeToLoginFragment(int displayPos){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DRAWER_POSITION = R.id.loginFragmentLayout;
        changeToolBarTitle("Login");
        toolbarIconsVisibility(false,false,false,true);

        Bundle bundle = new Bundle();
        bundle.putInt("displayPos",displayPos);

        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame,loginFragment).commit();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A new, unattached view is used when nothing has focus, so hideSoftInputFromWindow
            // still receives a token.
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Locks the drawer closed so it cannot be swiped open over this back-stack screen, turns the
     * burger into an arrow, clears the badge, and pushes the fragment with a timestamped tag.
     */
    public void changeToNotificationsFragment(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f,1.0f);
        changeToolBarTitle("Notification");
        toolbarIconsVisibility(false,false,false,true);
        changeNotificationCount(0);

        Fragment notificationObj = new NotificationFragment();
        // The timestamp has one-second resolution, so two opens within the same second produce the
        // same tag and replaceFragment skips the second one.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(notificationObj,"notificationObj"+timeStamp);
    }

    public void setDRAWER_POSITION(int drawerPositionNew){
        DRAWER_POSITION = drawerPositionNew;
    }
    /**
     * The fragment's class name is the back-stack entry name; if a fragment with the same tag is
     * already present, nothing is committed.
     */
    private void replaceFragment(Fragment fragment, String newTag){
        String backStateName =  fragment.getClass().getName();
        String fragmentTag = newTag;

        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.container_frame, fragment, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
    /**
     * Drives only the toggle's icon by feeding animated offsets into onDrawerSlide without moving
     * the drawer: 0.0 draws the burger and 1.0 the arrow, over 500 ms with deceleration.
     */
    public void changeBurgerMenu(float start,float end) {
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                toggle.onDrawerSlide(mDrawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
        toggle.syncState();
    }

    public void changeToolBarTitle(String title){
        toolbarTitleTV.setText(title);
    }

    /**
     * Same effect as setDRAWER_POSITION; both let other code record which screen is showing.
     */
    public void updateDrawerPos(int pos){
        DRAWER_POSITION = pos;
    }

    /**
     * Undoes the LOCK_MODE_LOCKED_CLOSED set by the back-stack screens.
     */
    public void unlockDrawer(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Yes dismisses the dialog and finishes the activity; No only dismisses it. The body text
     * comes from Constants.EXIT_ALERT.
     */
    public void exitAlert(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);

        TextView exitTV = (TextView) dialog.findViewById(R.id.exitTV);
        exitTV.setTypeface(type);
        TextView exitInfoTV = (TextView) dialog.findViewById(R.id.exitInfoTV);
        exitInfoTV.setTypeface(type);
        final TextView noTV = (TextView) dialog.findViewById(R.id.noTV);
        noTV.setTypeface(type_bold);
        final TextView yesTV = (TextView) dialog.findViewById(R.id.yesTV);
        yesTV.setTypeface(type_bold);
        exitInfoTV.setText(Constants.EXIT_ALERT);

        yesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        noTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Also refreshes the login or logout title from preferences. An empty path or the literal
     * string "null" shows the default picture; any other value is appended to IMAGE_BASE_URL and
     * loaded by Picasso, with the default picture shown while loading and on failure.
     */
    public void updateNavigationProfileLayout(String fullName,String profilePic){
        navFullname.setText(fullName);
        loggedInFlag = sharedpreferences.getBoolean("loggedIn",false);
        if(loggedInFlag){
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Logout");
        }else {
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle("Login");
        }
        if (!profilePic.equals("") && !profilePic.equals("null")){
            Picasso.with(this)
                    .load(URLS.IMAGE_BASE_URL+profilePic)
                    .placeholder(R.mipmap.default_pic)  //image to display while the url image is downloading
                    .error(R.mipmap.default_pic)         //image to display if downloading the image fails
                    .into(userProfilePic);
        }
        else {
            userProfilePic.setImageResource(R.mipmap.default_pic);
        }
    }

    public void changeToAboutMeFragment()
    {
        // Does not set DRAWER_POSITION itself; the drawer handler sets it before calling here.
        changeToolBarTitle("About A B Raman");
        toolbarIconsVisibility(true, false, false, true);

        Bundle bundle = new Bundle();

        // The fragment receives fixed query, id, website and logo values.
        bundle.putString("queryText", "A B Raman");
        bundle.putString("leaderId", "16");
        bundle.putString("facebookId", "");
        bundle.putString("website", "https://news.example/communitydetails/82");
        bundle.putString("partyLogo", "dks/utils/inc_icon.jpg");
        Fragment aboutMeObj = new AboutMeFragment();
        aboutMeObj.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, aboutMeObj).commit();
    }
    public void changeToVerticalNewsListFragment(String communityId,String communityName)
    {
        changeToolBarTitle(communityName + "News");
        // -1 is not a menu id, so the equality check in onNavigationItemSelected never matches and
        // news is rebuilt on each tap.
        DRAWER_POSITION=-1;
        Bundle bundle1 = new Bundle();
        bundle1.putString("communityId", communityId);
        bundle1.putString("communityName", communityName);
        Fragment fragment = new VerticalViewPagerNewsList();
        fragment.setArguments(bundle1);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_frame, fragment)
                .commit();
    }

    /**
     * Same pattern as the notifications screen: drawer locked closed, arrow icon, badge cleared,
     * and a timestamped back-stack entry. The bundle is empty.
     */
    public void changeToSubmitDiscussion(){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f,1.0f);
        changeToolBarTitle("Create Discussion");
        toolbarIconsVisibility(false,false,false,true);
        changeNotificationCount(0);
        Bundle bundle = new Bundle();
        Fragment submitDiscussionObj = new DiscussionSubmission();
        submitDiscussionObj.setArguments(bundle);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(submitDiscussionObj,"submitDiscussionObj"+timeStamp);
    }

    /**
     * The discussion id and reply count are passed to DiscussionDetails; as with the other
     * back-stack screens, back or the arrow icon pops this entry.
     */
    public void changeToDiscussionDetails(String discussionId,int discussionReplyCount){
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        DRAWER_POSITION = 4005;
        changeBurgerMenu(0.0f,1.0f);
        changeToolBarTitle("Details");
        toolbarIconsVisibility(false,false,false,true);
        changeNotificationCount(0);

        Bundle bundle = new Bundle();
        bundle.putString("discussionId",discussionId);
        bundle.putInt("discussionReplyCount",discussionReplyCount);
        Fragment discussionDetailsObj = new DiscussionDetails();
        discussionDetailsObj.setArguments(bundle);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(discussionDetailsObj,"discussionDetailsObj"+timeStamp);
    }
}
