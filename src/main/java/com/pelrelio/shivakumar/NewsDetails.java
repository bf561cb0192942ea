/*
 * Hosts either an article fragment or a comment fragment for one news id in R.id.containerLayout.
 * The id and mode come from an ACTION_VIEW link or from the extras written by the notification
 * service. changeToNewsDetails and changeToCommentFragment swap fragments without touching the
 * back stack, while the related and temp variants go through replaceFragment, which records
 * back-stack entries. isReviewFragment and isFromFCMNotification together decide where back and
 * toolbar navigation lead.
 */
package com.pelrelio.shivakumar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;

import com.pelrelio.shivakumar.fragments.newsDetails.NewsDetailsFragment;
import com.pelrelio.shivakumar.fragments.newsDetails.NewsReview;
import com.pelrelio.shivakumar.utils.Activity_Start;
import com.pelrelio.shivakumar.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetails extends AppCompatActivity {

    private  android.support.v7.widget.Toolbar mToolbar;
    private ActionBar actionBar;
    Intent intentCheck;
    String newsId ;
    Menu menu ;
    int newsDetailsId ;
    boolean isFromFCMNotification ;
    boolean isReviewFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_details);
        intentCheck = getIntent();
        // For a link, the news id is the text before the first hyphen of the last path segment, so
        // a path ending in "1234-road-works" gives "1234"; a segment without a hyphen is used
        // whole. Notification intents carry a timestamp action, so they never take this branch.
        if(Intent.ACTION_VIEW.equals(intentCheck.getAction())){
            Uri data = intentCheck.getData();
            String  lastpath = data.getLastPathSegment();
            String[] arr = lastpath.split("-");
            newsId = arr[0];
            newsDetailsId = Constants.NEWS_DETAILS_NEWS;
            isFromFCMNotification = false;
            if (Constants.SHOW_LOG) Log.e(Constants.TAG, " Data:"+ data+ " lastpath: "+ lastpath);
        }
        else {

            newsId = getIntent().getExtras().getString("newsId");
            // getInt returns 0 when the key is missing, and any value other than NEWS_DETAILS_NEWS
            // opens the comment fragment below.
            newsDetailsId = getIntent().getExtras().getInt("newsDetailsId");
            isFromFCMNotification = getIntent().getExtras().getBoolean("fromNotification");
        }
        if (Constants.SHOW_LOG) Log.e(Constants.TAG, "com.civic.civicnews - NewsDetails");
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(Constants.ACTIONBAR_TITLE_NEWS_DETAILS);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        if(newsDetailsId == Constants.NEWS_DETAILS_NEWS)
            changeToNewsDetails(newsId);
        else
            changeToCommentFragment(newsId);
    }

    @Override
    public void onBackPressed() {
        // Link launches go to the dashboard instead of popping or finishing.
        if(intentCheck != null && Intent.ACTION_VIEW.equals(intentCheck.getAction())) {
            Activity_Start.dashboard(this, 1);
        }
        else if(isFromFCMNotification){
            // From a notification, pressing back on the comment screen first swaps to the article.
            // Only after that does back pop the back stack or open the dashboard.
            if(isReviewFragment){
                changeToNewsDetails(newsId);
                isReviewFragment = false;
            }
            else  if( getSupportFragmentManager().getBackStackEntryCount() >= 1 ){
                super.onBackPressed();
            }else
                Activity_Start.dashboard(this, 1);
        }
        else
        {
            // Ordinary launches pop one fragment entry if there is one, and otherwise finish.
            if( getSupportFragmentManager().getBackStackEntryCount() >= 1 ){
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    /**
     * Follows the same decision tree as onBackPressed. Here super.onBackPressed runs
     * AppCompatActivity's handling directly, bypassing the override above.
     */
    public void onToolbarPressed (){
        if(intentCheck != null && Intent.ACTION_VIEW.equals(intentCheck.getAction())) {
            Activity_Start.dashboard(this, 1);
        }
        else if(isFromFCMNotification){
            if(isReviewFragment){
                changeToNewsDetails(newsId);
                isReviewFragment = false;
            }
            else  if( getSupportFragmentManager().getBackStackEntryCount() >= 1 ){
                super.onBackPressed();
            }else
                Activity_Start.dashboard(this, 1);
        }
        else
        {
            if( getSupportFragmentManager().getBackStackEntryCount() >= 1 ){
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }

    public void changeToolBarTitle(String Title){
        getSupportActionBar().setTitle(Title);
    }

    /**
     * A plain replace with no addToBackStack, so back cannot return to the fragment it replaces.
     * It also resets isReviewFragment, so the next back press follows the non-review path.
     */
    public void changeToNewsDetails(String newsId){
        isReviewFragment = false;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
        newsDetailsFragment.setArguments(bundle);
        actionBar.setTitle("");
        getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, newsDetailsFragment).commit();
    }

    public void changeToRelatedNewsDetails(String newsId){
        isReviewFragment = false;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment newsDetailsFragment = new NewsDetailsFragment();
        newsDetailsFragment.setArguments(bundle);
        actionBar.setTitle("");
        // The tag is the news id followed by the current time as yyyyMMdd_HHmmss, so two opens of
        // the same article in different seconds get different tags.
        String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(newsDetailsFragment,newsId+timeStamp);
    }

    /**
     * Sets isReviewFragment before the swap, which makes a back press after a notification launch
     * return to the article.
     */
    public void changeToCommentFragment(String newsId){
        isReviewFragment = true;
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment fragment= new NewsReview();
        fragment.setArguments(bundle);
        getSupportActionBar().setTitle("Comment");
        getSupportFragmentManager().beginTransaction().replace(R.id.containerLayout, fragment).commit();

    }

    public void changeToCommentFragmentTemp(String newsId){
        isReviewFragment = true;

        Bundle bundle = new Bundle();
        bundle.putString("newsId", newsId);
        Fragment fragment= new NewsReview();
        fragment.setArguments(bundle);
        getSupportActionBar().setTitle("Comment");
        String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        replaceFragment(fragment,newsId+timeStamp);
    }




    /**
     * Entries are named by fragment class, not by tag. popBackStackImmediate with flag 0 pops
     * everything above the latest entry of that class and returns true if it popped; in that case
     * fragmentToAdd and its newsId argument are never shown. Only when nothing was popped is the
     * fragment committed and a new named entry pushed.
     */
    private void replaceFragment(Fragment fragmentToAdd, String fragmentTag) {
        String backStateName = fragmentToAdd.getClass().getName();
        FragmentManager manager = getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
        if (!fragmentPopped) { //fragment not in back stack, create it.
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.containerLayout, fragmentToAdd, fragmentTag);
            ft.addToBackStack(backStateName);
            ft.commit();
        }

    }

}
