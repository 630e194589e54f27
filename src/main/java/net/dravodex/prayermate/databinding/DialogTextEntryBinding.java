/*
 * Binds the dialog_text_entry layout: a LinearLayout root holding a TextView and an EditText, both
 * looked up by id in bind. The two inflate overloads differ only in whether a parent is given.
 * Both end in bind, which either returns an instance with every field set or throws.
 */
package net.dravodex.prayermate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.dravodex.prayermate.R;

public final class DialogTextEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText editText;

  private DialogTextEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView dialogTitle,
      @NonNull EditText editText) {
    this.rootView = rootView;
    this.dialogTitle = dialogTitle;
    this.editText = editText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root gets no layout parameters from a parent and stays
    // unattached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_text_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextEntryBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block funnels any failed lookup into one exit path; only reaching the return
    // inside it yields a binding.
    missingId: {
      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      return new DialogTextEntryBinding((LinearLayout) rootView, dialogTitle, editText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is signalled with a NullPointerException carrying the resource name, never by
    // returning null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
