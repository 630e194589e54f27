/*
 * A gallery item that starts an activity for a result, optionally after a message dialog. On
 * Android M and later it first asks for the camera permission unless needsCameraPermission is
 * false. showLinkedActivity registers the link with the GalleryActivity, so that activity's
 * onActivityResult passes the matching result to configurator.handleResult. After a permission
 * grant, GalleryActivity calls showLinkedActivity again without the message.
 */
package net.dravodex.prayermate.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import net.dravodex.prayermate.R;

/**
 * Implements a link through to start a linked activity.
 * An optional configurator prepares the intent and handles the result.
 */

public class GalleryActivityLink<T extends Activity> extends GalleryItem {
    /**
     * configureActivity adds to the intent before launch; handleResult gets the result only when
     * its request code equals the link's requestCode.
     */
    public interface GalleryActivityConfigurator {
        public void configureActivity(Intent intent);
        public void handleResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * A null messageBeforeActivity skips the dialog; a null beforeActivityButtonCaption falls back
     * to the OK string.
     */
    public String messageBeforeActivity;
    public String messageBeforeActivityTitle;
    public String beforeActivityButtonCaption;
    public boolean needsCameraPermission;

    public Class<? extends Activity> activityClass;
    public GalleryActivityConfigurator configurator;
    /**
     * Request code for startActivityForResult, compared in GalleryActivity.onActivityResult; it is
     * 0 unless set.
     */
    public int requestCode;


    public GalleryActivityLink(Class<? extends Activity> cls, String title) {
        // Each link takes the current nextAvailableId as its id and advances it.
        super(title, nextAvailableId++);
        activityClass = cls;
        needsCameraPermission = true;
    }

    public void performAction(Activity activity, GalleryActivity galleryActivity, int itemPosition) {
        showLinkedActivity(activity, galleryActivity, true);
    }

    public void showLinkedActivity(Activity activity, GalleryActivity galleryActivity, Boolean shouldShowMessage) {

        // The dialog button calls this method again with false so the dialog is not shown a second
        // time. Cancelling the dialog launches nothing.
        if(shouldShowMessage && messageBeforeActivity != null) {
            final GalleryActivityLink linkedItem = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String ok_string = activity.getString(R.string.OK);

            String buttonCaption = (beforeActivityButtonCaption != null)? beforeActivityButtonCaption : ok_string;

            builder.setTitle(messageBeforeActivityTitle).setMessage(messageBeforeActivity).setCancelable(true)
                    .setPositiveButton(buttonCaption,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    linkedItem.showLinkedActivity(activity, galleryActivity, false);
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();

        } else {
            // Without permission, the request is made and nothing starts; the launch resumes from
            // GalleryActivity.onRequestPermissionsResult.
            if (checkPermission(activity) ) {
                Intent intent = new Intent(activity, activityClass);
                if (configurator != null) configurator.configureActivity(intent);
                // With a null galleryActivity, no link is registered, so the result never reaches
                // the configurator.
                if (galleryActivity != null) galleryActivity.setCurrentGalleryActivityLink( this );
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }



    /**
     * Below Android M it always returns true. From M on it returns true when the camera isn't
     * needed or is already granted; otherwise it requests the permission with
     * REQUEST_PERMISSION_CAMERA and returns false.
     */
    private boolean checkPermission(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(!needsCameraPermission) {
                return true;
            }

            // A local method to request required permissions

            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        GalleryActivity.REQUEST_PERMISSION_CAMERA);
                return false;
            }
        }

        return true;
    }
}
