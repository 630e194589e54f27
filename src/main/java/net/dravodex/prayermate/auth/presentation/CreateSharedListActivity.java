/*
 * Lets a user who is signed in with a non-anonymous account name and create a shared list, picking
 * the creation path from intent extras or an active subscription. initialisePage reads the
 * invitation and organisation-code extras and sends the user to SignInActivity if needed.
 * Otherwise it loads the profile from the Firebase user_props node, then validates any invitation
 * or shows the subscriber-only dialog. createGroup checks the name and the entry count, then
 * createSharedList runs one of three use cases whose shared listener hides the spinner and routes
 * to onListCreated or onListFailed. Editing the profile name swaps the form for an editor and
 * writes to user_props/name, and onDestroy disposes all four use cases.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.ArrayList;

import javax.inject.Inject;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.MainActivity;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.callbacks.SharedListStatusListener;
import net.dravodex.prayermate.auth.usecases.CreateSharedListForPatronUseCase;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithInvitationUseCase;
import net.dravodex.prayermate.auth.usecases.CreateSharedListWithOrgCodeUseCase;
import net.dravodex.prayermate.auth.usecases.ValidateTokenUseCase;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.settings.patron.PatronActivity;
import net.dravodex.prayermate.util.UriHelper;

/**
 * Hilt injects the five fields below during super.onCreate, so they can be used only after that
 * call returns.
 */
@AndroidEntryPoint
public class CreateSharedListActivity extends Hilt_CreateSharedListActivity {

    @Inject
    ValidateTokenUseCase validateToken;
    @Inject
    CreateSharedListForPatronUseCase createSharedListForPatron;
    @Inject
    CreateSharedListWithOrgCodeUseCase createSharedListWithOrgCode;
    @Inject
    CreateSharedListWithInvitationUseCase createSharedListWithInvitation;
    @Inject
    PlayBillingManager playBillingManager;

    /**
     * Each of these stays null when its extra is absent. They decide which creation path
     * createSharedList takes and are forwarded to SignInActivity in pairs.
     */
    protected String mInvitationToken;
    protected String mInvitationId;
    protected String mOrganisationSlug;
    protected String mCreationCode;

    @Override
    protected int getDefaultRowCount() {
        return 4;
    }

    @Override
    protected int getFirstRowIndex() {
        return 2;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * posted work runs there whichever thread delivers a bitmap.
     */
    Handler handler = new Handler();
    static final String TAG = "Groups";
    /**
     * Item id of the one context-menu entry; onContextItemSelected matches on this value, so it
     * must not collide with ids the base class handles.
     */
    static final int kChangeProfileName = 7;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_create_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The views looked up below exist only after super.onCreate, since this method never calls
        // the overridden setContentView itself.
        super.onCreate(savedInstanceState);

        setTitle(R.string.PrayerMate_Share_Create_heading);

        enableTitleBackButton();

        EditText listNameField = findViewById(R.id.group_name_field);
        // Done on the list-name keyboard only drops focus and hides the keyboard; returning true
        // consumes the action so no default handling runs.
        listNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissFieldFocus(listNameField);
                    return true;
                }
                return false;
            }
        });
        EditText profileNameEditor = findViewById(R.id.profile_name_editor);
        // Done here commits the profile name, the same path doneButtonSelected takes when this
        // editor has focus.
        profileNameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfileName(v);
                    return true;
                }
                return false;
            }
        });

        ImageView editButton = findViewById(R.id.edit_button);
        // editProfile opens the menu through showContextMenu, which only yields a menu for a view
        // registered here.
        registerForContextMenu(editButton);
        initialisePage();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is cleared and rebuilt on each opening, so it always holds exactly the header
        // and the one rename item.
        if (v.getId() == R.id.edit_button) {
            menu.clear();
            menu.setHeaderTitle(R.string.My_Account_Change_profile);
            menu.add(Menu.FIRST, kChangeProfileName, 0, getString(R.string.My_Account_Change_name));
        }
    }

    /**
     * Runs from onCreate and again after a successful sign-in. It re-reads the extras each time
     * from the activity's own intent. The status check runs invitation first, then organisation
     * code, then subscription, so a user holding a code is never shown the subscriber dialog.
     */
    protected void initialisePage() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mInvitationToken = bundle.getString("invitation_token", null);
            mInvitationId = bundle.getString("invitation_id", null);
            mOrganisationSlug = bundle.getString("org_slug", null);
            mCreationCode = bundle.getString("creation_code", null);
        }

        // Anonymous Firebase users count as needing sign-in, just like having no user at all.
        if (needsSignIn()) {
            signInAndComeBack();
        } else {
            listenForUserProps();

            if (hasInvitation()) {
                Log.v(TAG, "Has invitation: " + mInvitationId);
                validateInvitation(mInvitationToken, mInvitationId);
            } else if (hasOrgCreationCode()) {
                Log.v(TAG, "User has org creation code");
            } else if (isPatron() == false) {
                Log.v(TAG, "Not a patron, showing message");
                showPatronMessage();
            } else {
                Log.v(TAG, "User is a patron");
            }
        }
    }

    void listenForUserProps() {
        FirebaseManager manager = getFirebaseManager();
        DatabaseReference userRoot = manager != null ? manager.getUserRoot() : null;
        if (userRoot != null) {
            Log.v(TAG, "Fetching user properties " + userRoot.getKey());

            // A single-value read, not a live listener, so later remote changes to the name do not
            // refresh this screen.
            userRoot.child("user_props").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    TextView nameDisplay = findViewById(R.id.profile_name);
                    // The cast requires the stored name to be a string; a missing name yields
                    // null, which a TextView shows as empty text.
                    String userName = (String) snapshot.child("name").getValue();
                    nameDisplay.setText(userName);
                    EditText editField = findViewById(R.id.profile_name_editor);
                    editField.setText(userName);

                    String avatarUrl = (String) snapshot.child("avatar_url").getValue();
                    // With no avatar URL the image container keeps the visibility set in the
                    // layout.
                    if (avatarUrl != null && avatarUrl.length() > 0) {
                        loadProfileImageUrl(avatarUrl);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Log.v(TAG, "Fetching properties cancelled: " + error);
                }
            });
        } else {
            Log.v(TAG, "User root is null");
        }
    }

    void loadProfileImageUrl(String avatarUrl) {
        Log.v(TAG, "Loading profile image URL " + avatarUrl);
        ImageView subjectImage = (ImageView) findViewById(R.id.subject_image);
        // The container is made visible only once a bitmap arrives, so a load that never calls
        // back leaves it as it was.
        UriHelper.setImageFromUri(subjectImage, Uri.parse(avatarUrl), 256, new UriHelper.OnImageLoadedHandler() {
            @Override
            public void onBitmapLoaded(Bitmap bmp) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        subjectImage.setImageBitmap(bmp);
                        findViewById(R.id.subject_image_container).setVisibility(View.VISIBLE);
                    }
                };
                handler.post(runnable);
            }
        });
    }


    /**
     * Read from the billing manager at each call, so the answer can differ between initialisePage
     * and createSharedList.
     */
    private boolean isPatron() {
        return playBillingManager.hasActiveSubscription();
    }

    /**
     * Both values must be present and the slug non-empty.
     */
    private boolean hasOrgCreationCode() {
        return mOrganisationSlug != null && mCreationCode != null && mOrganisationSlug.length() > 0;
    }

    /**
     * Token and id must both be present; either one alone counts as no invitation.
     */
    private boolean hasInvitation() {
        return mInvitationId != null && mInvitationToken != null;
    }

    /**
     * True when at least one of the three paths in createSharedList is open to this user.
     */
    private boolean canCreateList() {
        return hasInvitation() || hasOrgCreationCode() || isPatron();
    }

    /**
     * Logs the source as SharedList, then finishes this activity so Back from the patron page does
     * not return to the form.
     */
    private void openPatronagePage() {
        Bundle params = new Bundle();
        params.putString("Source", "SharedList");
        getPrayerMateApplication().analyticsEvent("Open_patron_page", "SharedList", params);

        Intent intent = new Intent();
        intent.setClass(this, PatronActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is cancelable, so dismissing it with Back or an outside tap leaves the form open;
     * only the Cancel button also finishes the activity.
     */
    private void showPatronMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Create_Group_Patrons_only_Title))
                .setMessage(getString(R.string.Create_Group_Patrons_only_Body))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Setting_Become_a_Patron), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        openPatronagePage();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks the invitation up front; the token and id are used again later by createSharedList. A
     * pending result is treated as success, which only hides the spinner. A failure appends the
     * reason to the message and closes the activity once the dialog is dismissed.
     */
    private void validateInvitation(String tokenValue, String idValue) {
        showSpinner();
        validateToken.executeDelegated(null, tokenValue, idValue, new SharedListStatusListener() {
            public void sharedListFailed(Category category, String reason) {
                hideSpinner();
                MainActivity.showHelpMessage(CreateSharedListActivity.this, getString(R.string.Shared_list_invalid_invitation_title),
                        getString(R.string.Shared_list_invalid_invitation_body) + " " + reason, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

            public void sharedListPending(Category category) {
                sharedListSuccess(category);
            }

            public void sharedListSuccess(Category category) {
                // validated, hide the spinner
                hideSpinner();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner while the screen is in the background, for example during sign-in or
        // on the patron page.
        hideSpinner();
    }

    @Override
    protected void onDestroy() {
        // All four use cases are disposed whichever one ran, and before super.onDestroy.
        validateToken.dispose();
        createSharedListForPatron.dispose();
        createSharedListWithOrgCode.dispose();
        createSharedListWithInvitation.dispose();
        super.onDestroy();
    }

    /**
     * Delegates to the two-argument overload with both arguments null.
     */
    void showSpinner() {
        showSpinner(null, null);
    }

    protected boolean needsSignIn() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null || user.isAnonymous();
    }

    /**
     * view is never read, which lets doneButtonSelected call this with null.
     */
    public void createGroup(View view) {
        EditText groupNameField = (EditText) findViewById(R.id.group_name_field);
        final String listName = groupNameField.getText().toString();

        // getText().toString() does not return null, so only the empty check matters; a name of
        // two spaces has length 2 and passes.
        if (listName == null || listName.length() == 0) {
            Toast.makeText(this, getString(R.string.PrayerMate_Share_Missing_name_Title), Toast.LENGTH_LONG).show();
            return;
        }

        // With no non-empty entries the user must confirm before an empty list is created.
        int entryCount = countEntries();
        if (entryCount == 0) {
            verifySkipNames(listName);
        } else {
            createSharedList(listName);
        }
    }

    /**
     * Not cancelable, so the user must pick a button: Skip creates the list with no names, and
     * Cancel returns to the form unchanged.
     */
    protected void verifySkipNames(String listName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PrayerMate_Share_Create_skip_names).setMessage(R.string.Onboarding_confirm_skip_list).setCancelable(false).setPositiveButton(getString(R.string.Twwy_action_skip), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                createSharedList(listName);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Counts non-empty strings in mValues, e.g. ["Anna", "", "Ben", ""] gives 2; an empty list
     * gives 0. A null element would throw.
     */
    protected int countEntries() {
        int count = 0;
        for (String value : mValues) {
            if (value.length() > 0) {
                count++;
            }
        }
        return count;
    }

    protected void createSharedList(String listName) {
        Log.v(TAG, "createGroup: " + listName);

        PrayerMateApplication.instance.analyticsEvent("Shared_list_create", "", new Bundle());

        showSpinner();

        // A new manager is made for each attempt and is used only on success, to create
        // notification channels.
        final SharedListManager sharedListManager = new SharedListManager();
        final SharedListStatusListener delegate = new SharedListStatusListener() {
            public void sharedListFailed(Category category, String message) {
                hideSpinner();
                onListFailed(category, message);
            }

            // Pending is routed to success, so the user still reaches the lists overview.
            public void sharedListPending(Category category) {
                sharedListSuccess(category);
            }

            public void sharedListSuccess(Category category) {
                hideSpinner();
                sharedListManager.createNotificationChannels();
                onListCreated(category);
            }
        };

        // Assigning shares the same list object as mValues.
        final ArrayList<String> values = mValues;
        // The order here is organisation code, then invitation, then subscription, which differs
        // from initialisePage's order when a user holds both a code and an invitation.
        if (hasOrgCreationCode()) {
            // user has an organisation creation code
            createSharedListWithOrgCode.executeDelegated(listName, values, mOrganisationSlug, mCreationCode, delegate);
        } else if (hasInvitation()) {
            // user has been invited
            createSharedListWithInvitation.executeDelegated(listName, values, mInvitationToken, mInvitationId, delegate);
        } else {
            // try to register as a patron
            String purchaseToken = playBillingManager.getSubscriptionToken();
            // The token is fetched at creation time and passed as returned.
            createSharedListForPatron.executeDelegated(listName, values, purchaseToken, delegate);
        }
    }

    protected void signInAndComeBack() {
        Bundle params = new Bundle();
        params.putString("Source", "CreateGroup");
        // Two events are logged before leaving: one for the create flow and one for sign-in with
        // source CreateGroup.
        getPrayerMateApplication().analyticsEvent("Shared_list_signin_to_create", "", new Bundle());

        getPrayerMateApplication().analyticsEvent("Sign_in", "", params);

        // not logged in, display login screen
        Intent intent = new Intent();
        Bundle args = new Bundle();
        // Each pair is forwarded only when both values are set, matching the checks in
        // hasInvitation and hasOrgCreationCode.
        if (mInvitationToken != null && mInvitationId != null) {
            args.putString("invitation_token", mInvitationToken);
            args.putString("invitation_id", mInvitationId);
        }
        if (mOrganisationSlug != null && mCreationCode != null) {
            args.putString("org_slug", mOrganisationSlug);
            args.putString("creation_code", mCreationCode);
        }

        intent.putExtras(args);
        intent.setClass(this, SignInActivity.class);
        // The result comes back to onActivityResult under request code 46.
        startActivityForResult(intent, 46);
    }

    /**
     * Opens the overview with the new category's id under "cid", so category must be non-null. It
     * then finishes so Back does not return to the form.
     */
    protected void onListCreated(Category category) {
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putLong("cid", category.getId());
        intent.setClass(this, ListsOverviewActivity.class);
        intent.putExtras(args);
        startActivity(intent);
        finish();
    }

    /**
     * The reason is formatted into the body string; dismissing the dialog closes the activity.
     */
    protected void onListFailed(final Category category, String reason) {
        MainActivity.showHelpMessage(this, getString(R.string.Create_shared_list_failed_title),
                getString(R.string.Create_shared_list_failed_body, reason), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 46) {
            // Still needing sign-in closes the screen whatever the result. A signed-in user with
            // RESULT_OK gets the page initialised again, and any other result leaves the page as
            // it was.
            if (needsSignIn()) {
                // not logged in, finish activity
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                initialisePage();
            }
        }
    }

    /**
     * Done acts on the first match: list-name field, profile editor, any other focused entry
     * field. With nothing focused it submits the form, e.g. Done with no field focused calls
     * createGroup(null).
     */
    @Override
    protected void doneButtonSelected() {

        EditText editField = findViewById(R.id.group_name_field);
        EditText profileNameEditor = findViewById(R.id.profile_name_editor);

        if (editField.hasFocus()) {
            dismissFieldFocus(editField);
        } else if (profileNameEditor.hasFocus()) {
            saveProfileName(profileNameEditor);
        } else {
            EditText entry = fieldWithFocus();
            if (entry != null) {
                dismissFieldFocus(entry);
            } else {
                createGroup(null);
            }
        }
    }

    /**
     * Moving focus to the root view takes it off the field, and the keyboard is hidden using the
     * field's window token.
     */
    void dismissFieldFocus(EditText entryField) {
        View dispatchNode = findViewById(R.id.activity_create_from_list);
        dispatchNode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(entryField.getWindowToken(), 0);
    }

    /**
     * The menu shown is the one built in onCreateContextMenu, which only exists for the registered
     * edit button.
     */
    public void editProfile(View view) {
        view.showContextMenu();
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == CreateSharedListActivity.kChangeProfileName) {
            editProfileName();
            return true; // handled
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The editor is shown first and receives focus and the keyboard 200 ms later. Its text is
     * whatever listenForUserProps last loaded or the user last typed.
     */
    void editProfileName() {
        findViewById(R.id.profile_name);
        EditText nameEditor = findViewById(R.id.profile_name_editor);
        setIsEditingProfileState(true);
        nameEditor.postDelayed(new Runnable() {
            public void run() {
                nameEditor.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Writes to Firebase only when the text differs from the displayed name, e.g. changing "Sam"
     * to "Sam" writes nothing. Editing mode is left and the keyboard hidden in either case.
     */
    private void saveProfileName(TextView nameEditor) {
        TextView nameDisplay = findViewById(R.id.profile_name);
        CharSequence newValue = nameEditor.getText();
        if (!nameDisplay.getText().toString().equals(newValue.toString())) {
            nameDisplay.setText(newValue);
            saveProfileToFirebase(newValue);
        }
        setIsEditingProfileState(false);

        View dispatchNode = findViewById(R.id.activity_create_from_list);
        dispatchNode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View editField = findViewById(R.id.profile_name_editor);
        imm.hideSoftInputFromWindow(editField.getWindowToken(), 0);
    }

    /**
     * No completion listener is attached, so the displayed name has already changed whatever the
     * write's outcome. Nothing is written when there is no user root.
     */
    private void saveProfileToFirebase(CharSequence newValue) {
        FirebaseManager manager = getFirebaseManager();
        DatabaseReference userRoot = manager != null ? manager.getUserRoot() : null;
        if (userRoot != null) {
            Log.v(TAG, "Setting user name to " + newValue.toString());
            userRoot.child("user_props/name").setValue(newValue.toString());
        }
    }

    /**
     * true shows only the name editor among these views and hides the form around it; false
     * restores the form and the name display.
     */
    protected void setIsEditingProfileState(boolean state) {
        findViewById(R.id.profile_name).setVisibility(state ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_name_editor).setVisibility(state ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_name_heading).setVisibility(state ? View.GONE : View.VISIBLE);
        findViewById(R.id.group_name_field).setVisibility(state ? View.GONE : View.VISIBLE);
        findViewById(R.id.my_recycler_view).setVisibility(state ? View.GONE : View.VISIBLE);
        findViewById(R.id.data_protection_label).setVisibility(state ? View.GONE : View.VISIBLE);
        findViewById(R.id.create_group_button).setVisibility(state ? View.GONE : View.VISIBLE);
    }
}
