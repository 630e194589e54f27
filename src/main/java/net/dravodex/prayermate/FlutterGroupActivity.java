/*
 * Shows a ListFragment for one category inside the activity's fragment container. The category_id
 * from the launching intent is passed as the fragment argument, defaulting to 0 when absent. The
 * two click handlers only log and open the clicked view's context menu.
 */
package net.dravodex.prayermate;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentContainerView;

import dagger.hilt.android.AndroidEntryPoint;

import net.dravodex.prayermate.slides.ListFragment;

@AndroidEntryPoint
public class FlutterGroupActivity extends Hilt_FlutterGroupActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flutter_group);

        FragmentContainerView container = findViewById(R.id.flutter_group_fragment);
        ListFragment listFragment = new ListFragment();

        Bundle args = new Bundle();
        // getLongExtra returns 0 when the intent has no category_id, so the fragment always gets a
        // value.
        args.putLong("category_id", getIntent().getLongExtra("category_id", 0));

        listFragment.setArguments(args);


        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.flutter_group_fragment, listFragment)
                .commit();
    }

    /**
     * The single View parameter is the signature an XML onClick attribute requires. The menu shown
     * is whatever context menu the view has.
     */
    public void showCategorySettings(View view) {
        Log.v("pm", "showCategorySettings");
        view.showContextMenu();
    }

    public void showShareSettings(View view) {
        Log.v("pm", "showShareSettings");
        view.showContextMenu();
    }
}
