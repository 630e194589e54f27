/*
 * Fragment that plays an embedded video. It reads an embed URL, a width and a height from its
 * arguments and loads a small HTML page holding an iframe into a WebView.
 */
package net.dravodex.prayermate.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.dravodex.prayermate.R;

public class VideoPlayerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_video_player, container, false);
        Bundle args = getArguments();
        // If there are no arguments, or any of the three keys is missing, the bare layout is
        // returned and the WebView stays empty.
        if (args == null || !args.containsKey("video_embed_url") || !args.containsKey("width") || !args.containsKey("height"))
            return rootView;

        String videoEmbedUrl = args.getString("video_embed_url");
        int width = args.getInt("width");
        int height = args.getInt("height");
        // A null or empty URL also skips loading, while the width and height are used exactly as
        // given.
        if (videoEmbedUrl != null && videoEmbedUrl.length() > 0) {
            WebView videoPlayer = (WebView) rootView.findViewById(R.id.video_player);
            setVideo(videoPlayer, width, height, videoEmbedUrl);
        }

        return rootView;
    }

    protected void setVideo(WebView view, int width, int height, String videoEmbedUrl) {
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load the navigated URL itself instead of
                // passing it to another app.
                return false;
            }
        };
        view.setWebViewClient(client);
        WebSettings webSettings = view.getSettings();
        // JavaScript is enabled before the page loads, so scripts inside the iframe can run.
        webSettings.setJavaScriptEnabled(true);

        String html = "<html><body style='border:0px;margin:0px;padding:0px;'><iframe width=\"%d\" height=\"%d\" src=\"%s\" frameborder=\"0\" allow=\"encrypted-media\" allowfullscreen></iframe></body></html>";
        // The width and height fill the two %d slots and the URL fills the %s slot, so 640 and 360
        // give an iframe with width="640" height="360".
        html = String.format(html, width, height, videoEmbedUrl);
        view.loadData(html, "text/html", "utf-8");
    }

}
