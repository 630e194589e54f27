/*
 * Lets a signed-in, non-anonymous user ask to join the shared list named by the group_id extra,
 * with an optional request message, while showing and editing the profile name kept under
 * user_props in their Firebase user root. onCreate reads the extras, wires focus listeners that
 * swap the options menu for a Done menu, and loads the profile once. The join button goes through
 * joinGroup, which either prompts for sign-in, passing the group id through SignInActivity and
 * back via onActivityResult, or hands the request to the injected use case. That use case reports
 * through the SharedListStatusListener callbacks, which hide the spinner and show a success,
 * pending or failure message. Back presses need confirmation first.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import javax.inject.Inject;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.usecases.JoinSharedListUseCase;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.util.UriHelper;

public class JoinListActivity extends Hilt_JoinListActivity implements SharedListStatusListener {
        static final String TAG = "Groups";
    /**
     * Item id for the context-menu entry that starts name editing, matched in the switch of
     * onContextItemSelected, so it must stay a compile-time constant; Menu.FIRST is 1, giving 7.
     */
    static final int kChangeProfileName = Menu.FIRST + 6;

    /**
     * Built with no looper argument, so it posts to the thread that created the activity;
     * loadProfileImageUrl uses it to update views there.
     */
    Handler handler = new Handler();
    ValueEventListener mProfileListener;
    DatabaseReference mUserProps;
    /**
     * Set only from a non-empty group_id extra; if it stays null, onCreate ends the activity with
     * RESULT_CANCELED.
     */
    private String mGroupId;
    /**
     * Optional, used only to personalize the title, button label and request hint.
     */
    private String mGroupName;
    /**
     * Captured in onCreateOptionsMenu; while it is null, showDoneMenu and restoreMenu do nothing.
     */
    private Menu mMenu;

    /**
     * Filled by JoinListActivity_MembersInjector and released in onDestroy.
     */
    @Inject
    net.dravodex.prayermate.auth.usecases.JoinSharedListUseCase joinSharedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_shared_list);
        enableTitleBackButton();

        // Zero-length extras are ignored just like absent ones, so each field either holds real
        // text or stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String s = extras.getString("group_id");
            if (s != null && s.length() > 0) {
                mGroupId = s;
            }
            s = extras.getString("group_name", null);
            if (s != null && s.length() > 0) {
                mGroupName = s;
            }
        }

        // Without a group id there is nothing to join, so the caller gets RESULT_CANCELED.
        if (mGroupId == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        TextView titleText = findViewById(R.id.section_label);
        EditText titleEdit = findViewById(R.id.edit_subject_text);
        // When no name was passed, the layout's own labels and hint stay as they are.
        if (mGroupName != null) {
            titleText.setText(mGroupName);
            Button joinButton = findViewById(R.id.join_group_button);
            joinButton.setText(getString(R.string.PrayerMate_Share_join_with_name, mGroupName));
            titleEdit.setHint(getString(R.string.PrayerMate_Share_Firsts_requests_hint_with_name, mGroupName));
        }

        final TextView titleView = findViewById(R.id.section_label);
        titleView.setTypeface(PrayerMateApplication.titleTypeface);

        TextView subjectTitle = findViewById(R.id.subject_title);
        subjectTitle.setTypeface(PrayerMateApplication.titleTypeface);

        // Focus on the request field swaps the options menu to the Done menu; losing focus
        // rebuilds the normal menu.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDoneMenu();
                } else {
                    restoreMenu();
                }
            }
        });

        // Save the profile name when the keyboard's Done action is pressed
        EditText editText = findViewById(R.id.edit_subject_title);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action; any other action returns false and gets
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfileName(v);
                    return true;
                }
                return false;
            }
        });
        // Same menu swap as the request field, so Done is offered while the name editor has focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDoneMenu();
                } else {
                    restoreMenu();
                }
            }
        });

        // The pencil image gets a context menu, opened by editProfile and filled in
        // onCreateContextMenu.
        ImageView editButtonImg = findViewById(R.id.edit_button);
        registerForContextMenu(editButtonImg);

        // Only a signed-in, non-anonymous user has a profile to load; anyone else is sent back
        // with RESULT_CANCELED.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && ! user.isAnonymous()) {
            listenForUserProps();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Only the Yes button runs onConfirmation; No passes a null listener and just dismisses the
     * dialog.
     */
    void showBackConfirmation(DialogInterface.OnClickListener onConfirmation) {
        AlertDialog alert = new AlertDialog .Builder(this)
                .setTitle(getString(R.string.PrayerMate_Share_exit_without_joining_Title))
                .setMessage(getString(R.string.PrayerMate_Share_exit_without_joining_Body))
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, onConfirmation)
                .create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // The superclass call sits inside the dialog callback, so the screen closes only after the
        // user confirms.
        showBackConfirmation(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JoinListActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onBackButtonPressed() {
        // Same confirmation for the title-bar back button.
        showBackConfirmation(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JoinListActivity.super.onBackButtonPressed();
            }
        });
    }

    /**
     * Updates the label and writes to Firebase only when the label's text does not equal the
     * edited text; it then hides the editor, shows the name row, moves focus to the layout
     * container and hides the keyboard.
     */
    private void saveProfileName(TextView v) {
        TextView titleText = findViewById(R.id.subject_title);
        CharSequence name = v.getText();
        if (! titleText .getText() .equals(name)) {
            titleText.setText(name);
            saveProfileToFirebase(name);
        }
        v.setVisibility(View.GONE);
        findViewById(R.id.profile_name_container).setVisibility(View.VISIBLE);
        // Moving focus off the name editor fires its focus listener, which calls restoreMenu.
        findViewById(R.id.linearLayout1).requestFocus();
        InputMethodManager mgr = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(((EditText) findViewById(R.id.edit_subject_title)).getWindowToken(), 0);
    }

    /**
     * Writes the name to user_props/name under the user root; it is skipped when there is no
     * manager or root, and no completion listener is attached.
     */
    private void saveProfileToFirebase(CharSequence name) {
        FirebaseManager manager = getFirebaseManager();
        DatabaseReference userRoot = manager != null ? manager.getUserRoot() : null;
        if (userRoot != null) {
            Log.v(TAG, "Setting user name to " + name.toString());
            userRoot.child("user_props/name").setValue(name.toString());
        }
    }

    /**
     * The Done menu's item is handled in onOptionsItemSelected, which calls saveChanges.
     */
    void showDoneMenu() {
        if (mMenu != null) {
            mMenu.clear();
            getMenuInflater().inflate(R.menu.menu_done, mMenu);
        }
    }

    /**
     * Rebuilds the normal menu by clearing it and running onCreateOptionsMenu again, which calls
     * the superclass and captures the same Menu.
     */
    void restoreMenu() {
        if (mMenu != null) {
            mMenu.clear();
            onCreateOptionsMenu(mMenu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so later focus changes can swap its contents.
        boolean result = super.onCreateOptionsMenu(menu);
        mMenu = menu;
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes sure a spinner from sendJoinRequest is not left showing once the screen stops.
        hideSpinner();
    }

    @Override
    protected void onDestroy() {
        // Releases the injected use case before the superclass teardown.
        joinSharedList.dispose();
        super.onDestroy();
    }

    /**
     * Reads user_props once with a single-value listener, so later changes are not followed; if
     * the user root is missing it only logs.
     */
    void listenForUserProps() {
        FirebaseManager manager = getFirebaseManager();
        DatabaseReference root = manager != null ? manager.getUserRoot() : null;
        if (root != null) {
            Log.v(TAG, "Fetching user properties " + root.getKey());
            DatabaseReference props = root.child("user_props");
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    TextView nameText = findViewById(R.id.subject_title);
                    // A missing name reads as null, which both text views show as empty.
                    String name = (String) dataSnapshot.child("name").getValue();
                    nameText.setText(name);
                    ((EditText) findViewById(R.id.edit_subject_title)).setText(name);
                    // The name row is revealed only once the profile has loaded.
                    findViewById(R.id.profile_name_container).setVisibility(View.VISIBLE);

                    String userImageUrl = (String) dataSnapshot.child("avatar_url").getValue();
                    // The avatar loads only for a non-null, non-empty URL; otherwise the image
                    // container keeps its layout visibility.
                    if (userImageUrl != null && userImageUrl.length() > 0) {
                        loadProfileImageUrl(userImageUrl);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.v(TAG, "Fetching properties cancelled: " + error);
                }
            };
            props.addListenerForSingleValueEvent(valueEventListener);
        } else {
            Log.v(TAG, "User root is null");
        }
    }

    void loadProfileImageUrl(String avatarUrl) {
        Log.v(TAG, "Loading profile image URL " + avatarUrl);
        final ImageView profileImg = findViewById(R.id.subject_image);
        // Loads the image through UriHelper with 256 as the size argument; the bitmap callback
        // posts its view updates through the handler, so they run on the activity's thread
        // whichever thread delivers the bitmap.
        UriHelper.setImageFromUri(profileImg, Uri.parse(avatarUrl), 256, new UriHelper.OnImageLoadedHandler() {
            @Override
            public void onBitmapLoaded(final Bitmap bmp) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        profileImg.setImageBitmap(bmp);
                        findViewById(R.id.subject_image_container).setVisibility(View.VISIBLE);
                    }
                };
                handler.post(runnable);
            }
        });
    }

    public void joinGroup(View v) {
        // Tap handler for the join button; it does nothing when no group id arrived.
        if (mGroupId != null) {
            joinGroup(mGroupId);
        }
    }

    public void editProfile(View v) {
        // Opens the context menu registered in onCreate, whose one entry starts name editing.
        v.showContextMenu();
    }

    protected void joinGroup(final String groupId) {
        Log.v(TAG, "joinGroup: " + groupId);
        // Users with no account or only an anonymous one are asked to sign in first; others send
        // the request at once.
        if (needsSignIn()) {
            signInAndJoinGroup(groupId);
        } else {
            sendJoinRequest(groupId);
        }
    }

    protected boolean needsSignIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // True when there is no current user or the user is anonymous.
        return !(user != null && !user.isAnonymous());
    }

    protected void signInAndJoinGroup(final String groupId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cannot be dismissed by tapping outside: OK starts sign-in for this group, and Cancel
        // ends the activity with RESULT_CANCELED.
        builder.setTitle(getString(R.string.Sign_in_to_join_group_title))
            .setMessage(getString(R.string.Sign_in_to_join_group_body))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    signInAndJoinGroupAction(groupId);
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void signInAndJoinGroupAction(String groupId) {
        Bundle params = new Bundle();
        params.putString("Source", "JoinGroup");
        // Logs two events, and only the Sign_in event carries the Source parameter.
        getPrayerMateApplication().analyticsEvent("Shared_list_signin_to_join", "", new Bundle());
        getPrayerMateApplication().analyticsEvent("Sign_in", "", params);

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // The group id travels with the sign-in request so onActivityResult can read it back from
        // the result.
        extras.putString("group_id", groupId);
        intent.putExtras(extras);
        intent.setClass(this, SignInActivity.class);
        // Sign-in request code
        startActivityForResult(intent, 46);
    }

    protected void sendJoinRequest(String groupId) {
        getPrayerMateApplication().analyticsEvent("Shared_list_Request_join", "", new Bundle());
        // The spinner stays until one of the sharedList callbacks or onStop hides it.
        showSpinner();
        EditText text = findViewById(R.id.edit_subject_text);
        String request = null;
        // An empty request field sends null rather than empty text.
        if (text.getText().length() > 0) {
            request = text.getText().toString();
        }
        Log.v(TAG, "sendJoinRequest " + groupId);
        // This activity is the status listener, so the outcome arrives in sharedListSuccess,
        // sharedListPending or sharedListFailed.
        joinSharedList.executeDelegated(groupId, request, this);
    }

    void showSpinner() {
        showSpinner(null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful sign-in whose result still carries group_id sends the join;
        // cancellation, missing data or a missing key leaves the user on this screen.
        if (requestCode == 46) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.containsKey("group_id")) {
                        sendJoinRequest(extras.getString("group_id"));
                    }
                }
            }
        }
    }

    @Override
    public void sharedListSuccess(Category c) {
        hideSpinner();

        SharedListManager shared = new SharedListManager();
        shared.createNotificationChannels();

        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchHome();
            }
        };
        MainActivity.showHelpMessage(JoinListActivity.this,
                getString(R.string.Join_shared_list_success_title),
                getString(R.string.Join_shared_list_success_body, c.getName()),
                onOk);
    }

    @Override
    public void sharedListPending(Category c) {
        hideSpinner();
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchHome();
            }
        };
        MainActivity.showHelpMessage(JoinListActivity.this,
                getString(R.string.Join_shared_list_pending_title),
                getString(R.string.Join_shared_list_pending_body, c.getName()),
                onOk);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the edit button's menu is built; clear drops any items added before, leaving one
        // entry with kChangeProfileName.
        if (v.getId() == R.id.edit_button) {
            menu.clear();
            menu.setHeaderTitle(R.string.My_Account_Change_profile);
            menu.add(1, kChangeProfileName, 0, getString(R.string.My_Account_Change_name));
        }
    }

    @Override
    public void sharedListFailed(Category c, String error) {
        hideSpinner();
        // The error text is placed in the message body, and unlike success and pending no OK
        // handler is passed.
        String errorBody = getString(R.string.Join_shared_list_failed_body, error);
        MainActivity.showHelpMessage(JoinListActivity.this,
            getString(R.string.Join_shared_list_failed_title),
            errorBody);
    }

    /**
     * Done action: hides the keyboard, takes focus off the request field, rebuilds the normal
     * menu, then saves the profile name from the name editor.
     */
    void saveChanges() {
        // Force hiding of keyboard
        InputMethodManager mgr = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText requestText = findViewById(R.id.edit_subject_text);
        mgr.hideSoftInputFromWindow(requestText.getWindowToken(), 0);
        requestText.clearFocus();
        View titlePad = findViewById(R.id.linearLayout1);
        titlePad.requestFocus();
        restoreMenu();
        saveProfileName((TextView) findViewById(R.id.edit_subject_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Anything other than the Done item goes to the superclass.
        if (itemId != R.id.menu_done_item) { // Done (save) button
            return super.onOptionsItemSelected(item);
        }

        Log.v(TAG, "Done!");
        saveChanges();
        return true;
    }


    /**
     * Swaps the name row for the editor, then after 200 ms focuses it and shows the keyboard, so
     * the request comes after the editor has become visible.
     */
    void editProfileName() {
        final View profileNameContainer = findViewById(R.id.profile_name_container);
        final EditText nameEditor = findViewById(R.id.edit_subject_title);

        profileNameContainer.setVisibility(View.GONE);
        nameEditor.setVisibility(View.VISIBLE);
        nameEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEditor.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The only context-menu item this activity handles; the rest go to the superclass.
            case kChangeProfileName:
                editProfileName();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected boolean hasHomeButton() {
        // Answers false to the base class's home-button hook for this screen.
        return false;
    }

}
