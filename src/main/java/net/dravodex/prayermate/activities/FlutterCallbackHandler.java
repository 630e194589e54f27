/*
 * Bridges a Flutter UI to the app's native data and screens over one MethodChannel.
 * setupMethodChannel registers a single handler that dispatches on the method name. Some branches
 * read the ORM entities (Category, Subject, Card, Reminder, Feed) and reply with JSON strings
 * built by the private get…JSON helpers. Others change and save those entities or start Android
 * activities, and a few post their work to a background HandlerThread before replying.
 * Native-to-Dart messages go through sendAMessage, which sends nothing until setupMethodChannel
 * has created the channel. A Firebase Realtime Database listener on the user's "user_props" node
 * pushes user details to Dart, and multi-row reorders and stack edits are wrapped in the sync
 * manager's concatenating-updates calls.
 */
package net.dravodex.prayermate.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.dao.query.QueryBuilder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.dravodex.prayermate.AlarmReceiver;
import net.dravodex.prayermate.Constants;
import net.dravodex.prayermate.FlutterGroupActivity;
import net.dravodex.prayermate.Item2;
import net.dravodex.prayermate.PMDateHelper;
import net.dravodex.prayermate.PMSecurityHelper;
import net.dravodex.prayermate.PrayerMateApplication;
import net.dravodex.prayermate.R;
import net.dravodex.prayermate.add.AddActivity;
import net.dravodex.prayermate.addressbook.ContactCreator;
import net.dravodex.prayermate.attachments.FileAttacher;
import net.dravodex.prayermate.auth.EncryptionManager;
import net.dravodex.prayermate.auth.SharedListManager;
import net.dravodex.prayermate.auth.callbacks.SimpleSharedListStatusListener;
import net.dravodex.prayermate.auth.presentation.GroupMembersActivity;
import net.dravodex.prayermate.auth.presentation.SharedListShareActivity;
import net.dravodex.prayermate.billing.PlayBillingManager;
import net.dravodex.prayermate.dropbox.SyncManager;
import net.dravodex.prayermate.feeds.FeedGallery;
import net.dravodex.prayermate.feeds.GalleryFeed;
import net.dravodex.prayermate.feeds.SyncAdapter;
import net.dravodex.prayermate.firebase.FirebaseManager;
import net.dravodex.prayermate.gallery.ExternalPrayerPack;
import net.dravodex.prayermate.gallery.Gallery;
import net.dravodex.prayermate.gallery.GalleryActivity;
import net.dravodex.prayermate.gallery.GalleryFeedLink;
import net.dravodex.prayermate.gallery.MultiPrayerDownloader;
import net.dravodex.prayermate.gallery.NewGalleryActivity;
import net.dravodex.prayermate.gallery.PrayerPackDownloadCallback;
import net.dravodex.prayermate.gallery.usecases.DownloadImageForPrayerPackUseCase;
import net.dravodex.prayermate.groups.ShareHomeActivity;
import net.dravodex.prayermate.onboarding.OnboardingUtils;
import net.dravodex.prayermate.orm.Card;
import net.dravodex.prayermate.orm.CardBase;
import net.dravodex.prayermate.orm.CardDao;
import net.dravodex.prayermate.orm.Category;
import net.dravodex.prayermate.orm.CategoryDao;
import net.dravodex.prayermate.orm.Feed;
import net.dravodex.prayermate.orm.PrayerPack;
import net.dravodex.prayermate.orm.Reminder;
import net.dravodex.prayermate.orm.Subject;
import net.dravodex.prayermate.orm.SubjectDao;
import net.dravodex.prayermate.settings.EventEditorActivity;
import net.dravodex.prayermate.settings.ListCreator;
import net.dravodex.prayermate.settings.ListsOverviewActivity;
import net.dravodex.prayermate.slides.subject.CardStack;
import net.dravodex.prayermate.twwy.TwwyIntroActivity;
import net.dravodex.prayermate.urls.PrayerMateURLHandler;
import net.dravodex.prayermate.util.EncryptionHelper;
import net.dravodex.prayermate.util.ImageConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no Android component of its own: every context, window, activity start and session
 * operation is reached through mSessionProvider, so the handler behaves according to whichever
 * provider it was built with.
 */
public class FlutterCallbackHandler {
    /**
     * Connected in the constructor and later handed to the Google sign-in API when Dart calls
     * "signOut".
     */
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mAuth;

    /**
     * Request codes for runtime permission requests; the permission result is delivered back to
     * the activity's onRequestPermissionsResult with the same code, so each code must stay
     * distinct from the others.
     */
    private static final int REQUEST_PERMISSION_DELETE = 140;
    private static final int REQUEST_PERMISSION_REMOVE_ATTACH = 150;
    private static final int REQUEST_PERMISSION_REMOVE_PHOTO = 151;
    private static final int REQUEST_PERMISSION_SAVE_PHOTO = 152;
    private static final int REQUEST_PERMISSION_SAVE_ATTACH = 153;
    private static final int REQUEST_PERMISSION_SEND_MESSAGE = 154;
    private static final int REQUEST_PERMISSION_VIEW_ATTACH = 155;
    /**
     * Kept for stamping cards with the signed-in user id (setUpdatedBy) and for re-registering the
     * user-props listener after an auth change; may be null, and every use in the card paths
     * checks for that.
     */
    private FirebaseManager mFirebaseManager;
    /**
     * Null until setupMethodChannel runs; sendAMessage tests it, so messages produced earlier,
     * such as user details from the constructor's listener, are dropped rather than queued.
     */
    private MethodChannel mc;
    private boolean sessionInitialised = false;
    protected PrayerSessionProvider mSessionProvider;
    /**
     * Background looper and its handler, created by startHandlerThread; branches that build large
     * JSON replies (lists, subjects, cards, sessions) post here so the database reads run off the
     * thread that delivered the call.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Marked for injection but also assigned in the constructor, so it holds the constructor's
     * argument even when no injector runs.
     */
    @Inject
    PlayBillingManager billingManager;
    @Inject
    DownloadImageForPrayerPackUseCase mDownloadImageForPrayerPack;
    /**
     * Database node being listened to and the listener attached to it; stopListeningForUserProps
     * needs both to detach, and listenForUserProps replaces them together.
     */
    DatabaseReference mUserProps;
    /**
     * Channel name shared with the Dart side; a MethodChannel only receives calls made on a
     * channel with exactly this name, so changing it here alone cuts the bridge.
     */
    protected static final String CHANNEL = "PrayerMateChannel/get";
    ValueEventListener mProfileListener;

    /**
     * Starts listening for user properties before connecting the Google client and before
     * mFirebaseManager is stored; listenForUserProps uses its parameter, not the field, so this
     * order still attaches to the right user node.
     */
    public FlutterCallbackHandler(PrayerSessionProvider sessionProvider, FirebaseManager firebaseManager,
                                  PlayBillingManager playBillingManager, DownloadImageForPrayerPackUseCase downloadImageForPrayerPack,
                                  GoogleApiClient googleApiClient
    ) {
        mSessionProvider = sessionProvider;
        billingManager = playBillingManager;
        mDownloadImageForPrayerPack = downloadImageForPrayerPack;
        // No channel exists yet, so any onDataChange that fires before setupMethodChannel is
        // discarded by sendAMessage; later changes reach Dart once the channel is set up.
        listenForUserProps(firebaseManager);
        mGoogleApiClient = googleApiClient;
        mGoogleApiClient.connect();
        mFirebaseManager = firebaseManager;

    }


    /**
     * Each call creates and starts a new thread and replaces mHandler, leaving any earlier thread
     * running; setupMethodChannel calls it once per channel setup.
     */
    public void startHandlerThread() {
        mHandlerThread = new HandlerThread("HandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Builds {"title": …, "message": …} and sends it as the "dialog" method, so the Dart side
     * decides how the dialog is shown; nothing is sent while mc is null.
     */
    public void showADialog(String title, String content) {
        JsonObject obj = new JsonObject();
        obj.addProperty("title", title);
        obj.addProperty("message", content);
        sendAMessage("dialog", obj.toString());
    }

    /**
     * Pushes a call from native code to Dart with a single string argument (usually JSON) and does
     * not wait for or read any reply.
     */
    public void sendAMessage(String method, String arguments) {
        Log.d("pm", "0405 " + "sendAMessage with method:" + method + "\nargument: " + arguments);

        if (mc != null) {
            mc.invokeMethod(method, arguments);
        }
    }


    /**
     * Must run before any Dart call can arrive or any native message can be delivered; it creates
     * the channel on the engine's binary messenger, starts the background handler thread, and
     * installs the dispatcher.
     */
    public void setupMethodChannel(FlutterEngine flutterEngine) {
        mc = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        startHandlerThread();

        // Dispatches on the method name through one if-else chain; branches that never call
        // result.success or result.error leave the Dart future waiting, so the Dart side must not
        // await those methods (for example "immerse", "deleteList", "setCardText").
        mc.setMethodCallHandler((methodCall, result) -> {
            Log.d("pm", "MethodCall: " + methodCall.method);
            if (methodCall.method.equals("getLists")) {
                // Built on the handler thread because getListsJSONString loads every visible
                // category and its image data; the reply is sent from that thread when done.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.success(getListsJSONString());
                    }
                });
            } else if (methodCall.method.equals("immerse")) {
                // The immersive toggle is not applied here: a broadcast carrying "immersive" true
                // is sent, and whichever receiver in this app listens for the action changes the
                // window mode.
                Intent intent = new Intent("net.dravodex.prayermate.immersiveFlutter");
                Bundle b = new Bundle();
                b.putBoolean("immersive", true);
                intent.putExtras(b);
                // setPackage limits delivery of the implicit broadcast to receivers inside this
                // app's own package.
                intent.setPackage(mSessionProvider.getBaseContext().getPackageName());
                mSessionProvider.getBaseContext().sendBroadcast(intent);
            } else if (methodCall.method.equals("demmerse")) {
                Intent intent = new Intent("net.dravodex.prayermate.immersiveFlutter");
                Bundle b = new Bundle();
                b.putBoolean("immersive", false);
                intent.putExtras(b);
                intent.setPackage(mSessionProvider.getBaseContext().getPackageName());
                mSessionProvider.getBaseContext().sendBroadcast(intent);
            } else if (methodCall.method.equals("hideActionBar")) {
                // Adds the fullscreen window flag directly on the provider's window; nothing in
                // this handler ever clears it.
                mSessionProvider.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            } else if (methodCall.method.equals("getPendingAction")) {
                // The pending action is read once and removed at the same time, so a second call
                // returns "" until something stores a new value; with no stored value the reply is
                // "" as well.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter());
                if (sp.contains("pendingAction")) {
                    String pendingAction = sp.getString("pendingAction", "");
                    sp.edit().remove("pendingAction").apply();
                    result.success(pendingAction);
                } else {
                    result.success("");

                }

            } else if (methodCall.method.equals("logEvent")) {
                // Forwards both string arguments to the provider's analytics; the Dart call gets
                // no reply.
                mSessionProvider.analyticsEvent((String) methodCall.argument("eventName"), (String) methodCall.argument("argument"));


            } else if (methodCall.method.equals("disableBetaInterface")) {
                // Turns the new interface off in preferences and then relaunches the app from its
                // launch intent; NEW_TASK with CLEAR_TASK discards the current task so the
                // relaunch starts fresh with the new setting.
                PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter()).edit().putBoolean("isUsingNewUI", false).apply();
                Intent mStartActivity = mSessionProvider.getBaseContext().getPackageManager().getLaunchIntentForPackage(mSessionProvider.getBaseContext().getPackageName());
                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mSessionProvider.startActivity(mStartActivity);

            } else if (methodCall.method.equals("exitBetaInterface")) {
                // Always answers the string "false", not a boolean.
                result.success("false");

            } else if (methodCall.method.equals("closeApp")) {
                mSessionProvider.onBackPressed();

            } else if (methodCall.method.equals("getFontSize")) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter());
                // Falls back to 1 when no font size was ever stored.
                int fontSize = sharedPref.getInt("fontSize", 1);

                result.success(fontSize);

            } else if (methodCall.method.equals("setFontSize")) {
                // The argument arrives as an int; after saving, MainActivity.invalidateMainSession
                // is called so the native session is rebuilt with the new size.
                int fontSize = (int) methodCall.argument("fontSize");
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter());
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putInt("fontSize", fontSize);
                ed.apply();
                MainActivity.invalidateMainSession();

            } else if (methodCall.method.equals("getList")) {
                // Replies synchronously with the JSON of one list; categoryID must be a decimal
                // string, and a non-numeric value makes stringToLong throw.
                result.success(getListJSONObject(stringToLong((String) methodCall.argument("categoryID"))).toString());

            } else if (methodCall.method.equals("getSuggestedLists")) {
                // Reply is a JSON array of suggested lists the user does not already have, built
                // by getSuggestedListsJSONString.
                result.success(getSuggestedListsJSONString());

            } else if (methodCall.method.equals("createList")) {
                // The reply is deferred until ListCreator reports the new category, and then it is
                // the category id as a string.
                ListCreator.createCategory(mSessionProvider.getActivityForFlutter(), (String) methodCall.argument("listName"), new ListCreator.ListCreatorListener() {
                    @Override
                    public void onListCreated(Category category) {
                        result.success(category.getId().toString());
                    }

                });

            } else if (methodCall.method.equals("findOrCreateCategoryByName")) {
                // Replies with the id, as a string, of the category with that name, creating it
                // with the given pinned flag and weighting when none matches.
                result.success(Category.findOrCreateCategoryByName((String) methodCall.argument("listName"), (Boolean) methodCall.argument("isPinned"), (Integer) methodCall.argument("weighting")).getId().toString());

            } else if (methodCall.method.equals("reorderLists")) {
                // listId is parsed but reorderLists moves whatever category sits at oldIndex in
                // the visible-category list; the indexes are what decide the move.
                reorderLists(stringToLong((String) methodCall.argument("listId")), (Integer) methodCall.argument("oldIndex"), (Integer) methodCall.argument("newIndex"));

            } else if (methodCall.method.equals("deleteList")) {
                // The category is looked up by id and passed straight to deleteCategory; no reply
                // is sent.
                Category.deleteCategory(mSessionProvider.getBaseContext(), Category.getCategory(stringToLong((String) methodCall.argument("listId"))));

            } else if (methodCall.method.equals("deleteListAndArchive")) {
                // Each subject of the list is archived and saved before the category is deleted;
                // the category is then looked up again by id for the deletion itself.
                for (Subject subject : Category.getCategory(stringToLong((String) methodCall.argument("listId"))).getSubjects()) {
                    subject.archive(mSessionProvider.getPrayerMateApplicationForFlutter());
                    subject.update();
                }
                Category.deleteCategory(mSessionProvider.getBaseContext(), Category.getCategory(stringToLong((String) methodCall.argument("listId"))));

            } else if (methodCall.method.equals("createSuggestedList")) {
                // Creation is delegated to ListsOverviewActivity with the list name and image
                // name; no reply is sent to Dart.
                ListsOverviewActivity.addNewSuggestedList((String) methodCall.argument("listName"), (String) methodCall.argument("imageName"), mSessionProvider.getActivityForFlutter());

            } else if (methodCall.method.equals("getSubjects")) {
                // Runs on the handler thread; replies with the subjects JSON array, or null when
                // no category has that id.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Long categoryId = stringToLong((String) methodCall.argument("categoryID"));

                        // getCategory is called a second time inside the branch instead of reusing
                        // this lookup, so the two calls must return the same category for the
                        // reply to match the check.
                        if (Category.getCategory(categoryId) != null) {
                            result.success(getCategorySubjectsJSONString(Category.getCategory(categoryId)));

                        } else {
                            result.success(null);

                        }
                    }

                });

            } else if (methodCall.method.equals("getArchivedSubjects")) {
                // Same shape as getSubjects but for the archive category; null is returned when no
                // archive category exists.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Category.getArchiveCategory() != null) {
                            result.success(getCategorySubjectsJSONString(Category.getArchiveCategory()));

                        } else {
                            result.success(null);

                        }
                    }

                });

            } else if (methodCall.method.equals("getSubject")) {
                // Replies with the subject JSON, or "" when no subject has that id, so Dart must
                // test for an empty string rather than for null.
                Long subjectId = stringToLong((String) methodCall.argument("subjectId"));
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), subjectId);
                if (subject != null) {
                    result.success(getSubjectJSONObject(subject).toString());

                } else {
                    result.success("");

                }

            } else if (methodCall.method.equals("getSubjectCards")) {
                // The id is parsed on the calling thread before posting, so a malformed id throws
                // here instead of on the handler thread.
                Long subjectId = stringToLong((String) methodCall.argument("subjectID"));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replies with {"stacks": …, "archivedStacks": …} from
                        // getCardStacksJSONString, or "{}" when the subject is missing.
                        if (Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), subjectId) != null) {
                            result.success(getCardStacksJSONString(Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), subjectId)));

                        } else {
                            result.success("{}");

                        }
                    }

                });

            } else if (methodCall.method.equals("getPrayerSession")) {
                // "count" sets the desired number of session items (-1 keeps the current count);
                // "initialiseSession" is optional and defaults to false.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean initialiseSession = false;
                        if (methodCall.hasArgument("initialiseSession"))
                            initialiseSession = (boolean) methodCall.argument("initialiseSession");
                        result.success(getPrayerSessionJSONString((Integer) methodCall.argument("count"), initialiseSession));
                    }

                });

            } else if (methodCall.method.equals("getRestrictedLists")) {
                // Reply is the toString form of the restricted list ids from the session provider.
                result.success(getRestrictedListsJSONString());

            } else if (methodCall.method.equals("getOnboardingDetails")) {
                result.success(getListsOnboardingJSONString());

            } else if (methodCall.method.equals("setListOnboarded")) {
                // Marks the list as no longer onboarding (flag false).
                OnboardingUtils.setListOnboarding(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("listId")), false);

            } else if (methodCall.method.equals("openGroupPage")) {
                // Nothing happens when listId is absent; otherwise the group screen opens with the
                // parsed id under "category_id".
                if (methodCall.argument("listId") != null) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();

                    b.putLong("category_id", stringToLong((String) methodCall.argument("listId")));

                    intent.setClass(mSessionProvider.getBaseContext(), FlutterGroupActivity.class);
                    intent.putExtras(b);
                    mSessionProvider.startActivity(intent);

                }

            } else if (methodCall.method.equals("openGroupsLandingPage")) {
                Intent intent = new Intent();
                intent.setClass(mSessionProvider.getBaseContext(), ShareHomeActivity.class);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("addContent")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // "cid" is added only when a category id is given. The reply is sent at once, not
                // after AddActivity returns with request code ADD_SUBJECT.
                if (methodCall.argument("categoryId") != null) {
                    b.putLong("cid", stringToLong((String) methodCall.argument("categoryId")));

                }
                intent.setClass(mSessionProvider.getBaseContext(), AddActivity.class);
                intent.putExtras(b);
                mSessionProvider.startActivityForResult(intent, Constants.ADD_SUBJECT);

                result.success("result");

            } else if (methodCall.method.equals("markSubjectPrayed")) {
                // Loads each visible card by id and passes them with the subject so the provider
                // records exactly the cards the user saw; the prayed state is saved straight
                // after.
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));
                List<Card> visibleCards = new ArrayList<Card>();
                for (String cardId : (ArrayList<String>) methodCall.argument("visibleCardIds")) {
                    visibleCards.add(Card.getCard(mSessionProvider.getBaseContext(), stringToLong(cardId)));

                }
                mSessionProvider.markSubjectAsPrayed(subject, visibleCards);
                mSessionProvider.savePrayedState();

            } else if (methodCall.method.equals("markCardPrayed")) {
                // setPrayed can throw SQLiteException; the first failure is not reported but
                // retried once on a new thread, while savePrayedState below runs immediately
                // without waiting for that retry.
                Card theCard = Card.getCard(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("cardId")));
                try {
                    theCard.setPrayed(mSessionProvider.getBaseContext(), mSessionProvider.getSessionStartedAt());

                } catch (SQLiteException e) {
                    // The retry thread waits about 750 ms, tries setPrayed again, and only if that
                    // also throws shows a long toast on the UI thread with the marking-as-prayed
                    // error string.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (mSessionProvider.getActivityForFlutter()) {
                                    // wait needs the monitor of the object it is called on, which
                                    // is why the wait is inside a synchronized block on the same
                                    // activity; the wait ends after 750 ms unless something
                                    // notifies that activity first.
                                    mSessionProvider.getActivityForFlutter().wait(750);

                                }

                            } catch (InterruptedException ie) {
                            }
                            try {
                                theCard.setPrayed(mSessionProvider.getBaseContext(), mSessionProvider.getSessionStartedAt());

                            } catch (SQLiteException e) {
                                mSessionProvider.getActivityForFlutter().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mSessionProvider.getBaseContext(), mSessionProvider.getBaseContext().getString(R.string.Db_card_error_marking_as_prayed), Toast.LENGTH_LONG).show();

                                    }

                                });

                            }
                        }

                    }).start();

                }

                // Runs right after the first attempt, whether that attempt succeeded or was handed
                // off to the retry thread.
                mSessionProvider.savePrayedState();

            } else if (methodCall.method.equals("createOnboardingContent")) {
                mSessionProvider.onboardingSetup();

            } else if (methodCall.method.equals("setFirstSessionDone")) {
                mSessionProvider.setIsFirstPrayerSession(false);

            } else if (methodCall.method.equals("signIn")) {
                // Sign-in is handled by the onboarding activity's static method using the
                // application and the current activity; the result reaches Dart later through the
                // auth listener, not through this call.
                net.dravodex.prayermate.onboarding.NewOnboardingActivity.signIn(mSessionProvider.getPrayerMateApplicationForFlutter(), mSessionProvider.getActivityForFlutter());

            } else if (methodCall.method.equals("signOut")) {
                // Runs on a new single-thread executor so the Google sign-out and the sync manager
                // logout happen off the calling thread; the executor is not kept or shut down.
                Executors.newSingleThreadExecutor().execute(() -> {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                    SyncManager syncManager = mSessionProvider.getPrayerMateApplicationForFlutter().getSyncManager();
                    if (syncManager != null) {
                        syncManager.logOut();

                    }

                });

            } else if (methodCall.method.equals("forceUpload")) {
                // Does nothing when there is no sync manager; otherwise resets sync state as for a
                // new user and then starts a refresh, in that order, so the refresh pushes
                // everything again.
                SyncManager syncManager = mSessionProvider.getSyncManager();
                if (syncManager != null) {
                    syncManager.resetForNewUser();
                    syncManager.refresh();

                }

            } else if (methodCall.method.equals("importData")) {
                // "dropbox" is optional and defaults to false; the flag is passed to the import
                // screen in its extras.
                boolean dropbox = false;
                if (methodCall.hasArgument("dropbox"))
                    dropbox = (boolean) methodCall.argument("dropbox");
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("dropbox", dropbox);
                intent.putExtras(b);
                intent.setClass(mSessionProvider.getBaseContext(), net.dravodex.prayermate.ImportActivity.class);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("exportData")) {
                // Same pattern as importData but opens the export screen.
                boolean dropbox = false;
                if (methodCall.hasArgument("dropbox"))
                    dropbox = (boolean) methodCall.argument("dropbox");
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("dropbox", dropbox);
                intent.putExtras(b);
                intent.setClass(mSessionProvider.getBaseContext(), net.dravodex.prayermate.ExportActivity.class);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("deleteCard")) {
                // Whether the card was an event is read before deleting, because afterwards the
                // card's event time can no longer be relied on; reminders are only rescheduled for
                // event cards.
                Card card = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                boolean wasEvent = card.getEventTime() == null ? false : true;
                Card.deleteCard(mSessionProvider.getBaseContext(), card);
                if (wasEvent)
                    AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());

            } else if (methodCall.method.equals("archiveCard")) {
                // Archiving stamps the current time as the archive date; unarchiveCard clears both
                // the flag and the date.
                Card card = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                card.setArchived(true);
                card.setArchivedDate(new Date());
                card.update();

            } else if (methodCall.method.equals("unarchiveCard")) {
                Card card = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                card.setArchived(false);
                card.setArchivedDate((Date) null);
                card.update();

            } else if (methodCall.method.equals("moveCard")) {
                // The previous subject id is captured before the subject id changes, so both the
                // old and the new subject can have their cached card lists reset at the end.
                Card card = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                Long previousSubjectId = card.getSubject().getId();
                card.setSubjectId(stringToLong((String) methodCall.argument("subjectId")));
                card.update();
                // "threadCards" is optional; when given, each listed card is moved to the same
                // target subject, so an archived history thread moves with its card.
                if (methodCall.hasArgument("threadCards")) {
                    for (String cardId : (ArrayList<String>) methodCall.argument("threadCards")) {
                        Card threadCard = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong(cardId));
                        threadCard.setSubjectId(stringToLong((String) methodCall.argument("subjectId")));
                        threadCard.update();

                    }

                }
                Subject.getSubject(mSessionProvider.getBaseContext(), previousSubjectId).resetCards();
                Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId"))).resetCards();

            } else if (methodCall.method.equals("copyCard")) {
                // Copies by inserting the same object under a null id and then restoring the id,
                // so the in-memory card still refers to the original row; the new row is loaded
                // fresh and adjusted.
                Card card = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                Long originalId = card.getId();
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                Log.d("pm", "Card used to have id " + card.getId());
                card.setId((Long) null);
                // addToDatabaseSkippingCache returns the new row id, which is the only link to the
                // copy; the original object must get its id back before anything else updates it.
                Long newCardId = card.addToDatabaseSkippingCache();
                card.setId(originalId);
                Card newCard = Card.getCard(mSessionProvider.getBaseContext(), newCardId);
                // The copy gets a new creation time and a seen count of 0, so it starts with no
                // prayer history.
                newCard.setCreated(new Date());
                newCard.setSeenCount(0);
                // Only an explicit retainGroup of false gives the copy its own random stack group;
                // when the argument is missing or true, the copy stays in the original's stack
                // group.
                if (methodCall.hasArgument("retainGroup") && !(boolean) methodCall.argument("retainGroup")) {
                    newCard.setStackGroup(UUID.randomUUID().toString());

                }
                newCard.setSubjectId(subject.getId());
                newCard.update();

            } else if (methodCall.method.equals("copyStack")) {
                // All cards are loaded first, then each is copied with the same id-swap technique
                // as copyCard.
                List<Card> stackCards = new ArrayList<Card>();
                for (String cardId : (ArrayList<String>) methodCall.argument("cardIds")) {
                    stackCards.add(Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong(cardId)));

                }
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // One new group id is shared by every copy, so the copied cards form a single new
                // stack in the target subject; for example three ids give three new rows with the
                // same stack group.
                String stackGroup = UUID.randomUUID().toString();
                for (Card card : stackCards) {
                    Long originalId = card.getId();
                    card.setId((Long) null);
                    Long newCardId = card.addToDatabaseSkippingCache();
                    card.setId(originalId);
                    Card newCard = Card.getCard(mSessionProvider.getBaseContext(), newCardId);
                    newCard.setCreated(new Date());
                    newCard.setSeenCount(0);
                    newCard.setStackGroup(stackGroup);
                    newCard.setSubjectId(subject.getId());
                    newCard.update();

                }

            } else if (methodCall.method.equals("addEventReminder")) {
                // Creates an event card at the subject's event stack ordering, in the fixed
                // "events" stack group, then fills in time, text and reminder flag, and saves
                // before rescheduling alarms.
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));

                Card addedCard = Card.createCardForSubject(mSessionProvider.getBaseContext(), subject, subject.getEventStackOrdering(mSessionProvider.getBaseContext()));
                addedCard.setStackGroup("events");
                // The new card takes markdown on only when the subject's first card uses it; the
                // subject is expected to have at least one card here.
                if (subject.getCards().get(0).getMarkdown()) {
                    addedCard.setMarkdown(true);

                }
                // dateTime must match "yyyy-MM-dd HH:mm:ss"; on a parse failure
                // parseDateFromString returns null and the card is saved with no event time.
                addedCard.setEventTime(parseDateFromString((String) methodCall.argument("dateTime")));
                addedCard.setTitle((String) methodCall.argument("text"));
                addedCard.setEventReminder((boolean) methodCall.argument("reminder"));
                addedCard.update();
                AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());
                result.success(null);

            } else if (methodCall.method.equals("editEventReminder")) {
                // Changes an existing event card in place and reschedules all reminders so a
                // changed time or reminder flag takes effect.
                Card addedCard = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                addedCard.setEventTime(parseDateFromString((String) methodCall.argument("dateTime")));
                addedCard.setTitle((String) methodCall.argument("text"));
                addedCard.setEventReminder((boolean) methodCall.argument("reminder"));
                addedCard.update();
                AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());
                result.success(null);

            } else if (methodCall.method.equals("editEvent")) {
                Card card = Card.getCard(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("cardId")));

                // The empty bundle adds no extras.
                Intent intent = new Intent(mSessionProvider.getBaseContext(), EventEditorActivity.class);
                Bundle b = new Bundle();
                intent.putExtras(b);
                // The card id travels as EXTRA_UID, and the editor returns with request code ADD_EVENT.
                intent.putExtra(Intent.EXTRA_UID, card.getId());
                mSessionProvider.startActivityForResult(intent, Constants.ADD_EVENT);

            } else if (methodCall.method.equals("addTWWY")) {
                // Opens the prayer builder for the subject's id, looked up first so a missing
                // subject fails here.
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));

                TwwyIntroActivity.showPrayerBuilderFromActivity(mSessionProvider.getActivityForFlutter(), subject.getId());

            } else if (methodCall.method.equals("changeListName")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("categoryId")));
                category.setName((String) methodCall.argument("newName"));
                category.update();

            } else if (methodCall.method.equals("setCardText")) {
                // setCardText already sets a modification time and saves; this branch then sets
                // the time again, adds the signed-in user as updater when a FirebaseManager
                // exists, and saves a second time.
                Card targetCard = Card.getCard(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("cardId")));
                setCardText(targetCard, (String) methodCall.argument("text"));
                targetCard.setLastModified(new Date());
                if (mFirebaseManager != null)
                    targetCard.setUpdatedBy(mFirebaseManager.getUserId());
                targetCard.update();

            } else if (methodCall.method.equals("createCard")) {
                Subject targetSubject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // The created card is not returned to Dart; compare createStackFromNewCard, which
                // replies with its stacking key.
                createCard(targetSubject, (String) methodCall.argument("text"));

            } else if (methodCall.method.equals("reorderCardStack")) {
                // The reorder helpers take the old and new positions as sent by Dart, where the
                // new index counts the moved item as still in place (see reorderCardStack).
                reorderCardStack(stringToLong((String) methodCall.argument("subjectId")), (Integer) methodCall.argument("oldIndex"), (Integer) methodCall.argument("newIndex"));

            } else if (methodCall.method.equals("reorderCardStackCards")) {
                reorderCardStackCards(stringToLong((String) methodCall.argument("subjectId")), (String) methodCall.argument("stackId"), (Integer) methodCall.argument("oldIndex"), (Integer) methodCall.argument("newIndex"));

            } else if (methodCall.method.equals("reorderSubject")) {
                reorderSubject(stringToLong((String) methodCall.argument("listId")), (Integer) methodCall.argument("oldIndex"), (Integer) methodCall.argument("newIndex"));

            } else if (methodCall.method.equals("archiveSubject")) {
                // archive is given the application, but unlike deleteListAndArchive no separate
                // update call follows it here.
                Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId"))).archive(mSessionProvider.getPrayerMateApplicationForFlutter());

            } else if (methodCall.method.equals("deleteSubject")) {
                Subject.deleteSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId"))));

            } else if (methodCall.method.equals("moveSubject")) {
                // The subject is looked up twice by id, once to set the category and again to
                // save, so the update only persists the change if both lookups return the same
                // cached object.
                Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId"))).setCategory(Category.getCategory(stringToLong((String) methodCall.argument("newListId"))));
                Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId"))).update();

            } else if (methodCall.method.equals("renameSubject")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setName((String) methodCall.argument("newName"));
                subject.update();

            } else if (methodCall.method.equals("updateCard")) {
                // Does not edit the card in place: archiveCard saves a new card with the new text
                // in the same thread and stack position, then archives the old one, keeping the
                // old text as history.
                archiveCard(Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId"))), true, (String) methodCall.argument("text"));

            } else if (methodCall.method.equals("setSubjectImage")) {
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));
                // The photo at "path" is added as a new attachment; configureItemImage later shows
                // the last photo path, so the newest photo becomes the subject's image.
                subject.addPhotoAttachment(mSessionProvider.getPrayerMateApplicationForFlutter(), (String) methodCall.argument("path"));
                subject.update();

            } else if (methodCall.method.equals("setListIcon")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                // Existing attachments are deleted only when the category is already stored; the
                // category is saved in both cases.
                if (category.isInDatabase()) {
                    category.deleteAttachments(mSessionProvider.getBaseContext(), true);
                    category.addIconAttachment((String) methodCall.argument("iconName"));

                }
                category.update();

            } else if (methodCall.method.equals("setListImage")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                category.addPhotoAttachment((String) methodCall.argument("path"));
                category.update();

            } else if (methodCall.method.equals("removeListImage")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                // Photo attachments are only removed for categories already in the database; for
                // others nothing is changed.
                if (category.isInDatabase()) {
                    FileAttacher attacher = new FileAttacher(mSessionProvider.getBaseContext());
                    category.removePhotoAttachments(mSessionProvider.getBaseContext(), attacher);

                }

            } else if (methodCall.method.equals("removeSubjectImage")) {
                Subject subject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));
                FileAttacher attacher = new FileAttacher(mSessionProvider.getBaseContext());
                subject.removePhotoAttachments(mSessionProvider.getPrayerMateApplicationForFlutter(), attacher);

            } else if (methodCall.method.equals("createStackFromNewCard")) {
                // Replies with the new card's stacking key, which Dart uses as the id of the
                // one-card stack that was created.
                Subject targetSubject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                Card newCard = createCard(targetSubject, (String) methodCall.argument("newCardText"));
                JsonObject returnedValue = new JsonObject();
                returnedValue.addProperty("stackId", "");
                result.success(newCard.getStackingKey());

            } else if (methodCall.method.equals("addNewCardToStack")) {
                Subject targetSubject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                Card newCard = createCard(targetSubject, (String) methodCall.argument("newCardText"));
                // The new card is wrapped in its own stack, which is merged into every existing
                // stack whose key equals stackId; mergeCardStacks then renumbers all stacks of a
                // fresh getCardStacks list.
                List<CardStack> newCardStack = CardStack.getCardStacksFromCards(Collections.singletonList(newCard));
                for (CardStack cardStack : targetSubject.getCardStacks(mSessionProvider.getBaseContext())) {
                    if (cardStack.getStackingKey().equals(methodCall.argument("stackId")))
                        mergeCardStacks(targetSubject.getCardStacks(mSessionProvider.getBaseContext()), Collections.singletonList(newCardStack.get(0)), cardStack);

                }
                result.success(newCard.getStackingKey());

            } else if (methodCall.method.equals("createStackFromExistingCards")) {
                // Each selected card's stack is gathered, the first becomes the merge target and
                // the rest are merged into it, then every stack in the subject is renumbered.
                Subject targetSubject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));
                List<CardStack> cardStackTotal = targetSubject.getCardStacks(mSessionProvider.getPrayerMateApplicationForFlutter());
                ArrayList<String> cardIds = (ArrayList<String>) methodCall.argument("cardIds");
                ArrayList<Card> cards = new ArrayList<>();
                for (int i = 0; i < cardIds.size(); i++) {
                    cards.add(Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong(cardIds.get(i))));

                }
                List<CardStack> cardStackChanged = CardStack.getCardStacksFromCards(cards);
                // Arguments are evaluated left to right, so remove(0) runs before mergeCardStacks
                // starts: the target is no longer in the list being merged into it. For stacks
                // [S1, S2, S3] the target is S1 and S2, S3 merge into it.
                mergeCardStacks(cardStackTotal, cardStackChanged, cardStackChanged.remove(0));

            } else if (methodCall.method.equals("splitStack")) {
                try {
                    // Unlike most branches, cardIds arrives as a JSON array string, not a list,
                    // and is parsed here; a malformed string is only logged.
                    JSONArray cards = new JSONArray((String) methodCall.argument("cardIds"));
                    List<Card> cardsTotal = new ArrayList<>();
                    for (int i = 0; i < cards.length(); i++) {
                        cardsTotal.add(Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong(cards.getString(i))));

                    }
                    CardStack cardStack = CardStack.getCardStacksFromCards(cardsTotal).get(0);
                    List<CardStack> finalCardStack = new ArrayList<>();
                    if (mSessionProvider.getSyncManager() != null)
                        mSessionProvider.getSyncManager().startConcatenatingUpdates();
                    // Each card becomes its own stack: ordering and prayer-pack slug are cleared
                    // and the card's own id becomes its stack group, so no two cards can share a
                    // group afterwards.
                    for (int i = 0; i < cardsTotal.size(); i++) {
                        Card card = cardsTotal.get(i);
                        card.setOrdering((Integer) null);
                        card.setPrayerPackSlug((String) null);
                        card.setStackGroup(card.getId().toString());
                        finalCardStack.add(new CardStack(card));

                    }
                    // The new one-card stacks are numbered 0, 1, 2, … in the order the ids were
                    // sent.
                    for (int i = 0; i < finalCardStack.size(); i++) {
                        finalCardStack.get(i).updateStackOrder(i);

                    }
                    if (mSessionProvider.getSyncManager() != null)
                        mSessionProvider.getSyncManager().stopConcatenatingUpdates();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } else if (methodCall.method.equals("removeCardFromStack")) {
                // The card's current stack is found only to read its stack order; the card is then
                // given the next order, a random new stack group and no prayer-pack slug.
                Card singleCard = Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("cardId")));
                CardStack cardStack1 = CardStack.getCardStacksFromCards(new ArrayList<Card>(Arrays.asList(singleCard))).get(0);
                singleCard.setStackOrder(cardStack1.getStackOrder() + 1);
                singleCard.setPrayerPackSlug((String) null);
                singleCard.setStackGroup(UUID.randomUUID().toString());
                CardStack newStack = new CardStack(singleCard);
                Subject parentSubject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong((String) methodCall.argument("subjectId")));
                List<CardStack> initialStackList = parentSubject.getCardStacks(mSessionProvider.getPrayerMateApplicationForFlutter());
                // The new stack is inserted at that order in the subject's stack list, or appended
                // when it is past the end; for example a card taken from the stack at order 2
                // lands at position 3, just after it.
                int insertPos = newStack.getStackOrder();
                if (insertPos <= initialStackList.size()) {
                    initialStackList.add(insertPos, newStack);

                } else {
                    initialStackList.add(newStack);

                }
                if (mSessionProvider.getSyncManager() != null)
                    mSessionProvider.getSyncManager().startConcatenatingUpdates();
                // Every stack in the list is renumbered by position, so the insertion shifts later
                // stacks down by one and leaves no gaps.
                for (int i = 0; i < initialStackList.size(); i++) {
                    initialStackList.get(i).updateStackOrder(i);

                }
                if (mSessionProvider.getSyncManager() != null)
                    mSessionProvider.getSyncManager().stopConcatenatingUpdates();

            } else if (methodCall.method.equals("addCardsToStack")) {
                // Each card is turned into its own one-card stack and merged in turn into the
                // target stack rebuilt from stackCardIds; stack orders of other stacks are not
                // renumbered here.
                List<CardStack> cardStacks = new ArrayList<>();
                for (String cardId : (ArrayList<String>) methodCall.argument("cardIds")) {
                    cardStacks.add(CardStack.getCardStacksFromCards(Arrays.asList(Card.getCard(mSessionProvider.getBaseContext(), stringToLong(cardId)))).get(0));

                }
                List<Card> targetStackCards = new ArrayList<>();
                for (String cardId : (ArrayList<String>) methodCall.argument("stackCardIds")) {
                    targetStackCards.add(Card.getCard(mSessionProvider.getBaseContext(), stringToLong(cardId)));

                }
                CardStack targetStack = CardStack.getCardStacksFromCards(targetStackCards).get(0);
                for (CardStack cardStack : cardStacks) {
                    targetStack.mergeWith(cardStack);

                }

            } else if (methodCall.method.equals("searchSubjects")) {
                // Reply is a JSON array of subject id strings, best matches first (see
                // getSubjectIdsJSONForSearch).
                result.success(getSubjectIdsJSONForSearch((String) methodCall.argument("searchTerm")));

            } else if (methodCall.method.equals("renameStack")) {
                try {
                    // cardIds is a JSON array string; each card is loaded and saved again with no
                    // field changed, all inside one concatenated sync batch.
                    JSONArray array = new JSONArray((String) methodCall.argument("cardIds"));
                    List<Card> cards = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        cards.add(Card.getCard(mSessionProvider.getPrayerMateApplicationForFlutter(), stringToLong(array.getString(i))));

                    }
                    if (mSessionProvider.getSyncManager() != null)
                        mSessionProvider.getSyncManager().startConcatenatingUpdates();
                    for (int i = 0; i < cards.size(); i++) {
                        Card card = cards.get(i);
                        card.update();

                    }
                    if (mSessionProvider.getSyncManager() != null)
                        mSessionProvider.getSyncManager().stopConcatenatingUpdates();

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } else if (methodCall.method.equals("setMarkdown")) {
                // Sets the same markdown flag on every card of the subject and replies true once
                // all have been saved.
                mSessionProvider.getPrayerMateApplicationForFlutter().analyticsEvent("Markdown_Enable");
                boolean markdownSetting = (boolean) methodCall.argument("markdownEnabled");
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                for (Card card : subject.getCards()) {
                    card.setMarkdown(markdownSetting);
                    card.update();

                }
                result.success(true);

            } else if (methodCall.method.equals("setSubjectPriority")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // The priority value is stored as given; no range is checked here.
                subject.setPriorityLevel((Integer) methodCall.argument("priorityLevel"));
                subject.update();

            } else if (methodCall.method.equals("setSubjectAutoArchiveDate")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // A null or unparseable date string yields null, so this call can also end up
                // clearing the auto-archive date.
                Date date = parseDateFromString((String) methodCall.argument("date"));
                subject.setAutoArchiveDate(date);
                subject.update();

            } else if (methodCall.method.equals("removeSubjectAutoArchiveDate")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setAutoArchiveDate((Date) null);
                subject.update();

            } else if (methodCall.method.equals("setSubjectSchedule")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // Mode 0 applies at once; modes 1–3 only open an editor and store the subject as
                // selected, and the chosen schedule is saved when the editor returns under the
                // matching request code.
                switch (methodCall.argument("schedule").toString()) {
                    case "0":
                        // Mode 0 is automatic scheduling: any stored day or date data is cleared
                        // after the mode is saved.
                        subject.setSchedulingMode(0);
                        subject.update();
                        subject.clearSubjectScheduleData(mSessionProvider.getBaseContext());
                        mSessionProvider.setSelectedSubject(subject);
                        break;

                    case "1":
                        Intent dayOfWeekIntent = new Intent();
                        Bundle bundle = new Bundle();
                        // The existing day mask is passed only when one is set, so the editor
                        // starts empty for a subject that never had a weekly schedule.
                        Integer mask = subject.getDayOfTheWeekMask();
                        if (null != mask) {
                            bundle.putInt("dayOfTheWeek", mask);

                        }
                        bundle.putLong("subjectId", subject.getId());
                        dayOfWeekIntent.setClass(mSessionProvider.getBaseContext(), DayOfWeekScheduleActivity.class);
                        dayOfWeekIntent.putExtras(bundle);
                        mSessionProvider.setSelectedSubject(subject);
                        mSessionProvider.startActivityForResult(dayOfWeekIntent, Constants.DAY_OF_WEEK_SCHEDULE);
                        break;

                    case "2":
                        Intent datesIntent = new Intent();
                        bundle = new Bundle();
                        ArrayList<Date> dates = subject.getDateSchedules(mSessionProvider.getBaseContext());
                        // Stored dates are handed to the date editor as strings encoded by
                        // DateSelectorActivity, since a Bundle cannot carry Date lists directly.
                        bundle.putStringArrayList("dates", DateSelectorActivity.encodeDateStrings(dates));
                        bundle.putLong("subjectId", subject.getId());
                        datesIntent.setClass(mSessionProvider.getBaseContext(), DateSelectorActivity.class);
                        datesIntent.putExtras(bundle);
                        mSessionProvider.setSelectedSubject(subject);
                        mSessionProvider.startActivityForResult(datesIntent, Constants.DATE_SCHEDULE);
                        break;

                    case "3":
                        Intent dayOfMonthIntent = new Intent();
                        bundle = new Bundle();
                        // Day-of-month values are passed as an integer list together with the
                        // subject id.
                        bundle.putIntegerArrayList("daysOfMonth", subject.getDayOfMonthSchedules(mSessionProvider.getBaseContext()));
                        bundle.putLong("subjectId", subject.getId());
                        dayOfMonthIntent.setClass(mSessionProvider.getBaseContext(), DayOfMonthScheduleActivity.class);
                        dayOfMonthIntent.putExtras(bundle);
                        mSessionProvider.setSelectedSubject(subject);
                        mSessionProvider.startActivityForResult(dayOfMonthIntent, Constants.DAY_OF_MONTH_SCHEDULE);
                        break;

                }

            } else if (methodCall.method.equals("setSubjectScheduleDefault")) {
                // Switches back to automatic scheduling without clearing stored schedule data,
                // unlike mode 0 of setSubjectSchedule.
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setSchedulingMode(0);
                subject.update();

            } else if (methodCall.method.equals("setSubjectScheduleDayOfWeek")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setSchedulingMode(1);
                // Builds a bitmask with one bit per day index; for example days [0, 2] give 1<<0 |
                // 1<<2 = 5. getSubjectJSONObject reads the same bits back.
                ArrayList<Integer> days = (ArrayList<Integer>) methodCall.argument("daysOfWeek");
                Integer dayOfTheWeekMask = 0;
                for (Integer b : days) {
                    dayOfTheWeekMask |= 1 << b;

                }
                subject.setDayOfTheWeekMask(dayOfTheWeekMask);
                subject.update();

            } else if (methodCall.method.equals("setSubjectScheduleDates")) {
                // Each date string is parsed with the "yyyy-MM-dd HH:mm:ss" pattern; any that fail
                // are added as null entries.
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setSchedulingMode(2);
                ArrayList<String> datesStrings = (ArrayList<String>) methodCall.argument("dates");
                ArrayList<Date> dates = new ArrayList<Date>();
                Iterator it = datesStrings.iterator();
                while (it.hasNext()) {
                    String thisDate = (String) it.next();
                    dates.add(parseDateFromString(thisDate));

                }
                subject.setDates(mSessionProvider.getBaseContext(), dates);
                subject.update();

            } else if (methodCall.method.equals("setSubjectScheduleDayOfMonth")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                // The list of days of the month is stored as given, without range checks here.
                subject.setSchedulingMode(3);
                ArrayList<Integer> daysOfMonth = (ArrayList<Integer>) methodCall.argument("daysOfMonth");
                subject.setDaysOfMonth(mSessionProvider.getBaseContext(), daysOfMonth);
                subject.update();

            } else if (methodCall.method.equals("setListAlwaysPray")) {
                // alwaysPray true stores the given limit; false stores null, which
                // getListJSONObject reports as alwaysPray false with no "limit" key.
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                if ((boolean) methodCall.argument("alwaysPray")) {
                    category.setManualSessionLimit((Integer) methodCall.argument("limit"));

                } else {
                    category.setManualSessionLimit((Integer) null);

                }
                category.update();

            } else if (methodCall.method.equals("setListAutoShuffle")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                if ((boolean) methodCall.argument("autoShuffle")) {
                    category.setAutoShuffle(true);

                } else {
                    category.setAutoShuffle(false);

                }
                category.update();

            } else if (methodCall.method.equals("requestNewSession")) {
                // Requests a new session with a null argument and replies "" at once, without
                // waiting for the session to be rebuilt.
                mSessionProvider.requestNewSession(null);
                result.success("");

            } else if (methodCall.method.equals("viewGroupMembers")) {
                mSessionProvider.getPrayerMateApplicationForFlutter().analyticsEvent("Shared_list_view_members");
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // The list id goes in as "cid" here but as "group_id" for inviteToGroup; each
                // screen reads its own key.
                b.putLong("cid", stringToLong((String) methodCall.argument("listId")));
                intent.setClass(mSessionProvider.getBaseContext(), GroupMembersActivity.class);
                intent.putExtras(b);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("inviteToGroup")) {
                mSessionProvider.getPrayerMateApplicationForFlutter().analyticsEvent("Shared_list_Share");
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putLong("group_id", stringToLong((String) methodCall.argument("listId")));
                intent.putExtras(b);
                intent.setClass(mSessionProvider.getBaseContext(), SharedListShareActivity.class);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("leaveGroup")) {
                // The shared-list id of the category is what the use case acts on; the reply is
                // deferred until the listener reports success ("") or failure (an error carrying
                // the message).
                String sharedListId = Category.getCategory(stringToLong((String) methodCall.argument("listId"))).getSharedListId();
                mSessionProvider.getLeaveSharedListUseCase().executeDelegated(sharedListId, new SimpleSharedListStatusListener() {
                    public void sharedListSuccess(Category category) {
                        result.success("");
                        Log.d("pm", "Left list successfully");

                    }

                    public void sharedListFailed(Category category, String message) {
                        result.error("", message, "");
                        Log.d("pm", "Failed to leave list");

                    }

                });

            } else if (methodCall.method.equals("closeGroup")) {
                String sharedListId = Category.getCategory(stringToLong((String) methodCall.argument("listId"))).getSharedListId();
                mSessionProvider.getCloseSharedListUseCase().executeDelegated(sharedListId, new SimpleSharedListStatusListener() {
                    public void sharedListSuccess(Category category) {
                        result.success("");
                        Log.d("pm", "Closed list successfully");

                    }

                    public void sharedListFailed(Category category, String message) {
                        result.error("", message, "");
                        Log.d("pm", "Failed to close list");

                    }

                });

            } else if (methodCall.method.equals("markStackTopCardPrayed")) {
                // All the given cards are assumed to form one stack; only the first stack built
                // from them has its top card marked as prayed.
                List<Card> c = new ArrayList<>();
                for (String cardId : (ArrayList<String>) methodCall.argument("cards")) {
                    c.add(Card.getCard(mSessionProvider.getBaseContext(), stringToLong(cardId)));

                }
                List<CardStack> cardStacks = CardStack.getCardStacksFromCards(c);
                cardStacks.get(0).markTopCardAsPrayed();

            } else if (methodCall.method.equals("sendMessage")) {
                // On API 23 and above, contacts permission is requested first when missing, using
                // code 154; in that case the message screen is not opened by this call.
                if ((Build.VERSION.SDK_INT >= 23) && (mSessionProvider.getBaseContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)) {
                    mSessionProvider.getActivityForFlutter().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_SEND_MESSAGE);

                } else {
                    Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                    // Nothing opens when the subject id matches no subject.
                    if (subject != null) {
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putLong("subject_id", subject.getId());
                        intent.putExtras(b);
                        intent.setClass(mSessionProvider.getBaseContext(), FlutterSendMessageActivity.class);
                        mSessionProvider.startActivity(intent);

                    }

                }
            } else if (methodCall.method.equals("shareText")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                String subjectDetails = "";
                List<Card> cards = new ArrayList<>();
                for (String cardId : (ArrayList<String>) methodCall.argument("visibleCardIds")) {
                    cards.add(Card.getCard(mSessionProvider.getBaseContext(), stringToLong(cardId)));

                }
                // Card texts are joined with a blank line after each one; a card with null text
                // adds only the separator.
                for (Card card : cards) {
                    if (card.getText() != null)
                        subjectDetails += card.getText();
                    subjectDetails += "\n\n";

                }
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type steers the chooser towards email apps; the subject
                // name becomes the email subject.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.getName());
                emailIntent.putExtra(Intent.EXTRA_TEXT, subjectDetails);
                mSessionProvider.startActivity(Intent.createChooser(emailIntent, mSessionProvider.getBaseContext().getString(R.string.subjects_email_details)));

            } else if (methodCall.method.equals("openPDF")) {
                Card c = Card.getCard(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("cardId")));
                // Only the card's first non-empty PDF path is opened; nothing happens when the
                // card has none.
                String path = getAttachmentPathForCard(c);
                if (null != path) {
                    mSessionProvider.viewPDF(path);

                }

            } else if (methodCall.method.equals("addPDF")) {
                // The subject is stored as selected before the picker starts; cardId is optional
                // and stays null to attach to the subject rather than to a card.
                mSessionProvider.setSelectedSubject(Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId"))));
                Long cardId = null;
                if (methodCall.hasArgument("cardId"))
                    cardId = stringToLong((String) methodCall.argument("cardId"));
                mSessionProvider.addAttachment(stringToLong((String) methodCall.argument("subjectId")), cardId);

            } else if (methodCall.method.equals("openGallery")) {
                Intent intent = new Intent();
                Bundle b = new Bundle();

                b.putString("url", (String) methodCall.argument("url"));
                b.putString("name", (String) methodCall.argument("name"));
                intent.setClass(mSessionProvider.getBaseContext(), NewGalleryActivity.class);
                intent.putExtras(b);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("openPatronPage")) {
                Intent intent = new Intent();
                intent.setClass(mSessionProvider.getBaseContext(), net.dravodex.prayermate.settings.patron.PatronActivity.class);
                mSessionProvider.startActivity(intent);
                // Replies "result" as soon as the patron screen is started, not when it closes.
                result.success("result");
            } else if (methodCall.method.equals("getPatronStatus")) {
                result.success(billingManager.hasActiveSubscription());
            } else if (methodCall.method.equals("getScreenLock")) {
                // Defaults to true, so auto-lock counts as disabled until the user changes it.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getBaseContext());
                boolean screenLock = sharedPref.getBoolean("disable_auto_lock", true);
                result.success(screenLock);
            } else if (methodCall.method.equals("setSyncAttachmentsOption")) {
                // 0 is never, 1 always, 2 Wi-Fi only; with no sync manager the call returns early
                // and sends no reply.
                SyncManager syncManager = mSessionProvider.getSyncManager();
                int option = (int) methodCall.argument("option");
                if (syncManager == null)
                    return;
                switch (option) {
                    case 0:
                        //Never
                        Log.d("pm", "Setting Never");
                        syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.Never);
                        break;
                    case 1:
                        //Always
                        Log.d("pm", "Setting Always");
                        syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.Always);
                        break;
                    case 2:
                        //WifiOnly
                        Log.d("pm", "Setting WifiOnly");
                        syncManager.setAttachmentSyncBehaviour(SyncManager.AttachmentSyncBehaviour.WifiOnly);
                        break;
                }
            } else if (methodCall.method.equals("getSyncAttachmentsOption")) {
                // Reverse mapping of setSyncAttachmentsOption; without a sync manager the reply is
                // 0 (never).
                SyncManager syncManager = mSessionProvider.getSyncManager();
                if (syncManager == null) {
                    result.success(0);
                    return;
                }
                SyncManager.AttachmentSyncBehaviour attachmentSyncBehaviour = syncManager.getAttachmentSyncBehaviour();
                int option = 0;
                switch (attachmentSyncBehaviour) {
                    case WifiOnly:
                        option = 2;
                        break;
                    case Never:
                        option = 0;
                        break;
                    case Always:
                        option = 1;
                        break;
                }
                result.success(option);
            } else if (methodCall.method.equals("setScreenLock")) {
                // Uses commit, which writes synchronously, unlike the apply calls elsewhere;
                // nothing is written when "screenLock" is missing.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getBaseContext());
                SharedPreferences.Editor edt = sharedPref.edit();
                if (methodCall.hasArgument("screenLock")) {
                    edt.putBoolean("disable_auto_lock", (boolean) methodCall.argument("screenLock"));
                    edt.commit();
                }

            } else if (methodCall.method.equals("createSubject")) {
                // A new subject is created, named, placed in the list, and given the list's next
                // ordering before the first save; the list's cached subjects are then reset so the
                // new subject appears, and the list leaves onboarding.
                String subjectName = (String) methodCall.argument("name");
                Long theListId = stringToLong((String) methodCall.argument("listId"));
                Subject newSubject = net.dravodex.prayermate.orm.Subject.createSubject(mSessionProvider.getBaseContext(), false);
                newSubject.setName(subjectName);
                newSubject.setCategoryId(theListId);
                newSubject.setOrdering(net.dravodex.prayermate.orm.Subject.getNewSubjectOrdering(mSessionProvider.getBaseContext(), theListId));
                newSubject.update();
                Category theList = Category.getCategory(theListId);

                theList.resetSubjects();
                OnboardingUtils.setListOnboarding(mSessionProvider.getBaseContext(), theListId, false);
                result.success(newSubject.getId().toString());

            } else if (methodCall.method.equals("openPrayerPack")) {
                if (methodCall.argument("url") != null) {
                    // The GalleryActivity instance is created with new only to carry the selected
                    // subject and list into performAction; it is not started as an activity here.
                    GalleryActivity galleryActivity = new net.dravodex.prayermate.gallery.GalleryActivity();
                    if (methodCall.argument("subjectId") != null) {
                        galleryActivity.setSelectedSubject(Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId"))));

                    }
                    if (methodCall.argument("listId") != null) {
                        galleryActivity.setCurrentCategory(Category.getCategory(stringToLong((String) methodCall.argument("listId"))));

                    }
                    // The pack is opened through ExternalPrayerPack.performAction with the current
                    // activity; nothing happens when no URL is given.
                    ExternalPrayerPack feed = new ExternalPrayerPack((String) methodCall.argument("url"), (String) methodCall.argument("label"));
                    feed.performAction(mSessionProvider.getActivityForFlutter(), galleryActivity, 0);

                }

            } else if (methodCall.method.equals("openFeed")) {
                if (methodCall.argument("url") != null) {
                    GalleryActivity galleryActivity = new net.dravodex.prayermate.gallery.GalleryActivity();
                    if (methodCall.argument("subjectId") != null) {
                        galleryActivity.setSelectedSubject(Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId"))));

                    }
                    if (methodCall.argument("listId") != null) {
                        galleryActivity.setCurrentCategory(Category.getCategory(stringToLong((String) methodCall.argument("listId"))));

                    }
                    // Same setup as openPrayerPack, but the link is a GalleryFeedLink, so the feed
                    // flow runs instead of the pack flow.
                    GalleryFeedLink feed = new GalleryFeedLink((String) methodCall.argument("url"), (String) methodCall.argument("label"));
                    feed.performAction(mSessionProvider.getActivityForFlutter(), galleryActivity, 0);

                }

            } else if (methodCall.method.equals("addListOfNames")) {
                mSessionProvider.analyticsEvent("Add_page_Enter_a_list_Confirmed");
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // The chosen list id travels as "cid" to the screen that creates subjects from a
                // typed list of names.
                b.putLong("cid", stringToLong((String) methodCall.argument("listId")));
                intent.setClass(mSessionProvider.getBaseContext(), CreateFromListActivity.class);
                intent.putExtras(b);
                mSessionProvider.startActivity(intent);

            } else if (methodCall.method.equals("createSubjectFromContact")) {
                String subjectName = (String) methodCall.argument("name");
                // contactId arrives as a decimal string and is parsed to int; the subject takes
                // the contact's image through ContactCreator before its first save.
                int contactId = Integer.parseInt((String) methodCall.argument("contactId"));
                Long theListId = stringToLong((String) methodCall.argument("listId"));
                Subject newSubject = net.dravodex.prayermate.orm.Subject.createSubject(mSessionProvider.getBaseContext(), false);
                newSubject.setName(subjectName);
                newSubject.setContactId(contactId);
                newSubject.setCategoryId(theListId);
                ContactCreator contactCreator = new ContactCreator(mSessionProvider.getBaseContext());
                contactCreator.addImage(newSubject, contactId);
                newSubject.setOrdering(net.dravodex.prayermate.orm.Subject.getNewSubjectOrdering(mSessionProvider.getBaseContext(), theListId));
                newSubject.update();
                Category theList = Category.getCategory(theListId);

                theList.resetSubjects();
                OnboardingUtils.setListOnboarding(mSessionProvider.getBaseContext(), theListId, false);
                result.success(newSubject.getId().toString());

            } else if (methodCall.method.equals("linkContactToSubject")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                int contactId = Integer.parseInt((String) methodCall.argument("contactId"));
                subject.setContactId(contactId);
                // The contact is always linked, but its image replaces the subject's only when
                // changeImage is true.
                boolean changeImage = (boolean) methodCall.argument("changeImage");
                if (changeImage) {
                    ContactCreator contactCreator = new ContactCreator(mSessionProvider.getBaseContext());
                    contactCreator.addImage(subject, contactId);

                }
                subject.update();

            } else if (methodCall.method.equals("removeLinkedContact")) {
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                subject.setContactId((Integer) null);
                subject.update();

            } else if (methodCall.method.equals("getContactsPreference")) {
                // Three-way reply: true when suggestions are wanted, false when they were
                // rejected, null when the user has never chosen.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter());
                boolean wantsSuggestions = sp.getBoolean("wantsContactsSuggestions", false);
                boolean hasRejected = sp.getBoolean("hasRejectedContactsSuggestions", false);
                if (wantsSuggestions) {
                    result.success(true);

                } else if (hasRejected) {
                    result.success(false);

                } else {
                    result.success((Boolean) null);

                }

            } else if (methodCall.method.equals("addReminderAlarm")) {
                // New reminders always repeat every day (MASK_EVERY_DAY); Dart supplies only hour
                // and minute.
                createNewAlarm((Integer) methodCall.argument("hour"), (Integer) methodCall.argument("minute"), AlarmReceiver.MASK_EVERY_DAY);
                result.success((Boolean) null);

            } else if (methodCall.method.equals("editReminderAlarm")) {
                // Editing also resets the day mask to every day.
                int newHour = (Integer) methodCall.argument("hour");
                int newMinute = (Integer) methodCall.argument("minute");
                Reminder targetReminder = Reminder.getReminder(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("id")));
                updateAlarm(targetReminder, newHour, newMinute, AlarmReceiver.MASK_EVERY_DAY);
                result.success((Boolean) null);

            } else if (methodCall.method.equals("deleteReminderAlarm")) {
                Reminder targetReminder = Reminder.getReminder(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("id")));
                deleteReminder(targetReminder);
                result.success((Boolean) null);

            } else if (methodCall.method.equals("getUpcomingEventReminderCards")) {
                // Upcoming event-reminder cards come from AlarmReceiver; each card's own archived
                // flag is passed as excludeArchivedCards, so archived cards are sent without their
                // archived history.
                List<Card> reminderCards = AlarmReceiver.getEventReminders(mSessionProvider.getBaseContext());
                JsonArray cards = new JsonArray();
                for (Card card : reminderCards) {
                    cards.add(getCardJSONObject(card, card.getArchived(), card.getSubject()));

                }
                result.success(cards.toString());

            } else if (methodCall.method.equals("getReminders")) {
                result.success(getRemindersJsonString());

            } else if (methodCall.method.equals("getUser")) {
                // Anonymous users get "{}"; signed-in users get their uid and email as JSON.
                FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
                if (u != null) {
                    if (u.isAnonymous()) {
                        Log.d("pm", "Anonymous user");
                        result.success("{}");
                    } else {
                        Log.d("pm", "Logged in user " + u.getEmail());
                        JsonObject obj = new JsonObject();
                        obj.addProperty("userId", u.getUid());
                        obj.addProperty("email", u.getEmail());
                        result.success(obj.toString());
                    }

                }

            } else if (methodCall.method.equals("getPincodeStatus")) {
                PMSecurityHelper securityHelper = new PMSecurityHelper(mSessionProvider.getBaseContext());
                if (securityHelper.isPasscodeProtected()) {
                    result.success(true);

                } else {
                    result.success(false);

                }

            } else if (methodCall.method.equals("addPincode")) {
                // Like immerse, the pin-code flow runs in a broadcast receiver; "addNew" true asks
                // for a new code and false opens the existing settings.
                Intent intent = new Intent("net.dravodex.prayermate.pincodeSettingsFlutter");
                Bundle b = new Bundle();
                b.putBoolean("addNew", true);
                intent.putExtras(b);
                intent.setPackage(mSessionProvider.getBaseContext().getPackageName());
                mSessionProvider.getBaseContext().sendBroadcast(intent);

            } else if (methodCall.method.equals("openPincodeMenu")) {
                Intent intent = new Intent("net.dravodex.prayermate.pincodeSettingsFlutter");
                Bundle b = new Bundle();
                b.putBoolean("addNew", false);
                intent.putExtras(b);
                intent.setPackage(mSessionProvider.getBaseContext().getPackageName());
                mSessionProvider.getBaseContext().sendBroadcast(intent);

            } else if (methodCall.method.equals("getSubjectIdForFeed")) {
                String targetFeedUrl = (String) methodCall.argument("feedUrl");
                Feed feed = Feed.findFeed(mSessionProvider.getBaseContext(), targetFeedUrl);
                Log.d("pm", "Feed is " + (feed == null ? "Null" : feed.getName()));
                // Null unless the feed exists, has a subject, and has a subscription time; an
                // unsubscribed feed record therefore reads as no subject.
                if (feed == null || feed.getSubject(mSessionProvider.getBaseContext()) == null || feed.getSubscribedAt() == null)
                {
                    result.success((Long) null);

                } else {
                    result.success(feed.getSubject(mSessionProvider.getBaseContext()).getId().longValue());

                }

            } else if (methodCall.method.equals("subscribeToFeed")) {
                // The feed's JSON is extended with "json_url" before parsing into a GalleryFeed;
                // the optional plan start date uses the "yyyy-MM-dd HH:mm:ss" pattern.
                String feedJSON = (String) methodCall.argument("json");
                if (feedJSON != null) {
                    Date planStartDate = null;
                    if (methodCall.hasArgument("prayerPlanStartDate")) {
                        planStartDate = parseDateFromString((String) methodCall.argument("prayerPlanStartDate"));

                    }
                    if (planStartDate != null)
                        Log.d("pm", "Setting start date as " + planStartDate.toString());
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(feedJSON);
                        jsonObj.put("json_url", methodCall.argument("url"));

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    GalleryFeed newFeed = FeedGallery.processFeedEntry(jsonObj);
                    // subscribe returns null on failure, which is reported as an error reply; on
                    // success the feed is saved, alarms are rescheduled when it notifies daily,
                    // and a manual sync is requested.
                    Feed feed = Feed.subscribe(mSessionProvider.getBaseContext(), newFeed, stringToLong((String) methodCall.argument("listId")), planStartDate);
                    if (feed == null) {
                        result.error("error", (String) null, (String) null);
                        return;
                    }

                    // Submit the analytics
                    if (feed.getAnalyticsParams() != null)
                        mSessionProvider.getPrayerMateApplicationForFlutter().analyticsEvent("Subscribe_to_feed", methodCall.argument("url").toString(), feed.getAnalyticsParams());
                    feed.update();

                    if (feed.getNotifyDaily())
                        AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());

                    SyncAdapter.requestManualSync(mSessionProvider.getBaseContext(), mSessionProvider.getPrayerMateApplicationForFlutter().getSyncAccount());
                    Log.d("pm", "Subject id for feed is " + feed.getSubject(mSessionProvider.getBaseContext()).getId() + ". The feed is called " + feed.getName());
                    if (feed != null) {
                        // Reply is {"subjectId", "pendingApproval"}, so Dart can open the new
                        // subject and show whether the feed still waits for approval.
                        JsonObject subjectResult = new JsonObject();
                        subjectResult.addProperty("subjectId", feed.getSubject(mSessionProvider.getBaseContext()).getId());
                        subjectResult.addProperty("pendingApproval", feed.getPendingApproval());
                        result.success(subjectResult.toString());

                    } else {
                        result.error("error", (String) null, (String) null);

                    }
                } else {
                    result.error("error", (String) null, (String) null);

                }
            } else if (methodCall.method.equals("unsubscribeFromFeed")) {
                // An error is sent when the subject exists but has no feed; analytics are recorded
                // with Method "Gallery" before unsubscribing.
                Long subjectId = stringToLong((String) methodCall.argument("subjectId"));
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), subjectId);
                if (subject != null) {
                    Feed feed = subject.getFeed();

                    if (feed != null) {
                        // Submit analytics for unsubscribing
                        Bundle analyticsParams = feed.getAnalyticsParams();
                        if (analyticsParams != null) {
                            analyticsParams.putString("Method", "Gallery");
                            mSessionProvider.getPrayerMateApplicationForFlutter().analyticsEvent("Unsubscribe_from_feed", feed.getUrl().toString(), analyticsParams);
                        }

                        feed.unsubscribe();
                        result.success((Long) null);

                    } else {
                        result.error("error", (String) null, (String) null);

                    }
                }
            } else if (methodCall.method.equals("addPrayerPackToSubjects")) {
                // The pack is fetched first; only when that succeeds does the downloader put its
                // items into each listed subject, and a failure in either stage replies with the
                // exception message.
                boolean newSubject = (boolean) methodCall.argument("newSubject");
                MultiPrayerDownloader.OnDownloadListener downloadListener = new MultiPrayerDownloader.OnDownloadListener() {
                    @Override
                    public void onItemsDownloaded() {
                        result.success((Long) null);

                    }

                    @Override
                    public void onItemsDownloadedFailure(Exception e) {
                        result.error("", e.getMessage(), "");

                    }

                };
                final MultiPrayerDownloader downloader = new MultiPrayerDownloader(mSessionProvider.getBaseContext(), mDownloadImageForPrayerPack, downloadListener, true);
                ArrayList<String> subjectIdsStrings = (ArrayList<String>) methodCall.argument("subjectIds");
                // Subject ids arrive as strings and are parsed into a primitive array, in the
                // order given.
                long[] subjectIds = new long[subjectIdsStrings.size()];
                for (int i = 0; i < subjectIdsStrings.size(); i++) {
                    subjectIds[i] = stringToLong(subjectIdsStrings.get(i));

                }
                final ExternalPrayerPack prayerPack = new ExternalPrayerPack((String) methodCall.argument("url"), (String) methodCall.argument("name"));
                prayerPack.setActivity(mSessionProvider.getActivityForFlutter());
                prayerPack.setDownloadCallback(new PrayerPackDownloadCallback() {
                    @Override
                    public void onDownloadSuccess() {
                        downloader.downloadIntoSubjects(prayerPack, subjectIds);

                    }

                    @Override
                    public void onDownloadFailure(Exception e) {
                        result.error("", e.getMessage(), "");

                    }

                });
                prayerPack.downloadExternalContent();

            } else if (methodCall.method.equals("getContentPurchaseStatus")) {
                // Waits for product details before answering with {"price", "purchased"} for the
                // named product.
                billingManager.queryProductDetailsAsync((String) methodCall.argument("purchaseName"), () -> {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("price", billingManager.getSkuPrice((String) methodCall.argument("purchaseName")));
                    obj.addProperty("purchased", billingManager.hasPurchasedProduct((String) methodCall.argument("purchaseName")));
                    Log.d("pm", "Price is " + billingManager.getSkuPrice((String) methodCall.argument("purchaseName")));
                    result.success(obj.toString());
                    return null;

                });

            } else if (methodCall.method.equals("purchaseProduct")) {
                // Replies null when the purchase callback runs; the purchase result itself is not
                // passed to Dart.
                billingManager.purchaseProduct(mSessionProvider.getActivityForFlutter(), (String) methodCall.argument("purchaseName"), purchaseResult -> {
                    Log.v("pm", "Purchase seems to have completed");
                    result.success((Long) null);

                });

            } else if (methodCall.method.equals("setupCustomSession")) {
                // List ids arrive as strings; singleList is required and is passed on with them to
                // build the custom session.
                ArrayList<Long> listIds = new ArrayList<>();
                for (String id : (ArrayList<String>) methodCall.argument("listIds")) {
                    listIds.add(stringToLong(id));

                }
                boolean singleList = (boolean) methodCall.argument("singleList");
                mSessionProvider.setupCustomSession(listIds, singleList);
                result.success((Long) null);

            } else if (methodCall.method.equals("decryptString")) {
                // The key comes from the record id through Gallery; decryption runs on an
                // AsyncTask background thread and the reply is a JSON array of plaintexts in the
                // input order.
                int recordId = (Integer) methodCall.argument("encryptionKey");
                ArrayList<String> encryptedStrings = (ArrayList<String>) methodCall.argument("strings");
                EncryptionHelper encryptionHelper = EncryptionManager.encryptionHelperForDek(Gallery.getEncryptionKeyFromId(mSessionProvider.getBaseContext(), recordId));
                JsonArray obj = new JsonArray();
                AsyncTask.execute(() -> {
                    for (String string : encryptedStrings) {
                        obj.add(new JsonPrimitive(encryptionHelper.decryptData(string)));

                    }
                    result.success(obj.toString());

                });

            } else if (methodCall.method.equals("getColourTheme")) {
                // Each of these preference reads has its own default: colour scheme 0, opted-in
                // false, welcome notice false.
                result.success(PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter()).getInt("colour_scheme", 0));
            } else if (methodCall.method.equals("getOptedIn")) {
                result.success(PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter()).getBoolean("optedInToFlutter", false));
            } else if (methodCall.method.equals("getNeedsWelcomeNotice")) {
                result.success(PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter()).getBoolean("needsFlutterWelcome", false));
            } else if (methodCall.method.equals("setWelcomeNoticeShown")) {
                PreferenceManager.getDefaultSharedPreferences(mSessionProvider.getPrayerMateApplicationForFlutter()).edit().putBoolean("needsFlutterWelcome", false).apply();
            } else if (methodCall.method.equals("shuffleSubjects")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                category.shuffleSubjects();
                result.success((Long) null);

            } else if (methodCall.method.equals("sortSubjects")) {
                Category category = Category.getCategory(stringToLong((String) methodCall.argument("listId")));
                category.sortSubjects();
                result.success((Long) null);

            } else if (methodCall.method.equals("restoreRemoteSession")) {
                // Restores a session handed over in a static Bundle on PMFlutterActivity; "prayed"
                // defaults to an empty array and "current" to null when absent.
                Bundle sessionData = PMFlutterActivity.mRemoteSession;
                long sessionItemCount = sessionData.getLong("items");

                long[] prayed = new long[0];
                if (sessionData.containsKey("prayed"))
                    prayed = sessionData.getLongArray("prayed");
                Long current = (Long) null;
                if (sessionData.containsKey("current"))
                    current = sessionData.getLong("current");
                mSessionProvider.restoreRemoteSession(sessionItemCount, prayed, current);
                result.success((Long) null);

            } else if (methodCall.method.equals("getJWT")) {
                StringBuilder outcomeBuffer = new StringBuilder();
                try {
                    // getIdToken(false) lets Firebase return the cached token unless it has
                    // expired; a missing current user throws and is answered with an error.
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(task -> {
                        try {
                            outcomeBuffer.append(task.getResult().getToken());
                            result.success(outcomeBuffer.toString());
                        } catch (Exception e) {
                        }
                    }).addOnFailureListener(e -> {
                        result.error("", "", "");
                    });
                } catch (Exception e) {
                    result.error("", "", "");
                }
            } else if (methodCall.method.equals("getDeviceId")) {
                // Assumes the provider's sync manager is a FirebaseManager and replies with its
                // local device id.
                result.success(((FirebaseManager)mSessionProvider.getSyncManager()).getLocalDeviceId());
            }else if (methodCall.method.equals("getUserId")) {
                result.success(FirebaseAuth.getInstance().getUid());
            } else if (methodCall.method.equals("getRemoteConfig")) {
                // Fetches and activates remote config first, then replies with every key mapped to
                // its string value; a fetch failure replies "" instead of an error.
                PrayerMateApplication.instance.getFirebaseRemoteConfig().fetchAndActivate()
                        .addOnSuccessListener(activated -> {
                            try {
                                FirebaseRemoteConfig remoteConfig = PrayerMateApplication.instance.getFirebaseRemoteConfig();
                                JsonObject jsonObject = new JsonObject();
                                for (String key : remoteConfig.getAll().keySet()) {
                                    jsonObject.addProperty(key, remoteConfig.getString(key));
                                }
                                result.success(jsonObject.toString());
                            } catch (Exception e) {
                                result.error("", "", "");
                            }
                        })
                        .addOnFailureListener(e -> {
                            result.success("");
                        });

            } else if (methodCall.method.equals("openGroupURL") || methodCall.method.equals("openCreateGroupURL") || methodCall.method.equals("openSubjectURL") || methodCall.method.equals("openListURL") || methodCall.method.equals("openPatronageURL") || methodCall.method.equals("openShareURL") || methodCall.method.equals("openEnterListURL")) {
                PrayerMateURLHandler.createBuilder(mSessionProvider.getActivityForFlutter())
                        .handleUrl(Uri.parse((String) methodCall.argument("url")));
            } else if (methodCall.method.equals("getAppVersion")) {
                PackageInfo pInfo = null;
                try {
                    pInfo = mSessionProvider.getBaseContext().getPackageManager().getPackageInfo(mSessionProvider.getBaseContext().getPackageName(), 0);

                } catch (PackageManager.NameNotFoundException e) {
                    result.success("Not Found");
                    e.printStackTrace();

                }
                result.success(pInfo.versionName);

            } else if (methodCall.method.equals("enableFeedNotifications")) {
                // Sets the feed's daily notification flag, saves it, and reschedules all alarms;
                // nothing happens when "subjectId" is missing.
                if (methodCall.hasArgument("subjectId")) {

                    Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                    subject.getFeed().setNotifyDaily(true);
                    subject.getFeed().update();
                    AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());
                    result.success((Long) null);

                }

            } else if (methodCall.method.equals("disableFeedNotifications")) {
                if (methodCall.hasArgument("subjectId")) {

                    Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                    subject.getFeed().setNotifyDaily(false);
                    subject.getFeed().update();
                    AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());
                    result.success((Long) null);

                }

            } else if (methodCall.method.equals("openExactAlarmSettings")) {
                Intent intent = new Intent();
                // Opens the system screen where the user allows exact alarms; the intent needs no
                // data.
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                mSessionProvider.getActivityForFlutter().startActivity(intent);
            } else if (methodCall.method.equals("feedHasFutureContentScheduled")) {
                // Replies true when the first decisive card has no schedule date or is scheduled
                // for today or later. For example cards dated yesterday and then tomorrow give
                // true; only past-dated cards give false.
                Subject subject = Subject.getSubject(mSessionProvider.getBaseContext(), stringToLong((String) methodCall.argument("subjectId")));
                Date todayAtMidnight = PMDateHelper.midnightThisMorning();
                boolean done = false;
                boolean returnValue = false;
                for (Card card : subject.getCards()) {
                    if (card.getFeedScheduleDate() == null) {
                        // A card without a schedule date counts as still scheduled
                        done = true;
                        break;

                    } else {
                        if (card.getFeedScheduleDate().compareTo(todayAtMidnight) >= 0) {
                            // We have a card that isn't in the past
                            returnValue = true;
                            break;

                        }

                    }
                }
                if (done) {
                    result.success(true);
                    return;

                }
                result.success(returnValue);

            } else {
                // Unknown method names are only logged; no notImplemented reply is sent.
                Log.i("pm", "Unrecognised method: " + methodCall.method);

            }
        });
    }

    /**
     * Each auth change re-registers the user-props listener for the current manager, then tells
     * Dart either the signed-in user's id and email or "userSignOut"; anonymous users count as
     * signed out.
     */
    void setupAuthStateListener(FirebaseAuth mAuth) {
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                listenForUserProps(mFirebaseManager);
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null && !user.isAnonymous()) {
                    Log.d("pm", "onAuthStateChanged:signed_in:" + user.getUid());
                    notifyFlutterOfUserDetails(user.getUid(), null, user.getEmail(), null);

                } else {
                    Log.d("pm", "onAuthStateChanged:signed_out");
                    sendAMessage("userSignOut", null);

                }
            }

        };
        mAuth.addAuthStateListener(mAuthListener);

    }

    /**
     * New reminders are created and then filled in by updateAlarm, which saves and reschedules.
     */
    void createNewAlarm(int hour, int minute, int dayOfTheWeekMask) {
        Reminder reminder = Reminder.createReminder(mSessionProvider.getBaseContext());
        updateAlarm(reminder, hour, minute, dayOfTheWeekMask);

    }

    /**
     * Rescheduling all reminders after every save keeps the system alarms in step with the stored
     * reminder rows.
     */
    public void updateAlarm(Reminder reminder, int hour, int minute, int dayOfTheWeekMask) {
        reminder.setHour(hour);
        reminder.setMinute(minute);
        reminder.setDayOfTheWeekMask(dayOfTheWeekMask);
        reminder.update();
        AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());

    }

    void deleteReminder(Reminder reminder) {
        reminder.delete();
        AlarmReceiver.rescheduleReminders(mSessionProvider.getBaseContext());

    }

    /**
     * Reply is a JSON array of {"hour", "minute", "id"} for each stored reminder.
     */
    private String getRemindersJsonString() {
        List<Reminder> reminders = new ArrayList<>();
        reminders.addAll(Reminder.getReminders(mSessionProvider.getBaseContext()));
        JsonArray jsonArray = new JsonArray();
        for (Reminder reminder : reminders) {
            JsonObject r = new JsonObject();
            r.addProperty("hour", reminder.getHour());
            r.addProperty("minute", reminder.getMinute());
            r.addProperty("id", reminder.getId());
            jsonArray.add(r);

        }
        return jsonArray.toString();
    }

    /**
     * One object per visible category, built by getListJSONObject, which looks each category up
     * again by id.
     */
    private String getListsJSONString() {
        List<Category> lists = Category.getVisibleCategories();
        JsonArray data = new JsonArray();
        for (Category c : lists) {
            data.add(getListJSONObject(c.getId()));

        }
        return data.toString();
    }

    /**
     * Each suggested entry holds a list code and an image name; a suggestion is skipped when a
     * visible list already has its translated name, and kept ones get the placeholder id "0".
     */
    private String getSuggestedListsJSONString() {
        List<ArrayList<String>> suggestedLists = OnboardingUtils.getSuggestedLists(mSessionProvider.getBaseContext());
        JsonArray data = new JsonArray();
        for (ArrayList<String> arrayList : suggestedLists) {
            JsonObject suggestedList = new JsonObject();
            boolean exists = false;
            for (Category c : Category.getVisibleCategories()) {
                if (c.getName().equals(OnboardingUtils.getListNameFromCode(arrayList.get(0), mSessionProvider.getBaseContext())))
                    exists = true;
            }
            if (!exists) {
                suggestedList.addProperty("listName", OnboardingUtils.getListNameFromCode(arrayList.get(0), mSessionProvider.getBaseContext()));
                suggestedList.addProperty("id", "0");
                suggestedList.addProperty("imageRes", arrayList.get(1));
                data.add(suggestedList);
            }
        }
        return data.toString();
    }

    /**
     * The image is either a Uri, sent as "imageUri", or a resource name, sent as "imageRes"; group
     * fields appear only for shared lists.
     */
    private JsonObject getListJSONObject(Long id) {
        Category category = Category.getCategory(id);
        JsonObject list = new JsonObject();
        list.addProperty("listName", category.getName());
        list.addProperty("id", category.getId().toString());
        Object imageData = ImageConfig.getImageForFlutter(mSessionProvider.getPrayerMateApplicationForFlutter(), category);
        if (imageData instanceof android.net.Uri)
            list.addProperty("imageUri", imageData.toString());
        else
            list.addProperty("imageRes", imageData.toString());
        if (category.isSharedList()) {
            list.addProperty("isGroup", true);
            list.addProperty("groupId", category.getSharedListId());
        }
        // "limit" is present only when a manual session limit is set, in which case alwaysPray is
        // true.
        list.addProperty("alwaysPray", category.getManualSessionLimit() == null ? false : true);
        if (category.getManualSessionLimit() != null)
            list.addProperty("limit", category.getManualSessionLimit());
        list.addProperty("autoShuffle", category.getAutoShuffle());
        list.addProperty("onboarding", OnboardingUtils.isListOnboarding(mSessionProvider.getPrayerMateApplicationForFlutter(), category.getId()));
        // The onboarding notice is added only while the list is onboarding.
        if (OnboardingUtils.isListOnboarding(mSessionProvider.getPrayerMateApplicationForFlutter(), category.getId()))
            list.addProperty("onboardingNotice", OnboardingUtils.getOnboardingMessageForList(mSessionProvider.getPrayerMateApplicationForFlutter(), category));
        if (OnboardingUtils.getOnboardingSubjectForList(mSessionProvider.getPrayerMateApplicationForFlutter(), category) != "")
            list.addProperty("onboardingSubject", OnboardingUtils.getOnboardingSubjectForList(mSessionProvider.getPrayerMateApplicationForFlutter(), category));
        return list;
    }

    /**
     * Replies with the list's own toString form, for example ids 3 and 7 give "[3, 7]".
     */
    private String getRestrictedListsJSONString() {
        JsonArray data = new JsonArray();
        List<Long> restrictedLists = mSessionProvider.getRestrictedLists();
        data.addAll(data);
        return restrictedLists.toString();
    }

    private String getListsOnboardingJSONString() {
        JsonObject onboarding = new JsonObject();
        onboarding.addProperty("numOnboarded", OnboardingUtils.numListsOnboarded(mSessionProvider.getPrayerMateApplicationForFlutter()));
        // The total is onboarded plus not onboarded; for example 2 done and 3 pending give
        // totalOnboarding 5.
        onboarding.addProperty("totalOnboarding", OnboardingUtils.numListsNotOnboarded(mSessionProvider.getPrayerMateApplicationForFlutter()) + OnboardingUtils.numListsOnboarded(mSessionProvider.getPrayerMateApplicationForFlutter()));
        onboarding.addProperty("isOnboardingMode", OnboardingUtils.isOnboardingMode(mSessionProvider.getPrayerMateApplicationForFlutter()));
        onboarding.addProperty("isFirstPrayerSession", mSessionProvider.getIsFirstPrayerSession());
        onboarding.addProperty("databaseEmpty", Subject.getCount(mSessionProvider.getBaseContext()) == 0);
        return onboarding.toString();
    }

    /**
     * items -1 keeps the current count. For example, with a count of 3, items 5 stores 5 and
     * reinitialises, items 3 changes nothing, and initialiseSession true always reinitialises.
     */
    private String getPrayerSessionJSONString(int items, boolean initialiseSession) {
        JsonArray data = new JsonArray();
        boolean reinitialise = false;
        if (initialiseSession || (items != -1 && items != mSessionProvider.getSessionItemCount())) {
            if (items != -1)
                mSessionProvider.setSessionItemCount(items);
            reinitialise = true;

        }
        // An uninitialised session is always built first, whatever the arguments.
        if (!mSessionProvider.getSessionInitialised())
            mSessionProvider.initializeSession(true);
        else if (reinitialise)
            mSessionProvider.initializeSession(true);
        // Reply lists each session subject's id and whether it was prayed for in this session.
        for (Subject subject : mSessionProvider.getSessionSubjects()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", subject.getId().toString());
            obj.addProperty("prayedForThisSession", mSessionProvider.isSubjectPrayed(subject.getId()));
            data.add(obj);

        }
        return data.toString();
    }

    private String getCategorySubjectsJSONString(Category category) {
        List<Subject> subjects = category.getSubjects();
        JsonArray data = new JsonArray();
        for (Subject subject : subjects) {
            data.add(getSubjectJSONObject(subject));

        }
        return data.toString();
    }

    /**
     * Feed subjects show the feed's name and feed details; other subjects show their own name.
     * Many keys are omitted when their value is null, so Dart must treat them as optional.
     */
    private JsonObject getSubjectJSONObject(Subject subject) {
        // The icon starts as a placeholder; configureItemImage switches it to a file Uri when the
        // subject has an existing photo.
        Item2 subjectIcon = new Item2("placeholder", 0, 0);
        configureItemImage(subjectIcon, subject);
        JsonObject jsonSubject = new JsonObject();
        jsonSubject.addProperty("order", subject.getOrdering());
        if (subject.getFeed() != null)
        {
            jsonSubject.addProperty("subjectName", subject.getFeed().getName());
            if (subject.getFeed().getApproved() != null) {
                jsonSubject.addProperty("approvedFeed", subject.getFeed().getApproved());

            }
            jsonSubject.addProperty("feedHomepage", subject.getFeed().getHomepage());
            if (subject.getFeed().getLastSynced() != null) {
                jsonSubject.addProperty("lastFetched", dateToISO8601String(subject.getFeed().getLastSynced()));

            }

        } else {
            jsonSubject.addProperty("subjectName", subject.getName());

        }
        jsonSubject.addProperty("id", subject.getId().toString());
        jsonSubject.addProperty("isFeed", subject.getFeed() != null);
        if (subject.getFeed() != null) {
            jsonSubject.addProperty("feedUrl", subject.getFeed().getUrl());
            jsonSubject.addProperty("notifyDaily", subject.getFeed().getNotifyDaily() != null ? subject.getFeed().getNotifyDaily() : false);
            if (subject.getFeed().getPrayerPlanStartDate() != null) {
                jsonSubject.addProperty("prayerPlanStartDate", dateToISO8601String(subject.getFeed().getPrayerPlanStartDate()));

            }
            if (subject.getFeed().getSubscribeUrl() != null)
                jsonSubject.addProperty("subscribeUrl", subject.getFeed().getSubscribeUrl());
            if (subject.getFeed().getTwitterHandle() != null)
                jsonSubject.addProperty("twitterHandle", subject.getFeed().getTwitterHandle());
            jsonSubject.addProperty("isSecureFeed", subject.getFeed().isSecureFeed());

        }
        jsonSubject.addProperty("priorityLevel", subject.getPriorityLevel());
        if (subject.getContactId() != null)
            jsonSubject.addProperty("contactId", subject.getContactId().toString());
        if (subject.getAutoArchiveDate() != null)
            jsonSubject.addProperty("autoArchiveDate", dateToISO8601String(subject.getAutoArchiveDate()));
        if (subject.getCreated() != null)
            jsonSubject.addProperty("dateAdded", dateToISO8601String(subject.getCreated()));
        if (subject.getLastPrayedAnyCard() != null)
            jsonSubject.addProperty("lastPrayed", dateToISO8601String(subject.getLastPrayedAnyCard()));
        jsonSubject.addProperty("timesPrayed", subject.getSeenCountAnyCard());
        if (subject.getLastModified() != null)
            jsonSubject.addProperty("lastModified", dateToISO8601String(subject.getLastModified()));
        // Only shared lists can report unprayed cards, checked for the current Firebase uid, or ""
        // when nobody is signed in.
        jsonSubject.addProperty("hasUnprayedCards", subject.getCategory().isSharedList() && SharedListManager.hasUnprayedCardsInSubject(subject, FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : ""));
        // A subject counts as archived when its category is not visible.
        jsonSubject.addProperty("archived", !subject.getCategory().getVisible());
        String scheduledDateString = "";
        switch (subject.getSchedulingMode()) {
            case 0:
                scheduledDateString = mSessionProvider.getBaseContext().getString(R.string.Subj_setting_Schedule_Automatic);
                break;

            case 1:
                // getWeekdays is indexed from 1 (Sunday) with an empty slot 0, hence i + 1; bit 0
                // therefore means Sunday. A mask of 5 gives the two-letter names of Sunday and
                // Tuesday, separated by ", ".
                String[] dayNames = new DateFormatSymbols().getWeekdays();
                JsonArray scheduledDaysOfWeek = new JsonArray();
                for (int i = 0; i < 7; ++i) {
                    if ((subject.getDayOfTheWeekMask() & (1 << i)) > 0) {
                        if (scheduledDateString.length() > 0) {
                            scheduledDateString += ", ";

                        }
                        scheduledDateString += dayNames[i + 1].substring(0, 2);
                        scheduledDaysOfWeek.add(new JsonPrimitive(i));

                    }
                }
                jsonSubject.add("scheduledDaysOfWeek", scheduledDaysOfWeek);
                break;

            case 2:
                // The dates are shown in the device's short date format and also sent as ISO-style
                // strings; the key is left out when no dates exist.
                ArrayList<Date> scheduledDates = subject.getDateSchedules(mSessionProvider.getBaseContext());
                if (scheduledDates.size() > 0) {
                    JsonArray scheduledDatesJSON = new JsonArray();
                    java.text.DateFormat formatter = android.text.format.DateFormat.getDateFormat(mSessionProvider.getPrayerMateApplicationForFlutter());
                    for (Date scheduledDate : scheduledDates) {
                        if (scheduledDateString.length() > 0) {
                            scheduledDateString += ", ";

                        }
                        scheduledDateString += formatter.format(scheduledDate);
                        scheduledDatesJSON.add(new JsonPrimitive(dateToISO8601String(scheduledDate)));

                    }
                    jsonSubject.add("scheduledDates", scheduledDatesJSON);

                }
                break;

            case 3:
                // Days of the month are joined as plain numbers, for example "1, 15", and also
                // sent as an integer array.
                JsonArray daysOfMonth = new JsonArray();
                List<Integer> dates = subject.getDayOfMonthSchedules(mSessionProvider.getBaseContext());
                Iterator it = dates.iterator();
                while (it.hasNext()) {
                    Integer dateOfMonth = (Integer) it.next();
                    if (scheduledDateString.length() > 0) {
                        scheduledDateString += ", ";

                    }
                    scheduledDateString += dateOfMonth;
                    daysOfMonth.add(new JsonPrimitive(dateOfMonth));

                }
                jsonSubject.add("scheduledDaysOfMonth", daysOfMonth);
                break;

        }
        jsonSubject.addProperty("schedulingInfo", scheduledDateString);
        jsonSubject.addProperty("schedulingMode", subject.getSchedulingMode());
        if (subject.getCategory() != null) {
            jsonSubject.addProperty("categoryName", subject.getCategory().getName());
            jsonSubject.addProperty("categoryId", subject.getCategory().getId().toString());

        }
        // Only file-Uri icons set by configureItemImage or drawable names produce an image key;
        // otherwise no image key is sent.
        if (subjectIcon.iconType != null) {
            switch (subjectIcon.iconType) {
                case URI:
                    jsonSubject.addProperty("imageUri", subjectIcon.iconUri.toString());
                    break;

                case Drawable:
                    jsonSubject.addProperty("imageRes", subjectIcon.iconName);
                    break;

            }
        }
        return jsonSubject;
    }

    /**
     * Event time wins, then last modified, then created; the result can be null when none is set.
     */
    private Date getTimestampForCard(Card c) {
        if (c.getEventTime() != null)
            return c.getEventTime();
        Date d = c.getLastModified();
        if (d == null)
            d = c.getCreated();
        return d;
    }

    /**
     * excludeArchivedCards controls only whether the card's archived history is attached; archived
     * history entries are themselves built with true, so the nesting stops at one level.
     */
    private JsonObject getCardJSONObject(Card card, boolean excludeArchivedCards, Subject subject) {
        JsonObject jsonCard = new JsonObject();
        if (card.getCreated() != null)
            jsonCard.addProperty("creationDate", dateToISO8601String(card.getCreated()));
        if (card.getLastModified() != null)
            jsonCard.addProperty("modifiedDate", dateToISO8601String(card.getLastModified()));
        if (card.getUpdatedBy() != null)
            jsonCard.addProperty("updatedBy", card.getUpdatedBy());
        if (Boolean.TRUE == card.getArchived()) {
            jsonCard.addProperty("isArchived", true);
            if (card.getArchivedDate() != null)
                jsonCard.addProperty("archivedDate", dateToISO8601String(card.getArchivedDate()));

        } else
            jsonCard.addProperty("isArchived", false);
        if (card.getPrayerPack(mSessionProvider.getPrayerMateApplicationForFlutter()) != null) {
            jsonCard.addProperty("stackTitle", card.getPrayerPack(mSessionProvider.getPrayerMateApplicationForFlutter()).getName());

        }
        jsonCard.addProperty("id", card.getId().toString());
        jsonCard.addProperty("stackId", card.getStackingKey());
        jsonCard.addProperty("subjectId", card.getSubjectId().toString());
        jsonCard.addProperty("markdown", card.getMarkdown());
        if (card.getEventReminder() != null)
            jsonCard.addProperty("reminder", card.getEventReminder());
        // Reading a card can write to it: a card with no thread id gets a random one, which is
        // saved, so later archived versions can be matched to it.
        if (null == card.getThreadId()) {
            card.setThreadId(UUID.randomUUID().toString());
            jsonCard.addProperty("threadId", card.getThreadId());
            card.update();

        } else
            jsonCard.addProperty("threadId", card.getThreadId());
        String title = getCardTitle(card, card.getPrayerPack(mSessionProvider.getBaseContext()), subject);
        if (title != null)
            jsonCard.addProperty("title", title);
        jsonCard.addProperty("text", card.getText());
        // For event cards the title key is dropped and "text" is replaced with the event's title,
        // so Dart shows the event name as the body.
        if (card.getEventTime() != null) {
            jsonCard.addProperty("time", dateToISO8601String(card.getEventTime()));
            jsonCard.remove("title");
            jsonCard.addProperty("text", card.getTitle());

        }
        if (card.hasAttachedPDF()) {
            jsonCard.addProperty("attachment", card.getPrimaryAttachedPDF().toString());

        }
        if (!excludeArchivedCards) {
            // Archived versions in the same thread are attached under "archivedCards".
            jsonCard.add("archivedCards", getArchivedCardsForCard(card, subject));

        }
        if (card.getFeedItemUrl() != null)
            jsonCard.addProperty("feedItemUrl", card.getFeedItemUrl());
        return jsonCard;
    }

    /**
     * Needs a modification time and a non-empty updater; the time is formatted as day, short
     * month, year and 24-hour time into the updated-line string.
     */
    private String formatSharedListUpdatedBy(Card card) {
        if ((null != card.getLastModified()) && (null != card.getUpdatedBy()) && (card.getUpdatedBy().length() > 0)) {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");
            String formattedDate = sdf.format(card.getLastModified());
            return mSessionProvider.getBaseContext().getString(R.string.Shared_list_updated_line, formattedDate);

        } else
            return null;
    }

    /**
     * Feed subjects get a title only from a schedule date or a positive day of month and otherwise
     * none; for other subjects events come first, then shared-list cards, then the prayer pack
     * name.
     */
    private String getCardTitle(Card card, PrayerPack ppack, Subject subject) {
        if (subject.getFeed() != null) {
            if (null != card.getFeedScheduleDate()) {
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
                return sdf.format(card.getFeedScheduleDate());

            } else if ((null != card.getFeedScheduleDayOfMonth()) && (card.getFeedScheduleDayOfMonth() > 0)) {
                return mSessionProvider.getBaseContext().getString(R.string.Feed_day_of_month_format_Android, card.getFeedScheduleDayOfMonth());

            }
        } else if (null != card.getEventTime()) {
            if (card.getTitle() == null || card.getTitle().length() == 0) {
                // Events with an empty or missing title use the generic event label.
                return mSessionProvider.getBaseContext().getString(R.string.Add_content_type_Event);

            } else {
                return card.getTitle();

            }
        } else if (card.isSharedListCard()) {
            return formatSharedListUpdatedBy(card);

        } else if (null != ppack) {
            return ppack.getName();

        }
        return null;
    }

    /**
     * Finds archived cards in the same subject and thread, newest archive date first, then newest
     * created; a card without a thread id is matched against the thread id "none".
     */
    private JsonArray getArchivedCardsForCard(Card c, Subject subject) {
        String threadId = c.getThreadId();
        if (null == threadId)
            threadId = "none";
        List<Card> archivedCards = CardBase.getQueryBuilder(mSessionProvider.getBaseContext()).where(CardDao.Properties.SubjectId.eq(c.getSubjectId()), CardDao.Properties.Archived.eq(true), CardDao.Properties.ThreadId.eq(threadId)).orderDesc(CardDao.Properties.ArchivedDate, CardDao.Properties.Created).list();
        if (archivedCards.isEmpty())
            archivedCards = new ArrayList<Card>();
        JsonArray data = new JsonArray();
        for (Card archivedCard : archivedCards) {
            data.add(getCardJSONObject(archivedCard, true, subject));

        }
        return data;
    }

    /**
     * Feed subjects use today's feed cards, or the fallback cards when today has none; other
     * subjects use their normal card stacks.
     */
    private String getCardStacksJSONString(Subject subject) {
        List<CardStack> activeCardStacks;
        if (subject == null)
            activeCardStacks = new ArrayList<CardStack>();
        else if (subject.getFeed() != null) {
            List<Card> cards = subject.getFeedCardsForToday(mSessionProvider.getBaseContext());
            if (cards.isEmpty() && subject.getFeed() != null)
                cards = subject.getFallbackFeedCards(mSessionProvider.getBaseContext());
            activeCardStacks = CardStack.getCardStacksFromCards(cards);

        } else
            activeCardStacks = subject.getCardStacks(mSessionProvider.getBaseContext());
        boolean isGallerySubject = subject.getFeed() != null;
        int totalCardProcessed = 0;
        JsonArray jsonArray = new JsonArray();
        for (CardStack stack : activeCardStacks) {
            JsonObject obj = new JsonObject();
            JsonArray stackCards = new JsonArray();
            for (Card c : stack.cards) {
                // For feed subjects output stops after 501 cards: the check runs before each card
                // and the count starts at 0. The break ends only the current stack, but every
                // later stack then breaks at once and empty stacks are skipped.
                if ((totalCardProcessed > 500) && isGallerySubject) {
                    break;

                }
                // Null entries in a stack are skipped but still counted towards the limit.
                if (c != null) {
                    stackCards.add(getCardJSONObject(c, false, subject));

                }
                totalCardProcessed++;

            }
            obj.add("cards", stackCards);
            obj.addProperty("topCardIndex", stack.getTopCardIndex());
            if (stackCards.size() > 0) {
                jsonArray.add(obj);

            }
        }
        // Archived cards are ordered newest created first; among equal creation times, a missing
        // archive date becomes a far-future value and so sorts first.
        String orderBy = CardDao.Properties.Created.columnName + " DESC, COALESCE(" + CardDao.Properties.ArchivedDate.columnName + ", '3999-12-31') DESC";
        List<Card> archivedCards = CardBase.getQueryBuilder(mSessionProvider.getBaseContext()).where(CardDao.Properties.SubjectId.eq(subject.getId()), CardDao.Properties.Archived.eq(true)).orderRaw(orderBy).list();
        JsonArray archivedCardStacks = new JsonArray();
        int archivedCardsProcessed = 0;
        for (Card c : archivedCards) {

            if ((archivedCardsProcessed > 500) && isGallerySubject)
                break;

            JsonObject obj = new JsonObject();
            JsonArray stackCards = new JsonArray();
            // Each archived card is sent as its own one-card stack with its archived history
            // attached.
            stackCards.add(getCardJSONObject(c, false, subject));
            obj.add("cards", stackCards);
            archivedCardStacks.add(obj);
            archivedCardsProcessed++;
        }

        JsonObject finalOutcome = new JsonObject();
        finalOutcome.add("stacks", jsonArray);
        finalOutcome.add("archivedStacks", archivedCardStacks);
        return finalOutcome.toString();
    }

    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric input, so every id
     * argument from Dart must be a decimal string.
     */
    private long stringToLong(String str) {
        return Long.parseLong(str);

    }

    /**
     * Sets the text and modification time and saves; callers that also need the updater set it
     * themselves.
     */
    protected void setCardText(Card targetCard, String cardText) {
        targetCard.setText(cardText);
        targetCard.setLastModified(new Date());
        targetCard.update();

    }

    /**
     * The new card takes the subject's next stack order, so it forms a new stack at the end;
     * markdown is on only if every existing card already uses it.
     */
    protected Card createCard(Subject targetSubject, String cardText) {
        boolean useMarkdown = isMarkdownEnabled(targetSubject);
        Card card = Card.createCardForSubject(mSessionProvider.getBaseContext(), targetSubject, targetSubject.getNextStackOrder(mSessionProvider.getBaseContext()));
        card.setText(cardText);
        card.setSubject(targetSubject);
        card.setMarkdown(useMarkdown);
        card.setLastModified(new Date());
        if (mFirebaseManager != null)
            card.setUpdatedBy(mFirebaseManager.getUserId());
        card.update();
        // The subject is saved as well after the card is attached to it.
        targetSubject.update();
        return card;
    }

    /**
     * An empty subject gives false; otherwise a single card without markdown makes the result
     * false.
     */
    private boolean isMarkdownEnabled(Subject subject) {
        if (subject.getCards().isEmpty())
            return false;
        else
            for (Card c : subject.getCards())
                if (c.getMarkdown() == false)
                    return false;
        return true;
    }

    protected void archiveCard(Card targetCard, boolean createNewVersion, String newText) {
        // The thread id must exist before copying it to the new version, otherwise the new card
        // and the archived one would not share a thread.
        if (targetCard.getThreadId() == null)
            targetCard.setThreadId(UUID.randomUUID().toString());
        if (createNewVersion) {
            Integer stackOrder = targetCard.getStackOrder();
            // The new version takes the old card's stack order (0 when unset), stack group,
            // ordering, thread and markdown, so it replaces the old card in the same stack.
            Card newCard = Card.createCardForSubject(mSessionProvider.getBaseContext(), targetCard.getSubject(), stackOrder != null ? stackOrder : 0);
            newCard.setStackGroup(targetCard.getStackGroup());
            newCard.setOrdering(targetCard.getOrdering());
            newCard.setThreadId(targetCard.getThreadId());
            newCard.setMarkdown(targetCard.getMarkdown());
            newCard.setText(newText);
            newCard.update();

        }
        // The old card is archived after the new one is saved, stamped with the current time.
        targetCard.setArchived(true);
        targetCard.setArchivedDate(new Date());
        targetCard.update();

    }

    /**
     * endIndex counts the moved stack as still in place: for stacks [A, B, C, D], moving index 0
     * to 3 removes A and inserts at 2, giving [B, C, A, D].
     */
    protected void reorderCardStack(long subjectId, int sourceIndex, int endIndex) {
        List<CardStack> cardStacks = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), subjectId).getCardStacks(mSessionProvider.getPrayerMateApplicationForFlutter());
        CardStack cardStack = cardStacks.remove(sourceIndex);
        if (sourceIndex < endIndex)
            cardStacks.add(endIndex - 1, cardStack);
        else
            cardStacks.add(endIndex, cardStack);
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().startConcatenatingUpdates();
        int i = 0;
        // All stacks are renumbered 0, 1, 2, … inside one concatenated sync batch.
        for (CardStack stack : cardStacks) {
            stack.updateStackOrder(i++);

        }
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().stopConcatenatingUpdates();

    }

    /**
     * The stack is found by its stacking key; if none matches, nothing changes. Cards are moved
     * with the same index rule as reorderCardStack and renumbered by ordering.
     */
    protected void reorderCardStackCards(long subjectId, String stackKey, int sourceIndex, int endIndex) {
        Subject targetSubject = Subject.getSubject(mSessionProvider.getPrayerMateApplicationForFlutter(), subjectId);
        CardStack stackToReorder = null;
        for (CardStack cardStack : targetSubject.getCardStacks(mSessionProvider.getPrayerMateApplicationForFlutter())) {
            if (cardStack.getStackingKey().equals(stackKey)) {
                stackToReorder = cardStack;
                break;

            }
        }
        List<Card> stackCards = null;
        if (stackToReorder != null) {
            stackCards = stackToReorder.cards;
            Card card = stackCards.remove(sourceIndex);
            if (sourceIndex < endIndex)
                stackCards.add(endIndex - 1, card);
            else
                stackCards.add(endIndex, card);
            if (mSessionProvider.getSyncManager() != null)
                mSessionProvider.getSyncManager().startConcatenatingUpdates();
            int i = 0;
            for (Card stackCard : stackCards) {
                stackCard.setOrdering(i++);
                stackCard.update();

            }
            if (mSessionProvider.getSyncManager() != null)
                mSessionProvider.getSyncManager().stopConcatenatingUpdates();

        }
    }

    /**
     * Uses the same move rule, renumbers every subject's ordering from 0, then resets the
     * category's cached subject list.
     */
    protected void reorderSubject(long listId, int sourceIndex, int endIndex) {
        Category category = Category.getCategory(listId);
        List<Subject> subjects = category.getSubjects();
        Subject subject = subjects.remove(sourceIndex);
        if (sourceIndex < endIndex)
            subjects.add(endIndex - 1, subject);
        else
            subjects.add(endIndex, subject);
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().startConcatenatingUpdates();
        int i = 0;
        for (Subject curr : subjects) {
            curr.setOrdering(i++);
            curr.update();

        }
        category.resetSubjects();
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().stopConcatenatingUpdates();

    }

    /**
     * Moves within the visible categories and renumbers their ordering from 0; the category looked
     * up by sourceListId is not used for the move.
     */
    protected void reorderLists(long sourceListId, int sourceIndex, int destinationIndex) {
        Category category = Category.getCategory(sourceListId);
        List<Category> allCategories = Category.getVisibleCategories();
        Category targetCategory = allCategories.remove(sourceIndex);
        if (sourceIndex < destinationIndex)
            allCategories.add(destinationIndex - 1, targetCategory);
        else
            allCategories.add(destinationIndex, targetCategory);
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().startConcatenatingUpdates();
        int i = 0;
        for (Category curr : allCategories) {
            curr.setOrdering(i++);
            curr.update();

        }
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().stopConcatenatingUpdates();

    }

    /**
     * Merges each stack into the target, then renumbers every stack in allStacks by its list
     * position, all inside one sync batch.
     */
    private void mergeCardStacks(List<CardStack> allStacks, List<CardStack> cardStacksToMerge, CardStack targetStack) {
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().startConcatenatingUpdates();
        for (CardStack cardStack : cardStacksToMerge) {
            targetStack.mergeWith(cardStack);

        }
        for (int i = 0; i < allStacks.size(); i++) {
            allStacks.get(i).updateStackOrder(i);

        }
        if (mSessionProvider.getSyncManager() != null)
            mSessionProvider.getSyncManager().stopConcatenatingUpdates();

    }

    /**
     * Matches subject names containing the term in any visible category, then sorts them by
     * searchScore, highest first.
     */
    private String getSubjectIdsJSONForSearch(String searchTerm) {
        QueryBuilder<Subject> queryBuilder = Subject.getQueryBuilder(mSessionProvider.getPrayerMateApplicationForFlutter());
        // The join limits results to subjects whose category is visible, so archived subjects are
        // left out.
        queryBuilder.join(SubjectDao.Properties.CategoryId, Category.class).where(CategoryDao.Properties.Visible.notEq(0));
        List<Subject> subjects = new ArrayList<>();
        subjects.addAll(queryBuilder.where(SubjectDao.Properties.Name.like("%" + searchTerm + "%")).list());
        Collections.sort(subjects, getSearchResultComparator(searchTerm));
        try {
            JsonArray jsonSubjects = new JsonArray();
            for (Subject subject : subjects) {
                jsonSubjects.add(new JsonPrimitive(subject.getId().toString()));

            }
            return jsonSubjects.toString();
        } catch (JsonIOException e) {
            e.printStackTrace();

        }
        return "[]";

    }

    /**
     * Uses the last photo path, that is the most recently added photo, and sets a file Uri only
     * when that file still exists.
     */
    public void configureItemImage(Item2 item, Subject subject) {
        List<String> paths = subject.getPhotoPaths();
        if (paths.size() > 0) {
            String path = paths.get(paths.size() - 1);
            File f = new File(path);
            if (f.exists()) {
                item.iconUri = Uri.fromFile(f);
                item.iconType = Item2.IconType.URI;

            }
        }
    }

    /**
     * Writes local time without a zone offset, at second precision.
     */
    private String dateToISO8601String(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getDefault());
        return df.format(date);

    }

    /**
     * Expects a space between date and time, unlike the 'T' written by dateToISO8601String;
     * returns null when the string does not parse.
     */
    private Date parseDateFromString(String date) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return dateFormat.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Case-insensitive scoring: 5 when the name starts with the term, 3 when a word inside it
     * does, otherwise 1. For the term "an", "Anna" scores 5, "Jo Ann" scores 3 and "Joan" scores
     * 1.
     */
    private Integer searchScore(Subject subject, String stringToSearchFor) {
        String name = subject.getName();
        if (name != null)
            name = name.toLowerCase();
        stringToSearchFor = stringToSearchFor.toLowerCase();
        if (name.startsWith(stringToSearchFor))
            return 5;
        else if (name.contains(" " + stringToSearchFor))
            return 3;
        else
            return 1;

    }

    private Comparator<Subject> getSearchResultComparator(String stringToSearchFor) {
        return new Comparator<Subject>() {
            public int compare(Subject o1, Subject o2) {
                // Compares o2 to o1, so higher scores sort first; subjects with equal scores keep
                // their query order because the sort is stable.
                return searchScore(o2, stringToSearchFor).compareTo(searchScore(o1, stringToSearchFor));

            }

        };

    }

    /**
     * Returns the first PDF path if it is non-empty, otherwise null.
     */
    private String getAttachmentPathForCard(Card targetCard) {
        if (null == targetCard)
            return null;
        List<String> paths = targetCard.getPDFPaths();
        if (null != paths) {
            if (paths.size() > 0) {
                String cardPath = paths.get(0);
                if (cardPath.length() > 0)
                    return cardPath;

            }
        }
        return null;
    }

    DatabaseReference getUserRoot(FirebaseManager firebaseManager) {
        if (firebaseManager != null)
            return firebaseManager.getUserRoot();
        else
            return null;

    }

    /**
     * Removes any previous listener first, so at most one user-props listener is active; the user
     * id is captured when the listener is registered and is "" without a manager.
     */
    void listenForUserProps(FirebaseManager firebaseManager) {
        stopListeningForUserProps();
        String userId = firebaseManager != null ? firebaseManager.getUserId() : "";
        DatabaseReference user = getUserRoot(firebaseManager);
        if (user != null) {
            mUserProps = user.child("user_props");
            mProfileListener = mUserProps.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("pm", "0404 onDataChange");
                    // Each change sends the stored name, email and avatar URL to Dart; missing
                    // children read as null.
                    notifyFlutterOfUserDetails(userId, (String) dataSnapshot.child("name").getValue(), (String) dataSnapshot.child("email").getValue(), (String) dataSnapshot.child("avatar_url").getValue());

                }

                public void onCancelled(DatabaseError databaseError) {
                    Log.v("pm", "0404 Fetching properties cancelled: " + databaseError);

                }

            });

        } else
            Log.v("pm", "0404 User root is null");

    }

    /**
     * Null values become JSON nulls, so Dart always receives all four keys.
     */
    private void notifyFlutterOfUserDetails(String uid, String displayName, String email, String avatar) {
        JsonObject obj = new JsonObject();
        obj.addProperty("userId", uid);
        obj.addProperty("displayName", displayName);
        obj.addProperty("email", email);
        obj.addProperty("profileImageUri", avatar);
        sendAMessage("userDetails", obj.toString());

    }

    /**
     * Detaches only when both the node and the listener are set, then clears both so a later
     * listenForUserProps starts clean.
     */
    void stopListeningForUserProps() {
        if (mUserProps != null)
            if (mProfileListener != null) {
                mUserProps.removeEventListener(mProfileListener);
                mProfileListener = null;
                mUserProps = null;

            }
    }

}
