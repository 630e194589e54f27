/*
 * Runs Google sign-in, turns the Google account into a Firebase sign-in, and then either opens the
 * account screen or hands a result back to the caller. onCreate copies the optional extras into
 * fields, builds the Firebase auth-state listener and the Google API client, and fills in the
 * layout. The sign-in button starts the Google picker, and onActivityResult passes its result
 * through handleSignInResult to firebaseAuthWithGoogle. That method either merges a current
 * anonymous Firebase user through the app's SyncManager or signs in directly with the credential.
 * Leaving the screen is not done there: the listener registered in onStart does it once a
 * non-anonymous user appears.
 */
package net.dravodex.prayermate.auth.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.activities.base.PMFragmentActivity;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.onboarding.OnboardingUtils;

/**
 * Acts as the click listener for its own sign-in button and as the connection-failure listener for
 * the auto-managed Google API client.
 */
public class SignInActivity
        extends PMFragmentActivity
        implements View.OnClickListener,
                GoogleApiClient.OnConnectionFailedListener {


    /**
     * Log tag for this class; some calls pass the literal "pm" directly, which is the same tag.
     */
    static final String TAG = "pm";

    /**
     * Request code that marks the Google picker's result in onActivityResult; results with any
     * other code are ignored here.
     */
    static final int RC_SIGN_IN = 5;

    /**
     * Built in onCreate with enableAutoManage, so its connection follows this activity's
     * lifecycle; signIn needs it to obtain the picker intent.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Shows the account's display name after a Google success, or the signed-out text after a
     * failure.
     */
    TextView mStatusTextView;
    ProgressDialog mProgressDlg;

    /**
     * Copied from the launch extras in onCreate; each stays null when its key is absent, and only
     * non-null values are put back into the result bundle. The category id is a boxed Long so that
     * null can mean absent.
     */
    protected Long mInputCategoryId;
    protected String mInputStartDate;
    protected String mInputGroupId;
    protected String mInputGroupName;

    /**
     * Invitation token and id travel back to the caller only as a pair.
     */
    protected String mInvitationToken;
    protected String mInvitationId;

    /**
     * Assigned in onCreate, which runs before onStart uses it to register the listener.
     */
    private FirebaseAuth mAuth;
    /**
     * Set to null once it has handled a non-anonymous sign-in, so that path runs at most once;
     * onStop checks for null for this reason.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    public SignInActivity() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Firebase calls a newly added listener with the current state, so a user who is already
        // signed in and not anonymous makes this activity finish right away.
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener may already have removed itself and been cleared after a successful
        // sign-in.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are null when the activity is launched without any; each key is read only if
        // present, so missing keys leave the field null.
        Bundle b = this.getIntent().getExtras();

        if (b != null) {
            if (b.containsKey("cid")) {
                mInputCategoryId = b.getLong("cid");
            }
            if (b.containsKey("start_date")) {
                mInputStartDate = b.getString("start_date");
            }
            if (b.containsKey("group_id")) {
                mInputGroupId = b.getString("group_id");
            }
            if (b.containsKey("group_name")) {
                mInputGroupName = b.getString("group_name");
            }
            if (b.containsKey("invitation_token")) {
                mInvitationToken = b.getString("invitation_token");
            }
            if (b.containsKey("invitation_id")) {
                mInvitationId = b.getString("invitation_id");
            }
        }

        // getCallingActivity is non-null only when this screen was started for a result; the
        // listener uses it to choose between opening MyAccountActivity and returning a result.
        Log.v("pm", "Calling activity is " + getCallingActivity());


        // Obtained before the listener is built and before onStart registers it.
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                // Anonymous users also trigger this callback, but they only reach the log line
                // below.
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                if (firebaseUser != null) {
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
                    // Only a non-anonymous user counts as signed in; with an anonymous user the
                    // screen stays open, so the merge started in firebaseAuthWithGoogle can
                    // finish.
                    if (!firebaseUser.isAnonymous()) {
                        Log.d(TAG, "We have signed in");

                        // Disable onboarding steps
                        OnboardingUtils.disableAll(getApplicationContext());

                        // No caller is waiting for a result, so MyAccountActivity is opened with
                        // show_instructions set to true.
                        if (getCallingActivity() == null) {
                            Log.v("pm", "Sign in and move to My Account");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("show_instructions", true);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(SignInActivity.this, MyAccountActivity.class);

                            startActivity(intent);

                        } else {
                            // A caller is waiting, so the inputs it supplied are echoed back in
                            // the result intent.
                            Log.v("pm", "Sign in and return to " + getCallingActivity());
                            Bundle bundle = new Bundle();

                            Intent intent = new Intent();

                            if (mInputCategoryId != null) {
                                bundle.putLong("cid", mInputCategoryId);
                            }

                            if (mInputStartDate != null) {
                                bundle.putString("start_date", mInputStartDate);
                            }

                            if (mInputGroupId != null) {
                                bundle.putString("group_id", mInputGroupId);
                            }

                            if (mInputGroupName != null) {
                                bundle.putString("group_name", mInputGroupName);
                            }

                            // Both values are needed: if only the token was supplied, neither
                            // value is returned.
                            if ((mInvitationToken != null) && (mInvitationId != null)) {
                                bundle.putString("invitation_token", mInvitationToken);
                                bundle.putString("invitation_id", mInvitationId);
                            }

                            intent.putExtras(bundle);
                            // The result is set before finish so that the caller receives
                            // RESULT_OK together with the bundle.
                            setResult(Activity.RESULT_OK, intent);
                        }
                        // Runs in both branches; in the first branch MyAccountActivity takes this
                        // screen's place.
                        SignInActivity.this.finish(); // Back to opening activity
                        // Unregistering and clearing the listener stops later auth changes from
                        // running the finish path again, and lets onStop skip removal.
                        if (mAuthListener != null) {
                            mAuth.removeAuthStateListener(mAuthListener);
                            mAuthListener = null;
                        }
                    }

                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }

            }
        };

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_client_id))
                .requestEmail()
                .build();

        // The options ask for an ID token for the google_client_id string and for the email;
        // firebaseAuthWithGoogle turns that ID token into a Firebase credential. Passing this
        // activity twice to enableAutoManage sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_sign_in);

        // Remote config may be null; the label then falls back to "500", so the benefit text is
        // formatted with 500.
        FirebaseRemoteConfig firebaseRemoteConfig =
                ((PrayerMateApplication)getApplication()).getFirebaseRemoteConfig();
        String maxEntries = "500";

        if (firebaseRemoteConfig != null) {
            maxEntries = firebaseRemoteConfig.getString("account_data_limit_display");
        }
        TextView benefitText1 = (TextView)findViewById(R.id.signup_benefit_1_label);
        // The Sign_in_Benefit_1 string is formatted with the limit read from config or the
        // fallback.
        benefitText1.setText(getString(R.string.Sign_in_Benefit_1, maxEntries));

        mStatusTextView = (TextView)findViewById(R.id.auth_status);

        // Button listeners
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        TextView privacyPolicy = (TextView)findViewById(R.id.privacy_policy_link);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        ImageView icon = (ImageView)findViewById(R.id.signup_benefit_1_icon);
        // The three icons are tinted with the privacy link's current text color so they match it;
        // SRC_ATOP keeps each icon's own shape and transparency.
        int color = privacyPolicy.getCurrentTextColor();
        icon.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

        icon = (ImageView)findViewById(R.id.signup_benefit_2_icon);
        icon.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

        icon = (ImageView)findViewById(R.id.sign_up_icon);
        icon.getDrawable().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

        // The title back button arrives as android.R.id.home, which onOptionsItemSelected handles.
        enableTitleBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishing without calling setResult leaves the default RESULT_CANCELED for a caller that
        // is waiting for a result.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the sign-in button is registered with this listener; the privacy link has its own
        // listener.
        if (i == R.id.sign_in_button) {
            signIn();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void signIn() {
        // The result returns to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; only RC_SIGN_IN is handled here.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // On success the Firebase step starts; on failure the status is logged and the signed-out
        // text is shown.
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            // The label is updated before the Firebase sign-in completes, and that sign-in may
            // still fail.
            mStatusTextView.setText(getString(R.string.signed_in_fmt, acct.getDisplayName()));
            firebaseAuthWithGoogle(acct);
            updateUI(true);
        } else {
            // Signed out, show unauthenticated UI.

            // DEBUG
            Log.d(TAG, "Sign in status: " + result.getStatus().getStatusMessage() +
                    " code " + result.getStatus().getStatusCode());
            // Check Google Play Services package version
            try {
                // Logs the installed Play Services version to help diagnose failures; any
                // exception, including a missing package, is caught so the code still reaches
                // updateUI(false).
                PackageInfo pInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
                String version = pInfo.versionName;
                Log.d(TAG, "Google Play Services version is " + version);
            } catch (Exception e) {
                Log.d(TAG, "Could not find Google Play Services package");
            }

            updateUI(false);
        }
    }

    /**
     * Only the signed-out case changes the label; handleSignInResult sets the signed-in text
     * itself.
     */
    private void updateUI(boolean signedIn) {
        if (!signedIn) {
            mStatusTextView.setText(getString(R.string.signed_out_fmt));
        }
    }

    /**
     * Passes nulls to the base overload; each branch of firebaseAuthWithGoogle calls hideSpinner
     * in its completion callback.
     */
    private void showSpinner() {
        showSpinner(null, null);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGooogle:" + acct.getId());

        Log.d(TAG, "firebaseAuth account token present: " + (acct.getIdToken() != null));
        // Built from the Google ID token alone; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);


        // Collect user information for profile
        final Map<String, Object> userProfile = new HashMap<>();
        // The profile map is built before the asynchronous call and captured as final so that
        // callbacks can store it after sign-in; avatar_url is added only when the account has a
        // photo.
        userProfile.put("email", acct.getEmail());
        userProfile.put("name", acct.getDisplayName());
        if (acct.getPhotoUrl() != null) {
            userProfile.put("avatar_url", acct.getPhotoUrl().toString());
        }
        userProfile.put("signin_method", "Google");

        // Shown before either branch; each branch hides it from its own completion callback.
        showSpinner();

        // An anonymous current user is merged with the credential through SyncManager; no user, or
        // a non-anonymous one, goes to a direct signInWithCredential.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if ((firebaseUser != null) && firebaseUser.isAnonymous()) {
            Log.v("pm", "Merging anonymous account with credential");
            PrayerMateApplication app = (PrayerMateApplication)getApplicationContext();
            final SyncManager syncManager = app.getSyncManager();

            // onSignInComplete stores the profile, and onAuthFinished hides the spinner whatever
            // the outcome; leaving the screen is still the auth listener's job.
            syncManager.mergeAnonymousAccountWithCredential(this, credential,
                    new SyncManager.OnSignInHandler() {
                        @Override
                        public void onSignInComplete() {
                            syncManager.setUserProfile(userProfile);
                        }

                        @Override
                        public void onAuthFinished(boolean success) {
                            hideSpinner();
                        }

                    });
        } else {
            // The listener is bound to this activity, so the Task API drops it when the activity
            // stops.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                            // The spinner is hidden before the outcome is checked, so it goes away
                            // in both cases.
                            hideSpinner();

                            // If sign in fails, display a message to the user. If sign in succeeds
                            // the auth state listener will be notified and logic to handle the
                            // signed in user can be handled in the listener.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "signInWithCredential", task.getException());

                                if (task.getException() != null) {
                                    Exception firebaseAuthException = task.getException();
                                    String errorLabel = firebaseAuthException.toString();
                                }

                                // On failure the activity stays open, so the user can press the
                                // button again.
                                Toast.makeText(SignInActivity.this, "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                PrayerMateApplication app = (PrayerMateApplication)getApplicationContext();
                                final SyncManager syncManager = app.getSyncManager();
                                // On success sync is turned on and the profile is stored; the
                                // auth-state listener handles leaving this screen.
                                syncManager.activateSync(SignInActivity.this, app);
                                syncManager.setUserProfile(userProfile);
                            }
                        }
                    });
        }
    }

    private void openPrivacyPolicy() {
        Uri uri = Uri.parse("https://www.app-vendor.example/pages/app_privacy_policy");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageManager packageManager = this.getPackageManager();
        // The browser intent is started only if at least one activity can handle it; startActivity
        // with no handler would throw ActivityNotFoundException, and here nothing happens and no
        // message is shown.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isSafeIntent = activities.size() > 0;
        if (isSafeIntent) {
            startActivity(intent);
        }


    }

}
