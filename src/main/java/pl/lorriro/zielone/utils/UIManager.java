package pl.lorriro.zielone.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import pl.lorriro.zielone.Configuration;
import pl.lorriro.zielone.R;

/**
 * Shows the main screen's loading and offline states around the WebView.
 */
public class UIManager {

    private final View webView;
    private final ProgressBar progressBarBottom;
    private final ProgressBar progressSpinner;
    private final View offlineContainer;

    public UIManager(Activity activity) {
        webView = activity.findViewById(R.id.webView);
        progressBarBottom = activity.findViewById(R.id.progressBarBottom);
        progressSpinner = activity.findViewById(R.id.progressSpinner);
        offlineContainer = activity.findViewById(R.id.offlineContainer);
    }

    public void setLoading(boolean loading) {
        progressSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            progressBarBottom.setProgress(0);
        }
    }

    /**
     * The bottom bar follows the progress until the page is done; from the threshold on the
     * spinner is hidden.
     */
    public void setLoadingProgress(int progress) {
        progressBarBottom.setProgress(progress);
        progressBarBottom.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        if (progress >= Configuration.PROGRESS_THRESHOLD) {
            setLoading(false);
        }
    }

    public void setOffline(boolean offline) {
        offlineContainer.setVisibility(offline ? View.VISIBLE : View.GONE);
        webView.setVisibility(offline ? View.GONE : View.VISIBLE);
    }
}
