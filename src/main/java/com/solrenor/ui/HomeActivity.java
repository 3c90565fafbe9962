/*
 * Runs the main screen. Once DataManager's configuration stream emits, it inflates the layout,
 * tints the window and toolbar with the configured color, and builds a bottom navigation bar whose
 * tabs match pages of a HomeViewPagerAdapter by position, with a tabless score pager added after
 * the tabs in one layout. The positions of the optional handicap, MyPlus, randa and score pages
 * are stored in index fields that the tab listener, the bus handlers and the back handling read
 * later. Events from MyPlusBus and HomeNavigationBus drive sign-in refreshes, jumps to the score
 * pager, back-icon visibility and a delayed web-failure dialog, and every subscription is
 * collected in one CompositeDisposable.
 */
package com.solrenor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.solrenor.EncodingHelper;
import com.solrenor.Interfaces.Salir;
import com.solrenor.Modals.ModalSalir;
import com.solrenor.Modals.ModalWebFail;
import com.solrenor.Models.Configuration;
import com.solrenor.R;
import com.solrenor.data.DataManager;
import com.solrenor.data.ImageManager;
import com.solrenor.data.UserManager;
import com.solrenor.data.api.ApiFacade;
import com.solrenor.ui.handicap.HandicapPagerFragment;
import com.solrenor.ui.myplus.MyPlusBottomNavigationItem;
import com.solrenor.ui.myplus.MyPlusBus;
import com.solrenor.ui.myplus.MyPlusFragment;
import com.solrenor.ui.myplus.score.ScorePagerFragment;
import com.solrenor.utils.Utilities;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives onFinishSalir from the exit modal and the retry, cancel and dismiss callbacks from the
 * web-failure modal, both of which this activity shows itself.
 */
public class HomeActivity extends AppCompatActivity implements Salir, ModalWebFail.WebFailListener {

    /**
     * Log tag built from the simple class name, used by the debug logs in the post-scores click
     * and checkIfShowBack.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Assigned only after the bottom bar is built and in the post-scores click, so it does not
     * follow later tab changes.
     */
    Fragment currentFragment;
    @BindView(R.id.toolbarBackActionIcon)
    ImageView backActionIcon;
    @BindView(R.id.view_pager)
    AHBottomNavigationViewPager viewPager;
    @BindView(R.id.homeCoordinatorLayout)
    View rootView;
    @BindView(R.id.toolbarSignOutActionIcon)
    ImageView signoutMenuItem;
    @BindView(R.id.bottom_navigation)
    AHBottomNavigation bottomNavigation;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    HomeViewPagerAdapter adapter;
    @BindView(R.id.b_post_scores)
    Button bPostScores;
    /**
     * Holds every subscription made here, including the nested picture download and those added on
     * each checkSignedIn or sign-out, so that onDestroy can release them together.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set true when checkSignedIn gets a user, and false on its error or after sign-out. It gates
     * the MyPlusFragment branch of reloadSectionHome.
     */
    boolean signedIn;
    /**
     * Stops more than one failure dialog from being scheduled. Only onRetryWebClicked and
     * onDismissWebFail reset it.
     */
    boolean showingWebFail;
    Configuration configuration;
    /**
     * Set to 2 when the generic layout adds the handicap tab, otherwise -1. myPlusTabIndex depends
     * on it.
     */
    int handicapTabIndex = -1;
    /**
     * Page and tab position of MyPlus, or -1 when the configuration disables it.
     */
    int myPlusTabIndex = -1;
    /**
     * True while the MyPlus tab is showing the score pager instead of the MyPlus page. Reselecting
     * that tab then returns to the score pager.
     */
    private boolean mIsScoreActive;
    /**
     * Adapter position of the ScorePagerFragment. Only the generic layout with MyPlus sets it,
     * always after every tab, so it stays -1 otherwise.
     */
    private int scoreIndex = -1;
    /**
     * Adapter position of the randa page, or -1 when randa is disabled or the mxpgt layout is
     * used.
     */
    private int randaIndex = -1;

    /**
     * Created only when MyPlus is enabled. While it is null, the user picture and sign-out updates
     * are skipped.
     */
    MyPlusBottomNavigationItem myPlusBottomNavigationItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup waits for the configuration because initViews calls setContentView. Bound
        // views stay null until this first emission.
        subscriptions.add(DataManager.getConfiguration().subscribe(configuration -> {
            this.configuration = configuration;
            initViews(configuration);
            checkSignedIn();
        }));
        // Codes handled here: 0 refreshes the screen after a sign-in, and 5 jumps to the score
        // pager (the post-scores button publishes 5 when isPostScore is set). Other codes are
        // ignored.
        subscriptions.add(MyPlusBus.getEvents().subscribe(it -> {
            if (it == 0) {
                signoutMenuItem.setVisibility(View.VISIBLE);
                bPostScores.setVisibility(View.VISIBLE);
                // Passes fixed positions 0 to 3 and reloads each web page from its configured URL.
                // See reloadSectionHome for how index 3 is matched.
                reloadSectionHome(0);
                reloadSectionHome(1);
                reloadSectionHome(2);
                reloadSectionHome(3);
                checkSignedIn();
            } else if(it == 5) {
                // viewPager is bound only after the configuration arrives, so an early event is
                // dropped.
                if (viewPager != null) {
                    // Example: generic layout with handicap and MyPlus but no randa gives tabs 0
                    // to 3 and the score pager at 4. The bar highlights tab 3 while the pager
                    // moves to page 4, which has no tab.
                    if (scoreIndex != -1) {

                        bottomNavigation.setCurrentItem(myPlusTabIndex, false);
                        viewPager.setCurrentItem(scoreIndex);
                        mIsScoreActive = true;
                        // Shown so the user can step back from the score pager to the MyPlus page
                        // through checkIfShowBack.
                        backActionIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
        checkGoToFromNotification();
    }

    /**
     * Acts only when the launching intent carries a "type" extra. If it also carries "landingURL",
     * it registers an adapter listener that loads that URL into the WebFragment it is given. It
     * then selects a tab: "NOT" selects home (0), "SCO" selects scoring (1), "MY" selects MyPlus,
     * and any other type selects nothing.
     */
    private void checkGoToFromNotification() {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("type") != null) {
            String type = getIntent().getStringExtra("type");
            String landingUrl = getIntent().getStringExtra("landingURL");
            if (type != null) {
                if (landingUrl != null) {
                    // Only a WebFragment handed to this listener loads the landing URL. Other page
                    // types are left untouched.
                    adapter.setSingleEventListener(fragment -> {
                        if (fragment instanceof WebFragment) {
                            ((WebFragment)fragment).loadWeb(landingUrl);
                        }
                    });
                }
                switch (type) {
                    case "NOT":
                        bottomNavigation.setCurrentItem(0, true);
                        break;
                    case "SCO":
                        bottomNavigation.setCurrentItem(1, true);
                        break;
                    case "MY":
                        bottomNavigation.setCurrentItem(myPlusTabIndex, true);
                        break;
                }
            }
        }
    }

    /**
     * On an emitted user, marks the activity signed in, passes the user's token to
     * ApiFacade.sendFireTokenIfNeeded, runs DataManager.checkMyGroup, and then downloads the
     * user's picture for the MyPlus tab item. Each call adds new subscriptions to the shared
     * composite.
     */
    private void checkSignedIn() {
        subscriptions.add(UserManager.getSignedInUser().subscribe(user -> {
            signedIn = true;
            ApiFacade.sendFireTokenIfNeeded(HomeActivity.this, user.getToken());
            DataManager.checkMyGroup(HomeActivity.this);
            // Nested inside the user subscription but added to the same composite, so onDestroy
            // also clears it.
            subscriptions.add(ImageManager.downloadUserPicture(user).subscribe(it -> {
                if (myPlusBottomNavigationItem != null) {
                    // The application context is passed so the item does not hold a reference to
                    // this activity.
                    myPlusBottomNavigationItem.setUser(getApplicationContext(), user, it);
                }
            }, error -> {
                // A failed download only shows a short toast and logs the error. The signed-in
                // state stays true.
                Toast.makeText(getApplicationContext(), "Ha ocurrido un error", Toast.LENGTH_SHORT).show();
                Log.e("error", "error downloading user picture", error);
            }));
        }, error -> {
            // Any error from the user stream counts as signed out, and no message is shown.
            signedIn = false;
        }));
    }

    /**
     * Returns the MyPlus tab item to its signed-out look after a successful sign-out. It does
     * nothing when MyPlus is disabled.
     */
    private void checkSignedOut() {
        if (myPlusBottomNavigationItem != null) {
            myPlusBottomNavigationItem.setSignedOut();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes the current subscriptions but leaves the composite usable, unlike
        // dispose().
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }
    }

    private void initViews(final Configuration configuration) {
        // Color.parseColor throws IllegalArgumentException for an unparseable color string, so the
        // configured color must be a valid color string such as "#RRGGBB".
        final int mainColor = Color.parseColor(configuration.getColor());

        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            ColorDrawable colorDrawable = new ColorDrawable(mainColor);
            // set the background window of the content
            window.setBackgroundDrawable(colorDrawable);
            // tint the status bar with the main color
            window.setStatusBarColor(mainColor);
        }
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        bPostScores.setOnClickListener(v -> {
            // With isPostScore, publishing 5 makes the handler in onCreate show the score pager.
            // Otherwise the MyPlus tab and page are shown and its WebFragment loads the post-score
            // page with the device language as the lang parameter, for example lang=es on a
            // Spanish device.
            if (configuration.isPostScore()) {
                MyPlusBus.publish(5);
            } else {
                Log.d(TAG, "initViews: ");
                bottomNavigation.setCurrentItem(myPlusTabIndex, false);
                viewPager.setCurrentItem(myPlusTabIndex, false);
                Log.d(TAG, "initViews: ");
                // Re-read after the page switch so the WebFragment check applies to the MyPlus
                // page rather than the one shown before.
                currentFragment = adapter.getCurrentFragment();
                if (currentFragment instanceof WebFragment) {
                    String url = String.format("https://appx.teeline.example/postscore?lang=%s", Locale.getDefault().getLanguage());
                    ((WebFragment)currentFragment).loadWeb(url);

                }
            }
        });
        bPostScores.setTextColor(mainColor);
        toolbar.setBackgroundColor(mainColor);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Hidden until a navigate-down event for the visible section shows it.
        backActionIcon.setVisibility(View.INVISIBLE);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/century.ttf");

        initBottomBar(configuration, font);
        // Sign-out icon and post-scores button start hidden and are revealed only when the
        // signed-in user stream emits.
        signoutMenuItem.setVisibility(View.GONE);
        bPostScores.setVisibility(View.GONE);
        subscriptions.add(UserManager.getSignedInUser().subscribe(user -> {
            signoutMenuItem.setVisibility(View.VISIBLE);
            bPostScores.setVisibility(View.VISIBLE);
        }, throwable -> {
            signoutMenuItem.setVisibility(View.GONE);
            bPostScores.setVisibility(View.GONE);
        }));
        // Each event's first value is a section. The back icon appears only if that section's tab
        // is selected: Home at 0, Scoring at 1, MyPlus at its index. Handicap shows it without a
        // check, and sections not listed, such as Calendar, Ranking, Entry or Randa, are ignored.
        subscriptions.add(HomeNavigationBus.getNavigateDown().subscribe(it -> {
            switch (it.first) {
                case MyPlus:
                    if (bottomNavigation.getCurrentItem() == myPlusTabIndex)
                        backActionIcon.setVisibility(View.VISIBLE);
                    break;
                case Home:
                    if (bottomNavigation.getCurrentItem() == 0)
                        backActionIcon.setVisibility(View.VISIBLE);
                    break;
                case Scoring:
                    if (bottomNavigation.getCurrentItem() == 1)
                        backActionIcon.setVisibility(View.VISIBLE);
                    break;
                case Handicap:
                    backActionIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }));
        // The first failure schedules the modal 1200 ms later. Later failures are ignored until
        // the flag is reset by retry or dismiss.
        subscriptions.add(HomeNavigationBus.getWebFail().subscribe(it -> {
            if (!showingWebFail) {
                showingWebFail = true;
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    ModalWebFail modalWebFail = ModalWebFail.newInstance();
                    modalWebFail.show(getSupportFragmentManager(), "web_fail_dialog");
                }, 1200);
            }
        }));
    }

    /**
     * Clearing the flag before publishing the retry lets a failure during the retry show the
     * dialog again.
     */
    @Override
    public void onRetryWebClicked() {
        showingWebFail = false;
        HomeNavigationBus.publishWebRetry();
    }

    /**
     * Leaves showingWebFail unchanged. onDismissWebFail is where the flag is reset.
     */
    @Override
    public void onCancelWebClicked() {
    }

    @Override
    public void onDismissWebFail() {
        showingWebFail = false;
    }

    /**
     * Fills the item and fragment lists in parallel, so tab i always shows fragment i. It then
     * styles the bar and creates the adapter. This must run after ButterKnife.bind, and getCodigo
     * must not be null because equals is called on it.
     */
    private void initBottomBar(final Configuration configuration, final Typeface font) {

        final List<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
        final ArrayList<Fragment> fragments = new ArrayList<>();

        final String codigo = configuration.getCodigo();
        // Only the exact code "mxpgt" selects the five-tab web layout. Every other code uses the
        // generic layout.
        if (codigo.equals("mxpgt")) {
            initMxpgtBottomBar(bottomNavigationItems, fragments);
        } else {
            initGenericBottomBar(bottomNavigationItems, fragments);
        }

        // Set Item
        bottomNavigation.addItems(bottomNavigationItems);

        // Set colors and typeface
        bottomNavigation.setForceTint(true);
        bottomNavigation.setAccentColor(Color.parseColor(configuration.getColor()));
        bottomNavigation.setTitleTypeface(font);
        // When this resource flag is true, the bar background takes the main color, inactive tabs
        // turn light grey, and the accent becomes white, replacing the accent set just above.
        if (getResources().getBoolean(R.bool.change_bottom_navigation_bg)) {
            bottomNavigation.setDefaultBackgroundColor(Color.parseColor(configuration.getColor()));
            bottomNavigation.setInactiveColor(Color.parseColor("#CCCCCC"));
            bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        }

        adapter = new HomeViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With the limit equal to the tab count, every page stays within range of any current
        // page. Example: four tabs plus the score pager at 4 are at most 4 pages apart, so web
        // pages keep their state across tab switches.
        viewPager.setOffscreenPageLimit(bottomNavigationItems.size());
        currentFragment = adapter.getCurrentFragment();
    }

    /**
     * Builds the web tabs Home 0, Scoring 1, Calendar 2, Ranking 3 and Entry 4, plus MyPlus at 5
     * when enabled. This layout adds no handicap, randa or score pages, so scoreIndex and
     * randaIndex stay -1.
     */
    private void initMxpgtBottomBar(final List<AHBottomNavigationItem> bottomNavigationItems, final List<Fragment> fragments) {
        final Locale locale = Locale.getDefault();
        // English titles are used only when the language code is exactly "en". Every other
        // language gets the default titles.
        final boolean isEn = locale.getLanguage().equals("en");
        final String homeTitle = isEn ? configuration.getHome_tit_en() : configuration.getHome_tit();
        final String scoringTitle = isEn ? configuration.getScoring_tit_en() : configuration.getScoring_tit();
        final String calendarTitle = isEn ? configuration.getScoring_calendar_tit_en() : configuration.getScoring_calendar_tit();
        final String entryTitle = isEn ? configuration.getScoring_entry_tit_en() : configuration.getScoring_entry_tit();
        final String rankingTitle = isEn ? configuration.getScoring_ranking_tit_en() : configuration.getScoring_ranking_tit();
        final String myPlusTitle = isEn ? configuration.getMyplus_tit_en() : configuration.getMyplus_tit();

        final String finalTitle = EncodingHelper.fromHtmlCodes(homeTitle);
        final String scoreTitle = EncodingHelper.fromHtmlCodes(scoringTitle);
        final String myPlusFinalTitle = EncodingHelper.fromHtmlCodes(myPlusTitle);
        // Create items
        final AHBottomNavigationItem item0 = new AHBottomNavigationItem(finalTitle, R.drawable.ic_home4);
        bottomNavigationItems.add(item0);
        WebFragment homeFragment = WebFragment.newInstance(configuration.getHome(), finalTitle, HomeNavigationBus.Section.Home);
        fragments.add(homeFragment);

        final AHBottomNavigationItem item1 = new AHBottomNavigationItem(scoreTitle, R.drawable.ic_scoring4);
        bottomNavigationItems.add(item1);
        WebFragment scoringFragment = WebFragment.newInstance(configuration.getScoring(), scoreTitle, HomeNavigationBus.Section.Scoring);
        fragments.add(scoringFragment);

        final AHBottomNavigationItem item2 = new AHBottomNavigationItem(calendarTitle, R.drawable.ic_calendar3);
        bottomNavigationItems.add(item2);
        WebFragment calendarFragment = WebFragment.newInstance(configuration.getScoring_calendar(), calendarTitle, HomeNavigationBus.Section.Calendar);
        fragments.add(calendarFragment);

        final AHBottomNavigationItem item3 = new AHBottomNavigationItem(rankingTitle, R.drawable.ic_ranking3);
        bottomNavigationItems.add(item3);
        WebFragment rankingFragment = WebFragment.newInstance(configuration.getScoring_ranking(), rankingTitle, HomeNavigationBus.Section.Ranking);
        fragments.add(rankingFragment);

        final AHBottomNavigationItem item4 = new AHBottomNavigationItem(entryTitle, R.drawable.ic_entry3);
        bottomNavigationItems.add(item4);
        WebFragment entryFragment = WebFragment.newInstance(configuration.getScoring_entry(), entryTitle, HomeNavigationBus.Section.Entry);
        fragments.add(entryFragment);
        // Only the exact string "si" enables MyPlus. A null or any other value leaves it out.
        if ("si".equals(configuration.getHay_myplus())) {
            myPlusBottomNavigationItem = new MyPlusBottomNavigationItem(myPlusFinalTitle, R.drawable.ic_myplus3, bottomNavigation);
            bottomNavigationItems.add(myPlusBottomNavigationItem);
            WebFragment myplusFragment = WebFragment.newInstance(configuration.getMyplus_url(), myPlusFinalTitle, HomeNavigationBus.Section.MyPlus);
            fragments.add(myplusFragment);

            // MyPlus is always last here, so its index is 5.
            myPlusTabIndex = fragments.size() - 1;
        } else {
            myPlusTabIndex = -1;
        }
        // Set listeners
        bottomNavigation.setOnTabSelectedListener((int position, boolean wasSelected) -> {
            viewPager.setCurrentItem(position, false);
            return true;
        });
    }

    /**
     * Builds Home 0 and Scoring 1, then optionally Handicap, MyPlus and randa in that order. When
     * MyPlus is on, it appends the tabless ScorePagerFragment last.
     */
    private void initGenericBottomBar(final List<AHBottomNavigationItem> bottomNavigationItems, final List<Fragment> fragments) {
        final Locale locale = Locale.getDefault();
        final boolean isEn = locale.getLanguage().equals("en");
        final String homeTitle = isEn ? configuration.getHome_tit_en() : configuration.getHome_tit();
        final String scoringTitle = isEn ? configuration.getScoring_tit_en() : configuration.getScoring_tit();
        final String myPlusTitle = isEn ? configuration.getMyplus_tit_en() : configuration.getMyplus_tit();
        final String handicapTitle = isEn ? configuration.getHandicap_tit_en() : configuration.getHandicap_tit();

        final String finalTitle = EncodingHelper.fromHtmlCodes(homeTitle);
        final String scoreTitle = EncodingHelper.fromHtmlCodes(scoringTitle);
        final String handicapFinalTitle = EncodingHelper.fromHtmlCodes(handicapTitle);
        final String myPlusFinalTitle = EncodingHelper.fromHtmlCodes(myPlusTitle);
        // Create items
        final AHBottomNavigationItem item0 = new AHBottomNavigationItem(finalTitle, R.drawable.ic_home3);
        bottomNavigationItems.add(item0);
        WebFragment homeFragment = WebFragment.newInstance(configuration.getHome(), finalTitle, HomeNavigationBus.Section.Home);
        fragments.add(homeFragment);

        final AHBottomNavigationItem item1 = new AHBottomNavigationItem(scoreTitle, R.drawable.ic_scoring3);
        bottomNavigationItems.add(item1);
        WebFragment scoringFragment = WebFragment.newInstance(configuration.getScoring(), scoreTitle, HomeNavigationBus.Section.Scoring);
        fragments.add(scoringFragment);

        if ("si".equals(configuration.getHay_handicap())) {
            final AHBottomNavigationItem item2 = new AHBottomNavigationItem(handicapFinalTitle, R.drawable.ic_handicap);
            bottomNavigationItems.add(item2);
            HandicapPagerFragment handicap = new HandicapPagerFragment();
            fragments.add(handicap);
            // Handicap always directly follows Scoring, so its index is fixed at 2.
            handicapTabIndex = 2;
        } else {
            handicapTabIndex = -1;
        }
        if ("si".equals(configuration.getHay_myplus())) {
            myPlusBottomNavigationItem = new MyPlusBottomNavigationItem(myPlusFinalTitle, R.drawable.ic_myplus3, bottomNavigation);
            bottomNavigationItems.add(myPlusBottomNavigationItem);
            WebFragment myplusFragment = WebFragment.newInstance(configuration.getMyplus_url(), myPlusFinalTitle, HomeNavigationBus.Section.MyPlus);
            fragments.add(myplusFragment);
            // Example: with handicap on, MyPlus is at 3, and without it MyPlus is at 2.
            myPlusTabIndex = handicapTabIndex == 2 ? 3 : 2;
        } else {
            myPlusTabIndex = -1;
        }
        // This flag is a boolean getter, unlike the "si" string flags above.
        if (configuration.getHay_randa()) {
            String title = isEn ? configuration.getRanda_tit_en() : configuration.getRanda_tit();
            RandaNavigationItem navigationItem = new RandaNavigationItem(title,
                    R.drawable.ic_randa3, bottomNavigation);
            bottomNavigationItems.add(navigationItem);
            WebFragment randaFragment = WebFragment.newInstance(Configuration.RANDA_URL, title, HomeNavigationBus.Section.Randa);
            fragments.add(randaFragment);
            // Example: handicap, MyPlus and randa all on puts randa at 4 and the score pager at 5.
            // Without handicap, randa is at 3 and the score pager at 4.
            randaIndex = fragments.size() -1;
        }
        // the score pages have no tab of their own; they are shown from the MyPlus tab
        if ("si".equals(configuration.getHay_myplus())) {
            ScorePagerFragment scoreFragment = ScorePagerFragment.newInstance();
            fragments.add(scoreFragment);
            scoreIndex = fragments.size() - 1;
        }
        // Set listeners
        bottomNavigation.setOnTabSelectedListener((int position, boolean wasSelected) -> {
            // Positions up to 3 move the pager. A higher position leaves the page unchanged, opens
            // randa if it is the randa tab, and returns false. Example: with randa at 4, tapping
            // it only launches randa, while with randa at 3 the randa web page is shown and randa
            // is launched as well.
            if (position <= 3) {
                // Reselecting MyPlus while the score pager was active returns to the score pager
                // rather than the MyPlus page.
                if (position == myPlusTabIndex && mIsScoreActive) {
                    viewPager.setCurrentItem(scoreIndex, false);
                    mIsScoreActive = true;
                } else {
                    viewPager.setCurrentItem(position, false);
                    if (position == myPlusTabIndex) {
                        // Choosing the MyPlus page directly ends score mode, so the next reselect
                        // shows MyPlus.
                        mIsScoreActive = false;
                    } else if (position == randaIndex) {
                        openRanda();
                    }
                }
            } else {
                if (position == randaIndex) {
                    openRanda();
                }
                return false;
            }
            return true;
        });
    }

    /**
     * Launches the installed package through its launch intent. If the package is missing or has
     * no launch intent, it shows the dialog instead.
     */
    private void openRanda() {
        PackageManager packageManager = getPackageManager();
        if (Utilities.isPackageInstalled("com.randa.android", packageManager)) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.randa.android");
            if (launchIntent != null) {
                startActivity(launchIntent);
            } else {
                showRandaDialog();
            }
        } else {
            showRandaDialog();
        }
    }

    /**
     * Asks the user to accept the randa conditions. Yes opens the configured Android URL full
     * screen through Utilities, and no just closes the dialog.
     */
    private void showRandaDialog() {
        AlertDialog.Builder randaDialog = new AlertDialog.Builder(HomeActivity.this);
        randaDialog.setMessage(R.string.randa_conditions);
        randaDialog.setPositiveButton(R.string.yes,
                (dialog, which) -> {
                    dialog.dismiss();
                    Utilities.openFullScreenURL(configuration.getRanda_android(), HomeActivity.this);
                });
        randaDialog.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = randaDialog.create();
        alertDialog.show();
    }

    /**
     * The indices are fixed section positions, not the dynamic tab indices. Index 3 loads the
     * MyPlus URL only when MyPlus is at 3, so the tab that another layout puts there keeps its own
     * content. The last branch is checked for the other indices.
     */
    private void reloadSectionHome(final int index) {
        if (index == 0) {
            if (adapter.getItem(index) instanceof WebFragment) {
                ((WebFragment) adapter.getItem(index)).clearHistoryAndLoad(configuration.getHome());
            }
        } else if (index == 1) {
            if (adapter.getItem(index) instanceof WebFragment) {
                ((WebFragment) adapter.getItem(index)).clearHistoryAndLoad(configuration.getScoring());
            }
        } else if (index == 3 && index == myPlusTabIndex) {
            if (adapter.getItem(index) instanceof WebFragment) {
                ((WebFragment) adapter.getItem(index)).clearHistoryAndLoad(configuration.getMyplus_url());
            }
        } else if (index == myPlusTabIndex && signedIn) {
            if (adapter.getItem(index) instanceof MyPlusFragment) {
                ((MyPlusFragment) adapter.getItem(index)).showMyPlusHome();
            }
        }
    }


    /**
     * Runs after the current page handled a back step. It casts the page at the given position to
     * INavigableHomeFragment, so every adapter page must implement it. If the page can still go
     * back, the icon stays and the score pager's first or card page returns to MyPlus. Otherwise
     * the icon is hidden after 200 ms.
     */
    private void checkIfShowBack(int position) {
        Log.d(TAG, String.format("checkIfShowBack: position: %d - adapter item is ScorePagerFragment: %s", position,
                adapter.getItem(position) instanceof ScorePagerFragment));
        if (((INavigableHomeFragment) adapter.getItem(position)).canGoBack()) {
            backActionIcon.setVisibility(View.VISIBLE);
            if (position == scoreIndex) {
                if (adapter.getItem(position) instanceof ScorePagerFragment) {
                    boolean isFirst = ((ScorePagerFragment) adapter.getItem(position)).isFirstPage();
                    boolean isCard = ((ScorePagerFragment) adapter.getItem(position)).isCardPage();
                    Log.d(TAG, "checkIfShowBack: isFirstPage: " + isFirst);
                    if (isFirst || isCard) {
                        // Moves the pager back to the MyPlus page, while the bar is already on the
                        // MyPlus tab. Clearing mIsScoreActive makes the next MyPlus tap show
                        // MyPlus itself.
                        viewPager.setCurrentItem(myPlusTabIndex);
                        mIsScoreActive = false;
                    }
                    // A card page also has its bus cleared through the score pager before leaving.
                    if (isCard) {
                        ((ScorePagerFragment) adapter.getItem(position)).clearBus();
                    }
                }
            }
        } else {
            final Handler handler = new Handler();
            // Hiding the icon after a 200 ms delay rather than at once.
            handler.postDelayed(() -> backActionIcon.setVisibility(View.INVISIBLE), 200);
        }
    }

    /**
     * The toolbar back icon takes the same path as the system back button.
     */
    @OnClick(R.id.toolbarBackActionIcon)
    public void onBackActionIconClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The current page gets the back press first. If it cannot handle it, the exit modal is
        // shown and its answer comes back through onFinishSalir.
        if (!((INavigableHomeFragment)adapter.getCurrentFragment()).handleBack()) {
            ModalSalir modalSalir = ModalSalir.newInstance();
            modalSalir.show(getSupportFragmentManager(), "salir_dialog");
        } else {
            checkIfShowBack(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onFinishSalir(final boolean exit) {
        // A false answer keeps the activity open.
        if (exit) {
            finish();
        }
    }

    /**
     * On a successful sign-out, clears signedIn, publishes 1 on MyPlusBus, hides the signed-in
     * controls, reloads the fixed sections, wipes the "variables" preferences and resets the
     * MyPlus tab item. Errors are only logged.
     */
    @OnClick(R.id.toolbarSignOutActionIcon)
    public void onOptionsItemSelected() {
        subscriptions.add(UserManager.signOut(this).subscribe(user -> {
            signedIn = false;
            // This activity's own MyPlusBus handler reacts only to 0 and 5, so code 1 is for other
            // subscribers.
            MyPlusBus.publish(1);
            signoutMenuItem.setVisibility(View.GONE);
            bPostScores.setVisibility(View.GONE);
            // signedIn is already false here, so reloadSectionHome skips its MyPlusFragment branch
            // during these reloads.
            reloadSectionHome(0);
            reloadSectionHome(1);
            reloadSectionHome(2);
            reloadSectionHome(3);
            // apply() writes the cleared preferences in the background.
            getSharedPreferences("variables", Context.MODE_PRIVATE).edit().clear().apply();
            checkSignedOut();
        }, error -> Log.e("teeline signout", "error saliendo", error)));
    }
}
