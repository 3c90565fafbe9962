package com.solrenor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrenor.R;
import com.solrenor.ui.myplus.MyPlusFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A home section that shows its web page in a WebView; back steps through the page's history.
 */
public class WebFragment extends Fragment implements INavigableHomeFragment {

    protected static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SECTION = "section";

    @BindView(R.id.webView)
    protected WebView webView;

    protected CompositeDisposable subscriptions = new CompositeDisposable();
    // The last URL asked for; loaded when the view is created, the section's own URL when null.
    private String url;
    private boolean clearHistoryOnFinish;

    public static WebFragment newInstance(String url, String title, HomeNavigationBus.Section section) {
        WebFragment fragment = section == HomeNavigationBus.Section.MyPlus ? new MyPlusFragment() : new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String firstUrl = getArguments().getString(ARG_URL);
        final HomeNavigationBus.Section section = (HomeNavigationBus.Section) getArguments().getSerializable(ARG_SECTION);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (clearHistoryOnFinish) {
                    clearHistoryOnFinish = false;
                    view.clearHistory();
                }
                // Any page other than the section's first one is a deeper page.
                if (url != null && !url.equals(firstUrl)) {
                    HomeNavigationBus.publishNavigateDown(section, url);
                }
            }

            // Called for main-frame errors only (the newer overload forwards those here).
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                HomeNavigationBus.publishWebFail(section);
            }
        });
        subscriptions.add(HomeNavigationBus.getWebRetry().subscribe(it -> {
            if (webView != null) {
                webView.reload();
            }
        }));
        loadFirstPage();
    }

    /**
     * Loads the page asked for before the view existed, or the section's own URL.
     */
    protected void loadFirstPage() {
        loadWeb(url != null ? url : getArguments().getString(ARG_URL));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        subscriptions.clear();
        webView = null;
    }

    /**
     * Loads the URL now, or when the view is created if it does not exist yet.
     */
    public void loadWeb(String url) {
        this.url = url;
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void clearHistoryAndLoad(String url) {
        // A WebView keeps the page being left in its history, so it is cleared again once the new
        // page has finished.
        clearHistoryOnFinish = true;
        if (webView != null) {
            webView.clearHistory();
        }
        loadWeb(url);
    }

    @Override
    public boolean handleBack() {
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }
}
