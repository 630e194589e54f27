/*
 * Asks the user for a new list name in a dialog and creates a Category from it. getNewCategoryName
 * builds and shows the dialog, and its OK button passes the typed text to createCategory.
 * createCategory creates, names and saves the category, then hands it to the listener. Cancel
 * closes the dialog without creating anything.
 */
package net.dravodex.prayermate.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.dravodex.prayermate.R;
import net.dravodex.prayermate.orm.Category;

public class ListCreator {

    public interface ListCreatorListener {
        void onListCreated(Category category);
    }

    /**
     * Shows the name prompt; the listener is called only if the user confirms with OK.
     */
    public static void getNewCategoryName(final Activity context,
                                          final ListCreatorListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String tmpl = context.getString(R.string.catselect_enter_category_name);

        LayoutInflater inflater1 = LayoutInflater.from(context);
        View view = inflater1.inflate(R.layout.dialog_new_list, null, false);

        final TextView TxtView = (TextView) view.findViewById(R.id.dialog_title);
        final EditText titleEditText = (EditText) view.findViewById(R.id.edit_category_title);

        TxtView.setText(tmpl);
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, so it is whatever the field holds
                        // at that moment.
                        createCategory(context, titleEditText.getText().toString(), listener);
                    }
                });

        builder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Focus goes to the name field before the dialog is shown, so the cursor is ready for
        // typing.
        titleEditText.requestFocus();
        Dialog dialog = builder.create();
        // Asks for the soft keyboard to be visible as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }


    /**
     * Saves the category with update() before calling the listener, which runs synchronously on
     * the same thread; the listener must not be null.
     */
    public static void createCategory(Activity activity, String catName, ListCreatorListener listener) {

        Category category = Category.createCategory();
        category.setName(catName);
        category.update();
        listener.onListCreated(category);
    }
}
