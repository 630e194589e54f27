/*
 * Shows the device's contacts in a multi-select list, with a search box that filters the list and
 * a strip of letters down the right edge. The view model supplies the contact list and a
 * refreshing flag as observed data. Each new contact list replaces the list adapter and sets up
 * the fast-scroll track again. Loading only starts once READ_CONTACTS is granted; if it is not,
 * the permission is requested and a granted result triggers the load again. Item taps go to the
 * hosting ContactsActivity, so the cast fails under any other host.
 */
package net.dravodex.prayermate.addressbook

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.andraskindler.quickscroll.QuickScroll
import com.andraskindler.quickscroll.Scrollable
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.JvmStatic
import net.dravodex.prayermate.R
import net.dravodex.prayermate.util.onTextChanged

@AndroidEntryPoint
class AllContactsFragment : Hilt_AllContactsFragment() {
    companion object {
        private const val REQUEST_PERMISSION_READ_CONTACTS = 120

        @JvmStatic
        fun newInstance(): AllContactsFragment {
            return AllContactsFragment()
        }
    }

    private lateinit var fastTrack: QuickScroll
    private lateinit var listView: ListView
    private lateinit var editSearch: EditText
    private lateinit var progressBar: View
    private val viewModel: AllContactsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is cast to ViewGroup so the letter strip can be added to it. The strip's
        // RelativeLayout rules only take effect if this root is a RelativeLayout.
        val view = inflater.inflate(R.layout.fragment_all_contacts, container, false) as ViewGroup
        fastTrack = view.findViewById(R.id.quickscroll)
        listView = view.findViewById(R.id.listview)
        editSearch = view.findViewById(R.id.edit_search)
        progressBar = view.findViewById(R.id.progress_bar)
        view.addView(createAlphabetTrack())
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView.setOnItemClickListener { parent: AdapterView<*>, _, position: Int, _: Long ->
            val activity = requireActivity() as ContactsActivity
            val adapter = parent.adapter as ContactsAdapter
            activity.toggleContact(adapter.getItem(position))
        }
        // This runs after onViewCreated, so the views are already bound and viewLifecycleOwner
        // exists for the observers.
        subscribeUI()
        refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.itemsCanFocus = false
        progressBar.setOnClickListener(null)
        // Until the first contact list arrives there is no adapter, so typing only changes the
        // icons.
        editSearch.onTextChanged { s: CharSequence?, start: Int, before: Int, count: Int ->
            if (listView.adapter != null) {
                (listView.adapter as ContactsAdapter).filter.filter(s)
            }
            // The backspace icon is shown only while there is text. The touch listener below
            // checks for this icon, so clearing only works when there is text to clear.
            if (s != null && s.isNotEmpty())
                editSearch.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_action_search, 0,
                        R.drawable.ic_content_backspace, 0)
            else
                editSearch.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_action_search, 0,
                        0, 0)
        }
        // Tapping the trailing backspace icon clears the search text
        editSearch.setOnTouchListener(View.OnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable. It is null when the
                // search text is empty.
                if (editSearch.compoundDrawables[2] != null) {
                    val x = editSearch.right - editSearch.compoundDrawables[2]!!.bounds.width()
                    // The touch's screen x is compared with the view's right edge minus the icon
                    // width. For example, with right 1000 and an icon width of 48, x is 952, and a
                    // release at 952 or beyond clears the text.
                    if (event.rawX >= x) {
                        editSearch.setText("")
                    }
                }
            }
            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            false
        })
    }

    private fun subscribeUI() {
        viewModel.isRefreshing
            .observe(viewLifecycleOwner, Observer {progressBar.visibility = when (it) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            } })
        viewModel.contacts.observe(viewLifecycleOwner, Observer {
            val adapter = ContactsAdapter(activity, R.layout.item_contact, it)
            listView.adapter = adapter
            // The adapter must implement Scrollable, or this cast throws.
            fastTrack.init(0, listView, adapter as Scrollable, 0)
            fastTrack.setFixedSize(2)
            fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT,
                    QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1,
                    Color.WHITE, 1f)
        })
    }

    override fun refresh() {
        // Without permission this does nothing now. The permission result handler calls refresh
        // again after a grant.
        if (checkPermission()) {
            viewModel.refresh()
        }
    }

    fun getContactWithId(id: Int): Contact? {
        return viewModel.getContactWithId(id)
    }

    private fun checkPermission(): Boolean {
        // If the fragment is detached, it returns false without asking for the permission.
        if (activity == null) {
            return false
        }
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            val permissionCheck = requireActivity()
                .checkSelfPermission(Manifest.permission.READ_CONTACTS)
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // The request is asynchronous. False is returned now, and the answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_PERMISSION_READ_CONTACTS)
            }
        } else {
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_READ_CONTACTS) {
            // An empty grantResults array is treated the same as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refresh()
            } else {
                Toast.makeText(context, R.string.permission_was_not_granted, Toast.LENGTH_LONG).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun createAlphabetTrack(): ViewGroup {
        // The strip is 30dp wide. At a density of 2.0 that is 60 px.
        val parentParams = RelativeLayout.LayoutParams((30 * resources.displayMetrics.density).toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
        parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        parentParams.addRule(RelativeLayout.BELOW, R.id.edit_search)

        val vertical = LinearLayout(activity)
        vertical.layoutParams = parentParams
        vertical.orientation = LinearLayout.VERTICAL

        val textParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Each letter has weight 1, and weightSum equals the letter count, so the letters share
        // the strip's height evenly.
        textParams.weight = 1f

        val step: Int
        // Screens 1024 px tall or more show all 26 letters. Shorter screens show every second
        // letter (a, c, e … y), which is 13 letters and matches the weightSum of 13.
        if (resources.displayMetrics.heightPixels >= 1024) {
            step = 1
            vertical.weightSum = 26f
        } else {
            step = 2
            vertical.weightSum = 13f
        }
        val alphabetTextColor = resources.getColor(R.color.theme_blue)
        run {
            var i = 'a'
            while (i <= 'z') {
                val text = TextView(activity)
                text.layoutParams = textParams
                text.setTextColor(alphabetTextColor)
                text.gravity = Gravity.CENTER_HORIZONTAL
                text.text = i.toString()
                vertical.addView(text)
                // With step 2, the loop goes from 'y' to '{', which is past 'z', so it stops after
                // 13 letters.
                i += step
            }
        }
        return vertical
    }
}
